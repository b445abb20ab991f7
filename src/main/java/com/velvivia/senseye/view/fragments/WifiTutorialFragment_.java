/*
 * Binds WifiTutorialFragment's three views from the fragment_wifi_tutorial layout. onCreate
 * registers this instance with its own view-change notifier, and onViewCreated fires it.
 * onViewChanged then looks up the views and calls initFragment, so the page's content is applied
 * each time a view is created. onDestroyView clears the view fields.
 */
package com.velvivia.senseye.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.WBTextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WifiTutorialFragment_
    extends WifiTutorialFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so that init_ registers with it, then restores
        // the previous one after super.onCreate has read the arguments.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited onCreateView returns null, so the tutorial layout is inflated as the
        // fallback.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_wifi_tutorial, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view and its fields so that the old tree is not held; onViewChanged binds
        // them again for the next view.
        contentView_ = null;
        image = null;
        tvTitle = null;
        tvMessage = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static WifiTutorialFragment_.FragmentBuilder_ builder() {
        return new WifiTutorialFragment_.FragmentBuilder_();
    }

    /**
     * Runs after every view creation, such as a return from the back stack, so initFragment fills
     * the new views and restarts the animation each time.
     */
    public void onViewChanged(HasViews hasViews) {
        image = ((ImageView) hasViews.internalFindViewById(R.id.image));
        tvTitle = ((WBTextView) hasViews.internalFindViewById(R.id.tv_title));
        tvMessage = ((WBTextView) hasViews.internalFindViewById(R.id.tv_message));
        initFragment();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<WifiTutorialFragment_.FragmentBuilder_, WifiTutorialFragment>
    {


        @Override
        public WifiTutorialFragment build() {
            // Creates the annotated subclass with the builder's arguments, which onCreate then
            // reads.
            WifiTutorialFragment_ fragment_ = new WifiTutorialFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
