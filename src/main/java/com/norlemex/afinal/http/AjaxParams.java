/*
 * A LinkedHashMap keeps insertion order. Putting an existing key replaces its value but keeps the
 * key's first position.
 */
package com.norlemex.afinal.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form parameters of a request, kept in the order they were put.
 */
public class AjaxParams {
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public Map<String, String> getParams() {
		return params;
	}
}
