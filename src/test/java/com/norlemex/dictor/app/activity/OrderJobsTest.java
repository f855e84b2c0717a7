package com.norlemex.dictor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.norlemex.dictor.app.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OrderJobsTest extends AppTestCase {

	@Test
	public void mainScreen() {
		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> main.request_message_layout.getVisibility() == View.VISIBLE);
		assertEquals("2", main.request_message_text.getText().toString());
	}
}
