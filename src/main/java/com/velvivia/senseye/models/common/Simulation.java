/*
 * Holds a simulation's figures as text: start and end date, day count, month and year numbers, and
 * tax, rental, power, energy, reactive-excess and total costs. It also holds the devices involved
 * and a per-period breakdown as Period objects. Jackson fills it through the snake_case setters
 * and ignores unknown JSON keys. writeToParcel and the Parcel constructor move it between Android
 * components and must stay in lockstep. Of its CoreEntity methods, both shown here return null.
 */
package com.velvivia.senseye.models.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.velvivia.senseye.models.CoreEntity;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Simulation implements Parcelable, CoreEntity {

	/**
	 * All scalar values, dates and counts included, are Strings as received; nothing here parses
	 * them or checks that start_date precedes end_date.
	 */
	private String days_between;
	private List<Device> devices;
	private String electric_tax_cost;
	private String end_date;
	private String month_number;
	/**
	 * Each Period carries its own per-device cost list, so a parcelled Simulation nests two levels
	 * of typed lists.
	 */
	private List<Period> periods;
	private String rental_cost;
	private String start_date;
	private String tax_cost;
	private String total_cost;
	private String total_power_costs;
	private String total_energy_costs;
	private String total_reactive_energy_excess_cost;
	private String year_number;

	public String getDays_between() {
		return days_between;
	}

	public void setDays_between(String days_between) {
		this.days_between = days_between;
	}

	public List<Device> getDevices() {
		return devices;
	}

	public void setDevices(List<Device> devices) {
		this.devices = devices;
	}

	public String getElectric_tax_cost() {
		return electric_tax_cost;
	}

	public void setElectric_tax_cost(String electric_tax_cost) {
		this.electric_tax_cost = electric_tax_cost;
	}

	public String getEnd_date() {
		return end_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

	public String getMonth_number() {
		return month_number;
	}

	public void setMonth_number(String month_number) {
		this.month_number = month_number;
	}

	public List<Period> getPeriods() {
		return periods;
	}

	public void setPeriods(List<Period> periods) {
		this.periods = periods;
	}

	public String getRental_cost() {
		return rental_cost;
	}

	public void setRental_cost(String rental_cost) {
		this.rental_cost = rental_cost;
	}

	public String getStart_date() {
		return start_date;
	}

	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}

	public String getTax_cost() {
		return tax_cost;
	}

	public void setTax_cost(String tax_cost) {
		this.tax_cost = tax_cost;
	}

	public String getTotal_cost() {
		return total_cost;
	}

	public void setTotal_cost(String total_cost) {
		this.total_cost = total_cost;
	}

	public String getTotal_energy_costs() {
		return total_energy_costs;
	}

	public void setTotal_energy_costs(String total_energy_costs) {
		this.total_energy_costs = total_energy_costs;
	}

	public String getTotal_power_costs() {
		return total_power_costs;
	}

	public void setTotal_power_costs(String total_power_costs) {
		this.total_power_costs = total_power_costs;
	}

	public String getTotal_reactive_energy_excess_cost() {
		return total_reactive_energy_excess_cost;
	}

	public void setTotal_reactive_energy_excess_cost(String total_reactive_energy_excess_cost) {
		this.total_reactive_energy_excess_cost = total_reactive_energy_excess_cost;
	}

	public String getYear_number() {
		return year_number;
	}

	public void setYear_number(String year_number) {
		this.year_number = year_number;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields go out in declaration order. devices and periods are written as typed lists, so
		// each element's own writeToParcel runs here, and a null list is kept as null.
		dest.writeString(this.days_between);
		dest.writeTypedList(this.devices);
		dest.writeString(this.electric_tax_cost);
		dest.writeString(this.end_date);
		dest.writeString(this.month_number);
		dest.writeTypedList(this.periods);
		dest.writeString(this.rental_cost);
		dest.writeString(this.start_date);
		dest.writeString(this.tax_cost);
		dest.writeString(this.total_cost);
		dest.writeString(this.total_power_costs);
		dest.writeString(this.total_energy_costs);
		dest.writeString(this.total_reactive_energy_excess_cost);
		dest.writeString(this.year_number);
	}

	protected Simulation(Parcel in) {
		this.days_between = in.readString();
		// Device.CREATOR and Period.CREATOR must read exactly what their classes wrote, or every
		// later field in this Parcel is misread.
		this.devices = in.createTypedArrayList(Device.CREATOR);
		this.electric_tax_cost = in.readString();
		this.end_date = in.readString();
		this.month_number = in.readString();
		this.periods = in.createTypedArrayList(Period.CREATOR);
		this.rental_cost = in.readString();
		this.start_date = in.readString();
		this.tax_cost = in.readString();
		this.total_cost = in.readString();
		this.total_power_costs = in.readString();
		this.total_energy_costs = in.readString();
		this.total_reactive_energy_excess_cost = in.readString();
		this.year_number = in.readString();
	}

	public static final Parcelable.Creator<Simulation> CREATOR = new Parcelable.Creator<Simulation>() {
		@Override
		public Simulation createFromParcel(Parcel source) {
			return new Simulation(source);
		}

		@Override
		public Simulation[] newArray(int size) {
			return new Simulation[size];
		}
	};

	/**
	 * Jackson uses this constructor before the setters run; the Parcel constructor is protected
	 * and is reached through CREATOR.
	 */
	public Simulation() {
	}

	@Override
	public String getEntityId() {
		// Returns null, so callers of getEntityId must handle a null id from a Simulation.
		return null;
	}

	@Override
	public String getName() {
		return null;
	}
}
