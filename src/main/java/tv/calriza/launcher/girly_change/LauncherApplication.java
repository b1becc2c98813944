/*
 * Application subclass whose onCreate only runs the framework default.
 */
package tv.calriza.launcher.girly_change;

import android.app.Application;

public class LauncherApplication extends Application {
	@Override
    public void onCreate() {
        super.onCreate();
    }
}
