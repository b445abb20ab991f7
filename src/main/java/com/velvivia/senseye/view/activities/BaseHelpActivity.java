/*
 * Base for activities that have a one-time help overlay, optional event-bus registration and
 * firmware-update launching. The overlay's first-appearance flag is kept in shared preferences for
 * each subclass tag. It defaults to true, so the overlay shows, and it is cleared when the overlay
 * is tapped away. The help menu item shows the overlay again at any time. Confirming a firmware
 * update picks one of two update activities from the first character of the dashboard's firmware
 * string.
 */
package com.velvivia.senseye.view.activities;

import android.os.Build;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.utils.preferences.SharedPreferencesManager;
import com.velvivia.senseye.view.components.dialogs.FirmwareUpdateConfirmationDialogFragment;
import com.velvivia.senseye.view.fragments.BaseDashboardFragment;

import de.greenrobot.event.EventBus;

public abstract class BaseHelpActivity extends WibeeeBaseActivity implements FirmwareUpdateConfirmationDialogFragment.OnFirmwareUpdateConfirmedListener {

    private static final String TAG = "BaseHelpActivity";
    /**
     * First character of a firmware string that selects the direct update flow.
     */
    private static final String NBFirmware = "5";

    RelativeLayout cmContainer;

    protected abstract String getActivityTag();

    protected abstract boolean isBusActivity();

    public void applyCoachMarksPolicy() {
        // The key is "IS_FIRST_APPEARANCE" plus getActivityTag(), so each subclass with its own
        // tag keeps a separate flag; a missing key counts as true.
        if(SharedPreferencesManager.getBooleanValue(this, "IS_FIRST_APPEARANCE" + getActivityTag(), true)) {
            showHelpCoachMarks();
        }
    }

    public void showHelpCoachMarks() {
        // The status bar is darkened while the overlay is visible and given its normal colour back
        // on dismissal.
        setStatusColor(android.R.color.black);
        cmContainer.setVisibility(View.VISIBLE);
    }

    void onClickCoachMarksContainer() {
        setStatusColor(R.color.start_bg_gradient);
        cmContainer.setVisibility(View.GONE);

        // Once false is stored, applyCoachMarksPolicy no longer shows the overlay for this tag;
        // only the menu item can bring it back.
        SharedPreferencesManager.setBooleanValue(this, "IS_FIRST_APPEARANCE" + getActivityTag(), false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.help_coach_marks) {
            showHelpCoachMarks();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The isRegistered checks keep register and unregister balanced; EventBus rejects
        // registering the same subscriber twice.
        if (isBusActivity() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isBusActivity() && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void setStatusColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Without this flag the window does not draw the status bar background, and
            // setStatusBarColor has no visible effect. Before Lollipop the colour is left
            // unchanged.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, color));
        }
    }

    @Override
    public void onFirmwareUpdateConfirmed(Dashboard dashboard) {
        Log.v(TAG, "Firmware update confirmed by the user. Dashboard name: " + dashboard.getId());

        // Requires a non-null, non-empty firmware string, since substring(0, 1) throws on an empty
        // one. For example, "5.1" starts the direct update with REQUEST_FIRMWARE_UPDATE, while
        // "4.9" starts the other update activity with request code 110.
        if (dashboard.getFirmware().substring(0, 1).equals(NBFirmware)) {
            startActivityForResult(DirectFirmwareUpdateActivity.from(this, dashboard), BaseDashboardFragment.REQUEST_FIRMWARE_UPDATE);
        } else {
            startActivityForResult(FirmwareUpdateActivity.from(this, dashboard), 110);
        }

        // Called after the start so it animates that transition.
        overridePendingTransition(R.anim.slide_in_up, R.anim.idle);
    }

    public void showFirmwareUpdateConfirmationDialog(Dashboard dashboard) {
        Log.v(TAG, "Show firmware update confirmation dialog. Dashboard name: " + dashboard.getName());
        FirmwareUpdateConfirmationDialogFragment.newInstance(getString(R.string.firmware_update_confirmation_message), dashboard).show(getSupportFragmentManager(), "FirmwareUpdateConfirmationDialog");
    }
}
