/*
 * Holds an order's payment state, payment time and two amounts as floats; to total the amounts
 * without binary rounding error, add them through CalculationUtils.addByFloat.
 */
package com.norlemex.dictor.app.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * The pay record of an order. payStatus 1 is paid.
 */
public class OrderPayBean implements Serializable {
	/**
	 * A primitive int, so a missing value reads as 0, which is not the paid value.
	 */
	private int payStatus;
	private Date payTime;
	private float diagnosisMoney;
	private float appointmentMoney;

	public int getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(int payStatus) {
		this.payStatus = payStatus;
	}

	public Date getPayTime() {
		return payTime;
	}

	public void setPayTime(Date payTime) {
		this.payTime = payTime;
	}

	public float getDiagnosisMoney() {
		return diagnosisMoney;
	}

	public void setDiagnosisMoney(float diagnosisMoney) {
		this.diagnosisMoney = diagnosisMoney;
	}

	public float getAppointmentMoney() {
		return appointmentMoney;
	}

	public void setAppointmentMoney(float appointmentMoney) {
		this.appointmentMoney = appointmentMoney;
	}
}
