/*
 * Reports whether this app's package owns a task in the activity manager's running-task list, and
 * can bring that task to the front. Both methods match a task by comparing the package of its base
 * activity with the context's package name.
 */
package com.calberia.cangjiaquan.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;

import java.util.List;

/**
 * 判断当前应用程序处于前台还是后台
 *
 */
public class AppState {
	public final static int NOTRUNNING = 0;// 未运行
	public final static int FOREGROUND = 1;// 前台
	public final static int BACKGROUND = 2;// 后台

	/**
	 * 获取应用程序当前运行状态
	 *
	 * @param context
	 * @return 0：未运行；1：运行在前台；2：运行在后台
	 */
	public static int getAppState(Context context) {

		String pname = context.getPackageName();// 获取应用的包名
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested; if its base activity belongs to this package, the app
		// counts as foreground.
		List<RunningTaskInfo> list = activityManager.getRunningTasks(1);
		if (list.size() > 0 && pname.equals(list.get(0).baseActivity.getPackageName())) {// 在栈顶为前台
			return FOREGROUND;
		}
		// 遍历当前运行的任务列表查看是否该应用为后台任务
		for (RunningTaskInfo info : activityManager.getRunningTasks(Integer.MAX_VALUE)) {
			if (pname.equals(info.baseActivity.getPackageName())) {
				return BACKGROUND;
			}
		}
		return NOTRUNNING;
	}

	/**
	 * 将程序切换到前台
	 *
	 * @param context
	 */
	public static void MoveFront(Context context) {
		String pname = context.getPackageName();// 获取应用的包名
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> list = activityManager.getRunningTasks(Integer.MAX_VALUE);
		for (RunningTaskInfo info : list) {
			if (pname.equals(info.baseActivity.getPackageName())) {
				activityManager.moveTaskToFront(info.id, 0);
				break;
			}
		}
	}
}
