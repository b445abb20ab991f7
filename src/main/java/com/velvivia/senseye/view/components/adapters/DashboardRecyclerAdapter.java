/*
 * Feeds a dashboard screen's RecyclerView from a list of DashboardItemType values. Each row type
 * gets its own layout, view holder and setup method, and all of them read the same
 * DashboardDetailTO. getItemViewType reports each entry's numeric value, onCreateViewHolder turns
 * that number back into a type to pick the holder, and onBindViewHolder switches on the list entry
 * to cast the holder and call the matching setup. Setup methods attach click listeners that open
 * other activities, post device clicks on the EventBus, or run the firmware-update checks. Chart
 * rows build their graph once, cache it in a field, then schedule a delayed redraw on every bind.
 */
package com.velvivia.senseye.view.components.adapters;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.events.UIThreadOnDeviceItemClicked;
import com.velvivia.senseye.graphs.ColumnGraph;
import com.velvivia.senseye.graphs.LineGraph;
import com.velvivia.senseye.models.DashboardDetailTO;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.common.Device;
import com.velvivia.senseye.models.common.NewFirmwareInfo;
import com.velvivia.senseye.models.enums.DashboardItemType;
import com.velvivia.senseye.models.enums.MeasureTypeId;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.activities.BaseHelpActivity;
import com.velvivia.senseye.view.activities.ConsumptionActivity_;
import com.velvivia.senseye.view.activities.EmailTDEActivity_;
import com.velvivia.senseye.view.activities.PowerInfoActivity;
import com.velvivia.senseye.view.activities.RealTimeActivity_;
import com.velvivia.senseye.view.activities.ScheduleLimitsActivity;
import com.velvivia.senseye.view.activities.WibeeeBaseActivity;
import com.velvivia.senseye.view.components.dialogs.GenericInfoDialog;
import com.velvivia.senseye.view.components.viewholders.ActivePowerIRMSViewHolder;
import com.velvivia.senseye.view.components.viewholders.AnnualConsumptionViewHolder;
import com.velvivia.senseye.view.components.viewholders.ConsumptionViewHolder;
import com.velvivia.senseye.view.components.viewholders.DashboardGroundStatusViewHolder;
import com.velvivia.senseye.view.components.viewholders.DashboardTypeStatusViewHolder;
import com.velvivia.senseye.view.components.viewholders.DeviceListViewHolder;
import com.velvivia.senseye.view.components.viewholders.FirmwareUpdateViewHolder;
import com.velvivia.senseye.view.components.viewholders.GroundResistanceViewHolder;
import com.velvivia.senseye.view.components.viewholders.PowerConsumptionViewHolder;
import com.velvivia.senseye.view.components.viewholders.PowerSwitchViewHolder;
import com.velvivia.senseye.view.components.viewholders.ProgramSwitchViewHolder;
import com.velvivia.senseye.view.components.viewholders.WirelessSignalViewHolder;

import de.greenrobot.event.EventBus;

import java.util.List;

public class DashboardRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    public static final String TAG = "DashboardAdapter";
    /**
     * Delay in milliseconds between binding a chart row and asking its cached chart to redraw; the
     * redraw is posted through a Handler, so it runs later on the binding thread's message queue.
     */
    public static final int MILLIS_DELAY_DRAW_CHART = 500;

    /**
     * The hosting activity, used as the Context for intents and dialogs, for its fragment manager
     * and transition animations, and checked against BaseHelpActivity before the firmware flow.
     */
    private WibeeeBaseActivity context;
    /**
     * Single data source for every row; every setup method reads its Dashboard, and nothing in
     * this class replaces it after construction.
     */
    private DashboardDetailTO dashboardDetailTO;
    /**
     * Row order and row types: its size is the item count, and each entry's numeric value is that
     * row's view type.
     */
    private List<DashboardItemType> dashboardItemTypes;
    /**
     * Cached graphs, each created on the first bind of its row type and reused on later binds; a
     * non-null field means init and draw have already run.
     */
    private LineGraph columnGraphPowerConsumption;
    private LineGraph lineViewGraph;
    private LineGraph lineGraphWirelessSignal;
    private LineGraph lineGraphGroundResistance;

    private ColumnGraph columnGraphAnnualConsumption;

    /**
     * Request code passed to requestPermissions for the storage permission, so the activity's
     * permission-result callback receives the value 1.
     */
    final private int READ_EXTERNAL_STORAGE = 1;

    public DashboardRecyclerAdapter(WibeeeBaseActivity mContext,
                                    DashboardDetailTO newdashboardDetailTO,
                                    List<DashboardItemType> dashboardItemTypes) {
        this.context = mContext;
        this.dashboardDetailTO = newdashboardDetailTO;
        this.dashboardItemTypes = dashboardItemTypes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // Inverse of getItemViewType: the int comes from getNumVal of a list entry, so both
        // mappings must stay in step or the wrong holder is created.
        DashboardItemType itemType = DashboardItemType.getItemFromInt(viewType);
        switch(itemType){
            case TYPE_STATUS_INDICATOR:
                view = inflater.inflate(R.layout.adapter_dashboard_type_status, parent, false);
                viewHolder = new DashboardTypeStatusViewHolder(view);
                break;
            case TYPE_GROUND_INDICATOR:
                view = inflater.inflate(R.layout.adapter_dashboard_ground_status, parent, false);
                viewHolder = new DashboardGroundStatusViewHolder(view);
                break;
            case CURRENT_MONTH_CONSUMPTION:
                view = inflater.inflate(R.layout.adapter_current_month_consumption, parent, false);
                viewHolder = new ConsumptionViewHolder(view);
                break;
            case ACTIVE_POWER_IRMS_CONSUMPTION:
                view = inflater.inflate(R.layout.adapter_active_power_irms, parent, false);
                viewHolder = new ActivePowerIRMSViewHolder(view);
                break;
            case POWER_CONSUMPTION:
                view = inflater.inflate(R.layout.adapter_power_consumption, parent, false);
                viewHolder = new PowerConsumptionViewHolder(view);
                break;
            case ANNUAL_CONSUMPTION:
                view = inflater.inflate(R.layout.adapter_annual_consumption, parent, false);
                viewHolder = new AnnualConsumptionViewHolder(view);
                break;
            case FIRMWARE_UPDATE_INDICATOR:
                view = inflater.inflate(R.layout.adapter_firmware_update, parent, false);
                viewHolder = new FirmwareUpdateViewHolder(view);
                break;
            case SMARTPLUG_POWER_SWITCH:
                view = inflater.inflate(R.layout.adapter_power_switch, parent, false);
                viewHolder = new PowerSwitchViewHolder(view);
                break;
            case SMARTPLUG_PROGRAM:
                view = inflater.inflate(R.layout.adapter_program_plug, parent, false);
                viewHolder = new ProgramSwitchViewHolder(view);
                break;
            case GROUND_RESISTANCE:
                view = inflater.inflate(R.layout.adapter_ground_resistance, parent, false);
                viewHolder = new GroundResistanceViewHolder(view);
                break;
            case GROUND_SIGNAL:
                view = inflater.inflate(R.layout.adapter_wireless_signal, parent, false);
                viewHolder = new WirelessSignalViewHolder(view);
                break;
            // Any item type not listed above gets the device-list layout and holder.
            default:
                view = inflater.inflate(R.layout.adapter_device_list, parent, false);
                viewHolder = new DeviceListViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the list entry at this position rather than on the holder's class. The casts
        // below hold because onCreateViewHolder built the holder from the same entry's view type,
        // so adding a row type means updating both switches together.
        DashboardItemType itemType = dashboardItemTypes.get(position);
        switch (itemType){
            case TYPE_STATUS_INDICATOR:
                setupTypeStatusIndicator((DashboardTypeStatusViewHolder) holder);
                break;
            case TYPE_GROUND_INDICATOR:
                setupGroundStatusIndicator((DashboardGroundStatusViewHolder) holder);
                break;
            case CURRENT_MONTH_CONSUMPTION:
                setupCurrentMonthConsumption((ConsumptionViewHolder) holder);
                break;
            case ACTIVE_POWER_IRMS_CONSUMPTION:
                setupPowerIRMSConsumption((ActivePowerIRMSViewHolder) holder);
                break;
            case POWER_CONSUMPTION:
                setupPowerConsumption((PowerConsumptionViewHolder) holder);
                break;
            case ANNUAL_CONSUMPTION:
                setupAnnualConsumption((AnnualConsumptionViewHolder) holder);
                break;
            case FIRMWARE_UPDATE_INDICATOR:
                setupFirmwareUpdateItem((FirmwareUpdateViewHolder) holder);
                break;
            case SMARTPLUG_POWER_SWITCH:
                // The power switch row gets no adapter-side listener; its holder configures itself
                // from the dashboard.
                PowerSwitchViewHolder powerSwitchViewHolder = (PowerSwitchViewHolder) holder;
                powerSwitchViewHolder.setup(dashboardDetailTO.getDashboard());
                break;
            case SMARTPLUG_PROGRAM:
                setupProgramPlug((ProgramSwitchViewHolder) holder);
                break;
            case GROUND_RESISTANCE:
                setupGroundResistance((GroundResistanceViewHolder) holder);
                break;
            case GROUND_SIGNAL:
                setupWirelessSignal((WirelessSignalViewHolder) holder);
                break;

            default:
                setupDevicesList((DeviceListViewHolder) holder);
                break;
        }
    }

    private void setupDevicesList(DeviceListViewHolder holder) {
        holder.setupDevicesList(dashboardDetailTO.getDashboard());
        holder.setOnDeviceItemClickListener(new DeviceListViewHolder.OnDeviceItemClickListener() {
            @Override
            public void onDeviceItemClick(Device device) {
                // Clicks are published on the EventBus instead of handled here, with the device's
                // own dashboard. Devices with a null or empty id post nothing.
                if (!StringUtils.isEmptyOrNull(device.getId()))
                    EventBus.getDefault().post(new UIThreadOnDeviceItemClicked(device.getIdDashboard(), device.getType()));
            }

        });
    }

    private void setupGroundStatusIndicator(DashboardGroundStatusViewHolder holder) {
        holder.setupTypeStatusIndicator(dashboardDetailTO.getDashboard());
    }

    private void setupTypeStatusIndicator(DashboardTypeStatusViewHolder holder) {
        // The holder fills the status row first. The real-time and email icons below are only made
        // visible for non-group dashboards, so group dashboards keep whatever visibility the
        // layout or holder sets.
        holder.setupTypeStatusIndicator(dashboardDetailTO.getDashboard(), context);
        if (!dashboardDetailTO.getDashboard().isGroup()) {
            String firmware = dashboardDetailTO.getDashboard().getFirmware();
            // Real-time charts are offered when the firmware ends in "4", or when it starts with
            // "4" and its last three characters are digits forming a number of at least 150. For
            // example, "4.1.151" passes because 151 >= 150, "3.0.4" passes through the trailing 4,
            // and "4.1.149" fails both tests. The empty check comes first so the substring calls
            // always have a character to read, and the length check guards the three-character
            // substring.
            if (!StringUtils.isEmptyOrNull(firmware) && (firmware.substring(firmware.length() - 1).equals("4")
                    || (firmware.substring(0, 1).equals("4") && firmware.length() >= 3 && firmware.substring(firmware.length() - 3).matches("\\d{3}")
                    && Integer.parseInt(firmware.substring(firmware.length() - 3)) >= 150))) {
                "0".equals(dashboardDetailTO.getDashboard().getStatus());
                holder.getIcChartsRealTime().setVisibility(View.VISIBLE);
                holder.getIcChartsRealTime().setOnClickListener(new RealTimeClickListener(this));
            }
            // The email shortcut appears for every non-group dashboard, whatever its firmware.
            holder.getIvSendEmail().setVisibility(View.VISIBLE);
            holder.getIvSendEmail().setOnClickListener(new EmailClickListener(this));
        }
        // Tapping anywhere else on the status row opens the consumption screen, the same target as
        // the current-month row.
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConsumptionActivity();
            }
        });
    }

    private void setupFirmwareUpdateItem(FirmwareUpdateViewHolder holder) {
        // Without new firmware info, the version text stays as the holder had it, but the row
        // still becomes clickable.
        NewFirmwareInfo newFirmware = dashboardDetailTO.getDashboard().getNewFirmware();
        if (newFirmware != null) {
            holder.setFirmwareVersion(newFirmware.getVersion());
        }
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFirmwareUpdateConfirmationDialog();
            }
        });
    }

    /**
     * Checks the firmware-update preconditions in order and stops at the first failure: Wi-Fi
     * (skipped for firmware starting with "5"), then device status "1", then storage permission.
     * The host's confirmation dialog appears only when all three pass and the host is a
     * BaseHelpActivity; with any other host, a tap that passes the status check does nothing.
     */
    private void showFirmwareUpdateConfirmationDialog() {
        // Firmware starting with "5" does not require a Wi-Fi connection
        if (!dashboardDetailTO.getDashboard().getFirmware().substring(0,1).equals("5")) {
            // isConnected counts only Wi-Fi, so a phone on mobile data gets the not-connected
            // message here.
            if (!isConnected()) {
                GenericInfoDialog infoDialog = GenericInfoDialog.newInstance(context.getString(R.string.information), context.getString(R.string.not_connected_to_wifi));
                infoDialog.show(context.getSupportFragmentManager(), GenericInfoDialog.class.getSimpleName());
                return;
            }
        }
            // Any status other than "1", for example "0", shows the device-off dialog instead.
            if (!dashboardDetailTO.getDashboard().getStatus().equals("1")){
                GenericInfoDialog infoDialog = GenericInfoDialog.newInstance(context.getString(R.string.information), context.getString(R.string.device_off));
                infoDialog.show(context.getSupportFragmentManager(), GenericInfoDialog.class.getSimpleName());
                return;
            }
            if (context instanceof BaseHelpActivity) {
                // When the permission is missing, the request is made and the method returns
                // without showing the confirmation, so the user must tap the row again after
                // granting it.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(context,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            READ_EXTERNAL_STORAGE);
                    return;
                }

            ((BaseHelpActivity) context).showFirmwareUpdateConfirmationDialog(dashboardDetailTO.getDashboard());
            }
        }




    private void setupPowerIRMSConsumption(ActivePowerIRMSViewHolder holder) {
        holder.setupPowerIRMSConsumption(dashboardDetailTO.getDashboard());

        // Ground dashboards get no click listener, so their power row does not open
        // PowerInfoActivity.
        if(!dashboardDetailTO.getDashboard().isGround()) {
            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(PowerInfoActivity.from(context, dashboardDetailTO.getDashboard()));
                    context.overridePendingTransition(R.anim.slide_in_up, R.anim.idle);
                }
            });
        }
    }

    private void setupCurrentMonthConsumption(ConsumptionViewHolder holder) {
        holder.setupCurrentMonthConsumption(dashboardDetailTO);
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConsumptionActivity();
            }
        });
    }

    /**
     * Passes the whole Dashboard under the "dashboard extra" key, which the consumption screen
     * must read under that same key.
     */
    private void showConsumptionActivity() {
        Intent intent = new Intent(context, ConsumptionActivity_.class);
        intent.putExtra("dashboard extra", dashboardDetailTO.getDashboard());
        context.startActivity(intent);

        context.overridePendingTransition(R.anim.slide_in_up, R.anim.idle);
    }

    /**
     * Package-private so RealTimeClickListener can call it; it sends the whole Dashboard under
     * "param_dashboardId", the same key showEmailActivity uses.
     */
    final void showRealTimeActivity() {
        Intent intent = new Intent(context, RealTimeActivity_.class);
        intent.putExtra("param_dashboardId", dashboardDetailTO.getDashboard());
        context.startActivity(intent);

        context.overridePendingTransition(R.anim.slide_in_up, R.anim.idle);
    }

    /**
     * Called from EmailClickListener, with the same extra key and slide-up transition as the
     * real-time screen.
     */
    final void showEmailActivity() {
        Intent intent = new Intent(context, EmailTDEActivity_.class);
        intent.putExtra("param_dashboardId", dashboardDetailTO.getDashboard());
        context.startActivity(intent);

        context.overridePendingTransition(R.anim.slide_in_up, R.anim.idle);
    }

    /**
     * Chart rows share one pattern. The graph is created, initialised and drawn only on the first
     * bind, using the chart view of the holder bound at that time; every later bind only schedules
     * a redraw of the cached chart after MILLIS_DELAY_DRAW_CHART.
     */
    private void setupWirelessSignal(final WirelessSignalViewHolder holder) {
        final Dashboard newdashboard = dashboardDetailTO.getDashboard();
        holder.setupWirelessSignal();

        if (lineGraphWirelessSignal == null) {
            // Plots the last-day quarter signal series with the wireless-signal measure id.
            this.lineGraphWirelessSignal = new LineGraph(context, holder.getWirelessSignalChart(),
                    newdashboard.getLastDayQuarterSignal(), newdashboard, MeasureTypeId.WIRELESS_SIGNAL.getNumVal());
            this.lineGraphWirelessSignal.init();
            this.lineGraphWirelessSignal.draw();
        }
        // A Handler made without arguments uses the current thread's Looper, so the redraw runs
        // 500 ms later on the binding thread. By then the field has been set above, so the
        // runnable finds a graph.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lineGraphWirelessSignal.getChart().redrawChart();
            }
        }, MILLIS_DELAY_DRAW_CHART);
    }

    private void setupGroundResistance(final GroundResistanceViewHolder holder) {
        final Dashboard newdashboard = dashboardDetailTO.getDashboard();

        holder.setupGroundResistance();
        if (lineGraphGroundResistance == null) {
            // Same lazy pattern as the wireless-signal row, fed from the ground-resistance quarter
            // series.
            this.lineGraphGroundResistance = new LineGraph(context, holder.getGroundResistanceChart(),
                    newdashboard.getLastDayQuarterGround(), newdashboard, MeasureTypeId.GROUND_RESISTANCE.getNumVal());
            this.lineGraphGroundResistance.init();
            this.lineGraphGroundResistance.draw();
        }
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lineGraphGroundResistance.getChart().redrawChart();
            }
        }, MILLIS_DELAY_DRAW_CHART);
    }

    private void setupAnnualConsumption(final AnnualConsumptionViewHolder holder) {
        holder.setupAnnualConsumption(dashboardDetailTO.getDashboard());
        final Dashboard newdashboard = dashboardDetailTO.getDashboard();
        // Unlike the line charts, the column graph takes no measure id; it is built from last
        // year's monthly consumption.
        if (columnGraphAnnualConsumption == null) {
            this.columnGraphAnnualConsumption = new ColumnGraph(context, holder.getAnnualConsumptionChart(),
                    newdashboard.getLastYearMonthlyConsumption(), newdashboard);
            this.columnGraphAnnualConsumption.init();
            this.columnGraphAnnualConsumption.draw();
        }

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                columnGraphAnnualConsumption.getChart().redrawChart();
            }
        }, MILLIS_DELAY_DRAW_CHART);
    }

    private void setupPowerConsumption(final PowerConsumptionViewHolder holder) {
        final Dashboard newdashboard = dashboardDetailTO.getDashboard();

        if (columnGraphPowerConsumption == null) {
            // Ground dashboards plot their signal series here instead of the power series, while
            // the measure id stays ACTIVE_POWER.
            this.columnGraphPowerConsumption = new LineGraph(context, holder.getPowerConsumptionChart(),
                    newdashboard.isGround() ? newdashboard.getLastDayQuarterSignal() : newdashboard.getLastDayQuarterPower(), newdashboard, MeasureTypeId.ACTIVE_POWER.getNumVal());
            this.columnGraphPowerConsumption.init();
            this.columnGraphPowerConsumption.draw();
        }
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                columnGraphPowerConsumption.getChart().redrawChart();
            }
        }, MILLIS_DELAY_DRAW_CHART);
    }

    /**
     * Opens the schedule screen with the dashboard and device ids rather than the whole Dashboard.
     */
    private void setupProgramPlug(ProgramSwitchViewHolder holder) {
        holder.setup(dashboardDetailTO.getDashboard());
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(ScheduleLimitsActivity.from(context,
                        dashboardDetailTO.getDashboard().getIdDashboard(),
                        dashboardDetailTO.getDashboard().getIdDevice()));
                context.overridePendingTransition(R.anim.slide_in_up, R.anim.idle);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per list entry; this adapter adds no header or footer rows.
        return dashboardItemTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The enum's numeric value is the view type, so RecyclerView reuses holders only between
        // rows of the same DashboardItemType.
        int index = dashboardItemTypes.get(position).getNumVal();
        return index;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Only annual-consumption rows react here: their chart is resumed when the holder is
        // recycled, paired with the pause on detach below.
        if (holder instanceof AnnualConsumptionViewHolder){
            Log.i(TAG, "onViewRecycled");
            ((AnnualConsumptionViewHolder) holder).getAnnualConsumptionChart().onResume();
        }
        super.onViewRecycled(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof AnnualConsumptionViewHolder){
            Log.i(TAG, "onViewDetachedFromWindow");
            ((AnnualConsumptionViewHolder) holder).getAnnualConsumptionChart().onPause();
        }
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * True only when an active network exists and is Wi-Fi; no active network, mobile data or
     * ethernet all give false.
     */
    public boolean isConnected(){
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;

        return isConnected;
    }
}
