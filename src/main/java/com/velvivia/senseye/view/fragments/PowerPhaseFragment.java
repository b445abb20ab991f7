/*
 * Shows one page of live electrical readings for a device, either as a text panel (voltage,
 * current, power, energy, frequency, power factor, signal level and optional harmonic values) or
 * as a pair of voltage and current waveform charts. newInstance packs the arguments and onCreate
 * unpacks them. initFragment then labels the voltage title and paints any initial data through
 * updateFields. Bus events arrive off the UI thread and are posted to it: measurement events go
 * through updateFields and wave events through updateCharts. The shared chartViewStatus flag
 * decides which of the two containers hideProgress and showProgress reveal, so the realtime and
 * wave events set it before their posted work runs.
 */
package com.velvivia.senseye.view.fragments;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.rentavan.charts.ChartView;
import com.velvivia.senseye.R;
import com.velvivia.senseye.events.UIThreadContentUpdate;
import com.velvivia.senseye.events.UIThreadOnRealTimeUpdate;
import com.velvivia.senseye.events.UIThreadOnRealTimeUpdateWave;
import com.velvivia.senseye.graphs.GenericChart;
import com.velvivia.senseye.graphs.LineGraph;
import com.velvivia.senseye.models.common.ConsumptionPower;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.xml.common.WiBeeeDeviceWave;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.DateUtils;
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.utils.commons.DataEntity;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.components.WBTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PowerPhaseFragment extends BaseBusFragment {

    public static final String TAG = "PowerPhaseFragment";

    public static final String ARG_PAGE = "ARG_PAGE";
    public static final String ARG_DASHBOARD = "ARG_DASHBOARD_ID";
    public static final String ARG_MEASURE_DATA = "ARG_MEASURE_DATA";
    public static final String ARG_ARMONIC = "ARG_ARMONIC";
    /**
     * One-based page number. Event handlers subtract one to index lists, so page 1 reads element
     * 0.
     */
    private int mPage;
    private Dashboard dashboard;
    private DataEntity data;
    /**
     * True while the waveform charts should be visible and false for the measurement panel. The
     * realtime event clears it, the wave event sets it, and setChartStatus assigns it directly.
     */
    private boolean chartViewStatus;
    /**
     * When true, the voltage and current harmonic sections are made visible and filled on every
     * updateFields call.
     */
    private boolean isArmonic;

    /**
     * Kept across wave updates so the previous graph can be reset before a new LineGraph replaces
     * it on the same ChartView.
     */
    private GenericChart mChart1;
    private GenericChart mChart2;

    // Views injected by the generated PowerPhaseFragment_ subclass
    WBTextView chartsLastUpdate;
    View chartsTesterContainer;
    LinearLayout holder;
    ChartView iChart;
    LinearLayout llWireless;
    View powerPhaseContainer;
    ProgressBar progress;
    View thdi;
    View thdv;
    WBTextView titleWirelessCoverage;
    Toolbar toolbar;
    ProgressBar toolbarProgressBar;
    WBTextView toolbarTitle;
    WBTextView tvActiveEnergy;
    WBTextView tvActivePower;
    WBTextView tvApparentPower;
    WBTextView tvFrequency;
    WBTextView tvIrms;
    WBTextView tvLastUpdate;
    WBTextView tvPowerFactor;
    WBTextView tvReactiveEnergyCap;
    WBTextView tvReactiveEnergyInd;
    WBTextView tvReactivePowerCap;
    WBTextView tvReactivePowerInd;
    WBTextView tvThdiar3;
    WBTextView tvThdiar5;
    WBTextView tvThdiar7;
    WBTextView tvThdiar9;
    WBTextView tvThdifun;
    WBTextView tvThditotal;
    WBTextView tvThdvar3;
    WBTextView tvThdvar5;
    WBTextView tvThdvar7;
    WBTextView tvThdvar9;
    WBTextView tvThdvfun;
    WBTextView tvThdvtotal;
    WBTextView tvVrms;
    WBTextView tvVrmsTitle;
    WBTextView tvWirelessCoverage;
    ChartView vChart;

    /**
     * A null dashboard or data is simply left out of the bundle, so onCreate finds no key and the
     * matching field stays null. The instance is the generated subclass, so view injection happens
     * for it.
     */
    public static PowerPhaseFragment newInstance(int page, Dashboard dashboard, DataEntity data, boolean isArmonic) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        if (dashboard != null) {
            args.putParcelable(ARG_DASHBOARD, dashboard);
        }
        if (data != null) {
            args.putParcelable(ARG_MEASURE_DATA, data);
        }
        args.putBoolean(ARG_ARMONIC, isArmonic);
        PowerPhaseFragment fragment = new PowerPhaseFragment_();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page is always present because newInstance always writes it; the other keys are read
        // only when present.
        mPage = getArguments().getInt(ARG_PAGE);
        // Each fresh instance starts in measurement mode, so the first showProgress and
        // hideProgress calls act on the measurement container.
        chartViewStatus = false;
        if (getArguments().containsKey(ARG_DASHBOARD)) {
            this.dashboard = getArguments().getParcelable(ARG_DASHBOARD);
        }
        if (getArguments().containsKey(ARG_MEASURE_DATA)) {
            this.data = getArguments().getParcelable(ARG_MEASURE_DATA);
        }
        if (getArguments().containsKey(ARG_ARMONIC)) {
            this.isArmonic = getArguments().getBoolean(ARG_ARMONIC);
        }
    }

    /**
     * This method reads injected views (tvVrmsTitle, the progress bar and the containers), so it
     * must run after they are bound. It also expects dashboard to be non-null because getType is
     * called on it unconditionally.
     */
    void initFragment() {

        // Shows the spinner until the first data arrives. When no initial data was passed, the
        // spinner stays up until an event calls updateFields or updateCharts.
        showProgress();
        tvVrmsTitle.setAllCaps(false);

        // Only for dashboard type "11" is the voltage title given a line pair suffix chosen by
        // page. Pages other than 1 to 3 keep the plain title.
        if (this.dashboard.getType().equals("11")) {
            switch (mPage) {
                case 1:
                    String vrmsLabel = tvVrmsTitle.getText() + "1-2";
                    SpannableStringBuilder str = new SpannableStringBuilder(vrmsLabel);
                    // The span shrinks indices 4 to 6 to 60% size. That matches the
                    // three-character suffix only when the existing title is four characters long;
                    // for example, a four-letter title plus "1-2" gives a seven-character label
                    // whose last three characters are reduced.
                    str.setSpan(new RelativeSizeSpan(0.6f), 4, 7, 0);
                    tvVrmsTitle.setText(str);
                    break;
                case 2:
                    vrmsLabel = tvVrmsTitle.getText() + "2-3";
                    str = new SpannableStringBuilder(vrmsLabel);
                    str.setSpan(new RelativeSizeSpan(0.6f), 4, 7, 0);
                    tvVrmsTitle.setText(str);
                    break;
                case 3:
                    vrmsLabel = tvVrmsTitle.getText() + "3-1";
                    str = new SpannableStringBuilder(vrmsLabel);
                    str.setSpan(new RelativeSizeSpan(0.6f), 4, 7, 0);
                    tvVrmsTitle.setText(str);
                    break;
            }
        }

        if (this.data != null) {
            updateFields(this.data);
        }
    }

    /**
     * Fills every text field from one DataEntity. Each measurement shows a formatted value, or the
     * empty-measure string when the source string is empty or null, so stale values from an
     * earlier update are overwritten. Any exception, such as a number that fails to parse, is
     * caught and logged, and fields not yet reached keep their previous text.
     */
    protected void updateFields(DataEntity data) {

        // Besides removing the spinner, this call reveals whichever container chartViewStatus
        // selects.
        hideProgress();

        try {
            setLastUpdateText(data);

            if (!StringUtils.isEmptyOrNull(data.getVrms())) {
                tvVrms.setText(getString(R.string.placeholder_unit_vrms, StringUtils.formatDouble(data.getVrms())));
            } else {
                tvVrms.setText(getString(R.string.empty_measure));
            }

            if (!StringUtils.isEmptyOrNull(data.getIrms())) {
                tvIrms.setText(getString(R.string.placeholder_unit_irms, StringUtils.formatDouble(data.getIrms())));
            } else {
                tvIrms.setText(getString(R.string.empty_measure));
            }

            setPowerTexts(data);
            setEnergyTexts(data);
            setFrequencyPowerFactorTexts(data);

            // The first character of the firmware string is parsed as an integer. For example, a
            // firmware string starting with "4" yields 4, which shows the wireless coverage row. A
            // non-digit first character throws, and the catch below ends the update at this point.
            if( Integer.valueOf( dashboard.getFirmware().substring( 0, 1 ) ) >= 4 ) {
                llWireless.setVisibility( View.VISIBLE );
                titleWirelessCoverage.setText(getString(R.string.measure17).toUpperCase());
                // When the signal value is empty, the coverage text is left unchanged rather than
                // cleared.
                if( !StringUtils.isEmptyOrNull( data.getSs() ) ) {
                    tvWirelessCoverage.setText( getString( R.string.placeholder_unit_db, data.getSs() ) );
                }
            }

            // The harmonic sections are only ever made visible here and never hidden again, so
            // isArmonic decides their visibility from the first update on.
            if (isArmonic) {
                thdv.setVisibility(View.VISIBLE);
                thdi.setVisibility(View.VISIBLE);
                setHarmonicText(data);
            }


        } catch (Exception e) {
            Log.e(TAG, "Error por motivos de visualizacion de datos desconocido", e);
        }
    }

    /**
     * Turns one device wave record into two point lists, one for voltage and one for current, and
     * draws each on its own ChartView. The first phase whose voltage waveform is non-empty is
     * used, checked in the order 1, 2, 3. The current waveform and both length values come from
     * that same phase.
     */
    protected void updateCharts(WiBeeeDeviceWave data) {
        // These two calls run before the null check, so even an empty wave event removes the
        // spinner and refreshes the chart timestamp.
        hideProgress();

        setLastUpdateText();

        if (data == null) {
            return;
        }

        String voltajeWaveData;
        String intensityWaveData;
        int vrms;
        int irms;

        if (data.waveform_V1 != null && data.waveform_V1.length() > 0) {
            voltajeWaveData = data.waveform_V1;
            intensityWaveData = data.waveform_I1;
            vrms = data.getLength_V1();
            irms = data.getLength_I1();
        } else if (data.waveform_V2 != null && data.waveform_V2.length() > 0) {
            voltajeWaveData = data.waveform_V2;
            intensityWaveData = data.waveform_I2;
            vrms = data.getLength_V2();
            irms = data.getLength_I2();
        } else if (data.waveform_V3 != null && data.waveform_V3.length() > 0) {
            voltajeWaveData = data.waveform_V3;
            intensityWaveData = data.waveform_I3;
            vrms = data.getLength_V3();
            irms = data.getLength_I3();
        } else {
            voltajeWaveData = null;
            // Here vrms and irms hold the per-phase length values returned by the getters. Below,
            // each is used as the millisecond step between consecutive samples.
            vrms = irms = 0;
            intensityWaveData = null;
        }

        if (voltajeWaveData == null) {
            Log.e(TAG,"No hay datos de wave en V de ninguna fase");
            return;
        }

        // Drops the first character and the last two characters of each raw waveform string before
        // splitting on commas. For example, a string of length 10 keeps indices 1 to 7.
        voltajeWaveData = voltajeWaveData.substring(1, voltajeWaveData.length() - 2);
        intensityWaveData = intensityWaveData.substring(1, intensityWaveData.length() - 2);

        String[] voltaje = voltajeWaveData.split(",");
        String[] intens = intensityWaveData.split(",");

        List<ConsumptionPower> measureList = new ArrayList<>();
        List<ConsumptionPower> measureList2 = new ArrayList<>();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        try {
            for (int i = 0; i < voltaje.length; i++) {
                ConsumptionPower measure = new ConsumptionPower();

                // Each raw sample is divided by 100. For example, "23000" becomes 230.0, stored as
                // a string in the channel value.
                Double WaveForm = Double.parseDouble(voltaje[i]);
                measure.setChannel_t(String.valueOf(WaveForm / 100));

                Date data2 = new Date();
                // Each timestamp is the current time plus index times step. With a step of 2,
                // sample 3 is stamped 6 ms after now. A fresh Date is taken per sample, so
                // timestamps also carry the real time that passes during the loop.
                data2.setTime(data2.getTime() + (i * vrms));
                measure.setTime(dateFormat.format(data2));

                measureList.add(measure);
            }

            for (int i = 0; i < intens.length; i++) {
                ConsumptionPower measure = new ConsumptionPower();

                Double WaveForm = Double.parseDouble(intens[i]);
                measure.setChannel_t(String.valueOf(WaveForm / 100));

                Date data2 = new Date();
                data2.setTime(data2.getTime() + (i * irms));
                measure.setTime(dateFormat.format(data2));

                measureList2.add(measure);
            }

            // Resetting the old graphs first clears the previous drawing before new LineGraph
            // objects are created for the same views.
            if( mChart1 != null ) {
                mChart1.reset();
            }

            if( mChart2 != null ) {
                mChart2.reset();
            }

            // A detached fragment has no activity, so drawing is skipped. The old charts have
            // still been reset, and the old references are kept.
            if( getActivity() != null ) {

                mChart1 = new LineGraph(getActivity(), vChart, measureList);
                mChart1.initTester();
                mChart1.draw();

                mChart2 = new LineGraph(getActivity(), iChart, measureList2);
                mChart2.initTester();
                mChart2.draw();

            }
        } catch (Exception e) {
            Log.e(TAG, "Ha habido un error al pasar los datos de onda a valores de graficas");
        }
    }
    private void setFrequencyPowerFactorTexts(DataEntity data){
        if(!StringUtils.isEmptyOrNull(data.getFrequency())) {
            tvFrequency.setText(getString(R.string.placeholder_unit_frequency, StringUtils.formatDouble(data.getFrequency())));
        }else{
            tvFrequency.setText(getString(R.string.empty_measure));
        }
        if(!StringUtils.isEmptyOrNull(data.getPowerFactor())) {
            // The power factor is parsed here, not through StringUtils.formatDouble, and displayed
            // through UIUtils with no unit placeholder.
            Double powerFactor = Double.parseDouble( data.getPowerFactor() );
            tvPowerFactor.setText( UIUtils.getFormattedDoubleValueText( powerFactor ) );
        }else{
            tvPowerFactor.setText(getString(R.string.empty_measure));
        }
    }

    /**
     * Each of the four power values is divided by 1000 before formatting. For example, an apparent
     * power of "2500" is shown as 2.5 in the placeholder's unit.
     */
    private void setPowerTexts(DataEntity data){
        if(!StringUtils.isEmptyOrNull(data.getApparentPower())) {
            Double apparentPower = (Double.parseDouble(data.getApparentPower())) / 1000;
            tvApparentPower.setText(getString(R.string.placeholder_unit_apparent_power, StringUtils.formatDouble(apparentPower.toString())));
        }else{
            tvApparentPower.setText(getString(R.string.empty_measure));
        }
        if(!StringUtils.isEmptyOrNull(data.getActivePower())) {
            Double activePower = (Double.parseDouble(data.getActivePower()))/1000;
            tvActivePower.setText(getString(R.string.placeholder_unit_active_power, StringUtils.formatDouble(activePower.toString())));
        }else{
            tvActivePower.setText(getString(R.string.empty_measure));
        }
        if(!StringUtils.isEmptyOrNull(data.getReactivePowerInd())) {
            Double reactivePowerInd = (Double.parseDouble(data.getReactivePowerInd()))/1000;
            tvReactivePowerInd.setText(getString(R.string.placeholder_unit_reactive_power_ind, StringUtils.formatDouble(reactivePowerInd.toString())));
        }else{
            tvReactivePowerInd.setText(getString(R.string.empty_measure));
        }
        if(!StringUtils.isEmptyOrNull(data.getReactivePowerCap())) {
            Double reactivePowerCap = (Double.parseDouble(data.getReactivePowerCap()))/1000;
            tvReactivePowerCap.setText(getString(R.string.placeholder_unit_reactive_power_cap, StringUtils.formatDouble(reactivePowerCap.toString())));
        }else{
            tvReactivePowerCap.setText(getString(R.string.empty_measure));
        }
    }

    /**
     * Energy values use the same divide-by-1000 scaling as the powers. For example, an active
     * energy of "12345" is formatted from 12.345.
     */
    private void setEnergyTexts(DataEntity data){
        if(!StringUtils.isEmptyOrNull(data.getReactiveEnergyInd())) {
            Double reactiveEnergyInd = (Double.parseDouble(data.getReactiveEnergyInd()))/1000;
            tvReactiveEnergyInd.setText(getString(R.string.placeholder_unit_reactive_energy_ind, StringUtils.formatDouble(reactiveEnergyInd.toString())));
        }else{
            tvReactiveEnergyInd.setText(getString(R.string.empty_measure));
        }
        if(!StringUtils.isEmptyOrNull(data.getReactiveEnergyCap())) {
            Double reactiveEnergyCap = (Double.parseDouble(data.getReactiveEnergyCap()))/1000;
            tvReactiveEnergyCap.setText(getString(R.string.placeholder_unit_reactive_energy_cap, StringUtils.formatDouble(reactiveEnergyCap.toString())));
        }else{
            tvReactiveEnergyCap.setText(getString(R.string.empty_measure));
        }
        if(!StringUtils.isEmptyOrNull(data.getActiveEnergy())) {
            Double activeEnergy = (Double.parseDouble(data.getActiveEnergy()))/1000;
            tvActiveEnergy.setText(getString(R.string.placeholder_unit_active_energy, StringUtils.formatDouble(activeEnergy.toString())));
        }else{
            tvActiveEnergy.setText(getString(R.string.empty_measure));
        }
    }

    /**
     * Fills the harmonic fields for voltage (the thdv views) and current (the thdi views). The two
     * totals append " %" directly to the formatted number, while the fundamental and the 3rd, 5th,
     * 7th and 9th orders use the thdv or thdi placeholder strings.
     */
    private void setHarmonicText(DataEntity data) {

        if(!StringUtils.isEmptyOrNull(data.getThd_v())) {
            tvThdvtotal.setText(StringUtils.formatDouble(data.getThd_v())+ " %");
        }else{
            tvThdvtotal.setText(getString(R.string.empty_measure));
        }

        if(!StringUtils.isEmptyOrNull(data.getThd_ar1_v())) {
            tvThdvfun.setText(getString(R.string.placeholder_unit_thdv, StringUtils.formatDouble(data.getThd_ar1_v())));
        }else{
            tvThdvfun.setText(getString(R.string.empty_measure));
        }

        if(!StringUtils.isEmptyOrNull(data.getThd_ar3_v())) {
            tvThdvar3.setText(getString(R.string.placeholder_unit_thdv, StringUtils.formatDouble(data.getThd_ar3_v())));
        }else{
            tvThdvar3.setText(getString(R.string.empty_measure));
        }

        if(!StringUtils.isEmptyOrNull(data.getThd_ar5_v())) {
            tvThdvar5.setText(getString(R.string.placeholder_unit_thdv, StringUtils.formatDouble(data.getThd_ar5_v())));
        }else{
            tvThdvar5.setText(getString(R.string.empty_measure));
        }
        if(!StringUtils.isEmptyOrNull(data.getThd_ar7_v())) {
            tvThdvar7.setText(getString(R.string.placeholder_unit_thdv, StringUtils.formatDouble(data.getThd_ar7_v())));
        }else{
            tvThdvar7.setText(getString(R.string.empty_measure));
        }
        if(!StringUtils.isEmptyOrNull(data.getThd_ar9_v())) {
            tvThdvar9.setText(getString(R.string.placeholder_unit_thdv, StringUtils.formatDouble(data.getThd_ar9_v())));
        }else{
            tvThdvar9.setText(getString(R.string.empty_measure));
        }

        if(!StringUtils.isEmptyOrNull(data.getThd())) {
            tvThditotal.setText(StringUtils.formatDouble(data.getThd()) + " %");
        }else{
            tvThditotal.setText(getString(R.string.empty_measure));
        }
        if(!StringUtils.isEmptyOrNull(data.getThd_ar1())) {
            tvThdifun.setText(getString(R.string.placeholder_unit_thdi, StringUtils.formatDouble(data.getThd_ar1())));
        }else{
            tvThdifun.setText(getString(R.string.empty_measure));
        }
        if(!StringUtils.isEmptyOrNull(data.getThd_ar3())) {
            tvThdiar3.setText(getString(R.string.placeholder_unit_thdi, StringUtils.formatDouble(data.getThd_ar3())));
        }else{
            tvThdiar3.setText(getString(R.string.empty_measure));
        }
        if(!StringUtils.isEmptyOrNull(data.getThd_ar5())) {
            tvThdiar5.setText(getString(R.string.placeholder_unit_thdi, StringUtils.formatDouble(data.getThd_ar5())));
        }else{
            tvThdiar5.setText(getString(R.string.empty_measure));
        }
        if(!StringUtils.isEmptyOrNull(data.getThd_ar7())) {
            tvThdiar7.setText(getString(R.string.placeholder_unit_thdi, StringUtils.formatDouble(data.getThd_ar7())));
        }else{
            tvThdiar7.setText(getString(R.string.empty_measure));
        }
        if(!StringUtils.isEmptyOrNull(data.getThd_ar9())) {
            tvThdiar9.setText(getString(R.string.placeholder_unit_thdi, StringUtils.formatDouble(data.getThd_ar9())));
        }else{
            tvThdiar9.setText(getString(R.string.empty_measure));
        }
    }

    /**
     * When the update carries no last-update value, the previous text is kept.
     */
    private void setLastUpdateText(DataEntity data) {
        if (!StringUtils.isEmptyOrNull(data.getLastUpdate())) {
            tvLastUpdate.setText(DateUtils.getLastUpdateText(getActivity(), data.getLastUpdate()));
        }
    }

    /**
     * The chart timestamp comes from DateUtils with no input from the wave data.
     */
    private void setLastUpdateText() {
        chartsLastUpdate.setText(DateUtils.getLastUpdateTextSystem());
    }

    /**
     * Realtime measurement event. It switches back to measurement mode before posting, so the
     * posted hideProgress shows the text panel. This handler reads getActivity without a check, so
     * it assumes the fragment is attached.
     */
    public void onEvent(final UIThreadOnRealTimeUpdate uiThreadOnRealTimeUpdate) {
        Log.v(TAG, "Realtime update page:" + mPage);
        chartViewStatus = false;
        final FragmentActivity ctx = getActivity();
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                // Three-phase devices map page 1 to phase 0, page 2 to phase 1, and so on. Other
                // devices request phase -1 regardless of page.
                final int phase = ApplicationUtils.isDeviceTrifasic(ctx, dashboard.getType()) ? mPage - 1 : -1;
                updateFields(uiThreadOnRealTimeUpdate.wiBeeeDevice.getDataByPhase(phase));
            }
        });
    }

    /**
     * Wave event. It switches to chart mode and picks this page's wave with a bounds check, so a
     * page beyond the list size passes null. updateCharts then returns early after refreshing the
     * spinner and timestamp.
     */
    public void onEvent(final UIThreadOnRealTimeUpdateWave uiThreadOnRealTimeUpdateWave) {
        Log.v(TAG, "Realtime update wave page:" + mPage);
        int wavePage = mPage  - 1;
        chartViewStatus = true;
        final WiBeeeDeviceWave data = (wavePage >= 0 && wavePage < uiThreadOnRealTimeUpdateWave.waves.size())
                ? uiThreadOnRealTimeUpdateWave.waves.get(wavePage)
                : null;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();

                Log.i("PowerPhaseFragment","Evento de graficas");
                updateCharts( data );
            }
        });
    }

    /**
     * Content event. It does not change chartViewStatus, so updateFields reveals whichever
     * container is currently selected. Page 1 reads dataEntities index 0, and no bounds check is
     * made here.
     */
    public void onEvent(final UIThreadContentUpdate uiThreadContentUpdate) {
        Log.v(TAG, "Realtime update page:" + mPage);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateFields(uiThreadContentUpdate.dataEntities.get(mPage - 1));
            }
        });
    }

    /**
     * The flag is set immediately on the calling thread, while the visibility change is posted to
     * the UI thread. Any hideProgress call that runs in between already sees the new mode.
     */
    public void setChartStatus(boolean status){
        chartViewStatus = status;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setChartTextTogleStatus();
            }
        });
    }

    /**
     * Shows exactly one of the two containers according to chartViewStatus and always leaves the
     * progress bar gone.
     */
    private void hideProgress(){
        if(chartViewStatus) {
            chartsTesterContainer.setVisibility(View.VISIBLE);
            powerPhaseContainer.setVisibility(View.GONE);
        }else{
            powerPhaseContainer.setVisibility(View.VISIBLE);
            chartsTesterContainer.setVisibility(View.GONE);
        }

        if(progress.getVisibility() != View.GONE){
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the progress bar is already on screen. Otherwise it hides only the
     * container for the current mode, so the other container keeps whatever visibility it had.
     */
    private void showProgress(){
        if(!progress.isShown()){
            if(chartViewStatus) {
                chartsTesterContainer.setVisibility(View.GONE);
            }else{
                powerPhaseContainer.setVisibility(View.GONE);
            }
            progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The null checks let this run even when the containers have not been bound.
     */
    private void setChartTextTogleStatus(){
        // The measurement state shows its container and hides the chart one; the chart state
        // touches only the chart container.
        if(!chartViewStatus){
            if(powerPhaseContainer != null) {
                powerPhaseContainer.setVisibility(View.VISIBLE);
            }
            if(chartsTesterContainer != null) {
                chartsTesterContainer.setVisibility(View.GONE);
            }
        }else{
            if(chartsTesterContainer != null) {
                chartsTesterContainer.setVisibility(View.VISIBLE);
            }
        }
    }
}
