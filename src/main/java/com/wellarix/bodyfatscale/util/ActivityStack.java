/*
 * Keeps a process-wide stack of Activity objects that callers push as screens open, and finishes
 * them from the top down, by class or all at once. One lazily created instance owns the Stack, so
 * every caller sees the same list. Entries leave only through these methods, so an activity that
 * finishes by itself stays listed until peek skips past it or another removal reaches it.
 */
package com.wellarix.bodyfatscale.util;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

public class ActivityStack {

    private static ActivityStack instance;
    private Stack<Activity> activities;

    private ActivityStack() {
        if (activities == null) {
            activities = new Stack<>();
        }
    }

    /**
     * Checks instance both outside and inside the class lock, so later calls skip locking once the
     * instance exists.
     */
    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    /**
     * 添加Activity到堆栈
     */
    public void push(Activity activity) {
        activities.add(activity);
    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     *
     * @return activity
     */
    public Activity peek() {
        Activity activity;
        // Scans from the top and drops finishing entries on the way. With A, B, C where C is
        // finishing, C is removed and B returned; null comes back only when the stack is empty or
        // every entry was finishing.
        for (int i = activities.size() - 1; i >= 0; i--) {
            activity = activities.get(i);
            if (!activity.isFinishing()) {
                return activity;
            }
            activities.remove(i);
        }
        return null;
    }

    /**
     * 结束指定的Activity之上的所有Activity
     *
     * @param activity 指定的Activity
     */
    public void finishAbove(Activity activity) {
        // If the given activity is not in the stack, the loop never breaks and every entry is
        // finished and removed.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity itemActivity = activities.get(i);
            if (itemActivity == activity) {
                break;
            } else {
                itemActivity.finish();
                activities.remove(i);
            }
        }
    }

    /**
     * 结束当前Activity（堆栈中最后一个压入的）
     */
    public void finishTop() {
        // When peek finds nothing it returns null and finish ignores null, so on an empty stack
        // this does nothing.
        finish(peek());
    }

    /**
     * 结束指定的Activity
     */
    public void finish(Activity activity) {
        if (activity != null) {
            activity.finish();
            activities.remove(activity);
        }
    }

    /**
     * 结束指定类名的Activity
     */
    public void finishActivity(Class<?> cls) {
        // Matches the exact runtime class, not subclasses, and finishes only the first match from
        // the bottom. finish removes it from the list, so the loop breaks before the shifted
        // indices matter.
        for (int i = 0; i < activities.size(); i++) {
            if (activities.get(i).getClass().equals(cls)) {
                finish(activities.get(i));
                break;
            }
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAll() {
        // Finishes bottom to top and clears the list only afterwards, so no removal shifts the
        // indices during the loop.
        for (int i = 0, size = activities.size(); i < size; i++) {
            if (null != activities.get(i)) {
                activities.get(i).finish();
            }
        }
        activities.clear();
    }

    /**
     * 退出应用程序
     */
    public void exitApp(Context context) {
        // Asks every tracked activity to finish, then ends the process with status 0; any
        // exception thrown along the way is swallowed.
        try {
            finishAll();
            System.exit(0);
        } catch (Exception ignored) {
        }
    }
}
