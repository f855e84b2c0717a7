/*
 * Gathers calls used from several screens: the profile and disease-list requests go through
 * NetUtils, exitLogin clears the login state and swaps to the login screen, and getOrderStatus
 * maps a status number to its label.
 */
package com.norlemex.dictor.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.norlemex.afinal.http.AjaxCallBack;
import com.norlemex.afinal.http.AjaxParams;
import com.norlemex.dictor.app.ActivityUtils;
import com.norlemex.dictor.app.HttpConfig;
import com.norlemex.dictor.app.UserInfoConfig;
import com.norlemex.dictor.app.activity.user.LoginActivity;
import com.norlemex.dictor.app.bean.DictorInfoBean;
import com.norlemex.dictor.app.net.NetUtils;

/**
 * Requests and helpers shared by several screens.
 */
public class MidHander {
	/**
	 * Position is the status number, so entries must stay in the order getOrderStatus documents.
	 */
	private static final String[] ORDER_STATUS = { "新请求", "已接受", "已忽略", "已支付", "待会诊", "已会诊", "已完成", "已评价",
			"已取消", "已退款" };

	/**
	 * Loads the expert's profile; null when the server has none (empty reply).
	 */
	public static void getDictorInfo(Context context, final AjaxCallBack<DictorInfoBean> callBack) {
		// Uses the keyed request, so it needs a stored user and an Activity context.
		NetUtils.getIntence(context).getResultWithKey(HttpConfig.getinstance().GET_DICTOR_INFO, new AjaxParams(),
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						// A blank reply gives null rather than an empty bean; a reply that is not
						// valid JSON makes fastjson throw inside this main-thread callback.
						callBack.onSuccess(t == null || t.trim().isEmpty() ? null : JSON.parseObject(t, DictorInfoBean.class));
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						callBack.onFailure(t, errorNo, strMsg);
					}
				});
	}

	public static void getDiseaseList(Context context, AjaxCallBack<String> callBack) {
		// Unkeyed, and the raw reply text is passed on unparsed.
		NetUtils.getIntence(context).getResult(HttpConfig.getinstance().DISEASELIST, new AjaxParams(), callBack);
	}

	/**
	 * Forgets the stored user, closes the main screen and the caller, and opens the login screen.
	 */
	public static void exitLogin(Activity activity) {
		UserInfoConfig.clearUserInfo(activity);
		UserInfoConfig.isLogined = false;
		ActivityUtils.finishExitActivity();
		// The login screen starts before finish, so it opens while the caller closes.
		activity.startActivity(new Intent(activity, LoginActivity.class));
		activity.finish();
	}

	/**
	 * Label of an order status 0-9: 0 new request, 1 accepted, 2 ignored, 3 paid, 4 awaiting
	 * consultation, 5 consulted, 6 done, 7 rated, 8 cancelled, 9 refunded.
	 */
	public static String getOrderStatus(int status) {
		// For example 3 gives the paid label, while -1 or 10 gives an empty string rather than
		// throwing.
		return status >= 0 && status < ORDER_STATUS.length ? ORDER_STATUS[status] : "";
	}
}
