/*
 * Walks the start and account flows end to end against the test server. LoadActivity shows the
 * guide on first run; after that it either logs in by system login with the stored key or sends
 * the user to the login screen. Login, register, find-password and change-password must change the
 * server's stored expert record and UserInfoConfig together. Settings opens its screens and logs
 * out, and the network choice saved by SysConfigActivity decides HttpConfig's mode at the next
 * start. Started screens are checked in the order they were launched, the most recent first, so
 * the assertion order inside each test matters.
 */
package com.norlemex.dictor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norlemex.dictor.app.AppTestCase;
import com.norlemex.dictor.app.HttpConfig;
import com.norlemex.dictor.app.UserInfoConfig;
import com.norlemex.dictor.app.activity.me.AboutActivity;
import com.norlemex.dictor.app.activity.me.DaoHangActivity;
import com.norlemex.dictor.app.activity.me.FeedbacActivity;
import com.norlemex.dictor.app.activity.me.SettingActivity;
import com.norlemex.dictor.app.activity.me.SysConfigActivity;
import com.norlemex.dictor.app.activity.me.UpdatePasswordActivity;
import com.norlemex.dictor.app.activity.user.FindPasswordActivity;
import com.norlemex.dictor.app.activity.user.LoginActivity;
import com.norlemex.dictor.app.activity.user.RegisterActivity;
import com.norlemex.dictor.app.bean.UserBean;
import com.umeng.fb.FeedbackAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Start, guide, login, register, find password, settings, network switch. */
public class StartAndUserJobsTest extends AppTestCase {

	/**
	 * Checks the next started screen. Consecutive calls see successive screens, the latest first,
	 * as the register test relies on.
	 */
	private static void assertOpens(Class<?> screen) {
		assertEquals(screen.getName(), nextStarted().getComponent().getClassName());
	}

	/**
	 * Polls instead of checking once, because these toasts appear only after an asynchronous
	 * request returns.
	 */
	private static void waitToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Writes the first-run flag directly, so that LoadActivity skips the guide without first being
	 * run once.
	 */
	private void firstRunDone() {
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putBoolean("isFrist", false).commit();
	}

	private Activity anyActivity() {
		// A bare activity, used only as a Context for UserInfoConfig.
		return Robolectric.buildActivity(Activity.class).get();
	}

	@Test
	public void startOpensGuideOnFirstRunThenLogin() {
		LoadActivity load = start(LoadActivity.class);
		// The first run opens the guide and finishes LoadActivity. The second start opens login,
		// which shows that the first run cleared the flag itself.
		assertOpens(DaoHangActivity.class);
		assertTrue(load.isFinishing());
		start(LoadActivity.class);
		assertOpens(LoginActivity.class);
	}

	@Test
	public void startWithStoredKeyLogsInBySystemLoginOrOpensLoginWhenRefusedOrUnreachable() {
		firstRunDone();
		login();
		// Dropping UserInfoConfig's cached preferences forces them to be read again from storage,
		// as a fresh process would.
		ReflectionHelpers.setStaticField(UserInfoConfig.class, "sharhPreferences", null); // a new process
		// Clearing the position first means the later "0.0" check proves that this start's system
		// login sent a position.
		server.expert(MOBILE).postionX = null;
		start(LoadActivity.class);
		assertOpens(MainActivity.class);
		assertTrue(UserInfoConfig.isLogined);
		assertEquals("0.0", server.expert(MOBILE).postionX);

		// A stored key the server no longer accepts must make the start fall back to the login
		// screen and leave isLogined false.
		UserInfoConfig.isLogined = false;
		UserBean stale = UserInfoConfig.getUserBean(anyActivity());
		stale.setUkey("revoked");
		UserInfoConfig.commitUserInfo(stale, anyActivity());
		LoadActivity load = start(LoadActivity.class);
		assertOpens(LoginActivity.class);
		assertTrue(load.isFinishing());
		assertFalse(UserInfoConfig.isLogined);

		server.stop(); // the request cannot reach the server: an I/O error, and the login screen opens
		start(LoadActivity.class);
		assertOpens(LoginActivity.class);
		assertFalse(UserInfoConfig.isLogined);
		// The main screen's profile request also fails with the server down; the test waits until
		// its loading dialog is dismissed, not left showing.
		start(MainActivity.class); // the profile request fails too, and its loading dialog closes
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void guideDotsFollowPagesAndStartButtonOpensLogin() {
		DaoHangActivity guide = start(DaoHangActivity.class);
		ViewPager pager = guide.findViewById(R.id.viewPager);
		View dot1 = guide.findViewById(R.id.point1_img), dot2 = guide.findViewById(R.id.point2_img);
		// On page 0 only the first dot shows the selected drawable. Moving to page 1 swaps which
		// dot is selected.
		assertEquals(R.drawable.page_selected_icon, shadowOf(dot1.getBackground()).getCreatedFromResId());
		pager.setCurrentItem(1);
		assertEquals(R.drawable.page_select_icon, shadowOf(dot1.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.page_selected_icon, shadowOf(dot2.getBackground()).getCreatedFromResId());
		startButton(pager).performClick();
		assertOpens(LoginActivity.class);
		assertTrue(guide.isFinishing());

		// Opened from settings, the start button only finishes the guide and starts no other
		// screen.
		guide = start(DaoHangActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DaoHangActivity.class).putExtra("from", "setting"));
		startButton((ViewPager) guide.findViewById(R.id.viewPager)).performClick();
		assertTrue(guide.isFinishing());
		assertNull(shadowOf(guide).getNextStartedActivity());
	}

	/** The start button of the page that shows it (only the last page does). */
	private static Button startButton(ViewGroup pager) {
		// Runs the main looper so the pager has built its page views before their children are
		// searched.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			Button b = pager.getChildAt(i).findViewById(R.id.start_use_btn);
			// Only one page shows the start button, so the first visible one found is returned; if
			// none is visible the test fails.
			if (b.getVisibility() == View.VISIBLE) return b;
		}
		throw new AssertionError("no start button shown");
	}

	@Test
	public void loginStoresUserAndOpensMain() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.username_edit, MOBILE);
		type(login, R.id.password_edit, PASSWORD);
		click(login, R.id.login_btn);
		assertOpens(MainActivity.class);
		UserBean stored = UserInfoConfig.getUserBean(login);
		// The stored uid and ukey must match the server's record, since later requests identify
		// the doctor by them.
		assertEquals(server.expert(MOBILE).uid, stored.getUid());
		assertEquals(server.expert(MOBILE).ukey, stored.getUkey());
		assertTrue(UserInfoConfig.isLogined);
		assertTrue(login.isFinishing());
	}

	@Test
	public void registerWithSmsCodeOpensLoginThenLogsInToMain() {
		String mobile = "13911112222";
		RegisterActivity reg = start(RegisterActivity.class);
		Button codeBtn = reg.findViewById(R.id.verificationCode_btn);
		type(reg, R.id.mobile_edit, mobile);
		click(reg, R.id.verificationCode_btn);
		// The code button turns into a countdown ending in "秒" and is disabled while counting. The
		// number read must be in (110, 120], so the countdown starts near 120.
		waitUntil(() -> codeBtn.getText().toString().endsWith("秒"));
		assertFalse(codeBtn.isEnabled());
		int left = Integer.parseInt(codeBtn.getText().toString().replace("秒", ""));
		assertTrue(left > 110 && left <= 120);
		// The server hands out the code it sent to this mobile, so the test types the real code.
		type(reg, R.id.verificationCode_edit, server.lastCode(mobile));
		type(reg, R.id.password1_edit, "abc123");
		// Passwords that differ are refused locally, before any register request goes out.
		type(reg, R.id.password2_edit, "abc124");
		click(reg, R.id.register_btn);
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.password2_edit, "abc123");
		click(reg, R.id.register_btn);
		// A successful registration starts login and then logs in by itself, so both the main
		// screen and the login screen were started.
		waitUntil(() -> UserInfoConfig.isLogined);
		assertOpens(MainActivity.class); // the latest screen comes first
		assertOpens(LoginActivity.class);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals("abc123", server.expert(mobile).password);
		assertEquals(server.expert(mobile).uid, UserInfoConfig.getUserBean(reg).getUid());
		assertTrue(reg.isFinishing());
	}

	@Test
	public void findPasswordResetsItAndTheNewOneLogsIn() {
		FindPasswordActivity find = start(FindPasswordActivity.class);
		type(find, R.id.mobile_edit, MOBILE);
		click(find, R.id.verificationCode_btn);
		// Waits until the server has issued a code, because the request is asynchronous.
		waitUntil(() -> server.lastCode(MOBILE) != null);
		type(find, R.id.verificationCode_edit, server.lastCode(MOBILE));
		type(find, R.id.password1_edit, "newpass");
		type(find, R.id.password2_edit, "newpas");
		click(find, R.id.register_btn);
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		type(find, R.id.password2_edit, "newpass");
		click(find, R.id.register_btn);
		waitUntil(find::isFinishing);
		assertEquals("成功", ShadowToast.getTextOfLatestToast());

		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.username_edit, MOBILE);
		type(login, R.id.password_edit, "newpass");
		click(login, R.id.login_btn);
		assertOpens(MainActivity.class);
	}

	@Test
	public void settingsRowsOpenTheirScreensCheckUpdateAndLogOut() {
		login();
		SettingActivity set = start(SettingActivity.class);
		// The network-config row stays hidden unless HttpConfig.MODE is 1, as the end of this test
		// shows.
		assertEquals(View.GONE, set.findViewById(R.id.sys_config_layout).getVisibility());
		click(set, R.id.update_password_layout);
		assertOpens(UpdatePasswordActivity.class);
		click(set, R.id.daohang_layout);
		Intent guide = nextStarted();
		assertEquals(DaoHangActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals("setting", guide.getStringExtra("from"));
		click(set, R.id.about_layout);
		assertOpens(AboutActivity.class);
		assertEquals("版本 1.0", text(start(AboutActivity.class), R.id.content_text));
		click(set, R.id.face_back_layout);
		assertOpens(FeedbacActivity.class);
		FeedbacActivity fb = start(FeedbacActivity.class);
		type(fb, R.id.editText, "列表刷新慢");
		click(fb, R.id.submit_btn);
		assertTrue(fb.isFinishing());
		// The feedback stub records every text it is sent, which lets the test check what the
		// screen submitted.
		assertTrue(FeedbackAgent.getSentFeedback().contains("列表刷新慢"));
		click(set, R.id.update_version_layout);
		waitToast("暂无更新");

		// Logging out clears both the in-memory flag and the stored ukey, then opens login and
		// finishes settings.
		click(set, R.id.exit_login_layout);
		assertOpens(LoginActivity.class);
		assertTrue(set.isFinishing());
		assertFalse(UserInfoConfig.isLogined);
		assertNull(UserInfoConfig.getUserBean(set).getUkey());

		HttpConfig.MODE = 1;
		set = start(SettingActivity.class);
		click(set, R.id.sys_config_layout);
		assertOpens(SysConfigActivity.class);
	}

	@Test
	public void changePasswordAtServer() {
		login();
		UpdatePasswordActivity up = start(UpdatePasswordActivity.class);
		type(up, R.id.old_password_edit, PASSWORD);
		type(up, R.id.new_password_edit, "654321");
		type(up, R.id.new_re_password_edit, "654321");
		click(up, R.id.submit_btn);
		waitUntil(up::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("654321", server.expert(MOBILE).password);
	}

	@Test
	public void networkChoiceIsKeptAndUsedByTheNextStart() {
		SysConfigActivity sys = start(SysConfigActivity.class);
		sys.findViewById(R.id.radio2).performClick();
		// The second radio button is saved as 2 under NET_CONFIG in the SYS_CONFIG preferences,
		// and the next screen shows it checked again.
		assertEquals(2, sys.getSharedPreferences(SysConfigActivity.SYS_CONFIG, 0).getInt(SysConfigActivity.NET_CONFIG, 0));
		assertTrue(((android.widget.RadioButton) start(SysConfigActivity.class).findViewById(R.id.radio2)).isChecked());

		firstRunDone();
		login();
		// The next start reads that saved choice into HttpConfig.MODE, and the system-login URL
		// then uses port 8080.
		start(LoadActivity.class);
		assertEquals(2, HttpConfig.MODE);
		assertTrue(HttpConfig.getinstance().SYSLOGIN.endsWith(":8080/api/sys_login"));
		assertOpens(MainActivity.class);
	}
}
