/*
 * Lists diseases in one of two modes, fixed at construction. In single-select mode, the row at
 * selectItem is drawn green with white text and checkboxes are hidden. In checkable mode, rows
 * stay white with gray text, and each checkbox writes its state into its JiBingBean.
 * getSelectedCode and getSelectedName read the checked flags back and join them with commas, in
 * list order.
 */
package com.norlemex.dictor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norlemex.dictor.app.activity.R;
import com.norlemex.dictor.app.bean.JiBingBean;

import java.util.List;

/**
 * 疾病列表
 */
public class JibingListAdapter extends BaseAdapter {

	private List<JiBingBean> list;
	private Context context;
	private int green;
	private int white;
	/**
	 * Starts at 0, so the first row is highlighted in single-select mode until setSelectedItem is
	 * called.
	 */
	private int selectItem=0;
	private int gray;
	private boolean isCheckable;

	public JibingListAdapter(Context _context, List<JiBingBean> _list,boolean _isCheckable) {
		list = _list;
		context = _context;
		isCheckable=_isCheckable;
		green = context.getResources().getColor(R.color.green);
		white = context.getResources().getColor(R.color.white);
		gray= context.getResources().getColor(R.color.gray);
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
	
	/**
	 * Stores the position and redraws the list, so only the newly chosen row turns green.
	 */
	public void setSelectedItem(int postion) {
        this.selectItem = postion;
        this.notifyDataSetChanged();
    }

	@Override
	public View getView(final int _position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView  = LayoutInflater.from(context).inflate(R.layout.adapter_disease_list, null);
			viewHolder.text = (TextView) convertView.findViewById(R.id.textview);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final JiBingBean jibin = list.get(_position);
		viewHolder.text.setText(jibin.getName());
		
		// The highlight applies only in single-select mode. Checkable mode redraws every row white
		// and gray further down anyway.
		if (selectItem ==_position && !isCheckable) {
			convertView.setBackgroundColor(green);
			viewHolder.text.setTextColor(white);
		}else {
			convertView.setBackgroundColor(white);
			viewHolder.text.setTextColor(gray);
		}
		
		// 复用的视图上还挂着上一项的监听，先移除再设置勾选状态
		viewHolder.checkBox.setOnCheckedChangeListener(null);
		viewHolder.checkBox.setChecked(jibin.isChecked());
		viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Writes the tick into the bean itself. The state then survives row recycling
				// through setChecked above, and getSelectedCode and getSelectedName can read it.
				jibin.setChecked(isChecked);
			}
		});
		
		if (isCheckable) {
			convertView.setBackgroundColor(white);
			viewHolder.text.setTextColor(gray);
			viewHolder.checkBox.setVisibility(View.VISIBLE);
		}else {
			// INVISIBLE hides the checkbox but keeps its space, so rows keep the same layout in
			// both modes.
			viewHolder.checkBox.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	/**
	 * Joins the codes of checked beans with commas. For example, checked codes "12" and "7" build
	 * "12,7,", and the trailing comma is then cut to give "12,7". With nothing checked it returns
	 * "" and the cut is skipped, because isAdd stays false.
	 */
	public String getSelectedCode() {
		String area_code="";
		boolean isAdd=false;
		for(JiBingBean area : list) {
			if (area.isChecked()) {
				area_code=area_code+area.getCode()+",";
				isAdd=true;
			}
		}
		
		if (isAdd) {
			area_code=area_code.substring(0,area_code.length()-1);
		}
		
		return area_code;
	}
	
	/**
	 * Same joining as getSelectedCode, but over names. With nothing checked it returns "".
	 */
	public String getSelectedName() {
		String area_name="";
		boolean isAdd=false;
		for(JiBingBean area : list) {
			if (area.isChecked()) {
				area_name=area_name+area.getName()+",";
				isAdd=true;
			}
		}
		if (isAdd) {
			area_name=area_name.substring(0,area_name.length()-1);
		}
		return area_name;
	}
	
	static class ViewHolder {
		TextView text;
		CheckBox checkBox;
	}
}
