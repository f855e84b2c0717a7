/*
 * Checks the plain helpers and the local form checks. DateUtils writes dates as "yyyy.MM.dd" and
 * returns null for other forms. StringUtils masks mobiles and tests their format, and
 * CalculationUtils adds floats exactly. The login, register, password-change and find-password
 * screens check their fields one at a time, in a fixed order. Each failed check shows its own
 * toast and sends no request, so one click shows exactly one message.
 */
package com.norlemex.dictor.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.norlemex.dictor.app.AppTestCase;
import com.norlemex.dictor.app.activity.R;
import com.norlemex.dictor.app.activity.me.UpdatePasswordActivity;
import com.norlemex.dictor.app.activity.user.FindPasswordActivity;
import com.norlemex.dictor.app.activity.user.LoginActivity;
import com.norlemex.dictor.app.activity.user.RegisterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

/** Date, text and money rules and the checks of the login, register and password forms. */
public class RulesTest extends AppTestCase {

	@Test
	public void datesAndTimesUseDottedForms() {
		Calendar c = Calendar.getInstance();
		// Calendar.set leaves the milliseconds as they were; they don't show in the
		// minute-precision strings.
		c.set(2026, Calendar.DECEMBER, 5, 9, 7, 30);
		Date d = c.getTime();
		assertEquals("2026.12.05", DateUtils.getStringDate(d));
		assertEquals("2026.12.05 09:07", DateUtils.getStringTime(d));
		// getStringDate1 takes epoch milliseconds and gives the same minute form as getStringTime.
		assertEquals("2026.12.05 09:07", DateUtils.getStringDate1(d.getTime()));
		// an order's orderTime "start-end", split as ArrangementDialog does
		String[] range = "2026.12.20-2027.01.20".split("-");
		// clear() resets every field, milliseconds included, so the expected value is midnight
		// with nothing left over, matching what toDate parses.
		c.clear();
		c.set(2027, Calendar.JANUARY, 20);
		assertEquals(c.getTime(), DateUtils.toDate(range[1]));
		assertEquals("2026.12.20", DateUtils.getStringDate(DateUtils.toDate(range[0])));
		// A dashed date does not parse and gives null instead of throwing.
		assertNull(DateUtils.toDate("2026-12-20"));
	}

	@Test
	public void masksMobilesAndSumsMoneyExactly() {
		// The middle four digits are masked: 138 and 5678 are kept.
		assertEquals("138****5678", StringUtils.replaceRar("13812345678"));
		assertNull(StringUtils.replaceRar(null));
		assertTrue(StringUtils.isMobile("13800000000"));
		assertFalse(StringUtils.isMobile("23800000000"));
		assertFalse(StringUtils.isMobile(null));
		// The delta is 0, so 0.1f + 0.2f must come out as exactly 0.3f.
		assertEquals(0.3f, CalculationUtils.addByFloat(0.1f, 0.2f), 0f);
	}

	/** Clicks the view and returns the toast it shows (the screens check locally, so no request goes out). */
	private static String toastOf(Activity a, int id) {
		// Clears the earlier toast, so a click that shows nothing returns null instead of a stale
		// message.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		// Runs the main looper so that the toast posted by the click is shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void passwordChangeChecksFieldsInOrder() {
		UpdatePasswordActivity up = start(UpdatePasswordActivity.class);
		assertEquals("原密码不能为空", toastOf(up, R.id.submit_btn));
		// Each failed check also moves focus to the empty field.
		assertTrue(up.findViewById(R.id.old_password_edit).isFocused());
		type(up, R.id.old_password_edit, PASSWORD);
		assertEquals("新密码不能为空", toastOf(up, R.id.submit_btn));
		type(up, R.id.new_password_edit, "654321");
		assertEquals("确认密码不能为空", toastOf(up, R.id.submit_btn));
		assertTrue(up.findViewById(R.id.new_re_password_edit).isFocused());
		type(up, R.id.new_re_password_edit, "654320");
		assertEquals("两次密码不一致", toastOf(up, R.id.submit_btn));
		assertFalse(up.isFinishing());
	}

	@Test
	public void loginAndRegisterFormsRefuseEmptyFieldsAndBadMobiles() {
		LoginActivity login = start(LoginActivity.class);
		assertEquals("用户名不能为空", toastOf(login, R.id.login_btn));
		type(login, R.id.username_edit, MOBILE);
		assertEquals("密码不能为空", toastOf(login, R.id.login_btn));

		RegisterActivity reg = start(RegisterActivity.class);
		assertEquals("请输入手机号码", toastOf(reg, R.id.verificationCode_btn));
		type(reg, R.id.mobile_edit, "2391111222");
		// A 10-digit number starting with 2 fails the format check, and the code button stays
		// enabled because no countdown started.
		assertEquals("手机号码格式不合法", toastOf(reg, R.id.verificationCode_btn));
		assertTrue(reg.findViewById(R.id.verificationCode_btn).isEnabled());
		type(reg, R.id.mobile_edit, "");
		// The register button has its own message for an empty mobile, different from the one the
		// code button shows.
		assertEquals("手机号码不能为空", toastOf(reg, R.id.register_btn));
		type(reg, R.id.mobile_edit, "13911112222");
		assertEquals("验证码不能为空", toastOf(reg, R.id.register_btn));
		type(reg, R.id.verificationCode_edit, "123456");
		assertEquals("密码不能为空", toastOf(reg, R.id.register_btn));
		type(reg, R.id.password1_edit, "abc123");
		assertEquals("确认密码不能为空", toastOf(reg, R.id.register_btn));

		FindPasswordActivity find = start(FindPasswordActivity.class);
		// Ten digits fails the format check even with a valid 138 prefix.
		type(find, R.id.mobile_edit, "1380000000");
		assertEquals("手机号码格式不合法", toastOf(find, R.id.verificationCode_btn));
	}
}
