// Stand-in for the push SDK's registration callback: told the device's registration id.
package com.umeng.message;

public interface IUmengRegisterCallback {
	void onRegistered(String registrationId);
}
