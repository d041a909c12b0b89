/*
 * Plain stand-in for the skin library (solid.ren.skinlibrary); not the real library.
 * Written from this project's callers only. There is no skin switching: the app's own resources
 * are returned.
 */
package solid.ren.skinlibrary.utils;

import android.app.Application;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Method;

/**
 * Skin-aware resource lookup; with no skin loaded it hands back the app's own resource.
 */
public class SkinResourcesUtils {

    private SkinResourcesUtils() {
    }

    /**
     * @return the drawable with the resource id, from the current Application's Resources
     * @throws IllegalStateException when no Application is running
     */
    public static Drawable getDrawable(int resId) {
        Application app = currentApplication();
        return app.getResources().getDrawable(resId, app.getTheme());
    }

    /**
     * The running Application, as the platform's ActivityThread knows it (set before any activity
     * or service is created).
     */
    private static Application currentApplication() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method method = activityThread.getMethod("currentApplication");
            Application app = (Application) method.invoke(null);
            if (app != null) {
                return app;
            }
        } catch (Exception e) {
            throw new IllegalStateException("no current Application", e);
        }
        throw new IllegalStateException("no current Application");
    }
}
