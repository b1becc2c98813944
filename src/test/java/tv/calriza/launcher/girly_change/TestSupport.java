package tv.calriza.launcher.girly_change;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import tv.calriza.launcher.girly_change.api.AdSettingHelper;
import tv.calriza.launcher.girly_change.api.AppVersionChecker;
import tv.calriza.launcher.girly_change.api.InfoGetter;
import tv.calriza.launcher.girly_change.info.DBHelper;
import tv.calriza.launcher.girly_change.info.InfoDao;
import tv.calriza.launcher.girly_change.info.InfoDto;

/**
 * What the tests share: the app keeps its helpers in static fields, which outlive one test's
 * application, and AsyncTasks run on an executor the test drives.
 */
public final class TestSupport {
	/** The theme app stand-in in stubs/theme, which the build packs into target/theme.apk. */
	public static final String THEME_PACKAGE = "example.kisekae.theme.snow";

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

	/** Starts the Launcher as the host does and lets its checks finish. */
	public static ActivityController<Launcher> launch(PausedExecutorService background) {
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
		finishBackgroundWork(background);
		return controller;
	}

	/** Leaves the Launcher and comes back to it, which runs its checks again. */
	public static void comeBack(ActivityController<Launcher> controller, PausedExecutorService background) {
		controller.pause().stop().restart().start().resume();
		finishBackgroundWork(background);
	}

	public static int currentHour() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	/** Moves the notice windows: fetches from accessFrom, shows from showFrom. */
	public static void setHours(int accessFrom, int accessUntil, int showFrom, int showUntil) {
		Kisekae.INFO_ACCESS_TIME_1 = accessFrom;
		Kisekae.INFO_ACCESS_TIME_2 = accessUntil;
		Kisekae.INFO_SHOW_TIME_1 = showFrom;
		Kisekae.INFO_SHOW_TIME_2 = showUntil;
	}

	public static void restoreHours() {
		setHours(11, 17, 12, 18);
	}

	public static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** One notice as the maker's server serves it (app 3). */
	public static String notice(int id, String link, String action, String image) {
		return id + "\t2026/12/" + (id % 28 + 1) + "\tお知らせ" + id + "\t本文" + id + "<br>2行目\t"
				+ link + "\t" + action + "\t" + image + "\t3\n";
	}

	/** Stores a notice in InfoDao as InfoGetter does with what the server sent. */
	public static void store(Context context, int id, String link, String action, byte[] image) {
		InfoDto dto = new InfoDto();
		dto.id = String.valueOf(id);
		dto.date = "2026/12/" + (id % 28 + 1);
		dto.title = "お知らせ" + id;
		dto.message = "本文" + id + "<br>2行目";
		dto.linkUrl = link;
		dto.btnActionId = action;
		dto.image = image;
		new InfoDao(context).insert(dto);
	}

	/**
	 * Installs the theme app stand-in as the system would: its package and its THEMES activity
	 * through the package manager, and its resources from its apk.
	 */
	@SuppressWarnings("deprecation")
	public static void installTheme() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String apk = new File("target/theme.apk").getAbsolutePath();
		PackageInfo info = new PackageInfo();
		info.packageName = THEME_PACKAGE;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = THEME_PACKAGE;
		info.applicationInfo.sourceDir = apk;
		ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
		packageManager.installPackage(info);

		ComponentName activity = new ComponentName(THEME_PACKAGE, THEME_PACKAGE + ".ThemeActivity");
		packageManager.addActivityIfNotPresent(activity);
		IntentFilter filter = new IntentFilter("tv.calriza.launcher.girly_change.THEMES");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		packageManager.addIntentFilterForActivity(activity, filter);

		AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
		assets.addAssetPath(apk);
		Resources resources = context.getResources();
		ShadowPackageManager.resources.put(THEME_PACKAGE,
				new Resources(assets, resources.getDisplayMetrics(), resources.getConfiguration()));
	}

	/** A ready SIM of that operator, as the phone reports it. */
	public static void setSim(String operatorName) {
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(telephony).setSimOperatorName(operatorName);
	}
}
