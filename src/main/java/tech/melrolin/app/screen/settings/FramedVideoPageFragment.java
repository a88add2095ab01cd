/*
 * Loads the advantages video from a raw resource with looping on as the view is created. It plays
 * from onStart and pauses in onStop, so the video runs only while the page is started. The video
 * view is set in onViewCreated, and the start and stop calls rely on that having run first.
 */
package tech.melrolin.app.screen.settings;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import tech.melrolin.app.R;
import tech.melrolin.app.util.TextureVideoView;

/**
 * A pro-advantages page: the advantages video, looping in a frame.
 */
public class FramedVideoPageFragment extends Fragment {

    private TextureVideoView videoView;

    public FramedVideoPageFragment() {
        super(R.layout.layout_framed_video_page);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoView = view.findViewById(R.id.videoView);
        // The Uri is built from the package name and the raw resource id.
        videoView.setDataSource(requireContext(), Uri.parse("android.resource://"
                + requireContext().getPackageName() + "/" + R.raw.premium_video_advantages));
        videoView.setLooping(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        videoView.play();
    }

    @Override
    public void onStop() {
        super.onStop();
        videoView.pause();
    }
}
