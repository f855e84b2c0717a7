/*
 * Keeps two static stacks of activities, one filled by addActivity and one by addExitActivity, so
 * that each group can be closed at once. Each finish method calls finish on every stored activity
 * from the oldest added, removing each as it goes, so its stack ends empty.
 */
package com.norlemex.dictor.app;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

public class ActivityUtils {
    private static Stack<Activity> RegisterActivitys = new Stack<>();
    private static Stack<Activity> eixtActivitys = new Stack<>();

    public static void addActivity(Activity activity) {
        RegisterActivitys.add(activity);
    }

    public static void finishActivity() {
        Iterator<Activity> it = RegisterActivitys.iterator();
        while (it.hasNext()) {
            Activity act = it.next();
            act.finish();
            it.remove();
        }
    }

    public static void addExitActivity(Activity activity) {
        eixtActivitys.add(activity);
    }

    public static void finishExitActivity() {
        Iterator<Activity> it = eixtActivitys.iterator();
        while (it.hasNext()) {
            Activity act = it.next();
            act.finish();
            it.remove();
        }
    }
}
