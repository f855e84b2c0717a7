/*
 * A two-level picker: the left list shows disease groups and the right list shows the entries of
 * the selected group. Confirming returns the chosen entry's code and name. Groups come from the
 * "diseases" JSON cached in the "config" preferences, or, when that is missing, from
 * MidHander.getDiseaseList, whose response is then cached. list backs the left adapter and list2
 * the right one. Both are changed in place and then the adapters are notified.
 */
package com.norlemex.dictor.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.norlemex.afinal.FinalActivity;
import com.norlemex.afinal.annotation.view.ViewInject;
import com.norlemex.afinal.http.AjaxCallBack;
import com.norlemex.dictor.app.adapter.JibingListAdapter;
import com.norlemex.dictor.app.bean.JiBingBean;
import com.norlemex.dictor.app.utils.MidHander;
import com.norlemex.dictor.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class JibingListActivity extends FinalActivity {
	@ViewInject(id = R.id.listView1)
	ListView listView1;

	@ViewInject(id = R.id.listView2)
	ListView listView2;

	@ViewInject(click = "onClick", id = R.id.cannel_btn)
	Button cannel_btn;

	@ViewInject(click = "onClick", id = R.id.sure_btn)
	Button sure_btn;

	/**
	 * adapter2 wraps list2 with the true flag, and its getSelectedName and getSelectedCode supply
	 * the returned result.
	 */
	private JibingListAdapter adapter;
	private JibingListAdapter adapter2;

	private SharedPreferences share;

	/**
	 * Both lists are given to the adapters once and are never replaced, only cleared and refilled,
	 * so the adapters always see the current contents.
	 */
	private List<JiBingBean> list = new ArrayList<JiBingBean>();
	private List<JiBingBean> list2= new ArrayList<JiBingBean>();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
			adapter2.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_jibinglist);
		share = getSharedPreferences("config", MODE_PRIVATE);
		// initAdapter must run before getData, because a cache hit calls notifyDataSetChanged at
		// once and that uses both adapters.
		initAdapter();
		getData();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cannel_btn:
			finish();
			break;
		case R.id.sure_btn:
			// An empty name means nothing on the right has been picked yet, so a toast is shown
			// and the screen stays open.
			if ("".equals(adapter2.getSelectedName())) {
				ToastUtils.ToastShort(this, "未选中一项");
			} else {

				Intent intent = new Intent();
				intent.putExtra("code", adapter2.getSelectedCode());
				intent.putExtra("area", adapter2.getSelectedName());
				// The result code is RESULT_FIRST_USER (1), so callers must check for 1 rather than
				// RESULT_OK.
				setResult(RESULT_FIRST_USER, intent);
				finish();
			}
			break;
		}
	}

	private void getData() {
		// A cache hit parses the stored JSON and skips the network. Nothing in this class clears
		// the cache, so after the first successful fetch the list always comes from preferences.
		String diseases = share.getString("diseases", null);
		if (diseases != null) {
			List<JiBingBean> jiBingBeans = JSON.parseArray(diseases, JiBingBean.class);
			list.addAll(jiBingBeans);
			notifyDataSetChanged();
		} else {
			MidHander.getDiseaseList(this, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					// The raw response is stored only once it has been parsed into the list.
					List<JiBingBean> jiBingBeans = JSON.parseArray(t, JiBingBean.class);
					list.addAll(jiBingBeans);
					share.edit().putString("diseases", t).commit();
					notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Shows the first group's entries before any tap. With no groups, the right list stays empty
	 * and only the notifications run.
	 */
	private void notifyDataSetChanged() {
		if(list.size()>0){
			list2.addAll(list.get(0).getList());
		}
		
		adapter.notifyDataSetChanged();
		adapter2.notifyDataSetChanged();
	}

	private void initAdapter() {
		adapter = new JibingListAdapter(this, list, false);
		listView1.setAdapter(adapter);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clearing first keeps entries of the previously tapped group from mixing with the
				// new ones.
				list2.clear();
				list2.addAll(list.get(position).getList());
				adapter.setSelectedItem(position);
				
				adapter2.notifyDataSetChanged();
			}
		});

		adapter2 = new JibingListAdapter(this, list2, true);
		listView2.setAdapter(adapter2);
	}

	/**
	 * Paired with the calls in onPause, these report page start and end to the analytics library,
	 * using the class name as the page name.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	}

}
