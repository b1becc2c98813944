package tv.calriza.launcher.girly_change.api;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import makerserver.MakerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.android.util.concurrent.PausedExecutorService;

import tv.calriza.launcher.girly_change.TestSupport;

/** A test of the Launcher's checks against the maker servers' stand-in, on data of its own. */
public abstract class MakerServerTest {
	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	protected PausedExecutorService background;
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		TestSupport.resetSingletons();
		background = TestSupport.pauseBackgroundWork();
		server = MakerServer.start(data.getRoot(), 80);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Puts a data file of the stand-in in place. */
	protected void serve(String file, String text) throws Exception {
		TestSupport.write(new File(data.getRoot(), file), text);
	}
}
