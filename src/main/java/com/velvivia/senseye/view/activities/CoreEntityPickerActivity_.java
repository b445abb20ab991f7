/*
 * Subclass that binds the layout's views into the parent's fields and runs both update methods on
 * a background executor. onCreate makes this activity the view-change listener around
 * super.onCreate, then sets the layout. Setting the layout fires onViewChanged, which looks up
 * every view and calls initialize, so initialize always sees bound views. IntentBuilder_ starts
 * this subclass from a Context or a Fragment, with or without a result.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.view.components.WBTextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CoreEntityPickerActivity_
  extends CoreEntityPickerActivity
  implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swapping the notifier routes the registration in init_ to this activity's notifier. The
    // previous notifier is restored afterwards so other instances keep their own.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout after super.onCreate triggers notifyViewChanged, and so view binding and
    // initialize.
    setContentView(R.layout.core_entity_picker_activity);
  }

  @Override
  public<T extends View> T internalFindViewById(int id) {
    // Unchecked cast to the caller's type; findViewById returns null when the id is not in the
    // layout.
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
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

  public static CoreEntityPickerActivity_.IntentBuilder_ intent(Context context) {
    return new CoreEntityPickerActivity_.IntentBuilder_(context);
  }

  public static CoreEntityPickerActivity_.IntentBuilder_ intent(Fragment fragment) {
    return new CoreEntityPickerActivity_.IntentBuilder_(fragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // All fields are assigned before initialize, which reads these views straight away.
    toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
    recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_view));
    swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_refresh_layout));
    progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
    tvNetworkError = ((WBTextView) hasViews.internalFindViewById(R.id.tv_network_error));
    networkErrorContainer = hasViews.internalFindViewById(R.id.network_error_container);
    initialize();
  }

  @Override
  protected void updateDashboardBackground(final Dashboard dashboard) {
    // Moves the parent's blocking execute call off the main thread, with no delay. Any Throwable
    // is handed to the default uncaught exception handler.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          CoreEntityPickerActivity_.super.updateDashboardBackground(dashboard);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  @Override
  protected void updateDeviceBackground(final Dashboard dashboard) {
    // Same background wrapping for the device update.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          CoreEntityPickerActivity_.super.updateDeviceBackground(dashboard);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<CoreEntityPickerActivity_.IntentBuilder_> {

    private Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
        super(context, CoreEntityPickerActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
        super(fragment.getActivity(), CoreEntityPickerActivity_.class);
        fragmentSupport_ = fragment;
    }

    /**
     * Prefers the fragment, so the result returns to it. From an Activity context the result goes
     * to that activity; any other context gets a plain start that returns no result.
     */
    @Override
    public PostActivityStarter startForResult(int requestCode) {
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
