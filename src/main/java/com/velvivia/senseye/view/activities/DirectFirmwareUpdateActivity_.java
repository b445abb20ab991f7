/*
 * Extends DirectFirmwareUpdateActivity to inflate its layout, bind the indicator, pager, toolbar
 * and three buttons into the parent's fields, and run several parent methods on a chosen thread.
 * During onCreate it makes its own notifier the current one, so its self-registration lands there.
 * setContentView then fires that notifier, and onViewChanged looks up the views, attaches click
 * handlers and calls initActivity. Overridden request and error methods are re-posted to the main
 * thread, while setResolvedIp and the ...Background methods go to a background executor.
 * IntentBuilder_ starts the activity from a Context or a Fragment.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.velvivia.senseye.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import retrofit.RetrofitError;

public final class DirectFirmwareUpdateActivity_
  extends DirectFirmwareUpdateActivity
  implements HasViews, OnViewChangedListener
{

  /**
   * Collects the listeners registered while onCreate runs; every setContentView overload fires it,
   * so views are bound each time the content changes.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swaps in this activity's notifier as the current one, so the registration in init_ and any
    // made during the parent's onCreate attach here; putting the previous one back right after
    // keeps the swap confined to this onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Runs after the notifier is restored; this call triggers onViewChanged, so the view fields
    // stay null until here.
    setContentView(R.layout.activity_direct_firmware_update);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast: the type inferred at the call site decides the result, so a layout view of
    // another class fails with ClassCastException at the assignment, and a missing id yields null.
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Notifying after every overload means that replacing the content view re-binds the fields,
    // re-attaches the click handlers and calls initActivity again.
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

  /**
   * Both factories return a builder whose intent targets this subclass, so the layout binding in
   * this class takes effect.
   */
  public static DirectFirmwareUpdateActivity_.IntentBuilder_ intent(Context context) {
    return new DirectFirmwareUpdateActivity_.IntentBuilder_(context);
  }

  public static DirectFirmwareUpdateActivity_.IntentBuilder_ intent(Fragment fragment) {
    return new DirectFirmwareUpdateActivity_.IntentBuilder_(fragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Any id absent from the layout leaves its field null; the button checks below skip such
    // buttons, but initActivity still runs.
    indicatorDirect = hasViews.internalFindViewById(R.id.indicator_direct);
    mPagerDirect = hasViews.internalFindViewById(R.id.pager_direct);
    toolbarDirect = hasViews.internalFindViewById(R.id.toolbar_direct);
    btnNegativeDirect = hasViews.internalFindViewById(R.id.btn_negative_direct);
    btnPositiveDirect = hasViews.internalFindViewById(R.id.btn_positive_direct);
    btnSingleDirect = hasViews.internalFindViewById(R.id.btn_single_direct);
    if (btnPositiveDirect!= null) {
      btnPositiveDirect.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          DirectFirmwareUpdateActivity_.this.onClickBtnPositive();
        }

      }
      );
    }
    if (btnNegativeDirect!= null) {
      btnNegativeDirect.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          DirectFirmwareUpdateActivity_.this.onClickBtnNegative();
        }

      }
      );
    }
    if (btnSingleDirect!= null) {
      btnSingleDirect.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          DirectFirmwareUpdateActivity_.this.onClickBtnSingle();
        }

      }
      );
    }
    initActivity();
  }

  @Override
  protected void requestDeviceDetails() {
    // Posts the parent's method to the main thread with no delay, so it runs later on that thread
    // and not inside this call, whichever thread calls it.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        DirectFirmwareUpdateActivity_.super.requestDeviceDetails();
      }

    }
    , 0);
  }

  @Override
  protected void onRequestError(final String message) {
    // The message is captured in the runnable and handed unchanged to the parent's handler once
    // the main thread reaches it.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        DirectFirmwareUpdateActivity_.super.onRequestError(message);
      }

    }
    , 0);
  }

  @Override
  protected void onRequestError(final RetrofitError error) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        DirectFirmwareUpdateActivity_.super.onRequestError(error);
      }

    }
    , 0);
  }

  @Override
  protected void onRequestError() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        DirectFirmwareUpdateActivity_.super.onRequestError();
      }

    }
    , 0);
  }

  @Override
  protected void onRequestErrorConnectWibeee() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        DirectFirmwareUpdateActivity_.super.onRequestErrorConnectWibeee();
      }

    }
    , 0);
  }

  @Override
  protected void requestDeviceConfiguration() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        DirectFirmwareUpdateActivity_.super.requestDeviceConfiguration();
      }

    }
    , 0);
  }

  public void setResolvedIp() {
    // Runs the parent's method on the background executor with an empty id and serial key and no
    // delay, so it is not ordered against the other background tasks here, and this call returns
    // at once.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          DirectFirmwareUpdateActivity_.super.setResolvedIp();
        } catch (Throwable e) {
          // Anything thrown is passed to the default uncaught-exception handler instead of being
          // lost inside the executor.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  protected void requestDeviceDetailsBackground() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          DirectFirmwareUpdateActivity_.super.requestDeviceDetailsBackground();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  protected void requestWibeeeCommunicationProtocolBackground() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          DirectFirmwareUpdateActivity_.super.requestWibeeeCommunicationProtocolBackground();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  /**
   * The XML string is captured and given to the parent's method on the background thread.
   */
  protected void requestDeviceConfigurationBackground(final String responseXmlConfiguration) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          DirectFirmwareUpdateActivity_.super.requestDeviceConfigurationBackground(responseXmlConfiguration);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  @Override
  protected void requestWibeeeCommunicationProtocol() {
    // Throws unless called on the main thread; the parent's method then runs synchronously in this
    // call.
    BackgroundExecutor.checkUiThread();
    super.requestWibeeeCommunicationProtocol();
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<DirectFirmwareUpdateActivity_.IntentBuilder_>
  {

    /**
     * Set only by the Fragment constructor; when present, the activity is started through that
     * fragment.
     */
    private Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, DirectFirmwareUpdateActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The fragment must be attached so that getActivity() gives the host used as the context.
      super(fragment.getActivity(), DirectFirmwareUpdateActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Example: a builder made from a Fragment starts through the fragment, so its
      // onActivityResult gets requestCode; one made from an Activity uses ActivityCompat with any
      // stored options; any other Context falls back to startActivity, where requestCode is
      // dropped and no result comes back.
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
