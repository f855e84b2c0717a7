package com.norlemex.afinal;

import android.app.ActivityGroup;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

/**
 * ActivityGroup with the same view injection as FinalActivity.
 */
@SuppressWarnings("deprecation")
public class FinalActivityGroup extends ActivityGroup {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		afterContentView();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		afterContentView();
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		super.setContentView(view, params);
		afterContentView();
	}

	private void afterContentView() {
		ViewInjector.inject(this, FinalActivityGroup.class);
		initTitleView();
	}

	/** Sets up the title bar; subclasses override it. */
	public void initTitleView() {
	}
}
