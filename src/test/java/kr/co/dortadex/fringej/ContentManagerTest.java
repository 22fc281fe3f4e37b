/*
 * Checks ContentManager's fetch-and-parse layer against a local StubServer with seeded data. Each
 * getXFromServer call fetches one page, parses it into the manager's shared lists and returns a
 * ParserResult. The tests also cover free-wall paging, the viewer's scrap flag, the login reply
 * format and the code reported when the server is down. setUp restarts the server and resets the
 * singleton, so every count starts from fresh seed data.
 */
package kr.co.dortadex.fringej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import kr.co.dortadex.fringej.ContentManager.ParserResult;
import kr.co.dortadex.fringej.model.AllCard;
import kr.co.dortadex.fringej.model.UserInfo;
import kr.co.dortadex.fringej.setting.FreeWallPostUpload;
import kr.co.dortadex.fringej.util.HttpConnect;
import kr.co.dortadex.fringej.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data layer against the stand-in server: list fetches, paging, the viewer's state, login codes. */
@RunWith(RobolectricTestRunner.class)
public class ContentManagerTest {
	private Context ctx;
	private ContentManager cm;

	@Before
	public void setUp() throws Exception {
		AppRun.begin();
		ctx = RuntimeEnvironment.getApplication();
		cm = ContentManager.getInstance(ctx);
		// With no user set, fetches are made as a guest; the category is fixed at NEW before any
		// fetch.
		cm.setUserInfo(null);
		cm.mCategory = "NEW";
	}

	@After
	public void tearDown() {
		AppRun.stopServer();
	}

	/**
	 * The login reply has the form code@mid@type, so parts 1 and 2 are the mid and the user type.
	 * A wrong password gives a reply without @, and indexing part 1 would then throw.
	 */
	private static UserInfo login(String email, String password) {
		String reply = HttpConnect.checkServer(String.format(Utils.LOGIN_FOR_FRINGE_URL, email, password));
		UserInfo user = new UserInfo();
		user.email = email;
		user.password = password;
		user.mid = reply.split("@")[1];
		user.usertype = reply.split("@")[2];
		return user;
	}

	@Test
	public void eachFeedParsesIntoItsModels() {
		assertEquals(ParserResult.SUCCESS, cm.getStreetFromServer(ctx, "1"));
		assertEquals(3, cm.getmSharedStreetList().size());
		// Three street posts carry seven images between them, kept in their own list.
		assertEquals(7, cm.getmSharedStreetImageList().size());
		assertEquals(ParserResult.SUCCESS, cm.getStreetBestFromServer(ctx, "1"));
		assertEquals(2, cm.getmSharedStreetBestList().size());
		assertEquals(ParserResult.SUCCESS, cm.getInterviewFromServer(ctx, "1"));
		assertEquals(2, cm.getmSharedInterviewList().size());
		assertFalse(cm.getmSharedInterviewImageList().isEmpty());
		assertEquals(ParserResult.SUCCESS, cm.getTrendTalkFromServer(ctx, "1"));
		assertEquals("Trench coats are back", cm.getmSharedTrendTalk(0).title);
		assertEquals(ParserResult.SUCCESS, cm.getFreewallFromServer(ctx, "1"));
		assertEquals("Saturday in Hongdae", cm.getmSharedFreewallList().get(0).description);
		assertEquals(ParserResult.SUCCESS, cm.getFashionwallFromServer(ctx, "1"));
		assertEquals(1, cm.getmSharedFashionwallList().size());
		assertEquals(ParserResult.SUCCESS, cm.getAvsBFromServer(ctx, "1"));
		assertEquals("camel", cm.getmSharedAvsBList().get(0).a_text);
		assertEquals(ParserResult.SUCCESS, cm.getMyCoordiFromServer(ctx, "1"));
		assertEquals(1, cm.getmSharedMyCoordiList().size());
		assertEquals(ParserResult.SUCCESS, cm.getMarketFromServer(ctx, "1"));
		assertEquals("Wool coat", cm.getmSharedMarketList().get(0).title);
		assertEquals(2, cm.getmSharedMarketList().get(0).imagelistcount);

		assertEquals(ParserResult.SUCCESS, cm.getAllCardFromServer(ctx, "1"));
		// The All Cards feed mixes the other feeds. Every card must carry its object, and each
		// type value 0 to 5 must appear at least once; a type outside that range would throw on
		// the array.
		boolean[] types = new boolean[6];
		for (AllCard card : cm.getmSharedAllCardList()) {
			assertNotNull(card.obj);
			types[card.type] = true;
		}
		for (boolean seen : types) {
			assertTrue(seen);
		}
		assertNotNull(cm.getAppInfoFromServer().getAppinfo().mainimage);
		// An existing mid answers error code 0000, an unknown one 1000.
		assertEquals("0000", cm.getMyFringeInfoFromServer("2").getErrorCode());
		assertEquals("1000", cm.getMyFringeInfoFromServer("99").getErrorCode());
	}

	@Test
	public void secondPageAppendsAndAdvancesTheCounter() throws Exception {
		File image = new File(ctx.getCacheDir(), "post.jpg");
		try (FileOutputStream out = new FileOutputStream(image)) {
			// An 8x8 JPEG in the cache dir serves as the picture for every upload.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Twenty-one uploads plus the one seeded post make 22 posts, more than one page.
		for (int i = 0; i < 21; i++) {
			assertEquals("RESP_003", new FreeWallPostUpload("kim@example.com", "2", "post " + i, image.getPath()).newSendData());
		}
		assertEquals(ParserResult.SUCCESS, cm.getFreewallFromServer(ctx, "1"));
		// A page holds 20 posts, and a successful fetch moves the page counter on, here to 2.
		assertEquals(20, cm.getmSharedFreewallList().size());
		assertEquals(2, cm.mCurrentPageforFreewall);
		assertEquals(ParserResult.SUCCESS, cm.getFreewallFromServer(ctx, String.valueOf(cm.mCurrentPageforFreewall)));
		// Page 2 is appended, not swapped in: the newest upload, post 20, stays first and the
		// seeded post ends last at index 21.
		assertEquals(22, cm.getmSharedFreewallList().size());
		assertEquals(3, cm.mCurrentPageforFreewall);
		assertEquals("post 20", cm.getmSharedFreewallList().get(0).description);
		assertEquals("Saturday in Hongdae", cm.getmSharedFreewallList().get(21).description);
	}

	@Test
	public void scrapTogglesTheViewersScrap() {
		// Logged in as the member with mid 3, so each fetch reports this viewer's scrap flag.
		cm.setUserInfo(login("lee@example.com", "lee1234"));
		cm.getFreewallFromServer(ctx, "1");
		String idx = String.valueOf(cm.getmSharedFreewallList().get(0).idx);
		assertFalse(cm.getmSharedFreewallList().get(0).scrapped);
		// Scrap and unscrap URLs take the category, the mid and the post idx; after each change a
		// refetch shows the flag flipped.
		assertEquals("RESP_003", HttpConnect.checkServer(String.format(Utils.SCRAP_UPDATE_URL, Utils.CATE_SNAPWALL, "3", idx)));
		cm.getFreewallFromServer(ctx, "1");
		assertTrue(cm.getmSharedFreewallList().get(0).scrapped);
		assertEquals("RESP_003", HttpConnect.checkServer(String.format(Utils.UNSCRAP_UPDATE_URL, Utils.CATE_SNAPWALL, "3", idx)));
		cm.getFreewallFromServer(ctx, "1");
		assertFalse(cm.getmSharedFreewallList().get(0).scrapped);
	}

	@Test
	public void loginAnswersMidAndTypeOnlyForTheRightPassword() {
		// A correct password returns RESP_003 with the mid and the type, USR for a member and ADM
		// for the editor account.
		assertEquals("RESP_003@2@USR", HttpConnect.checkServer(String.format(Utils.LOGIN_FOR_FRINGE_URL, "kim@example.com", "kim1234")));
		String wrong = HttpConnect.checkServer(String.format(Utils.LOGIN_FOR_FRINGE_URL, "kim@example.com", "kim12345"));
		assertFalse(wrong.contains("@"));
		assertEquals("RESP_003@1@ADM", HttpConnect.checkServer(String.format(Utils.LOGIN_FOR_FRINGE_URL, "editor@example.com", "editor1")));
	}

	@Test
	public void aStoppedServerGivesNetworkFailed() {
		AppRun.stopServer();
		// With the server down, the fetch maps to the network_failed message and checkServer
		// returns an empty string instead of throwing.
		assertEquals("network_failed", ContentManager.ServerResponseMessage(ctx, cm.getFreewallFromServer(ctx, "1")));
		assertEquals("", HttpConnect.checkServer(String.format(Utils.LOGIN_FOR_FRINGE_URL, "kim@example.com", "kim1234")));
	}
}
