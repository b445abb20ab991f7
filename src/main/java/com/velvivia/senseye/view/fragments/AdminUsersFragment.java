/*
 * Shows the users below the logged-in account in a list, loaded by an asynchronous Retrofit call
 * that sends the cached login token, with pull-to-refresh, a local search by email or name, and an
 * add action that opens the profile screen. initFragment runs once the subclass has bound the
 * views, and again from onResume when a StickyRefreshUI sticky event is pending. It either shows
 * the retained usersList or calls requestUsers, which leads to requestUsersPost on success or
 * onRequestError on failure. usersList and mUserListAdapter share one list instance, refilled in
 * place on every successful load. The progress bar, list, empty view and error view are switched
 * so that usually only one of them shows.
 */
package com.velvivia.senseye.view.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velvivia.senseye.R;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.events.StickyRefreshUI;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.DevicesTO;
import com.velvivia.senseye.models.UserTO;
import com.velvivia.senseye.models.UsersTO;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.common.Device;
import com.velvivia.senseye.models.common.User;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.activities.MainActivity;
import com.velvivia.senseye.view.activities.SingleUserProfileActivity_;
import com.velvivia.senseye.view.components.WBTextView;
import com.velvivia.senseye.view.components.adapters.UserListAdapter;
import com.velvivia.senseye.webservices.ServiceLocator;
import com.velvivia.senseye.webservices.UserServices;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdminUsersFragment extends BaseBusFragment {
    public static final String TAG = "AdminUsersFragment";

    private LinearLayout add;
    private EditText searchPlate;

    private static final int REQUEST_FILTERS = 11;

    /**
     * These view fields are not set in this class: AdminUsersFragment_.onViewChanged assigns them
     * from the layout before initFragment runs, and its onDestroyView sets them back to null.
     */
    RecyclerView recyclerView;

    ProgressBar progress;

    LinearLayout emptyResultsContainer;

    SwipeRefreshLayout swipeRefreshLayout;
    View networkErrorContainer;
    WBTextView tvNetworkError;

    SearchView searchView;

    private LinearLayoutManager mLayoutManager;
    private boolean mIsGrouped;
    private UserTO userTO;
    private DevicesTO devicesTO;
    private UsersTO usersTO;
    private String selectedGroup;
    private String selectedType;
    private HashMap<Dashboard, List<User>> groupedDevicesHash;
    private List<Device> ungroupedAdapterItems;
    private List<Object> groupedAdapterItems;
    private UserListAdapter mUserListAdapter;
    /**
     * Survives activity recreation because onCreate retains the instance. A null list means
     * nothing has loaded yet, and an empty list makes initFragment fetch again.
     */
    private List<User> usersList;

    /**
     * Returns the subclass, because only AdminUsersFragment_ binds the views and calls
     * initFragment; a plain AdminUsersFragment would keep every view field null.
     */
    public static AdminUsersFragment newInstance() {
        AdminUsersFragment fragment = new AdminUsersFragment_();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A retained instance keeps usersList through a rotation, which lets initFragment show the
        // old rows without a new request.
        setRetainInstance(true);
        trackScreenView("Users List Screen");
    }

    /**
     * Needs the view fields bound first. It is reached through AdminUsersFragment_.onViewChanged,
     * and from onResume when a refresh is requested.
     */
    void initFragment() {
        Log.v(TAG, "initFragment");
        ((MainActivity) getActivity()).setActionbarTitle(getString(R.string.administration));
        setupSwipeToRefresh();
        initRecyclerView();
        StickyRefreshUI event =
                EventBus.getDefault().getStickyEvent(StickyRefreshUI.class);
        // A pending sticky refresh replaces the list with an empty one, so the branch below
        // fetches instead of showing stale rows. The event itself is removed only by onResume.
        if (event != null) {
            Log.v(TAG, "Sticky event found");
            this.usersList = new ArrayList<>();
        }
        if (usersList != null) {
            // Retained rows are shown as they are. An empty list attaches the scroll listener and
            // fetches; both cases then build the adapter over this list.
            if (usersList.size() > 0) {
                hideProgress();
                hideEmptyView();
            } else
            {
                setupScrollListener(recyclerView, mLayoutManager);
                requestUsers();
            }

            // The adapter wraps this same list instance, so requestUsersPost can refill it in
            // place and setupRecycler only has to set it again.
            mUserListAdapter = new UserListAdapter(getBaseActivity(), usersList);
            recyclerView.setAdapter(mUserListAdapter);
        } else {
            // With no list yet, no adapter is made here; setupRecycler creates it after the first
            // successful load.
            setupScrollListener(recyclerView, mLayoutManager);
            requestUsers();
        }
        // Style the SearchView's internal text field
        int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text",null,null);
        // searchPlate is the text field that userSearch reads its query from.
        searchPlate = (EditText)searchView.findViewById(searchPlateId);
        searchPlate.setTextSize(14);
        searchPlate.setTextColor(Color.WHITE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                userSearch();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    /**
     * Pull-to-refresh is allowed only while item 0 is fully visible, so a downward drag in the
     * middle of the list scrolls it instead of starting a refresh.
     */
    private void setupScrollListener(RecyclerView recyclerView, final LinearLayoutManager linearLayoutManager) {
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    swipeRefreshLayout.setEnabled(linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
                }
            });
        }
    }

    private void setupSwipeToRefresh() {
        swipeRefreshLayout.setColorSchemeColors(getMainColor());
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe layout is already refreshing at this point, so showProgress keeps the
                // list on screen.
                requestUsers();
            }
        });
    }

    /**
     * AdminUsersFragment_ overrides this to check first that it is called on the UI thread.
     */
    protected void requestUsers() {
        showProgress();
        requestUsersBackground();
    }

    private void showProgress() {
        // During a swipe refresh the layout shows its own spinner, so the full-screen progress bar
        // and hiding the list are skipped.
        if (!swipeRefreshLayout.isRefreshing()) {
            progress.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    protected void requestUsersBackground() {
        // Expects a cached APILoginTO. Its gen token and the backend version from ApplicationUtils
        // are sent with the request.
        final String genToken = LocalCacheUtils.getFromCache(getActivity().getApplicationContext(), APILoginTO.class).getApiLogin().getGen_token();
        UserServices userServices =
                ServiceLocator.getInstance().getService(UserServices.class);

        Call<UsersTO> callUsersTO = userServices.getDescendantUsers(genToken, ApplicationUtils.getBackendWebservicesVersion(getActivity()));
        // The call is queued rather than run here; Retrofit delivers these callbacks on the
        // Android main thread, where the views can be touched.
        callUsersTO.enqueue(new Callback<UsersTO>() {
            @Override
            public void onResponse(Call<UsersTO> call, Response<UsersTO> response) {
                // An unsuccessful HTTP response has a null body() and is shown as a network error.
                if (!response.isSuccessful()) {
                    onRequestError(response.message());
                    return;
                }
                final UsersTO usersTO = response.body();
                requestUsersPost(usersTO);
            }

            @Override
            public void onFailure(Call<UsersTO> call, Throwable t) {
                // Covers transport and conversion failures. Only the message text reaches the
                // error view.
                onRequestError(t.getLocalizedMessage());
            }
        });

    }

    protected void requestUsersPost(UsersTO usersTO) {

        // The response can arrive after the fragment has been detached, when getActivity returns
        // null and the views may be gone.
        if (!isAdded()) {
            return;
        }

        hideProgress();

        final FragmentActivity activity = getActivity();

        // Rebuilding the menu runs onPrepareOptionsMenu, which shows the add item.
        getActivity().invalidateOptionsMenu();

        // A null body or a null user list shows the empty view, and the cache is left as it was.
        if (usersTO != null && usersTO.getUsers() != null) {
            enableDashboards();
            networkErrorContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            this.usersTO = usersTO;
            // Clearing and refilling the same instance, rather than replacing it, keeps the
            // adapter made in initFragment pointing at the current rows.
            if (usersList == null) {
                usersList = new ArrayList<>();
            }
            usersList.clear();
            usersList.addAll(usersTO.getUsers());
            // Stores the response twice: for one minute under its type, and with no expiry under
            // the key "LAST_DASHBOARD_LIST".
            LocalCacheUtils
                    .addOrUpdateCache(activity, usersTO,
                            LocalCacheUtils.CACHE_DURATION_ONE_MINUTE);
            LocalCacheUtils.addOrUpdateUniqueCache(activity, usersTO, LocalCacheUtils.CACHE_DURATION_INFINITE, "LAST_DASHBOARD_LIST");
            setupRecycler();
            hideEmptyView();
        } else {
            showEmptyView();
        }
    }

    /**
     * Only a MainActivity host is told to enable dashboards; any other host is left alone.
     */
    private void enableDashboards() {
        final FragmentActivity activity = getActivity();
        if (activity == null || !(activity instanceof MainActivity)) {
            return;
        } else {
            ((MainActivity) activity).enableDashboards();
        }
    }

    protected void onRequestError(RetrofitError re) {
        if (!isAdded()) {
            return;
        }
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        showNetworkErrorMsg(re);
    }

    /**
     * Stops a running swipe refresh first, so its spinner does not keep turning behind the error
     * view.
     */
    protected void onRequestError(String errorMessage) {
        if (!isAdded()) {
            return;
        }
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        showNetworkErrorMsg(errorMessage);
    }

    private void showNetworkErrorMsg(RetrofitError re) {
        Log.e(TAG, "requestUsersList", re);
        networkErrorContainer.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        tvNetworkError.setText(ApplicationUtils.processErrorMessage(getActivity(), re));
    }

    /**
     * The error view takes the place of both the progress bar and the list, and
     * processErrorMessage turns the raw message into the text shown.
     */
    private void showNetworkErrorMsg(String errorMessage) {
        Log.e(TAG, "requestUsersList " + errorMessage);
        networkErrorContainer.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        tvNetworkError.setText(ApplicationUtils.processErrorMessage(getActivity(), errorMessage));
    }

    /**
     * Undoes showProgress: a swipe refresh is just stopped, otherwise the progress bar is hidden
     * and the list shown.
     */
    private void hideProgress() {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        } else {
            progress.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void initRecyclerView() {
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.users, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add:
                startUserActivity();
                break;

            // Hides the list and opens the search field expanded. Closing it shows the list again,
            // and a click on the search button runs the same filter as submitting.
            case R.id.search:
                recyclerView.setVisibility(View.INVISIBLE);
                searchView.setVisibility(View.VISIBLE);
                searchView.setIconified(false);
                searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                    @Override
                    public boolean onClose() {
                        recyclerView.setVisibility(View.VISIBLE);
                        searchView.setVisibility(View.GONE);
                        return false;
                    }
                });
                searchView.setOnSearchClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userSearch();
                    }
                });
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finds users whose email, first name or last name contains the query, ignoring case. For
     * example, the query "ann" matches the email "Joanna@site", because "JOANNA@SITE" contains
     * "ANN". It does nothing when there is no list yet or the query is empty. Matches are shown
     * through a new adapter; setupRecycler puts the main adapter back on the next successful load.
     * The query is then cleared.
     */
    private void userSearch() {
        if (usersList != null && !searchPlate.getText().toString().isEmpty()) {
            List <User> foundUsers = new ArrayList<>();
            for (User singleUser : usersList) {
                if (singleUser.getEmail().toUpperCase().contains(searchPlate.getText().toString().toUpperCase()) || singleUser.getFirstName().toUpperCase().contains(searchPlate.getText().toString().toUpperCase()) || singleUser.getLastName().toUpperCase().contains(searchPlate.getText().toString().toUpperCase())) {
                    foundUsers.add(singleUser);
                }
            }
            recyclerView.setAdapter(new UserListAdapter(getBaseActivity(), foundUsers));
            searchView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            searchPlate.setText("");
            if (foundUsers.size() == 0) {
                showEmptyView();
            } else {
                hideEmptyView();
            }
        }
    }

    /**
     * Uses request code 1. onActivityResult only passes the result to super, so returning from the
     * profile screen does not reload the list.
     */
    private void startUserActivity() {
        final Intent intent = new Intent(getActivity(), SingleUserProfileActivity_.class);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Always shows the add item, whatever the menu resource declares for it.
        MenuItem item = menu.findItem(R.id.add);
        item.setVisible(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Appends each dashboard, followed by its users, to groupedAdapterItems. A dashboard is
     * skipped only when a group is selected, the selection is not the "none" string, and the
     * dashboard's id differs. For example, a selection "d2" keeps only the dashboard whose id is
     * "d2".
     */
    private void populateAdaptersList(String selectedGroup) {
        for (Map.Entry entry  : groupedDevicesHash.entrySet()) {
            if (!StringUtils.isEmptyOrNull(selectedGroup)
                    && !selectedGroup.equals(getString(R.string.none))
                    && !((Dashboard)entry.getKey()).getIdDashboard().equals(selectedGroup)) {
                continue;
            }
            groupedAdapterItems.add(entry.getKey());
            groupedAdapterItems.addAll((List)entry.getValue());
        }
    }

    private void showEmptyView() {
        emptyResultsContainer.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void hideEmptyView() {
        emptyResultsContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
        StickyRefreshUI event =
                EventBus.getDefault().getStickyEvent(StickyRefreshUI.class);
        // Resets the list and rebuilds the screen, then removes the event so that the next resume
        // does not reload again.
        if (event != null) {
            Log.v(TAG, "Sticky event found");
            this.usersList = new ArrayList<>();
            initFragment();
            EventBus.getDefault().removeStickyEvent(StickyRefreshUI.class);
        } else {
            Log.v(TAG, "Sticky event not found");
        }
    }

    private void setupRecycler() {
        // Called only after a successful load, so any earlier network error is cleared.
        networkErrorContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // The first successful load creates the adapter; later loads put it back in place of a
        // search result, and it shows the refilled usersList it holds.
        if (mUserListAdapter == null) {
            mUserListAdapter = new UserListAdapter(getBaseActivity(), usersList);
            recyclerView.setAdapter(mUserListAdapter);
        } else {
            recyclerView.setAdapter(mUserListAdapter);
        }
    }

}
