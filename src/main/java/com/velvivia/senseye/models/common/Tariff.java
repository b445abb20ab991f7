/*
 * Describes a tariff: its ids, display names, tax and rental values, counts of contracted powers
 * and prices, power limits, billing day and excess-charge settings. It also nests Dashboard,
 * Language, Period and Simulation objects. Jackson fills it through the setters and skips JSON
 * keys it does not recognise. writeToParcel and the Parcel constructor carry the whole tree
 * between Android components, including each Period's device costs and each Simulation's periods
 * and devices. Both must list the twenty-four fields in the same order. CoreEntity's two methods
 * return null here.
 */
package com.velvivia.senseye.models.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.velvivia.senseye.models.CoreEntity;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Tariff implements Parcelable, CoreEntity {


	private String classification_displayName;
	private String country_displayName;
	private Dashboard dashboard;
	private String elec_tax;
	private String id_country;
	private String id_dashboard;
	private String id_tariff;
	private Language language;
	/**
	 * These three values are kept as text and are not checked against the size of periods or any
	 * other list.
	 */
	private String num_contracted_powers;
	private String num_energy_prices;
	private String num_power_prices;
	private List<Period> periods;
	private String rental;
	private String tariff_description;
	private String tariff_displayName;
	private String tax;
	/**
	 * name has no setter or getter here; writeToParcel and the Parcel constructor are the shown
	 * code that touch it.
	 */
	private String name;
	private List<Simulation> simulations;
	/**
	 * billingDay is the one camelCase field, so under Jackson's default naming its JSON key is
	 * billingDay, not billing_day.
	 */
	private String billingDay;
	private String max_power;
	private String min_power;
	/**
	 * custom, charge_excess_power and charge_excess_reactive are stored as given; no boolean or
	 * number parsing happens here.
	 */
	private String custom;
	private String charge_excess_power;
	private String charge_excess_reactive;

	public String getCustom() {
		return custom;
	}

	public void setCustom(String custom) {
		this.custom = custom;
	}

	public String getCharge_excess_reactive() {
		return charge_excess_reactive;
	}

	public void setCharge_excess_reactive(String charge_excess_reactive) {
		this.charge_excess_reactive = charge_excess_reactive;
	}

	public String getCharge_excess_power() {
		return charge_excess_power;
	}

	public void setCharge_excess_power(String charge_excess_power) {
		this.charge_excess_power = charge_excess_power;
	}

	public Dashboard getDashboard() {
		return dashboard;
	}

	public void setDashboard(Dashboard dashboard) {
		this.dashboard = dashboard;
	}

	public List<Simulation> getSimulations() {
		return simulations;
	}

	public void setSimulations(List<Simulation> simulations) {
		this.simulations = simulations;
	}

	public String getClassification_displayName() {
		return classification_displayName;
	}

	public void setClassification_displayName(String classification_displayName) {
		this.classification_displayName = classification_displayName;
	}

	public String getCountry_displayName() {
		return country_displayName;
	}

	public void setCountry_displayName(String country_displayName) {
		this.country_displayName = country_displayName;
	}

	public String getElec_tax() {
		return elec_tax;
	}

	public void setElec_tax(String elec_tax) {
		this.elec_tax = elec_tax;
	}

	public String getId_country() {
		return id_country;
	}

	public void setId_country(String id_country) {
		this.id_country = id_country;
	}

	public String getId_dashboard() {
		return id_dashboard;
	}

	public void setId_dashboard(String id_dashboard) {
		this.id_dashboard = id_dashboard;
	}

	public String getId_tariff() {
		return id_tariff;
	}

	public void setId_tariff(String id_tariff) {
		this.id_tariff = id_tariff;
	}

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public String getNum_contracted_powers() {
		return num_contracted_powers;
	}

	public void setNum_contracted_powers(String num_contracted_powers) {
		this.num_contracted_powers = num_contracted_powers;
	}

	public String getNum_energy_prices() {
		return num_energy_prices;
	}

	public void setNum_energy_prices(String num_energy_prices) {
		this.num_energy_prices = num_energy_prices;
	}

	public String getNum_power_prices() {
		return num_power_prices;
	}

	public void setNum_power_prices(String num_power_prices) {
		this.num_power_prices = num_power_prices;
	}

	public List<Period> getPeriods() {
		return periods;
	}

	public void setPeriods(List<Period> periods) {
		this.periods = periods;
	}

	public String getRental() {
		return rental;
	}

	public void setRental(String rental) {
		this.rental = rental;
	}

	public String getTariff_description() {
		return tariff_description;
	}

	public void setTariff_description(String tariff_description) {
		this.tariff_description = tariff_description;
	}

	public String getTariff_displayName() {
		return tariff_displayName;
	}

	public void setTariff_displayName(String tariff_displayName) {
		this.tariff_displayName = tariff_displayName;
	}

	public String getTax() {
		return tax;
	}

	public void setTax(String tax) {
		this.tax = tax;
	}

	public String getBillingDay() {
		return billingDay;
	}

	public void setBillingDay(String billingDay) {
		this.billingDay = billingDay;
	}

	public String getMax_power() {
		return max_power;
	}

	public void setMax_power(String max_power) {
		this.max_power = max_power;
	}

	public String getMin_power() {
		return min_power;
	}

	public void setMin_power(String min_power) {
		this.min_power = min_power;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.classification_displayName);
		dest.writeString(this.country_displayName);
		// writeParcelable records the object's class name before its contents. A null Dashboard is
		// written as a null marker, and readParcelable turns it back into null.
		dest.writeParcelable(this.dashboard, flags);
		dest.writeString(this.elec_tax);
		dest.writeString(this.id_country);
		dest.writeString(this.id_dashboard);
		dest.writeString(this.id_tariff);
		dest.writeParcelable(this.language, flags);
		dest.writeString(this.num_contracted_powers);
		dest.writeString(this.num_energy_prices);
		dest.writeString(this.num_power_prices);
		// periods and simulations are typed lists. Every Simulation written here in turn writes
		// its own devices and periods, so one Tariff can carry a deep nested tree through the
		// Parcel.
		dest.writeTypedList(this.periods);
		dest.writeString(this.rental);
		dest.writeString(this.tariff_description);
		dest.writeString(this.tariff_displayName);
		dest.writeString(this.tax);
		// name is written between tax and simulations, and the constructor reads it at the same
		// position.
		dest.writeString(this.name);
		dest.writeTypedList(this.simulations);
		dest.writeString(this.billingDay);
		dest.writeString(this.max_power);
		dest.writeString(this.min_power);
		dest.writeString(this.custom);
		dest.writeString(this.charge_excess_power);
		dest.writeString(this.charge_excess_reactive);
	}

	/**
	 * Jackson creates instances with this constructor and then applies setters for the JSON keys
	 * present; absent keys leave their fields null.
	 */
	public Tariff() {
	}

	protected Tariff(Parcel in) {
		this.classification_displayName = in.readString();
		this.country_displayName = in.readString();
		// Dashboard's class loader is passed so the framework can find the class named in the
		// Parcel; Language uses its own loader below for the same reason.
		this.dashboard = in.readParcelable(Dashboard.class.getClassLoader());
		this.elec_tax = in.readString();
		this.id_country = in.readString();
		this.id_dashboard = in.readString();
		this.id_tariff = in.readString();
		this.language = in.readParcelable(Language.class.getClassLoader());
		this.num_contracted_powers = in.readString();
		this.num_energy_prices = in.readString();
		this.num_power_prices = in.readString();
		// Reading the Period and Simulation lists through their CREATORs depends on those classes
		// reading exactly what they wrote; any mismatch there shifts every later Tariff field.
		this.periods = in.createTypedArrayList(Period.CREATOR);
		this.rental = in.readString();
		this.tariff_description = in.readString();
		this.tariff_displayName = in.readString();
		this.tax = in.readString();
		this.name = in.readString();
		this.simulations = in.createTypedArrayList(Simulation.CREATOR);
		this.billingDay = in.readString();
		this.max_power = in.readString();
		this.min_power = in.readString();
		this.custom = in.readString();
		this.charge_excess_power = in.readString();
		this.charge_excess_reactive = in.readString();
	}

	/**
	 * createFromParcel delegates to the protected constructor; newArray allocates an array of
	 * nulls.
	 */
	public static final Creator<Tariff> CREATOR = new Creator<Tariff>() {
		@Override
		public Tariff createFromParcel(Parcel source) {
			return new Tariff(source);
		}

		@Override
		public Tariff[] newArray(int size) {
			return new Tariff[size];
		}
	};

	@Override
	public String getEntityId() {
		return null;
	}

	@Override
	public String getName() {
		return null;
	}
}
