/*
 * Stores and reads the logged-in user's uid, name and ukey as strings in the private "userInfo"
 * shared preferences. The SharedPreferences handle is cached statically the first time any method
 * is called with an Activity, and every later call reuses it, whatever Activity it passes.
 */
package com.norlemex.dictor.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.norlemex.dictor.app.bean.UserBean;

public class UserInfoConfig {
    public static final String NAME = "name";
    public static final String UID = "uid";
    public static final String UKEY = "ukey";
    public static final String USERINFO = "userInfo";
    private static SharedPreferences sharhPreferences;
    public static boolean isLogined = false;

    private static void initSharhPreferences(Activity activity) {
        sharhPreferences = activity.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
    }

    public static UserBean getUserBean(Activity activity) {
        if (sharhPreferences == null) {
            initSharhPreferences(activity);
        }
        UserBean userInfo = new UserBean();
        // getString returns null for any key never written or already cleared, so a caller gets a
        // UserBean with null fields rather than null itself.
        userInfo.setUid(sharhPreferences.getString(UID, null));
        userInfo.setName(sharhPreferences.getString(NAME, null));
        userInfo.setUkey(sharhPreferences.getString(UKEY, null));
        return userInfo;
    }

    public static void commitUserInfo(UserBean user, Activity activity) {
        if (sharhPreferences == null) {
            initSharhPreferences(activity);
        }
        // Each field is written with its own edit and commit, so each write is stored on its own
        // and a failure partway can leave the fields out of step.
        sharhPreferences.edit().putString(UID, user.getUid()).commit();
        sharhPreferences.edit().putString(NAME, user.getName()).commit();
        sharhPreferences.edit().putString(UKEY, user.getUkey()).commit();
    }

    public static void clearUserInfo(Activity activity) {
        if (sharhPreferences == null) {
            initSharhPreferences(activity);
        }
        // In SharedPreferences, putString with a null value removes the key, so getUserBean then
        // reads null for all three fields.
        sharhPreferences.edit().putString(UID, null).commit();
        sharhPreferences.edit().putString(NAME, null).commit();
        sharhPreferences.edit().putString(UKEY, null).commit();
    }
}
