/*
 * Application that stores itself in a static field in onCreate and follows activity lifecycle
 * callbacks to track the live activities and which one is current. A created activity is appended
 * and becomes current, and a resumed one becomes current. A destroyed activity is removed, and if
 * it was current, the most recently created survivor replaces it. getInstance returns null until
 * onCreate has run.
 */
package me.renberia.colorqq.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings app's Application: keeps the app context, the open activities and the one in
 * front.
 */
public class AppHolder extends Application implements Application.ActivityLifecycleCallbacks {

    private static AppHolder instance;
    private final List<Activity> activities = new ArrayList<>();
    private Activity currentActivity;

    public static AppHolder getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
    }

    public Context getContext() {
        return getApplicationContext();
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** Finishes every open activity. */
    public void clear() {
        // The loop runs over a copy, so removals made by onActivityDestroyed cannot disturb it.
        for (Activity activity : new ArrayList<>(activities))
            activity.finish();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
        if (currentActivity == activity)
            currentActivity = activities.isEmpty() ? null : activities.get(activities.size() - 1);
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
}
