/*
 * Robolectric tests that check the rules the order screens rest on. They cover how
 * BookingListAdapter lays out a row for each list type and routes its buttons to the CallBack, and
 * how MainActivity gates its pages behind UserInfoConfig.isLogined and updates its badges from
 * broadcasts. They also cover which panels PatientInfoActivity shows for each order type and
 * status, and how its reminder button turns the stored alarm settings into an AlarmManager alarm
 * and an AlarmDao row. Orders are fetched from the appointment list endpoint through helpers
 * shared with OrderJobsTest, so a test must call login() and keep its user before calling order().
 */
package com.norlemex.dictor.app.activity;

import static com.norlemex.dictor.app.activity.OrderJobsTest.detail;
import static com.norlemex.dictor.app.activity.OrderJobsTest.find;
import static com.norlemex.dictor.app.activity.OrderJobsTest.listForm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;

import com.norlemex.dictor.app.AppTestCase;
import com.norlemex.dictor.app.UserInfoConfig;
import com.norlemex.dictor.app.activity.alarm.AlarmDao;
import com.norlemex.dictor.app.activity.me.ProConfigActivity;
import com.norlemex.dictor.app.activity.patient.PatientInfoActivity;
import com.norlemex.dictor.app.activity.user.LoginActivity;
import com.norlemex.dictor.app.adapter.BookingListAdapter;
import com.norlemex.dictor.app.bean.OrderInfoBean;
import com.norlemex.dictor.app.bean.UserBean;
import com.norlemex.dictor.app.utils.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** Rules the order jobs rest on: row kinds, badges and the login gate, detail branches, reminder maths. */
public class OrderRulesTest extends AppTestCase {
	/**
	 * Set from login() at the start of a test; order() builds its request form from it, so it must
	 * be set before any order is fetched.
	 */
	private UserBean user;

	private OrderInfoBean order(String type, String no) {
		// Each call posts a new list request and parses a new bean, so a setter applied to the
		// result later changes only that object.
		return find(post("/api/appointment_reminder_List", listForm(user, type)), no);
	}

	/** Row i of a BookingListAdapter of the given type, its clicks recorded. */
	private static View row(int type, List<String> clicks, OrderInfoBean... orders) {
		// A plain started Activity is enough as the adapter's context, because only row views are
		// built here.
		Activity a = start(Activity.class);
		BookingListAdapter adapter = new BookingListAdapter(a, Arrays.asList(orders), type);
		// Both callbacks append to one shared list, so a test can check both which button fired
		// and the order of clicks across several rows.
		adapter.setCallBack(new CallBack() {
			@Override
			public void onclick(int position) {
				clicks.add("click " + position);
			}

			@Override
			public void onOtherclick(int position) {
				clicks.add("other " + position);
			}
		});
		// Only the row for the last order is built, so with two orders the callbacks report
		// position 1.
		return adapter.getView(orders.length - 1, null, null);
	}

	@Test
	public void bookingRowKinds() {
		user = login();
		List<String> clicks = new ArrayList<String>();
		OrderInfoBean d1 = order("request", "D10001"), d2 = order("request", "D10002");
		// 1: a request, with accept (opens) and ignore, the asked period and the patient's place
		View request = row(1, clicks, d1, d2);
		// The request row is built for d2, the second of two orders, which is why its time is
		// compared with d2.
		assertEquals(View.VISIBLE, request.findViewById(R.id.request_layout).getVisibility());
		assertEquals(View.GONE, request.findViewById(R.id.todo_layout).getVisibility());
		assertEquals("预约时间", text(request, R.id.time_pro_text));
		assertEquals(d2.getOrderTime(), text(request, R.id.order_time_text));
		assertEquals("北京市", text(request, R.id.address_text));
		assertEquals("女", text(request, R.id.sex_text));
		request.findViewById(R.id.accept_button).performClick();
		request.findViewById(R.id.ignore_btn).performClick();
		// Accept reaches onclick and ignore reaches onOtherclick, both with the row's position 1.
		assertEquals(Arrays.asList("click 1", "other 1"), clicks);
		// 3: arranged, with the action button; the arranged time and place
		OrderInfoBean d5 = order("totreatment", "D10005");
		View todo = row(3, clicks, d5);
		assertEquals(View.GONE, todo.findViewById(R.id.request_layout).getVisibility());
		assertEquals(View.VISIBLE, todo.findViewById(R.id.todo_layout).getVisibility());
		assertEquals("会诊时间", text(todo, R.id.time_pro_text));
		// Arranged rows format the arrangement time through DateUtils.getStringTime, while the
		// request row shows getOrderTime unchanged.
		assertEquals(DateUtils.getStringTime(d5.getArrangementTime()), text(todo, R.id.order_time_text));
		assertEquals(d5.getArrangementAddress(), text(todo, R.id.address_text));
		assertEquals("男", text(todo, R.id.sex_text));
		todo.findViewById(R.id.order_info_btn).performClick();
		// 4: done; only an unconfirmed one can be confirmed
		View unconfirmed = row(4, clicks, order("done", "D20004"));
		View confirmed = row(4, clicks, order("done", "D20005"));
		assertEquals("确认", text(unconfirmed, R.id.order_info_btn));
		assertEquals("已确认", text(confirmed, R.id.order_info_btn));
		unconfirmed.findViewById(R.id.order_info_btn).performClick();
		confirmed.findViewById(R.id.order_info_btn).performClick();
		// Since the first two entries, only two more entries appear for three button clicks, so
		// one of those clicks reaches no callback.
		assertEquals(Arrays.asList("click 1", "other 1", "click 0", "click 0"), clicks);
		// any other type: no buttons
		View plain = row(2, clicks, d5);
		// Type 2 matches neither the request branch nor the arranged branch, so both button bars
		// are hidden.
		assertEquals(View.GONE, plain.findViewById(R.id.request_layout).getVisibility());
		assertEquals(View.GONE, plain.findViewById(R.id.todo_layout).getVisibility());
	}

	@Test
	public void mainBadgesAndLoginGate() {
		login();
		// login() leaves credentials stored; clearing the flag afterwards makes MainActivity start
		// in the logged-out state.
		UserInfoConfig.isLogined = false;
		MainActivity main = start(MainActivity.class);
		// logged out: the start page (mine) and the later tabs send to login, the pager stays on requests
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(0, main.viewPager.getCurrentItem());
		main.todoBtn.performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(0, main.viewPager.getCurrentItem());
		UserInfoConfig.isLogined = true;
		// With the flag set, the same kind of tab click is let through and moves the pager to item
		// 1.
		main.today_layout.performClick();
		assertEquals(1, main.viewPager.getCurrentItem());
		UserInfoConfig.isLogined = false;
		// Paging in code while logged out is also caught: login opens and the pager returns to the
		// last allowed item, 1.
		main.viewPager.setCurrentItem(2);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(1, main.viewPager.getCurrentItem());
		// badges: a count shows, 0 or none hides, unknown types change nothing
		badge(main, "today", 3);
		assertEquals(View.VISIBLE, main.today_message_layout.getVisibility());
		assertEquals("3", main.today_message_text.getText().toString());
		// A type the receiver does not know, even with a count of 0, leaves the today badge as it
		// was.
		badge(main, "other", 0);
		assertEquals(View.VISIBLE, main.today_message_layout.getVisibility());
		// A broadcast with no count extra hides the badge, just as a count of 0 would.
		main.sendBroadcast(new Intent(MainActivity.MAIN_BROADCASTRECEIVER_ACTION).putExtra("type", "today"));
		waitUntil(() -> main.today_message_layout.getVisibility() == View.GONE);
		badge(main, "done", 0);
		assertEquals(View.GONE, main.todo_message_layout.getVisibility());
	}

	private static void badge(MainActivity main, String type, int count) {
		main.sendBroadcast(new Intent(MainActivity.MAIN_BROADCASTRECEIVER_ACTION).putExtra("type", type)
				.putExtra("count", count));
		// The broadcast is delivered through the main looper; idling it runs the receiver before
		// the caller asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static View screen(OrderInfoBean order, String type) {
		// Returns the decor view so that findViewById reaches every view in the window.
		return start(PatientInfoActivity.class, detail(order, type)).getWindow().getDecorView();
	}

	@Test
	public void detailBranches() {
		user = login();
		// a request: accept/ignore bar, no order panel, no reminder; unpaid, escort fee added
		View request = screen(order("request", "D10002"), "request");
		// A request shows the accept/ignore foot bar and hides the order panel, the reminder and
		// the arrangement time.
		assertEquals(View.VISIBLE, request.findViewById(R.id.foot_layout).getVisibility());
		assertEquals(View.GONE, request.findViewById(R.id.order_info_layout).getVisibility());
		assertEquals(View.GONE, request.findViewById(R.id.remind_btn).getVisibility());
		assertEquals(View.GONE, request.findViewById(R.id.arrangement_time_layout).getVisibility());
		assertEquals("新请求", text(request, R.id.order_status_text));
		assertEquals("未支付", text(request, R.id.pay_status_text));
		assertEquals("女", text(request, R.id.gender_text));
		assertEquals("￥100.0", text(request, R.id.with_text));
		assertEquals("￥300.0", text(request, R.id.pay_money_text));
		// done: order panel without reminder; arranged time in full; no escort
		OrderInfoBean done = order("done", "D20005");
		View d = screen(done, "done");
		assertEquals(View.GONE, d.findViewById(R.id.foot_layout).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.order_info_layout).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.remind_btn).getVisibility());
		assertEquals("已评价", text(d, R.id.order_status_text));
		assertEquals(DateUtils.getStringTime(done.getArrangementTime()), text(d, R.id.arrangement_time_text));
		assertEquals("未申请陪诊", text(d, R.id.with_text));
		assertEquals("￥200.0", text(d, R.id.pay_money_text));
		// no pay record: unpaid, no amounts
		done.setOrderPay(null);
		assertEquals("", text(screen(done, "done"), R.id.pay_money_text));
		// today: the reminder is offered; an ignored order shows the day only and a masked place
		OrderInfoBean today = order("today", "D10003");
		assertEquals(View.VISIBLE, screen(today, "today").findViewById(R.id.remind_btn).getVisibility());
		// Status id 2 makes the screen treat the order as ignored.
		today.setOrderStatusId(2);
		View ignored = screen(today, "today");
		assertEquals("已忽略", text(ignored, R.id.order_status_text));
		// An ignored order shows only the date part of the arrangement time, through getStringDate
		// rather than getStringTime.
		assertEquals(DateUtils.getStringDate(today.getArrangementTime()), text(ignored, R.id.arrangement_time_text));
		assertEquals("和平里中心*****3层心内科", text(ignored, R.id.arrangement_address_text));
	}

	@Test
	public void reminderTimeIsArrangementLessLead() {
		user = login();
		Context app = RuntimeEnvironment.getApplication();
		// Same preferences file that ProConfigActivity writes; the reminder reads its lead time,
		// repeat choice and on/off flag from it.
		SharedPreferences config = app.getSharedPreferences(PatientInfoActivity.ALARM_CONFIG, Context.MODE_PRIVATE);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		OrderInfoBean order = order("totreatment", "D10006");
		long arranged = order.getArrangementTime().getTime();
		// nothing set: on, half an hour ahead, once
		remind(order);
		// With nothing stored the lead time is half an hour, 1800000 ms, and an interval of 0
		// means a one-shot alarm.
		assertEquals(arranged - 1800000L, alarms.peekNextScheduledAlarm().getTriggerAtMs());
		assertEquals(0, alarms.peekNextScheduledAlarm().getIntervalMs());
		// two hours ahead, repeated every 10 s; it replaces the earlier alarm and stored row
		config.edit().putString("time_value", "2.0").putBoolean("count_value", false).commit();
		remind(order);
		// Still one alarm, so the second press replaced the first instead of adding another.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(arranged - 7200000L, alarms.peekNextScheduledAlarm().getTriggerAtMs());
		assertEquals(10000, alarms.peekNextScheduledAlarm().getIntervalMs());
		// The stored row keeps the computed trigger time rather than the arrangement time.
		assertEquals(arranged - 7200000L, new AlarmDao(app).find().get(0).getTime());
		// switched off: nothing is scheduled
		alarms.getNextScheduledAlarm();
		config.edit().putBoolean("isopen", false).commit();
		remind(order);
		assertEquals("提醒设置未打开", ShadowToast.getTextOfLatestToast());
		assertNull(alarms.peekNextScheduledAlarm());
		// an order already reminded: the button does nothing
		config.edit().putBoolean("isopen", true).commit();
		// needRemind false makes the button a no-op even with reminders switched on.
		order.setNeedRemind(false);
		remind(order);
		assertNull(alarms.peekNextScheduledAlarm());
		// no arrangement time: nothing to remind of
		order.setNeedRemind(true);
		// Without an arrangement time there is nothing to subtract the lead from, and no alarm is
		// set.
		order.setArrangementTime(null);
		remind(order);
		assertNull(alarms.peekNextScheduledAlarm());
	}

	private static void remind(OrderInfoBean order) {
		// Opens the detail as type "to_treatment", the branch that offers the reminder button.
		start(PatientInfoActivity.class, detail(order, "to_treatment")).findViewById(R.id.remind_btn).performClick();
	}

	@Test
	public void reminderSettingsShowStoredChoice() {
		ProConfigActivity fresh = start(ProConfigActivity.class);
		// Defaults with nothing stored: switch on and both spinners at position 0.
		assertTrue(((Switch) fresh.findViewById(R.id.switch1)).isChecked());
		assertEquals(0, ((Spinner) fresh.findViewById(R.id.time_spinner)).getSelectedItemPosition());
		assertEquals(0, ((Spinner) fresh.findViewById(R.id.count_spinner)).getSelectedItemPosition());
		fresh.getSharedPreferences(ProConfigActivity.ALARM_CONFIG, Context.MODE_PRIVATE).edit()
				.putString(ProConfigActivity.TIME_VALUE, "3.0").putBoolean(ProConfigActivity.COUNT_VALUE, false)
				.putBoolean(ProConfigActivity.ISOPEN, false).commit();
		ProConfigActivity stored = start(ProConfigActivity.class);
		assertFalse(((Switch) stored.findViewById(R.id.switch1)).isChecked());
		// Stored "3.0" selects time position 3, and count_value false selects count position 1.
		assertEquals(3, ((Spinner) stored.findViewById(R.id.time_spinner)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) stored.findViewById(R.id.count_spinner)).getSelectedItemPosition());
	}
}
