/*
 * Subclasses call setContentView once, in onCreate. Injection runs before initTitleView, so an
 * override of initTitleView can already use the injected title views.
 */
package com.norlemex.afinal;

import android.app.Activity;
import android.view.View;

/**
 * Base screen: after setContentView, fills the @ViewInject fields and wires their clicks, then
 * calls initTitleView().
 */
public class FinalActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// This must follow super.setContentView; before the layout is inflated, findViewById
		// returns null for every annotated field.
		ViewInjector.inject(this);
		initTitleView();
	}

	/** Sets up the title bar; screens override it. */
	public void initTitleView() {
	}

	/** Click target of the title bar's views; screens override it. */
	public void titlleOnClick(View v) {
	}
}
