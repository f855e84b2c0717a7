/*
 * Wraps AlertDialog and ProgressDialog creation so that at most one dialog per instance is on
 * screen. Every public show method builds a dialog and passes it to show, which dismisses the
 * previous one before storing and displaying the new one. The cancelable flag is instance state,
 * copied onto each dialog as it is shown. getInstance returns a new object on each call, so two
 * instances do not see each other's dialogs.
 */
package com.norlemex.afinal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Dialogs shown on the given activity. Each instance keeps the last dialog it showed, which
 * isShowing(), cannelProgressDialog() and closeDialog() act on.
 */
@SuppressWarnings("deprecation")
public class FinalDialog {
	private final Context context;
	private Dialog dialog;
	/**
	 * Starts as true, so the back key dismisses dialogs unless setCancelable(false) was called
	 * first.
	 */
	private boolean cancelable = true;

	private FinalDialog(Context context) {
		this.context = context;
	}

	public static FinalDialog getInstance(Context context) {
		return new FinalDialog(context);
	}

	public void showloadDialog(String message) {
		// The progress dialog shows only the message text and keeps spinning until closeDialog or
		// cannelProgressDialog dismisses it.
		ProgressDialog progress = new ProgressDialog(context);
		progress.setMessage(message);
		show(progress);
	}

	/** Applies to the current dialog and to those shown later. */
	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		if (dialog != null) {
			dialog.setCancelable(cancelable);
		}
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	public void cannelProgressDialog() {
		closeDialog();
	}

	/** The cancel button just closes the dialog. */
	public void showDialog(String title, String message, String okText, String cancelText,
			DialogInterface.OnClickListener okListener) {
		showDialog(title, message, okText, cancelText, okListener, null);
	}

	/**
	 * A null cancelListener still gives a button that dismisses the dialog, because AlertDialog
	 * buttons dismiss after any click; the five-argument overload relies on this.
	 */
	public void showDialog(String title, String message, String okText, String cancelText,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		show(new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(okText, okListener).setNegativeButton(cancelText, cancelListener).create());
	}

	public void showListItemDialog(String[] items, DialogInterface.OnClickListener listener) {
		// Tapping an item passes its index in items to the listener as the which argument.
		show(new AlertDialog.Builder(context).setItems(items, listener).create());
	}

	public void showViewDialog(View view) {
		show(new AlertDialog.Builder(context).setView(view).create());
	}

	public void closeDialog() {
		// The field keeps the dismissed dialog, so isShowing then reports false and a second call
		// only dismisses it again.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private void show(Dialog d) {
		// Dismissing first means a replaced dialog does not stay on screen behind the new one with
		// no reference left to close it.
		closeDialog();
		dialog = d;
		dialog.setCancelable(cancelable);
		dialog.show();
	}
}
