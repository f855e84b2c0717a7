/*
 * Adapter over a list of Address owned by the caller. It shows one adapter_address row per entry,
 * with the entry's name, and uses positions as item ids.
 */
package com.norlemex.dictor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlemex.dictor.app.activity.R;
import com.norlemex.dictor.app.bean.Address;

import java.util.List;

/**
 * 会诊地点
 */
public class AddressAdapter extends BaseAdapter {

	private List<Address> list;
	private Context context;

	/**
	 * Keeps the given list itself, so changes the caller makes show after notifyDataSetChanged.
	 */
	public AddressAdapter(Context _context, List<Address> _list) {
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
		if (convertView == null) {
			// Inflates only when no recycled row is offered. Recycled rows are refilled below, so
			// no stale name remains.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_address, null);
		}
		TextView address_text = (TextView) convertView.findViewById(R.id.address_text);
		address_text.setText(list.get(position).getName());
		return convertView;
	}
}
