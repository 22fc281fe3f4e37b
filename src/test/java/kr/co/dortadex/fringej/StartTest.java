/*
 * Checks the start path from the splash activity under Robolectric: where a new user and a stored
 * login land, the update prompt when the server reports another version, and whether view counters
 * wait for the server to accept them. setUp starts the local server, and tearDown stops it and
 * clears stubserver.seed, which one test sets to point the server at another seed file.
 */
package kr.co.dortadex.fringej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import kr.co.dortadex.fringej.model.CounterStatistics;
import kr.co.dortadex.fringej.model.Member;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The app's start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() throws Exception {
		AppRun.begin();
	}

	@After
	public void tearDown() {
		AppRun.stopServer();
		System.clearProperty("stubserver.seed");
	}

	@Test
	public void aNewUserGoesFromTheSplashToTheIntro() throws Exception {
		assertTrue(AppRun.launch() instanceof IntroActivity);
	}

	@Test
	public void aStoredLoginReachesMainActivityWithTheMember() throws Exception {
		Activity main = AppRun.launchAs("kim@example.com", "kim1234");
		assertTrue(main instanceof MainActivity);
		// The member is handed on as a parcelable extra, with the nickname and idx the server
		// holds for the stored login.
		Member member = main.getIntent().getParcelableExtra("member");
		assertEquals("kim", member.usernickname);
		assertEquals(2, member.idx);
	}

	@Test
	public void aServerVersionUnlikeTheAppsShowsTheUpdatePrompt() throws Exception {
		String seed = new String(Files.readAllBytes(Paths.get("stubs/server/seed.txt")), StandardCharsets.UTF_8);
		File newer = File.createTempFile("seed", ".txt");
		// Inserts C_VERSION=9.9 after the first "appinfo|" so that the server reports a version
		// unlike the app's; the pipe is escaped because it means alternation in a regex.
		Files.write(newer.toPath(), seed.replaceFirst("appinfo\\|", "appinfo|C_VERSION=9.9|").getBytes(StandardCharsets.UTF_8));
		System.setProperty("stubserver.seed", newer.getPath());
		// Begins again so that the server is started on the changed seed.
		AppRun.begin();
		Activity splash = Robolectric.buildActivity(FringeJActivity.class).setup().get();
		String prompt = splash.getString(R.string.text_newversion);
		assertTrue(AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& AppRun.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), prompt) != null, 10000));
		// A null result means the splash never moved on to another activity.
		assertEquals(null, AppRun.follow(splash, 3000));
	}

	@Test
	public void viewCountsAreClearedOnlyWhenTheServerTakesThem() throws Exception {
		// Built but not set up: the activity only serves as a Context for the counter storage.
		org.holoeverywhere.app.Activity activity = Robolectric.buildActivity(IntroActivity.class).get();
		CounterStatistics counter = new CounterStatistics();
		counter.jcard = 3;
		CounterStatistics.counterStatistics_save(counter, activity);
		// With the server stopped, the counter update cannot be sent.
		AppRun.stopServer();
		CounterStatistics.serverUpdateCounterStatistics(activity, CounterStatistics.Status.JCARD);
		// The saved 3 plus one JCARD view gives 4, kept locally when the send fails.
		assertTrue(AppRun.idleUntil(() -> CounterStatistics.counterStatistics_restore(activity).jcard == 4, 5000));
		AppRun.idleFor(300);
		// Still 4 after a further idle, so a failed send does not clear the count.
		assertEquals(4, CounterStatistics.counterStatistics_restore(activity).jcard);
		AppRun.begin();
		CounterStatistics.serverUpdateCounter(activity);
		// Once the server is running and accepts the counts, the local value is cleared to 0.
		assertTrue(AppRun.idleUntil(() -> CounterStatistics.counterStatistics_restore(activity).jcard == 0, 5000));
	}
}
