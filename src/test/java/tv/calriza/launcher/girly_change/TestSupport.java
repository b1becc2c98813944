package tv.calriza.launcher.girly_change;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import tv.calriza.launcher.girly_change.api.AdSettingHelper;
import tv.calriza.launcher.girly_change.api.AppVersionChecker;
import tv.calriza.launcher.girly_change.api.InfoGetter;
import tv.calriza.launcher.girly_change.info.DBHelper;

/**
 * What the tests share: the app keeps its helpers in static fields, which outlive one test's
 * application, and AsyncTasks run on an executor the test drives.
 */
public final class TestSupport {
	private TestSupport() {
	}

	/** Drops the singletons a previous test's application left behind. */
	public static void resetSingletons() {
		ReflectionHelpers.setStaticField(InfoGetter.class, "sInfoGetter", null);
		ReflectionHelpers.setStaticField(InfoGetter.class, "sExcecuted", false);
		ReflectionHelpers.setStaticField(AdSettingHelper.class, "sAdSettingHelper", null);
		ReflectionHelpers.setStaticField(AdSettingHelper.class, "sExcecuted", false);
		ReflectionHelpers.setStaticField(AppVersionChecker.class, "sAppVersionChecker", null);
		ReflectionHelpers.setStaticField(AppVersionChecker.class, "sExcecuted", false);
		ReflectionHelpers.setStaticField(DBHelper.class, "sDbHelper", null);
	}

	/** Makes AsyncTasks wait for {@link #finishBackgroundWork}. */
	public static PausedExecutorService pauseBackgroundWork() {
		PausedExecutorService executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		return executor;
	}

	/** Runs the queued background work and the main looper until both are idle. */
	public static void finishBackgroundWork(PausedExecutorService executor) {
		do {
			executor.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		} while (executor.hasQueuedTasks());
	}
}
