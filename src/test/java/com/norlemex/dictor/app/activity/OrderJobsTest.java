package com.norlemex.dictor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norlemex.dictor.app.AppTestCase;
import com.norlemex.dictor.app.activity.alarm.AlarmBean;
import com.norlemex.dictor.app.activity.alarm.AlarmDao;
import com.norlemex.dictor.app.activity.alarm.TiXingListActivity;
import com.norlemex.dictor.app.activity.done.DoneActivity;
import com.norlemex.dictor.app.activity.me.AddressConfigActivity;
import com.norlemex.dictor.app.activity.me.FeedbacActivity;
import com.norlemex.dictor.app.activity.me.ProConfigActivity;
import com.norlemex.dictor.app.activity.patient.PatientInfoActivity;
import com.norlemex.dictor.app.activity.request.RequestActivity;
import com.norlemex.dictor.app.activity.today.TodayActivity;
import com.norlemex.dictor.app.activity.totreatment.ToTreatmentActivity;
import com.norlemex.dictor.app.activity.user.Register2Activity;
import com.norlemex.dictor.app.bean.DictorInfoBean;
import com.norlemex.dictor.app.bean.OrderInfoBean;
import com.norlemex.dictor.app.bean.UserBean;
import com.norlemex.dictor.app.utils.DateUtils;
import com.norlemex.dictor.server.StandInServer;
import com.squareup.timessquare.CalendarCellView;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The main screen, the order lists, order detail, accept/ignore, reminders, push, share. */
public class OrderJobsTest extends AppTestCase {
	/**
	 * Set by the tests that call order() or remind(), both of which build their list form from it.
	 * Tests that only call login() leave it null.
	 */
	private UserBean user;

	/** The form that asks the server for one list of the user's orders. */
	static String listForm(UserBean u, String type) {
		// uid and ukey come from the login reply, and type picks the list. The tests here use
		// today, request and totreatment.
		return "uid=" + u.getUid() + "&ukey=" + u.getUkey() + "&type=" + type;
	}

	/** The order of that number in a list the server sent. */
	static OrderInfoBean find(String orders, String no) {
		for (OrderInfoBean o : JSON.parseArray(orders, OrderInfoBean.class)) {
			// Orders match on their number only. The first match is returned, and a missing number
			// fails the test instead of returning null.
			if (o.getOderNo().equals(no)) {
				return o;
			}
		}
		throw new AssertionError("no order " + no);
	}

	private OrderInfoBean order(String type, String no) {
		// Asks the server for the list on every call, so the bean reflects the server's current
		// state. user must already be set.
		return find(post("/api/appointment_reminder_List", listForm(user, type)), no);
	}

	static Intent detail(OrderInfoBean order, String type) {
		// Builds the same intent the request list was seen to send: the order as a Serializable
		// under orderInfo and the source list under type.
		return new Intent(RuntimeEnvironment.getApplication(), PatientInfoActivity.class).putExtra("orderInfo", order)
				.putExtra("type", type);
	}

	/** The list of a pull-to-refresh screen. */
	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
	}

	static View row(ListView lv, int i) {
		// Builds a fresh row view from the unwrapped data adapter with no recycled view, so i
		// counts data rows and excludes headers.
		return rows(lv).getView(i, null, lv);
	}

	/** Clicks data row i of the list, as a tap does (header rows come first). */
	static void clickRow(ListView lv, int i) {
		// performItemClick takes the position in the full list, headers included: with one header,
		// data row 1 is position 2. The same value is also passed as the id.
		int position = lv.getHeaderViewsCount() + i;
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	/** The counts of that type the lists have sent to the main screen. */
	static int counts(String type) {
		int n = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Adds up the recorded broadcasts that carry the main-screen action and this type
			// extra. The total is how many count reports of that type have been sent so far.
			n += MainActivity.MAIN_BROADCASTRECEIVER_ACTION.equals(i.getAction()) && type.equals(i.getStringExtra("type")) ? 1 : 0;
		}
		return n;
	}

	/** The screen's reload broadcast arrives as the user pulls: both reloads start before either reply. */
	static void pullDuringReload(Activity a, String action, String type, int replies) {
		// The baseline is taken first, so only reports caused by this reload and pull are counted.
		// replies is how many reports the two must add together; callers pass 2 or 4.
		int sent = counts(type);
		// The broadcast and the pull happen with no idle in between, so both requests are in
		// flight before either reply is handled.
		a.sendBroadcast(new Intent(action));
		pull(a);
		waitUntil(() -> counts(type) == sent + replies);
	}

	/** With the server gone, a pull ends and the rows stay. */
	private void pullFails(Activity a) {
		int n = rows(list(a)).getCount();
		// With the server stopped, the refresh request gets no reply. The pull must still end its
		// refreshing state and keep the rows it had.
		server.stop();
		PullToRefreshListView p = pull(a);
		waitUntil(() -> !p.isRefreshing());
		assertEquals(n, rows(list(a)).getCount());
	}

	static JSONObject serverOrder(StandInServer server, String no) {
		// Reads the expert's live server JSON, so changes the app made through its requests show
		// up without another request.
		for (Object o : server.expert(MOBILE).orders) {
			if (no.equals(((JSONObject) o).getString("oderNo"))) {
				return (JSONObject) o;
			}
		}
		throw new AssertionError("no order " + no);
	}

	static void clickDialog(AlertDialog d, int which) {
		// Idling afterwards runs whatever the click posted to the main thread before the caller
		// checks the outcome.
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mainScreenHostsTabsBadgesMenuAndExit() {
		login();
		// The profile status is set before the main screen starts, so its first profile load
		// already returns 1. The banner check further down depends on that.
		server.expert(MOBILE).profile.put("status", 1);
		MainActivity main = start(MainActivity.class);
		// the embedded request and done lists report their counts to the tab badges
		waitUntil(() -> main.request_message_layout.getVisibility() == View.VISIBLE
				&& main.todo_message_layout.getVisibility() == View.VISIBLE);
		// Both badges read 2, the same row counts the request and done lists show in their own
		// tests.
		assertEquals("2", main.request_message_text.getText().toString());
		assertEquals("2", main.todo_message_text.getText().toString());
		assertTrue(main.getLocalActivityManager().getActivity("Module2") instanceof RequestActivity);
		// The pager opens on page 3. The today tab moves it to page 1 and the request tab to page
		// 0.
		assertEquals(3, main.viewPager.getCurrentItem());
		main.today_layout.performClick();
		assertEquals(1, main.viewPager.getCurrentItem());
		main.request_layout.performClick();
		assertEquals(0, main.viewPager.getCurrentItem());
		// not yet approved: the banner says so and opens the certification screen
		waitUntil(() -> main.available_layout.getVisibility() == View.VISIBLE);
		assertEquals("等待审核", main.available_text.getText().toString());
		main.available_layout.performClick();
		Intent cert = nextStarted();
		assertEquals(Register2Activity.class.getName(), cert.getComponent().getClassName());
		assertEquals("2001", ((DictorInfoBean) cert.getSerializableExtra("doctorInfo")).getDictorinfoId());
		menuItem(main, R.id.help1_text).performClick();
		assertEquals(FeedbacActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Back returns true and only shows a confirm dialog. The activity finishes only after the
		// dialog's positive button.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(main.isFinishing());
		clickDialog(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	/** Opens the main menu and returns one of its items. */
	static View menuItem(MainActivity main, int id) {
		// right_text opens the menu as a popup window. Items are looked up in the latest popup's
		// content view, so the menu must be the popup shown last.
		main.right_text.performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	@Test
	public void requestListOpensDetailAndIgnoresRow() {
		login();
		RequestActivity a = start(RequestActivity.class);
		ListView lv = list(a);
		waitUntil(() -> rows(lv).getCount() == 2);
		assertEquals("陈晓东", text(row(lv, 0), R.id.patient_text));
		clickRow(lv, 1);
		Intent open = nextStarted();
		assertEquals(PatientInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("D10002", ((OrderInfoBean) open.getSerializableExtra("orderInfo")).getOderNo());
		assertEquals("request", open.getStringExtra("type"));
		// The reload and the pull together must produce two count reports and still leave two
		// rows, so overlapping loads do not duplicate rows.
		pullDuringReload(a, RequestActivity.MAIN_BROADCASTRECEIVER_ACTION, "request", 2);
		assertEquals(2, rows(lv).getCount());
		// a new request, and its reload, come while the ignore is on its way
		server.heldType = "ignore";
		row(lv, 0).findViewById(R.id.ignore_btn).performClick();
		// Copies D10001's server JSON under a new number, so the next reload returns three orders
		// with the new one first.
		JSONObject fresh = new JSONObject(new LinkedHashMap<String, Object>(serverOrder(server, "D10001")));
		fresh.put("oderNo", "D10009");
		server.expert(MOBILE).orders.add(0, fresh);
		a.sendBroadcast(new Intent(RequestActivity.MAIN_BROADCASTRECEIVER_ACTION));
		// Three rows show the reload was handled while the ignore was held. After release, the
		// ignored D10001 must leave and the new D10009 must stay.
		waitUntil(() -> rows(lv).getCount() == 3);
		server.released.complete(null);
		waitUntil(() -> rows(lv).getCount() == 2);
		assertEquals("D10009", ((OrderInfoBean) rows(lv).getItem(0)).getOderNo());
		assertEquals("D10002", ((OrderInfoBean) rows(lv).getItem(1)).getOderNo());
		// orderStatusId 2 is what the server holds after an ignore; ignoreFromDetail checks the
		// same value.
		assertEquals(2, serverOrder(server, "D10001").getIntValue("orderStatusId"));
		pullFails(a);
	}

	@Test
	public void toTreatmentListsTodayAndAwaitingAndMarksReminded() {
		login();
		for (String no : new String[] { "D10003", "D10005" }) { // one of today's orders, one awaiting
			AlarmBean stored = new AlarmBean();
			stored.setId(no);
			// An AlarmBean with only the order number set is what marks that order as reminded in
			// the list checks below.
			new AlarmDao(RuntimeEnvironment.getApplication()).insert(stored);
		}
		// today's reply is held back so that it arrives after the awaiting orders
		server.heldType = "today";
		MainActivity main = start(MainActivity.class);
		ListView lv = list(main.getLocalActivityManager().getActivity("Module1"));
		// Only the awaiting orders have arrived at this point, two rows. Releasing the held today
		// reply then brings the list to four.
		waitUntil(() -> rows(lv).getCount() == 2);
		server.released.complete(null);
		List<String> reminded = new ArrayList<String>();
		// The reminded list is rebuilt on every poll because the flags can change between polls.
		// The wait ends once all four rows are in and exactly two are marked.
		waitUntil(() -> {
			reminded.clear();
			for (int i = 0; i < rows(lv).getCount(); i++) {
				OrderInfoBean o = (OrderInfoBean) rows(lv).getItem(i);
				if (!o.isNeedRemind()) {
					reminded.add(o.getOderNo());
				}
			}
			return rows(lv).getCount() == 4 && reminded.size() == 2;
		});
		assertTrue(reminded.containsAll(Arrays.asList("D10003", "D10005")));
		assertEquals("4", main.today_message_text.getText().toString());
		List<String> nos = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			OrderInfoBean o = (OrderInfoBean) rows(lv).getItem(i);
			nos.add(o.getOderNo());
			// Only D10003 and D10004 count as today's orders. The order number is the assertion
			// message, so a failing row is named.
			assertEquals(o.getOderNo(), o.getOderNo().equals("D10003") || o.getOderNo().equals("D10004"), o.isToday());
		}
		assertTrue(nos.containsAll(Arrays.asList("D10003", "D10004", "D10005", "D10006")));
		clickRow(lv, nos.indexOf("D10003"));
		Intent open = nextStarted();
		assertEquals("to_treatment", open.getStringExtra("type"));
		PatientInfoActivity d = start(PatientInfoActivity.class, open);
		// A detail screen opened from to_treatment for an order with a stored reminder shows the
		// confirmed-reminder text on its button.
		assertEquals("已经确认提醒", text(d, R.id.remind_btn));
		Activity a = main.getLocalActivityManager().getActivity("Module1");
		main.today_layout.performClick();
		// Switching to the today tab lays out the embedded list. Waiting for a non-zero height
		// lets the pull's touch events reach a measured view.
		waitUntil(() -> lv.getHeight() > 0);
		// This screen expects four reports where the single-list screens expect two, and its row
		// count must stay at four.
		pullDuringReload(a, ToTreatmentActivity.MAIN_BROADCASTRECEIVER_ACTION, "today", 4);
		assertEquals(4, rows(lv).getCount());
		pullFails(a);
	}

	@Test
	public void todayListOpensDetail() {
		login();
		TodayActivity a = start(TodayActivity.class);
		ListView lv = list(a);
		waitUntil(() -> rows(lv).getCount() == 2);
		// Row 1 is D10004, today's consultation, and its time label reads as shown.
		assertEquals("会诊时间", text(row(lv, 1), R.id.time_pro_text));
		pullDuringReload(a, TodayActivity.MAIN_BROADCASTRECEIVER_ACTION, "today", 2);
		assertEquals(2, rows(lv).getCount());
		clickRow(lv, 1);
		Intent open = nextStarted();
		assertEquals(PatientInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("D10004", ((OrderInfoBean) open.getSerializableExtra("orderInfo")).getOderNo());
		assertEquals("today", open.getStringExtra("type"));
		pullFails(a);
	}

	@Test
	public void doneListConfirms() {
		login();
		DoneActivity a = start(DoneActivity.class);
		ListView lv = list(a);
		waitUntil(() -> rows(lv).getCount() == 2);
		// Row 0 is unconfirmed and row 1 confirmed. Clicking row 0's button must set dicSure to 1
		// at the server and reload the same two rows with row 0 now confirmed.
		assertEquals("确认", text(row(lv, 0), R.id.order_info_btn));
		assertEquals("已确认", text(row(lv, 1), R.id.order_info_btn));
		row(lv, 0).findViewById(R.id.order_info_btn).performClick();
		waitUntil(() -> rows(lv).getCount() == 2 && text(row(lv, 0), R.id.order_info_btn).equals("已确认"));
		assertEquals(1, serverOrder(server, "D20004").getIntValue("dicSure"));
		pullFails(a);
	}

	@Test
	public void orderDetailShowsMaskedPatientReportsAndStatus() {
		user = login();
		// login() result goes into user first, because order() builds its list form from it.
		PatientInfoActivity d = start(PatientInfoActivity.class, detail(order("today", "D10003"), "today"));
		View v = d.getWindow().getDecorView();
		assertEquals("周海涛", text(v, R.id.name_text));
		// Both phone numbers show only their first three and last four digits, with the middle
		// four masked.
		assertEquals("137****4444", text(v, R.id.mobile_text));
		assertEquals("137****5555", text(v, R.id.contact_mobile_text));
		assertEquals("已接受", text(v, R.id.order_status_text));
		assertEquals("支付成功", text(v, R.id.pay_status_text));
		assertEquals("和平里中心医院门诊楼3层心内科", text(v, R.id.arrangement_address_text));
		GridView grid = (GridView) d.findViewById(R.id.gridView);
		// The order has one report image. Clicking it opens ShowImageActivity with that image's
		// full server URL.
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent show = nextStarted();
		assertEquals(ShowImageActivity.class.getName(), show.getComponent().getClassName());
		assertEquals("http://api.service.example/files/report-10003-1.png", show.getStringExtra("url"));
	}

	@Test
	public void acceptArrangesTimeAndPlace() {
		user = login();
		RequestActivity requests = start(RequestActivity.class);
		// The request list is started first and kept running, so its drop to one row after the
		// accept can be checked at the end.
		waitUntil(() -> rows(list(requests)).getCount() == 2);
		PatientInfoActivity d = start(PatientInfoActivity.class, detail(order("request", "D10001"), "request"));
		d.findViewById(R.id.accept_btn).performClick();
		// Accept starts Arrangement for a result. The shadow records that intent, so the test can
		// run the screen itself and feed the result back.
		ShadowActivity.IntentForResult toArrangement = shadowOf(d).getNextStartedActivityForResult();
		Arrangement arrangement = start(Arrangement.class, toArrangement.intent);
		// time: a day in the order's range, then a time of day
		arrangement.time_btn.performClick();
		ShadowActivity.IntentForResult toTime = shadowOf(arrangement).getNextStartedActivityForResult();
		// a day picked but its time dismissed: OK gives no result
		ArrangementDialog dismissed = start(ArrangementDialog.class, toTime.intent);
		firstSelectable(dismissed.calendar).performClick();
		// Picking a day opens a TimePickerDialog. Cancelling it leaves no time, so sure then gives
		// RESULT_CANCELED.
		clickDialog((TimePickerDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
		dismissed.sure_btn.performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(dismissed).getResultCode());
		ArrangementDialog picker = start(ArrangementDialog.class, toTime.intent);
		CalendarCellView cell = firstSelectable(picker.calendar);
		cell.performClick();
		Date day = picker.calendar.getSelectedDate();
		TimePickerDialog timeDialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// updateTime(9, 5) sets 9:05. The result carries the hour unpadded ("9:05"), while the
		// server's stored time formats as "09:05".
		timeDialog.updateTime(9, 5);
		clickDialog(timeDialog, DialogInterface.BUTTON_POSITIVE);
		picker.sure_btn.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent time = shadowOf(picker).getResultIntent();
		assertEquals(DateUtils.getStringDate(day) + " 9:05", time.getStringExtra("time"));
		// receiveResult delivers the picker's result to Arrangement the way the system would once
		// the picker finished.
		shadowOf(arrangement).receiveResult(toTime.intent, Activity.RESULT_OK, time);
		// place: picked from the address list
		arrangement.address_btn.performClick();
		ShadowActivity.IntentForResult toAddress = shadowOf(arrangement).getNextStartedActivityForResult();
		AddressConfigActivity addresses = start(AddressConfigActivity.class, toAddress.intent);
		ListView lv = (ListView) addresses.findViewById(R.id.listView);
		waitUntil(() -> lv.getAdapter().getCount() == 2);
		// Clicking the first address returns RESULT_OK at once, and that address is the one the
		// server must hold at the end.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(addresses).getResultCode());
		shadowOf(arrangement).receiveResult(toAddress.intent, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
		// confirm dialog, then the detail screen sends the accept
		arrangement.sure_btn.performClick();
		clickDialog(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Activity.RESULT_OK, shadowOf(arrangement).getResultCode());
		shadowOf(d).receiveResult(toArrangement.intent, Activity.RESULT_OK, shadowOf(arrangement).getResultIntent());
		JSONObject o = serverOrder(server, "D10001");
		// serverOrder returns the live object, so o reflects the accept once it lands: status 1,
		// with the request list down to one row.
		waitUntil(() -> o.getIntValue("orderStatusId") == 1 && rows(list(requests)).getCount() == 1);
		assertEquals(DateUtils.getStringDate(day) + " 09:05", DateUtils.getStringTime(o.getDate("arrangementTime")));
		assertEquals("和平里中心医院门诊楼3层心内科", o.getString("arrangementAddress"));
		assertEquals("专家接受成功", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isFinishing());
	}

	/** The first selectable day cell of the calendar. */
	static CalendarCellView firstSelectable(View v) {
		// A cell qualifies only when it is both enabled and selectable. The search is depth-first
		// in child order and returns null when no cell qualifies.
		if (v instanceof CalendarCellView && v.isEnabled() && ((CalendarCellView) v).isSelectable()) {
			return (CalendarCellView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			CalendarCellView c = firstSelectable(((ViewGroup) v).getChildAt(i));
			if (c != null) {
				return c;
			}
		}
		return null;
	}

	@Test
	public void ignoreFromDetail() {
		user = login();
		RequestActivity requests = start(RequestActivity.class);
		waitUntil(() -> rows(list(requests)).getCount() == 2);
		PatientInfoActivity d = start(PatientInfoActivity.class, detail(order("request", "D10002"), "request"));
		d.findViewById(R.id.ignore_btn).performClick();
		waitUntil(() -> d.isFinishing() && rows(list(requests)).getCount() == 1);
		assertEquals(2, serverOrder(server, "D10002").getIntValue("orderStatusId"));
	}

	@Test
	public void reminderIsScheduledStoredFiredAndListed() {
		user = login();
		Application app = RuntimeEnvironment.getApplication();
		// time_value 1.0 sets a one-hour reminder lead, which is the 3600000 ms subtracted from
		// each arranged time below.
		app.getSharedPreferences(PatientInfoActivity.ALARM_CONFIG, Context.MODE_PRIVATE).edit()
				.putString("time_value", "1.0").commit();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// reminded an hour ahead: one order arranged within the hour is due at once, the other in 2 s
		long first = remind("D10005", 1800000L) - 3600000L;
		// 3602000 − 3600000 = 2000 ms, which is why the test later waits in real time until second
		// has passed before firing that alarm.
		long second = remind("D10006", 3602000L) - 3600000L;
		List<Long> times = new ArrayList<Long>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			times.add(alarm.getTriggerAtMs());
		}
		assertEquals(2, times.size());
		assertTrue(times.containsAll(Arrays.asList(first, second)));
		// each alarm goes off in turn and posts its order's notification
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("订单D10005的会诊时间快到了", reminderText(nm));
		// Waits in wall-clock time until D10006's trigger time, so that alarm is not fired early.
		waitUntil(() -> System.currentTimeMillis() >= second);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("订单D10006的会诊时间快到了", reminderText(nm));
		List<AlarmBean> stored = new AlarmDao(app).find();
		assertEquals(2, stored.size());
		// Stored reminders keep the trigger time, not the arranged time, and come back with D10005
		// first.
		assertEquals(first, stored.get(0).getTime());
		// a push notification leaves the reminder's in place
		ReflectionHelpers.setStaticField(PushAgent.class, "instance", null);
		app.onCreate();
		PushAgent.getInstance(app).enable();
		app.sendBroadcast(new Intent(PushAgent.ACTION_MESSAGE).putExtra("type", "notification").putExtra("title", "会诊"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("订单D10006的会诊时间快到了", reminderText(nm));
		TiXingListActivity list = start(TiXingListActivity.class);
		ListView lv = list(list);
		assertEquals(2, rows(lv).getCount());
		assertEquals("D10005", text(row(lv, 0), R.id.order_no_text));
		assertEquals("已提醒", text(row(lv, 0), R.id.status_text));
		// every reminder removed: a pull empties the list, and the list view is told
		for (AlarmBean a : stored) {
			new AlarmDao(app).delete(a);
		}
		pull(list);
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
	}

	/** Sets a reminder on the awaiting order from its detail screen, arranged that far from now; returns that time. */
	private long remind(String no, long ahead) {
		OrderInfoBean order = order("totreatment", no);
		order.setArrangementTime(new Date(System.currentTimeMillis() + ahead));
		start(PatientInfoActivity.class, detail(order, "to_treatment")).findViewById(R.id.remind_btn).performClick();
		assertEquals("增加提醒成功", ShadowToast.getTextOfLatestToast());
		return order.getArrangementTime().getTime();
	}

	@Test
	public void reminderSettingsAreKept() {
		ProConfigActivity a = start(ProConfigActivity.class);
		Switch open = (Switch) a.findViewById(R.id.switch1);
		Spinner time = (Spinner) a.findViewById(R.id.time_spinner);
		Spinner count = (Spinner) a.findViewById(R.id.count_spinner);
		open.performClick();
		// The first click turns the switch off, so ISOPEN is stored false. Time index 2 stores
		// "2.0" and its label, and count index 1 stores COUNT_VALUE false.
		time.setSelection(2);
		count.setSelection(1);
		// Idling delivers the spinners' selection callbacks, which are posted to the main looper
		// and write the preferences.
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences p = a.getSharedPreferences(ProConfigActivity.ALARM_CONFIG, Context.MODE_PRIVATE);
		assertFalse(p.getBoolean(ProConfigActivity.ISOPEN, true));
		assertEquals("2.0", p.getString(ProConfigActivity.TIME_VALUE, null));
		assertEquals("2小时", p.getString(ProConfigActivity.TIME, null));
		assertFalse(p.getBoolean(ProConfigActivity.COUNT_VALUE, true));
		// switched on again with 重复提醒: each firing reminds again while the consultation is ahead
		open.performClick();
		user = login();
		remind("D10005", 1800000L);
		// D10006's consultation is a minute in the past, so both firings are expected to show
		// D10005's text.
		remind("D10006", -60000L);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 2; i++) {
			// Cancelling all notifications first means each check sees only what that firing
			// posted.
			nm.cancelAll();
			alarms.fireAlarm(alarms.peekNextScheduledAlarm());
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("订单D10005的会诊时间快到了", reminderText(nm));
		}
	}

	/** The text of the reminder notification that shows, or null. */
	static String reminderText(NotificationManager nm) {
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// Only notifications with this title count, so push notifications in the same manager
			// are ignored. The first match is returned.
			if ("会诊提醒".equals(n.extras.getString(Notification.EXTRA_TITLE))) {
				return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
			}
		}
		return null;
	}

	@Test
	public void pushMessagesNotifyRefreshAndToast() {
		Application app = RuntimeEnvironment.getApplication();
		// the push agent is a process-wide singleton; bind it to this test's application
		ReflectionHelpers.setStaticField(PushAgent.class, "instance", null);
		app.onCreate();
		PushAgent.getInstance(app).enable();
		// A custom message must post a notification with its text and broadcast the reload actions
		// of the request, today and to-treatment lists.
		app.sendBroadcast(new Intent(PushAgent.ACTION_MESSAGE).putExtra("type", "custom").putExtra("custom", "您有新的会诊请求"));
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// getNotification looks the notification up by id: 0 for the custom message here, and 1
		// for the builder_id 1 message below.
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("您有新的会诊请求", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		List<String> sent = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			sent.add(i.getAction());
		}
		assertTrue(sent.containsAll(Arrays.asList(RequestActivity.MAIN_BROADCASTRECEIVER_ACTION,
				TodayActivity.MAIN_BROADCASTRECEIVER_ACTION, ToTreatmentActivity.MAIN_BROADCASTRECEIVER_ACTION)));
		app.sendBroadcast(new Intent(PushAgent.ACTION_MESSAGE).putExtra("type", "notification").putExtra("builder_id", 1)
				.putExtra("title", "会诊").putExtra("text", "明天9点"));
		shadowOf(Looper.getMainLooper()).idle();
		// builder_id 1 must produce a notification whose content view uses the notification_view
		// layout.
		assertEquals(R.layout.notification_view, shadowOf(nm).getNotification(1).contentView.getLayoutId());
		app.sendBroadcast(new Intent(PushAgent.ACTION_MESSAGE).putExtra("type", "click").putExtra("custom", "打开订单"));
		shadowOf(Looper.getMainLooper()).idle();
		// A click message shows its custom text as a toast.
		assertEquals("打开订单", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareAndPhoneHelpFromMenu() throws Exception {
		login();
		MainActivity main = start(MainActivity.class);
		menuItem(main, R.id.share_text).performClick();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		shadowOf(Looper.getMainLooper()).idle();
		// No toast yet: the success toast appears only after a share target is chosen.
		assertNull(ShadowToast.getTextOfLatestToast());
		// the user picks a share target
		IntentSender picked = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
		picked.sendIntent(main, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
				new ComponentName("com.example.mail", "com.example.mail.Compose")), null, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		menuItem(main, R.id.help2_text).performClick();
		Intent call = nextStarted();
		// The help item starts ACTION_CALL, a direct call rather than a dial screen.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-555-0100", call.getDataString());
	}
}
