/*
 * Describes the patient on an order: name, gender, phone numbers, age, home address, the disease
 * and its description, and report images as CheckItemsBean entries. Every field, age and gender
 * included, is text, so any numeric check must parse it first.
 */
package com.norlemex.dictor.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The patient of an order. gender "0" is male.
 */
public class PatientBean implements Serializable {
	private String fullName;
	/**
	 * Compare with equals, not ==, since it is a String; only the exact text "0" is male, so null
	 * and any other text fall to the other case.
	 */
	private String gender;
	private String mobile;
	private String agentMoble;
	private String age;
	private String residenceAddress;
	private String diseaseName;
	private String diseaseDes;
	/**
	 * No initial value, so null when the reply has no reports; check before iterating.
	 */
	private List<CheckItemsBean> patientReports;

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAgentMoble() {
		return agentMoble;
	}

	public void setAgentMoble(String agentMoble) {
		this.agentMoble = agentMoble;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getResidenceAddress() {
		return residenceAddress;
	}

	public void setResidenceAddress(String residenceAddress) {
		this.residenceAddress = residenceAddress;
	}

	public String getDiseaseName() {
		return diseaseName;
	}

	public void setDiseaseName(String diseaseName) {
		this.diseaseName = diseaseName;
	}

	public String getDiseaseDes() {
		return diseaseDes;
	}

	public void setDiseaseDes(String diseaseDes) {
		this.diseaseDes = diseaseDes;
	}

	public List<CheckItemsBean> getPatientReports() {
		return patientReports;
	}

	public void setPatientReports(List<CheckItemsBean> patientReports) {
		this.patientReports = patientReports;
	}
}
