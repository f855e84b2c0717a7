/*
 * Shows a calendar limited to a date range and, after a date is tapped, a 24-hour time picker;
 * confirming returns the date and time as one string. The range comes from an "order_time" extra
 * of the form "start-end", parsed by DateUtils, or else runs from now to three months ahead. The
 * time picker fills the time field. onClick joins that time with the calendar's selected date and
 * returns it under "time", which Arrangement reads for request code 2.
 */
package com.norlemex.dictor.app.activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TimePicker;

import com.squareup.timessquare.CalendarPickerView;
import com.norlemex.afinal.FinalActivity;
import com.norlemex.afinal.annotation.view.ViewInject;
import com.norlemex.dictor.app.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ArrangementDialog extends FinalActivity {

	@ViewInject(id = R.id.calendar_view)
	CalendarPickerView calendar;

	@ViewInject(click = "onClick", id = R.id.sure_btn)
	Button sure_btn;

	@ViewInject(click = "onClick", id = R.id.cannel_btn)
	Button cannel_btn;

	/**
	 * Number of months added to today to get the end of the range when no order_time range is
	 * given.
	 */
	private static final int INTERVALMONTH = 3;

	private String time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_arrangement_dialog2);

		Calendar c = Calendar.getInstance();
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);
		final TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Pads the minutes to two digits, so hour 9 and minute 5 give "9:05" rather than
				// "9:5"; the hour is not padded, so 7 stays "7".
				String m = String.valueOf(minute);
				if (m.length() == 1) {
					m = "0" + m;
				}
				time = hourOfDay + ":" + m;
			}
		}, mHour, mMinute, true);

		String order_time = getIntent().getStringExtra("order_time");
		Date nowDate = new Date();
		// The Date constructor rolls month overflow into the year, so the eleventh month (index
		// 10) plus 3 becomes the second month of the next year.
		Date nextDate = new Date(nowDate.getYear(), nowDate.getMonth() + INTERVALMONTH, nowDate.getDate());
		// A value with no dash keeps the default range; otherwise only the first two
		// dash-separated parts are used.
		if (order_time != null && order_time.indexOf("-") != -1) {
			String[] times = order_time.split("-");
			if (times[0] != null) {
				nowDate = DateUtils.toDate(times[0]);
			}
			if (times[1] != null) {
				nextDate = DateUtils.toDate(times[1]);
			}
		}

		// When both ends are equal, the end is moved one day later by adding 24 × 3600 × 1000 =
		// 86,400,000 ms, so the calendar gets a range of at least one day.
		if (nowDate.getTime() == nextDate.getTime()) {
			long next = nowDate.getTime() + 24 * 3600 * 1000;
			nextDate = new Date(next);
		}

		calendar.init(nowDate, nextDate).inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDates(new ArrayList<Date>());

		calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {

			@Override
			public void onDateUnselected(Date date) {
			}

			@Override
			public void onDateSelected(Date date) {
				// Every date tap opens the same picker, preset to the time the screen was created;
				// each chosen time replaces the earlier one.
				timePickerDialog.show();
			}
		});

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cannel_btn:
			finish();
			break;
		case R.id.sure_btn:
			// Without a confirmed time there is no result, and the caller keeps its earlier choice.
			if (time == null) {
				finish();
				break;
			}
			String mDate = DateUtils.getStringDate(calendar.getSelectedDate());
			Intent intent = new Intent();
			intent.putExtra("time", mDate + " " + time);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}

	}
}
