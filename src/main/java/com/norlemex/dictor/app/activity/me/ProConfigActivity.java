/*
 * Edits reminder preferences kept in the private "alarm_config" preferences: an on/off switch, a
 * lead time and whether to repeat. onCreate opens the preferences before initAdapter and initView,
 * because both read and write through them. Every change is committed as soon as it is made, and
 * the public constants name the preference entries.
 */
package com.norlemex.dictor.app.activity.me;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.norlemex.afinal.FinalActivity;
import com.norlemex.afinal.annotation.view.ViewInject;
import com.norlemex.dictor.app.activity.R;

public class ProConfigActivity extends FinalActivity{
	@ViewInject(id=R.id.title_text)
	TextView title_text;
	@ViewInject(click="titlleOnClick",id=R.id.left_text)
	TextView left_text;
	@ViewInject(id=R.id.switch1)
	Switch switch1;
	@ViewInject(id=R.id.time_spinner)
	Spinner time_spinner;
	@ViewInject(id=R.id.count_spinner)
	Spinner count_spinner;
	@ViewInject(id=R.id.count_layout)
	LinearLayout count_layout;
	@ViewInject(id=R.id.time_layout)
	LinearLayout time_layout;
	/**
	 * Parallel with times_values: the label at position i describes the hours value at the same
	 * position.
	 */
	private String times[]={"30分钟","1小时","2小时","3小时"};
	/**
	 * Hours for each lead-time label. The restore step in initAdapter depends on these truncating
	 * back to their own index.
	 */
	private double times_values[]={0.5,1,2,3};
	private String counts[]={"只提醒1次","重复提醒"};
	
	private SharedPreferences sharhPreferences;
	public static final String ALARM_CONFIG="alarm_config";
	public static final String ISOPEN="isopen";
	public static final String TIME="time";
	public static final String COUNT="count";
	public static final String TIME_VALUE="time_value";
	public static final String COUNT_VALUE="count_value";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pro_config);
		sharhPreferences=getSharedPreferences(ALARM_CONFIG, MODE_PRIVATE);
		initAdapter();
		initView();
	}
	private void initView() {
		// Reminders count as switched on when nothing has been saved yet.
		boolean isopen = sharhPreferences.getBoolean(ISOPEN, true);
		switch1.setChecked(isopen);
		switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				sharhPreferences.edit().putBoolean(ISOPEN, isChecked).commit();
			}
		});
	}
	private void initAdapter() {
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, R.layout.adapter_simple_spinner_dropdown_item,times);
		time_spinner.setAdapter(adapter);
		time_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Saves both the label and the hours. The hours go in as text, so 0.5 becomes
				// "0.5" and 1 becomes "1.0".
				sharhPreferences.edit().putString(TIME, times[position]).commit();
				sharhPreferences.edit().putString(TIME_VALUE, times_values[position]+"").commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		ArrayAdapter<String> countAdapter=new ArrayAdapter<String>(this, R.layout.adapter_simple_spinner_dropdown_item,counts);
		count_spinner.setAdapter(countAdapter);
		count_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				sharhPreferences.edit().putString(COUNT, counts[position]).commit();
				// Stores true only for the first entry, the single reminder, so COUNT_VALUE true
				// means remind once.
				sharhPreferences.edit().putBoolean(COUNT_VALUE, position==0).commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		// Restores the lead time by truncating the saved hours to a spinner index: "0.5" gives 0,
		// "1.0" gives 1, "2.0" gives 2 and "3.0" gives 3. This lines up because each value from 1
		// up equals its own position and 0.5 truncates to 0.
		String time_value = sharhPreferences.getString(TIME_VALUE,null);
		if(time_value!=null){
			double t=Double.parseDouble(time_value);
			int item = (int)t;
			time_spinner.setSelection(item);
		}else{
			time_spinner.setSelection(0);
		}
		// Defaults to true, so with nothing saved the spinner shows the single-reminder entry.
		boolean count_value = sharhPreferences.getBoolean(COUNT_VALUE, true);
		if(count_value){
			count_spinner.setSelection(0);
		}else{
			count_spinner.setSelection(1);
		}
	}
	@Override
	public void initTitleView() {
		title_text.setText("系统设置");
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
