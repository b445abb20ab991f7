/*
 * Abstract base fragment that loads one dashboard's details, shows them through recycler views
 * that subclasses supply, and handles the menu actions to edit, delete, schedule or navigate.
 * initFragment reads the arguments, wires pull-to-refresh and the recycler, then takes the detail
 * from the local cache or requests it from the web service. Both paths end in
 * requestDashboardDetailsPost, which checks the result, caches it, and either shows a
 * starting/error status panel or enables fast mode and hands the detail to setupRecyclerView. The
 * fields dashboardId, dashboardDetailTO and dashboard are shared with the menu handlers, which
 * fall back or do nothing while no detail is loaded. Transport failures show a network error
 * panel, and service errors show a dialog that closes the activity.
 */
package com.velvivia.senseye.view.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velvivia.senseye.R;
import com.velvivia.senseye.business.FastmodeManager;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.events.OnParentPauseEvent;
import com.velvivia.senseye.events.OnParentResumeEvent;
import com.velvivia.senseye.events.UIThreadOnItemDeletedOrUpdated;
import com.velvivia.senseye.models.DashboardDetailTO;
import com.velvivia.senseye.models.DefaultReponseTO;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.enums.DeviceStatus;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.Constants;
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.activities.BaseHelpActivity;
import com.velvivia.senseye.view.activities.EditDeviceActivity_;
import com.velvivia.senseye.view.activities.EmailTDEActivity_;
import com.velvivia.senseye.view.activities.MainActivity;
import com.velvivia.senseye.view.activities.NewEditDashboardActivity_;
import com.velvivia.senseye.view.activities.ScheduleLimitsActivity_;
import com.velvivia.senseye.view.activities.SelectDeviceForInstallationActivity;
import com.velvivia.senseye.view.activities.SingleDashboardActivity;
import com.velvivia.senseye.view.activities.WibeeeBaseActivity;
import com.velvivia.senseye.view.components.WBTextView;
import com.velvivia.senseye.webservices.DashboardServices;
import com.velvivia.senseye.webservices.DeviceServices;
import com.velvivia.senseye.webservices.ServiceLocator;

import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Subclasses implement the three recycler hooks, and the view fields below must be non-null before
 * initFragment runs.
 */
public abstract class BaseDashboardFragment extends BaseBusFragment {

    /**
     * Read from the parent fragment's arguments, not this fragment's, to suppress the menu on some
     * drawer pages.
     */
    public final static String ARG_PAGE = "ARG_PAGE";

    /**
     * Read in onCreate (single, billing) and getExtras (id, type); an absent key leaves the field
     * at its default.
     */
    public static final String ARG_DASHBOARD_ID = "ARG_DASHBOARD_ID";
    public static final String ARG_DASHBOARD_TYPE = "ARG_DASHBOARD_TYPE";
    public static final String ARG_IS_BILLING_DASHBOARD = "ARG_IS_BILLING_DASHBOARD";
    public static final String ARG_IS_SINGLE_DASHBOARD = "ARG_IS_SINGLE_DASHBOARD";
    public static final String CONTEXT = "CONTEXT";

    /**
     * Passed to startActivityForResult; onActivityResult reloads the dashboard when any of these
     * three returns RESULT_OK.
     */
    public static final int REQUEST_DASHBOARD_EDIT = 110;
    public static final int REQUEST_DEVICE_EDIT = 10;
    public static final int REQUEST_FIRMWARE_UPDATE = 50;

    private static final String TAG = "BaseDashBoardFragment";
    /**
     * Choose the menu resource in onCreateOptionsMenu; the billing flag overrides the single flag.
     */
    private boolean mIsSingleDashboard;
    private boolean mIsBillingDashboard = false;

    /**
     * Key for cache lookups, detail requests and dashboard deletion; dashboardDetailTO holds the
     * last valid detail and stays null until one is accepted.
     */
    private String dashboardId;
    private DashboardDetailTO dashboardDetailTO;
    /**
     * Set only on the non-status branch of requestDashboardDetailsPost, so it stays null if the
     * device was only ever starting or in error; onDestroy passes it to disable.
     */
    private Dashboard dashboard;
    /**
     * Compared with "3" to pick the plug menu and to keep the schedule item visible.
     */
    private String dashboardType;
    private FastmodeManager fastmodeManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One manager per fragment: enabled when a detail is shown, disabled in onDestroy.
        fastmodeManager = new FastmodeManager(getActivity());
        // getArguments() must be non-null here and in getExtras, or these calls throw.
        if (getArguments().containsKey(ARG_IS_SINGLE_DASHBOARD)) {
            mIsSingleDashboard = getArguments().getBoolean(ARG_IS_SINGLE_DASHBOARD);
        }
        if (getArguments().containsKey(ARG_IS_BILLING_DASHBOARD)) {
            mIsBillingDashboard = getArguments().getBoolean(ARG_IS_BILLING_DASHBOARD);
        }
        // Without this the framework would not call the menu callbacks below.
        setHasOptionsMenu(true);
    }

    /**
     * getExtras runs first so dashboardId is set, and the recycler is initialized before any data,
     * because a cache hit reaches setupRecyclerView synchronously within this call.
     */
    void initFragment() {
        getExtras();

        setupSwipeToRefresh();
        initRecyclerView();
        // With a null or empty id nothing is loaded and the views keep their initial state.
        if (!StringUtils.isEmptyOrNull(dashboardId)) {
            Log.v(TAG, "initFragment. dashboardId: " + dashboardId);

            // Entries are written in requestDashboardDetailsPost for one minute under the
            // dashboard's own id, so a hit needs that id to equal the argument id.
            dashboardDetailTO = (DashboardDetailTO) LocalCacheUtils.getFromCache(getActivity(), DashboardDetailTO.class,
                    dashboardId);

            if (dashboardDetailTO == null) {
                Log.v(TAG, "NOT Retrieved from cache");
                requestDashboardDetails(dashboardId);
            } else {
                Log.v(TAG, "Retrieved from cache");
                // A cached detail goes through the same checks as a network one, so it still sets
                // the title, enables fast mode and builds the recycler.
                requestDashboardDetailsPost(dashboardDetailTO);
            }
        }
    }

    ProgressBar progress;

    SwipeRefreshLayout swipeRefreshLayout;

    View dashStatusContainer;

    View networkErrorContainer;

    WBTextView tvNetworkError;

    ImageView icDashStatus;

    WBTextView tvStatusTitle;

    WBTextView tvStatusMessage;

    ImageView ivEmail;

    LinearLayout layoutEmail;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dashboard may still be null here if no detail reached the enable branch.
        fastmodeManager.disable(dashboard);
    }

    /**
     * Called once from initFragment; setupRecyclerView gets each accepted detail, and
     * setRecyclersVisibility hides or shows all recycler content together from the status, error
     * and content views.
     */
    protected abstract void initRecyclerView();

    protected abstract void setupRecyclerView(DashboardDetailTO to);

    protected abstract void setRecyclersVisibility(int visibility);

    /**
     * Colours the spinner with getMainColor(); a pull always goes to the network through
     * refreshContent.
     */
    protected void setupSwipeToRefresh() {
        swipeRefreshLayout.setColorSchemeColors(getMainColor());
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });
    }

    /**
     * Skips the cache, so a pull or a successful edit fetches fresh data even within the
     * one-minute cache window.
     */
    protected void refreshContent() {
        if (!StringUtils.isEmptyOrNull(dashboardId)) {
            requestDashboardDetails(dashboardId);
        }
    }

    /**
     * Pull-to-refresh is enabled only while item 0 is fully visible; for example, scrolled so item
     * 2 is first, findFirstCompletelyVisibleItemPosition returns 2 and the gesture is disabled, so
     * swiping up inside the list does not refresh. A null recycler gets no listener.
     */
    protected void setupScrollListener(RecyclerView recyclerView, final LinearLayoutManager linearLayoutManager) {
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recycler, int dx, int dy) {
                    super.onScrolled(recycler, dx, dy);
                    swipeRefreshLayout.setEnabled(linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
                }
            });
        }
    }

    /**
     * Indirection that subclasses can override; here it only forwards to the background request.
     */
    protected void requestDashboardDetails(final String idDashboard) {
        requestDashboardDetailsBackground(idDashboard);
    }

    protected void requestDashboardDetailsBackground(final String idDashboard) {
        // Detached fragments make no request, as getActivity() would be null.
        if (!isAdded()) return;

        DashboardServices service = ServiceLocator.getInstance().getService(DashboardServices.class);

        // Either token source may be null, and the call is sent anyway.
        String token = getApiToken(getActivity());
        // Each call carries the token, the backend version from ApplicationUtils and the dashboard
        // id.
        Call<DashboardDetailTO> call = service.getDashboardDetails(token,
                ApplicationUtils.getBackendWebservicesVersion(getActivity()), idDashboard);

        // enqueue is asynchronous; on Android Retrofit delivers the callbacks on the main thread.
        call.enqueue(new Callback<DashboardDetailTO>() {
            @Override
            public void onResponse(Call<DashboardDetailTO> call, Response<DashboardDetailTO> response) {
                // The fragment may have been detached before the response arrived; touching views
                // or resources then would fail.
                if (!isAdded()) return;
                // Non-2xx responses arrive with a null body; they and a body without a dashboard
                // show the status panel with 3 instead of the error dialog.
                if (response.body() == null) {
                    showDashStatusView(3);
                } else if (response.body().getDashboard() == null) {
                    showDashStatusView(3);
                } else {
                    requestDashboardDetailsPost(response.body());
                }
            }

            @Override
            public void onFailure(Call<DashboardDetailTO> call, Throwable t) {
                // Transport and parsing failures show the network error panel with the throwable's
                // localized message.
                onRequestError(t.getLocalizedMessage());
            }
        });
    }

    /**
     * Called both for cache hits and network responses.
     */
    protected void requestDashboardDetailsPost(DashboardDetailTO to) {
        if (!isAdded()) return;

        FragmentActivity activity = getActivity();
        // Success needs result code "0" and a dashboard. Only then is the detail kept and cached.
        // A null response, a missing meta or any other code goes to the error
        // dialog.
        if (to != null && to.getMeta() != null && to.getMeta().getResultCode().equals("0") && to.getDashboard() != null) {
            //Save to cache
            this.dashboardDetailTO = to;
            // Cached only after every check passes, so an error response never replaces a good
            // entry.
            LocalCacheUtils.addOrUpdateUniqueCache(activity, to, LocalCacheUtils.CACHE_DURATION_ONE_MINUTE,
                    to.getDashboard().getIdDashboard());

            // The title is set before branching, so it updates for starting and error dashboards
            // too.
            changeTitle(to);

            // Show the status view while the device is starting or in error
            if(!StringUtils.isEmptyOrNull(to.getDashboard().getStatus())
                    && (Integer.parseInt(to.getDashboard().getStatus()) == DeviceStatus.STARTING.getNumVal()
                        || Integer.parseInt(to.getDashboard().getStatus()) == DeviceStatus.ERROR.getNumVal()) ) {
                // The status must be numeric text or parseInt throws; the same number goes on so
                // showDashStatusView can pick error or starting text.
                showDashStatusView(Integer.parseInt(to.getDashboard().getStatus()));
            } else {
                //Apply coachmarks
                if (activity instanceof BaseHelpActivity) {
                    ((BaseHelpActivity) activity).applyCoachMarksPolicy();
                }
                // Only here is dashboard stored, so fast mode runs only for dashboards that are
                // neither starting nor in error.
                dashboard = to.getDashboard();
                fastmodeManager.enable(dashboard);
                //Setup view
                setupRecyclerView(to);
            }
        } else { //Error from WS
            // The spinner is hidden because the dialog replaces loading; the recyclers keep
            // whatever they showed.
            if (progress != null){
              progress.setVisibility(View.GONE);
            }
            Log.v(TAG, "generic error show ");
            // Receives the raw detail, which may be null.
            showErrorDialog(to);
        }
    }

    /**
     * Any status whose number differs from DeviceStatus.ERROR's is shown with the starting image
     * and texts. Stops the refresh spinner and hides the network panel, progress, recyclers and
     * email layout.
     */
    protected void showDashStatusView(int status){
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        dashStatusContainer.setVisibility(View.VISIBLE);
        networkErrorContainer.setVisibility(View.GONE);
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        setRecyclersVisibility(View.GONE);
        int imgRes = status == DeviceStatus.ERROR.getNumVal() ? R.drawable.img_error : R.drawable.img_pull_to_refresh;
        // If it is an Error, show the error msg, otherwise show the information of starting dashboard context
        String title = getString(status == DeviceStatus.ERROR.getNumVal() ? R.string.error_upper : R.string.starting_upper);
        String message = getString(status == DeviceStatus.ERROR.getNumVal() ? R.string.no_data_available : R.string.starting_message);
        icDashStatus.setImageResource(imgRes);
        tvStatusTitle.setText(title);
        tvStatusMessage.setText(message);
        layoutEmail.setVisibility(View.GONE);
    }

    /**
     * Needs dashboardDetailTO loaded; the extra under "param_dashboardId" carries the whole
     * Dashboard object, not only its id.
     */
    final void showEmailActivity() {

        Intent intent = new Intent(getActivity(), EmailTDEActivity_.class);
        intent.putExtra("param_dashboardId", dashboardDetailTO.getDashboard());
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.idle);
    }

    /**
     * Uses the server's meta message when it is non-empty, else the generic text. The dialog's
     * button finishes the host activity, so a failed load closes the screen.
     */
    protected void showErrorDialog(DashboardDetailTO to) {
        String msg = getString(R.string.generic_error);
        if (to != null && to.getMeta() != null && !StringUtils.isEmptyOrNull(to.getMeta().getMessage()))
            msg = to.getMeta().getMessage();
        final WibeeeBaseActivity ctx = getBaseActivity();

        Dialog errorDialog =  UIUtils.createDialog(ctx, getString(R.string.generic_error_title), msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ctx.finish();
            }
        });
        // Shown only while attached and not already visible.
        if (isAdded() && errorDialog != null && !errorDialog.isShowing()) {
            errorDialog.show();
        }
    }

    /**
     * Only a SingleDashboardActivity host gets the new title; other hosts are left unchanged.
     */
    protected void changeTitle(DashboardDetailTO to) {
        WibeeeBaseActivity activity = getBaseActivity();
        if (activity != null && activity instanceof SingleDashboardActivity) {
            Log.v(TAG, "changeTitle " + to.getDashboard().getName());
            ((SingleDashboardActivity) activity).setToolbarTitle(to.getDashboard().getName());
        }
    }

    /**
     * Both overloads do nothing when detached, stop the refresh spinner and show the network
     * panel; they differ only in the error type passed to the message builder.
     */
    protected void onRequestError(RetrofitError error) {
        if (!isAdded()) return;
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        showNetworkErrorMsg(error);
    }

    protected void onRequestError(String error) {
        if (!isAdded()) return;
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        showNetworkErrorMsg(error);
    }

    /**
     * Keys that are absent keep earlier values, null at first.
     */
    protected void getExtras() {
        if (getArguments().containsKey(ARG_DASHBOARD_ID)) {
            dashboardId = getArguments().getString(ARG_DASHBOARD_ID);
        }
        if (getArguments().containsKey(ARG_DASHBOARD_TYPE)) {
            dashboardType = getArguments().getString(ARG_DASHBOARD_TYPE);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The schedule item is hidden for any known type other than "3"; a null type leaves it as
        // inflated.
        if (dashboardType != null && !dashboardType.equals("3")) {
            MenuItem item = menu.findItem(R.id.action_shedule_plug);
            if (item != null) {
                item.setVisible(false);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Billing parents get no menu from this fragment.
        if (getParentFragment() != null && getParentFragment().getTag() != null
                && (getParentFragment().getTag().equals("return billing") ||
                getParentFragment().getTag().equals("DashboardBillingPagerFragment"))) {
            return;
        }

        // The parent's arguments must not be null, and ARG_PAGE must hold an Integer for this
        // cast. The reports and notifications pages also get no menu.
        if (getParentFragment() != null && getParentFragment().getArguments().containsKey(ARG_PAGE)) {
            int page = (int) getParentFragment().getArguments().get(ARG_PAGE);
            if (page == Constants.NAV_DRAWER_POSITION_REPORTS || page == Constants.NAV_DRAWER_POSITION_NOTIFICATIONS) {
                return;
            }

        }

        // Examples: single with type "3" gives menu_single_plug, single with any other type gives
        // menu_single_dashboard, not single gives dashboards; billing clears the menu and uses
        // menu_single_billing_dashboard whatever the other flags.
        int menuResource = mIsSingleDashboard ? R.menu.menu_single_dashboard : R.menu.dashboards;
        if (dashboardType != null && dashboardType.equals("3") && mIsSingleDashboard) {
            menuResource = R.menu.menu_single_plug;
        }
        if (mIsBillingDashboard) {
            // Removes items already in the menu so only the billing menu shows.
            menu.clear();
            menuResource = R.menu.menu_single_billing_dashboard;
        }
        inflater.inflate(menuResource, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final FragmentActivity activity = getActivity();
        switch (item.getItemId()) {
            case R.id.action_new_dashboard:
                Intent intent = new Intent(activity, NewEditDashboardActivity_.class);
                startActivity(intent);
                break;
            case R.id.action_edit:
                startEditActivityByType();
                break;
            case R.id.action_new_device:
                startActivity(SelectDeviceForInstallationActivity.from(activity));
                break;
            // A group opens dashboard deletion, a device with an id opens device deletion, a
            // non-group without id does nothing, and with no detail loaded but an id known it
            // falls back to dashboard deletion.
            case R.id.action_delete:
                if (dashboardDetailTO != null && dashboardDetailTO.getDashboard() != null) {
                    if (dashboardDetailTO.getDashboard().isGroup()) {
                        showDashboardDeletionDialog();
                    } else if (!StringUtils.isEmptyOrNull(dashboardDetailTO.getDashboard().getIdDevice())) {
                        showDeviceDeletionDialog();
                    }
                } else if (dashboardDetailTO == null && dashboardId != null) {
                    showDashboardDeletionDialog();
                    break;
                }
                break;
            // These list actions cast the host to MainActivity and need that host type.
            case R.id.action_list:
                ((MainActivity)activity).showDashboardListFragment();
                break;
            case R.id.action_shedule_plug:
                startSchedulingActivity();
                break;
            case R.id.help_coach_marks:
                if (activity instanceof BaseHelpActivity) {
                    ((BaseHelpActivity) activity).showHelpCoachMarks();
                }
                break;
            case R.id.action_list_billing:
                ((MainActivity)activity).showDashboardBillingListFragment();
                break;
            case R.id.action_dashboard_billing:
                ((MainActivity)activity).showDashboardBillingListFragment();
                break;
        }
        // super is called and its result returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * On yes, deletes the device of the loaded detail through DeviceServices; dashboardDetailTO
     * must still hold it when the button is pressed.
     */
    protected void showDeviceDeletionDialog() {
        final Context ctx = getActivity();
        UIUtils.createDialog(ctx, getString(R.string.delete_device), getString(R.string.delete_device_confirmation),
                getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeviceServices service = ServiceLocator.getInstance().getService(DeviceServices.class);
                        // The token comes from the cached login when that has one, else from the
                        // "api_token" preference.
                        Call<DefaultReponseTO> call = service.deleteDevice(getApiToken(ctx),
                                ApplicationUtils.getBackendWebservicesVersion(ctx),
                                dashboardDetailTO.getDashboard().getIdDevice());
                        call.enqueue(new Callback<DefaultReponseTO>() {
                            @Override
                            public void onResponse(Call<DefaultReponseTO> call, Response<DefaultReponseTO> response) {
                                DefaultReponseTO defaultResponse = response.body();
                                // A missing body or meta, or a code other than "0", shows a toast
                                // with the server message or the generic text, and nothing is
                                // cleared.
                                if (defaultResponse == null ||defaultResponse.getMeta() == null
                                        || !defaultResponse.getMeta().getResultCode().equals("0")) {
                                    String message = defaultResponse != null && defaultResponse.getMeta() != null
                                            ? defaultResponse.getMeta().getMessage() : getString(R.string.generic_error);
                                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                showInfoMessage(R.string.device_deleted_successfully); 
                                //Delete previous copy on cache
                                LocalCacheUtils.clearDashboardsAndDevices(ctx, dashboardDetailTO.getDashboard().getIdDashboard());
                                post(new UIThreadOnItemDeletedOrUpdated());
                            }

                            @Override
                            public void onFailure(Call<DefaultReponseTO> call, Throwable t) {
                                onRequestError(t.getLocalizedMessage());
                            }
                        });
                    }
                }, getString(android.R.string.no), null, true).show();
    }

    /**
     * The layout is inflated first so its checkbox can be read when yes is pressed.
     */
    protected void showDashboardDeletionDialog() {
        final WibeeeBaseActivity ctx = getBaseActivity();
        final View view = View.inflate(ctx, R.layout.dialog_delete_dashboard, null);
        new AlertDialog.Builder(ctx)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setView(view)
                .setTitle(getString(R.string.delete_dashboard))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Devices are deleted along with the dashboard only when this box is
                        // checked.
                        boolean deleteDevices = ((CheckBox) view.findViewById(R.id.also_delete_devices)).isChecked();
                        DashboardServices service = ServiceLocator.getInstance().getService(DashboardServices.class);
                        // Uses the argument dashboardId, so deletion works even before any detail
                        // has loaded.
                        Call<DefaultReponseTO> call = service.deleteDashboard(getApiToken(ctx),
                                ApplicationUtils.getBackendWebservicesVersion(ctx), dashboardId, deleteDevices);
                        call.enqueue(new Callback<DefaultReponseTO>() {
                            @Override
                            public void onResponse(Call<DefaultReponseTO> call, Response<DefaultReponseTO> response) {
                                DefaultReponseTO defaultResponse = response.body();
                                if (defaultResponse == null || defaultResponse.getMeta() == null
                                        || !"0".equals(defaultResponse.getMeta().getResultCode())) {
                                    showGenericErrorMessage();
                                    return;
                                }
                                showInfoMessage(R.string.dashboard_deleted_successfully);
                                Toast.makeText(ctx, R.string.dashboard_deleted_successfully, Toast.LENGTH_SHORT).show();
                                LocalCacheUtils.clearDashboardsAndDevices(ctx, dashboardId);
                                // Qualified to call the fragment's post from inside the anonymous
                                // callbacks.
                                BaseDashboardFragment.this.post(new UIThreadOnItemDeletedOrUpdated());
                            }

                            @Override
                            public void onFailure(Call<DefaultReponseTO> call, Throwable t) {
                                showGenericErrorMessage();
                            }
                        });
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }

    protected void startSchedulingActivity() {
        if (dashboardDetailTO == null || dashboardDetailTO.getDashboard() == null) return;
        final FragmentActivity activity = getActivity();
        Intent intent = new Intent(activity, ScheduleLimitsActivity_.class);
        // The scheduling screen gets the dashboard id from the arguments and the device id from
        // the loaded detail.
        intent.putExtra("dashboard", dashboardId);
        // Does nothing until details are loaded. The menu item that leads here is kept only for type "3".
        intent.putExtra("deviceId", dashboardDetailTO.getDashboard().getIdDevice());
        startActivity(intent);
    }

    /**
     * Groups open the dashboard editor with REQUEST_DASHBOARD_EDIT; other dashboards open the
     * device editor with the whole Dashboard and REQUEST_DEVICE_EDIT. Nothing happens until a
     * detail is loaded.
     */
    protected void startEditActivityByType() {
        WibeeeBaseActivity activity = getBaseActivity();
        Log.v(TAG, "startEditActivityByType");
        if (dashboardDetailTO != null && dashboardDetailTO.getDashboard() != null) {
            if (dashboardDetailTO.getDashboard().isGroup()) {
                Intent intent = new Intent(activity, NewEditDashboardActivity_.class);
                intent.putExtra("param_dashboard", dashboardDetailTO.getDashboard().getIdDashboard());
                intent.putExtra("param_dashboard_type", dashboardDetailTO.getDashboard().getType());
                // Tells the editor whether the host is a single dashboard screen and which drawer
                // position was last used.
                intent.putExtra("EXTRA_IS_SINGLE_DASHBOARD", activity instanceof SingleDashboardActivity);
                intent.putExtra("EXTRA_NAV_DRAWER_INDEX", activity.getLastNavigationDrawerPosition());
                activity.startActivityForResult(intent, REQUEST_DASHBOARD_EDIT);
            } else {
                Intent intent = new Intent(activity, EditDeviceActivity_.class);
                intent.putExtra("EXTRA_DASHBOARD_WIBEEE", dashboardDetailTO.getDashboard());
                intent.putExtra("EXTRA_IS_SINGLE_DASHBOARD", activity instanceof SingleDashboardActivity);
                intent.putExtra("EXTRA_NAV_DRAWER_INDEX", activity.getLastNavigationDrawerPosition());
                activity.startActivityForResult(intent, REQUEST_DEVICE_EDIT);
            }
        }
    }

    @Override
    public void onPause() {
        // The pause event is posted before super and the resume event after it, so listeners hear
        // of the pause while the fragment is still resumed and of the resume once it is.
        post(new OnParentPauseEvent());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        post(new OnParentResumeEvent());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for these codes reloads; a cancelled edit leaves the current content.
        if ((requestCode == REQUEST_DEVICE_EDIT || requestCode == REQUEST_DASHBOARD_EDIT ||
                requestCode == REQUEST_FIRMWARE_UPDATE) && resultCode == Activity.RESULT_OK) {
            if (isAdded()) {
                refreshContent();
            }
        }
    }

    /**
     * Replaces content and status views with the network panel and the message built from the
     * error.
     */
    protected void showNetworkErrorMsg(RetrofitError error) {
        networkErrorContainer.setVisibility(View.VISIBLE);
        dashStatusContainer.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        setRecyclersVisibility(View.GONE);
        tvNetworkError.setText(ApplicationUtils.processErrorMessage(getActivity(), error));
    }

    protected void showNetworkErrorMsg(String error) {
        networkErrorContainer.setVisibility(View.VISIBLE);
        dashStatusContainer.setVisibility(View.GONE);
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        setRecyclersVisibility(View.GONE);
        tvNetworkError.setText(ApplicationUtils.processErrorMessage(getActivity(), error));
    }

    /**
     * Shows the recyclers, hides progress, error and status panels, and ends any pull-to-refresh
     * spinner.
     */
    protected void showRecyclerView() {
        progress.setVisibility(View.GONE);
        networkErrorContainer.setVisibility(View.GONE);
        dashStatusContainer.setVisibility(View.GONE);
        setRecyclersVisibility(View.VISIBLE);
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
