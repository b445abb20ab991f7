/*
 * Shows one billing dashboard inside a single fragment container, chosen by the id, type and name
 * passed as intent extras. initActivity runs once the views are bound: it reads the extras, titles
 * the toolbar with the name, and adds a tablet or phone billing fragment when there is an id and
 * no fragment yet. Dashboard events open the item picker for a result, or the plain dashboard
 * screen for a parent. A delete or update event, or an OK result from adding or editing, clears
 * the task back to MainActivity. When this is the only activity in its task, back navigation
 * reopens MainActivity at the billing drawer position.
 */
package com.velvivia.senseye.view.activities;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velvivia.senseye.R;
import com.velvivia.senseye.events.UIThreadOnDashboardFooterClicked;
import com.velvivia.senseye.events.UIThreadOnDeviceItemClicked;
import com.velvivia.senseye.events.UIThreadOnItemDeletedOrUpdated;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.Constants;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.fragments.BaseDashboardFragment;
import com.velvivia.senseye.view.fragments.DashboardBillingFragment;
import com.velvivia.senseye.view.fragments.DashboardBillingTabletFragment;

public class SingleBillingDashboardActivity extends BaseHelpActivity {

  public static final String TAG = "SingleBillingDashboardActivity";

  /**
   * Same string as SingleDashboardActivity.EXTRA_DASHBOARD_ID, so an id stored under this key is
   * read by that screen too, which showSingleDashboardActivity relies on.
   */
  public static final String EXTRA_DASHBOARD_ID = "extra dashboard id";

  public static final String EXTRA_DASHBOARD_NAME = "EXTRA_DASHBOARD_NAME";

  public static final String EXTRA_DASHBOARD_TYPE = "EXTRA_DASHBOARD_TYPE";

  /**
   * Request code for the picker started on a footer click; onActivityResult matches it to decide
   * whether to reset to MainActivity.
   */
  private static final int REQUEST_ADD_ITEMS = 1100;

  private String dashboardId;

  private String dashboardName;

  private String dashboardType;

  Toolbar toolbar;

  FrameLayout dashboardContainerBilling;

  public static Intent from(Context context, String dashboardId, String dashboardType,
      String dashboardName) {
    // Targets the underscore subclass because that subclass loads the layout and binds the views
    // before initActivity runs.
    Intent intent = new Intent(context, SingleBillingDashboardActivity_.class);
    intent.putExtra(EXTRA_DASHBOARD_ID, dashboardId);
    intent.putExtra(EXTRA_DASHBOARD_TYPE, dashboardType);
    intent.putExtra(EXTRA_DASHBOARD_NAME, dashboardName);

    return intent;
  }

  public static Intent from(Context context, String dashboardId, String dashboardType,
      String dashboardName, int navDrawerIndex) {
    Intent intent = from(context, dashboardId, dashboardType, dashboardName);
    // Adds the navigation drawer index on top of the three extras already set by the overload
    // above.
    intent.putExtra("EXTRA_NAV_DRAWER_INDEX", navDrawerIndex);
    intent.putExtra(EXTRA_DASHBOARD_ID, dashboardId);
    intent.putExtra(EXTRA_DASHBOARD_TYPE, dashboardType);
    intent.putExtra(EXTRA_DASHBOARD_NAME, dashboardName);

    return intent;
  }

  @Override protected boolean isBusActivity() {
    return true;
  }

  /**
   * Called from the subclass's onViewChanged, so toolbar is already bound. getExtras must run
   * before the title is set, or dashboardName would still be unset.
   */
  public void initActivity() {
    setDisplayHomeAsUpEnabled(toolbar);

    getExtras();

    setToolbarTitle(dashboardName);

    if (!StringUtils.isEmptyOrNull(dashboardId)) {
      FragmentManager mFragmentManager = getSupportFragmentManager();
      // On recreation the FragmentManager restores the earlier fragment into this container, so
      // this check stops a second copy being added. With an empty or null id, no fragment is added
      // at all.
      if (mFragmentManager.findFragmentById(R.id.dashboard_container_billing) == null) {
        inflateDashboardFragment();
      }
    }
  }

  private void inflateDashboardFragment() {
    FragmentManager mFragmentManager = getSupportFragmentManager();

    FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

    Fragment fragment;
    // The tablet or phone fragment is chosen when the fragment is created, and both receive the
    // same four arguments.
    if (ApplicationUtils.isTablet(this)) {
      fragment = DashboardBillingTabletFragment
          .newInstance(dashboardId, true, dashboardType, true);
    } else {
      fragment = DashboardBillingFragment.newInstance(dashboardId, true, dashboardType, true);
    }
    fragmentTransaction.add(R.id.dashboard_container_billing, fragment, null);
    // commit is asynchronous, so the fragment is not yet attached when initActivity returns.
    fragmentTransaction.commit();
  }

  private void getExtras() {
    // Each field is set only when its key is present. An absent key leaves the field at its
    // previous value, which is null on first run, and the empty-or-null check in initActivity then
    // skips adding a fragment.
    if (getIntent().hasExtra(EXTRA_DASHBOARD_ID)) {
      dashboardId = getIntent().getStringExtra(EXTRA_DASHBOARD_ID);
    }

    if (getIntent().hasExtra(EXTRA_DASHBOARD_TYPE)) {
      dashboardType = getIntent().getStringExtra(EXTRA_DASHBOARD_TYPE);
    }
    if (getIntent().hasExtra(EXTRA_DASHBOARD_NAME)) {
      dashboardName = getIntent().getStringExtra(EXTRA_DASHBOARD_NAME);
    }

    initializeLastNavigationDrawerPositionFromExtras();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {

    // The up arrow acts like back, and the item is still passed to the superclass, whose result is
    // returned.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override public void onBackPressed() {
    // When no activity lies below this one, finishing alone would leave the app, so MainActivity
    // opens first at the fixed billing drawer position rather than the last stored one.
    if (isTaskRoot()) {
      Intent intent = new Intent(this, MainActivity_.class);
      intent.putExtra("EXTRA_NAV_DRAWER_INDEX", Constants.NAV_DRAWER_POSITION_BILLING);
      startActivity(intent);
      finish();
    } else {
      finish();
    }
    // Called after finish so that closing uses the slide-out-right exit animation.
    overridePendingTransition(R.anim.idle, android.R.anim.slide_out_right);
  }

  /**
   * The shown item changed or was removed, so the task is reset to MainActivity and this screen
   * closes.
   */
  public void onEvent(UIThreadOnItemDeletedOrUpdated onItemDeletedOrUpdated) {
    clearStackAndShowMainActivity();
    finish();
    overridePendingTransition(R.anim.idle, android.R.anim.slide_out_right);
  }

  public void onEvent(UIThreadOnDashboardFooterClicked footerClicked) {
    Dashboard dashboard = footerClicked.dashboard;
    Intent intent = new Intent(this, CoreEntityPickerActivity_.class);
    intent.putExtra("EXTRA_TARGET_ITEM", dashboard);
    intent.putExtra("EXTRA_IS_SINGLE_DASHBOARD", true);
    intent.putExtra("EXTRA_NAV_DRAWER_INDEX", getLastNavigationDrawerPosition());
    // The picker's answer arrives in onActivityResult under REQUEST_ADD_ITEMS.
    startActivityForResult(intent, REQUEST_ADD_ITEMS);
  }

  public void onEvent(UIThreadOnDeviceItemClicked deviceItemClicked) {
    // The parent opens in the plain dashboard screen, not this billing one, stacked above this
    // activity.
    showSingleDashboardActivity(deviceItemClicked.parentId, deviceItemClicked.parentType);
  }

  public void showSingleDashboardActivity(String id, String type) {
    // These extras use this class's keys, whose values match the ones SingleDashboardActivity
    // reads.
    Intent startSingleDashboard = new Intent(this, SingleDashboardActivity_.class);
    startSingleDashboard.putExtra(EXTRA_DASHBOARD_ID, id);
    startSingleDashboard.putExtra(EXTRA_DASHBOARD_TYPE, type);
    startSingleDashboard.putExtra("EXTRA_NAV_DRAWER_INDEX", getLastNavigationDrawerPosition());
    startActivity(startSingleDashboard);
    overridePendingTransition(R.anim.slide_in_right, R.anim.idle);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only RESULT_OK resets to MainActivity; a cancelled or other
    // result keeps this screen.
    if ((requestCode == REQUEST_ADD_ITEMS || requestCode == BaseDashboardFragment.REQUEST_DASHBOARD_EDIT
        || requestCode == BaseDashboardFragment.REQUEST_DEVICE_EDIT) && resultCode == RESULT_OK) {
      clearStackAndShowMainActivity();
    }
  }

  private void clearStackAndShowMainActivity() {
    Intent intent = MainActivity.from(this);
    // setFlags replaces any flags already on the intent. NEW_TASK with CLEAR_TASK removes every
    // activity in the task, this one included; for example, a task holding MainActivity and then
    // this screen becomes a single fresh MainActivity.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent.putExtra("EXTRA_NAV_DRAWER_INDEX", getLastNavigationDrawerPosition());
    startActivity(intent);
  }

  @Override protected String getActivityTag() {
    return "MainActivity";
  }

  public static String getTAG() {
    return TAG;
  }
}
