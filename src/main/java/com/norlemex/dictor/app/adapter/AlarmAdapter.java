/*
 * Shows one row per AlarmBean, with the reminder time, whether it has fired, the creation date and
 * the bean's id. The list is held by reference, so the count and rows follow whatever the caller
 * puts in it.
 */
package com.norlemex.dictor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlemex.dictor.app.activity.R;
import com.norlemex.dictor.app.activity.alarm.AlarmBean;
import com.norlemex.dictor.app.utils.DateUtils;

import java.util.Date;
import java.util.List;

/**
 * 提醒列表
 */
public class AlarmAdapter extends BaseAdapter {

	private List<AlarmBean> list;
	private Context context;

	public AlarmAdapter(Context _context, List<AlarmBean> _list) {
		context = _context;
		list = _list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlarmBean alarmBean = list.get(position);
		// Inflates a new row on every call and ignores convertView, so no state carries over
		// between rows.
		View v = LayoutInflater.from(context).inflate(R.layout.adapter_alarm_list, null);
		TextView time_text=(TextView) v.findViewById(R.id.time_text);
		TextView status_text=(TextView) v.findViewById(R.id.status_text);
		TextView create_time_text=(TextView) v.findViewById(R.id.create_time_text);
		TextView order_no_text=(TextView) v.findViewById(R.id.order_no_text);
		// getTime is treated as epoch milliseconds for Date. The creation time is formatted
		// separately through getStringDate1.
		time_text.setText(DateUtils.getStringTime(new Date(alarmBean.getTime())));
		status_text.setText(alarmBean.isAlarmed()?"已提醒":"未提醒");
		create_time_text.setText(DateUtils.getStringDate1(alarmBean.getCreateTime()));
		order_no_text.setText(alarmBean.getId());
		return v;
	}
}
