/*
 * Fills a billing dashboard list whose rows come from an ordered list of item types. Each type
 * maps to a view-type number, a layout and a holder, and binding fills that holder from the
 * dashboard detail, tariff and consumption data given to the constructor. The supply row and the
 * simulation chart open other screens when tapped. The supply screen gets tariff data through a
 * bundle, and the simulation screen gets pie objects rebuilt from the first tariff simulation just
 * before each launch. The annual billing row keeps one column graph in a field, rebuilds it when
 * the 12m or 24m button is tapped, and redraws it after a fixed delay on every bind.
 */
package com.velvivia.senseye.view.components.adapters;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavan.charts.ShinobiChart;
import com.velvivia.senseye.R;
import com.velvivia.senseye.graphs.ColumnGraph;
import com.velvivia.senseye.graphs.PieGraph;
import com.velvivia.senseye.models.DashboardDetailTO;
import com.velvivia.senseye.models.common.ConsumptionCosts;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.common.PeriodList;
import com.velvivia.senseye.models.common.PiePeriods;
import com.velvivia.senseye.models.common.PiePhases;
import com.velvivia.senseye.models.common.PieTotal;
import com.velvivia.senseye.models.common.ReadingPeriod;
import com.velvivia.senseye.models.common.Readings;
import com.velvivia.senseye.models.common.Tariff;
import com.velvivia.senseye.models.enums.DashboardBillingItemType;
import com.velvivia.senseye.view.activities.SimulationActivity;
import com.velvivia.senseye.view.activities.SupplyActivity_;
import com.velvivia.senseye.view.activities.WibeeeBaseActivity;
import com.velvivia.senseye.view.components.viewholders.AdvertisementViewHolder;
import com.velvivia.senseye.view.components.viewholders.AnnualBillingViewHolder;
import com.velvivia.senseye.view.components.viewholders.BillingWibeeeImageViewHolder;
import com.velvivia.senseye.view.components.viewholders.SimulationViewHolder;
import com.velvivia.senseye.view.components.viewholders.SupplyDataViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DashboardBillingRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
  public static final String TAG = "DashboardBillingAdapter";
  /**
   * Delay in milliseconds between binding the annual billing row and redrawing its chart.
   */
  public static final int MILLIS_DELAY_DRAW_CHART = 500;
  /**
   * Ordered row types: its size is the item count and position i shows type i, so changing it
   * needs a matching notify call on the adapter.
   */
  private List<DashboardBillingItemType> dashboardItemTypes;
  private DashboardDetailTO dashboardDetailTO;
  private Tariff tariff;
  /**
   * Built on the first simulation bind only and kept for all later binds.
   */
  private PieGraph simulationGraph;
  /**
   * Graph currently drawn in the annual billing row; null until the first bind, then replaced each
   * time a range button is tapped.
   */
  private ColumnGraph columnGraphAnnualBilling;
  private WibeeeBaseActivity context;
  /**
   * This field and readings, piePeriods and piePhases are written only by makePieObjects and read
   * right after by showSimulationActivity.
   */
  private PieTotal pieTotal;
  /**
   * Entries for the annual column graph, passed whole for the 24m range and as a tail sublist for
   * the 12m range.
   */
  private List<ConsumptionCosts> consumptionBilling;
  private Readings readings;
  private PiePeriods piePeriods;
  private PiePhases piePhases;

  /**
   * Keeps the given references as they are, so later changes to these lists or objects show on the
   * next bind.
   */
  public DashboardBillingRecyclerAdapter(WibeeeBaseActivity context, DashboardDetailTO dashboardDetailTO, Tariff tariff,
      List<ConsumptionCosts> consumptionBilling, List<DashboardBillingItemType> items)
  {
    this.context = context;
    this.dashboardDetailTO = dashboardDetailTO;
    this.tariff = tariff;
    this.dashboardItemTypes = items;
    this.consumptionBilling = consumptionBilling;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    // viewType is the number from getItemViewType, so it maps back to the same enum value that the
    // position holds.
    DashboardBillingItemType item = DashboardBillingItemType.getItemFromInt(viewType);
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    RecyclerView.ViewHolder viewHolder;

    switch (item)
    {
      case WIBEEE_IMAGE:
        View wibeeeImageRootView = inflater.inflate(R.layout.adapter_billing_wibeee_image, parent, false);
        viewHolder = new BillingWibeeeImageViewHolder(wibeeeImageRootView);
        break;
      case SUPPLY_DATA:
        View supplyDataRootView = inflater.inflate(R.layout.adapter_supply_data, parent, false);
        viewHolder = new SupplyDataViewHolder(supplyDataRootView);
        break;
      case ANNUAL_BILLING:
        View annualBillingRootView = inflater.inflate(R.layout.adapter_annual_billing, parent, false);
        viewHolder = new AnnualBillingViewHolder(annualBillingRootView);
        break;
      case SIMULATION:
        View simulationRootView = inflater.inflate(R.layout.adapter_simulation_billing, parent, false);
        viewHolder = new SimulationViewHolder(context, simulationRootView);
        break;
      // Every type not listed above gets the advertisement layout and holder.
      default:
        View standardRootView = inflater.inflate(R.layout.advertisement_billing, parent, false);
        viewHolder = new AdvertisementViewHolder(standardRootView);
        break;

    }

    return viewHolder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    // Reads the type by position again; the casts below hold because onCreateViewHolder built the
    // holder for this same type through getItemViewType.
    DashboardBillingItemType item = dashboardItemTypes.get(position);

    switch (item)
    {
      case WIBEEE_IMAGE:
        BillingWibeeeImageViewHolder billingWibeeeImageViewHolder = (BillingWibeeeImageViewHolder) holder;
        billingWibeeeImageViewHolder.setupDashboardIcon(dashboardDetailTO.getDashboard());
        break;
      case SUPPLY_DATA:
        SupplyDataViewHolder supplyDataViewHolder = (SupplyDataViewHolder) holder;
        setupLocationBilling(supplyDataViewHolder);
        break;
      case ANNUAL_BILLING:
        AnnualBillingViewHolder annualBillingViewHolder = (AnnualBillingViewHolder) holder;
        setupAnnualBilling(annualBillingViewHolder);
        break;
      case SIMULATION:
        SimulationViewHolder simulationViewHolder = (SimulationViewHolder) holder;
        setupSimulation(simulationViewHolder);
        break;
      // Other types get no binding here, and their holder shows the inflated layout as it is.
      default:
        break;

    }
  }

  @Override
  public int getItemCount()
  {
    return dashboardItemTypes.size();
  }

  @Override
  public int getItemViewType(int position)
  {
    // getNumVal must round-trip through getItemFromInt so that onCreateViewHolder picks the holder
    // matching this position.
    DashboardBillingItemType item = dashboardItemTypes.get(position);
    return item.getNumVal();
  }

  private void setupLocationBilling(SupplyDataViewHolder supplyDataViewHolder)
  {
    // Shows the dashboard description with the tariff's country and tariff display names.
    supplyDataViewHolder.setupLocation(dashboardDetailTO.getDashboard().getDescription(), tariff.getCountry_displayName(),
        tariff.getTariff_displayName());
    // Set again on every bind, so a recycled holder opens the supply screen with this adapter's
    // current data.
    supplyDataViewHolder.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        showSupplyActivity();
      }
    });
  }

  private void showSupplyActivity()
  {
    // Wraps the tariff periods in a PeriodList so they go into the bundle as one parcelable.
    PeriodList periodList = new PeriodList();
    periodList.setPeriodList(tariff.getPeriods());

    Intent intent = new Intent(context, SupplyActivity_.class);
    Bundle bundle = new Bundle();

    // The receiving activity can find each value only by these exact string keys.
    bundle.putParcelable("dashboard extra", dashboardDetailTO.getDashboard());
    bundle.putString("rental extra", tariff.getRental());
    bundle.putString("electax extra", tariff.getElec_tax());
    bundle.putString("tax extra", tariff.getTax());
    bundle.putParcelable("period extra", periodList);
    bundle.putString("country extra", tariff.getCountry_displayName());
    bundle.putString("idtariff extra", tariff.getTariff_displayName());

    // Counts go in a fixed order (contracted powers, power prices, energy prices), so the receiver
    // reads them by index 0, 1 and 2.
    ArrayList<Integer> numPeriods = new ArrayList<Integer>();
    numPeriods.add(Integer.valueOf(tariff.getNum_contracted_powers()));
    numPeriods.add(Integer.valueOf(tariff.getNum_power_prices()));
    numPeriods.add(Integer.valueOf(tariff.getNum_energy_prices()));
    bundle.putIntegerArrayList("extra num periods", numPeriods);

    intent.putExtras(bundle);
    context.startActivity(intent);
    // Slides the new screen up while the current one stays idle.
    context.overridePendingTransition(R.anim.slide_in_up, R.anim.idle);
  }

  private void setupSimulation(SimulationViewHolder simulationViewHolder)
  {
    // Adds the tariff total under the current-month label string before the chart is set up.
    simulationViewHolder.addTotal(tariff, context.getString(R.string.current_month_upper));
    simulationViewHolder.getSimulationChart().setClickable(true);
    simulationViewHolder.getSimulationChart().getShinobiChart().setSeriesSelectionSingle(false);
    // Tapping the holder and single-tapping the chart both lead to showSimulationActivity.
    simulationViewHolder.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        showSimulationActivity();
      }
    });
    Dashboard dashboard = dashboardDetailTO.getDashboard();
    // Only the first bind builds and initialises the pie graph, using that bind's chart view;
    // later binds keep the same graph.
    if (null == simulationGraph)
    {
      simulationGraph = new PieGraph(context, simulationViewHolder.getSimulationChart(), tariff, dashboard);
      simulationGraph.init();
    }

    // Legend colors are applied on every bind, after the graph exists.
    simulationViewHolder.setLegendColors();

    // The chart ignores drag events
    simulationViewHolder.getSimulationChart().setOnDragListener(new View.OnDragListener()
    {
      @Override
      public boolean onDrag(View v, DragEvent event)
      {
        // Returning false declines the drag, so the chart gets no further events from that drag.
        return false;
      }
    });

    // Only a single tap reacts: it opens the simulation
    simulationViewHolder.getSimulationChart().getShinobiChart().setOnGestureListener(new ShinobiChart.OnGestureListener()
    {
      @Override
      public void onSingleTouchDown(final ShinobiChart shinobiChart, final PointF pointF)
      {

      }

      @Override
      public void onSingleTouchUp(final ShinobiChart shinobiChart, final PointF pointF)
      {
        showSimulationActivity();
      }

      @Override
      public void onLongTouchDown(final ShinobiChart shinobiChart, final PointF pointF)
      {

      }

      @Override
      public void onLongTouchUp(final ShinobiChart shinobiChart, final PointF pointF)
      {

      }

      @Override
      public void onSecondTouchDown(final ShinobiChart shinobiChart, final PointF pointF, final PointF pointF1)
      {

      }

      @Override
      public void onSecondTouchUp(final ShinobiChart shinobiChart, final PointF pointF, final PointF pointF1)
      {

      }

      @Override
      public void onDoubleTapDown(final ShinobiChart shinobiChart, final PointF pointF)
      {

      }

      @Override
      public void onDoubleTapUp(final ShinobiChart shinobiChart, final PointF pointF)
      {

      }

      @Override
      public void onPinch(final ShinobiChart shinobiChart, final PointF pointF, final PointF pointF1, final PointF pointF2)
      {

      }

      @Override
      public void onSwipe(final ShinobiChart shinobiChart, final PointF pointF, final PointF pointF1)
      {

      }

      @Override
      public void onPinchEnd(final ShinobiChart shinobiChart, final PointF pointF, final boolean b, final PointF pointF1)
      {

      }

      @Override
      public void onSwipeEnd(final ShinobiChart shinobiChart, final PointF pointF, final boolean b, final PointF pointF1)
      {

      }
    });
  }

  /**
   * Rebuilds the pie and readings objects from the first tariff simulation and overwrites the
   * previous ones; it expects at least one simulation and at least one phase cost per device.
   */
  private void makePieObjects()
  {
    // Seven cost fields of the first simulation in this order: electric tax, rental, tax, energy,
    // power, reactive energy excess and total.
    pieTotal = new PieTotal(tariff.getSimulations().get(0).getElectric_tax_cost(),
        tariff.getSimulations().get(0).getRental_cost(),
        tariff.getSimulations().get(0).getTax_cost(),
        tariff.getSimulations().get(0).getTotal_energy_costs(),
        tariff.getSimulations().get(0).getTotal_power_costs(),
        tariff.getSimulations().get(0).getTotal_reactive_energy_excess_cost(),
        tariff.getSimulations().get(0).getTotal_cost()
    );

    List<ReadingPeriod> readingPeriodList = new ArrayList<>();
    List<List<String>> bigListPeriods = new ArrayList<>();


    // One pass per simulation period. Its per-device costs become one inner list of
    // bigListPeriods, and its power and energy figures become one ReadingPeriod, so both lists
    // share the period index.
    for (int i = 0; i < tariff.getSimulations().get(0).getPeriods().size(); i++)
    {
      List<String> periods = new ArrayList<>();

      for (int j = 0; j < tariff.getSimulations().get(0).getPeriods().get(i).getCosts_by_device().size(); j++)
      {
        periods.add(tariff.getSimulations().get(0).getPeriods().get(i).getCosts_by_device().get(j).getCost());
      }

      bigListPeriods.add(periods);

      readingPeriodList.add(new ReadingPeriod(tariff.getSimulations().get(0).getPeriods().get(i).getContracted_power(),
          tariff.getSimulations().get(0).getPeriods().get(i).getMaximeter(),
          tariff.getSimulations().get(0).getPeriods().get(i).getActive_power_excess(),
          tariff.getSimulations().get(0).getPeriods().get(i).getPower_to_invoice(),
          tariff.getSimulations().get(0).getPeriods().get(i).getEnergy_consumption(),
          tariff.getSimulations().get(0).getPeriods().get(i).getReactive_energy_consumption()));
    }

    readings = new Readings(readingPeriodList);
    piePeriods = new PiePeriods(bigListPeriods);

    // Per-device phase costs are transposed: p1, p2 and p3 hold the phase 1, 2 and 3 cost of each
    // device, in device order.
    List<List<String>> bigPiesList = new ArrayList<>();
    List<String> p1 = new ArrayList<>();
    List<String> p2 = new ArrayList<>();
    List<String> p3 = new ArrayList<>();
    for (int i = 0; i < tariff.getSimulations().get(0).getDevices().size(); i++)
    {
      p1.add(tariff.getSimulations().get(0).getDevices().get(i).getCosts_by_phase().get(0));
      // Devices with fewer than three phase costs are padded with "0.00". For example,
      // costs_by_phase ["1.20"] adds "1.20" to p1 and "0.00" to p2 and p3, so all three lists keep
      // one entry per device.
      if (tariff.getSimulations().get(0).getDevices().get(i).getCosts_by_phase().size() > 1)
      {
        p2.add(tariff.getSimulations().get(0).getDevices().get(i).getCosts_by_phase().get(1));
      }
      else
      {
        p2.add("0.00");
      }
      if (tariff.getSimulations().get(0).getDevices().get(i).getCosts_by_phase().size() > 2)
      {
        p3.add(tariff.getSimulations().get(0).getDevices().get(i).getCosts_by_phase().get(2));
      }
      else
      {
        p3.add("0.00");
      }
    }

    bigPiesList.add(p1);
    bigPiesList.add(p2);
    bigPiesList.add(p3);
    piePhases = new PiePhases(bigPiesList);
  }

  private void showSimulationActivity()
  {
    // The pie objects are rebuilt right before each launch, so they reflect the tariff as it is
    // now and not values from an earlier tap.
    makePieObjects();
    // The title total is the first simulation's total cost, the same value PieTotal received.
    Intent simulationActivity = SimulationActivity.from(context, pieTotal, piePeriods, piePhases, dashboardDetailTO.getDashboard(), readings,
        tariff.getTariff_displayName(), tariff.getSimulations().get(0).getTotal_cost());
    context.startActivity(simulationActivity);
    context.overridePendingTransition(R.anim.slide_in_up, R.anim.idle);
  }

  /**
   * Binds the annual column graph and its 12m and 24m range buttons; the button listeners are set
   * again on each bind and capture this holder.
   */
  private void setupAnnualBilling(final AnnualBillingViewHolder annualBillingViewHolder)
  {
    // The graph is created only on the first bind, with 12m as the selected range: the
    // last 13 entries at most, so with 24 entries it shows indexes 11 to 23.
    if(null == columnGraphAnnualBilling)
    {
      // button1 is the 24m button and button2 the 12m one; the 12m button gets the selected
      // background to match the initial range.
      Button button1 = (Button) annualBillingViewHolder.itemView.findViewById(R.id.button24m);
      Button button2 = (Button) annualBillingViewHolder.itemView.findViewById(R.id.button12m);
      button2.setBackgroundResource(R.drawable.button_month);
      button1.setBackgroundResource(android.R.color.transparent);

      Dashboard dashboard = dashboardDetailTO.getDashboard();
      columnGraphAnnualBilling = new ColumnGraph(context, annualBillingViewHolder.getAnnualBillingChart(),
          consumptionBilling.subList(Math.max(0, consumptionBilling.size() - 13), consumptionBilling.size()), dashboard, 1);
      columnGraphAnnualBilling.init();
      columnGraphAnnualBilling.draw();
    }

    //checker if button 12m is cliked
    annualBillingViewHolder.itemView.findViewById(R.id.button12m).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Each range tap marks its own button as selected, resets the old graph, builds a new one
        // on the same chart view, then initialises and draws it.
        Button button1 = (Button) annualBillingViewHolder.itemView.findViewById(R.id.button24m);
        Button button2 = (Button) annualBillingViewHolder.itemView.findViewById(R.id.button12m);
        button2.setBackgroundResource(R.drawable.button_month);
        button1.setBackgroundResource(android.R.color.transparent);

        Dashboard dashboard = dashboardDetailTO.getDashboard();
        columnGraphAnnualBilling.reset();
        columnGraphAnnualBilling = new ColumnGraph(context, annualBillingViewHolder.getAnnualBillingChart(),
            consumptionBilling.subList(Math.max(0, consumptionBilling.size() - 13), consumptionBilling.size()), dashboard, 1);
        columnGraphAnnualBilling.init();
        columnGraphAnnualBilling.draw();
      }
    });

    //checker if button 24m is cliked
    annualBillingViewHolder.itemView.findViewById(R.id.button24m).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Button button1 = (Button) annualBillingViewHolder.itemView.findViewById(R.id.button24m);
        Button button2 = (Button) annualBillingViewHolder.itemView.findViewById(R.id.button12m);
        button1.setBackgroundResource(R.drawable.button_month);
        button2.setBackgroundResource(android.R.color.transparent);

        Dashboard dashboard = dashboardDetailTO.getDashboard();
        columnGraphAnnualBilling.reset();
        // The 24m range passes the whole list with no cap, so with 30 entries all 30 go to the
        // graph.
        columnGraphAnnualBilling = new ColumnGraph(context, annualBillingViewHolder.getAnnualBillingChart(), consumptionBilling,
            dashboard, 1);
        columnGraphAnnualBilling.init();
        columnGraphAnnualBilling.draw();
      }
    });

    // The Handler binds to the current thread's Looper, the main thread during a bind. After 500
    // ms it redraws whichever graph the field holds at that moment, which may be one that a range
    // tap built in between.
    new Handler().postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        columnGraphAnnualBilling.getChart().redrawChart();
      }
    }, MILLIS_DELAY_DRAW_CHART);

  }
}
