package com.velvivia.senseye.view.fragments;

import android.os.Bundle;
import android.view.View;

/**
 * The video page of ShowVideoActivity. It is that pager's only page, and a ViewPager does not call
 * onPageSelected for its first page, so this page starts its video itself.
 */
public class WifiVideoFragmentAux extends WifiVideoFragment {

    public static WifiVideoFragmentAux newInstance(String title, String message, int rawVideoResourceId) {
        WifiVideoFragmentAux fragment = new WifiVideoFragmentAux();
        fragment.setArguments(createVideoArguments(title, message, rawVideoResourceId));
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupVideo();
    }
}
