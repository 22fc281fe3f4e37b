package kr.co.dortadex.fringej;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start: the launcher activity under Robolectric against the stand-in server,
 * following each activity it starts, with a PNG of each screen under target/screens.
 * Run by the README's start command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@After
	public void tearDown() {
		AppRun.stopServer();
	}

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		AppRun.begin();
		Activity activity = Robolectric.buildActivity(FringeJActivity.class).setup().get();
		for (int step = 1; activity != null && step <= 5; step++) {
			AppRun.idleFor(1500);
			String name = activity.getClass().getSimpleName();
			System.out.println("started: " + name + " -> " + AppRun.screenshot(activity, step + "-" + name));
			activity = AppRun.follow(activity, 10000);
		}
	}
}
