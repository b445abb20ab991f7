/*
 * Same nested-list holder for phases: the given list is stored uncopied, and its row lengths are
 * not checked.
 */
package com.velvivia.senseye.models.common;

import java.io.Serializable;
import java.util.List;

public class PiePhases implements Serializable {

	private List<List<String>> phases;

	public List<List<String>> getPhases() {
		return phases;
	}

	public void setPhases(List<List<String>> phases) {
		this.phases = phases;
	}

	public PiePhases(List<List<String>> phases) {
		this.phases = phases;
	}
}
