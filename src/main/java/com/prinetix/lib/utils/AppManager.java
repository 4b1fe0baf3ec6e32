/*
 * Keeps one process-wide stack of activities so that any of them can be finished on its own, or
 * all at once when the app exits. Callers push each activity with addActivity. finishActivity
 * takes one out and finishes it. onAppExit finishes every remaining one and then empties the
 * stack.
 */
package com.prinetix.lib.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity 堆栈管理
 */
public class AppManager {

    private static AppManager instance;

    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    /**
     * Synchronized, so that two threads arriving before the first instance exists cannot each
     * create one.
     */
    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加Activity到堆栈
     */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 结束指定的Activity并移出堆栈
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
            }
        }
    }

    /**
     * 退出应用：结束所有Activity
     */
    public void onAppExit() {
        // Iterates over a copy, so that removals from the stack made while activities finish do
        // not disturb the loop.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }
}
