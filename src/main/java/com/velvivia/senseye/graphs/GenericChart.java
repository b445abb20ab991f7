/*
 * Abstract base for charts drawn on a ShinobiChart, holding up to nine numbered data slots plus
 * one pie series and its adapter, with the shared state that subclass charts fill in. The empty
 * hook methods (setStyle, setAxis, createDataAdapters, addData, setDataStyle, draw) do nothing
 * here and are meant to be overridden. Each of the three init variants only styles the crosshair,
 * which reads both chart and context, so setChart and setContext must be called before any init.
 * reset undoes a drawing by removing the line and column series of every slot whose available flag
 * is set. The createDataAdapterSingle overloads turn a map's entry iterator into an adapter of
 * data points.
 */
package com.velvivia.senseye.graphs;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.rentavan.charts.ChartView;
import com.rentavan.charts.ColumnSeries;
import com.rentavan.charts.CrosshairStyle;
import com.rentavan.charts.DataAdapter;
import com.rentavan.charts.DataPoint;
import com.rentavan.charts.DateTimeAxis;
import com.rentavan.charts.LineSeries;
import com.rentavan.charts.NumberAxis;
import com.rentavan.charts.PieSeries;
import com.rentavan.charts.ShinobiChart;
import com.rentavan.charts.SimpleDataAdapter;
import com.velvivia.senseye.R;
import com.velvivia.senseye.models.common.ConsumptionCosts;
import com.velvivia.senseye.models.common.ConsumptionPower;
import com.velvivia.senseye.models.common.Dashboard;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A GenericChart is used as father class for all other charts in the app.
 * Specific methods are implemented in its sons.
 */
public abstract class GenericChart {
	
    protected ChartView view;

    protected Context context;
    
    protected DateTimeAxis xAxis;
    protected NumberAxis yAxis;
    
    /**
     * Fields with the same numeric suffix form one slot across these groups; reset relies on that
     * pairing for availableN, lineSeriesN and columnSeriesN, where the unsuffixed field is slot 1.
     */
    protected SimpleDataAdapter<Date, Double> dataAdapter = null;
    protected SimpleDataAdapter<Date, Double> dataAdapter2 = null;
    protected SimpleDataAdapter<Date, Double> dataAdapter3 = null;
    protected SimpleDataAdapter<Date, Double> dataAdapter4 = null;
    protected SimpleDataAdapter<Date, Double> dataAdapter5 = null;
    protected SimpleDataAdapter<Date, Double> dataAdapter6 = null;
    protected SimpleDataAdapter<Date, Double> dataAdapter7 = null;
    protected SimpleDataAdapter<Date, Double> dataAdapter8 = null;
    protected SimpleDataAdapter<Date, Double> dataAdapter9 = null;
    
    protected Map<Date, Double> convertedData = null;
    protected Map<Date, Double> convertedData2 = null;
    protected Map<Date, Double> convertedData3 = null;
    protected Map<Date, Double> convertedData4 = null;
    protected Map<Date, Double> convertedData5 = null;
    protected Map<Date, Double> convertedData6 = null;
    protected Map<Date, Double> convertedData7 = null;
    protected Map<Date, Double> convertedData8 = null;
    protected Map<Date, Double> convertedData9 = null;
    
    protected Map<Date, Double> dataMap = null;
    protected Map<Date, Double> dataMap2 = null;
    protected Map<Date, Double> dataMap3 = null;
    protected Map<Date, Double> dataMap4 = null;
    protected Map<Date, Double> dataMap5 = null;
    protected Map<Date, Double> dataMap6 = null;
    protected Map<Date, Double> dataMap7 = null;
    protected Map<Date, Double> dataMap8 = null;
    protected Map<Date, Double> dataMap9 = null;
    
    protected LineSeries lineSeries = null;
    protected LineSeries lineSeries2 = null;
    protected LineSeries lineSeries3 = null;
    protected LineSeries lineSeries4 = null;
    protected LineSeries lineSeries5 = null;
    protected LineSeries lineSeries6 = null;
    protected LineSeries lineSeries7 = null;
    protected LineSeries lineSeries8 = null;
    protected LineSeries lineSeries9 = null;

    protected ColumnSeries columnSeries = null;
    protected ColumnSeries columnSeries2 = null;
    protected ColumnSeries columnSeries3 = null;
    protected ColumnSeries columnSeries4 = null;
    protected ColumnSeries columnSeries5 = null;
    protected ColumnSeries columnSeries6 = null;
    protected ColumnSeries columnSeries7 = null;
    protected ColumnSeries columnSeries8 = null;
    protected ColumnSeries columnSeries9 = null;

    protected PieSeries pieSeries;
    
    protected DataAdapter<String, Double> pieAdapter = null;
    
    /**
     * reset removes a slot's series only while its flag is true, so series added for a slot whose
     * flag stays false remain on the chart after reset.
     */
    protected boolean available1 = false;
	protected boolean available2 = false;
	protected boolean available3 = false;
	protected boolean available4 = false;
	protected boolean available5 = false;
	protected boolean available6 = false;
	protected boolean available7 = false;
	protected boolean available8 = false;
	protected boolean available9 = false;

    protected boolean isADashboardChart = false;
    
    protected ShinobiChart chart;

    protected boolean realtime = false;
    protected boolean isPv = false;
    protected int page;
    protected int numDevice;
    protected List<String> periods;
	protected Dashboard dashboard;
    protected List<ConsumptionPower> dataPower;
    protected List<ConsumptionCosts> dataCost;

    public SimpleDataAdapter<Date, Double> getDataAdapter() {
        return dataAdapter;
    }

    public void setDataAdapter(SimpleDataAdapter<Date, Double> dataAdapter) {
        this.dataAdapter = dataAdapter;
    }

    public DateTimeAxis getxAxis() {
        return xAxis;
    }

    public void setxAxis(DateTimeAxis xAxis) {
        this.xAxis = xAxis;
    }

    public NumberAxis getyAxis() {
        return yAxis;
    }

    public void setyAxis(NumberAxis yAxis) {
        this.yAxis = yAxis;
    }

    public Map<Date, Double> getDataMap() {
		return dataMap;
	}

	public Map<Date, Double> getDataMap2() {
		return dataMap2;
	}

    public Map<Date, Double> getDataMap3() {
        return dataMap3;
    }

    public Map<Date, Double> getDataMap4() {
        return dataMap4;
    }

    public Map<Date, Double> getDataMap5() {
        return dataMap5;
    }

    public Map<Date, Double> getDataMap6() {
        return dataMap6;
    }

    public Map<Date, Double> getDataMap7() {
        return dataMap7;
    }

    public Map<Date, Double> getDataMap8() {
        return dataMap8;
    }

    public Map<Date, Double> getDataMap9() {
        return dataMap9;
    }
    
    public LineSeries getLineSeries9() {
        return lineSeries9;
    }

    public LineSeries getLineSeries() {
        return lineSeries;
    }

    public void setLineSeries(LineSeries lineSeries) {
        this.lineSeries = lineSeries;
    }
    
    public PieSeries getPieSeries() {
        return pieSeries;
    }
    
    /**
     * Checks the nine slots in order and removes each flagged slot's line and column series, doing
     * nothing when chart is null. Flags and series fields are left unchanged, so a second reset
     * calls removeSeries again on the same series objects. A NullPointerException raised during
     * removal is caught and printed, and the slots after the failing one are then not removed.
     */
    public void reset() {
    	try {
	    	if(chart != null) {
		    	// When a slot holds both a line and a column series, both are removed; when it
		    	// holds neither, the slot is skipped even if flagged.
		    	if(available1 && (lineSeries != null || columnSeries != null)) {
		    		if(lineSeries != null) chart.removeSeries(lineSeries);
		    		if(columnSeries != null) chart.removeSeries(columnSeries);	
		    	} 
		    	if(available2 && (lineSeries2 != null || columnSeries2 != null)) {
		    		if(lineSeries2 != null) chart.removeSeries(lineSeries2);
		    		if(columnSeries2 != null) chart.removeSeries(columnSeries2);		    		
		    	} 
		    	if(available3 && (lineSeries3 != null || columnSeries3 != null)) {
		    		if(lineSeries3 != null) chart.removeSeries(lineSeries3);
		    		if(columnSeries3 != null) chart.removeSeries(columnSeries3);		    		
		    	} 
		    	if(available4 && (lineSeries4 != null || columnSeries4 != null)) {
		    		if(lineSeries4 != null) chart.removeSeries(lineSeries4);
		    		if(columnSeries4 != null) chart.removeSeries(columnSeries4);		    		
		    	} 
		    	if(available5 && (lineSeries5 != null || columnSeries5 != null)) {
		    		if(lineSeries5 != null) chart.removeSeries(lineSeries5);
		    		if(columnSeries5 != null) chart.removeSeries(columnSeries5);		    		
		    	} 
		    	if(available6 && (lineSeries6 != null || columnSeries6 != null)) {
		    		if(lineSeries6 != null) chart.removeSeries(lineSeries6);
		    		if(columnSeries6 != null) chart.removeSeries(columnSeries6);		    		
		    	} 
		    	if(available7 && (lineSeries7 != null || columnSeries7 != null)) {
		    		if(lineSeries7 != null) chart.removeSeries(lineSeries7);
		    		if(columnSeries7 != null) chart.removeSeries(columnSeries7);		    		
		    	} 
		    	if(available8 && (lineSeries8 != null || columnSeries8 != null)) {
		    		if(lineSeries8 != null) chart.removeSeries(lineSeries8);
		    		if(columnSeries8 != null) chart.removeSeries(columnSeries8);		    		
		    	}
		    	if(available9 && (lineSeries9 != null || columnSeries9 != null)) {
		    		if(lineSeries9 != null) chart.removeSeries(lineSeries9);
		    		if(columnSeries9 != null) chart.removeSeries(columnSeries9);		    		
		    	}
	    	}
    	} catch (NullPointerException e) {
    		e.printStackTrace();
    	}
    }

    /**
     * init, initTester and initRealTime all behave the same here: each only configures the
     * crosshair, so chart and context must already be set.
     */
    public void init() {
        this.configureCrosshair();
    }

    public void initTester() {
		this.configureCrosshair();
    }

    public void initRealTime() {
        this.configureCrosshair();
    }

    /**
     * These hooks are empty in the base class, so calling them on a chart that does not override
     * them has no effect.
     */
    public void setStyle() { }

    public void setAxis() { }

    public void draw() { }
    
    public void createDataAdapters() { }

    public void addData() { }

    public void setDataStyle() { }
    
    /**
     * Copies each entry from a raw iterator into a new adapter, in iteration order, and consumes
     * the iterator. Point order therefore follows the source map: a TreeMap keyed by Date yields
     * time order, while a HashMap yields no defined order. Keys must be Date and values Double, or
     * the casts throw ClassCastException; an empty iterator gives an empty adapter.
     */
    protected SimpleDataAdapter<Date, Double> createDataAdapterSingle(Iterator it) {
    	SimpleDataAdapter<Date, Double> dataAdapter = new SimpleDataAdapter<>();
    	
        while (it.hasNext()) {
            // Raw Map.Entry is used because the iterator is untyped, so type errors surface only
            // at the casts below.
            Map.Entry pairs = (Map.Entry)it.next();
            dataAdapter.add(new DataPoint<>(((Date)pairs.getKey()), ((Double)pairs.getValue())));
        }
        return dataAdapter;
    }
    
    /**
     * The boolean argument is never read; its only effect is to make this overload distinct from
     * the Date version, since both take a raw Iterator. Keys must be Integer here, for example an
     * entry of 3 mapped to 12.5 becomes a point at x = 3, y = 12.5.
     */
    protected SimpleDataAdapter<Integer, Double> createDataAdapterSingle(Iterator it, boolean b) {
    	SimpleDataAdapter<Integer, Double> dataAdapter = new SimpleDataAdapter<>();
    	
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry)it.next();
            dataAdapter.add(new DataPoint<>(((Integer)pairs.getKey()), ((Double)pairs.getValue())));
        }
        return dataAdapter;
    }
    
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public ChartView getView() {
        return view;
    }

    public void setView(ChartView view) {
        this.view = view;
    }
    
    /**
     * Turns on gesture panning, momentum panning and gesture zooming for both of the chart's
     * current axes; chart must be non-null or this throws NullPointerException.
     */
    public void enableZoom() {
    	chart.getXAxis().enableGesturePanning(true);
    	chart.getXAxis().enableMomentumPanning(true);
    	chart.getXAxis().enableGestureZooming(true);
    	chart.getYAxis().enableGesturePanning(true);
    	chart.getYAxis().enableMomentumPanning(true);
    	chart.getYAxis().enableGestureZooming(true);
    }

    public ShinobiChart getChart() {
        return chart;
    }

    public void setChart(ShinobiChart chart) {
        this.chart = chart;
    }
    
    /**
     * Makes the tooltip border and background transparent, then colours and sizes the crosshair
     * line from app resources. It throws NullPointerException when chart or context is null, which
     * is why every init variant needs both set.
     */
    protected void configureCrosshair() {
        CrosshairStyle crosshairStyle = chart.getCrosshair().getStyle();
        crosshairStyle.setTooltipBorderColor(Color.TRANSPARENT);
        crosshairStyle.setTooltipBackgroundColor(Color.TRANSPARENT);
        // ContextCompat.getColor resolves the colour resource through the given context, working
        // across Android API levels.
        crosshairStyle.setLineColor(ContextCompat.getColor(context, R.color.white_fifty_transp));
        // getDimension returns the dimension resource converted to pixels for the current display
        // density, as a float.
        crosshairStyle.setLineWidth(context.getResources().getDimension(R.dimen.crosshair_vertical_line_width));
    }
}
