/*
 * Shows stored reminders, read through AlarmDao, in a pull-to-refresh list. onCreate builds the
 * adapter over the shared list field before getData fills it, and each pull reloads that same list
 * in place and then ends the refresh animation.
 */
package com.norlemex.dictor.app.activity.alarm;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norlemex.afinal.FinalActivity;
import com.norlemex.afinal.annotation.view.ViewInject;
import com.norlemex.dictor.app.activity.R;
import com.norlemex.dictor.app.adapter.AlarmAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 提醒列表
 * 
 * */

public class TiXingListActivity extends FinalActivity {

	private AlarmAdapter alarmAdapter;

	/**
	 * The adapter keeps this same instance, so getData clears and refills it rather than replacing
	 * it.
	 */
	private List<AlarmBean> list = new ArrayList<AlarmBean>();

	// 标题相关
	@ViewInject(id = R.id.title_text)
	TextView title_text;
	@ViewInject(id = R.id.left_text, click = "titlleOnClick")
	TextView left_text;

	@ViewInject(id = R.id.pullToRefreshListView)
	PullToRefreshListView pullToRefreshListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tixing);
		initView();
		getData();
	}

	

	/**
	 * Reads synchronously on the calling thread; a null or empty result leaves the list empty and
	 * the adapter still redraws.
	 */
	private void getData() {
		list.clear();
		AlarmDao alarmDao = new AlarmDao(this);
		List<AlarmBean> lists = alarmDao.find();
		if (lists != null && lists.size() > 0) {
			list.addAll(lists);
		}
		alarmAdapter.notifyDataSetChanged();
	}

	private void initView() {

		alarmAdapter = new AlarmAdapter(this, list);
		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setAdapter(alarmAdapter);

		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getData();
				// getData has already returned here, so the spinner stops only after the list is
				// updated.
				pullToRefreshListView.onRefreshComplete();
			}
		});
	}

	@Override
	public void initTitleView() {
		title_text.setText("预约提醒");
	}

	@Override
	public void titlleOnClick(View v) {
		switch (v.getId()) {
		case R.id.left_text:
			finish();
			break;
		default:
			break;
		}

	}

}
