/*
 * A single instance that AdUnionTool.init registers. Only onActivityResumed does anything, so the
 * held activity changes on each resume and is never cleared. UnionSDKDialog reads it to find a
 * window.
 */
package com.lannevel.union.sdk.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Follows the app's activities and holds, weakly, the one last resumed.
 */
public final class UnionActivityUtils implements Application.ActivityLifecycleCallbacks {
    private static final UnionActivityUtils INSTANCE = new UnionActivityUtils();
    /**
     * Starts as an empty reference, so getCurrentActivity returns null instead of throwing before
     * the first resume.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static UnionActivityUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Null when no activity has been resumed, or it has been collected.
     */
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Pause and destroy leave it in place, so a destroyed activity may still be returned until
        // it is collected.
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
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

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
