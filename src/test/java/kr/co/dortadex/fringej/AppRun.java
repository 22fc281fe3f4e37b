package kr.co.dortadex.fringej;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import kr.co.dortadex.fringej.model.UserInfo;
import kr.co.dortadex.fringej.model.UserSession;
import kr.co.dortadex.fringej.util.HttpConnect;
import kr.co.dortadex.fringej.util.Utils;

import org.robolectric.Robolectric;

import stubserver.StubServer;

/** Runs the app as it starts, against the stand-in server on this machine. */
public final class AppRun {
	static StubServer server;

	private AppRun() {
	}

	/**
	 * Starts the stand-in server (fresh data), forgets the data layer of the last test's process,
	 * and loads what HE's LayoutInflater expects to find.
	 */
	public static void begin() throws Exception {
		Field instance = ContentManager.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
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

	/**
	 * Runs the main looper, its clock going on with the real one (delayed posts come due), until the
	 * condition holds or the time is up; returns the condition.
	 */
	public static boolean idleUntil(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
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

	/** Starts the app from its launcher and follows it to the first screen after the splash. */
	public static Activity launch() throws Exception {
		Activity splash = Robolectric.buildActivity(FringeJActivity.class).setup().get();
		return follow(splash, 15000);
	}

	/** Stores a login as the app does after one (the server's mid and type), then starts the app. */
	public static Activity launchAs(String email, String password) throws Exception {
		String[] reply = HttpConnect.checkServer(String.format(Utils.LOGIN_FOR_FRINGE_URL, email, password)).split("@");
		UserInfo user = new UserInfo();
		user.email = email;
		user.password = password;
		user.mid = reply[1];
		user.usertype = reply[2];
		user.isautologin = true;
		UserSession.save(user, Robolectric.buildActivity(FringeJActivity.class).get());
		Activity main = launch();
		// The first page (All Cards) has loaded: leaving it while it loads is not a path of the jobs.
		idleUntil(() -> shows(main.getWindow().getDecorView()), 15000);
		return main;
	}

	/** Whether an adapter view under root shows rows. */
	public static boolean shows(View root) {
		if (root instanceof AdapterView) {
			return ((AdapterView<?>) root).getAdapter() != null && ((AdapterView<?>) root).getAdapter().getCount() > 0;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (shows(((ViewGroup) root).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/** The shown view under root whose text is the given one, or null. */
	public static TextView findText(View root, CharSequence text) {
		if (root instanceof TextView && text.toString().equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The feed's grid once it shows rows. */
	public static GridView grid(Activity main) throws Exception {
		final GridView[] grid = new GridView[1];
		if (!idleUntil(() -> (grid[0] = (GridView) find(main.getWindow().getDecorView(), GridView.class)) != null
				&& grid[0].getChildCount() > 0, 10000)) {
			throw new AssertionError("no grid with rows");
		}
		return grid[0];
	}

	/** The first shown view of the type under root, or null. */
	public static View find(View root, Class<?> type) {
		if (type.isInstance(root) && root.isShown()) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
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
