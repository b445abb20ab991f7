/*
 * Subclass that the app starts: it sets the layout, looks up the views and then calls
 * initialize(). It also provides intent builders. Its onCreate installs its own view-change
 * notifier, registers itself, runs the parent onCreate (which registers with EventBus), restores
 * the previous notifier and only then sets the layout. Setting the layout fires onViewChanged, so
 * the view fields are filled and the update starts within onCreate.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.velvivia.senseye.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FirmwareUpdateActivity_ extends FirmwareUpdateActivity implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swapping the notifier makes init_ register this activity with this instance's notifier and
    // not with any enclosing one.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_firmware_update);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast: a view of the wrong type fails with ClassCastException when the field is
    // assigned.
    return (T) findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each setContentView overload re-binds the fields and calls initialize() again, which starts
    // the update again.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(android.view.View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static IntentBuilder_ intent(Context context) {
    return new IntentBuilder_(context);
  }

  public static IntentBuilder_ intent(Fragment supportFragment) {
    return new IntentBuilder_(supportFragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Fields are assigned before initialize(), so startFirmwareUpdate can use updateProgress.
    toolbar = hasViews.internalFindViewById(R.id.toolbar);
    coordinator = hasViews.internalFindViewById(R.id.coordinator_layout);
    updateProgress = hasViews.internalFindViewById(R.id.firmware_update_progress);
    initialize();
  }

  public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

    private Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, FirmwareUpdateActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), FirmwareUpdateActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // A fragment start returns the result to the fragment; a Context that is not an Activity
      // cannot receive results, so it falls back to startActivity and the request code is dropped.
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      }  else {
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
