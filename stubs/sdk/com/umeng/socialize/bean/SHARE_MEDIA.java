// Stand-in for the share SDK's platform type: the platforms a share result can name.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * One constant only; the SDK's enum lists each real share platform.
	 */
	GENERIC
}
