/*
 * Describes one consultation order as parsed from a reply: order number, patient, creation and
 * payment data, status, requested time and place, the arranged time and place, and the expert's
 * profile. It links PatientBean, OrderPayBean and DictorInfoBean, so a whole order passes as a
 * single Serializable extra. The today and needRemind flags carry no logic here; whoever sets or
 * reads them gives them meaning.
 */
package com.norlemex.dictor.app.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * A consultation order. orderTime is "start-end" in DateUtils' date form; orderStatusId labels come
 * from MidHander.getOrderStatus. needRemind is true until a stored reminder clears it.
 */
public class OrderInfoBean implements Serializable {
	private String oderNo;
	private PatientBean patient;
	private Date createTime;
	private String patientMessage;
	private OrderPayBean orderPay;
	/**
	 * Index into MidHander's label table; values outside 0-9 get an empty label, and a reply
	 * without it leaves 0, which reads as a new request.
	 */
	private int orderStatusId;
	/**
	 * Holds two yyyy.MM.dd dates joined by '-'; toDate trims each half, so spaces around the dash
	 * do not stop parsing.
	 */
	private String orderTime;
	private String orderAddress;
	/**
	 * A Date object, unlike orderTime; DateUtils.getStringTime formats it as yyyy.MM.dd HH:mm.
	 */
	private Date arrangementTime;
	private String arrangementAddress;
	private DictorInfoBean dictorInfo;
	/**
	 * A plain int flag with no meaning fixed here; a reply without it leaves 0.
	 */
	private int dicSure;
	private boolean today;
	/**
	 * Starts true for every new or parsed instance, since fastjson calls setNeedRemind only when
	 * the key is present.
	 */
	private boolean needRemind = true;

	public String getOderNo() {
		return oderNo;
	}

	public void setOderNo(String oderNo) {
		this.oderNo = oderNo;
	}

	public PatientBean getPatient() {
		return patient;
	}

	public void setPatient(PatientBean patient) {
		this.patient = patient;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getPatientMessage() {
		return patientMessage;
	}

	public void setPatientMessage(String patientMessage) {
		this.patientMessage = patientMessage;
	}

	public OrderPayBean getOrderPay() {
		return orderPay;
	}

	public void setOrderPay(OrderPayBean orderPay) {
		this.orderPay = orderPay;
	}

	public int getOrderStatusId() {
		return orderStatusId;
	}

	public void setOrderStatusId(int orderStatusId) {
		this.orderStatusId = orderStatusId;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getOrderAddress() {
		return orderAddress;
	}

	public void setOrderAddress(String orderAddress) {
		this.orderAddress = orderAddress;
	}

	public Date getArrangementTime() {
		return arrangementTime;
	}

	public void setArrangementTime(Date arrangementTime) {
		this.arrangementTime = arrangementTime;
	}

	public String getArrangementAddress() {
		return arrangementAddress;
	}

	public void setArrangementAddress(String arrangementAddress) {
		this.arrangementAddress = arrangementAddress;
	}

	public DictorInfoBean getDictorInfo() {
		return dictorInfo;
	}

	public void setDictorInfo(DictorInfoBean dictorInfo) {
		this.dictorInfo = dictorInfo;
	}

	public int getDicSure() {
		return dicSure;
	}

	public void setDicSure(int dicSure) {
		this.dicSure = dicSure;
	}

	public boolean isToday() {
		return today;
	}

	public void setToday(boolean today) {
		this.today = today;
	}

	public boolean isNeedRemind() {
		return needRemind;
	}

	public void setNeedRemind(boolean needRemind) {
		this.needRemind = needRemind;
	}
}
