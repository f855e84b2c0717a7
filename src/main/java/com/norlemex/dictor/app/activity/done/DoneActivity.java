/*
 * Lists completed orders fetched from the server with type "done". Each reply replaces the shared
 * list, redraws the adapter, stops the pull spinner and broadcasts the count to MainActivity. A
 * pull, a successful doctor confirmation from the adapter callback, or any broadcast carrying this
 * class's action constant triggers getData again. The receiver is registered in onCreate and
 * released in onDestroy.
 */
package com.norlemex.dictor.app.activity.done;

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

/**
 * 已完成页面
 * 
 * */
public class DoneActivity extends FinalActivity {

	@ViewInject(id = R.id.pullToRefreshListView)
	PullToRefreshListView pullToRefreshListView;

	private BookingListAdapter bookingListAdapter;

	/**
	 * Shared with BookingListAdapter, so it is changed in place and never reassigned.
	 */
	private List<OrderInfoBean> list = new ArrayList<OrderInfoBean>();

	@Override
	protected void onCreate(Bundle savedInstancesState) {
		super.onCreate(savedInstancesState);
		setContentView(R.layout.activity_appointment);

		registerBroadcastReceiver();
		initListView();
		getData();
	}

	/*
	 * 初始化View
	 */
	private void initListView() {
		bookingListAdapter = new BookingListAdapter(this, list, 4);
		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setAdapter(bookingListAdapter);
		bookingListAdapter.setCallBack(new CallBack() {
			@Override
			public void onclick(int position) {
				// The callback position indexes list directly, unlike the row-click handler below.
				doDicSure(position);
			}

			@Override
			public void onOtherclick(int position) {
			}
		});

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
				Intent intent = new Intent(DoneActivity.this, PatientInfoActivity.class);
				// The row position is shifted down by one before indexing list, so a click at
				// position 1 opens the order at index 0; the order is passed whole as the
				// "orderInfo" extra.
				intent.putExtra("orderInfo", list.get(position - 1));
				intent.putExtra("type", "done");
				startActivity(intent);
			}
		});

	}

	/*
	 * 获取订单列表数据
	 */
	private void getData() {
		AjaxParams params = new AjaxParams();
		params.put("type", "done");
		// Asynchronous; results arrive in the callbacks below, which update the list and the
		// spinner.
		NetUtils.getIntence(this).getResultWithKey(HttpConfig.getinstance().APPOINTMENT_REMINDER_LIST, params,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String response) {
						List<OrderInfoBean> orderInfos = JSON.parseArray(response, OrderInfoBean.class);
						// Emptied only when the reply arrives, so the list holds the latest response.
						list.clear();
						list.addAll(orderInfos);
						bookingListAdapter.notifyDataSetChanged();
						pullToRefreshListView.onRefreshComplete();
						// With three orders in the reply, the broadcast carries type "done" and
						// count 3.
						sendCountToMain(orderInfos.size());
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// On failure the previous list is kept; only the refresh animation stops.
						pullToRefreshListView.onRefreshComplete();
					}
				});
	}

	/*
	 * 医生确认
	 */
	private void doDicSure(int position) {
		AjaxParams params = new AjaxParams();
		params.put("oderNo", list.get(position).getOderNo());
		// Sends the order number under the key "oderNo"; only success is handled, and it reloads
		// the whole list from the server.
		NetUtils.getIntence(this).getResultWithKey(HttpConfig.getinstance().DIC_SURE, params,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String response) {
						getData();
					}
				});
	}

	/*
	 * 通知主页面更新已完成的数量
	 */
	private void sendCountToMain(int count) {
		Intent intent = new Intent(MainActivity.MAIN_BROADCASTRECEIVER_ACTION);
		intent.putExtra("type", "done");
		intent.putExtra("count", count);
		sendBroadcast(intent);
	}

	/*
	 * 广播
	 */
	public static final String MAIN_BROADCASTRECEIVER_ACTION = "com.norlemex.dictor.app.activity.today.TodayActivity";
	/**
	 * Any broadcast matching the action constant reloads the list, whatever its extras.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getData();
		}
	};

	private void registerBroadcastReceiver() {
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(MAIN_BROADCASTRECEIVER_ACTION);
		registerReceiver(mBroadcastReceiver, intentfilter);
	}

	private void unRegisterBroadcastReceiver() {
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onDestroy() {
		// Unregistering before super.onDestroy pairs with the registration in onCreate, so the
		// receiver does not outlive the activity.
		unRegisterBroadcastReceiver();
		super.onDestroy();
	}

	/*
	 * 回退时的处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isYes;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FinalDialog.getInstance(this).showDialog("退出提示", "是否退出程序?", "确定", "取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			// Returning true consumes the back key, so the activity closes only through the
			// dialog's confirm listener calling finish.
			isYes = true;
		} else {
			isYes = super.onKeyDown(keyCode, event);
		}
		return isYes;
	}

}
