/*
 * Robolectric tests that drive the app's profile, follow, photo, push-notice and chat screens
 * against the server, with AppRun.begin before each test and AppRun.stopServer after it. A test
 * signs in with AppRun.launchAs, clicks real views, and then polls with until for the screen or
 * the server to reach the expected state. Server state is read back through ContentManager, or set
 * directly with raw JSP calls through call. An activity started by a click is reached with
 * AppRun.follow. Results are handed back with receiveResult, because the shadowed activities do
 * not return them on their own.
 */
package kr.co.dortadex.fringej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortadex.cropimage.CropImageActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import kr.co.dortadex.fringej.dialog.Photo_DialogFragment;
import kr.co.dortadex.fringej.model.ChattingData;
import kr.co.dortadex.fringej.model.Member;
import kr.co.dortadex.fringej.sax.MyFringePushMsgXMLHandler;
import kr.co.dortadex.fringej.util.HttpConnect;
import kr.co.dortadex.fringej.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Profiles, follows, cards and messages, signed in as kim (mid 2); lee (mid 3) follows kim. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * Base URL for direct server commands, built from Utils.SERVER_HOST and port 25110; call
	 * appends a JSP query to it.
	 */
	private static final String API = "http://" + Utils.SERVER_HOST + ":25110/";

	@Before
	public void setUp() throws Exception {
		AppRun.begin();
	}

	@After
	public void tearDown() {
		// Runs after failed tests too. The chat test has already called stopServer by this point,
		// so it runs twice there.
		AppRun.stopServer();
	}

	/**
	 * Returns the raw reply string. Tests compare it to codes such as RESP_003 for an accepted
	 * follow or message, and RESP_001 for a rejected blank message.
	 */
	private static String call(String query) {
		return HttpConnect.checkServer(API + query);
	}

	/**
	 * Passes a 10000 ms limit to AppRun.idleUntil. Callers wrap the result in assertTrue, so a
	 * state that never arrives fails the test instead of hanging it.
	 */
	private static boolean until(Callable<Boolean> condition) throws Exception {
		return AppRun.idleUntil(condition, 10000);
	}

	/**
	 * Searches the activity's whole decor view tree, so text in any loaded tab or panel of that
	 * window counts.
	 */
	private static boolean shows(Activity a, String text) {
		return AppRun.findText(a.getWindow().getDecorView(), text) != null;
	}

	/** Kim's own profile page in MainActivity, loaded. */
	private static Activity myProfile() throws Exception {
		// The "Street style from Seoul" text only appears once kim's profile data has arrived, so
		// it marks the page as loaded.
		Activity main = AppRun.launchAs("kim@example.com", "kim1234");
		main.findViewById(R.id.menu_profile).performClick();
		assertTrue(until(() -> shows(main, "Street style from Seoul")));
		return main;
	}


	private static Member member(Activity a, String mid) {
		// Asks the server on every call rather than reading the screen, so until(() ->
		// member(...)...) polls the server's state.
		return ContentManager.getInstance(a).getMyFringeInfoFromServer(mid).getmMember();
	}

	private static String tabCount(Activity a, int tab) {
		// Each tab container holds its own tv_tabcount, so the search is scoped to the tab view
		// first.
		return ((TextView) a.findViewById(tab).findViewById(R.id.tv_tabcount)).getText().toString();
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	private static void tapRow(ListView lv, int position) {
		// getChildAt indexes only the rows currently laid out, so position must be a visible row,
		// with header rows counted as positions.
		lv.performItemClick(lv.getChildAt(position), position, lv.getAdapter().getItemId(position));
	}

	/** A finger's tap at the middle of the view. */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2, v.getHeight() / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2, v.getHeight() / 2, 0));
	}

	@Test
	public void myProfileShowsTheMemberCountsAndTabs() throws Exception {
		Activity main = myProfile();
		Member kim = member(main, "2");
		assertTrue(shows(main, "kim"));
		// Tab 1 is expected to count talk cards plus scraps from the server: for example, 3 style
		// talks and 2 scraps must show "5".
		assertEquals(String.valueOf(kim.cards_styletalkcount + kim.cards_scrapcount), tabCount(main, R.id.linear_tab1));
		assertEquals("1", tabCount(main, R.id.linear_tab2));
		assertEquals("0", tabCount(main, R.id.linear_tab3));
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_level).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_powered1).getVisibility());
		// The follow button stays hidden on the member's own profile.
		assertEquals(View.GONE, main.findViewById(R.id.iv_follow).getVisibility());
	}

	@Test
	public void aCameraPhotoIsCroppedAndUploadedAsTheProfilePhoto() throws Exception {
		Activity main = myProfile();
		String before = member(main, "2").pic;
		main.findViewById(R.id.iv_profile).performClick();
		// The photo dialog appears asynchronously, so the test waits before reaching into it.
		assertTrue(until(() -> ShadowDialog.getLatestDialog() != null));
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_camera).performClick();
		// Takes the intent the app tried to start, so no real camera runs.
		Intent camera = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera writes its photo to the file it was handed.
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// Writes to Photo_DialogFragment.profile_file, the same static file the fragment gave the
		// camera. This must happen before the result is delivered, because the result carries no
		// data.
		try (FileOutputStream out = new FileOutputStream(Photo_DialogFragment.profile_file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		Activity crop = AppRun.follow(main, 5000);
		assertTrue(crop instanceof CropImageActivity);
		// The crop screen is told through the "file" extra that it is cropping the profile photo.
		assertEquals("profile", crop.getIntent().getStringExtra("file"));
		AppRun.findText(crop.getWindow().getDecorView(), crop.getString(android.R.string.ok)).performClick();
		// The crop result goes back to main by hand, reusing the crop intent so the pending
		// request matches.
		shadowOf(main).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), null);
		// Polls the server until the stored picture name changes, which proves the upload
		// completed.
		assertTrue(until(() -> !member(main, "2").pic.equals(before)));
		assertTrue(member(main, "2").pic.length() > 0);
	}

	@Test
	public void deletingTheProfilePhotoResetsItOnTheServer() throws Exception {
		Activity main = myProfile();
		// Precondition: kim starts with a photo, otherwise the empty check below would pass
		// without any deletion.
		assertTrue(member(main, "2").pic.length() > 0);
		main.findViewById(R.id.iv_profile).performClick();
		assertTrue(until(() -> ShadowDialog.getLatestDialog() != null));
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_delete).performClick();
		assertTrue(until(() -> member(main, "2").pic.isEmpty()));
	}

	@Test
	public void followerListOpensAProfileWhereFollowAndUnfollowWork() throws Exception {
		Activity main = myProfile();
		main.findViewById(R.id.linear_tab2).performClick();
		assertTrue(until(() -> list(main, R.id.followlist) != null && list(main, R.id.followlist).getChildCount() > 0));
		ListView followers = list(main, R.id.followlist);
		assertTrue(shows(main, "lee"));
		followers.getChildAt(0).findViewById(R.id.iv_profile).performClick();
		Activity lee = AppRun.follow(main, 5000);
		assertTrue(lee instanceof MyFringe_ProfileActivity);
		assertTrue(until(() -> lee.findViewById(R.id.iv_follow).getVisibility() == View.VISIBLE));
		// isfollow is seen from kim's side. 0 here means lee follows kim but kim does not follow
		// lee. After kim follows, it becomes 2, for a mutual follow. Unfollowing returns it to 0.
		assertEquals(0, member(lee, "3").isfollow);

		lee.findViewById(R.id.iv_follow).performClick();
		assertTrue(until(() -> lee.findViewById(R.id.iv_friend).getVisibility() == View.VISIBLE));
		assertEquals(lee.getString(R.string.text_followSuccess), ShadowToast.getTextOfLatestToast());
		assertEquals(2, member(lee, "3").isfollow);
		// The mutual follow shows up on kim's record as one cross follow. After the unfollow, lee
		// is back to being one follower.
		assertEquals(1, member(lee, "2").followcrosscount);

		lee.findViewById(R.id.iv_friend).performClick();
		assertTrue(until(() -> lee.findViewById(R.id.iv_follow).getVisibility() == View.VISIBLE));
		assertEquals(0, member(lee, "3").isfollow);
		assertEquals(1, member(lee, "2").followfromcount);
	}

	@Test
	public void followingBackFromTheListMovesTheCountsAndTheFriendsListShowsThem() throws Exception {
		Activity main = myProfile();
		main.findViewById(R.id.linear_tab2).performClick();
		assertTrue(until(() -> list(main, R.id.followlist) != null && list(main, R.id.followlist).getChildCount() > 0));
		// Following back from the row turns the follower into a mutual friend. The row leaves the
		// follower list, tab 2 drops to "0" and tab 3 rises to "1".
		list(main, R.id.followlist).getChildAt(0).findViewById(R.id.iv_follow).performClick();
		assertTrue(until(() -> "1".equals(tabCount(main, R.id.linear_tab3))));
		assertEquals("0", tabCount(main, R.id.linear_tab2));
		assertEquals(0, list(main, R.id.followlist).getAdapter().getCount());
		assertEquals(1, member(main, "2").followcrosscount);

		main.findViewById(R.id.linear_tab3).performClick();
		assertTrue(until(() -> main.findViewById(R.id.header_follow_friend) != null
				&& main.findViewById(R.id.header_follow_friend).getVisibility() == View.VISIBLE));
		// The header only exists once the friends tab has loaded, which is why the test waits for
		// it to be non-null and visible.
		main.findViewById(R.id.header_follow_friend).performClick();
		Activity friends = AppRun.follow(main, 5000);
		assertTrue(friends instanceof MyFringe_FollowActivity);
		assertTrue(until(() -> shows(friends, "lee")));
	}

	@Test
	public void myProfileOpenedElsewhereReloadsItsCountsAfterTheFriendsList() throws Exception {
		// Makes kim follow lee on the server before sign-in, so the pair is mutual and the friends
		// tab starts at "1".
		assertEquals("RESP_003", call("Member.jsp?COMMAND=SET_FOLLOW&MID=2&FOLLOW=3"));
		Activity main = AppRun.launchAs("kim@example.com", "kim1234");
		// Opening kim's own mid through the shared profile path gives a separate profile activity.
		// It still shows the push-history button because it is kim's own profile.
		Utils.userProfileClick((org.holoeverywhere.app.Activity) main, "2");
		Activity me = AppRun.follow(main, 5000);
		assertTrue(until(() -> shows(me, "Street style from Seoul")));
		assertEquals(View.VISIBLE, me.findViewById(R.id.iv_pushhistory).getVisibility());
		assertEquals("1", tabCount(me, R.id.linear_tab3));
		me.findViewById(R.id.linear_tab3).performClick();
		assertTrue(until(() -> me.findViewById(R.id.header_follow_friend) != null
				&& me.findViewById(R.id.header_follow_friend).getVisibility() == View.VISIBLE));
		me.findViewById(R.id.header_follow_friend).performClick();
		Activity friends = AppRun.follow(me, 5000);
		assertTrue(until(() -> list(friends, R.id.followlist) != null && list(friends, R.id.followlist).getChildCount() > 0));
		list(friends, R.id.followlist).getChildAt(0).findViewById(R.id.iv_friend).performClick();
		assertTrue(until(() -> list(friends, R.id.followlist).getAdapter().getCount() == 0));
		// Back press sets the friends screen's result. Delivering it to me triggers the reload
		// that brings tab 3 from "1" to "0".
		friends.onBackPressed();
		shadowOf(me).receiveResult(friends.getIntent(), shadowOf(friends).getResultCode(), null);
		assertTrue(until(() -> "0".equals(tabCount(me, R.id.linear_tab3))));
	}

	@Test
	public void theGingerProfileShowsAnotherMemberWithAFollowButton() throws Exception {
		Activity main = AppRun.launchAs("kim@example.com", "kim1234");
		Intent intent = new Intent(main, MyFringe_ProfileActivity_Ginger.class).putExtra("usermid", "3");
		// The Ginger profile is built directly from an intent carrying usermid 3, without a click
		// path. Its tabs show lee's counts: "0" in tab 2 and "1" in tab 3.
		Activity lee = Robolectric.buildActivity(MyFringe_ProfileActivity_Ginger.class, intent).setup().get();
		assertTrue(until(() -> lee.findViewById(R.id.iv_follow).getVisibility() == View.VISIBLE));
		assertTrue(shows(lee, "lee"));
		assertEquals("0", tabCount(lee, R.id.linear_tab2));
		assertEquals("1", tabCount(lee, R.id.linear_tab3));
	}

	@Test
	public void myCardsOpenTheThumbnailsAndACard() throws Exception {
		Activity main = myProfile();
		// The upload background is added only after the profile data arrives.
		assertTrue(until(() -> main.findViewById(R.id.upload_bg) != null));
		main.findViewById(R.id.upload_bg).performClick();
		Activity thumbs = AppRun.follow(main, 5000);
		assertTrue(thumbs instanceof MyFringe_ThumbnailActivity_Card);
		AdapterView<?> grid = ((PullToRefreshGridView) thumbs.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		assertTrue(until(() -> grid.getChildCount() > 0));
		tap(grid.getChildAt(0));
		Activity card = AppRun.follow(thumbs, 5000);
		assertTrue(card instanceof MyFringe_ImageDetailActivity_AllCard);
	}

	@Test
	public void aLevelIconOpensTheIconGuide() throws Exception {
		Activity main = myProfile();
		main.findViewById(R.id.iv_level).performClick();
		Activity guide = AppRun.follow(main, 5000);
		assertTrue(guide instanceof MyFringeJ_IconGuideActivity);
		// Kim's level reaches the guide as the string extra "3".
		assertEquals("3", guide.getIntent().getStringExtra("level"));
	}

	@Test
	public void aPushRowOpensTheFollowersProfileAndIsMarkedRead() throws Exception {
		// Member 1 follows kim on the server, which creates exactly one unread push for kim, so
		// the badge reads "1".
		assertEquals("RESP_003", call("Member.jsp?COMMAND=SET_FOLLOW&MID=1&FOLLOW=2"));
		Activity main = myProfile();
		TextView badge = (TextView) main.findViewById(R.id.notificationBadgeTv);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
		main.findViewById(R.id.iv_pushhistory).performClick();
		ListView pushes = ((PullToRefreshListView) main.findViewById(R.id.pushMsgListView)).getRefreshableView();
		assertTrue(until(() -> pushes.getAdapter() != null && pushes.getChildCount() > 1));
		// The first data row sits right after the list's header rows.
		tapRow(pushes, pushes.getHeaderViewsCount());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MyFringe_ProfileActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("usermid"));
		assertTrue(until(() -> badge.getVisibility() == View.GONE));
		// Opening the row confirms it on the server, so kim's unread count there falls from 1 to
		// 0.
		assertEquals(0, ContentManager.getInstance(main).getMyFringePushMessage("2").getmMyPushMessageListCount());
	}

	@Test
	public void aPushPanelOpenedAgainMarksTheTappedRowReadInTheList() throws Exception {
		assertEquals("RESP_003", call("Member.jsp?COMMAND=SET_FOLLOW&MID=1&FOLLOW=2"));
		Activity main = myProfile();
		View button = main.findViewById(R.id.iv_pushhistory);
		ListView pushes = ((PullToRefreshListView) main.findViewById(R.id.pushMsgListView)).getRefreshableView();
		button.performClick();
		assertTrue(until(() -> pushes.getAdapter() != null && pushes.getChildCount() > 1));
		// closing the panel loads the notices again
		button.performClick();
		assertTrue(until(() -> main.findViewById(R.id.pushLayout).getVisibility() != View.VISIBLE));
		// Gives the reload started by closing the panel time to finish before the panel is
		// reopened.
		AppRun.idleFor(1000);
		button.performClick();
		int row = pushes.getHeaderViewsCount();
		tapRow(pushes, row);
		// newpush of 1 marks a read notice, the same value the server reports after
		// CONFIRM_STYLE_PUSH in the last test.
		assertTrue(until(() -> ((kr.co.dortadex.fringej.model.MyPushMessage) pushes.getAdapter().getItem(row)).newpush == 1));
	}

	@Test
	public void theConversationListShowsTheLastLineAndOpensTheChat() throws Exception {
		// Lee sends kim a message on the server before the profile loads, so the conversation tab
		// has a row to show.
		assertEquals("RESP_003", call("Message.jsp?COMMAND=SEND_MSG&MID=3&MID2=2&CONTENTS=hello%20kim"));
		Activity main = myProfile();
		main.findViewById(R.id.linear_tab4).performClick();
		assertTrue(until(() -> shows(main, "hello kim")));
		FringeJApplication app = (FringeJApplication) main.getApplication();
		ArrayList<Integer> powered = new ArrayList<Integer>();
		// Feeds an incoming message from mid 3 straight into the app's receiver, with an empty
		// powered list. The conversation row must update to this newest line.
		app.getmSender().onReceived("3", "are you there?", powered);
		assertTrue(until(() -> shows(main, "are you there?")));
		ListView conversations = list(main, R.id.messagelist);
		tapRow(conversations, 0);
		Activity chat = AppRun.follow(main, 5000);
		assertTrue(chat instanceof MyFringe_MessageActivity);
		assertEquals("3", chat.getIntent().getStringExtra("usermid"));
	}

	@Test
	public void aChatSendsNonBlankTextAndShowsIncomingMessages() throws Exception {
		Activity main = AppRun.launchAs("kim@example.com", "kim1234");
		Utils.userProfileClick((org.holoeverywhere.app.Activity) main, "3");
		Activity lee = AppRun.follow(main, 5000);
		assertTrue(until(() -> shows(lee, "lee")));
		lee.findViewById(R.id.linear_tab4).performClick();
		Activity chat = AppRun.follow(lee, 5000);
		assertTrue(chat instanceof MyFringe_MessageActivity);
		assertTrue(until(() -> shows(chat, "lee님과 대화를 시작합니다.")));

		EditText input = (EditText) chat.findViewById(R.id.et_input_comment);
		View send = chat.findViewById(R.id.tv_upload_comment);
		input.setText("   ");
		// Whitespace-only input must not be sent. After 500 ms of idling, the server still holds
		// no messages on page 1.
		send.performClick();
		AppRun.idleFor(500);
		ContentManager cm = ContentManager.getInstance(chat);
		assertEquals(0, cm.getFringeJMessageFromServer("2", "3", 1).size());

		input.setText("hi lee");
		send.performClick();
		assertTrue(until(() -> shows(chat, "hi lee")));
		// A successful send clears the input field.
		assertEquals("", input.getText().toString());
		ArrayList<ChattingData> talk = cm.getFringeJMessageFromServer("2", "3", 1);
		assertEquals(1, talk.size());
		assertEquals("hi lee", talk.get(0).getComment());

		FringeJApplication app = (FringeJApplication) chat.getApplication();
		// onReceived returns true for lee, the partner of the open chat, and false for mid 1, who
		// is not in this chat.
		assertTrue(app.getmSender().onReceived("3", "hi kim", new ArrayList<Integer>()));
		assertTrue(until(() -> shows(chat, "hi kim")));
		assertTrue(!app.getmSender().onReceived("1", "from the editor", new ArrayList<Integer>()));

		// With the server and the network gone, the line is still shown, with the network message.
		AppRun.stopServer();
		ConnectivityManager connectivity = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks both Wi-Fi and mobile as disconnected, so the app sees no network at all.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, type, 0, false, State.DISCONNECTED));
		}
		input.setText("are you there");
		send.performClick();
		assertTrue(until(() -> shows(chat, "are you there")));
		assertEquals(chat.getString(R.string.text_NetworkFailed), ShadowToast.getTextOfLatestToast());
		// A failed send shows the network toast and keeps the chat open rather than closing it.
		assertTrue(!chat.isFinishing());
	}

	@Test
	public void talkPagesFollowStatesAndUnreadCounts() throws Exception {
		Activity main = AppRun.launchAs("kim@example.com", "kim1234");
		ContentManager cm = ContentManager.getInstance(main);
		for (int i = 1; i <= 17; i++) {
			// Odd i goes from lee to kim and even i from kim to lee. That gives 17 messages, 9 of
			// them from lee: m1, m3 and so on up to m17.
			assertEquals("RESP_003", call("Message.jsp?COMMAND=SEND_MSG&MID=" + (i % 2 == 0 ? "2&MID2=3" : "3&MID2=2") + "&CONTENTS=m" + i));
		}
		// A message of only a space is refused with RESP_001 and is not stored, so the count stays
		// 17.
		assertEquals("RESP_001", call("Message.jsp?COMMAND=SEND_MSG&MID=2&MID2=3&CONTENTS=%20"));
		// 15 a page, page 1 the newest, each page in time order; the list holds one row per partner.
		ArrayList<ChattingData> newest = cm.getFringeJMessageFromServer("2", "3", 1);
		ArrayList<ChattingData> older = cm.getFringeJMessageFromServer("2", "3", 2);
		assertEquals(15, newest.size());
		// Page 1 holds the newest 15, m3 to m17, and page 2 holds the remaining m1 and m2.
		assertEquals("m3", newest.get(0).getComment());
		assertEquals("m17", newest.get(14).getComment());
		assertEquals(2, older.size());
		assertEquals("m1", older.get(0).getComment());
		assertEquals(1, cm.getFringeJMessageFromServer("3", null).size());

		// Each message from lee is an unread push for kim until confirmed.
		MyFringePushMsgXMLHandler pushes = cm.getMyFringePushMessage("2");
		// Nine pushes, one for each of lee's nine messages, all of type MSG.
		assertEquals(9, pushes.getmMyPushMessageListCount());
		assertEquals("MSG", pushes.getmMyPushMessageList().get(0).tp);
		// Confirming one push by its idx drops the unread count from 9 to 8 and marks that notice
		// newpush 1.
		assertEquals("RESP_003", call("Member.jsp?COMMAND=CONFIRM_STYLE_PUSH&TP=MSG&CATE=&IDX=" + pushes.getmMyPushMessageList().get(0).idx));
		assertEquals(8, cm.getMyFringePushMessage("2").getmMyPushMessageListCount());
		assertEquals(1, cm.getMyFringePushMessage("2").getmMyPushMessageList().get(0).newpush);

		// Seen by kim: editor neither way (4), then followed by kim (1).
		assertEquals(4, member(main, "1").isfollow);
		assertEquals("RESP_003", call("Member.jsp?COMMAND=SET_FOLLOW&MID=2&FOLLOW=1"));
		assertEquals(1, member(main, "1").isfollow);
		// After kim follows mid 1, kim's record counts one one-way follow.
		assertEquals(1, member(main, "2").followtocount);
	}
}
