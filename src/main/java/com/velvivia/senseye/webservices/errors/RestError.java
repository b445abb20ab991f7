package com.velvivia.senseye.webservices.errors;

import com.velvivia.senseye.models.common.Meta;

/**
 * Error body of a backend answer (Retrofit 1 path), carrying its result code.
 */
public class RestError {

	private Meta meta;

	public Meta getMeta() {
		return meta;
	}
}
