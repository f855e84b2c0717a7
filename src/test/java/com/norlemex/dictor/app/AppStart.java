package com.norlemex.dictor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlemex.dictor.app.activity.LoadActivity;
import com.norlemex.dictor.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command's host (README): starts the stand-in server, launches the app through its manifest
 * (HaoyideApplication, then the launcher LoadActivity), lets the splash hand over and prints the screen
 * that opened with its visible texts; then starts the app once more, as a user would the next time.
 * Not a job test: surefire leaves it out unless named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		// The port comes from the server.port system property and defaults to 18089. AppTestCase
		// reads the same property.
		StandInServer server = StandInServer.start(Integer.getInteger("server.port", 18089));
		try {
			System.out.println("== first start");
			show(launch());
			System.out.println("== next start");
			show(launch());
		} finally {
			server.stop();
		}
	}

	private Activity launch() throws Exception {
		Robolectric.buildActivity(LoadActivity.class).setup();
		Intent next = null;
		// Polls for up to 10 s. Each 100 ms sleep gives background work time to run, and idling
		// the main looper then runs whatever it posted. The loop stops as soon as the application
		// has recorded a started activity.
		for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (next == null) throw new IllegalStateException("the splash opened no screen");
		// Only the component's class name is used. If that class is not an Activity subclass,
		// asSubclass throws ClassCastException.
		Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private void show(Activity activity) {
		System.out.println("screen: " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	private void print(View view) {
		// A view that is invisible or gone is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
