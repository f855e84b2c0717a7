package com.norlemex.afinal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlemex.afinal.annotation.view.ViewInject;
import com.norlemex.afinal.http.AjaxCallBack;
import com.norlemex.afinal.http.AjaxParams;
import com.norlemex.dictor.app.AppTestCase;
import com.norlemex.dictor.app.activity.alarm.AlarmBean;
import com.norlemex.dictor.app.net.NetUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The app's framework: view injection and click binding, the object database, the failure path of requests. */
public class FinalFrameworkTest extends AppTestCase {

	public static class Base extends FinalActivity {
		@ViewInject(id = 1, click = "titlleOnClick")
		TextView title;
		View clicked;
		String titleSeen;

		@Override
		public void initTitleView() {
			titleSeen = title.getText().toString();
		}

		@Override
		public void titlleOnClick(View v) {
			clicked = v;
		}
	}

	public static class Screen extends Base {
		@ViewInject(id = 2, click = "onClick")
		Button button;
		@ViewInject(id = 3)
		View absent;
		int clicks;

		@Override
		protected void onCreate(Bundle b) {
			super.onCreate(b);
			LinearLayout root = new LinearLayout(this);
			TextView t = new TextView(this);
			t.setId(1);
			t.setText("标题");
			root.addView(t);
			Button btn = new Button(this);
			btn.setId(2);
			root.addView(btn);
			setContentView(root);
		}

		public void onClick(View v) {
			clicks++;
		}
	}

	@Test
	public void injectsFieldsOfTheScreenAndItsParentsAndBindsClicks() {
		Screen s = Robolectric.buildActivity(Screen.class).setup().get();
		assertSame(s.findViewById(1), s.title);
		assertSame(s.findViewById(2), s.button);
		assertNull(s.absent);
		assertEquals("标题", s.titleSeen); // initTitleView runs after injection
		s.button.performClick();
		s.title.performClick();
		assertEquals(1, s.clicks);
		assertSame(s.title, s.clicked);
	}

	@Test
	public void dbRoundTripWithStringId() {
		FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication(), "alarm");
		AlarmBean a = new AlarmBean();
		a.setId("D10003");
		a.setTime(1700000000123L);
		a.setTitle("会诊提醒");
		db.save(a);
		AlarmBean b = new AlarmBean();
		b.setId("D10004");
		db.save(b);
		a.setAlarmed(true);
		a.setTitle(null);
		db.save(a); // replaces the row of the same id
		List<AlarmBean> all = db.findAll(AlarmBean.class);
		assertEquals(2, all.size());
		AlarmBean found = db.findById("D10003", AlarmBean.class);
		assertEquals(1700000000123L, found.getTime());
		assertTrue(found.isAlarmed());
		assertNull(found.getTitle());
		db.delete(a);
		assertNull(db.findById("D10003", AlarmBean.class));
		assertEquals("D10004", db.findAll(AlarmBean.class).get(0).getId());
		assertFalse(db.findById("D10004", AlarmBean.class).isAlarmed());
	}

	@Test
	public void requestFailuresReachOnFailureOnTheMainThread() {
		Object[] got = new Object[4];
		AjaxCallBack<String> cb = new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				got[0] = "success";
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				got[0] = "failure";
				got[1] = errorNo;
				got[2] = t;
				got[3] = Looper.myLooper() == Looper.getMainLooper();
			}
		};
		AjaxParams p = new AjaxParams();
		p.put("mobile", MOBILE);
		p.put("password", "wrong");
		p.put("roleTypeId", "2");
		NetUtils.getIntence(RuntimeEnvironment.getApplication()).getResult("http://api.service.example/api/login", p, cb);
		waitUntil(() -> got[0] != null);
		assertEquals("failure", got[0]);
		assertEquals(403, got[1]);
		assertEquals(true, got[3]);

		server.stop(); // nothing listens behind the proxy now
		got[0] = null;
		NetUtils.getIntence(RuntimeEnvironment.getApplication()).getResult("http://api.service.example/api/login", p, cb);
		waitUntil(() -> got[0] != null);
		assertEquals("failure", got[0]);
		assertTrue(got[2] instanceof java.io.IOException);
		assertEquals(true, got[3]);
	}
}
