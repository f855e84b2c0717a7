// Stand-in for the feedback SDK's agent: keeps every feedback text it is sent, in order.
package com.umeng.fb;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class FeedbackAgent {
	private static final List<String> SENT = new ArrayList<String>();

	public FeedbackAgent(Context context) {
	}

	public void sendFeedback(String text) {
		SENT.add(text);
	}

	public static List<String> getSentFeedback() {
		return SENT;
	}
}
