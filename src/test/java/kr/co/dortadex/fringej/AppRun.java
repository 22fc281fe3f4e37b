package kr.co.dortadex.fringej;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import stubserver.StubServer;

/** Runs the app as it starts, against the stand-in server on this machine. */
public final class AppRun {
	private static StubServer server;

	private AppRun() {
	}

	/** Starts the stand-in server (fresh data) and loads what HE's LayoutInflater expects to find. */
	public static void begin() throws Exception {
		if (server != null) {
			server.stop();
		}
		server = StubServer.start(25110, 26111, 8008);
		Class.forName("android.support.v4.view.ViewPager");
		Class.forName("org.holoeverywhere.widget.TextView");
	}

	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Runs the main looper until the condition holds or the time is up; returns the condition. */
	public static boolean idleUntil(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}

	public static void idleFor(long millis) throws Exception {
		idleUntil(() -> false, millis);
	}

	/** Waits for the activity to start another one, and starts that one as Android would. */
	public static Activity follow(Activity from, long millis) throws Exception {
		final Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, millis);
		if (next[0] == null) {
			return null;
		}
		Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, next[0]).setup().get();
	}

	/** Draws the activity's window into a PNG under target/screens. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
