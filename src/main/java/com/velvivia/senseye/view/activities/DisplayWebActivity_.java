/*
 * Subclass of DisplayWebActivity that inflates activity_display_web, assigns the toolbar and
 * webView fields, and then calls initialize(). The binding is driven by a notifier that onCreate
 * makes current while the parent's onCreate runs, and that each setContentView overload fires
 * afterwards. IntentBuilder_ starts the activity from a Context or a Fragment, optionally for a
 * result.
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

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DisplayWebActivity_
  extends DisplayWebActivity
  implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier swap spans only init_ and the parent's onCreate, so the self-registration lands
    // in this activity's notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Inflating here fires onViewChanged, so initialize() runs inside this call, and the page load
    // or connectivity dialog starts before onCreate returns.
    setContentView(R.layout.activity_display_web);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // The caller's inferred type decides the result; the class of the found view is not checked
    // here.
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each overload notifies, so swapping the content view binds the fields and calls initialize()
    // again.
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
   * Intents from these builders carry no url extra unless one is added, and initialize() then
   * loads nothing; DisplayWebActivity.from sets it.
   */
  public static DisplayWebActivity_.IntentBuilder_ intent(Context context) {
    return new DisplayWebActivity_.IntentBuilder_(context);
  }

  public static DisplayWebActivity_.IntentBuilder_ intent(Fragment fragment) {
    return new DisplayWebActivity_.IntentBuilder_(fragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    toolbar = hasViews.internalFindViewById(R.id.toolbar);
    webView = hasViews.internalFindViewById(R.id.web_view);
    // Runs only after both fields are assigned, since initialize() uses the toolbar and the
    // WebView.
    initialize();
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<DisplayWebActivity_.IntentBuilder_>
  {

    private Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, DisplayWebActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // Needs an attached fragment so that getActivity() supplies the host context.
      super(fragment.getActivity(), DisplayWebActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Fragment-built intents start through the fragment so its onActivityResult gets the code; a
      // non-Activity context uses startActivity, and the code is discarded.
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
