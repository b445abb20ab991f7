/*
 * Holds one tariff period's contracted power, prices, consumption, reactive-energy figures and
 * costs, all as text, plus a list of per-device cost entries. Jackson fills it through the
 * snake_case setters and skips JSON keys it does not know. writeToParcel and the Parcel
 * constructor copy it between Android components, and both must visit the same fields in the same
 * order. CREATOR is the entry point the Parcel framework uses to rebuild single instances and
 * arrays.
 */
package com.velvivia.senseye.models.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Period implements Parcelable {

	/**
	 * Every figure is kept as a String exactly as received; nothing here parses, validates or
	 * rounds it.
	 */
	private String contracted_power;
	private String energy_price;
	private String energy_consumption;
	private String maximeter;
	private String power_price;
	private String power_to_invoice;
	private String reactive_energy_consumption;
	private String reactive_energy_excess;
	private String reactive_energy_excess_cost;
	private String reactive_energy_price;
	private String total_energy_cost;
	private String total_power_cost;
	private String active_power_excess;

	public String getActive_power_excess() {
		return active_power_excess;
	}

	public void setActive_power_excess(String active_power_excess) {
		this.active_power_excess = active_power_excess;
	}

	/**
	 * Declared among the accessors but parcelled fourth, right after power_price. A null list
	 * stays null through a Parcel round trip, because writeTypedList writes a null marker and
	 * createTypedArrayList returns null for it.
	 */
	private List<CostDevice> costs_by_device;

	public List<CostDevice> getCosts_by_device() {
		return costs_by_device;
	}

	public void setCosts_by_device(List<CostDevice> costs_by_device) {
		this.costs_by_device = costs_by_device;
	}

	public String getEnergy_consumption() {
		return energy_consumption;
	}

	public void setEnergy_consumption(String energy_consumption) {
		this.energy_consumption = energy_consumption;
	}

	public String getMaximeter() {
		return maximeter;
	}

	public void setMaximeter(String maximeter) {
		this.maximeter = maximeter;
	}

	public String getPower_to_invoice() {
		return power_to_invoice;
	}

	public void setPower_to_invoice(String power_to_invoice) {
		this.power_to_invoice = power_to_invoice;
	}

	public String getReactive_energy_consumption() {
		return reactive_energy_consumption;
	}

	public void setReactive_energy_consumption(String reactive_energy_consumption) {
		this.reactive_energy_consumption = reactive_energy_consumption;
	}

	public String getReactive_energy_excess() {
		return reactive_energy_excess;
	}

	public void setReactive_energy_excess(String reactive_energy_excess) {
		this.reactive_energy_excess = reactive_energy_excess;
	}

	public String getReactive_energy_excess_cost() {
		return reactive_energy_excess_cost;
	}

	public void setReactive_energy_excess_cost(String reactive_energy_excess_cost) {
		this.reactive_energy_excess_cost = reactive_energy_excess_cost;
	}

	public String getReactive_energy_price() {
		return reactive_energy_price;
	}

	public void setReactive_energy_price(String reactive_energy_price) {
		this.reactive_energy_price = reactive_energy_price;
	}

	public String getTotal_energy_cost() {
		return total_energy_cost;
	}

	public void setTotal_energy_cost(String total_energy_cost) {
		this.total_energy_cost = total_energy_cost;
	}

	public String getTotal_power_cost() {
		return total_power_cost;
	}

	public void setTotal_power_cost(String total_power_cost) {
		this.total_power_cost = total_power_cost;
	}

	public void setContracted_power(String contracted_power) {
		this.contracted_power = contracted_power;
	}

	public void setEnergy_price(String energy_price) {
		this.energy_price = energy_price;
	}



	public String getContracted_power() {
		return contracted_power;
	}

	public String getEnergy_price() {
		return energy_price;
	}

	public void setPower_price(String power_price) {
		this.power_price = power_price;
	}

	public String getPower_price() {
		return power_price;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.contracted_power);
		dest.writeString(this.energy_price);
		dest.writeString(this.power_price);
		dest.writeTypedList(this.costs_by_device);
		dest.writeString(this.energy_consumption);
		dest.writeString(this.maximeter);
		dest.writeString(this.power_to_invoice);
		dest.writeString(this.reactive_energy_consumption);
		dest.writeString(this.reactive_energy_excess);
		dest.writeString(this.reactive_energy_excess_cost);
		dest.writeString(this.reactive_energy_price);
		dest.writeString(this.total_energy_cost);
		dest.writeString(this.total_power_cost);
		dest.writeString(this.active_power_excess);
	}

	/**
	 * Jackson uses this constructor to build an empty instance before calling the setters.
	 */
	public Period() {
	}

	protected Period(Parcel in) {
		this.contracted_power = in.readString();
		this.energy_price = in.readString();
		this.power_price = in.readString();
		// Each CostDevice is rebuilt through its own CREATOR, so this read depends on CostDevice
		// reading back exactly what it wrote.
		this.costs_by_device = in.createTypedArrayList(CostDevice.CREATOR);
		this.energy_consumption = in.readString();
		this.maximeter = in.readString();
		this.power_to_invoice = in.readString();
		this.reactive_energy_consumption = in.readString();
		this.reactive_energy_excess = in.readString();
		this.reactive_energy_excess_cost = in.readString();
		this.reactive_energy_price = in.readString();
		this.total_energy_cost = in.readString();
		this.total_power_cost = in.readString();
		this.active_power_excess = in.readString();
	}

	/**
	 * createFromParcel delegates to the protected constructor; newArray only allocates a
	 * null-filled array of the requested size.
	 */
	public static final Parcelable.Creator<Period> CREATOR = new Parcelable.Creator<Period>() {
		@Override
		public Period createFromParcel(Parcel source) {
			return new Period(source);
		}

		@Override
		public Period[] newArray(int size) {
			return new Period[size];
		}
	};
}
