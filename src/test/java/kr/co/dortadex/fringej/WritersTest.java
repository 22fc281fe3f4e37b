/*
 * Drives each post writer end to end under Robolectric. It logs in, opens a feed from
 * MainActivity's menu, taps the write icon, fills the photo slots through the picker dialog and
 * the crop screen, then uploads and checks the new post in ContentManager's lists. The camera and
 * gallery apps are replaced by results handed back through Robolectric's shadows. camera() writes
 * the JPEG where the writer asked for it, gallery() registers the file in the Gallery provider
 * that answers for MediaStore's authority, and crop() runs CropImageActivity itself. finishBack()
 * then forwards the writer's result to MainActivity as the platform would on return. seed()
 * restarts the server on a longer seed file, and tearDown undoes that by clearing the property.
 */
package kr.co.dortadex.fringej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static kr.co.dortadex.fringej.AppRun.find;
import static kr.co.dortadex.fringej.AppRun.grid;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.nostra13.universalimageloader.core.ImageLoader;

import kr.co.dortadex.fringej.adapter.BigImagePageAdapter;
import kr.co.dortadex.fringej.dialog.Photo_DialogFragment;
import kr.co.dortadex.fringej.model.Market;
import kr.co.dortadex.fringej.util.HttpConnect;
import kr.co.dortadex.fringej.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Writing posts, from a feed's write icon to the new post in the feed. */
@RunWith(RobolectricTestRunner.class)
public class WritersTest {
	/**
	 * Set by openWriter or by the edit test. finishBack sends results to it, and the checks reach
	 * ContentManager through it.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppRun.begin();
		ShadowLog.stream = System.out;
		// Reports external storage as mounted for any code that checks Environment before it
		// writes or reads pictures.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
	}

	@After
	public void tearDown() {
		AppRun.stopServer();
		// seed() sets this property; clearing it keeps the next test's server on the usual seed.
		System.clearProperty("stubserver.seed");
	}

	@Test
	public void aFreeWallGifFromTheGalleryIsPostedAsGifAndShownInTheFeed() throws Exception {
		Activity write = openWriter(R.id.menu_freewall);
		assertTrue(write instanceof WriteActivity_Freewall);
		// The upload icon stays hidden until a picture is chosen.
		assertEquals(View.GONE, upload(write).getVisibility());
		// The file name holds an extra dot, and the posted image is still expected to end in .gif;
		// a GIF skips the crop step in gallery().
		gallery(write, gif(new File(write.getCacheDir(), "party.2024.gif")));
		assertEquals(View.VISIBLE, write.findViewById(R.id.relative_gif).getVisibility());
		assertEquals(View.VISIBLE, upload(write).getVisibility());
		((EditText) write.findViewById(R.id.et_description)).setText("Rainy Monday");
		upload(write).performClick();
		finishBack(write);
		ContentManager cm = ContentManager.getInstance(main);
		// The new post is expected at the head of the free-wall list once the feed has reloaded.
		assertTrue(AppRun.idleUntil(() -> "Rainy Monday".equals(cm.getmSharedFreewallList().get(0).description), 10000));
		assertTrue(cm.getmSharedFreewallList().get(0).image.endsWith(".gif"));
	}

	@Test
	public void aFashionWallPhotoGoesWithTheAbilityPickedInTheQuickAction() throws Exception {
		Activity write = openWriter(R.id.menu_fashionwall);
		// A 600 x 900 camera picture goes into the normal slot file, then through the crop.
		camera(write, Photo_DialogFragment.posting_file_normal, 600, 900);
		write.findViewById(R.id.linear_ability).performClick();
		// The ability choices sit in a PopupWindow, reached through the application shadow's
		// latest popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.linear_sneakers).performClick();
		((EditText) write.findViewById(R.id.et_description)).setText("White sneakers");
		upload(write).performClick();
		finishBack(write);
		ContentManager cm = ContentManager.getInstance(main);
		assertTrue(AppRun.idleUntil(() -> "White sneakers".equals(cm.getmSharedFashionwallList().get(0).description), 10000));
		// Picking the sneakers row is expected to store abil_type 7.
		assertEquals(7, cm.getmSharedFashionwallList().get(0).abil_type);
	}

	@Test
	public void anAvsBPostTakesTwoPhotosAndTwoTexts() throws Exception {
		Activity write = avsbWithTwoPhotos();
		((EditText) write.findViewById(R.id.a_text)).setText("camel");
		((EditText) write.findViewById(R.id.b_text)).setText("navy");
		((EditText) write.findViewById(R.id.et_description)).setText("Which scarf?");
		upload(write).performClick();
		finishBack(write);
		ContentManager cm = ContentManager.getInstance(main);
		assertTrue(AppRun.idleUntil(() -> "Which scarf?".equals(cm.getmSharedAvsBList().get(0).description), 10000));
		assertEquals("camel", cm.getmSharedAvsBList().get(0).a_text);
		assertEquals("navy", cm.getmSharedAvsBList().get(0).b_text);
	}

	@Test
	public void anAvsBPhotoComesBackInItsSlotWhenTheScreenIsMadeAgain() throws Exception {
		Activity write = avsbWithTwoPhotos();
		// The state is saved by calling onSaveInstanceState directly. A new activity is then built
		// with the same intent, and setup(saved) passes that bundle to its creation.
		Bundle saved = new Bundle();
		((WriteActivity_AvsB) write).onSaveInstanceState(saved);
		Activity again = Robolectric.buildActivity(WriteActivity_AvsB.class, write.getIntent()).setup(saved).get();
		// Slot B's picture, which came from the gallery, must be shown again in the rebuilt
		// screen.
		assertNotNull(((android.widget.ImageView) again.findViewById(R.id.b_image)).getDrawable());
	}

	@Test
	public void aMyCoordiPhotoFromTheGalleryIsCroppedAndPosted() throws Exception {
		Activity write = openWriter(R.id.menu_mycoordi);
		gallery(write, jpeg(new File(write.getCacheDir(), "coordi.jpg"), 600, 900));
		((EditText) write.findViewById(R.id.et_description)).setText("Friday coordi");
		upload(write).performClick();
		finishBack(write);
		ContentManager cm = ContentManager.getInstance(main);
		assertTrue(AppRun.idleUntil(() -> "Friday coordi".equals(cm.getmSharedMyCoordiList().get(0).description), 10000));
	}

	@Test
	public void aFleaMarketItemIsCheckedAgainstTheQuotaThenPostedWithTwoPhotos() throws Exception {
		Activity write = openWriter(R.id.menu_market);
		camera(write, Photo_DialogFragment.posting_file_a, 600, 900);
		// Tapping slot B opens the picker again, this time for the second picture.
		write.findViewById(R.id.b_image).performClick();
		gallery(write, jpeg(new File(write.getCacheDir(), "b.jpg"), 600, 900));
		fillMarket(write, "Leather bag", "45000", "01099998888");
		((EditText) write.findViewById(R.id.et_description)).setText("Hardly used");
		upload(write).performClick();
		finishBack(write);
		ContentManager cm = ContentManager.getInstance(main);
		assertTrue(AppRun.idleUntil(() -> "Leather bag".equals(cm.getmSharedMarketList().get(0).title), 10000));
		assertEquals("45000", cm.getmSharedMarketList().get(0).amount);
		// Both slots reach the server, so the item holds two pictures.
		assertEquals(2, cm.getmSharedMarketList().get(0).getImageMap().size());
	}

	@Test
	public void aFleaMarketItemIsEditedFromItsDetailAndTheFeedReloads() throws Exception {
		main = (MainActivity) AppRun.launchAs("kim@example.com", "kim1234");
		// Waits until the first feed has loaded before switching to the market feed.
		assertTrue(AppRun.idleUntil(() -> !ContentManager.getInstance(main).getmSharedAllCardList().isEmpty(), 10000));
		main.findViewById(R.id.menu_market).performClick();
		// The grid image is tapped with touch events rather than performClick.
		tap(grid(main).getChildAt(0).findViewById(R.id.iv_image));
		Activity detail = AppRun.follow(main, 5000);
		Market item = ContentManager.getInstance(main).getmSharedMarketList().get(0);
		// Waits until the item's second picture is in the image loader's disc cache before opening
		// the edit screen.
		assertTrue(AppRun.idleUntil(() -> ImageLoader.getInstance().getDiscCache().get(item.getImageMap().get(1)).exists(), 10000));
		View page = page(detail);
		page.findViewById(R.id.user_update).performClick();
		Activity edit = AppRun.follow(detail, 5000);
		assertTrue(edit instanceof WriteActivity_MarketModify);
		// The item already has pictures, so the upload icon shows at once on the edit screen.
		assertEquals(View.VISIBLE, upload(edit).getVisibility());
		((EditText) edit.findViewById(R.id.et_description)).setText("Worn twice, now 25000");
		upload(edit).performClick();
		assertTrue(AppRun.idleUntil(edit::isFinishing, 15000));
		// The edit screen closes with a result carrying modify=true.
		assertTrue(shadowOf(edit).getResultIntent().getBooleanExtra("modify", false));
		// The edit screen forwards its result to the feed, which had started the detail.
		shadowOf(main).receiveResult(detail.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		ContentManager cm = ContentManager.getInstance(main);
		assertTrue(AppRun.idleUntil(() -> "Worn twice, now 25000".equals(cm.getmSharedMarketList().get(0).description), 10000));
		assertEquals(2, cm.getmSharedMarketList().get(0).getImageMap().size());
		// Still two pictures, but the first one's name differs from before the edit.
		assertTrue(!item.getImageMap().get(0).equals(cm.getmSharedMarketList().get(0).getImageMap().get(0)));
	}

	@Test
	public void missingPhotosAndEmptyFieldsAreRefused() throws Exception {
		// No photo: a cancelled camera leaves the upload hidden.
		Activity write = openWriter(R.id.menu_freewall);
		assertTrue(AppRun.idleUntil(() -> picker(write) != null, 3000));
		picker(write).getDialog().findViewById(R.id.iv_camera).performClick();
		// A cancelled capture comes back with no data, so the slot stays empty.
		shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		((EditText) write.findViewById(R.id.et_description)).setText("No photo");
		assertEquals(View.GONE, upload(write).getVisibility());
		// Leaving the writer returns to MainActivity, which is still running from openWriter.
		write.onBackPressed();
		// A vs B: both photos but no text B keeps the upload hidden.
		main.findViewById(R.id.menu_avsb).performClick();
		AppRun.idleFor(500);
		main.getActionBar_IvWriting().performClick();
		Activity avsb = AppRun.follow(main, 5000);
		camera(avsb, Photo_DialogFragment.posting_file_a, 900, 600);
		avsb.findViewById(R.id.b_image).performClick();
		camera(avsb, Photo_DialogFragment.posting_file_b, 900, 600);
		((EditText) avsb.findViewById(R.id.a_text)).setText("camel");
		// With text A but no text B, upload stays hidden even with both pictures in place.
		assertEquals(View.GONE, upload(avsb).getVisibility());
		((EditText) avsb.findViewById(R.id.b_text)).setText("navy");
		assertEquals(View.VISIBLE, upload(avsb).getVisibility());
		avsb.onBackPressed();
		// Flea market: title, price and contact are asked for in turn.
		main.findViewById(R.id.menu_market).performClick();
		AppRun.idleFor(500);
		main.getActionBar_IvWriting().performClick();
		Activity market = AppRun.follow(main, 5000);
		camera(market, Photo_DialogFragment.posting_file_a, 600, 900);
		((EditText) market.findViewById(R.id.et_description)).setText("Hardly used");
		upload(market).performClick();
		// Each missing field is refused with its own toast, asked for in the order title, price,
		// contact.
		assertEquals(market.getString(R.string.text_write_market_Title), ShadowToast.getTextOfLatestToast());
		// An empty string counts as missing, so the price is refused next.
		fillMarket(market, "Bag", "", "");
		upload(market).performClick();
		assertEquals(market.getString(R.string.text_write_market_Amount), ShadowToast.getTextOfLatestToast());
		fillMarket(market, "Bag", "100", "");
		upload(market).performClick();
		assertEquals(market.getString(R.string.text_write_market_Contact), ShadowToast.getTextOfLatestToast());
		AppRun.idleFor(1000);
		// After every refusal the writer stays open.
		assertFalse(market.isFinishing());
	}

	@Test
	public void aPictureOverTheSizeLimitIsRefusedBeforeSending() throws Exception {
		Activity write = openWriter(R.id.menu_freewall);
		camera(write, Photo_DialogFragment.posting_file_normal, 600, 900);
		// The crop here writes at most 1024 pixels a side at quality 90, which stays under the
		// limit; a crop that keeps a large picture leaves a file like this one.
		noise(Photo_DialogFragment.posting_file_normal, 2000, 2000);
		// Confirms that the file left in the slot is over the limit before the upload is tried.
		assertTrue(Photo_DialogFragment.posting_file_normal.length() > Photo_DialogFragment.MAX_FILESIZE);
		((EditText) write.findViewById(R.id.et_description)).setText("Too big");
		upload(write).performClick();
		String refusal = write.getString(R.string.text_Write_ClientFailed_RESP_001_FILESIZE);
		assertTrue(AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& AppRun.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), refusal) != null, 5000));
		// Waits well past the refusal to make sure the writer does not close later.
		AppRun.idleFor(3000);
		assertFalse(write.isFinishing());
		// The server's list holds no post with this text, so nothing was sent.
		assertFalse(server("Style.jsp?COMMAND=GET_LIST&KIND=SNAP&PAGE=1&ORDER=NEW&VMID=2").contains("Too big"));
	}

	@Test
	public void theMarketQuotaIsCheckedBeforeThePickerAndShowsTheLimit() throws Exception {
		StringBuilder items = new StringBuilder("\n");
		for (int i = 0; i < 4; i++) {
			// Four rows for member 2, with IDX 150 to 153 for i = 0 to 3; with these, the test
			// expects the market writer to refuse a new item.
			items.append("market|IDX=" + (150 + i) + "|MID=2|TITLE=Item " + i + "|PRICE=1000|CONTACT=010|DESCRIPTION=x|USED=0\n");
		}
		// The lines start after a newline so that the first row does not join the seed's last
		// line.
		seed(items.toString());
		Activity write = openWriter(R.id.menu_market);
		String limit = write.getString(R.string.text_write_market_maxerror);
		assertTrue(AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& AppRun.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), limit) != null, 5000));
		// The limit is checked before the picker, so the picker is never shown.
		assertNull(picker(write));
		// Declining the dialog closes the writer.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(write.isFinishing());
	}

	/** Logs kim in, opens the feed of the menu item and taps its write icon. */
	private Activity openWriter(int menuId) throws Exception {
		main = (MainActivity) AppRun.launchAs("kim@example.com", "kim1234");
		// A non-empty card list shows that the first feed has loaded after login.
		assertTrue(AppRun.idleUntil(() -> !ContentManager.getInstance(main).getmSharedAllCardList().isEmpty(), 10000));
		AppRun.idleFor(300);
		main.findViewById(menuId).performClick();
		// The write icon only shows once the chosen feed is open.
		assertTrue(AppRun.idleUntil(() -> main.getActionBar_IvWriting().getVisibility() == View.VISIBLE, 10000));
		AppRun.idleFor(500);
		main.getActionBar_IvWriting().performClick();
		// The writer is the activity that MainActivity starts, followed for up to 5 s.
		return AppRun.follow(main, 5000);
	}

	/** The A vs B writer with a camera photo in A and a gallery photo in B. */
	private Activity avsbWithTwoPhotos() throws Exception {
		Activity write = openWriter(R.id.menu_avsb);
		camera(write, Photo_DialogFragment.posting_file_a, 900, 600);
		write.findViewById(R.id.b_image).performClick();
		gallery(write, jpeg(new File(write.getCacheDir(), "b.jpg"), 900, 600));
		return write;
	}

	private static View upload(Activity write) {
		// The upload icon lives in the custom action-bar view, so the writer is cast to reach its
		// support action bar.
		return ((org.holoeverywhere.app.Activity) write).getSupportActionBar().getCustomView().findViewById(R.id.iv_upload);
	}

	/** The picker dialog the writer shows, or null. */
	private static Photo_DialogFragment picker(Activity write) {
		List<Fragment> fragments = ((org.holoeverywhere.app.Activity) write).getSupportFragmentManager().getFragments();
		// getFragments can return null, which is treated as an empty list; isAdded skips a picker
		// that has been dismissed.
		for (Fragment f : fragments != null ? fragments : new ArrayList<Fragment>()) {
			if (f instanceof Photo_DialogFragment && f.isAdded()) {
				return (Photo_DialogFragment) f;
			}
		}
		return null;
	}

	/** Taps camera in the picker, "takes" a w x h photo into the slot file and crops it as it comes. */
	private static void camera(Activity write, File slot, int w, int h) throws Exception {
		assertTrue(AppRun.idleUntil(() -> picker(write) != null, 3000));
		picker(write).getDialog().findViewById(R.id.iv_camera).performClick();
		// Robolectric records the capture request instead of opening a camera.
		Intent shot = shadowOf(write).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// The file is written before the result arrives, so the writer finds the picture in the
		// slot it asked for.
		jpeg(slot, w, h);
		// The capture writes to the requested file, so the result carries no data.
		shadowOf(write).receiveResult(shot, Activity.RESULT_OK, null);
		crop(write);
	}

	/** Taps gallery in the picker and picks the file; a still picture is then cropped. */
	private static void gallery(Activity write, File file) throws Exception {
		assertTrue(AppRun.idleUntil(() -> picker(write) != null, 3000));
		picker(write).getDialog().findViewById(R.id.iv_gallery).performClick();
		Intent pick = shadowOf(write).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked picture comes back as a Gallery URI, for example .../media/0 for the first
		// file added.
		shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.add(file)));
		// GIFs are posted as they are; other pictures go through the crop screen.
		if (!file.getName().endsWith(".gif")) {
			crop(write);
		}
	}

	private static void fillMarket(Activity write, String title, String price, String contact) {
		((EditText) write.findViewById(R.id.et_name)).setText(title);
		((EditText) write.findViewById(R.id.et_amount)).setText(price);
		((EditText) write.findViewById(R.id.et_contact)).setText(contact);
	}

	/** Follows the writer to the crop screen, saves the crop and hands its result back. */
	private static void crop(Activity write) throws Exception {
		Intent in = shadowOf(write).getNextStartedActivityForResult().intent;
		Activity crop = Robolectric.buildActivity(com.dortadex.cropimage.CropImageActivity.class, in).setup().get();
		// The crop screen's OK button is found by its text and pressed, which saves the crop and
		// finishes the activity.
		AppRun.findText(crop.getWindow().getDecorView(), crop.getString(android.R.string.ok)).performClick();
		assertTrue(crop.isFinishing());
		// Handing back the same intent the writer started lets its result handling match the
		// request.
		shadowOf(write).receiveResult(in, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
	}

	/** Waits for the writer to finish and hands its result to MainActivity, as Android would. */
	private void finishBack(Activity write) throws Exception {
		assertTrue(AppRun.idleUntil(write::isFinishing, 15000));
		assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());
		// write.getIntent() identifies the request MainActivity made when it started the writer.
		shadowOf(main).receiveResult(write.getIntent(), shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
	}

	/**
	 * The phone's media store as the camera and gallery apps leave it: each picture the test puts
	 * in is a row whose DATA column is its file.
	 */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so that the test and the provider instance share it; a file's index in the list
		 * is its row id.
		 */
		static final List<File> FILES = new ArrayList<File>();

		static Uri add(File file) {
			FILES.add(file);
			// The URI ends in the new file's index, so the first file is .../media/0 and the
			// second .../media/1.
			return Uri.parse("content://media/external/images/media/" + (FILES.size() - 1));
		}

		private static File file(Uri uri) {
			// Reads the index back from the last path segment; a segment that is not a number
			// throws.
			return FILES.get(Integer.parseInt(uri.getLastPathSegment()));
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// MediaStore.scanFile (arg: the path): a camera's file:// output gets a row.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// Each query returns one row holding the file's path in the DATA column, whatever the
			// projection asks for.
			c.addRow(new Object[] { file(uri).getPath() });
			return c;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Opens the file itself, read only, for code that reads the picture through the URI.
			return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			// Every row reports a generic image type, GIFs included.
			return "image/*";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Starts the stand-in server on the usual seed plus the given lines. */
	private static void seed(String lines) throws Exception {
		String seed = new String(Files.readAllBytes(Paths.get("stubs/server/seed.txt")), StandardCharsets.UTF_8);
		File file = File.createTempFile("seed", ".txt");
		// The temp seed file is removed when the JVM exits.
		file.deleteOnExit();
		Files.write(file.toPath(), (seed + lines).getBytes(StandardCharsets.UTF_8));
		System.setProperty("stubserver.seed", file.getPath());
		// Begins the server again so that it starts on the longer seed.
		AppRun.begin();
	}

	private static String server(String path) {
		// Fetches a page from the server directly, for checks that do not go through the app.
		return HttpConnect.checkServer("http://" + Utils.SERVER_HOST + ":25110/" + path);
	}

	/** Presses a button of the dialog shown last. */
	private static void press(int which) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Dialogs come either from the platform or from holoeverywhere, and each has its own
		// AlertDialog class; any other dialog type fails the cast.
		if (dialog instanceof android.app.AlertDialog) {
			((android.app.AlertDialog) dialog).getButton(which).performClick();
		} else {
			((org.holoeverywhere.app.AlertDialog) dialog).getButton(which).performClick();
		}
		// Lets the button's handler run before the caller checks.
		AppRun.idleFor(100);
	}


	/** The page the detail pager shows. */
	@SuppressWarnings("unchecked")
	private static View page(Activity detail) throws Exception {
		// A one-element array, because the lambda cannot assign a local variable.
		final View[] page = new View[1];
		assertTrue(AppRun.idleUntil(() -> {
			ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
			// Reads the adapter's private map from page position to view by reflection, and polls
			// because the pages are built after the activity starts.
			Field pages = BigImagePageAdapter.class.getDeclaredField("mTempList");
			pages.setAccessible(true);
			return (page[0] = ((Map<Integer, View>) pages.get(pager.getAdapter())).get(pager.getCurrentItem())) != null;
		}, 5000));
		return page[0];
	}

	/** A single tap as the finger gives it: down, up, then the double-tap time passes. */
	private static void tap(View v) throws Exception {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0);
		v.dispatchTouchEvent(down);
		MotionEvent up = MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 5, 5, 0);
		v.dispatchTouchEvent(up);
		// Both events go back to the MotionEvent pool once dispatched.
		down.recycle();
		up.recycle();
		// Waits past the double-tap time so that the single tap takes effect.
		AppRun.idleFor(400);
	}

	/** Writes a w x h JPEG of random pixels (which JPEG cannot make small). */
	private static void noise(File file, int w, int h) throws Exception {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		// A fixed seed writes the same file on every run.
		java.util.Random random = new java.util.Random(1);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// The bound 0x1000000 lets each pixel take any 24-bit RGB colour.
				image.setRGB(x, y, random.nextInt(0x1000000));
			}
		}
		ImageIO.write(image, "jpg", file);
	}

	/** Writes a w x h JPEG of one colour. */
	private static File jpeg(File file, int w, int h) throws Exception {
		// Creates the parent folders so that slot files under new folders can be written.
		file.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(200, 120, 40));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Written at quality 90; a plain colour like this makes a small file.
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Writes a one-pixel GIF. */
	private static File gif(File file) throws Exception {
		file.getParentFile().mkdirs();
		int[] bytes = { 'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0x80, 0, 0, 0xff, 0, 0, 0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0,
				2, 2, 0x44, 1, 0, 0x3b };
		try (FileOutputStream out = new FileOutputStream(file)) {
			for (int b : bytes) {
				// OutputStream.write(int) writes only the low eight bits, so values up to 0xff
				// fit.
				out.write(b);
			}
		}
		return file;
	}
}
