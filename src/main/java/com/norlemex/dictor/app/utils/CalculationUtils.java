/*
 * Sums through BigDecimals built from Float.toString text, rounding to float only once at the end.
 */
package com.norlemex.dictor.app.utils;

import java.math.BigDecimal;

public class CalculationUtils {
	/**
	 * Adds two amounts exactly as they are written: 0.1f + 0.2f gives 0.3f.
	 */
	public static float addByFloat(float a, float b) {
		return new BigDecimal(Float.toString(a)).add(new BigDecimal(Float.toString(b))).floatValue();
	}
}
