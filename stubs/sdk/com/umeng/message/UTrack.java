// Stand-in for the push SDK's message tracker: records the messages reported as clicked.
package com.umeng.message;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UTrack {
	private static UTrack instance;
	private final List<UMessage> clicked = new ArrayList<UMessage>();

	public static synchronized UTrack getInstance(Context context) {
		if (instance == null) {
			instance = new UTrack();
		}
		return instance;
	}

	public void trackMsgClick(UMessage msg) {
		clicked.add(msg);
	}

	public List<UMessage> getTrackedClicks() {
		return clicked;
	}
}
