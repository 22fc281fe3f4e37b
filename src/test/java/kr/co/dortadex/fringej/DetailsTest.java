/*
 * Robolectric tests that log in through AppRun, open a feed from the main screen's menu, tap a
 * grid item to start its detail activity, and check what the detail pages show and what their
 * buttons send to the local test server. setUp calls AppRun.begin and tearDown stops the server
 * again; seed() restarts it on a temporary seed file named by the stubserver.seed system property,
 * which tearDown clears. Server state is read back with server(), which queries the server
 * directly instead of going through the app. page() pulls the current pager item's view out of the
 * adapter's private mTempList map by reflection, so nearly every assertion depends on that map
 * holding the shown page. The touch helpers send raw down and up events with idle gaps so the
 * app's gesture handling sees a single or a double tap.
 */
package kr.co.dortadex.fringej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static kr.co.dortadex.fringej.AppRun.find;
import static kr.co.dortadex.fringej.AppRun.grid;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.basv.gifmoviewview.widget.GifMovieView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kr.co.dortadex.fringej.adapter.BigImagePageAdapter;
import kr.co.dortadex.fringej.dialog.ImageDialog;
import kr.co.dortadex.fringej.dialog.StreetImageDialog;
import kr.co.dortadex.fringej.util.HttpConnect;
import kr.co.dortadex.fringej.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The detail views and their actions, each opened by tapping an item of its feed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailsTest {
	/**
	 * Runs before every test, so each one starts from AppRun.begin; seed() calls begin once more
	 * after pointing the seed property at its own file.
	 */
	@Before
	public void setUp() throws Exception {
		AppRun.begin();
	}

	@After
	public void tearDown() {
		AppRun.stopServer();
		// seed() sets this property for the whole JVM, so clearing it here keeps the next test's
		// begin from reading the previous test's temporary seed.
		System.clearProperty("stubserver.seed");
	}

	/* --------------------------------- the views --------------------------------- */

	@Test
	public void allCardDetailBuildsAPageForEveryCardType() throws Exception {
		// Opens All Cards at position 0; the loop below then visits every page the adapter
		// reports.
		Activity detail = open(AppRun.launchAs("kim@example.com", "kim1234"), R.id.menu_allcard, 0);
		assertTrue(detail instanceof ImageDetailActivity_AllCard);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		Set<String> kinds = new HashSet<String>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			// page() only finds the current item, so each page must be made current before it can
			// be inspected.
			pager.setCurrentItem(i);
			// The 200 ms idle gives the pager time to instantiate the page before it is looked up.
			AppRun.idleFor(200);
			View page = page(detail);
			// Classifies each page by a view only its layout has, tested in this order: the street
			// tag strip, the rating bar, the A button, the sold-out mark, then a seeded text for
			// the two walls that have no such view; "?" marks a page that matched none.
			kinds.add(page.findViewById(R.id.linear_detail) != null ? "street" : page.findViewById(R.id.ratingBar1) != null ? "mycoordi"
					: page.findViewById(R.id.btn_alike) != null ? "avsb" : page.findViewById(R.id.iv_soldout) != null ? "market"
							: AppRun.findText(page, "New sneakers") != null ? "fashion" : AppRun.findText(page, "Saturday in Hongdae") != null ? "free" : "?");
		}
		// Set equality fails on a missing kind and also on "?", so every page must be one of
		// exactly these six kinds.
		assertEquals(new HashSet<String>(java.util.Arrays.asList("street", "mycoordi", "avsb", "market", "fashion", "free")), kinds);
		// the card pages act as the feeds' own detail pages do, e.g. the A vs B vote
		View avsb = pageWith(detail, R.id.btn_alike);
		// Votes B on the first A-vs-B card page; the B count reaching "1" shows the server's reply
		// reached the page.
		avsb.findViewById(R.id.btn_blike).performClick();
		assertTrue(AppRun.idleUntil(() -> "1".equals(((TextView) avsb.findViewById(R.id.b_likecount)).getText().toString()), 5000));
		// The list as seen by member 2 (VMID) must now record one B participant, so the vote was
		// stored and not only drawn.
		assertTrue(server("Style.jsp?COMMAND=GET_LIST&KIND=AVSB&PAGE=1&ORDER=NEW&VMID=2").contains("<B_PARTI>1</B_PARTI>"));
	}

	@Test
	public void aCardOpenedFurtherDownTheGridCountsOneView() throws Exception {
		// Position 1 is used so the opened card is not the first one in the grid.
		Activity detail = open(AppRun.launchAs("kim@example.com", "kim1234"), R.id.menu_allcard, 1);
		// counterStatistics_restore takes the holoeverywhere Activity, so the detail activity must
		// be one; the yourcard counter must read exactly one after a single opening.
		assertEquals(1, kr.co.dortadex.fringej.model.CounterStatistics.counterStatistics_restore((org.holoeverywhere.app.Activity) detail).yourcard);
	}

	@Test
	public void streetDetailsShowTheShopTagsOfTheStreet() throws Exception {
		Activity main = AppRun.launchAs("kim@example.com", "kim1234");
		Activity detail = open(main, R.id.menu_street, 0);
		assertTrue(detail instanceof ImageDetailActivity_StreetBest);
		// The tag list of a StreetImageDialog loads in the background, so the wait checks for the
		// seeded tag text as well as for the dialog type.
		page(detail).findViewById(R.id.linear_detail).performClick();
		assertTrue(AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof StreetImageDialog
				&& AppRun.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Beige trench coat") != null, 5000));
		// The dialog is dismissed and the detail closed so the main screen is in front again for
		// the second half.
		ShadowDialog.getLatestDialog().dismiss();
		detail.onBackPressed();

		// best_dresser swaps the best-street feed for the full street feed; the 1000 ms idle lets
		// the new grid fill.
		main.findViewById(R.id.best_dresser).performClick();
		AppRun.idleFor(1000);
		// grid(main) is read again because the swap put a new grid on screen.
		tap(grid(main).getChildAt(0).findViewById(R.id.iv_image));
		detail = AppRun.follow(main, 5000);
		assertTrue(detail instanceof ImageDetailActivity_Street);
		AppRun.idleFor(300);
		page(detail).findViewById(R.id.linear_detail).performClick();
		// The plain street detail must open the same tag dialog with the same seeded tag.
		assertTrue(AppRun.idleUntil(() -> AppRun.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Beige trench coat") != null, 5000));
	}

	@Test
	public void theStreetImageDialogLoadedForAnotherStreetShowsOnlyItsTags() throws Exception {
		// Adds a tag row for street 104 with text that no other seeded street uses, so its
		// appearance proves the dialog reloaded.
		seed("detail|IDX=199|SID=104|TAG=1|NAME=suit|DESCRIPTION=Black wool suit|SHOPURL=http://shop.example/suit|X=100|Y=100\n");
		Activity detail = open(AppRun.launchAs("kim@example.com", "kim1234"), R.id.menu_street, 0);
		page(detail).findViewById(R.id.linear_detail).performClick();
		assertTrue(AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof StreetImageDialog
				&& AppRun.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Beige trench coat") != null, 5000));
		StreetImageDialog dialog = (StreetImageDialog) ShadowDialog.getLatestDialog();
		// setNotifyImageData(104) reloads the already open dialog for another street; the old
		// street's tag must be gone and the next button hidden afterwards.
		dialog.setNotifyImageData(104);
		View decor = dialog.getWindow().getDecorView();
		assertTrue(AppRun.idleUntil(() -> AppRun.findText(decor, "Black wool suit") != null, 5000));
		assertEquals(null, AppRun.findText(decor, "Beige trench coat"));
		assertEquals(View.INVISIBLE, decor.findViewById(R.id.btn_next).getVisibility());
	}

	@Test
	public void aNextPageThatFailsAfterBackShowsNoRetryDialog() throws Exception {
		Activity detail = open(AppRun.launchAs("kim@example.com", "kim1234"), R.id.menu_allcard, 0);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		// The current latest dialog is kept by reference so any dialog shown later can be detected
		// by identity.
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		// With the server stopped, the load-more request made on reaching the last page fails.
		AppRun.stopServer();
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		// Back is pressed before that failure arrives, so the failure is handled after the
		// activity has finished.
		detail.onBackPressed();
		AppRun.idleFor(2000);
		// The latest dialog being the same object means no retry dialog was shown.
		assertTrue(ShadowDialog.getLatestDialog() == before);
	}

	@Test
	public void interviewArrowsGoToTheNextInterview() throws Exception {
		Activity detail = open(AppRun.launchAs("kim@example.com", "kim1234"), R.id.menu_interview, 0);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		assertEquals(0, pager.getCurrentItem());
		page(detail).findViewById(R.id.btn_right).performClick();
		AppRun.idleFor(300);
		// interview 110 has two images, so the next interview starts on page 2
		assertEquals(2, pager.getCurrentItem());
		detail.onBackPressed();
		// Back hands the interview being shown to the caller as interview_idx, here the one after
		// 110.
		assertEquals(111, shadowOf(detail).getResultIntent().getIntExtra("interview_idx", -1));
	}

	@Test
	public void theLeftArrowOnTheFirstInterviewStaysOnIt() throws Exception {
		Activity detail = open(AppRun.launchAs("kim@example.com", "kim1234"), R.id.menu_interview, 0);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		// Page 1 still belongs to the first interview, so the left arrow has no earlier interview
		// to go to.
		pager.setCurrentItem(1);
		AppRun.idleFor(300);
		page(detail).findViewById(R.id.btn_left).performClick();
		AppRun.idleFor(300);
		assertEquals(0, pager.getCurrentItem());
		detail.onBackPressed();
		// The first interview, 110, is the one handed back to the caller.
		assertEquals(110, shadowOf(detail).getResultIntent().getIntExtra("interview_idx", -1));
	}

	@Test
	public void trendTalkShowsBothImagesAndTexts() throws Exception {
		Activity detail = open(AppRun.launchAs("kim@example.com", "kim1234"), R.id.menu_trendtalk, 0);
		assertTrue(detail instanceof ImageDetailActivity_TrendTalk);
		// The trend-talk detail has no pager, so its texts are looked up on the activity itself.
		assertEquals("Beige and long, worn open.", ((TextView) detail.findViewById(R.id.text_a)).getText().toString());
		assertEquals("Pair with white sneakers.", ((TextView) detail.findViewById(R.id.text_b)).getText().toString());
		// Both images load in the background; the wait lasts until each ImageView holds a
		// BitmapDrawable.
		assertTrue(AppRun.idleUntil(() -> ((android.widget.ImageView) detail.findViewById(R.id.image_a)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& ((android.widget.ImageView) detail.findViewById(R.id.image_b)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable, 5000));
	}

	@Test
	public void aGifPostPlaysInTheFullScreenViewer() throws Exception {
		// Seeds a snap with EXT=gif so that the free-wall item opened below is a gif post.
		seed("snap|IDX=140|MID=3|DESCRIPTION=Dancing|EXT=gif|REGDATE=-0.5\n");
		Activity main = AppRun.launchAs("kim@example.com", "kim1234");
		Activity detail = open(main, R.id.menu_freewall, 0);
		View page = page(detail);
		// The gif icon on the page marks a gif post before anything is played.
		assertEquals(View.VISIBLE, page.findViewById(R.id.iv_gificon).getVisibility());
		tap(page.findViewById(R.id.imageView));
		// Waits up to 8 s for a showing ImageDialog whose view tree has its content view and a
		// GifMovieView inside it.
		assertTrue(AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ImageDialog
				&& ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(android.R.id.content) != null
				&& find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GifMovieView.class) != null, 8000));
		ShadowDialog.getLatestDialog().dismiss();
		detail.onBackPressed();

		// The second half checks that a fashion-wall page sets the drawable of its ability icon.
		detail = open(main, R.id.menu_fashionwall, 0);
		assertTrue(detail instanceof ImageDetailActivity_Fashionwall);
		assertNotNull(((android.widget.ImageView) page(detail).findViewById(R.id.iv_ability)).getDrawable());
	}

	@Test
	public void fullScreenViewerOpensOnATapAndClosesOnTheNext() throws Exception {
		Activity detail = open(AppRun.launchAs("kim@example.com", "kim1234"), R.id.menu_street, 0);
		// A single tap, with the double-tap wait let pass, shows the viewer at once; it is read
		// straight after.
		tap(page(detail).findViewById(R.id.imageView));
		Dialog viewer = ShadowDialog.getLatestDialog();
		assertTrue(viewer instanceof ImageDialog && viewer.isShowing());
		android.widget.ImageView photo = (android.widget.ImageView) find(viewer.getWindow().getDecorView(), android.widget.ImageView.class);
		// The photo must have loaded and been laid out (width above 0) before the closing tap,
		// because touch() aims at the view's centre.
		assertTrue(AppRun.idleUntil(() -> photo.getDrawable() instanceof android.graphics.drawable.BitmapDrawable && photo.getWidth() > 0, 5000));
		// A second single tap on the photo closes the viewer.
		tap(photo);
		AppRun.idleFor(200);
		assertFalse(viewer.isShowing());
	}

	@Test
	public void aCardOfAPushOpensInItsOwnDetail() throws Exception {
		// Stores kim's login first, so the splash started below finds a logged-in user.
		login("kim@example.com", "kim1234");
		Intent push = new Intent(RuntimeEnvironment.getApplication(), FringeJActivity.class);
		// The extras describe a comment push for card 132 in category 005, which the app must
		// route to a push detail.
		push.putExtra("pushType", GCMIntentService.MessageType.COMMENT);
		push.putExtra("pushCate", "005");
		push.putExtra("pushCid", "132");
		Activity splash = Robolectric.buildActivity(FringeJActivity.class, push).setup().get();
		// follow waits for the activity each one starts: the splash starts main, and main starts
		// the detail.
		Activity main = AppRun.follow(splash, 15000);
		Activity detail = AppRun.follow(main, 5000);
		assertTrue(detail instanceof ImageDetailActivity_Push);
		// The push detail builds its pager later, so the wait checks the pager, an adapter with
		// exactly one page, and that page's view.
		assertTrue(AppRun.idleUntil(() -> detail.findViewById(R.id.pager) != null
				&& ((ViewPager) detail.findViewById(R.id.pager)).getAdapter() != null
				&& ((ViewPager) detail.findViewById(R.id.pager)).getAdapter().getCount() == 1 && page(detail) != null, 5000));
		// "camel" is the A text of card 132, so the page shows the pushed card.
		assertEquals("camel", ((TextView) page(detail).findViewById(R.id.a_text)).getText().toString());
	}

	@Test
	public void theLastPageLoadsMoreAndBackGivesThePositionToTheFeed() throws Exception {
		StringBuilder more = new StringBuilder();
		// Appends 24 snaps by member 3 so the free wall has more items than one page holds.
		for (int i = 0; i < 24; i++) {
			more.append("snap|MID=3|DESCRIPTION=Snap ").append(i).append("|REGDATE=-0.").append(i + 10).append('\n');
		}
		seed(more.toString());
		Activity main = AppRun.launchAs("kim@example.com", "kim1234");
		Activity detail = open(main, R.id.menu_freewall, 0);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		// The first load shows 20 items, one page.
		assertEquals(20, pager.getAdapter().getCount());
		pager.setCurrentItem(19);
		// Reaching page 19, the last one loaded, requests the next page; the count reaching 25
		// shows it arrived.
		assertTrue(AppRun.idleUntil(() -> pager.getAdapter().getCount() == 25, 5000));
		// Page 21 lies beyond the first page of the grid, so the grid must scroll to show it.
		pager.setCurrentItem(21);
		detail.onBackPressed();
		// The result is delivered to main by hand, with the intent main started for result and the
		// detail's result intent, because the test activities are not connected.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(detail).getResultIntent());
		GridView grid = grid(main);
		// The grid scrolling until position 21 is visible shows the position in the result was
		// used.
		assertTrue(AppRun.idleUntil(() -> grid.getLastVisiblePosition() >= 21, 3000));
	}

	/* --------------------------------- the actions --------------------------------- */

	@Test
	public void scrapFromTheDetailIsHeldByTheServer() throws Exception {
		Activity main = AppRun.launchAs("kim@example.com", "kim1234");
		Activity detail = open(main, R.id.menu_street, 0);
		View page = page(detail);
		// The scrap icon toggles: the first click must bring the count and the server's scrap list
		// of card 101 to kim, the second must take both back.
		page.findViewById(R.id.iv_scrapped).performClick();
		assertTrue(AppRun.idleUntil(() -> "1".equals(((TextView) page.findViewById(R.id.tv_scrap_count)).getText().toString()), 5000));
		assertTrue(server("Member.jsp?COMMAND=GET_SCRAP_LIST&CATE=001&CID=101").contains("<NICK>kim</NICK>"));
		page.findViewById(R.id.iv_scrapped).performClick();
		assertTrue(AppRun.idleUntil(() -> "0".equals(((TextView) page.findViewById(R.id.tv_scrap_count)).getText().toString()), 5000));
		assertFalse(server("Member.jsp?COMMAND=GET_SCRAP_LIST&CATE=001&CID=101").contains("<NICK>kim</NICK>"));
		detail.onBackPressed();

		detail = open(main, R.id.menu_avsb, 0);
		View avsb = page(detail);
		avsb.findViewById(R.id.iv_scrapped).performClick();
		// On the A-vs-B page the scrap count lives in the tv_count inside view_scrapper rather
		// than in tv_scrap_count.
		assertTrue(AppRun.idleUntil(() -> "1".equals(((TextView) avsb.findViewById(R.id.view_scrapper).findViewById(R.id.tv_count)).getText().toString()), 5000));
		assertTrue(server("Member.jsp?COMMAND=GET_SCRAP_LIST&CATE=005&CID=132").contains("<NICK>kim</NICK>"));
	}

	@Test
	public void likeAnInterviewShowsTheServersCount() throws Exception {
		// lee is used because kim owns the first interview, whose scrap kim is refused in
		// ownPostsCannotBeScrappedLikedOrRated.
		Activity detail = open(AppRun.launchAs("lee@example.com", "lee1234"), R.id.menu_interview, 0);
		View page = page(detail);
		page.findViewById(R.id.linear_scrap).performClick();
		assertTrue(AppRun.idleUntil(() -> "1".equals(((TextView) page.findViewById(R.id.tv_scrap_count)).getText().toString()), 5000));
		// The list as seen by member 3 must show a like count of 1.
		assertTrue(server("Style.jsp?COMMAND=GET_LIST&KIND=INTERVIEW&PAGE=1&ORDER=NEW&VMID=3").contains("<LIKE_CNT>1</LIKE_CNT>"));
	}

	@Test
	public void ratingAMyCoordiAddsItsPointsToTheTotal() throws Exception {
		Activity detail = open(AppRun.launchAs("lee@example.com", "lee1234"), R.id.menu_mycoordi, 0);
		View page = page(detail);
		((RatingBar) page.findViewById(R.id.ratingBar1)).setRating(4);
		page.findViewById(R.id.iv_rating).performClick();
		String total = detail.getString(R.string.text_mycoordi_totalscore, "9");
		assertTrue(AppRun.idleUntil(() -> total.equals(((TextView) page.findViewById(R.id.tv_rating_totalcount)).getText().toString()), 5000));
		// The rating icon is hidden once a rating has been given, so it cannot be sent twice.
		assertEquals(View.GONE, page.findViewById(R.id.iv_rating).getVisibility());
		assertTrue(server("Style.jsp?COMMAND=GET_LIST&KIND=MYCOORDI&PAGE=1&ORDER=NEW&VMID=3").contains("<TOT>9</TOT>"));
	}

	@Test
	public void aVoteForACountsOnceAndLocksBothButtons() throws Exception {
		Activity detail = open(AppRun.launchAs("kim@example.com", "kim1234"), R.id.menu_avsb, 0);
		View page = page(detail);
		page.findViewById(R.id.btn_alike).performClick();
		assertTrue(AppRun.idleUntil(() -> "1".equals(((TextView) page.findViewById(R.id.a_likecount)).getText().toString()), 5000));
		// After one vote both buttons lose their listeners, so no second vote can be sent from
		// this page.
		assertFalse(page.findViewById(R.id.btn_alike).hasOnClickListeners());
		assertFalse(page.findViewById(R.id.btn_blike).hasOnClickListeners());
		assertTrue(server("Style.jsp?COMMAND=GET_LIST&KIND=AVSB&PAGE=1&ORDER=NEW&VMID=2").contains("<A_PARTI>1</A_PARTI>"));
	}

	@Test
	public void marketOwnerMarksTheItemSoldOutAndBuyersTextTheSeller() throws Exception {
		Activity detail = open(AppRun.launchAs("kim@example.com", "kim1234"), R.id.menu_market, 0);
		View page = page(detail);
		// The contact link starts an SMS intent addressed to the seller's number.
		page.findViewById(R.id.tv_contact).performClick();
		Intent sms = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:01012345678", sms.getDataString());
		// Sold-out asks for confirmation first; positive() presses OK.
		page.findViewById(R.id.iv_soldout).performClick();
		positive();
		// The sold-out mark loses its listener once the server has accepted the change.
		assertTrue(AppRun.idleUntil(() -> !page.findViewById(R.id.iv_soldout).hasOnClickListeners(), 5000));
		// The server now holds USED=2 for the item.
		assertTrue(server("Style.jsp?COMMAND=GET_LIST&KIND=MARKET&PAGE=1&ORDER=NEW&VMID=2").contains("<USED>2</USED>"));
		// The cached market list's first item must afterwards have a thumbnail ending in .png.
		assertTrue(ContentManager.getInstance(detail).getmSharedMarketList().get(0).thumb.endsWith(".png"));
	}

	@Test
	public void commentsAreWrittenWithMentionsEditedAndDeleted() throws Exception {
		Activity detail = open(AppRun.launchAs("kim@example.com", "kim1234"), R.id.menu_freewall, 0);
		View page = page(detail);
		EditText input = (EditText) page.findViewById(R.id.et_input_comment);
		input.setText("Saturday again");
		page.findViewById(R.id.tv_upload_comment).performClick();
		ListView list = (ListView) page.findViewById(R.id.list_comment);
		// The comment list is filled from the server's answer, so the wait lasts until the adapter
		// exists and holds one row.
		assertTrue(AppRun.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 5000));
		// The input box is emptied after a successful send.
		assertEquals("", input.getText().toString());
		// a tap on a commenter's name puts the mention into the box
		list.getAdapter().getView(0, null, list).findViewById(R.id.user_id).performClick();
		// The mention put in by the name tap stays in the box, and the new text is added after it.
		input.append(" thanks");
		page.findViewById(R.id.tv_upload_comment).performClick();
		assertTrue(AppRun.idleUntil(() -> list.getAdapter().getCount() == 2, 5000));
		// The server stores the mention after the text between # marks.
		assertTrue(server("Comment.jsp?COMMAND=GET_COMMENT_LIST&CATE=002&CID=130&PAGE=1").contains("thanks#kim@example.com#"));
		View newest = list.getAdapter().getView(0, null, list);
		// The list shows the newest comment first without the # markers the server stores.
		assertFalse(((TextView) newest.findViewById(R.id.user_message)).getText().toString().contains("#"));

		// A long click on the newest row opens the comment menu; item 0 edits it.
		list.getOnItemLongClickListener().onItemLongClick(list, newest, 0, 0);
		choose(0);
		((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class)).setText("edited");
		positive();
		// The edited text keeps the mention in the stored form.
		assertTrue(AppRun.idleUntil(() -> server("Comment.jsp?COMMAND=GET_COMMENT_LIST&CATE=002&CID=130&PAGE=1")
				.contains("<TEXT>edited#kim@example.com#</TEXT>"), 5000));

		list.getOnItemLongClickListener().onItemLongClick(list, newest, 0, 0);
		// Item 1 of the same menu deletes the comment after confirmation.
		choose(1);
		positive();
		assertTrue(AppRun.idleUntil(() -> list.getAdapter().getCount() == 1, 5000));
		// The server's own count of comments drops back to 1.
		assertTrue(server("Comment.jsp?COMMAND=GET_COMMENT_LIST&CATE=002&CID=130&PAGE=1").contains("<TOTAL_COMT_LIST_COUNT>1<"));
	}

	@Test
	public void jPeopleListsTheMembersWhoScrapped() throws Exception {
		// Records lee's scrap (MID 3) of post 130 directly on the server, before the app loads the
		// post.
		server("Member.jsp?COMMAND=INS_SCRAP&CATE=002&MID=3&CID=130");
		Activity detail = open(AppRun.launchAs("kim@example.com", "kim1234"), R.id.menu_freewall, 0);
		View page = page(detail);
		// The click fills linear_scrap with one row per scrapping member; here lee's row only.
		page.findViewById(R.id.view_scrapper).performClick();
		ViewGroup rows = (ViewGroup) page.findViewById(R.id.linear_scrap);
		assertTrue(AppRun.idleUntil(() -> rows.getChildCount() == 1 && AppRun.findText(rows, "lee") != null, 5000));
	}

	@Test
	public void theOwnerDeletesAPost() throws Exception {
		Activity detail = open(AppRun.launchAs("kim@example.com", "kim1234"), R.id.menu_freewall, 0);
		View delete = page(detail).findViewById(R.id.user_delete);
		// The delete button is only checked as visible for the owner, kim.
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		positive();
		// After confirmation, post 130 must disappear from the snap list the server gives kim.
		assertTrue(AppRun.idleUntil(() -> !server("Style.jsp?COMMAND=GET_LIST&KIND=SNAP&PAGE=1&ORDER=NEW&VMID=2").contains("<IDX>130<"), 5000));
	}

	@Test
	public void shareSendsTheShownImage() throws Exception {
		Activity detail = open(AppRun.launchAs("kim@example.com", "kim1234"), R.id.menu_street, 0);
		// The share sends the image shown on the page, so it is given a second to load first.
		AppRun.idleFor(1000);
		page(detail).findViewById(R.id.linear_shared).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share is wrapped in a chooser; the send intent inside carries the image.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", send.getType());
		assertTrue(new File(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().substring("file://".length())).length() > 0);
	}

	/* ---------------------------------- the rules ---------------------------------- */

	@Test
	public void ownPostsCannotBeScrappedLikedOrRated() throws Exception {
		Activity main = AppRun.launchAs("kim@example.com", "kim1234");
		Activity detail = open(main, R.id.menu_freewall, 0);
		// The scrap icon is hidden on one's own post, so the double tap on the image is the
		// remaining way to try.
		assertEquals(View.GONE, page(detail).findViewById(R.id.iv_scrapped).getVisibility());
		// A double tap on the image is a scrap attempt and must be refused with the own-post
		// toast.
		doubleTap(page(detail).findViewById(R.id.imageView));
		assertEquals(detail.getString(R.string.text_not_scrap_mymid), ShadowToast.getTextOfLatestToast());
		detail.onBackPressed();

		detail = open(main, R.id.menu_interview, 0);
		page(detail).findViewById(R.id.linear_scrap).performClick();
		assertEquals(detail.getString(R.string.text_not_scrap_mymid), ShadowToast.getTextOfLatestToast());
		detail.onBackPressed();

		detail = open(main, R.id.menu_mycoordi, 0);
		page(detail).findViewById(R.id.iv_rating).performClick();
		assertEquals(detail.getString(R.string.text_not_rating_mymid), ShadowToast.getTextOfLatestToast());
		AppRun.idleFor(500);
		// The server must have recorded neither a scrap of post 130 nor any rating points for
		// kim's coordi.
		assertTrue(server("Member.jsp?COMMAND=GET_SCRAP_LIST&CATE=002&CID=130").contains("<SCRAP_LIST_ALL_COUNT>0<"));
		assertTrue(server("Style.jsp?COMMAND=GET_LIST&KIND=MYCOORDI&PAGE=1&ORDER=NEW&VMID=2").contains("<TOT>0</TOT>"));
	}

	@Test
	public void aVoteOnceGivenStaysLockedWhenTheCardIsOpenedAgain() throws Exception {
		// Records kim's B vote on card 132 on the server before the card is opened.
		server("Member.jsp?COMMAND=INS_LIKE&CATE=008&MID=2&CID=132");
		Activity detail = open(AppRun.launchAs("kim@example.com", "kim1234"), R.id.menu_avsb, 0);
		View page = page(detail);
		// The page shows the vote stored on the server and starts with both buttons locked.
		assertEquals("1", ((TextView) page.findViewById(R.id.b_likecount)).getText().toString());
		assertFalse(page.findViewById(R.id.btn_alike).hasOnClickListeners());
		assertFalse(page.findViewById(R.id.btn_blike).hasOnClickListeners());
		// A further INS_LIKE for the same card and member gets RESP_007 from the server instead of
		// being stored.
		assertEquals("RESP_007", server("Member.jsp?COMMAND=INS_LIKE&CATE=007&MID=2&CID=132"));
	}

	@Test
	public void starsGoToTheServerAsFiveToTen() {
		// Stars 0 to 5 go to the server as 5 to 10, that is stars + 5: 0 → 5, 4 → 9, 5 → 10.
		assertEquals(5, Utils.ConvertRatingToServer(0));
		assertEquals(6, Utils.ConvertRatingToServer(1));
		assertEquals(9, Utils.ConvertRatingToServer(4));
		assertEquals(10, Utils.ConvertRatingToServer(5));
	}

	@Test
	public void onlyTheSellerOrAnAdminMayMarkSoldOut() throws Exception {
		Activity detail = open(AppRun.launchAs("lee@example.com", "lee1234"), R.id.menu_market, 0);
		View page = page(detail);
		// lee is not the seller: the sold-out mark has no listener and the edit button is hidden.
		assertFalse(page.findViewById(R.id.iv_soldout).hasOnClickListeners());
		assertEquals(View.GONE, page.findViewById(R.id.user_update).getVisibility());
		detail.onBackPressed();
		// The server is restarted so the editor's login starts from the seeded data again.
		AppRun.stopServer();
		AppRun.begin();
		Activity main = AppRun.launchAs("editor@example.com", "editor1");
		detail = open(main, R.id.menu_market, 0);
		assertTrue(page(detail).findViewById(R.id.iv_soldout).hasOnClickListeners());
		assertEquals(View.VISIBLE, page(detail).findViewById(R.id.user_update).getVisibility());
		// The edit button starts the market editor with the item packed in a bundle and finishes
		// the detail.
		page(detail).findViewById(R.id.user_update).performClick();
		Intent edit = shadowOf(detail).getNextStartedActivity();
		assertEquals(WriteActivity_MarketModify.class.getName(), edit.getComponent().getClassName());
		// 134 is the index of the seeded market item shown first.
		assertEquals(134, ((kr.co.dortadex.fringej.model.Market) edit.getBundleExtra("bundle").getParcelable("market")).idx);
		assertTrue(detail.isFinishing());
		// the same post's page among All Cards
		Activity cards = open(main, R.id.menu_allcard, 0);
		// pageWith finds the All Cards page with a sold-out mark, which is the same market post.
		pageWith(cards, R.id.iv_soldout).findViewById(R.id.user_update).performClick();
		edit = shadowOf(cards).getNextStartedActivity();
		assertEquals(134, ((kr.co.dortadex.fringej.model.Market) edit.getBundleExtra("bundle").getParcelable("market")).idx);
	}

	@Test
	public void anEmptyCommentIsNotSent() throws Exception {
		Activity detail = open(AppRun.launchAs("kim@example.com", "kim1234"), R.id.menu_freewall, 0);
		View page = page(detail);
		((EditText) page.findViewById(R.id.et_input_comment)).setText("   ");
		page.findViewById(R.id.tv_upload_comment).performClick();
		AppRun.idleFor(500);
		assertTrue(server("Comment.jsp?COMMAND=GET_COMMENT_LIST&CATE=002&CID=130&PAGE=1").contains("<TOTAL_COMT_LIST_COUNT>0<"));
	}

	/* ------------------------------------ helpers ------------------------------------ */

	/** Stores a login as the app keeps it, without starting the app. */
	private static void login(String email, String password) throws Exception {
		// Launching as the user stores the login; finishing main leaves the stored login for the
		// next launch.
		Activity main = AppRun.launchAs(email, password);
		main.finish();
	}

	/** Starts the stand-in server on the usual seed plus the given lines. */
	private static void seed(String lines) throws Exception {
		// Reads the shipped seed relative to the working directory and appends the given lines to
		// it.
		String seed = new String(Files.readAllBytes(Paths.get("stubs/server/seed.txt")), StandardCharsets.UTF_8);
		File file = File.createTempFile("seed", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), (seed + lines).getBytes(StandardCharsets.UTF_8));
		// The property must be set before begin so the restarted server reads the new file.
		System.setProperty("stubserver.seed", file.getPath());
		AppRun.begin();
	}

	private static String server(String path) {
		// The server listens on port 25110 of Utils.SERVER_HOST; the response is returned as text,
		// and INS_ commands change server state as well.
		return HttpConnect.checkServer("http://" + Utils.SERVER_HOST + ":25110/" + path);
	}

	/** Opens the feed of the menu item and taps its item at position; the detail activity that starts. */
	private static Activity open(Activity main, int menu, int position) throws Exception {
		grid(main);
		main.findViewById(menu).performClick();
		AppRun.idleFor(300);
		GridView grid = grid(main);
		// getChildAt counts visible children only, so the position must be on screen.
		tap(grid.getChildAt(position).findViewById(R.id.iv_image));
		// Waits up to 5 s for the activity the tap starts; null fails the next assertion.
		Activity detail = AppRun.follow(main, 5000);
		assertNotNull(detail);
		// The page map fills after the activity starts, so the wait lasts until the current page
		// can be found.
		assertTrue(AppRun.idleUntil(() -> page(detail) != null, 3000));
		AppRun.idleFor(300);
		return detail;
	}

	/** Swipes the detail pager to its first page that has the view; that page. */
	private static View pageWith(Activity detail, int id) throws Exception {
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		// The caller must know such a page exists: the loop checks the shown page first, then
		// moves to items 0, 1, 2 and stops only when the shown page holds the id.
		for (int i = 0; page(detail).findViewById(id) == null; i++) {
			pager.setCurrentItem(i);
			AppRun.idleFor(200);
		}
		return page(detail);
	}

	/** The page the detail pager shows (the whole screen where there is no pager). */
	private static View page(Activity detail) throws Exception {
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		if (pager == null) {
			// Details without a pager are treated as a single page, the whole content view.
			return detail.findViewById(android.R.id.content);
		}
		// mTempList maps an item position to its instantiated page view; the adapter must be a
		// BigImagePageAdapter or a subclass for this lookup to work.
		Field pages = BigImagePageAdapter.class.getDeclaredField("mTempList");
		pages.setAccessible(true);
		// Returns null while the current item has no view in the map yet, which open() waits out.
		return ((Map<Integer, View>) pages.get(pager.getAdapter())).get(pager.getCurrentItem());
	}


	/** Presses OK in the dialog shown last. */
	private static void positive() throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The app shows both platform and holoeverywhere alert dialogs, and the holoeverywhere one
		// is not an android.app.AlertDialog, so each needs its own cast; any other dialog type
		// throws ClassCastException in the else branch.
		if (dialog instanceof android.app.AlertDialog) {
			((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		} else {
			((org.holoeverywhere.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		AppRun.idleFor(100);
	}

	/** Picks an item of the list dialog shown last. */
	private static void choose(int item) throws Exception {
		// Finds the first ListView in the latest dialog's view tree, the list of its items.
		ListView list = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		// getChildAt takes the visible row, so the item must be on screen; the position and id
		// passed are both the item index.
		list.performItemClick(list.getChildAt(item), item, item);
		AppRun.idleFor(100);
	}

	/** A single tap as the finger gives it: down, up, then the double-tap time passes. */
	private static void tap(View v) throws Exception {
		touch(v);
		// 400 ms is longer than the platform's 300 ms double-tap timeout, so the app handles the
		// touch as a single tap.
		AppRun.idleFor(400);
	}

	private static void doubleTap(View v) throws Exception {
		touch(v);
		// 60 ms between touches falls inside the double-tap timeout, so the two touches make one
		// double tap.
		AppRun.idleFor(60);
		touch(v);
		AppRun.idleFor(400);
	}

	private static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		// Aims at the view's centre, but at least 5,5, so a view not laid out yet still gets a
		// positive point.
		float x = Math.max(5, v.getWidth() / 2), y = Math.max(5, v.getHeight() / 2);
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		v.dispatchTouchEvent(down);
		// The up event comes 30 ms after the down, a short press rather than a long one.
		MotionEvent up = MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0);
		v.dispatchTouchEvent(up);
		// Both events are recycled only after dispatch, once the view has handled them.
		down.recycle();
		up.recycle();
	}
}
