package com.velvivia.senseye.view.fragments;

/**
 * The video page of ShowVideoActivity, its pager's only page; the activity selects it once laid out.
 */
public class WifiVideoFragmentAux extends WifiVideoFragment {

    public static WifiVideoFragmentAux newInstance(String title, String message, int rawVideoResourceId) {
        WifiVideoFragmentAux fragment = new WifiVideoFragmentAux();
        fragment.setArguments(createVideoArguments(title, message, rawVideoResourceId));
        return fragment;
    }
}
