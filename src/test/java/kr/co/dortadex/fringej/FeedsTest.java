/*
 * Robolectric tests of the main screen: the menu, each feed's grid, the activities a tap or the
 * write icon starts, paging, tabs, and double-tap scraps. setUp writes the shipped seed plus extra
 * rows to a temporary file, names it in stubserver.seed and starts the server; tearDown stops it
 * and clears the property. start() logs kim in, waits for the All Cards grid and closes the notice
 * popup; the page, pull, grid and count helpers reach the current fragment's PullToRefreshGridView
 * and return null or 0 while it is missing, so waits can poll them. Most waits combine count()
 * with progressShown() so a grid is read only after its load dialog has gone. tapOpens and writer
 * first empty the queue of activities started for result, so the one they return is the one the
 * tap caused.
 */
package kr.co.dortadex.fringej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import kr.co.dortadex.fringej.db.DatabaseManager;
import kr.co.dortadex.fringej.dialog.PopupNotice_Dialog;
import kr.co.dortadex.fringej.fragment.GridFragment_Street;
import kr.co.dortadex.fringej.fragment.GridFragment_StreetBest;
import kr.co.dortadex.fringej.model.AllCard;
import kr.co.dortadex.fringej.model.Fashionwall;
import kr.co.dortadex.fringej.model.Freewall;
import kr.co.dortadex.fringej.model.Market;
import kr.co.dortadex.fringej.model.MyCoordi;
import kr.co.dortadex.fringej.model.Street;
import kr.co.dortadex.fringej.util.HttpConnect;
import kr.co.dortadex.fringej.util.Utils;
import kr.co.dortadex.fringej.widget.WebProgressDialog;

import org.holoeverywhere.addon.AddonSlider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen and its feeds, scraps from the grids and the market cache. */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {
	/**
	 * Set by start() or by a test itself; the instance helpers all read the current page from it.
	 */
	private MainActivity main;

	/** The shipped seed plus: a notice link, 24 free-wall posts and one more post of each user feed by lee, whom kim follows. */
	@Before
	public void setUp() throws Exception {
		// Replaces the first GOURL value with a known link, which the notice popup's link button
		// must open; the pattern stops at a | or a line end.
		StringBuilder seed = new StringBuilder(new String(Files.readAllBytes(Paths.get("stubs/server/seed.txt")), StandardCharsets.UTF_8)
				.replaceFirst("GOURL=[^|\\n]*", "GOURL=http://event.example/sale"));
		// Member 2 (kim) follows member 3 (lee).
		seed.append("\nfollow|MID=2|FOLLOW=3\n");
		for (int i = 0; i < 24; i++) {
			// Snaps 300 to 323 by lee, with REGDATE -1.5, -2.5 up to -24.5.
			seed.append("snap|IDX=").append(300 + i).append("|MID=3|DESCRIPTION=lee snap ").append(i).append("|REGDATE=-").append(1.5 + i).append('\n');
		}
		// One more post by each user feed, indexes 331 to 334; only the A-vs-B post belongs to
		// kim.
		seed.append("fashion|IDX=331|MID=3|DESCRIPTION=Red scarf|ABIL_TYPE=2|ABILITY=2|REGDATE=-1\n");
		seed.append("avsb|IDX=332|MID=2|DESCRIPTION=Which bag?|A_TEXT=tote|B_TEXT=clutch|IMAGES=2|REGDATE=-3\n");
		seed.append("mycoordi|IDX=333|MID=3|DESCRIPTION=Weekend coordi|REGDATE=-1\n");
		seed.append("market|IDX=334|MID=3|TITLE=Leather bag|PRICE=50000|CONTACT=01098765432|DESCRIPTION=Brown|USED=0|REGDATE=-1\n");
		File file = File.createTempFile("feeds", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
		System.setProperty("stubserver.seed", file.getPath());
		// begin runs after the property is set so the server reads this file.
		AppRun.begin();
	}

	@After
	public void tearDown() {
		AppRun.stopServer();
		// Cleared so a later test without a seed of its own does not read this temporary file.
		System.clearProperty("stubserver.seed");
	}

	// ---- helpers ----

	/** Kim's stored login reaches All Cards; the notice popup is closed. */
	private void start() throws Exception {
		main = (MainActivity) AppRun.launchAs("kim@example.com", "kim1234");
		// Waits up to 10 s for a filled grid and for the load dialog to close.
		assertTrue(AppRun.idleUntil(() -> count() > 0 && !progressShown(), 10000));
		// Closes every showing notice popup so it does not cover the taps that follow.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof PopupNotice_Dialog && d.isShowing()) {
				d.dismiss();
			}
		}
	}

	private Fragment page() {
		// The menu replaces the fragment in R.id.content, so this is re-read on every call.
		return main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private PullToRefreshGridView pull() {
		Fragment f = page();
		// Returns null while the fragment or its view is missing, so polling through count() gives
		// 0 instead of throwing.
		return f == null || f.getView() == null ? null : (PullToRefreshGridView) f.getView().findViewById(R.id.pull_refresh_grid);
	}

	private GridView grid() {
		PullToRefreshGridView p = pull();
		return p == null ? null : p.getRefreshableView();
	}

	private int count() {
		GridView g = grid();
		ListAdapter a = g == null ? null : g.getAdapter();
		return a == null ? 0 : a.getCount();
	}

	/** Opens a page from the sliding menu and waits for its first page to show. */
	private void open(int menuId, int atLeast) throws Exception {
		main.findViewById(menuId).performClick();
		// A page counts as shown once it holds at least atLeast items and no load dialog is
		// showing.
		assertTrue(AppRun.idleUntil(() -> count() >= atLeast && !progressShown(), 10000));
	}

	private static boolean progressShown() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof WebProgressDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	private String title() {
		return main.getActionBar_TvTitle().getText().toString();
	}

	/** Taps (once or twice) the thumbnail of the shown page's grid item at position. */
	private void tap(int position, int times) {
		tap(grid(), position, times);
	}

	private static void tap(GridView g, int position, int times) {
		// Child indexes count from the first visible item, so position minus
		// getFirstVisiblePosition is the row; the position must be on screen.
		View image = g.getChildAt(position - g.getFirstVisiblePosition()).findViewById(R.id.iv_image);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < times; i++) {
			// Each tap is a down and, 50 ms later, an up at 10,10.
			image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
			image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
			// The next tap starts 130 ms later, inside the double-tap timeout, so times = 2 is a
			// double tap.
			t += 130;
		}
	}

	/** The activity the page starts for result after a single tap on an item (the page's request code 1000). */
	private Intent tapOpens(int position) throws Exception {
		// Empties the queue of activities started for result.
		while (shadowOf(main).getNextStartedActivityForResult() != null) {
			// only what the tap starts
		}
		tap(position, 1);
		// A one-element array lets the lambda below keep the intent it finds.
		final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
		assertTrue(AppRun.idleUntil(() -> (next[0] = shadowOf(main).getNextStartedActivityForResult()) != null, 3000));
		// The support library puts the fragment's index into the upper 16 bits of the request
		// code; the mask leaves the page's own code.
		assertEquals(1000, next[0].requestCode & 0xffff);
		return next[0].intent;
	}

	/** The writer the action bar's write icon starts for result (the page's request code 2000). */
	private Intent writer() {
		while (shadowOf(main).getNextStartedActivityForResult() != null) {
			// only what the icon starts
		}
		main.getActionBar_IvWriting().performClick();
		ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		// The write icon starts its activity at once, so no wait is needed before reading it.
		assertEquals(2000, next.requestCode & 0xffff);
		return next.intent;
	}

	private Object item(int position) {
		return grid().getAdapter().getItem(position);
	}

	private static String scrappers(String cate, int cid) {
		// Returns the server's scrap list for a card as text, for a contains check on a member id.
		return HttpConnect.checkServer("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=GET_SCRAP_LIST&CATE=" + cate + "&CID=" + cid);
	}

	private void clickTab(int tabId, int atLeast) throws Exception {
		page().getView().findViewById(tabId).performClick();
		// Waits until the tab's reload is done and the grid holds at least atLeast items.
		assertTrue(AppRun.idleUntil(() -> !progressShown() && count() >= atLeast, 10000));
	}

	/** Draws a frame, which moves the drawer's slide on. */
	private boolean drawn() {
		View root = main.getWindow().getDecorView();
		// Draws the window into a bitmap of at least 1×1, because a bitmap cannot have a size of
		// 0.
		root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(Math.max(root.getWidth(), 1),
				Math.max(root.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888)));
		// Always returns true so it can lead a condition joined with &&.
		return true;
	}

	// ---- main shell ----

	@Test
	public void mainShellShowsTheNoticeTitlesMenuAndAsksTwiceBeforeLeaving() throws Exception {
		main = (MainActivity) AppRun.launchAs("kim@example.com", "kim1234");
		Dialog notice = null;
		// Keeps the last PopupNotice_Dialog among the shown dialogs.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			notice = d instanceof PopupNotice_Dialog ? d : notice;
		}
		assertTrue(notice.isShowing());
		// The link button must open the GOURL set in setUp.
		notice.findViewById(R.id.btn_link).performClick();
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://event.example/sale", link.getDataString());
		notice.findViewById(R.id.btn_detail_close).performClick();
		assertFalse(notice.isShowing());
		// All Cards fills once the popup has been closed and is the first page shown.
		assertTrue(AppRun.idleUntil(() -> count() > 1, 10000));
		assertEquals(main.getString(R.string.text_AllCArds), title());

		AddonSlider.AddonSliderA slider = main.addon(AddonSlider.class);
		View menu = slider.getLeftView();
		main.getSupportActionBar().getCustomView().findViewById(R.id.iv_menubar).performClick();
		// drawn() runs first in each poll so the drawer's slide moves on before its state is read.
		assertTrue(AppRun.idleUntil(() -> drawn() && slider.isDrawerOpen(menu), 3000));
		// Back with the drawer open closes the drawer and keeps the activity running.
		main.onBackPressed();
		assertTrue(AppRun.idleUntil(() -> drawn() && !slider.isDrawerVisible(menu), 3000));
		assertFalse(main.isFinishing());

		// Each row: menu item, expected title, expected visibility of the write icon.
		int[][] pages = {
				{ R.id.menu_interview, R.string.text_interview, View.GONE },
				{ R.id.menu_trendtalk, R.string.text_Trend_Talk, View.GONE },
				{ R.id.menu_freewall, R.string.text_FreeWall, View.VISIBLE },
				{ R.id.menu_fashionwall, R.string.text_FashionWall, View.VISIBLE },
				{ R.id.menu_avsb, R.string.text_AvsB, View.VISIBLE },
				{ R.id.menu_mycoordi, R.string.text_MyCoordi, View.VISIBLE },
				{ R.id.menu_market, R.string.text_Flea_market, View.VISIBLE },
				{ R.id.menu_allcard, R.string.text_AllCArds, View.GONE } };
		for (int[] p : pages) {
			open(p[0], 2);
			assertEquals(main.getString(p[1]), title());
			assertEquals(p[2], main.getActionBar_IvWriting().getVisibility());
			assertEquals(View.GONE, main.getActionBar_Iv_pushhistory().getVisibility());
			// The push-history icon and badge stay hidden on every page.
			assertEquals(View.GONE, main.getActionBar_mNotificationBadgeTv().getVisibility());
		}

		// The first back only shows the exit toast; the second finishes the activity.
		main.onBackPressed();
		assertEquals(main.getString(R.string.text_BackPressed_Exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	// ---- one test per feed ----

	@Test
	public void allCardsShowEachCardTypeAndOpenTheCardDetail() throws Exception {
		start();
		Set<Integer> types = new HashSet<Integer>();
		for (int i = 0; i < count(); i++) {
			types.add(grid().getAdapter().getItemViewType(i));
		}
		// The All Cards grid uses six distinct item view types.
		assertEquals(6, types.size());
		Intent detail = tapOpens(0);
		assertEquals(ImageDetailActivity_AllCard.class.getName(), detail.getComponent().getClassName());
		// extra_image carries the tapped position to the card detail.
		assertEquals(0, detail.getIntExtra("extra_image", -1));
	}

	@Test
	public void bestStreetFashionSwitchesToStreetFashionAndBack() throws Exception {
		start();
		open(R.id.menu_street, 2);
		assertTrue(page() instanceof GridFragment_StreetBest);
		assertEquals("BEST STREETFASHION", title());
		// The best street feed has two items and the full feed three.
		assertEquals(2, count());
		assertEquals(ImageDetailActivity_StreetBest.class.getName(), tapOpens(1).getComponent().getClassName());
		page().getView().findViewById(R.id.best_dresser).performClick();
		assertTrue(AppRun.idleUntil(() -> page() instanceof GridFragment_Street && count() == 3, 10000));
		assertEquals(main.getString(R.string.text_Street_Fashion), title());
		assertEquals(ImageDetailActivity_Street.class.getName(), tapOpens(2).getComponent().getClassName());
		page().getView().findViewById(R.id.best_dresser).performClick();
		assertTrue(AppRun.idleUntil(() -> page() instanceof GridFragment_StreetBest && count() == 2, 10000));
	}

	@Test
	public void interviewOpensTheInterviewDetail() throws Exception {
		start();
		open(R.id.menu_interview, 2);
		assertEquals(2, count());
		assertEquals(ImageDetailActivity_Interview.class.getName(), tapOpens(1).getComponent().getClassName());
	}

	@Test
	public void trendTalkOpensTheTrendDetail() throws Exception {
		start();
		open(R.id.menu_trendtalk, 2);
		assertEquals(2, count());
		assertEquals(ImageDetailActivity_TrendTalk.class.getName(), tapOpens(0).getComponent().getClassName());
	}

	@Test
	public void freeWallWriterResultReloadsNew() throws Exception {
		start();
		open(R.id.menu_freewall, 20);
		assertEquals(ImageDetailActivity_Freewall.class.getName(), tapOpens(0).getComponent().getClassName());
		clickTab(R.id.linear_tab3, 1);
		// Tab 3 reorders the feed, which puts snap 303 at position 3.
		assertEquals(303, ((Freewall) item(3)).idx);
		Intent writer = writer();
		assertEquals(WriteActivity_Freewall.class.getName(), writer.getComponent().getClassName());
		// An OK result from the writer reloads the feed in NEW order, with kim's post 130 first.
		shadowOf(main).receiveResult(writer, Activity.RESULT_OK, null);
		assertTrue(AppRun.idleUntil(() -> !progressShown() && ((Freewall) item(0)).idx == 130, 10000));
		assertEquals("NEW", ContentManager.getInstance(main).mCategory);
	}

	@Test
	public void fashionWallOpensItsWriterAndDetail() throws Exception {
		start();
		open(R.id.menu_fashionwall, 2);
		assertEquals(ImageDetailActivity_Fashionwall.class.getName(), tapOpens(1).getComponent().getClassName());
		assertEquals(WriteActivity_Fashionwall.class.getName(), writer().getComponent().getClassName());
	}

	@Test
	public void aVsBOpensItsWriterAndDetail() throws Exception {
		start();
		open(R.id.menu_avsb, 2);
		assertEquals(ImageDetailActivity_AvsB.class.getName(), tapOpens(0).getComponent().getClassName());
		assertEquals(WriteActivity_AvsB.class.getName(), writer().getComponent().getClassName());
	}

	@Test
	public void myCoordiBestShowsOnlyRatedCoordis() throws Exception {
		start();
		open(R.id.menu_mycoordi, 2);
		assertEquals(WriteActivity_MyCoordi.class.getName(), writer().getComponent().getClassName());
		// Rates coordi 133 through the server's update URL, so the best tab has exactly one rated
		// coordi.
		assertEquals("RESP_003", HttpConnect.checkServer(String.format(Utils.POP_UPDATE_URL, "3", "011", "133", "8")));
		clickTab(R.id.rel_best, 1);
		assertEquals(1, count());
		assertEquals(133, ((MyCoordi) item(0)).idx);
		assertEquals(ImageDetailActivity_MyCoordi.class.getName(), tapOpens(0).getComponent().getClassName());
	}

	@Test
	public void fleaMarketKeepsItsItemsInTheLocalCacheAndDropsChangedImages() throws Exception {
		start();
		DatabaseManager db = new DatabaseManager(main);
		Market stale = new Market();
		stale.idx = 134;
		stale.moddate = "2000-01-01 00:00:00";
		// Puts market 134 into the local cache with an old moddate, next to a cached thumbnail
		// file.
		db.insertMarket(stale);
		File cached = Utils.getImageFolder("http://" + Utils.SERVER_HOST + ":25110/img/003_134_t.jpg", "");
		Files.write(cached.toPath(), new byte[] { 1 });

		open(R.id.menu_market, 2);
		// Once the market page has loaded, every cached moddate must match the one the server
		// sent.
		for (int i = 0; i < count(); i++) {
			Market m = (Market) item(i);
			assertEquals(m.moddate, db.SelectIntoMarket(m.idx).moddate);
		}
		// The thumbnail of the item whose moddate changed must have been deleted.
		assertFalse(cached.exists());
		assertEquals(ImageDetailActivity_Market.class.getName(), tapOpens(0).getComponent().getClassName());
		assertEquals(WriteActivity_Market.class.getName(), writer().getComponent().getClassName());
	}

	@Test
	public void webShoppingStepsBackThroughItsHistory() throws Exception {
		start();
		main.findViewById(R.id.menu_shopping).performClick();
		AppRun.idleFor(300);
		View view = page().getView();
		// Descends through the first children until it reaches the WebView.
		while (!(view instanceof WebView)) {
			view = ((ViewGroup) view).getChildAt(0);
		}
		WebView web = (WebView) view;
		assertEquals("http://m.shop.example/", shadowOf(web).getLastLoadedUrl());
		// A followed link, as the page history keeps it.
		shadowOf(web).pushEntryToHistory("http://m.shop.example/");
		shadowOf(web).pushEntryToHistory("http://m.shop.example/item/1");
		main.onBackPressed();
		// Back steps the web history back once, and no exit toast is shown.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(web.canGoBack());
		assertNull(ShadowToast.getTextOfLatestToast());
		main.onBackPressed();
		assertEquals(main.getString(R.string.text_BackPressed_Exit), ShadowToast.getTextOfLatestToast());
	}

	// ---- paging, tabs, scraps ----

	@Test
	public void pullReloadsPageOneTheEndLoadsTheNextAndTopScrollsUp() throws Exception {
		start();
		open(R.id.menu_freewall, 20);
		assertEquals(20, count());
		PullToRefreshGridView pull = pull();
		GridView g = grid();
		// Reports a scroll with items 18 and 19 visible out of 20, the end of the grid; the idle
		// state then loads the next page.
		pull.onScroll(g, 18, 2, 20);
		pull.onScrollStateChanged(g, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(AppRun.idleUntil(() -> count() == 25 && !progressShown(), 10000));
		g.setSelection(24);
		AppRun.idleFor(100);
		// The top button scrolls the grid back to position 0.
		page().getView().findViewById(R.id.topmove).performClick();
		assertTrue(AppRun.idleUntil(() -> g.getFirstVisiblePosition() == 0, 3000));

		long t = SystemClock.uptimeMillis();
		// A drag from y 50 down to 1200 in 40 px steps pulls the grid down far enough to refresh.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		for (int y = 60; y <= 1200; y += 40) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 10, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 1200, 0));
		assertTrue(pull.isRefreshing());
		// The refresh reloads page one only, so the count returns to 20.
		assertTrue(AppRun.idleUntil(() -> count() == 20 && !pull.isRefreshing(), 10000));
	}

	@Test
	public void tabsReloadTheFeedInTheirOrder() throws Exception {
		start();
		open(R.id.menu_fashionwall, 2);
		clickTab(R.id.linear_tab3, 1);
		assertEquals(1, count());
		assertEquals(331, ((Fashionwall) item(0)).idx);
		clickTab(R.id.linear_tab1, 2);
		assertEquals(2, count());
	}

	/** Scraps from the grids: others' cards scrap and unscrap with their category, one's own is refused. */
	@Test
	public void doubleTapScrapsAndUnscrapsOthersCardsOnly() throws Exception {
		start();
		open(R.id.menu_freewall, 20);
		// Position 0 is kim's own post 130 and position 1 a post by lee.
		int other = 1, own = 0;
		assertEquals(130, ((Freewall) item(own)).idx);
		Freewall lees = (Freewall) item(other);
		tap(other, 2);
		// The scrapped flag of the item object changes once the server has answered.
		assertTrue(AppRun.idleUntil(() -> lees.scrapped, 5000));
		assertTrue(scrappers("002", lees.idx).contains("<MID>2</MID>"));
		tap(other, 2);
		assertTrue(AppRun.idleUntil(() -> !lees.scrapped, 5000));
		assertFalse(scrappers("002", lees.idx).contains("<MID>2</MID>"));

		// A double tap on one's own post is refused with a toast and stores nothing.
		tap(own, 2);
		AppRun.idleFor(300);
		assertEquals(main.getString(R.string.text_not_scrap_mymid), ShadowToast.getTextOfLatestToast());
		assertFalse(((Freewall) item(own)).scrapped);
		assertFalse(scrappers("002", 130).contains("<MID>2</MID>"));

		open(R.id.menu_street, 2);
		Street best = (Street) item(0);
		tap(0, 2);
		assertTrue(AppRun.idleUntil(() -> best.scrapped, 5000));
		// Street items are scrapped under their street_idx.
		assertTrue(scrappers("001", best.street_idx).contains("<MID>2</MID>"));

		open(R.id.menu_allcard, 2);
		int market = -1;
		// Searches All Cards for lee's market post; market stays -1 if it is absent.
		for (int i = 0; i < count(); i++) {
			AllCard c = (AllCard) item(i);
			if ("003".equals(c.cate) && c.idx == 334) {
				market = i;
			}
		}
		// Scrolls the card into view, because tap() needs its row on screen.
		grid().setSelection(market);
		AppRun.idleFor(200);
		AllCard card = (AllCard) item(market);
		tap(market, 2);
		assertTrue(AppRun.idleUntil(() -> card.scrapped, 5000));
		assertTrue(scrappers("003", 334).contains("<MID>2</MID>"));
	}

	@Test
	public void aGuestsDoubleTapAsksForALogin() throws Exception {
		// Without a login the app shows the intro, whose own fragment holds a feed grid.
		Activity intro = AppRun.launch();
		main = null;
		Fragment best = ((IntroActivity) intro).getSupportFragmentManager().findFragmentById(R.id.content);
		GridView g = ((PullToRefreshGridView) best.getView().findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		assertTrue(AppRun.idleUntil(() -> g.getAdapter() != null && g.getChildCount() > 0, 10000));
		// A guest's double tap starts the login screen instead of scrapping.
		tap(g, 0, 2);
		Intent login = shadowOf(intro).getNextStartedActivity();
		assertNotNull(login);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
	}
}
