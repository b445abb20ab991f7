/*
 * Shows one tutorial page with a title, an image and an optional message. The newInstance methods
 * put these values into the arguments and create WifiTutorialFragment_. onCreate copies the
 * arguments into fields. Once the subclass has bound the views, initFragment fills them and
 * restarts the image's frame animation if the image has one.
 */
package com.velvivia.senseye.view.fragments;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.components.WBTextView;

public class WifiTutorialFragment extends Fragment {

    public static final String ARG_TITLE = "ARG_TITLE";
    public static final String ARG_MESSAGE = "ARG_MESSAGE";
    public static final String ARG_IMAGE = "ARG_IMAGE";

    ImageView image;
    WBTextView tvTitle;
    WBTextView tvMessage;

    private String mTitle;
    /**
     * Stays null unless ARG_MESSAGE was supplied, which keeps the message view hidden.
     */
    private String mMessage;
    private int mImageResourceId;

    public WifiTutorialFragment() {
        //NOOP
    }

    private static final String TAG = "WifiTutorialFragment";


    /**
     * Returns the annotated subclass, which inflates the layout and calls initFragment after
     * binding the views.
     */
    public static WifiTutorialFragment newInstance(String title, int imageResourceId) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_IMAGE, imageResourceId);

        WifiTutorialFragment fragment = new WifiTutorialFragment_();
        fragment.setArguments(args);

        return fragment;
    }

    public static WifiTutorialFragment newInstance(String title, String message, int imageResourceId) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_IMAGE, imageResourceId);
        args.putString(ARG_MESSAGE, message);

        WifiTutorialFragment fragment = new WifiTutorialFragment_();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments: if none were set, getArguments() returns null and this line throws.
        mTitle = getArguments().getString(ARG_TITLE);

        if (getArguments().containsKey(ARG_MESSAGE)) {
            mMessage = getArguments().getString(ARG_MESSAGE);
        }

        // A missing ARG_IMAGE gives 0.
        mImageResourceId = getArguments().getInt(ARG_IMAGE);
    }

    /**
     * Must run only after image, tvTitle and tvMessage are bound; the subclass calls it from
     * onViewChanged.
     */
    void initFragment() {
        tvTitle.setText(mTitle);
        image.setImageResource(mImageResourceId);

        // If StringUtils.isEmptyOrNull is true, the message view is set to GONE so that it takes
        // no space.
        if (!StringUtils.isEmptyOrNull(mMessage)) {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(mMessage);
        } else {
            tvMessage.setVisibility(View.GONE);
        }

        setupAnimation();
    }

    public void setupAnimation() {
        if (image.getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable animation = ((AnimationDrawable) image.getDrawable());
            // Stopping first makes start() play again from the first frame, because start() does
            // nothing on an animation that is already running.
            animation.stop();
            animation.start();
        }
    }
}
