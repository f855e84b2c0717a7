package com.norlemex.dictor.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norlemex.dictor.app.activity.R;
import com.norlemex.dictor.app.bean.UserBean;
import com.norlemex.dictor.server.StandInServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Base of the app's tests: a fresh stand-in server (reached through the proxy setting) and fresh app statics per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	public static final String MOBILE = "13800000000";
	public static final String PASSWORD = "123456";
	protected StandInServer server;

	@Before
	public void startServer() {
		server = StandInServer.start(Integer.getInteger("server.port", 18089));
		// Nulling the cached statics means the next use starts from null rather than from an
		// instance left by an earlier test.
		ReflectionHelpers.setStaticField(UserInfoConfig.class, "sharhPreferences", null);
		UserInfoConfig.isLogined = false;
		HttpConfig.MODE = 0;
		ReflectionHelpers.setStaticField(HttpConfig.class, "httpConfig", null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (network replies arrive on background threads). */
	public static void waitUntil(BooleanSupplier condition) {
		// The deadline is 10 s from the call. The looper is idled before each check, so a
		// condition that becomes true once pending main-thread work runs returns without any
		// sleep.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			// The deadline is checked after the condition, so the last idle still gets its chance
			// before the test fails with "timed out".
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Creates the screen and brings it to resumed. */
	public static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Clicks the view, which must handle the click. */
	public static void click(Activity a, int id) {
		// performClick returns false when no click listener is attached, so this fails on a view
		// that does not react to clicks.
		assertTrue(a.findViewById(id).performClick());
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The data adapter behind a list or grid, without its header rows. */
	public static ListAdapter rows(AbsListView list) {
		ListAdapter a = list.getAdapter();
		// ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added.
		// Unwrapping keeps counts and positions to the data rows only.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Pulls the screen's list down and lets go, as a user refreshes it. */
	public static PullToRefreshListView pull(Activity a) {
		PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.pullToRefreshListView);
		// Sends DOWN at y=0, MOVE every 30 px from 30 to 570, then UP at 600. That is 21 events in
		// all, a 600-pixel downward drag at x=100.
		for (int y = 0; y <= 600; y += 30) {
			p.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 0 ? MotionEvent.ACTION_DOWN : y < 600 ? MotionEvent.ACTION_MOVE
					: MotionEvent.ACTION_UP, 100, y, 0));
		}
		return p;
	}

	/** Waits for the screen the app starts next and returns its intent. */
	public static Intent nextStarted() {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the one-element array keeps the
		// value the lambda consumed instead of asking for it again.
		waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Logs the seeded expert in at the server and stores the user as the login screen does. */
	protected UserBean login() {
		// The login reply is parsed straight into UserBean. A failed request has already become an
		// AssertionError inside post().
		UserBean user = JSON.parseObject(post("/api/login", "mobile=" + MOBILE + "&password=" + PASSWORD + "&roleTypeId=2"), UserBean.class);
		// A plain Activity, created but never started, serves as the context the user is stored
		// through.
		UserInfoConfig.commitUserInfo(user, Robolectric.buildActivity(Activity.class).get());
		UserInfoConfig.isLogined = true;
		return user;
	}

	/** A form POST to the stand-in server, as the app sends it. */
	protected String post(String path, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.service.example" + path).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			// Any failure, including an HTTP error status that makes getInputStream throw, fails
			// the test instead of returning a value.
			throw new AssertionError(e);
		}
	}
}
