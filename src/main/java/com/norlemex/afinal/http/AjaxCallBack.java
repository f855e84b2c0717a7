/*
 * Subclasses override only the outcome they care about; T is the type the result is delivered as.
 */
package com.norlemex.afinal.http;

/**
 * Result of a request, delivered on the main thread. Both methods do nothing unless overridden.
 */
public abstract class AjaxCallBack<T> {
	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
