/*
 * Shows today's appointment list, fetched under the type "today", and opens the patient details
 * when a row is tapped. Each successful reply replaces the contents of list, refreshes the adapter
 * and broadcasts the row count to MainActivity's action tagged "today". The receiver for this
 * class's own action is registered in onCreate before the first load and removed in onDestroy; any
 * matching broadcast reloads. Back shows an exit confirmation instead of closing directly.
 */
package com.norlemex.dictor.app.activity.today;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norlemex.afinal.FinalActivity;
import com.norlemex.afinal.FinalDialog;
import com.norlemex.afinal.annotation.view.ViewInject;
import com.norlemex.afinal.http.AjaxCallBack;
import com.norlemex.afinal.http.AjaxParams;
import com.norlemex.dictor.app.HttpConfig;
import com.norlemex.dictor.app.activity.MainActivity;
import com.norlemex.dictor.app.activity.R;
import com.norlemex.dictor.app.activity.patient.PatientInfoActivity;
import com.norlemex.dictor.app.adapter.BookingListAdapter;
import com.norlemex.dictor.app.bean.OrderInfoBean;
import com.norlemex.dictor.app.net.NetUtils;

import java.util.ArrayList;
import java.util.List;

public class TodayActivity extends FinalActivity {

	@ViewInject(id = R.id.pullToRefreshListView)
	PullToRefreshListView pullToRefreshListView;
	/**
	 * Changed only in place with clear and addAll, never reassigned, so the adapter and the click
	 * handler always read the same object.
	 */
	private List<OrderInfoBean> list = new ArrayList<OrderInfoBean>();
	/**
	 * Action this screen listens for; a broadcast carrying it makes the screen reload.
	 */
	public static final String MAIN_BROADCASTRECEIVER_ACTION = "com.norlemex.dictor.app.activity.today.TodayActivity";
	private BookingListAdapter bookingListAdapter;
	@Override
	protected void onCreate(Bundle savedInstancesState) {
		super.onCreate(savedInstancesState);
		setContentView(R.layout.activity_appointment);
		registerBroadcastReceiver();
		// Builds the adapter that getData's success handler notifies, so it must run before the
		// first load.
		initListView();
		getData();
	}

	private void initListView() {
		bookingListAdapter = new BookingListAdapter(this, list, 2);
		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setAdapter(bookingListAdapter);
		listView.setDivider(null);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getData();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent= new  Intent(TodayActivity.this,PatientInfoActivity.class);
				// ListView positions count the pull-to-refresh header first, so position 1 is the
				// first order and one is subtracted.
				intent.putExtra("orderInfo", list.get(position-1));
				intent.putExtra("type", "today");
				startActivity(intent);
			}
		});
	}

	private void getData() {
		AjaxParams params = new AjaxParams();
		// The value "today" is what separates this call from the other screens' calls to the same
		// list endpoint.
		params.put("type", "today");
		NetUtils.getIntence(this).getResultWithKey(HttpConfig.getinstance().APPOINTMENT_REMINDER_LIST,  params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String response) {
				List<OrderInfoBean> orderInfos = JSON.parseArray(response, OrderInfoBean.class);
				// Cleared as the reply arrives, so the list holds only the latest response.
				list.clear();
				list.addAll(orderInfos);
				bookingListAdapter.notifyDataSetChanged();
				// Ends the pull-to-refresh indicator on success, as the failure handler does on
				// failure.
				pullToRefreshListView.onRefreshComplete();
				// Equal to the list's size, since the list was just replaced by this reply.
				sendCountToMain(orderInfos.size());
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// On failure the list keeps the rows of the last successful reply.
				pullToRefreshListView.onRefreshComplete();
			}
		});
	}

	private void sendCountToMain(final int count) {
		Intent intent = new Intent(MainActivity.MAIN_BROADCASTRECEIVER_ACTION);
		// Tags the count with the screen it belongs to.
		intent.putExtra("type", "today");
		intent.putExtra("count", count);
		sendBroadcast(intent);
	}


	/**
	 * Any broadcast matching MAIN_BROADCASTRECEIVER_ACTION triggers a full reload.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getData();
		}
	};

	private void registerBroadcastReceiver() {
		final IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(MAIN_BROADCASTRECEIVER_ACTION);
		// Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
		// registered throws, so the two calls must stay balanced.
		registerReceiver(mBroadcastReceiver, intentfilter);
	}

	private void unRegisterBroadcastReceiver() {
		unregisterReceiver(mBroadcastReceiver);
	}
	
	@Override
	public void onDestroy() {
		unRegisterBroadcastReceiver();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The dialog's listener is the only path here that finishes the activity.
			FinalDialog.getInstance(TodayActivity.this).showDialog("退出提示", "是否退出程序?", "确定", "取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			// Returning true consumes the back key, so the screen only closes through the dialog.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
	
}
