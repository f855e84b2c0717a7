/*
 * Shows orders awaiting treatment together with today's orders, built from two requests to the
 * same list endpoint that are sent together on every load. Today's rows are flagged with
 * setToday(true), and each reply replaces only the rows of its own group before appending. After
 * each reply the combined size is broadcast to MainActivity, and a background thread clears
 * needRemind on any order whose number matches a stored alarm id. A broadcast with this class's
 * action reloads both groups, and the back key asks before finishing.
 */
package com.norlemex.dictor.app.activity.totreatment;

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
import com.norlemex.dictor.app.activity.alarm.AlarmBean;
import com.norlemex.dictor.app.activity.alarm.AlarmDao;
import com.norlemex.dictor.app.activity.patient.PatientInfoActivity;
import com.norlemex.dictor.app.adapter.BookingListAdapter;
import com.norlemex.dictor.app.bean.OrderInfoBean;
import com.norlemex.dictor.app.net.NetUtils;

import java.util.ArrayList;
import java.util.List;

public class ToTreatmentActivity extends FinalActivity {

	@ViewInject(id = R.id.pullToRefreshListView)
	PullToRefreshListView pullToRefreshListView;
	/**
	 * Holds both groups at once; isToday is the only thing that tells a today row from the others.
	 */
	private List<OrderInfoBean> list = new ArrayList<OrderInfoBean>();
	private BookingListAdapter bookingListAdapter;
	/**
	 * Action this screen listens for; a broadcast carrying it reloads both groups.
	 */
	public static final String MAIN_BROADCASTRECEIVER_ACTION = "com.norlemex.dictor.app.activity.totreatment.ToTreatmentActivity";

	@Override
	protected void onCreate(Bundle savedInstancesState) {
		super.onCreate(savedInstancesState);
		setContentView(R.layout.activity_appointment);
		registerBroadcastReceiver();
		// Clears the list and creates the adapter that both reply handlers notify, so it must run
		// before getData.
		initListView();
		getData();
	}
	
	/**
	 * 已设置提醒的订单不再需要提醒。
	 */
	private void getRemindList(){
		// The alarm lookup runs off the main thread. It covers a copy of the list taken when it
		// starts, and it changes those beans in place.
		final List<OrderInfoBean> orders = new ArrayList<OrderInfoBean>(list);
		new Thread(){
			@Override
			public void run() {
				List<AlarmBean> alarmList = new AlarmDao(ToTreatmentActivity.this).find();
				// Compares every order with every alarm, so the cost is orders times alarms. A
				// match only ever clears needRemind and never sets it back to true.
				for(int i=0;i<orders.size();i++){
					OrderInfoBean info = orders.get(i);
					for(int j=0;j<alarmList.size();j++){
						if(info.getOderNo().equals(alarmList.get(j).getId())){
							info.setNeedRemind(false);
						}
					}
				}
			}
		}.start();
	}

	private void initListView() {
		list.clear();
		bookingListAdapter = new BookingListAdapter(this, list, 3);
		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setAdapter(bookingListAdapter);
		bookingListAdapter.setCallBack(new CallBack() {
			@Override
			public void onclick(int position) {
				Intent intent = new Intent(ToTreatmentActivity.this, PatientInfoActivity.class);
				// Adapter callback positions index the list directly, with no header offset.
				intent.putExtra("orderInfo", list.get(position));
				intent.putExtra("type", "to_treatment");
				startActivity(intent);
			}

			@Override
			public void onOtherclick(int position) {

			}
		});
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getData();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ToTreatmentActivity.this, PatientInfoActivity.class);
				// ListView positions count the pull-to-refresh header first, so one is subtracted
				// to index the list.
				intent.putExtra("orderInfo", list.get(position - 1));
				intent.putExtra("type", "to_treatment");
				startActivity(intent);
			}
		});
	}

	private void getTodayData() {
		AjaxParams params = new AjaxParams();
		params.put("type", "today");
		NetUtils.getIntence(this).getResultWithKey(HttpConfig.getinstance().APPOINTMENT_REMINDER_LIST, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String response) {
				List<OrderInfoBean> orderInfos = JSON.parseArray(response, OrderInfoBean.class);
				// This flag is how both reply handlers tell today's rows apart from the others, so
				// it has to be set before the rows are added.
				for(int i=0;i<orderInfos.size();i++){
					OrderInfoBean order = orderInfos.get(i);
					order.setToday(true);
				}
				// Each reply replaces only its own rows, so overlapping reloads list an order once.
				for (int i = list.size() - 1; i >= 0; i--) {
					if (list.get(i).isToday()) {
						list.remove(i);
					}
				}
				list.addAll(orderInfos);
				bookingListAdapter.setIsToday(true);
				bookingListAdapter.notifyDataSetChanged();
				// Either reply, on success or failure, ends the refresh indicator, so it stops
				// when the first of the two returns.
				pullToRefreshListView.onRefreshComplete();
				// Counts the whole list, both groups together, not just this reply.
				sendCountToMain(list.size());
				// Runs after the list is updated, so the copy taken inside includes the new rows.
				getRemindList();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				pullToRefreshListView.onRefreshComplete();
			}
		});
	}

	private void getData() {
		// Both requests are in flight at once and append in arrival order, so today's rows may
		// land before or after the others; each reply sends the count and runs the reminder
		// check, so the one that arrives last covers both.
		getTodayData();
		AjaxParams params = new AjaxParams();
		// The value "totreatment" asks the shared endpoint for the non-today group.
		params.put("type", "totreatment");
		NetUtils.getIntence(this).getResultWithKey(HttpConfig.getinstance().APPOINTMENT_REMINDER_LIST, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String response) {
				List<OrderInfoBean> orderInfos = JSON.parseArray(response, OrderInfoBean.class);
				// Removes only rows whose today flag is false, which are this group's earlier
				// rows; today's rows stay. For example, with 2 today rows, 3 others and a reply of
				// 4, the list becomes 2 + 4 = 6.
				for (int i = list.size() - 1; i >= 0; i--) {
					if (!list.get(i).isToday()) {
						list.remove(i);
					}
				}
				list.addAll(orderInfos);
				bookingListAdapter.notifyDataSetChanged();
				pullToRefreshListView.onRefreshComplete();
				sendCountToMain(list.size());
				getRemindList();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// On failure this group's earlier rows stay in the list unchanged.
				pullToRefreshListView.onRefreshComplete();
			}
		});
	}

	private void sendCountToMain(final int count) {
		Intent intent = new Intent(MainActivity.MAIN_BROADCASTRECEIVER_ACTION);
		// The count covers both groups and is sent under the type "today".
		intent.putExtra("type", "today");
		intent.putExtra("count", count);
		sendBroadcast(intent);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads both groups, since getData sends both requests.
			getData();
		}
	};

	private void registerBroadcastReceiver() {
		final IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(MAIN_BROADCASTRECEIVER_ACTION);
		// Paired with unregisterReceiver in onDestroy; unregistering a receiver that is not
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
			FinalDialog.getInstance(ToTreatmentActivity.this).showDialog("退出提示", "是否退出程序?", "确定", "取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			// Returning true consumes the back key; only the dialog's listener finishes the
			// activity.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

}
