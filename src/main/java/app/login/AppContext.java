/*
 * Static holders that the SDK reads through getContext and getActivity. init must run before
 * either returns anything but null, and the activity stays null until some activity resumes after
 * init, because only the lifecycle callbacks set it.
 */
package app.login;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * The application and the activity that was resumed last (null once it is destroyed).
 */
public class AppContext {
    private static Application application;
    private static Activity activity;

    /**
     * Keeps the application and registers the callbacks; calling it twice registers a second set
     * of callbacks.
     */
    public static void init(Application app) {
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity a) {
                // Each resume overwrites the field, so after a switch between activities it holds
                // the one now in front.
                activity = a;
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                // Clears only when the destroyed activity is the one held, so destroying a
                // background activity leaves the foreground reference in place.
                if (activity == a) {
                    activity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
    }

    public static Context getContext() {
        return application;
    }

    public static Activity getActivity() {
        return activity;
    }
}
