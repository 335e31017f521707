package com.calberia.cangjiaquan.utils;

import android.app.Activity;

import com.calberia.cangjiaquan.activity.home.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The stack of open activities; BaseFragmengActivity pushes each one in onCreate and pops it in
 * onDestroy.
 */
public class ActivitiesManager {

	private static ActivitiesManager mInstance;
	private ArrayList<Activity> mActivities = new ArrayList<Activity>();

	public static synchronized ActivitiesManager getInstance() {
		if (mInstance == null) {
			mInstance = new ActivitiesManager();
		}
		return mInstance;
	}

	public void pushActivity(Activity activity) {
		if (!mActivities.contains(activity)) {
			mActivities.add(activity);
		}
	}

	public void popActivity(Activity activity) {
		mActivities.remove(activity);
	}

	/**
	 * The activity opened last, or null.
	 */
	public Activity getCurrentActivity() {
		if (mActivities.isEmpty()) {
			return null;
		}
		return mActivities.get(mActivities.size() - 1);
	}

	/**
	 * Finishes every open activity of class cls.
	 */
	public void popSpecialActivity(Class<?> cls) {
		Iterator<Activity> iterator = mActivities.iterator();
		while (iterator.hasNext()) {
			Activity activity = iterator.next();
			if (activity.getClass().equals(cls)) {
				iterator.remove();
				activity.finish();
			}
		}
	}

	/**
	 * Finishes every open activity except those of class cls.
	 */
	public void popExceptActivity(Class<?> cls) {
		Iterator<Activity> iterator = mActivities.iterator();
		while (iterator.hasNext()) {
			Activity activity = iterator.next();
			if (!activity.getClass().equals(cls)) {
				iterator.remove();
				activity.finish();
			}
		}
	}

	public boolean isMainExist() {
		for (Activity activity : mActivities) {
			if (activity.getClass().equals(MainActivity.class)) {
				return true;
			}
		}
		return false;
	}
}
