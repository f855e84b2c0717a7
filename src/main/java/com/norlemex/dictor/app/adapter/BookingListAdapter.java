/*
 * Renders orders as rows, and the constructor's type picks the layout for them. Type 1 shows
 * accept and ignore buttons with the order time and address. Types 3 and 4 show a single action
 * button with the arrangement time and address. Any other type shows no buttons. Button taps go to
 * the CallBack with the row position, so what an action does is decided by the caller.
 */
package com.norlemex.dictor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlemex.afinal.FinalBitmap;
import com.norlemex.dictor.app.activity.CallBack;
import com.norlemex.dictor.app.activity.R;
import com.norlemex.dictor.app.bean.OrderInfoBean;
import com.norlemex.dictor.app.utils.DateUtils;

import java.util.List;

/**
 * 专家预约单中实现显示某个预约单信息
 */
public class BookingListAdapter extends BaseAdapter {

	private List<OrderInfoBean> bookings;
	private Context context;
	/**
	 * Read in getView. 1 shows the request buttons, 3 the details button, and 4 a confirm button
	 * that depends on getDicSure. Any other value hides both button rows. Only type 1 uses order
	 * time and address, and every other type uses the arrangement fields.
	 */
	private int type;
	private boolean isToday;
	public BookingListAdapter(Context _context, List<OrderInfoBean> _list, int type) {
		context = _context;
		bookings = _list;
		this.type = type;
		finalBitmap = FinalBitmap.create(context);
	}

	/**
	 * Receives row clicks: onclick for accept, details and confirm, and onOtherclick for ignore.
	 */
	public void setCallBack(CallBack _callback) {
		this.callback = _callback;
	}

	@Override
	public int getCount() {
		return bookings.size();
	}

	@Override
	public Object getItem(int position) {
		return bookings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setIsToday(boolean isToday){
		this.isToday=isToday;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(R.layout.adapter_booking, null);
		TextView patient_text = (TextView) v.findViewById(R.id.patient_text);
		TextView time_pro_text = (TextView) v.findViewById(R.id.time_pro_text);
		TextView order_time_text = (TextView) v.findViewById(R.id.order_time_text);
		TextView address_text = (TextView) v.findViewById(R.id.address_text);
		TextView message_text = (TextView) v.findViewById(R.id.message_text);
		TextView disease_text = (TextView) v.findViewById(R.id.disease_text);
		TextView sex_text = (TextView) v.findViewById(R.id.sex_text);
		TextView age_text = (TextView) v.findViewById(R.id.age_text);
		LinearLayout request_layout=(LinearLayout) v.findViewById(R.id.request_layout);
		LinearLayout todo_layout=(LinearLayout) v.findViewById(R.id.todo_layout);
		Button accept_button = (Button) v.findViewById(R.id.accept_button);
		Button ignore_btn = (Button) v.findViewById(R.id.ignore_btn);
		Button order_info_btn=(Button) v.findViewById(R.id.order_info_btn);
		// The accept and ignore listeners call the callback without a null check, so setCallBack
		// must be called before type 1 rows can be tapped.
		accept_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callback.onclick(position);
			}
		});
		
		ignore_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callback.onOtherclick(position);
			}
		});
		
		OrderInfoBean order= bookings.get(position);
		// Without a patient, the patient fields keep their layout text. Gender "0" shows 男, and
		// any other value shows 女.
		if (order.getPatient()!=null) {
			disease_text.setText(order.getPatient().getDiseaseName());
			sex_text.setText(order.getPatient().getGender().equals("0")?"男":"女");
			patient_text.setText(order.getPatient().getFullName());
			age_text.setText(order.getPatient().getAge());
		}
		if (type==1) {//预约单，显示按钮
			request_layout.setVisibility(View.VISIBLE);
			todo_layout.setVisibility(View.GONE);
		}else if (type==3) {
			request_layout.setVisibility(View.GONE);
			todo_layout.setVisibility(View.VISIBLE);
			order_info_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { 
					if(callback!=null){
						callback.onclick(position);
					}
				}
			});
		}else if (type==4) {
			request_layout.setVisibility(View.GONE);
			todo_layout.setVisibility(View.VISIBLE);
			// getDicSure of 0 means not yet confirmed: the button reads 确认 and reports the tap.
			// Any other value shows 已确认 with no listener, so tapping does nothing.
			if(order.getDicSure()==0){
				order_info_btn.setBackgroundResource(R.drawable.accept_bg);
				order_info_btn.setText("确认");
				order_info_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) { 
						if(callback!=null){
							callback.onclick(position);
						}
					}
				});
			}else {
				order_info_btn.setBackgroundResource(R.drawable.ignore_bg);
				order_info_btn.setText("已确认");
			}
		}else {
			request_layout.setVisibility(View.GONE);
			todo_layout.setVisibility(View.GONE);
		}
		
		// Type 1 shows getOrderTime as it stands. Other types format getArrangementTime through
		// DateUtils. A null time leaves the layout's own text.
		if (type==1) {//预约单
			if (order.getOrderTime()!=null) {
				order_time_text.setText(order.getOrderTime());
			}
			address_text.setText(order.getOrderAddress());
			message_text.setText(order.getPatientMessage());
			time_pro_text.setText("预约时间");
		}else {
			if (order.getArrangementTime()!=null) {
				order_time_text.setText(DateUtils.getStringTime(order.getArrangementTime()));
			}
			address_text.setText(order.getArrangementAddress());
			message_text.setText(order.getPatientMessage());
			time_pro_text.setText("会诊时间");
		}
		
		return v;
	}

	private CallBack callback;
	private FinalBitmap finalBitmap;
}
