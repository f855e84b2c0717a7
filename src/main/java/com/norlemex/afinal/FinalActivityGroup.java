/*
 * Injection runs in the same order as in FinalActivity, but there is no initTitleView step, so
 * subclasses set up their title themselves after setContentView.
 */
package com.norlemex.afinal;

import android.app.ActivityGroup;

/**
 * ActivityGroup with the same view injection as FinalActivity.
 */
@SuppressWarnings("deprecation")
public class FinalActivityGroup extends ActivityGroup {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		ViewInjector.inject(this);
	}
}
