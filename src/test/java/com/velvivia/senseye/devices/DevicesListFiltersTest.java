/*
 * Opens MainActivity, chooses the devices entry of the drawer and checks the names on
 * DevicesFragment's list as filters are applied. The filter helper does the whole round trip: the
 * fragment's filter action, DeviceFiltersActivity_ built from the captured intent, the type radio,
 * the grouped switch, the group dialog, apply, and receiveResult back into main. The rows helper
 * lays the list out tall enough to bind every row before reading names, and waitFor polls for up
 * to 15 seconds.
 */
package com.velvivia.senseye.devices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.StandIns;
import com.velvivia.senseye.utils.Constants;
import com.velvivia.senseye.view.activities.DeviceFiltersActivity_;
import com.velvivia.senseye.view.activities.MainActivity;
import com.velvivia.senseye.view.activities.MainActivity_;
import com.velvivia.senseye.view.activities.SelectDeviceForInstallationActivity_;
import com.velvivia.senseye.view.fragments.DevicesFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The devices screen of the main screen: the demo user's devices from the backend stand-in, the
 * type and group filters and the grouped view chosen in the filters screen, and the header row
 * that starts a new installation.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesListFiltersTest {

    /**
     * Application context, set in signIn and handed to StandIns.signInDemoUser.
     */
    private Context app;

    /**
     * StandIns.start must run before the sign-in that uses it.
     */
    @Before
    public void signIn() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        StandIns.signInDemoUser(app);
    }

    /**
     * Runs after every test, failed ones included, matching signIn's StandIns.start.
     */
    @After
    public void tearDown() {
        StandIns.stop();
    }

    @Test
    public void listsFiltersAndGroupsTheDevicesAndItsHeaderStartsAnInstallation() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ListView drawer = main.findViewById(R.id.left_drawer);
        // The drawer position is passed as the view's index, the position and the id alike.
        drawer.performItemClick(drawer.getChildAt(Constants.NAV_DRAWER_POSITION_DEVICES),
                Constants.NAV_DRAWER_POSITION_DEVICES, Constants.NAV_DRAWER_POSITION_DEVICES);
        // Idling commits the fragment change, so content_frame holds the DevicesFragment.
        shadowOf(Looper.getMainLooper()).idle();
        DevicesFragment fragment = (DevicesFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // Four items: the header row plus the three names checked below, since rows skips position
        // 0.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        assertEquals(names("Main panel", "Kitchen plug", "Office"), rows(list));

        // Plugs (type 3) of the group "Kitchen and office", grouped by dashboard.
        filter(main, fragment, "3", 2, true);
        assertEquals(names("Kitchen and office", "Kitchen plug"), rows(list));

        // The header row opens the choice of the meter to install.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectDeviceForInstallationActivity_.class.getName(), next.getComponent().getClassName());

        // No Wibeee Max among them: the empty view, which opens the same choice.
        filter(main, fragment, "4", 0, false);
        View empty = fragment.getView().findViewById(R.id.empty_results_container);
        assertEquals(View.VISIBLE, empty.getVisibility());
        empty.performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectDeviceForInstallationActivity_.class.getName(), next.getComponent().getClassName());
    }

    /**
     * The filter action of the devices screen: in DeviceFiltersActivity_ picks the type, the group at
     * that place of the group dialog (0 = none) and the grouping, applies them and hands the result
     * back to the devices screen.
     */
    private static void filter(MainActivity main, DevicesFragment fragment, String type, int group, boolean grouped)
            throws InterruptedException {
        // Calls the fragment's menu handler directly with a RoboMenuItem; it must start
        // DeviceFiltersActivity_ for a result.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        Intent filtersIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(DeviceFiltersActivity_.class.getName(), filtersIntent.getComponent().getClassName());
        Activity filters = Robolectric.buildActivity(DeviceFiltersActivity_.class, filtersIntent).setup().get();
        RadioGroup types = filters.findViewById(R.id.radio_group);
        for (int i = 0; i < types.getChildCount(); i++) {
            RadioButton button = (RadioButton) types.getChildAt(i);
            // contentEquals compares the String with the CharSequence content description; if no
            // button matches, the current type stays.
            if (type.contentEquals(button.getContentDescription())) {
                button.performClick();
            }
        }
        ((SwitchCompat) filters.findViewById(R.id.switch_grouped)).setChecked(grouped);
        // Clicks the group field again on every poll until a dialog is showing.
        waitFor(() -> {
            filters.findViewById(R.id.selected_group_container).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        ListView groups = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // For position 2 the group's name is checked first, so the assertions that follow rely on
        // that group.
        if (group == 2) {
            assertEquals("Kitchen and office", groups.getAdapter().getItem(2).toString());
        }
        // Position 0 is the dialog's "none" entry, as the method's comment states.
        shadowOf(groups).performItemClick(group);
        // Applying must finish the filters screen; its result is then delivered to main against
        // the same intent.
        filters.onOptionsItemSelected(new RoboMenuItem(R.id.action_apply_filters));
        assertTrue(filters.isFinishing());
        shadowOf(main).receiveResult(filtersIntent, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Copies the arguments into a List so that assertEquals compares them with rows' list.
     */
    private static List<String> names(String... names) {
        List<String> l = new ArrayList<>();
        for (String n : names) {
            l.add(n);
        }
        return l;
    }

    /** The names on the list's rows after its header: devices and, grouped, their dashboards. */
    private static List<String> rows(RecyclerView list) {
        // A 1080 by 10000 layout gives the list room for every row, so
        // findViewHolderForAdapterPosition returns a holder for each position.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        List<String> l = new ArrayList<>();
        // Starts at 1 to skip the header row.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // A row is either a bare TextView or a layout holding tv_name.
            TextView name = holder.itemView instanceof TextView ? (TextView) holder.itemView
                    : (TextView) holder.itemView.findViewById(R.id.tv_name);
            l.add(name.getText().toString());
        }
        return l;
    }

    /**
     * Checks before sleeping and polls every 50 ms for up to 15000 ms; it then asserts the
     * condition once more, so a timeout fails here.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
