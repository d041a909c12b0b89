/*
 * Keeps an ordered list of the app's live activities, oldest first, filled by lifecycle callbacks
 * hooked onto an Application. Creating an activity appends it and destroying it removes it, both
 * under a lock on the list. backToActivity walks the list from the top and finishes every activity
 * above the first one whose simple class name matches. The list stays empty until register has
 * been called.
 */
package com.selmelia.weike.android.model;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用内的 Activity 栈（不是 android.app.ActivityManager）。AppApplication.onCreate 调用
 * {@link #register(Application)} 后，栈随各 Activity 的创建和销毁自动维护。
 */
public class ActivityManager {

    private static final List<Activity> ACTIVITIES = new ArrayList<Activity>();
    private static Application registeredApplication;

    private static final Application.ActivityLifecycleCallbacks CALLBACKS = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            synchronized (ACTIVITIES) {
                // Removing first keeps each activity in the list at most once and moves a
                // re-created instance to the top.
                ACTIVITIES.remove(activity);
                ACTIVITIES.add(activity);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (ACTIVITIES) {
                ACTIVITIES.remove(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    };

    /**
     * 开始跟踪该应用的 Activity；换了新的 Application（如测试中）时清空旧栈重新跟踪
     */
    public static synchronized void register(Application application) {
        // Registering the same Application twice does nothing, so the callbacks are never added
        // twice.
        if (registeredApplication == application) {
            return;
        }
        if (registeredApplication != null) {
            registeredApplication.unregisterActivityLifecycleCallbacks(CALLBACKS);
        }
        // Clearing drops the activities of the previous Application, so the new one starts from an
        // empty list.
        synchronized (ACTIVITIES) {
            ACTIVITIES.clear();
        }
        registeredApplication = application;
        application.registerActivityLifecycleCallbacks(CALLBACKS);
    }

    /**
     * 回到栈中最上面一个类名（getSimpleName）为 activityName 的 Activity：关闭它上面的所有 Activity。
     * 栈中没有该 Activity 时不做任何事。
     */
    public static void backToActivity(String activityName) {
        List<Activity> above = new ArrayList<Activity>();
        synchronized (ACTIVITIES) {
            // Walks from the newest activity down. With A, B, C, D and target B, D and C are
            // collected and then finished when B matches, while B and A stay.
            for (int i = ACTIVITIES.size() - 1; i >= 0; i--) {
                Activity activity = ACTIVITIES.get(i);
                if (activity.getClass().getSimpleName().equals(activityName)) {
                    for (Activity a : above) {
                        if (!a.isFinishing()) {
                            a.finish();
                        }
                    }
                    // Returning here stops at the topmost match, so older instances of the same
                    // class are left alone. If nothing matches, the collected list is discarded
                    // and no activity is finished.
                    return;
                }
                above.add(activity);
            }
        }
    }
}
