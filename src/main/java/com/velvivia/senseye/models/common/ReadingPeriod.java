/*
 * Groups six text readings for one period: contracted power, maximeter, power to invoice, energy
 * consumption, reactive energy and active power excess. It can be Java-serialized on its own or
 * inside Readings.
 */
package com.velvivia.senseye.models.common;

import java.io.Serializable;

public class ReadingPeriod implements Serializable {

	public static final String TAG = "ReadingPeriod";

	private String contractedPower;
	private String maximeter;
	private String powerToInvoice;
	private String energyConsumption;
	private String reactiveEnergy;
	private String activePowerExcess;

	public String getContractedPower() {
		return contractedPower;
	}

	public void setContractedPower(String contractedPower) {
		this.contractedPower = contractedPower;
	}

	public String getMaximeter() {
		return maximeter;
	}

	public void setMaximeter(String maximeter) {
		this.maximeter = maximeter;
	}

	public String getPowerToInvoice() {
		return powerToInvoice;
	}

	public void setPowerToInvoice(String powerToInvoice) {
		this.powerToInvoice = powerToInvoice;
	}

	public String getEnergyConsumption() {
		return energyConsumption;
	}

	public void setEnergyConsumption(String energyConsumption) {
		this.energyConsumption = energyConsumption;
	}

	public String getReactiveEnergy() {
		return reactiveEnergy;
	}

	public void setReactiveEnergy(String reactiveEnergy) {
		this.reactiveEnergy = reactiveEnergy;
	}

	public String getActivePowerExcess() {
		return activePowerExcess;
	}

	public void setActivePowerExcess(String activePowerExcess) {
		this.activePowerExcess = activePowerExcess;
	}

	/**
	 * Parameter order differs from field order. The third argument is activePowerExcess, followed
	 * by powerToInvoice, energyConsumption and reactiveEnergy. Because all six are Strings, a
	 * caller that follows field order still compiles but stores values under the wrong names.
	 */
	public ReadingPeriod(String contractedPower, String maximeter, String activePowerExcess, String powerToInvoice, String energyConsumption, String reactiveEnergy) {
		this.contractedPower = contractedPower;
		this.maximeter = maximeter;
		this.powerToInvoice = powerToInvoice;
		this.energyConsumption = energyConsumption;
		this.reactiveEnergy = reactiveEnergy;
		this.activePowerExcess = activePowerExcess;
	}
}
