package tv.calriza.launcher.girly_change;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

/**
 * The start: runs the Launcher on Robolectric, the Android host here, and does the host's part
 * only. On a Japanese phone with the theme app stand-in installed, it creates, starts and resumes
 * the Launcher, lets its looper and background work finish, resumes it once more as a user coming
 * back home, and writes its window to target/launcher.png. With -Dlauncher.menu=N it then picks
 * the menu's entry N (0 themes, 1 settings) and writes the screen that opens to target/.
 * Not part of the plain test run: mvn -B test -Dtest=LauncherStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "ja-rJP")
public class LauncherStart {
	@Test
	public void start() throws Exception {
		TestSupport.installTheme();
		TestSupport.setSim("NTT DOCOMO");

		PausedExecutorService background = TestSupport.pauseBackgroundWork();
		ActivityController<Launcher> controller = TestSupport.launch(background);
		TestSupport.comeBack(controller, background);
		writePng(controller.get(), new File("target/launcher.png"));

		String entry = System.getProperty("launcher.menu");
		if (entry != null) {
			RoboMenu menu = new RoboMenu(controller.get());
			controller.get().onCreateOptionsMenu(menu);
			controller.get().onOptionsItemSelected(menu.getItem(Integer.parseInt(entry)));
			Intent intent = shadowOf(controller.get()).getNextStartedActivity();
			Activity screen = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			writePng(screen, new File("target/" + screen.getClass().getSimpleName() + ".png"));
		}
	}

	private static void writePng(Activity activity, File file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println(activity.getClass().getSimpleName() + " window written to " + file.getAbsolutePath());
	}
}
