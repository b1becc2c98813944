package tv.calriza.launcher.girly_change;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the Launcher on Robolectric, the Android host here, and does the host's part
 * only. It creates, starts and resumes the Launcher, lets its looper and background work finish,
 * resumes it once more as a user coming back home, and writes its window to target/launcher.png.
 * Not part of the plain test run: mvn -B test -Dtest=LauncherStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "ja-rJP")
public class LauncherStart {
	@Test
	public void start() throws Exception {
		PausedExecutorService background = TestSupport.pauseBackgroundWork();
		ActivityController<Launcher> controller = TestSupport.launch(background);
		TestSupport.comeBack(controller, background);

		writePng(controller.get(), new File("target/launcher.png"));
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
		System.out.println("Launcher window written to " + file.getAbsolutePath());
	}
}
