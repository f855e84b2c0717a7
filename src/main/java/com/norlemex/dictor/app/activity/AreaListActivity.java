/*
 * This screen is started for a result. onCreate injects the views, binds an ArrayAdapter over
 * names and requests the area list. The callback parses the JSON array into JiBingBean, fills list
 * and names in step, and refreshes the adapter. A tap returns the chosen entry with RESULT_OK; the
 * back text closes the screen without setting a result.
 */
package com.norlemex.dictor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.norlemex.afinal.FinalActivity;
import com.norlemex.afinal.annotation.view.ViewInject;
import com.norlemex.afinal.http.AjaxCallBack;
import com.norlemex.afinal.http.AjaxParams;
import com.norlemex.dictor.app.HttpConfig;
import com.norlemex.dictor.app.bean.JiBingBean;
import com.norlemex.dictor.app.net.NetUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Area picker. Lists the areas of area_list (entries with code and name) and returns the tapped
 * one's "code" and its name as "area".
 */
public class AreaListActivity extends FinalActivity {
	@ViewInject(id = R.id.title_text)
	TextView title_text;
	@ViewInject(click = "titlleOnClick", id = R.id.left_text)
	TextView left_text;
	@ViewInject(id = R.id.listView)
	ListView listView;

	private List<JiBingBean> list = new ArrayList<JiBingBean>();
	/** The names shown, in the order of list. */
	private List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arealist);
		// The adapter wraps the names list itself, so appending to names and calling
		// notifyDataSetChanged is enough to show new rows.
		adapter = new ArrayAdapter<String>(this, R.layout.adapter_area_list, R.id.area_name_text, names);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// position indexes list directly. This holds because names was filled from the
				// same entries in the same order.
				intent.putExtra("code", list.get(position).getCode());
				intent.putExtra("area", list.get(position).getName());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// Called after the adapter is attached, so the callback's notifyDataSetChanged has an
		// adapter to refresh.
		getData();
	}

	private void getData() {
		NetUtils.getIntence(this).getResult(HttpConfig.getinstance().AREALIST, new AjaxParams(),
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						// onFailure is not overridden, so a failed request leaves the list empty.
						// A null parse result also leaves it as it was.
						List<JiBingBean> areas = JSON.parseArray(t, JiBingBean.class);
						if (areas != null) {
							list.addAll(areas);
							for (JiBingBean area : areas) {
								names.add(area.getName());
							}
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart and onPageEnd bracket the time the screen is visible, keyed by class name
		// and paired across onResume and onPause.
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void initTitleView() {
		title_text.setText("选择地区");
	}

	@Override
	public void titlleOnClick(View v) {
		// Only the back text is bound to this handler, through the click attribute of its
		// @ViewInject.
		switch (v.getId()) {
		case R.id.left_text:
			finish();
			break;
		default:
			break;
		}
	}
}
