/*
 * Shows one consultation order passed in through the "orderInfo" extra, with its patient details
 * and report images, and lets the doctor accept or ignore a request or set a reminder for an
 * arranged visit. onCreate reads the order and the "type" extra and picks which sections and
 * buttons are visible. It then fills the order section, the patient section, the report grid and
 * the reminder button, in that order. Accepting opens Arrangement for a result, and the returned
 * date and address are posted to the server. Both accept and ignore then broadcast
 * RequestActivity's action and close the screen. Reminders read the alarm_config preferences,
 * schedule an AlarmManager broadcast to AlarmReceiver and store the alarm through AlarmDao.
 */
package com.norlemex.dictor.app.activity.patient;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norlemex.afinal.FinalActivity;
import com.norlemex.afinal.annotation.view.ViewInject;
import com.norlemex.afinal.http.AjaxCallBack;
import com.norlemex.afinal.http.AjaxParams;
import com.norlemex.dictor.app.HttpConfig;
import com.norlemex.dictor.app.activity.Arrangement;
import com.norlemex.dictor.app.activity.R;
import com.norlemex.dictor.app.activity.ShowImageActivity;
import com.norlemex.dictor.app.activity.alarm.AlarmBean;
import com.norlemex.dictor.app.activity.alarm.AlarmDao;
import com.norlemex.dictor.app.activity.alarm.AlarmReceiver;
import com.norlemex.dictor.app.activity.me.ProConfigActivity;
import com.norlemex.dictor.app.activity.request.RequestActivity;
import com.norlemex.dictor.app.adapter.CheckItemsAdapter;
import com.norlemex.dictor.app.bean.CheckItemsBean;
import com.norlemex.dictor.app.bean.OrderInfoBean;
import com.norlemex.dictor.app.bean.PatientBean;
import com.norlemex.dictor.app.net.NetUtils;
import com.norlemex.dictor.app.utils.CalculationUtils;
import com.norlemex.dictor.app.utils.DateUtils;
import com.norlemex.dictor.app.utils.MidHander;
import com.norlemex.dictor.app.utils.StringUtils;
import com.norlemex.dictor.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求-接单：需要安排会诊（安排时间，安排地点）
 * 今日待诊
 */
public class PatientInfoActivity extends FinalActivity {

    /**
     * The order handed over by the caller; onCreate dereferences it at once, so the "orderInfo"
     * extra must always be present.
     */
    private OrderInfoBean bookingBean;
    /**
     * May be null; initView and initAdapter then skip the patient fields and the report grid, and
     * showArrangementDialog sends an empty name instead.
     */
    private PatientBean patient;
    /**
     * Order number copied out of the order and sent as "oderNo" in both the accept and the ignore
     * request.
     */
    private String orderNo;
    /**
     * Source screen from the "type" extra: "request", "today", "to_treatment" or "done". Any other
     * value, or none, leaves every section at the layout's own visibility.
     */
    private String from;

    @ViewInject(id = R.id.title_text)
    TextView title_text;
    @ViewInject(click = "titlleOnClick", id = R.id.left_text)
    TextView left_text;
    @ViewInject(id = R.id.address_text)
    TextView address_text;
    @ViewInject(id = R.id.name_text)
    TextView name_text;
    @ViewInject(id = R.id.gender_text)
    TextView gender_text;
    @ViewInject(id = R.id.mobile_text)
    TextView mobile_text;

    @ViewInject(id = R.id.card_number_text)
    TextView card_number_text;
    @ViewInject(id = R.id.contact_mobile_text)
    TextView contact_mobile_text;
    @ViewInject(id = R.id.disease_text)
    TextView disease_text;
    @ViewInject(id = R.id.disease_desc_text)
    TextView disease_desc_text;
    @ViewInject(id = R.id.contact_type_text)
    TextView contact_type_text;
    @ViewInject(id = R.id.gridView)
    GridView gridView;

//    订单详情
    @ViewInject(id = R.id.order_info_layout)
    LinearLayout order_info_layout;
    @ViewInject(id = R.id.order_no_text)
    TextView order_no_text;
    @ViewInject(id = R.id.oder_create_time_text)
    TextView oder_create_time_text;
    @ViewInject(id = R.id.type_text)
    TextView type_text;
    @ViewInject(id = R.id.pay_status_text)
    TextView pay_status_text;
    private CheckItemsAdapter checkItemsAdapter;
    /**
     * Backing list for the report grid; the item click listener indexes it by grid position, so it
     * must hold the same items, in the same order, as the adapter.
     */
    private List<CheckItemsBean> checkItemsList = new ArrayList<CheckItemsBean>();
    @ViewInject(id = R.id.order_status_text)
    TextView order_status_text;
    @ViewInject(id = R.id.oder_time_text)
    TextView oder_time_text;
    @ViewInject(id = R.id.order_address_text)
    TextView order_address_text;
    @ViewInject(id = R.id.order_disease_text)
    TextView order_disease_text;
    @ViewInject(id = R.id.des_text)
    TextView des_text;
    @ViewInject(id = R.id.pay_money_text)
    TextView pay_money_text;

    @ViewInject(id = R.id.tran_time_text)
    TextView tran_time_text;
    @ViewInject(id = R.id.tran_time_layout)
    LinearLayout tran_time_layout;

    @ViewInject(id = R.id.arrangement_time_text)
    TextView arrangement_time_text;
    @ViewInject(id = R.id.arrangement_address_text)
    TextView arrangement_address_text;
    @ViewInject(id = R.id.arrangement_time_layout)
    LinearLayout arrangement_time_layout;
    @ViewInject(id = R.id.arrangement_address_layout)
    LinearLayout arrangement_address_layout;
    @ViewInject(id = R.id.yuyue_money_text)
    TextView yuyue_money_text;
    @ViewInject(id=R.id.with_text)
    TextView with_text;
    @ViewInject(id=R.id.foot_layout)
    LinearLayout foot_layout;
    @ViewInject(click = "onClick", id = R.id.ignore_btn)
    Button ignore_btn;
    @ViewInject(click = "onClick", id = R.id.accept_btn)
    Button accept_btn;

    @ViewInject(click="onClick",id=R.id.remind_btn)
    Button remind_btn;
	/**
	 * Preferences stored under ALARM_CONFIG that hold the reminder switch, the lead time and the
	 * single-or-repeat choice read by setAlarm.
	 */
	private SharedPreferences sharhPreferences;

    public static final String ALARM_CONFIG="alarm_config";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_info);
        bookingBean = (OrderInfoBean) getIntent().getSerializableExtra("orderInfo");
        sharhPreferences = getSharedPreferences(ALARM_CONFIG, Context.MODE_PRIVATE);
        from = getIntent().getStringExtra("type");
        patient = bookingBean.getPatient();
        orderNo = bookingBean.getOderNo();

        // A request shows the accept/ignore footer and hides the order details and the reminder
        // button. "today" and "to_treatment" show the order details with the reminder button, and
        // "done" shows the details without it.
        if ("request".equals(from)) {
            foot_layout.setVisibility(View.VISIBLE);
            order_info_layout.setVisibility(View.GONE);
            remind_btn.setVisibility(View.GONE);
        } else if ("today".equals(from)) {
            foot_layout.setVisibility(View.GONE);
            order_info_layout.setVisibility(View.VISIBLE);
        } else if ("to_treatment".equals(from)) {
            foot_layout.setVisibility(View.GONE);
            order_info_layout.setVisibility(View.VISIBLE);
        } else if ("done".equals(from)) {
            foot_layout.setVisibility(View.GONE);
            order_info_layout.setVisibility(View.VISIBLE);
            remind_btn.setVisibility(View.GONE);
        }

        initViewOrderInfo();
        initView();
        initAdapter();
        initRemindView();
    }

    /**
     * Only relabels the button once a reminder is confirmed; the button stays enabled, and onClick
     * checks isNeedRemind again before scheduling anything.
     */
    private void initRemindView() {
        if(!bookingBean.isNeedRemind()){
            remind_btn.setText("已经确认提醒");
        }
    }

    /**
     * Fills the report grid only when a patient is present; a null report list leaves the grid
     * empty but still attaches the adapter.
     */
    private void initAdapter() {
        if (patient != null) {
            if (patient.getPatientReports() != null) {
                checkItemsList.addAll(patient.getPatientReports());
            }
            checkItemsAdapter = new CheckItemsAdapter(this, checkItemsList);
            gridView.setAdapter(checkItemsAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(PatientInfoActivity.this, ShowImageActivity.class);
                    // Opens the tapped report's image by URL in ShowImageActivity, using the grid
                    // position as the index into checkItemsList.
                    intent.putExtra("url", checkItemsList.get(position).getReport_url());
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Shared click handler for the ignore, accept and reminder buttons, routed here by the
     * ViewInject click attribute.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ignore_btn:
                doIgnore();
                break;
            case R.id.accept_btn:
                showArrangementDialog();
                break;
            case R.id.remind_btn:
                // Both conditions must hold: a reminder still needed and an arrangement time set.
                // Otherwise the tap does nothing and shows no message.
                if(bookingBean.isNeedRemind()&&bookingBean.getArrangementTime()!=null){
                        setAlarm();
                }

                break;
            default:
                break;
        }
    }

	/**
	 * Computes the reminder moment as the arrangement time minus the configured lead time,
	 * schedules it and records it. Example: an arrangement at 14:00 with the default "0.5" gives
	 * 0.5 × 3,600,000 = 1,800,000 ms, so the alarm fires at 13:30.
	 */
	private void setAlarm() {
		OrderInfoBean info=bookingBean;
		// Requires an arrangement time on the order; onClick ignores taps on an order without one,
		// though the remind button stays visible for the "today" and "to_treatment" sources.
		long arrangementTime = info.getArrangementTime().getTime();
		// The reminder switch defaults to on when it has never been saved, so a fresh install
		// schedules reminders.
		boolean isOpne = sharhPreferences.getBoolean(ProConfigActivity.ISOPEN, true);
		if (isOpne) {
			String time_value = sharhPreferences.getString(ProConfigActivity.TIME_VALUE, "0.5");
			// true schedules one alarm; false repeats it every 10,000 ms (10 seconds) from the
			// reminder moment until the PendingIntent is cancelled.
			boolean count_value = sharhPreferences.getBoolean(ProConfigActivity.COUNT_VALUE, true);
			// time_value is given in hours; convert to milliseconds
			long timeOffset = (long) (Double.parseDouble(time_value)*60*60*1000);
			System.out.println("0.5的时间为"+timeOffset);
			// If the lead time reaches back past the current time, AlarmManager delivers the alarm
			// right away instead of at the computed moment.
			arrangementTime = arrangementTime - timeOffset;

			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			Intent intent = new Intent(this, AlarmReceiver.class);
			// The order number gives each order its own PendingIntent, so a new reminder replaces
			// only the same order's alarm.
			PendingIntent pi = PendingIntent.getBroadcast(this, info.getOderNo().hashCode(), intent, 0);
			if(count_value){
				alarmManager.set(AlarmManager.RTC_WAKEUP, arrangementTime, pi);
			}else{
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, arrangementTime, 10000, pi);
			}
			// The stored record is keyed by order number and holds the shifted reminder time, not
			// the arrangement time, plus the whole order serialized to JSON with fastjson so it
			// can be restored later.
			AlarmBean alarmBean=new AlarmBean();
			alarmBean.setId(info.getOderNo());
			alarmBean.setTime(arrangementTime);
			alarmBean.setCreateTime(System.currentTimeMillis());
			alarmBean.setTitle("会诊提醒");
			alarmBean.setOrderContent(JSON.toJSONString(info));
			AlarmDao dao = new AlarmDao(this);
			dao.insert(alarmBean);
			ToastUtils.ToastShort(this, "增加提醒成功");
		} else {
			ToastUtils.ToastShort(this, "提醒设置未打开");
		}
	}

    /**
     * Gender "0" shows 男; every other value, including null, shows 女. Both phone numbers pass
     * through StringUtils.replaceRar before display, and the age is written into the card number
     * field.
     */
    private void initView() {
        if (patient != null) {
            name_text.setText(patient.getFullName());
            gender_text.setText("0".equals(patient.getGender()) ? "男" : "女");
            String mobile=patient.getMobile();
            mobile=StringUtils.replaceRar(mobile);
            mobile_text.setText(mobile);
            mobile=StringUtils.replaceRar(patient.getAgentMoble());
            contact_mobile_text.setText(mobile);
            card_number_text.setText(patient.getAge());
            address_text.setText(patient.getResidenceAddress());
            disease_text.setText(patient.getDiseaseName());
            title_text.setText("患者" + patient.getFullName() + "详情");
            disease_desc_text.setText(patient.getDiseaseDes());
        }

    }

    /**
     * Requires a non-null creation time and doctor info on the order. A pay record with status 1
     * shows green "支付成功" and needs a pay time; anything else shows red "未支付" and leaves the
     * payment time text as it was.
     */
    private void initViewOrderInfo() {
        order_no_text.setText(bookingBean.getOderNo());
        oder_create_time_text.setText(DateUtils.getStringDate1(bookingBean.getCreateTime().getTime()));
        type_text.setText(bookingBean.getPatientMessage());
        if(bookingBean.getOrderPay()!=null&&bookingBean.getOrderPay().getPayStatus()==1){
            pay_status_text.setText("支付成功");
            pay_status_text.setTextColor(getResources().getColor(R.color.green));
            tran_time_text.setText(DateUtils.getStringDate1(bookingBean.getOrderPay().getPayTime().getTime()));
        }else{
            pay_status_text.setText("未支付");
            pay_status_text.setTextColor(getResources().getColor(R.color.red));
        }
            // Status ids 0 to 9 all map through MidHander.getOrderStatus; any other id leaves the
            // status text at its layout default.
            switch (bookingBean.getOrderStatusId()) {
                case 0:
                    order_status_text.setText(MidHander.getOrderStatus(bookingBean.getOrderStatusId()));
                    break;
                case 1:
                    order_status_text.setText(MidHander.getOrderStatus(bookingBean.getOrderStatusId()));
                    break;
                case 2:
                    order_status_text.setText(MidHander.getOrderStatus(bookingBean.getOrderStatusId()));
                    break;
                case 3:
                    order_status_text.setText(MidHander.getOrderStatus(bookingBean.getOrderStatusId()));
                    break;
                case 4:
                    order_status_text.setText(MidHander.getOrderStatus(bookingBean.getOrderStatusId()));
                    break;
                case 5:
                    order_status_text.setText(MidHander.getOrderStatus(bookingBean.getOrderStatusId()));
                    break;
                case 6:
                    order_status_text.setText(MidHander.getOrderStatus(bookingBean.getOrderStatusId()));
                    break;
                case 7:
                    order_status_text.setText(MidHander.getOrderStatus(bookingBean.getOrderStatusId()));
                    break;
                case 8:
                    order_status_text.setText(MidHander.getOrderStatus(bookingBean.getOrderStatusId()));
                    break;
                case 9:
                    order_status_text.setText(MidHander.getOrderStatus(bookingBean.getOrderStatusId()));
                    break;
                default:
                    break;
            }
        oder_time_text.setText(bookingBean.getOrderTime());
        order_address_text.setText(bookingBean.getOrderAddress());
        // Status 0 hides both arrangement rows. Status 2 formats the time with getStringDate and
        // passes the address through replaceRar. Every other status uses getStringTime and shows
        // the address unchanged.
        if (bookingBean.getOrderStatusId() == 0) {
            arrangement_time_layout.setVisibility(View.GONE);
            arrangement_address_layout.setVisibility(View.GONE);
        } else if(bookingBean.getOrderStatusId()==2){
            if (bookingBean.getArrangementTime() != null) {
                arrangement_time_text.setText(DateUtils.getStringDate(bookingBean.getArrangementTime()));
            }
            if (bookingBean.getArrangementAddress() != null) {
                arrangement_address_text.setText(StringUtils.replaceRar(bookingBean.getArrangementAddress()));
            }
        }else {
            if (bookingBean.getArrangementTime() != null) {
                arrangement_time_text.setText(DateUtils.getStringTime(bookingBean.getArrangementTime()));
            }
            if (bookingBean.getArrangementAddress() != null) {
                arrangement_address_text.setText(bookingBean.getArrangementAddress());
            }
        }
        order_disease_text.setText(bookingBean.getDictorInfo().getGoodAt());
        des_text.setText(bookingBean.getPatientMessage());
        // getDictorInfo() must be set here. An order without a pay record, which the pay status
        // check above allows, shows no amounts.
        if (bookingBean.getOrderPay() == null) {
            return;
        }
        // The total is the sum of both amounts from CalculationUtils.addByFloat; for example 50
        // and 20 show "￥70.0", since a float is appended to the text.
        float diagnosisMoney = bookingBean.getOrderPay().getDiagnosisMoney();
        float appointmentMoney=bookingBean.getOrderPay().getAppointmentMoney();
        float totalMoney= CalculationUtils.addByFloat(diagnosisMoney,appointmentMoney);
        pay_money_text.setText("￥"+totalMoney);
        yuyue_money_text.setText("￥"+appointmentMoney);
        // A diagnosis amount of exactly 0 means no escort was requested, and that text replaces
        // the amount.
        if(diagnosisMoney==0){
            with_text.setText("未申请陪诊");
        }else{
            with_text.setText("￥"+diagnosisMoney);
        }
    }

    /**
     * Left empty; the title is set in initView from the patient's name instead.
     */
    @Override
    public void initTitleView() {

    }

    /**
     * Posts an "ignore" for this order to the ACCEPT_OR_IGNORE endpoint. On success it broadcasts
     * the refresh action before closing, so the list behind this screen can update.
     */
    private void doIgnore() {
        AjaxParams params = new AjaxParams();
        params.put("type", "ignore");
        params.put("oderNo", orderNo);
        NetUtils.getIntence(this).getResultWithKey(HttpConfig.getinstance().ACCEPT_OR_IGNORE, params, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                //刷新
                sendToRequest();
                // A failed request leaves the screen open and says so in onFailure.
                finish();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                ToastUtils.ToastShort(PatientInfoActivity.this, "操作失败");
            }

        });
    }

    /**
     * Request code 1 is the one onActivityResult accepts; the order time and patient name are
     * passed so Arrangement can show them.
     */
    private void showArrangementDialog() {
        Intent intent = new Intent(this, Arrangement.class);
        intent.putExtra("order_time", bookingBean.getOrderTime());
        intent.putExtra("full_name", patient == null ? "" : patient.getFullName());
        startActivityForResult(intent, 1);
    }


    /**
     * Wired to the left title text through ViewInject; it closes the screen without any server
     * call.
     */
    @Override
    public void titlleOnClick(View view) {
        switch (view.getId()) {
            case R.id.left_text:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only for request code 1 with RESULT_OK and returned data; a cancelled or empty
        // result leaves the order untouched.
        if (data != null &&requestCode==1&& resultCode == RESULT_OK) {
            String date = data.getStringExtra("date");
            // The "date" and "addres" keys must match the extras Arrangement puts into its result
            // intent.
            String addres = data.getStringExtra("addres");
            doArrangement(date, addres);
        }
    }

    /**
     * Posts an "accept" with the chosen arrangement time and address to the same endpoint doIgnore
     * uses. On success it broadcasts, shows a confirmation and closes; on failure the screen stays
     * open with a message.
     */
    private void doArrangement(String date, String addres) {
        AjaxParams params = new AjaxParams();
        params.put("type", "accept");
        params.put("oderNo", orderNo);
        params.put("arrangementTime", date);
        System.out.println(date);
        params.put("arrangementAddress", addres);
        NetUtils.getIntence(this).getResultWithKey(HttpConfig.getinstance()
                .ACCEPT_OR_IGNORE, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                //刷新
                toRequest();
                ToastUtils.ToastShort(PatientInfoActivity.this, "专家接受成功");
                sendToRequest();
                finish();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                ToastUtils.ToastShort(PatientInfoActivity.this, "操作失败");
            }
        });
    }

    /**
     * Uses RequestActivity.MAIN_BROADCASTRECEIVER_ACTION, so any receiver registered for that
     * action is told the order changed.
     */
    private void sendToRequest() {
        Intent intent = new Intent(RequestActivity.MAIN_BROADCASTRECEIVER_ACTION);
        sendBroadcast(intent);
    }

    private void toRequest() {
        if ("request".equals(from)) {
        } else if ("today".equals(from)) {
        } else if ("to_treatment".equals(from)) {
        }
        Intent intent = new Intent();
        sendBroadcast(intent);
    }

}
