/*
 * Holds a single report image address for a patient; PatientBean keeps a list of these as its
 * reports.
 */
package com.norlemex.dictor.app.bean;

import java.io.Serializable;

/**
 * One report image of a patient.
 */
public class CheckItemsBean implements Serializable {
	private String report_url;

	public String getReport_url() {
		return report_url;
	}

	public void setReport_url(String report_url) {
		this.report_url = report_url;
	}
}
