/*
 * Plain fields with getters and setters. FinalDb stores id, title and orderContent as TEXT and
 * time, createTime and alarmed as INTEGER, with id as the primary key.
 */
package com.norlemex.dictor.app.activity.alarm;

/**
 * A reminder as FinalDb stores it (database "alarm"), one row per order.
 */
public class AlarmBean {
	/** The order number. */
	private String id;
	/** When the reminder fires, epoch millis. */
	private long time;
	/** When the reminder was set, epoch millis. */
	private long createTime;
	/**
	 * The reminder's title text, stored as a TEXT column.
	 */
	private String title;
	/** The order as JSON. */
	private String orderContent;
	/** Set by AlarmReceiver once the reminder's notification was posted. */
	private boolean alarmed;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOrderContent() {
		return orderContent;
	}

	public void setOrderContent(String orderContent) {
		this.orderContent = orderContent;
	}

	/**
	 * Stored as 1 or 0, and false for a newly built bean, so a fresh reminder counts as not yet
	 * notified.
	 */
	public boolean isAlarmed() {
		return alarmed;
	}

	public void setAlarmed(boolean alarmed) {
		this.alarmed = alarmed;
	}
}
