/*
 * Two click hooks, each called with an item position.
 */
package com.norlemex.dictor.app.activity;

public interface CallBack {
	public void onclick(int position);

	public void onOtherclick(int position);
}
