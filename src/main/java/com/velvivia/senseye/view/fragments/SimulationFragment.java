/*
 * Shows the energy-simulation breakdown for one page: page 1 shows the total, page 2 the periods
 * and page 3 the phases. The page number and the models come in through the argument bundle and
 * are read in onCreate. onViewCreated binds the legend views and fills them with setLegendColors.
 * The subclass then binds the ChartView and calls initFragment, which draws a PieGraph, or a
 * ColumnGraph per regrouped value when the dashboard is a group. Legend slots are shared across
 * pages: the six fl/tv/lay triples named after tariff items also serve as period and phase slots.
 */
package com.velvivia.senseye.view.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.rentavan.charts.ChartView;
import com.velvivia.senseye.R;
import com.velvivia.senseye.graphs.ColumnGraph;
import com.velvivia.senseye.graphs.PieGraph;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.common.PiePeriods;
import com.velvivia.senseye.models.common.PiePhases;
import com.velvivia.senseye.models.common.PieTotal;
import com.velvivia.senseye.models.common.Tariff;
import com.velvivia.senseye.view.components.WBTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses must bind the toolbar fields and simulation, then call initFragment;
 * SimulationFragment_ does this after onViewCreated.
 */
public class SimulationFragment extends BaseBusFragment {

    public static final String TAG = "SimulationFragment";
    public final static String ARG_DASHBOARD = "ARG_DASHBOARD_ID";
    public final static String ARG_PAGE = "ARG_PAGE";
    public final static String ARG_PIETOTAL = "ARG_PIETOTAL";
    public final static String ARG_PIEPERIODS = "ARG_PIEPERIODS";
    public final static String ARG_PIEPHASES = "ARG_PIEPHASES";

    FrameLayout flElectricTaxSimulation, flRentalPriceSimulation, flTaxesSimulation, flPowerSimulation, flEnergySimulation,
            flReactiveExcessSimulation;
    TextView tvelectrictax, tvRentalPrice, tvTaxes, tvPower, tvReactiveExcess, tvEnergy,tvGroups,tvTitleGroups;
    LinearLayout layElectricTax, layRentalPrice, layTaxes, layPower, layReactiveExcess, layEnergy;
    LinearLayout ll1,ll2,ll3, llGeneral, llGroups;
    WBTextView toolbarTitle;
    ProgressBar toolbarProgressBar;
    LinearLayout holder;
    Toolbar toolbar;
    /**
     * Bound by the subclass, not in onViewCreated, so it is still null while setLegendColors runs.
     */
    ChartView simulation;
    private Tariff tariff;
    private boolean chartViewStatus;
    private PieTotal pieTotal;
    private PiePeriods piePeriods;
    private PiePhases piePhases;
    private Dashboard dashboard;
    private PieGraph simulationGraph;
    private ColumnGraph groupGraph;
    /**
     * Selects the content: 1 total, 2 periods, 3 phases; any other value leaves the legend
     * untouched and draws no chart.
     */
    private int mPage;

    /**
     * Null models are left out of the bundle, so the matching fields stay null. Page 2 needs
     * dashboard and piePeriods, and page 3 needs dashboard and piePhases, or setLegendColors and
     * drawPie fail on null.
     */
    public static SimulationFragment newInstance(int page, Dashboard dashboard, PieTotal pieTotal, PiePeriods piePeriods,PiePhases piePhases) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        if (dashboard != null)
            args.putParcelable(ARG_DASHBOARD, dashboard);
        if (pieTotal != null)
            args.putSerializable(ARG_PIETOTAL, pieTotal);
        if (piePeriods != null)
            args.putSerializable(ARG_PIEPERIODS, piePeriods);
        if (piePhases != null)
            args.putSerializable(ARG_PIEPHASES, piePhases);
        // Returns the subclass, because only it inflates the layout and binds the chart view.
        SimulationFragment fragment = new SimulationFragment_();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments were set, as newInstance and the builder do; if ARG_PAGE is absent,
        // getInt yields 0.
        mPage = getArguments().getInt(ARG_PAGE);
        chartViewStatus = false;
        if (getArguments().containsKey(ARG_DASHBOARD))
            dashboard = getArguments().getParcelable(ARG_DASHBOARD);
        if (getArguments().containsKey(ARG_PIETOTAL))
            pieTotal = (PieTotal) getArguments().getSerializable(ARG_PIETOTAL);
        if (getArguments().containsKey(ARG_PIEPERIODS))
            piePeriods = (PiePeriods) getArguments().getSerializable(ARG_PIEPERIODS);
        if (getArguments().containsKey(ARG_PIEPHASES))
            piePhases = (PiePhases) getArguments().getSerializable(ARG_PIEPHASES);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        flElectricTaxSimulation = view.findViewById(R.id.fl_electricTaxSimulation);
        flRentalPriceSimulation = view.findViewById(R.id.fl_rentalPriceSimulation);
        flTaxesSimulation = view.findViewById(R.id.fl_taxesSimulation);
        flPowerSimulation = view.findViewById(R.id.fl_powerSimulation);
        flEnergySimulation = view.findViewById(R.id.fl_energySimulation);
        flReactiveExcessSimulation = view.findViewById(R.id.fl_reactiveExcessSimulation);
        tvelectrictax =  view.findViewById(R.id.tvelectrictax);
        tvRentalPrice =  view.findViewById(R.id.tv_rentalPrice);
        tvTaxes =  view.findViewById(R.id.tv_taxes);
        tvEnergy =  view.findViewById(R.id.tv_energy);
        tvPower =  view.findViewById(R.id.tv_power);
        tvReactiveExcess =  view.findViewById(R.id.tv_reactiveExcess);
        layElectricTax = view.findViewById(R.id.lay_electricTax);
        layRentalPrice = view.findViewById(R.id.lay_rentalPrice);
        layTaxes = view.findViewById(R.id.lay_taxes);
        layEnergy = view.findViewById(R.id.lay_energy);
        layPower = view.findViewById(R.id.lay_power);
        layReactiveExcess = view.findViewById(R.id.lay_reactiveExcess);
        ll1 = view.findViewById(R.id.ll1);
        ll2 = view.findViewById(R.id.ll2);
        ll3 = view.findViewById(R.id.ll3);
        llGeneral = view.findViewById(R.id.llGeneral);
        tvGroups = view.findViewById(R.id.tvGroups);
        llGroups = view.findViewById(R.id.llGroups);
        tvTitleGroups = view.findViewById(R.id.tvTitleGroups);

        // Runs only after every legend view above is bound, because it dereferences them without
        // null checks.
        setLegendColors();
    }

    /**
     * Rows are only ever made visible here, never hidden, so any row this page skips keeps the
     * visibility it has in the layout. Colours are fully opaque (alpha 255).
     */
    public void setLegendColors(){


        // The total page shows all six rows with their layout labels and only sets the swatch
        // colours and the title.
        if(mPage==1) {
            layElectricTax.setVisibility(View.VISIBLE);
            layRentalPrice.setVisibility(View.VISIBLE);
            layTaxes.setVisibility(View.VISIBLE);
            layEnergy.setVisibility(View.VISIBLE);
            layPower.setVisibility(View.VISIBLE);
            layReactiveExcess.setVisibility(View.VISIBLE);
            tvTitleGroups.setText(getString(R.string.total_breakdown));
            flElectricTaxSimulation.setBackgroundColor( Color.argb(255,129,184,100) );
            flRentalPriceSimulation.setBackgroundColor( Color.argb(255,199,78,75) );
            flTaxesSimulation.setBackgroundColor( Color.argb(255,203,129,171) );
            flPowerSimulation.setBackgroundColor( Color.argb(255,114,179,218) );
            flEnergySimulation.setBackgroundColor( Color.argb(255,245,216,41) );
            flReactiveExcessSimulation.setBackgroundColor( Color.argb(255,58,63,115) );
        }
        // Period 1 is always shown. Periods 2 to 6 each need the periods list to have an entry at
        // that index whose first value is not "0.0", the test PieGraph makes for its slices.
        if(mPage==2){
            tvTitleGroups.setText(getString(R.string.periods_breakdown));
            flElectricTaxSimulation.setBackgroundColor( Color.argb(255,129,184,100) );
            tvelectrictax.setText(getContext().getString(R.string.period1));
            layElectricTax.setVisibility(View.VISIBLE);
            if (piePeriods.getPeriods().size() > 1 && !piePeriods.getPeriods().get(1).get(0).equals("0.0")){
                flRentalPriceSimulation.setBackgroundColor( Color.argb(255,114,179,218) );
                tvRentalPrice.setText(getContext().getString(R.string.period2));
                layRentalPrice.setVisibility(View.VISIBLE);
            }

            if (piePeriods.getPeriods().size() > 2 && !piePeriods.getPeriods().get(2).get(0).equals("0.0")){
                flTaxesSimulation.setBackgroundColor( Color.argb(255,199,78,75) );
                tvTaxes.setText(getContext().getString(R.string.period3));
                layTaxes.setVisibility(View.VISIBLE);
            }

            if (piePeriods.getPeriods().size() > 3 && !piePeriods.getPeriods().get(3).get(0).equals("0.0")){
                flEnergySimulation.setBackgroundColor( Color.argb(255,69,179,157) );
                tvEnergy.setText(getContext().getString(R.string.period4));
                layEnergy.setVisibility(View.VISIBLE);
            }
            if (piePeriods.getPeriods().size() > 4 && !piePeriods.getPeriods().get(4).get(0).equals("0.0")){
                flPowerSimulation.setBackgroundColor( Color.argb(255,3,3,3) );
                tvPower.setText(getContext().getString(R.string.period5));
                layPower.setVisibility(View.VISIBLE);
            }


            if (piePeriods.getPeriods().size() > 5 && !piePeriods.getPeriods().get(5).get(0).equals("0.0")){
                flReactiveExcessSimulation.setBackgroundColor( Color.argb(255,245,176,65) );
                tvReactiveExcess.setText(getContext().getString(R.string.period6));
                layReactiveExcess.setVisibility(View.VISIBLE);
            }

            // Appends one numbered line per group member to whatever tvGroups already holds.
            // Members named "A" and "B" give "1 - A\n2 - B\n".
            if (dashboard.isGroup()){
                llGroups.setVisibility(View.VISIBLE);
                // The padding values are in pixels, not dp.
                llGroups.setPadding(16,0,100,0);
                for (int i = 0; i < dashboard.getList().size(); i++){
                    tvGroups.setText(String.valueOf(tvGroups.getText()) + String.valueOf(i+1) + " - " + (dashboard.getList().get(i).getName()) + "\n");
                }
            }
        }
        if(mPage==3){
            tvTitleGroups.setText(getString(R.string.phases_breakdown));
            // For a single meter, phases 1 to 3 use the first three slots, and each extra phase
            // passes the same size-and-"0.0" test as the periods.
            if (!dashboard.isGroup()) {
                flElectricTaxSimulation.setBackgroundColor(getContext().getResources().getColor(R.color.chart_phase_1) );
                tvelectrictax.setText(getContext().getString(R.string.phase1));
                layElectricTax.setVisibility(View.VISIBLE);
                if (piePhases.getPhases().size() > 1 && !piePhases.getPhases().get(1).get(0).equals("0.0")) {
                    flRentalPriceSimulation.setBackgroundColor(getContext().getResources().getColor(R.color.chart_phase_2));
                    tvRentalPrice.setText(getContext().getString(R.string.phase2));
                    layRentalPrice.setVisibility(View.VISIBLE);
                }

                if (piePhases.getPhases().size() > 2 && !piePhases.getPhases().get(2).get(0).equals("0.0")) {
                    flTaxesSimulation.setBackgroundColor(getContext().getResources().getColor(R.color.chart_phase_3));
                    tvTaxes.setText(getContext().getString(R.string.phase3));
                    layTaxes.setVisibility(View.VISIBLE);
                }
            }
            else {
                llGroups.setVisibility(View.VISIBLE);
                llGroups.setPadding(16,0,100,0);
                for (int i = 0; i < dashboard.getList().size(); i++){
                    tvGroups.setText(String.valueOf(tvGroups.getText()) + String.valueOf(i+1) + " - " + (dashboard.getList().get(i).getName()) + "\n");
                }
                // Lets the general legend shrink to its content so the group list beside it has
                // room.
                ViewGroup.LayoutParams params = llGeneral.getLayoutParams();
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                llGeneral.setLayoutParams(params);
                flElectricTaxSimulation.setBackgroundColor(getContext().getResources().getColor(R.color.chart_phase_1) );
                tvelectrictax.setText(getContext().getString(R.string.phase1));
                layElectricTax.setVisibility(View.VISIBLE);
                // In the group layout, phases 2 and 3 go in the taxes and power slots instead of
                // rental price and taxes. The rental-price row is not used here.
                if (piePhases.getPhases().size() > 1 && !piePhases.getPhases().get(1).get(0).equals("0.0")) {
                    flTaxesSimulation.setBackgroundColor(getContext().getResources().getColor(R.color.chart_phase_2));
                    tvTaxes.setText(getContext().getString(R.string.phase2));
                    layTaxes.setVisibility(View.VISIBLE);
                }

                if (piePhases.getPhases().size() > 2 && !piePhases.getPhases().get(2).get(0).equals("0.0")) {
                    flPowerSimulation.setBackgroundColor(getContext().getResources().getColor(R.color.chart_phase_3));
                    tvPower.setText(getContext().getString(R.string.phase3));
                    layPower.setVisibility(View.VISIBLE);
                }
            }

        }
    }



    /**
     * Called from SimulationFragment_.onViewChanged once simulation is bound; calling it earlier
     * fails on the null chart view.
     */
    void initFragment() {
        drawPie();
    }

    /**
     * Chooses the graph by page and group flag. For a single meter one PieGraph is kept in
     * simulationGraph; for a group one ColumnGraph is built per value index, and no reference to
     * it is kept here.
     */
    private void drawPie() {
        simulation.setClickable(true);
        // Turns off single-series selection on the chart before any graph is attached to it.
        simulation.getShinobiChart().setSeriesSelectionSingle(false);
        if (this.mPage == 1) {
            simulationGraph = new PieGraph(getContext(), simulation, pieTotal, dashboard);
            simulationGraph.init();
        }
        if (this.mPage == 2){
            if (!dashboard.isGroup()) {
                simulationGraph = new PieGraph(getContext(), simulation, piePeriods,dashboard);
                simulationGraph.init();
            }
            if (dashboard.isGroup()){
                // Maps index i to the list of the i-th value of every period. For periods
                // [[a1,a2],[b1,b2],[c1,c2]] this gives {0:[a1,b1,c1], 1:[a2,b2,c2]}.
                Map<Integer, List<String>> map = new HashMap<>();
                List<List<String>> entered= piePeriods.getPeriods();

                // The first period sets how many values are read. The list must not be empty, and
                // every later period needs at least that many values, or get throws.
                List<String> compare = entered.get(0);
                // Regroup the values: list i holds the i-th value of every period
                for (int i = 0; i < compare.size(); i++) {
                    List<String> makeList = new ArrayList<>();
                    for (int j = 0; j < entered.size(); j++) {
                        List<String> neo = entered.get(j);
                        makeList.add(neo.get(i));
                        map.put(i, makeList);
                    }
                }

                // Each regrouped list goes to a ColumnGraph with its index k and the page number,
                // all on the same chart view.
                for(int k = 0; k < compare.size(); k++){
                    if(map.containsKey(k)){
                        List<String> listig =  map.get(k);
                        new ColumnGraph(getContext(),listig,dashboard,simulation,k,this.mPage);

                    }
                }
            }
        }
        // Phases follow the same path as periods: a pie for a single meter, a regrouped column
        // graph for a group.
        if (this.mPage == 3){
            if (!dashboard.isGroup()) {
                simulationGraph = new PieGraph(getContext(), simulation, piePhases,dashboard);
                simulationGraph.init();
            }

            if (dashboard.isGroup()){
            Map<Integer, List<String>> map = new HashMap<>();
            List<List<String>> entered= piePhases.getPhases();

            // The same rules apply as for periods: there must be at least one phase, and no phase
            // may be shorter than the first.
            List<String> compare = entered.get(0);
            // Regroup the values: list i holds the i-th value of every phase
            for (int i = 0; i < compare.size(); i++) {
                List<String> makeList = new ArrayList<>();
                for (int j = 0; j < entered.size(); j++) {
                    List<String> neo = entered.get(j);
                    makeList.add(neo.get(i));
                    map.put(i, makeList);
                }
            }
            for(int k = 0; k < compare.size(); k++){
                if(map.containsKey(k)){
                    List<String> listig =  map.get(k);
                    new ColumnGraph(getContext(),listig,dashboard,simulation,k,this.mPage);

                }
            }
            }
        }
    }

}
