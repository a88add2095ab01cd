/*
 * Plays a looping background video from a raw resource on a SurfaceView. On ON_START it creates
 * the player and registers for surface callbacks, surfaceCreated sets the data source and starts
 * playback, surfaceDestroyed resets the player, and ON_STOP releases it. The lifecycle methods run
 * only if the instance is added as an observer to a Lifecycle. This view has no image views, so
 * the image methods do nothing and the count is 0.
 */
package tech.melrolin.app.screen.intro;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import java.io.IOException;
import java.util.List;

import tech.melrolin.app.R;

class IntroViewMvxVideoImpl implements IntroViewMvx, SurfaceHolder.Callback {

    private final View rootView;
    private IntroViewMvx.Listener listener;
    private MediaPlayer mMediaPlayer;
    private SurfaceView mSurfaceView;

    public IntroViewMvxVideoImpl(LayoutInflater inflater, ViewGroup container, IntroViewMvx.Listener l) {
        this.listener = l;
        rootView = inflater.inflate(R.layout.fragment_intro_landing_video, container, false);
        findViewById(R.id.buttonStartSwapping)
                .setOnClickListener(view -> {
                    if (listener != null) {
                        listener.onLearnMoreClick(view);
                    }
                });
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void startBackgroundVideo() {
        // Player and surface view are created lazily here and set to null on ON_STOP, so each
        // start after a stop builds a fresh player.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        if (mSurfaceView == null) {
            mSurfaceView = (SurfaceView) findViewById(R.id.videoContainer);
        }
        // Playback waits for surfaceCreated, because setDisplay needs a holder whose surface
        // exists.
        mSurfaceView.getHolder().addCallback(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void stopBackgroundVideo() {
        // If ON_STOP comes while the player is null, the NullPointerException from release is
        // swallowed by the catch below.
        try {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mSurfaceView = null;
        } catch (Exception ignored) {
        }
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public <T extends View> T findViewById(@IdRes int id) {
        return rootView.findViewById(id);
    }

    @Override
    public int getImageCount() {
        return 0;
    }

    @Override
    public void bind(@NonNull List<Integer> imageResIds) {

    }

    @Override
    public void forEachImageView(Consumer<ImageView> block) {

    }

    @Override
    public void forEachImageViewExcludingTags(Consumer<ImageView> block, final List<Integer> exclusiveList) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Uri uri = Uri.parse("android.resource://" + getRootView().getContext().getPackageName() + "/" + R.raw.bg_video);
        try {
            mMediaPlayer.setDataSource(getRootView().getContext(), uri);
            mMediaPlayer.setDisplay(holder);
            mMediaPlayer.setLooping(true);
            // prepare() runs synchronously, so start() can follow directly. An IOException from
            // any step is swallowed, and the screen shows no video.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Resets the player, so that surfaceCreated can set its data source again on a new surface. The
     * player is released only on ON_STOP.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player may already be released and null from ON_STOP when the surface goes away.
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
        }
    }
}
