/*
 * Subclass that the app starts: it sets the layout, binds the email field, hooks the send and
 * cancel buttons to the annotated click methods and then calls initActivity(). Its onCreate
 * installs its own view-change notifier around the parent onCreate, restores the previous one and
 * sets the layout last. Setting the layout triggers onViewChanged, which does the binding.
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

public final class ForgotPasswordActivity_ extends ForgotPasswordActivity implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swapping the notifier makes init_ register this activity with this instance's notifier and
    // not with any enclosing one.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_forgot_password);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast: a view of another type fails with ClassCastException when it is assigned.
    return (T) findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each setContentView overload binds the views again, so replacing the layout rewires the
    // buttons and reruns initActivity().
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
    etEmail = hasViews.internalFindViewById(R.id.et_email);
    View sendMailButton = hasViews.internalFindViewById(R.id.btn_send_mail);
    View cancelButton = hasViews.internalFindViewById(R.id.btn_cancel);
    // Each button is wired only if the layout contains it, so a layout without one skips that
    // listener instead of failing.
    if (sendMailButton!= null) {
      sendMailButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          ForgotPasswordActivity_.this.onClickBtnSendMail();
        }
      }
      );
    }
    if (cancelButton!= null) {
      cancelButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          ForgotPasswordActivity_.this.onClickBtnCancel();
        }
      }
      );
    }
    // Runs last, after etEmail is assigned, because initActivity sets a listener on it.
    initActivity();
  }

  public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

    private Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, ForgotPasswordActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), ForgotPasswordActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // A fragment start delivers the result to that fragment; a Context that is not an Activity
      // falls back to startActivity, dropping the request code.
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
