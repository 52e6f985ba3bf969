/*
 * Process-wide singleton that keeps a set of live activities so they can all be closed at once.
 * Callers register with addActivity and deregister with removeActivity, and finishAll finishes
 * every registered activity and then empties the set.
 */
package com.evdavan.sdk.ui;

import android.app.Activity;

import java.util.HashSet;

/**
 * 用来处理Activity栈
 * 
 */
public final class ActivityStack {

	private static final ActivityStack instance = new ActivityStack();

	private HashSet<Activity> activities = new HashSet<Activity>();

	private ActivityStack() {
	}

	public static ActivityStack getInstance() {
		return instance;
	}

	/**
	 * 添加一个Activity
	 * 
	 * @param activity
	 */
	public final void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * finish掉所有Activity
	 */
	public final void finishAll() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}

	/**
	 * 删除一个Activity
	 * 
	 * @param activity
	 */
	public final void removeActivity(Activity activity) {
		activities.remove(activity);
	}

}
