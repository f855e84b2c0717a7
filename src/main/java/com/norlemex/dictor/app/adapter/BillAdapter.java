/*
 * Adapter over BillBean entries. Each adapter_my_bill row shows the entry's description, formatted
 * creation time and amount, and item ids are positions.
 */
package com.norlemex.dictor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlemex.dictor.app.activity.R;
import com.norlemex.dictor.app.bean.BillBean;
import com.norlemex.dictor.app.utils.DateUtils;

import java.util.List;

/**
 * 我的账单
 */
public class BillAdapter extends BaseAdapter {

	private List<BillBean> list;
	private Context context;

	public BillAdapter(Context _context, List<BillBean> _list) {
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
		// Rows are inflated only when none is recycled; all three texts are set on every call, so
		// recycled rows carry no old values.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_my_bill, null);
		}
		BillBean bill = list.get(position);
		TextView desc_text = (TextView) convertView.findViewById(R.id.desc_text);
		TextView time_text = (TextView) convertView.findViewById(R.id.time_text);
		TextView money_text = (TextView) convertView.findViewById(R.id.money_text);
		desc_text.setText(bill.getDesc());
		// A null createTime shows an empty string instead of being passed to DateUtils.
		time_text.setText(bill.getCreateTime() == null ? "" : DateUtils.getStringTime(bill.getCreateTime()));
		// money is a float joined to the text as it stands, so 12.5 shows ￥12.5 and 12 shows
		// ￥12.0.
		money_text.setText("￥" + bill.getMoney());
		return convertView;
	}
}
