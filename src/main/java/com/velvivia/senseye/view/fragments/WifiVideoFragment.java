package com.velvivia.senseye.view.fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.velvivia.senseye.R;

/**
 * Installation page that plays a looping video from res/raw instead of showing an image. It is a
 * DeviceInstallationFragment because it is the last installation page, whose Done button calls
 * onClickBtnConnect.
 */
public class WifiVideoFragment extends DeviceInstallationFragment {

    public static final String ARG_VIDEO = "ARG_VIDEO";

    VideoView videoView;

    /**
     * setupVideo may be called before the page has its view; the video then starts once it does.
     */
    private boolean mPendingVideo;

    public static WifiVideoFragment newInstance(String title, String message, int rawVideoResourceId) {
        WifiVideoFragment fragment = new WifiVideoFragment();
        fragment.setArguments(createVideoArguments(title, message, rawVideoResourceId));
        return fragment;
    }

    static Bundle createVideoArguments(String title, String message, int rawVideoResourceId) {
        Bundle args = createArguments(title, message, 0, false);
        args.putInt(ARG_VIDEO, rawVideoResourceId);
        return args;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_wifi_video;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        videoView = (VideoView) view.findViewById(R.id.video_view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mPendingVideo) {
            setupVideo();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        videoView = null;
    }

    /**
     * Plays the page's video from the start, looping.
     */
    public void setupVideo() {
        if (videoView == null || getContext() == null) {
            mPendingVideo = true;
            return;
        }
        mPendingVideo = false;
        videoView.setVideoURI(Uri.parse("android.resource://" + getContext().getPackageName() + "/" + getArguments().getInt(ARG_VIDEO)));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
            }
        });
        videoView.start();
    }
}
