/*
 * Opens a plug's program screen for dashboard 12 with a signed-in demo user, against a backend
 * that StandIns starts and stops around each test, and checks the screen's effects by calling the
 * backend directly. alarms() and thresholds() call DeviceServices synchronously with the stored
 * api_token, so those assertions read what the backend holds, not what the screen shows. Checks
 * that depend on the screen or the backend go through waitFor, which idles the main looper until
 * its condition holds or ten seconds pass. List position 0 is a header that opens a new alarm, and
 * alarms start at position 1, so position n shows alarms().get(n - 1).
 */
package com.velvivia.senseye.schedule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.StandIns;
import com.velvivia.senseye.models.common.Alarm;
import com.velvivia.senseye.models.common.Threshold;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.preferences.SharedPreferencesManager;
import com.velvivia.senseye.view.activities.EditWibeeePlugActivity_;
import com.velvivia.senseye.view.activities.ScheduleLimitsActivity;
import com.velvivia.senseye.view.activities.ScheduleLimitsActivity_;
import com.velvivia.senseye.view.components.WBFormRow;
import com.velvivia.senseye.view.fragments.LimitsFragment;
import com.velvivia.senseye.view.fragments.ScheduleFragment;
import com.velvivia.senseye.webservices.DeviceServices;
import com.velvivia.senseye.webservices.ServiceLocator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import retrofit2.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A plug's program (ScheduleLimitsActivity, from a dashboard's schedule menu): its alarms, the
 * alarm editor and the device's limits, against the backend stand-in (plug 102 of dashboard 12).
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleLimitsJobsTest {

    /**
     * Device id of the plug, put into the screen's intent and also used to query the backend.
     */
    private static final String PLUG = "102";

    private Context app;

    @Before
    public void signIn() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        StandIns.signInDemoUser(app);
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    @Test
    public void alarmListSwitchesAnAlarmAndOpensTheEditorForNewAndExistingAlarms() throws Exception {
        ActivityController<ScheduleLimitsActivity_> controller = open();
        final RecyclerView list = alarmList(controller.get());
        // Three rows: the header and the two alarms the backend starts with.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        // The second alarm is off; its switch turns it on.
        SwitchCompat second = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.swActive);
        assertFalse(second.isChecked());
        // performClick toggles the switch through its click path, as a user's tap would.
        second.performClick();
        waitFor(() -> "true".equals(alarms().get(1).getActive()));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent newAlarm = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(EditWibeeePlugActivity_.class.getName(), newAlarm.getComponent().getClassName());
        // A new alarm already carries this plug's device id.
        assertEquals(PLUG, ((Alarm) newAlarm.getParcelableExtra(ScheduleFragment.EXTRA_NEW_ALARM)).getIdDevice());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent edit = shadowOf(controller.get()).getNextStartedActivity();
        // Row 1 opens the first alarm under the "EXTRA_ALARM" key, while a new alarm travels under
        // ScheduleFragment.EXTRA_NEW_ALARM.
        assertEquals(alarms().get(0).getId(), ((Alarm) edit.getParcelableExtra("EXTRA_ALARM")).getId());
    }

    @Test
    public void aRecycledRowSendsTheStatusOfItsNewAlarmOnly() throws Exception {
        ActivityController<ScheduleLimitsActivity_> controller = open();
        final RecyclerView list = alarmList(controller.get());
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        // The row of the first (active) alarm is bound again to the second (inactive) one.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        // Binding the row of position 1 to position 2 does what the RecyclerView does when it
        // reuses a row for another alarm.
        list.getAdapter().onBindViewHolder(row, 2);
        SwitchCompat toggle = row.itemView.findViewById(R.id.swActive);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        waitFor(() -> "true".equals(alarms().get(1).getActive()));

        // The first alarm, which this row showed before, stays active, so the switch acted only on
        // the alarm bound last.
        assertEquals("true", alarms().get(0).getActive());
    }

    @Test
    public void newEditedAndDeletedAlarmsShowInTheNextListing() throws Exception {
        ActivityController<ScheduleLimitsActivity_> controller = open();
        final RecyclerView list = alarmList(controller.get());
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        // New alarm: start time on (00:00 by default), Monday.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        EditWibeeePlugActivity_ editor = Robolectric.buildActivity(EditWibeeePlugActivity_.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        editor.findViewById(R.id.tv_start_hour_edit).performClick();
        editor.findViewById(R.id.tv_mo_edit).performClick();
        // The menu handler is called directly with a RoboMenuItem carrying the save id.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.save_alarm));
        // Waits for the editor to close itself after saving, then checks the result it set.
        waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // Back on the list, it is read again.
        controller.pause().resume();
        // Four rows now: the header plus three alarms.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // The backend lists the new alarm last, at index 2.
        Alarm created = alarms().get(2);
        assertEquals("00:00:00", created.getStart());
        // The stop time was never turned on, so the stop comes back as an empty string.
        assertEquals("", created.getStop());
        assertEquals("true", created.getMo());

        // Edit it: a stop time and Sunday too.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Row 3 is the new alarm: it comes after the header and the two original alarms.
        editor = Robolectric.buildActivity(EditWibeeePlugActivity_.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        // Turning the stop time on gives it the same 00:00 default as the start time.
        editor.findViewById(R.id.tv_stop_hour_edit).performClick();
        editor.findViewById(R.id.tv_su_edit).performClick();
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.save_alarm));
        waitFor(editor::isFinishing);
        Alarm edited = alarms().get(2);
        // The id is unchanged, so the save updated this alarm instead of adding another.
        assertEquals(created.getId(), edited.getId());
        assertEquals("00:00:00", edited.getStop());
        assertEquals("true", edited.getSun());

        // Delete it.
        controller.pause().resume();
        // Still four rows after the edit; row 3 is opened again, this time to delete it.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        editor = Robolectric.buildActivity(EditWibeeePlugActivity_.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.delete_alarm));
        waitFor(editor::isFinishing);
        controller.pause().resume();
        // Back to three rows, and the backend holds only the two original alarms.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(2, alarms().size());
    }

    @Test
    public void anAlarmWithoutADayOrWithoutATimeIsNotSent() throws Exception {
        ActivityController<ScheduleLimitsActivity_> controller = open();
        final RecyclerView list = alarmList(controller.get());
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // The header row is kept and clicked twice, and each click queues its own editor intent.
        View header = list.findViewHolderForAdapterPosition(0).itemView;

        // A time but no day: the save does nothing (the code shows no message).
        header.performClick();
        EditWibeeePlugActivity_ editor = Robolectric.buildActivity(EditWibeeePlugActivity_.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        editor.findViewById(R.id.tv_start_hour_edit).performClick();
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.save_alarm));
        // A day but no time: nothing is sent either.
        header.performClick();
        EditWibeeePlugActivity_ noTime = Robolectric.buildActivity(EditWibeeePlugActivity_.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        noTime.findViewById(R.id.tv_fr_edit).performClick();
        noTime.onOptionsItemSelected(new RoboMenuItem(R.id.save_alarm));
        // A real-time sleep and then idling give any request that was started time to land before
        // the backend is read.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        // Neither editor closed itself, and the backend still has only its two alarms.
        assertFalse(editor.isFinishing());
        assertFalse(noTime.isFinishing());
        assertEquals(2, alarms().size());
    }

    @Test
    public void changedLimitsComeBackOnReopening() throws Exception {
        ActivityController<ScheduleLimitsActivity_> controller = open();
        // page() idles first, so the limits fragment is attached and has its view.
        final Fragment limits = page(controller.get(), LimitsFragment.class);
        final WBFormRow daily = limits.getView().findViewById(R.id.frDaily);
        WBFormRow power = limits.getView().findViewById(R.id.frPower);
        // The backend's starting limits: daily 5000, power 1500, weekly off.
        waitFor(() -> "5000".equals(daily.getText()));
        assertEquals("1500", power.getText());
        Switch weekly = limits.getView().findViewById(R.id.swWeekly);
        assertFalse(weekly.isChecked());

        daily.setContent("7000");
        weekly.setChecked(true);
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.save_schedule_list));
        // Saving from the activity's menu closes the screen at once, before the backend shows the
        // new value, which is why the wait follows.
        assertTrue(controller.get().isFinishing());
        // The first threshold returned holds the daily limit that was changed above.
        waitFor(() -> "7000".equals(thresholds().get(0).getValue()));

        // A second screen, opened fresh, reads the limits back from the backend.
        Fragment reopened = page(open().get(), LimitsFragment.class);
        final WBFormRow dailyAgain = reopened.getView().findViewById(R.id.frDaily);
        waitFor(() -> "7000".equals(dailyAgain.getText()));
        assertTrue(((Switch) reopened.getView().findViewById(R.id.swWeekly)).isChecked());
        // The power limit was left alone and keeps its value.
        assertEquals("1500", ((WBFormRow) reopened.getView().findViewById(R.id.frPower)).getText());
    }

    @Test
    public void aLimitsSaveThatFailsIsReported() throws Exception {
        ActivityController<ScheduleLimitsActivity_> controller = open();
        final WBFormRow daily = page(controller.get(), LimitsFragment.class).getView().findViewById(R.id.frDaily);
        waitFor(() -> "5000".equals(daily.getText()));

        // The backend is gone when the screen saves and closes.
        StandIns.stop();
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.save_schedule_list));
        // The screen is destroyed right after the save, so any error toast appears after the
        // screen is gone.
        controller.pause().stop().destroy();
        // ShadowToast keeps the text of the latest toast, which must become the generic error.
        waitFor(() -> app.getString(R.string.generic_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Builds the intent for dashboard "12" and PLUG with ScheduleLimitsActivity.from; setup takes
     * the activity through create, start and resume.
     */
    private ActivityController<ScheduleLimitsActivity_> open() {
        Intent intent = ScheduleLimitsActivity.from(app, "12", PLUG);
        return Robolectric.buildActivity(ScheduleLimitsActivity_.class, intent).setup();
    }

    private static RecyclerView alarmList(ScheduleLimitsActivity_ activity) {
        // The alarm list is the RecyclerView inside the ScheduleFragment page.
        return page(activity, ScheduleFragment.class).getView().findViewById(R.id.recycler_view);
    }

    /**
     * Idles first so pending fragment transactions run, then returns the first attached fragment
     * of the given type, or throws an AssertionError naming that type.
     */
    private static Fragment page(ScheduleLimitsActivity_ activity, Class<?> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private List<Alarm> alarms() {
        // Reads the plug's alarms straight from the backend, using the token stored under
        // "api_token" and the app's backend version.
        return execute(ServiceLocator.getInstance().getService(DeviceServices.class)
                .getDeviceAlarms(SharedPreferencesManager.getStringValue(app, "api_token"),
                        ApplicationUtils.getBackendWebservicesVersion(app), PLUG)).getAlarmList();
    }

    private List<Threshold> thresholds() {
        // The same request pattern for the plug's thresholds, which are taken from the device in
        // the response.
        return execute(ServiceLocator.getInstance().getService(DeviceServices.class)
                .getDeviceThresholds(SharedPreferencesManager.getStringValue(app, "api_token"),
                        ApplicationUtils.getBackendWebservicesVersion(app), PLUG)).getDevice().getThresholds();
    }

    /**
     * Runs the Retrofit call synchronously on the test thread and returns its body. An IOException
     * is rethrown unchecked so this can be called inside BooleanSupplier lambdas, which cannot
     * throw checked exceptions.
     */
    private static <T> T execute(Call<T> call) {
        try {
            return call.execute().body();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Polls every 20 ms for up to 10 seconds, idling the main looper between checks so callbacks
     * posted to it run. The condition is checked once more at the end, so a wait that times out
     * fails through assertTrue.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
