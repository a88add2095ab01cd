/*
 * Plays a video onto the view's surface texture with a MediaPlayer that exists only while the
 * surface does. setDataSource and setLooping are stored for the next surface. play and pause
 * record the request in playRequested, which the prepared listener reads, so play may come before
 * the video is ready. Destroying the surface releases the player.
 */
package tech.melrolin.app.util;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;

/**
 * Plays a video Uri into a TextureView, looping if asked. Playback starts once the surface is
 * there and the video is prepared.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private Context dataContext;
    private Uri dataSource;
    private boolean looping;
    /**
     * This is remembered so that a play() issued before preparation finishes starts playback from
     * the prepared listener.
     */
    private boolean playRequested;
    private MediaPlayer player;
    private boolean prepared;

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /**
     * The source is read only when a surface becomes available; setting it while a player exists
     * does not change what that player plays.
     */
    public void setDataSource(Context context, Uri uri) {
        dataContext = context;
        dataSource = uri;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    public void play() {
        playRequested = true;
        if (player != null && prepared) {
            player.start();
        }
    }

    public void pause() {
        playRequested = false;
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
        // Without a source no player is made, so play and pause only update playRequested.
        if (dataSource == null) {
            return;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(dataContext, dataSource);
            player.setSurface(new Surface(surfaceTexture));
            player.setLooping(looping);
            player.setOnPreparedListener(mp -> {
                prepared = true;
                if (playRequested) {
                    mp.start();
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            // On failure the player is kept but never prepared, so play and pause leave it alone
            // until the surface is destroyed.
            Log.w("TextureVideoView", "Cannot play " + dataSource, e);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        if (player != null) {
            player.release();
            player = null;
            prepared = false;
        }
        // Returning true lets the TextureView release the texture, now that no player draws into
        // it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
    }
}
