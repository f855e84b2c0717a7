// Stand-in for the share SDK's listener types: the share result listener.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

/**
 * Declares only SnsPostListener; the SDK's class also holds its other listener interfaces.
 */
public class SocializeListeners {

	public static interface SnsPostListener {
		void onStart();

		void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
	}
}
