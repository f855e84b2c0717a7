/*
 * Shows booking requests fetched from the server under the type "request". Tapping a row opens the
 * patient details, and a row's secondary action ignores that order. The list field is the single
 * store: getData replaces its contents on each reply and doIgnore removes from it. Each change is
 * followed by notifyDataSetChanged and a broadcast of the new size to MainActivity's action. A
 * broadcast carrying this class's own action string reloads the list, and the back key asks before
 * finishing.
 */
package com.norlemex.dictor.app.activity.request;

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
import com.norlemex.dictor.app.activity.CallBack;
import com.norlemex.dictor.app.activity.MainActivity;
import com.norlemex.dictor.app.activity.R;
import com.norlemex.dictor.app.activity.patient.PatientInfoActivity;
import com.norlemex.dictor.app.adapter.BookingListAdapter;
import com.norlemex.dictor.app.bean.OrderInfoBean;
import com.norlemex.dictor.app.net.NetUtils;

import java.util.ArrayList;
import java.util.List;

public class RequestActivity extends FinalActivity {

	@ViewInject(id = R.id.pullToRefreshListView)
	PullToRefreshListView pullToRefreshListView;
	/**
	 * Only ever changed in place through clear, addAll and remove, never reassigned, so every
	 * handler here reads the same object that was handed to the adapter.
	 */
	private List<OrderInfoBean> list = new ArrayList<OrderInfoBean>();
	/**
	 * Action this screen listens for; any broadcast carrying it makes the screen fetch its list
	 * again.
	 */
	public static final String MAIN_BROADCASTRECEIVER_ACTION = "com.norlemex.dictor.app.activity.request.RequestActivity";
	private BookingListAdapter bookingListAdapter;
	@Override
	protected void onCreate(Bundle savedInstancesState) {
		super.onCreate(savedInstancesState);
		setContentView(R.layout.activity_appointment);
		registerBroadcastReceiver();
		// The adapter is created here, so this must come before getData, whose success handler
		// calls notifyDataSetChanged on it.
		initListView();
		getData();
	}

	private void initListView() {
		bookingListAdapter = new BookingListAdapter(this, list, 1);
		bookingListAdapter.setCallBack(new CallBack() {

			@Override
			public void onclick(int position) {
				Intent intent= new  Intent(RequestActivity.this, PatientInfoActivity.class);
				intent.putExtra("orderInfo", list.get(position));
				intent.putExtra("type", "request");
				startActivity(intent);
			}

			@Override
			public void onOtherclick(final int position) {
				doIgnore(position);
			}
		});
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
				Intent intent= new  Intent(RequestActivity.this, PatientInfoActivity.class);
				// ListView positions count the pull-to-refresh header first, so the first order
				// arrives as position 1 and one is subtracted to index the list.
				intent.putExtra("orderInfo", list.get(position-1));
				intent.putExtra("type", "request");
				startActivity(intent);
				
			}
		});
	}

	/**
	 * Sends an ignore for the order. On success it removes that order, wherever a reload has put
	 * it, and reports the new size.
	 */
	private void doIgnore(final int position) {
		AjaxParams params = new AjaxParams();
		params.put("type", "ignore");
		// Read before the request is sent; the success handler matches on this number, not on the
		// position.
		final String oderNo = list.get(position).getOderNo();
		params.put("oderNo", oderNo);
		NetUtils.getIntence(this).getResultWithKey(HttpConfig.getinstance().ACCEPT_OR_IGNORE,  params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String response) {
				// Walks backwards so a removal never shifts an index still to be visited; every
				// entry with that number is removed, duplicates included.
				for (int i = list.size() - 1; i >= 0; i--) {
					if (oderNo.equals(list.get(i).getOderNo())) {
						list.remove(i);
					}
				}
				bookingListAdapter.notifyDataSetChanged();
				// Reports the size after removal; for example, 5 rows with one ignored sends 4.
				sendCountToMain(list.size());
			}
		});
		
	}

	private void getData() {
		AjaxParams params = new AjaxParams();
		// The value "request" is what separates this call from the other screens' calls to the
		// same list endpoint.
		params.put("type", "request");
		NetUtils.getIntence(this).getResultWithKey(HttpConfig.getinstance().APPOINTMENT_REMINDER_LIST,  params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String response) {
				List<OrderInfoBean> orderInfos = JSON.parseArray(response, OrderInfoBean.class);
				// Cleared as the reply arrives, so the list holds only the latest response.
				list.clear();
				list.addAll(orderInfos);
				bookingListAdapter.notifyDataSetChanged();
				// Stops the pull-to-refresh indicator; the failure handler does the same, so a
				// failed pull does not leave it spinning.
				pullToRefreshListView.onRefreshComplete();
				// The reply's size equals the list's size here, because the list was just replaced
				// by it.
				sendCountToMain(orderInfos.size());
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Only the indicator is reset on failure; the list keeps the rows from the last
				// successful reply.
				pullToRefreshListView.onRefreshComplete();
			}
		});
	}

	private void sendCountToMain(final int count) {
		Intent intent = new Intent(MainActivity.MAIN_BROADCASTRECEIVER_ACTION);
		// The type extra names which screen the count belongs to.
		intent.putExtra("type", "request");
		intent.putExtra("count", count);
		sendBroadcast(intent);
	}


	/**
	 * Any broadcast matching MAIN_BROADCASTRECEIVER_ACTION runs a full reload.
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
		// Paired with unregisterReceiver in onDestroy; Android throws when a receiver that is not
		// registered is unregistered, so the two calls must stay balanced.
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
			// The dialog's listener finishes the activity; the dialog itself only offers the
			// choice.
			FinalDialog.getInstance(RequestActivity.this).showDialog("退出提示", "是否退出程序?", "确定", "取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			// Returning true consumes the key, so the back key never closes this screen without
			// the dialog.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
}
