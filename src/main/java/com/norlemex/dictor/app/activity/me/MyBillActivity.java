/*
 * Shows the user's bills in a pull-to-refresh list, with the total below it. onCreate binds an
 * adapter to the shared list and fetches once, and each pull fetches again through the same
 * getData. A successful non-empty response replaces the list contents in place, redraws the list
 * and recomputes the total. A failure only stops the refresh indicator.
 */
package com.norlemex.dictor.app.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norlemex.afinal.FinalActivity;
import com.norlemex.afinal.annotation.view.ViewInject;
import com.norlemex.afinal.http.AjaxCallBack;
import com.norlemex.afinal.http.AjaxParams;
import com.norlemex.dictor.app.HttpConfig;
import com.norlemex.dictor.app.activity.R;
import com.norlemex.dictor.app.adapter.BillAdapter;
import com.norlemex.dictor.app.bean.BillBean;
import com.norlemex.dictor.app.net.NetUtils;
import com.norlemex.dictor.app.utils.CalculationUtils;

import java.util.ArrayList;
import java.util.List;

public class MyBillActivity extends FinalActivity{
	@ViewInject(id=R.id.title_text)
	TextView title_text;
	@ViewInject(click="titlleOnClick",id=R.id.left_text)
	TextView left_text;
	@ViewInject(id=R.id.pullToRefreshListView)
	PullToRefreshListView pullToRefreshListView;
	@ViewInject(id=R.id.sum_money_text)
	TextView sum_money_text;
	
	private BillAdapter adapter;
	/**
	 * Shared with the adapter and refilled in place rather than replaced, so the adapter always
	 * sees the current bills.
	 */
	private List<BillBean> list=new ArrayList<BillBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bill);
		// The adapter must exist before getData runs, because the success callback notifies it.
		initAdapter();
		getData();
	}
	private void initAdapter() {
		adapter=new BillAdapter(this,list);
		ListView listView=pullToRefreshListView.getRefreshableView();
		listView.setAdapter(adapter);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getData();
			}
		});
	}
	/**
	 * Both the first load and every pull-to-refresh come through here, posting an empty parameter
	 * set to the bill endpoint.
	 */
	private void getData() {
		NetUtils.getIntence(this).getResultWithKey(HttpConfig.getinstance().MY_BILL, new AjaxParams(), new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				 // Called on success and on failure alike, so the pull indicator always stops.
				 pullToRefreshListView.onRefreshComplete();
				 // An empty response leaves the previous bills and total on screen.
				 if(!"".equals(t)) {
					 list.clear();
					 List<BillBean> datas=JSONArray.parseArray(t, BillBean.class);
					 list.addAll(datas);
					 adapter.notifyDataSetChanged();
					 sum_money_text.setText("￥"+getSumMoney());
				 }
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				pullToRefreshListView.onRefreshComplete();
			}
		});
	}

	/**
	 * Starts at 0 and adds each bill's money through the helper; an empty parsed array gives 0,
	 * which is shown as "￥0.0".
	 */
	private float getSumMoney(){
		float sumMoney=0;
		for (BillBean bill : list) {
			sumMoney=CalculationUtils.addByFloat(sumMoney, bill.getMoney());
		}
		return sumMoney;
	}
	@Override
	public void initTitleView() {
		title_text.setText("我的账单");
	}

	@Override
	public void titlleOnClick(View v) {
		switch (v.getId()) {
		case R.id.left_text:
			finish();
			break;
		}
	}

}
