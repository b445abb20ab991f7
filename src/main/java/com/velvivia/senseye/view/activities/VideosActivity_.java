/*
 * Extends VideosActivity to bind its toolbar and list view by id and to call initActivity once
 * they are set, using the AndroidAnnotations notifier. onCreate makes this instance's notifier
 * current while the activity registers itself, restores the previous one and inflates
 * activity_videos. Each setContentView overload then triggers onViewChanged. A nested builder
 * starts the screen from a Context or a support Fragment.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideosActivity_
    extends VideosActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this notifier as the static current one lets init_ register the activity on
        // its own notifier; restoring it afterwards keeps later instances from attaching here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The overridden setContentView below fires onViewChanged once the layout is in place.
        setContentView(R.layout.activity_videos);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires binding only after the content view is set, so internalFindViewById can find the
        // views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static VideosActivity_.IntentBuilder_ intent(Context context) {
        return new VideosActivity_.IntentBuilder_(context);
    }

    public static VideosActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new VideosActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        // The cast needs the id to be a RecyclerView, and initActivity calls methods on it, so the
        // layout must contain it.
        videosListView = ((RecyclerView) hasViews.internalFindViewById(R.id.videos_list_view));
        initActivity();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<VideosActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, VideosActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity, read once here, becomes the builder's context.
            super(fragment.getActivity(), VideosActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Fragment launches send the result to the fragment; otherwise an Activity context
            // uses ActivityCompat with lastOptions, and any other context gets a plain start with
            // requestCode unused.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
