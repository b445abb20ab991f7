/*
 * Wraps a list of ReadingPeriod entries. The constructor and setter keep the caller's list rather
 * than a copy, and null is accepted.
 */
package com.velvivia.senseye.models.common;

import java.io.Serializable;
import java.util.List;

public class Readings implements Serializable {

	private List<ReadingPeriod> periods;

	public List<ReadingPeriod> getPeriods() {
		return periods;
	}

	public void setPeriods(List<ReadingPeriod> periods) {
		this.periods = periods;
	}

	public Readings(List<ReadingPeriod> periods) {
		this.periods = periods;
	}
}
