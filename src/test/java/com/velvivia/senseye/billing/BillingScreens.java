package com.velvivia.senseye.billing;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.utils.Constants;
import com.velvivia.senseye.view.activities.MainActivity;
import com.velvivia.senseye.view.activities.MainActivity_;
import com.velvivia.senseye.view.fragments.DashboardBillingFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test steps shared by the billing tests: the billing pager from the main screen's drawer, its
 * cards, single-choice dialogs and waiting for the stand-in's answers.
 */
final class BillingScreens {

    /** The first two pages: the stand-in's dashboard with a tariff ("Home") and one without ("Main panel"). */
    static final String HOME = "1";
    static final String MAIN_PANEL = "11";

    private BillingScreens() {
    }

    static MainActivity openBilling() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getChildAt(Constants.NAV_DRAWER_POSITION_BILLING),
                Constants.NAV_DRAWER_POSITION_BILLING, Constants.NAV_DRAWER_POSITION_BILLING);
        waitFor(() -> page(activity, HOME) != null);
        return activity;
    }

    /** The billing cards of a dashboard's page, once its tariff and billing have arrived. */
    static RecyclerView cards(MainActivity activity, String dashboardId) throws Exception {
        waitFor(() -> {
            DashboardBillingFragment page = page(activity, dashboardId);
            RecyclerView list = page == null ? null : page.getView().findViewById(R.id.recycler_view);
            return list != null && list.getAdapter() != null && list.getVisibility() == View.VISIBLE
                    && list.getChildCount() > 0;
        });
        return page(activity, dashboardId).getView().findViewById(R.id.recycler_view);
    }

    static RecyclerView.ViewHolder card(RecyclerView cards, int position) {
        cards.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return cards.findViewHolderForAdapterPosition(position);
    }

    /** The pager's page (pages next to the shown one are loaded too) of a dashboard. */
    static DashboardBillingFragment page(MainActivity activity, String dashboardId) {
        Fragment pager = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (pager == null) {
            return null;
        }
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (f instanceof DashboardBillingFragment && f.getView() != null
                    && dashboardId.equals(f.getArguments().getString("ARG_DASHBOARD_ID"))) {
                return (DashboardBillingFragment) f;
            }
        }
        return null;
    }

    /** Picks the item of the single-choice dialog shown last. */
    static void choose(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
