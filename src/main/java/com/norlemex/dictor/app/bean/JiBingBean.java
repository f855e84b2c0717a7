/*
 * Forms a tree of disease entries: a group's list holds its child entries, and checked records the
 * picker's selection. Unlike the other beans it is not Serializable, so it cannot be passed as a
 * Serializable extra.
 */
package com.norlemex.dictor.app.bean;

import java.util.List;

/**
 * A disease group or entry; groups hold their entries in list. checked is the picker's state.
 */
public class JiBingBean {
	private String code;
	private String name;
	/**
	 * No initial value, so null for entries whose reply has no list key; check before walking it.
	 */
	private List<JiBingBean> list;
	private boolean checked;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<JiBingBean> getList() {
		return list;
	}

	public void setList(List<JiBingBean> list) {
		this.list = list;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
