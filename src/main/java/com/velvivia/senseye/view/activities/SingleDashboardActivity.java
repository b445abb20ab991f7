/*
 * Shows one dashboard, chosen by the id and type passed as intent extras, in a single fragment
 * container. initActivity runs once the views are bound: it reads the extras and adds a tablet or
 * phone dashboard fragment when there is an id and no fragment yet. Clicking a device opens
 * another instance of this screen for its parent, and a footer click opens the item picker for a
 * result. A delete or update event, or an OK result from adding, editing or a firmware update,
 * clears the task back to MainActivity. As the task root, back reopens MainActivity at the last
 * stored drawer position.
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
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.fragments.BaseDashboardFragment;
import com.velvivia.senseye.view.fragments.DashboardFragment;
import com.velvivia.senseye.view.fragments.DashboardTabletFragment;

public class SingleDashboardActivity
    extends BaseHelpActivity {

  public static final String TAG = "SingleDashboardActivity";

  /**
   * Same string as the billing screen's key, so intents built by either class carry an id that
   * both can read.
   */
  public static final String EXTRA_DASHBOARD_ID = "extra dashboard id";

  public static final String EXTRA_DASHBOARD_TYPE = "EXTRA_DASHBOARD_TYPE";

  /**
   * Request code for the picker started on a footer click; onActivityResult matches it.
   */
  private static final int REQUEST_ADD_ITEMS = 1100;

  private String dashboardId;

  private String dashboardType;

  Toolbar toolbar;

  FrameLayout dashboardContainer;

  public static Intent from(Context context, String dashboardId, String dashboardType) {
    // Targets the underscore subclass, which loads the layout and binds the views before
    // initActivity runs.
    Intent intent = new Intent(context, SingleDashboardActivity_.class);
    intent.putExtra(EXTRA_DASHBOARD_ID, dashboardId);
    intent.putExtra(EXTRA_DASHBOARD_TYPE, dashboardType);
    return intent;
  }

  public static Intent from(Context context, String dashboardId, String dashboardType,
      int navDrawerIndex) {
    Intent intent = from(context, dashboardId, dashboardType);
    // Adds the drawer index on top of the extras already set by the two-argument overload.
    intent.putExtra("EXTRA_NAV_DRAWER_INDEX", navDrawerIndex);
    intent.putExtra(EXTRA_DASHBOARD_ID, dashboardId);
    intent.putExtra(EXTRA_DASHBOARD_TYPE, dashboardType);
    return intent;
  }

  @Override protected boolean isBusActivity() {
    return true;
  }

  /**
   * Called from the subclass's onViewChanged, so toolbar is bound. Unlike the billing screen, this
   * screen sets no toolbar title.
   */
  public void initActivity() {
    setDisplayHomeAsUpEnabled(toolbar);

    getExtras();

    if (!StringUtils.isEmptyOrNull(dashboardId)) {
      FragmentManager mFragmentManager = getSupportFragmentManager();
      // A fragment restored on recreation is found here and not added again. An empty or null id
      // leaves the container empty.
      if (mFragmentManager.findFragmentById(R.id.dashboard_container) == null) {
        inflateDashboardFragment();
      }
    }
  }

  private void inflateDashboardFragment() {
    FragmentManager mFragmentManager = getSupportFragmentManager();

    FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

    Fragment fragment;
    // The tablet or phone fragment is chosen when the fragment is created, and both receive the
    // same three arguments.
    if (ApplicationUtils.isTablet(this)) {
      fragment = DashboardTabletFragment
          .newInstance(dashboardId, true, dashboardType);
    } else {
      fragment = DashboardFragment.newInstance(dashboardId, true, dashboardType);
    }
    fragmentTransaction.add(R.id.dashboard_container, fragment, null);
    // commit is asynchronous, so the fragment attaches after initActivity returns.
    fragmentTransaction.commit();
  }

  private void getExtras() {
    // A missing key leaves its field unchanged, which is null on first run.
    if (getIntent().hasExtra(EXTRA_DASHBOARD_ID)) {
      dashboardId = getIntent().getStringExtra(EXTRA_DASHBOARD_ID);
    }

    if (getIntent().hasExtra(EXTRA_DASHBOARD_TYPE)) {
      dashboardType = getIntent().getStringExtra(EXTRA_DASHBOARD_TYPE);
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
    // With nothing below this screen, MainActivity opens first, restored to the drawer position
    // read from the extras, so the app does not simply exit.
    if (isTaskRoot()) {
      Intent intent = new Intent(this, MainActivity_.class);
      intent.putExtra("EXTRA_NAV_DRAWER_INDEX", getLastNavigationDrawerPosition());
      startActivity(intent);
      finish();
    } else {
      finish();
    }
    // Applied after finish so that closing slides out to the right.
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
    // The picker's answer returns to onActivityResult under REQUEST_ADD_ITEMS.
    startActivityForResult(intent, REQUEST_ADD_ITEMS);
  }

  public void onEvent(UIThreadOnDeviceItemClicked deviceItemClicked) {
    // Opens the parent as another instance of this same screen on top, so dashboards stack one per
    // click and back pops them in reverse order.
    showSingleDashboardActivity(deviceItemClicked.parentId, deviceItemClicked.parentType);
  }

  public void showSingleDashboardActivity(String id, String type) {
    Intent startSingleDashboard = new Intent(this, SingleDashboardActivity_.class);
    startSingleDashboard.putExtra(EXTRA_DASHBOARD_ID, id);
    startSingleDashboard.putExtra(EXTRA_DASHBOARD_TYPE, type);
    startSingleDashboard.putExtra("EXTRA_NAV_DRAWER_INDEX", getLastNavigationDrawerPosition());
    startActivity(startSingleDashboard);
    overridePendingTransition(R.anim.slide_in_right, R.anim.idle);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only RESULT_OK resets to MainActivity; any other result keeps
    // this screen.
    if ((requestCode == REQUEST_ADD_ITEMS || requestCode == BaseDashboardFragment.REQUEST_DASHBOARD_EDIT
        || requestCode == BaseDashboardFragment.REQUEST_DEVICE_EDIT
        || requestCode == BaseDashboardFragment.REQUEST_FIRMWARE_UPDATE)
        && resultCode == RESULT_OK) {
      clearStackAndShowMainActivity();
    }
  }

  private void clearStackAndShowMainActivity() {
    Intent intent = MainActivity.from(this);
    // setFlags replaces any earlier flags. NEW_TASK with CLEAR_TASK removes every activity in the
    // task, including stacked dashboard screens, leaving a single MainActivity.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent.putExtra("EXTRA_NAV_DRAWER_INDEX", getLastNavigationDrawerPosition());
    startActivity(intent);
  }

  @Override protected String getActivityTag() {
    return "MainActivity";
  }

}
