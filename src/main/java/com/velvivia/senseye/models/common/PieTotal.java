/*
 * Carries seven cost figures as strings: electric tax, rental, tax, energy, power, reactive-energy
 * excess and total. They are set all at once by the constructor or one by one through the setters.
 */
package com.velvivia.senseye.models.common;

import java.io.Serializable;

public class PieTotal implements Serializable {

	public static final String TAG = "PieTotal";
	private String electricTaxCost;
	private String rentalCost;
	private String taxCost;
	private String energyCosts;
	private String powerCosts;
	private String reactiveEnergyExcessCost;
	/**
	 * totalCost is stored as given; nothing here computes it from, or checks it against, the other
	 * six fields.
	 */
	private String totalCost;

	public String getElectricTaxCost() {
		return electricTaxCost;
	}

	public void setElectricTaxCost(String electricTaxCost) {
		this.electricTaxCost = electricTaxCost;
	}

	public String getRentalCost() {
		return rentalCost;
	}

	public void setRentalCost(String rentalCost) {
		this.rentalCost = rentalCost;
	}

	public String getTaxCost() {
		return taxCost;
	}

	public void setTaxCost(String taxCost) {
		this.taxCost = taxCost;
	}

	public String getTotalCost() {
		return totalCost;
	}

	public void setTotalCost(String totalCost) {
		this.totalCost = totalCost;
	}

	public String getEnergyCosts() {
		return energyCosts;
	}

	public void setEnergyCosts(String energyCosts) {
		this.energyCosts = energyCosts;
	}

	public String getPowerCosts() {
		return powerCosts;
	}

	public void setPowerCosts(String powerCosts) {
		this.powerCosts = powerCosts;
	}

	public String getReactiveEnergyExcessCost() {
		return reactiveEnergyExcessCost;
	}

	public void setReactiveEnergyExcessCost(String reactiveEnergyExcessCost) {
		this.reactiveEnergyExcessCost = reactiveEnergyExcessCost;
	}

	/**
	 * All seven parameters are Strings, so passing them in the wrong order still compiles. The
	 * order is electricTaxCost, rentalCost, taxCost, energyCosts, powerCosts,
	 * reactiveEnergyExcessCost, totalCost, and swapping two silently mislabels the amounts.
	 */
	public PieTotal(String electricTaxCost, String rentalCost, String taxCost, String energyCosts, String powerCosts, String reactiveEnergyExcessCost, String totalCost) {
		this.electricTaxCost = electricTaxCost;
		this.rentalCost = rentalCost;
		this.taxCost = taxCost;
		this.energyCosts = energyCosts;
		this.powerCosts = powerCosts;
		this.reactiveEnergyExcessCost = reactiveEnergyExcessCost;
		this.totalCost = totalCost;
	}
}
