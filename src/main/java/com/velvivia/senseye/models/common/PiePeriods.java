/*
 * Holds rows of strings as nested lists; the constructor and setter store the caller's list
 * itself, so later changes to it show here.
 */
package com.velvivia.senseye.models.common;

import java.io.Serializable;
import java.util.List;

public class PiePeriods implements Serializable {

	private List<List<String>> periods;

	public List<List<String>> getPeriods() {
		return periods;
	}

	public void setPeriods(List<List<String>> periods) {
		this.periods = periods;
	}

	public PiePeriods(List<List<String>> periods) {
		this.periods = periods;
	}
}
