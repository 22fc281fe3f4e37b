/*
 * Drives the app's push handling and its settings page under Robolectric, with the local server
 * started by AppRun.begin before each test and stopped after it. Push tests set the device state
 * with device(), feed a GCM broadcast through push() into GCMIntentService, then read the posted
 * notification and the intent its PendingIntent holds. They replay that intent into the activity
 * it names to see which page opens. Settings tests log in with main(), open the settings fragment
 * with settings(), click its rows and check the member stored on the server, the stored push
 * options or the started activity. GCMIntentService.mNotificationCount is static and shared by
 * every push, so setUp zeroes it, and each push test calls device() before push() because the
 * outcome depends on that state when the push arrives.
 */
package kr.co.dortadex.fringej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.google.android.gcm.GCMBroadcastReceiver;

import java.util.Arrays;

import kr.co.dortadex.fringej.fb.SessionStore;
import kr.co.dortadex.fringej.fragment.MyFringe_MyProfileFragment;
import kr.co.dortadex.fringej.fragment.SettingFragment;
import kr.co.dortadex.fringej.gcm.PushDialogActivity;
import kr.co.dortadex.fringej.model.Member;
import kr.co.dortadex.fringej.model.PushSettingPreference;
import kr.co.dortadex.fringej.util.HttpConnect;

import org.holoeverywhere.app.AlertDialog;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Push notifications and the settings page. */
@RunWith(RobolectricTestRunner.class)
public class PushSettingsTest {
	/**
	 * The Robolectric application, used as the context for system services and as the place where
	 * started services and activities are recorded.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Started first so that logging in, and the pages a push opens, can reach the server.
		AppRun.begin();
		app = RuntimeEnvironment.getApplication();
		// The count is a static field, so it is zeroed here to make each test's first push show
		// number 1.
		GCMIntentService.mNotificationCount = 0;
	}

	@After
	public void tearDown() {
		AppRun.stopServer();
	}

	/** The system's state as a push finds it: screen on or off, and which app's task is in front. */
	private void device(boolean screenOn, Class<?> base, Class<?> top) {
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(screenOn);
		// The ActivityManager shadow reports only this one task, so the push handling sees exactly
		// one front task.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// With no base class, the task belongs to a launcher outside the app's package, which is
		// the case of the app not being in front. device(true, null, null) in the first test leads
		// to a notification that opens FringeJActivity with pushPath 0.
		task.baseActivity = base == null ? new ComponentName("com.example.launcher", "com.example.launcher.Home") : new ComponentName(app, base);
		// A null top means the task shows its base activity, so a caller only passes top when
		// another activity sits above the base.
		task.topActivity = top == null ? task.baseActivity : new ComponentName(app, top);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
	}

	/** A GCM RECEIVE broadcast as the push service sends it, through the receiver to GCMIntentService. */
	private void push(int type, String cate, String cid, String mid, String message) throws Exception {
		// The tests expect the sendnick value to replace the bracketed sender in message, so "[0]
		// commented on your post" is expected to read with the nickname in the brackets.
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
		gcm.putExtra("title", "FringeJ ");
		gcm.putExtra("message", message);
		gcm.putExtra("ticker", "new push");
		// GCM delivers every data field as a string, so the numeric MessageType is sent as text
		// too.
		gcm.putExtra("type", String.valueOf(type));
		gcm.putExtra("cate", cate);
		gcm.putExtra("cid", cid);
		gcm.putExtra("mid", mid);
		gcm.putExtra("sendid", "lee@example.com");
		gcm.putExtra("sendnick", "lee");
		gcm.putExtra("sendpw", "0,1");
		// The receiver only starts GCMIntentService. Robolectric records that start instead of
		// running it, so the recorded intent is taken next and handled on this thread by a built
		// service.
		new GCMBroadcastReceiver().onReceive(app, gcm);
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
		// Lets work that the service posted, such as toasts and started activities, run before the
		// caller checks.
		AppRun.idleFor(100);
	}

	private Notification notification(int id) {
		// The tests look notifications up by the push's MessageType as the id; the result is null
		// when none was posted, which the screen-off test relies on.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	private static Intent opened(Notification n) {
		// The intent wrapped in the notification's PendingIntent, that is, what a tap on the
		// notification would start.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/** Hands an intent to a running singleTop activity, as the system does. */
	private static void newIntent(Activity activity, Intent intent) {
		// Instrumentation calls onNewIntent directly, so the test decides which running activity
		// gets the intent.
		new Instrumentation().callActivityOnNewIntent(activity, intent);
	}

	private MainActivity main() throws Exception {
		// The cast holds because a stored login ends on MainActivity, as StartTest checks.
		return (MainActivity) AppRun.launchAs("kim@example.com", "kim1234");
	}

	private SettingFragment settings(MainActivity main) throws Exception {
		// et_userid appearing within 5000 ms shows that the settings layout is in place. The
		// fragment is then taken from the R.id.content container rather than by tag.
		main.findViewById(R.id.menu_setting).performClick();
		assertTrue(AppRun.idleUntil(() -> main.findViewById(R.id.et_userid) != null, 5000));
		return (SettingFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	@Test
	public void aPushFromOutsideNotifiesAndOpensItsCardThroughTheStart() throws Exception {
		// Logs in first so that opening the notification later can get through the start activity
		// to MainActivity.
		main();
		// Screen on and a launcher in front: the app is not showing when the push arrives.
		device(true, null, null);
		push(GCMIntentService.MessageType.COMMENT, "002", "130", "3", "[0] commented on your post");

		Notification n = notification(GCMIntentService.MessageType.COMMENT);
		// This is the first push after setUp's reset, so the shared count reads 1.
		assertEquals(1, n.number);
		assertEquals("new push", n.tickerText.toString());
		assertEquals("[lee] commented on your post", shadowOf(n).getContentText().toString());
		// The toast uses a custom view, so its text is read from tvMsg; it joins the push's title
		// and message.
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvMsg);
		assertEquals("FringeJ [lee] commented on your post", toast.getText().toString());

		Intent open = opened(n);
		assertEquals(FringeJActivity.class.getName(), open.getComponent().getClassName());
		// pushPath 0 marks a push opened from outside the app; with MainActivity in front, the
		// next test gets 1.
		assertEquals(0, open.getIntExtra("pushPath", -1));
		Activity start = Robolectric.buildActivity(FringeJActivity.class, open).setup().get();
		// follow waits up to 15 s for the start activity to hand over to the next one.
		Activity main = AppRun.follow(start, 15000);
		assertTrue(main instanceof MainActivity);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ImageDetailActivity_Push.class.getName(), detail.getComponent().getClassName());
		assertEquals("002", detail.getStringExtra(ImageDetailActivity_Push.EXTRA_CATE));
		assertEquals("130", detail.getStringExtra(ImageDetailActivity_Push.EXTRA_CID));
		// Opening the push resets the shared count to zero.
		assertEquals(0, GCMIntentService.mNotificationCount);
		Activity card = Robolectric.buildActivity(ImageDetailActivity_Push.class, detail).setup().get();
		// The card's text comes from the server, so this also checks that cate and cid reached a
		// real item.
		assertTrue(AppRun.idleUntil(() -> AppRun.findText(card.getWindow().getDecorView(), "Saturday in Hongdae") != null, 10000));
	}

	/** Push type to page, the running count, the sender's name in the text and cate 007/008 as 005. */
	@Test
	public void pushTypesOpenTheirPagesInTheRunningApp() throws Exception {
		MainActivity main = main();
		// MainActivity is both base and top, so the app is the front task when each push arrives.
		device(true, MainActivity.class, MainActivity.class);
		int[] cards = { GCMIntentService.MessageType.LIKE, GCMIntentService.MessageType.SCRAP, GCMIntentService.MessageType.COMMENT };
		for (int type : cards) {
			// The brackets hold the sender id here rather than [0]; the expected pushMsg still
			// shows the nickname.
			push(type, "007", "132", "3", "[lee@example.com] likes it");
		}
		for (int i = 0; i < cards.length; i++) {
			Notification n = notification(cards[i]);
			// The numbers run 1, 2, 3 across three different types, so the count is shared by all
			// types rather than kept per notification.
			assertEquals(i + 1, n.number);
			Intent open = opened(n);
			assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
			assertEquals(1, open.getIntExtra("pushPath", -1));
			assertEquals("[lee] likes it", open.getStringExtra("pushMsg"));
			// MainActivity is already running, so the intent arrives as a new intent, and each
			// delivery starts the detail once.
			newIntent(main, new Intent(open));
			Intent detail = shadowOf(main).getNextStartedActivity();
			assertEquals(ImageDetailActivity_Push.class.getName(), detail.getComponent().getClassName());
			assertEquals("005", detail.getStringExtra(ImageDetailActivity_Push.EXTRA_CATE));
		}
		// Opening the pushes from the running app also clears the shared count.
		assertEquals(0, GCMIntentService.mNotificationCount);

		// FOLLOW and MESSAGE carry no cate or cid; mid alone picks the profile, and it is passed
		// on as usermid.
		push(GCMIntentService.MessageType.FOLLOW, null, null, "3", "[0] follows you");
		newIntent(main, opened(notification(GCMIntentService.MessageType.FOLLOW)));
		Intent profile = shadowOf(main).getNextStartedActivity();
		assertEquals(MyFringe_ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("3", profile.getStringExtra("usermid"));

		push(GCMIntentService.MessageType.MESSAGE, null, null, "3", "[0] hello");
		newIntent(main, opened(notification(GCMIntentService.MessageType.MESSAGE)));
		// A fragment switch runs through the main looper, hence the idle before the content
		// container is read.
		AppRun.idleFor(500);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MyFringe_MyProfileFragment);
	}

	@Test
	public void aPushWithTheScreenOffShowsTheDialogOverTheLockScreen() throws Exception {
		// Screen off, launcher in front: the push should take over the screen rather than post a
		// notification.
		device(false, null, null);
		push(GCMIntentService.MessageType.FOLLOW, null, null, "3", "[0] follows you");
		assertNull(notification(GCMIntentService.MessageType.FOLLOW));
		// The dialog activity is started from the application context, so it is recorded on the
		// application shadow.
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(PushDialogActivity.class.getName(), shown.getComponent().getClassName());
		Activity dialog = Robolectric.buildActivity(PushDialogActivity.class, shown).setup().get();
		assertEquals("[lee] follows you", ((TextView) dialog.findViewById(R.id.tvMsg)).getText().toString());

		// Closed: the push waits as a notification that reopens the dialog.
		dialog.findViewById(R.id.btnClose).performClick();
		// Closing finishes the dialog, and only then is the notification posted, with number 1.
		assertTrue(dialog.isFinishing());
		Notification n = notification(GCMIntentService.MessageType.FOLLOW);
		assertEquals(1, n.number);
		assertEquals(PushDialogActivity.class.getName(), opened(n).getComponent().getClassName());

		// A second push while the dialog is in front goes to it; "see" opens the app.
		device(true, PushDialogActivity.class, PushDialogActivity.class);
		dialog = Robolectric.buildActivity(PushDialogActivity.class, opened(n)).setup().get();
		push(GCMIntentService.MessageType.COMMENT, "002", "130", "3", "[0] commented");
		// The service starts the dialog activity again even though it is running. Robolectric does
		// not route that start, so newIntent hands it over as a singleTop activity would get it.
		Intent again = shadowOf(app).getNextStartedActivity();
		assertEquals(PushDialogActivity.class.getName(), again.getComponent().getClassName());
		newIntent(dialog, again);
		assertEquals("[lee] commented", ((TextView) dialog.findViewById(R.id.tvMsg)).getText().toString());
		dialog.findViewById(R.id.btnSee).performClick();
		Intent start = shadowOf(app).getNextStartedActivity();
		assertEquals(FringeJActivity.class.getName(), start.getComponent().getClassName());
		// The cid of the second push travels on as pushCid to the start activity.
		assertEquals("130", start.getStringExtra("pushCid"));
		// Acting on the push through "see" clears the shared count.
		assertEquals(0, GCMIntentService.mNotificationCount);
	}

	@Test
	public void theNewNicknameAndDescriptionReachTheServerAndTheMenu() throws Exception {
		MainActivity main = main();
		settings(main);
		// The field starts with the logged-in member's nickname.
		assertEquals("kim", ((EditText) main.findViewById(R.id.et_userid)).getText().toString());
		((EditText) main.findViewById(R.id.et_userid)).setText("김패션");
		((EditText) main.findViewById(R.id.et_userdescription)).setText("Coats & knits, 100%");
		// On this page the action bar's write icon is the save button.
		main.getActionBar_IvWriting().performClick();
		String done = main.getString(R.string.text_profilemodifySuccess);
		// String.valueOf turns a missing toast text into "null", which never equals the success
		// text, so the wait continues instead of throwing.
		assertTrue(AppRun.idleUntil(() -> done.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
		assertTrue(AppRun.idleUntil(() -> "김패션".equals(((TextView) main.findViewById(R.id.tv_menu_nickname)).getText().toString()), 10000));
		// Reads the member back from the server by idx "2", the logged-in member, so a change that
		// only reached the screen would fail here. The description's '&' and '%' must survive URL
		// encoding on the way.
		Member stored = ContentManager.getInstance(main).getMyFringeInfoFromServer("2").getmMember();
		assertEquals("김패션", stored.usernickname);
		assertEquals("Coats & knits, 100%", stored.description);
	}

	/** A taken nickname is refused; the app retries three times, then offers a retry. */
	@Test
	public void aTakenNicknameEndsInTheRetryPrompt() throws Exception {
		MainActivity main = main();
		settings(main);
		((EditText) main.findViewById(R.id.et_userid)).setText("lee");
		// The nickname typed is one the server already holds for another member, so the server
		// refuses it.
		main.getActionBar_IvWriting().performClick();
		String refused = main.getString(R.string.text_Write_ServerFailed_RESP_007);
		// The 15 s wait covers the repeated attempts before the prompt; the prompt must be a
		// platform AlertDialog that shows the refusal text.
		assertTrue(AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
				&& AppRun.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), refused) != null, 15000));
		// After the refusal the server still holds the old nickname.
		assertEquals("kim", ContentManager.getInstance(main).getMyFringeInfoFromServer("2").getmMember().usernickname);
	}

	@Test
	public void pushOptionsAreKeptOnceTheServerTakesThem() throws Exception {
		MainActivity main = main();
		settings(main);
		main.findViewById(R.id.linear_alert).performClick();
		AppRun.idleFor(200);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = dialog.getListView();
		// Five push options, one row each.
		assertEquals(5, items.getCount());
		// A click toggles a row. Only row 1 changes, so the rows that end true were checked
		// before, and unchecking row 1 gives {true, false, true, true, true}.
		items.performItemClick(items.getChildAt(1), 1, 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		boolean[] expected = { true, false, true, true, true };
		// The choice is only stored after the server answers, so the test polls for up to 5 s.
		assertTrue(AppRun.idleUntil(() -> Arrays.equals(expected, PushSettingPreference.restore(main)), 5000));

		// Without the server's RESP_003 the choice is not kept.
		AppRun.stopServer();
		main.findViewById(R.id.linear_alert).performClick();
		AppRun.idleFor(200);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The reopened dialog shows the stored choice: row 0 checked, row 1 not.
		assertTrue(dialog.getListView().isItemChecked(0));
		assertFalse(dialog.getListView().isItemChecked(1));
		// Unchecks row 0 while no server is running.
		dialog.getListView().performItemClick(dialog.getListView().getChildAt(0), 0, 0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits long enough that a late save would show in the stored preference.
		AppRun.idleFor(1500);
		assertTrue(Arrays.equals(expected, PushSettingPreference.restore(main)));
	}

	@Test
	public void facebookFriendsStopAtTheStandInsRefusal() throws Exception {
		MainActivity main = main();
		settings(main);
		// With no stored session, the friends row starts nothing.
		main.findViewById(R.id.linear_friends).performClick();
		AppRun.idleFor(300);
		assertNull(shadowOf(main).getNextStartedActivity());

		// With a stored session the friends request goes out, and the stand-in answers with an error.
		app.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).edit().putString("access_token", "token").commit();
		// Reopens the settings page and keeps the fragment, which is needed to build its inner
		// listener below.
		SettingFragment page = settings(main);
		main.findViewById(R.id.linear_friends).performClick();
		AppRun.idleFor(300);
		assertNull(shadowOf(main).getNextStartedActivity());

		// A Graph answer is listed by name.
		page.new FriendsRequestListener().onComplete("{\"data\":[{\"name\":\"Park\"},{\"name\":\"Choi\"}]}", null);
		// The listener is expected to open the friends list within 1 s.
		Activity friends = AppRun.follow(main, 1000);
		assertTrue(friends instanceof MyFringe_FaceBookFriendsActivity);
		AppRun.idleFor(200);
		assertNotNull(AppRun.findText(friends.getWindow().getDecorView(), "Choi"));
		// Removes the stored session so the token written above does not stay behind.
		SessionStore.clear(app);
	}

	private static WebView webView(View view) {
		// Depth-first search through the view tree that returns the first WebView met.
		if (view instanceof WebView) {
			return (WebView) view;
		}
		// The loop condition checks for a ViewGroup on every pass; for any other view it ends at
		// once, and the method returns null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void noticeAndFaqShowTheServersPages() throws Exception {
		MainActivity main = main();
		settings(main);
		String[][] rows = { { "notice", "Welcome" }, { "faq", "How do I change my profile picture?" } };
		for (String[] row : rows) {
			// row[0] picks both the settings row to click and, below, the expected title and URL
			// path.
			main.findViewById(row[0].equals("notice") ? R.id.linear_notice : R.id.linear_faq).performClick();
			Activity page = AppRun.follow(main, 1000);
			assertTrue(page instanceof WebViewActivity);
			assertEquals(main.getString(row[0].equals("notice") ? R.string.text_notice : R.string.text_faq),
					((WebViewActivity) page).getSupportActionBar().getTitle());
			WebView web = webView(page.getWindow().getDecorView());
			// The shadow records the URL the activity loaded, since no page is fetched under
			// Robolectric.
			String url = shadowOf(web).getLastLoadedUrl();
			assertEquals("http://127.0.0.1:26111/view/" + row[0] + "/" + row[0] + ".asp", url);
			// Fetches the same URL from the server and checks the page body for the expected text,
			// so the URL points at a page the server serves.
			assertTrue(HttpConnect.checkServer(url).contains(row[1]));
		}
	}

	@Test
	public void feedbackOpensAMailToTheTeamWithTheDevice() throws Exception {
		MainActivity main = main();
		settings(main);
		main.findViewById(R.id.linear_feedback).performClick();
		Intent mail = shadowOf(main).getNextStartedActivity();
		// The feedback row builds an ACTION_SENDTO mail intent rather than opening a screen of its
		// own.
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:feedback@mail.example", mail.getDataString());
		assertEquals("[FringeJ 문의사항]", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The body is passed as the failure message so that a mismatch prints it. It must start
		// with the app version and then the device maker.
		assertTrue(body, body.startsWith("AppVersion : 1.0\nAndroid\nMANUFACTURER :"));
		// The body also names the logged-in account.
		assertTrue(body, body.contains("ID :kim@example.com"));
	}

	@Test
	public void theVersionRowShowsTheVersionAndDoesNothing() throws Exception {
		MainActivity main = main();
		settings(main);
		assertEquals("1.0", ((TextView) main.findViewById(R.id.tv_version)).getText().toString());
		// The latest dialog before the click, which may be null; any new dialog would replace it
		// and fail the equality check.
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		main.findViewById(R.id.linear_version).performClick();
		AppRun.idleFor(200);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(before, ShadowDialog.getLatestDialog());
	}
}
