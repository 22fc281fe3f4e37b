/*
 * Edits an existing flea-market post: the Market passed in the intent supplies the stored
 * description and up to four cached images. Each cached image is copied into one of four fixed
 * posting files that stand for slots A to D. The user can replace a slot through the photo dialog,
 * camera or album and then the crop screen. The upload button shows only while slot A holds an
 * image and the description is non-empty. DataUpLoadTask sends the four posting files with the
 * text, retries on its own and then asks the user. The posting files on disk, filepath_string and
 * the two gate flags are the shared state that ties the dialog, activity results, crop step and
 * upload together.
 */
package kr.co.dortadex.fringej;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.facebook.android.Util;
import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.dortadex.cropimage.CropImageActivity;
import com.dortadex.cropimage.savestate.SaveState;
import com.dortadex.cropimage.savestate.SaveStatePreference;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import kr.co.dortadex.fringej.dialog.Photo_DialogFragment;
import kr.co.dortadex.fringej.model.Market;
import kr.co.dortadex.fringej.model.UserInfo;
import kr.co.dortadex.fringej.model.UserSession;
import kr.co.dortadex.fringej.setting.MarketModifyPostUpload;
import kr.co.dortadex.fringej.util.DeCodeUtils;
import kr.co.dortadex.fringej.util.NetworkCheck;
import kr.co.dortadex.fringej.util.RecycleUtils;
import kr.co.dortadex.fringej.util.ScalingUtilities;
import kr.co.dortadex.fringej.util.Utils;
import kr.co.dortadex.fringej.widget.CustomToast;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;

public class WriteActivity_MarketModify extends Activity {

	public static final String TAG = "WriteActivity_MarketModify";

	private ImageView mActionBar_IvUpload;

	/**
	 * Image views for slots A to D; slot A is the one that decides whether the post can be
	 * uploaded.
	 */
	private ImageView a_image;
	private ImageView b_image;
	private ImageView c_image;
	private ImageView d_image;

	/**
	 * Placeholder texts over each slot, hidden once the slot shows an image and made visible again
	 * when the slot is cleared.
	 */
	private TextView a_tv_text;
	private TextView b_tv_text;
	private TextView c_tv_text;
	private TextView d_tv_text;

	private EditText et_description;

	/**
	 * Posting file path of the slot being picked, cropped or deleted; onActivityResult and the
	 * delete listener use it to know which slot a result belongs to.
	 */
	private String filepath_string;

	private String email;
	private String cid;
	private String description;
	private String mid;

	private DisplayMetrics outMetrics;

	/**
	 * The two gates read by isVisibleButton: slot A has an image, and the description is not
	 * empty.
	 */
	private boolean isAImage;
	private boolean isDescriptionLength;

	/**
	 * Number of automatic upload retries made so far; onPostExecute stops retrying and asks the
	 * user once it reaches 3.
	 */
	private int mServerConnCount;

	/**
	 * Latest upload task, replaced on every retry so onBackPressed cancels the one that is
	 * actually running.
	 */
	private DataUpLoadTask upload;

	private UserInfo mUserInfo;

	private Market mMarket;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.write_market);

		// The title-bar spinner stays off until an upload begins in onPreExecute.
		setSupportProgressBarIndeterminateVisibility(false);

		// Stale posting files are deleted only on a fresh start; after recreation they hold the
		// user's picks and are redrawn further down.
		if (savedInstanceState == null)
			removeTempFile();

		// Fetch a handle to the Action Bar.
		final ActionBar ab = getSupportActionBar();
		ab.setBackgroundDrawable(getResources().getDrawable(
				R.color.Pistachio_Color));

		LayoutInflater mInflater;
		View customActionBar;
		mInflater = LayoutInflater.from(this);

		customActionBar = mInflater.inflate(R.layout.custom_actionbar_writing,
				null);

		ImageView mActionBar_IvMenuBar = (ImageView) customActionBar
				.findViewById(R.id.iv_menubar);
		mActionBar_IvUpload = (ImageView) customActionBar
				.findViewById(R.id.iv_upload);
		TextView mActionBar_TvTitle = (TextView) customActionBar
				.findViewById(R.id.tv_title);

		mActionBar_IvUpload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String message = null;

				// The description is checked before the image, so when both are missing the user
				// sees only the description message.
				if (!isDescriptionLength)
					message = getString(R.string.text_write_must_description);
				else {
					// Only when both checks pass does the upload start, and the button is hidden
					// first so a second tap cannot launch another task while this one runs.
					if (!isAImage)
						message = getString(R.string.text_write_must_mainImage);
					else {
						// 이미지, 글

						setGoneButton();

						// Focus is cleared and the soft keyboard hidden so the keyboard is out of
						// the way during the upload.
						if (et_description.isFocused()) {
							et_description.clearFocus();

							InputMethodManager imm = (InputMethodManager) et_description
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									et_description.getWindowToken(), 0);
						}

						// Session data and the text are copied into fields at tap time because
						// onPreExecute builds the upload request from these fields.
						mUserInfo = UserSession
								.restore(WriteActivity_MarketModify.this);
						email = mUserInfo.email;
						cid = String.valueOf(mMarket.idx);
						description = et_description.getText().toString();

						// Each user-started upload begins with a fresh retry budget.
						mServerConnCount = 0;
						upload = new DataUpLoadTask();
						upload.execute();

					}

				}

				if (message != null) {
					Toast.makeText(getApplicationContext(), message,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		mActionBar_IvMenuBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// 사용할 타이틀 설정해주고..
		mActionBar_TvTitle.setText(R.string.text_Flea_market);

		ab.setCustomView(customActionBar);

		// 홈 아이콘 사용 가능하게 하는 것, 기본적으로 true, 즉 클릭가능
		ab.setDisplayShowHomeEnabled(false);
		// 타이틀 디스플레이 사용 여부 ( true면 어플리케이션 이름이 나옴 )
		ab.setDisplayShowTitleEnabled(false);

		ab.setDisplayShowCustomEnabled(true); // default는 false, true 해야 타이틀

		// Screen metrics are cached for getDisplaySizeScale, which scales every slot image to the
		// screen width.
		outMetrics = Utils.getDisplayMetrics(this);

		a_image = (ImageView) findViewById(R.id.a_image);
		b_image = (ImageView) findViewById(R.id.b_image);
		c_image = (ImageView) findViewById(R.id.c_image);
		d_image = (ImageView) findViewById(R.id.d_image);

		a_tv_text = (TextView) findViewById(R.id.a_tv_text);
		b_tv_text = (TextView) findViewById(R.id.b_tv_text);
		c_tv_text = (TextView) findViewById(R.id.c_tv_text);
		d_tv_text = (TextView) findViewById(R.id.d_tv_text);

		et_description = (EditText) findViewById(R.id.et_description);
		et_description.addTextChangedListener(mDescriptionWatcher);

		Intent intent = getIntent();

		// The post to edit arrives as a Market parcel under "market" inside the "bundle" extra; if
		// it is null the screen finishes without filling any slot.
		Bundle bundle = intent.getBundleExtra("bundle");
		mMarket = bundle.getParcelable("market");

		File a_filePath = null;
		File b_filePath = null;
		File c_filePath = null;
		File d_filePath = null;

		if (mMarket == null)
			finish();
		else {
			// Image map keys 0 to 3 stand for slots A to D, and each value is looked up as a key
			// in the image loader's disc cache to find the cached file.
			DiscCacheAware discCache = ImageLoader.getInstance()
					.getDiscCache();
			MemoryCacheAware<String, Bitmap> mMemoryCache = ImageLoader
					.getInstance().getMemoryCache();
			if (mMarket.getImageMap().get(0) != null)
				a_filePath = discCache.get(mMarket.getImageMap().get(0));
			if (mMarket.getImageMap().get(1) != null)
				b_filePath = discCache.get(mMarket.getImageMap().get(1));
			if (mMarket.getImageMap().get(2) != null)
				c_filePath = discCache.get(mMarket.getImageMap().get(2));
			if (mMarket.getImageMap().get(3) != null)
				d_filePath = discCache.get(mMarket.getImageMap().get(3));

			/******************* File to Bitmap ***/
			if (a_filePath != null && a_filePath.exists()) {
				// The cached image is decoded and re-encoded as JPEG at quality 100 into the slot
				// A posting file. Only when compress reports success are the cache file and its
				// memory-cache entry removed, so the next load of that URL cannot be served from
				// the old cached copy.
				Bitmap bitmap = BitmapFactory.decodeFile(a_filePath
						.getAbsolutePath());
				try {
					FileOutputStream out = new FileOutputStream(
							Photo_DialogFragment.OUT_POSTING_A_FILEPATH);
					if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
						a_filePath.delete();
						MemoryCacheUtil.removeFromCache(
								mMarket.getImageMap().get(0), mMemoryCache);
					}
					ScalingUtilities.closeSilently(out);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// Scaling happens after the file is written, so the posting file keeps the decoded
				// size and only the on-screen copy is resized.
				bitmap = getDisplaySizeScale(bitmap);

				a_image.setImageBitmap(bitmap);
				// Only slot A sets isAImage; slots B to D below follow the same copy steps without
				// touching the flag.
				isAImage = true;
				if (a_tv_text.getVisibility() == View.VISIBLE) {
					a_tv_text.setVisibility(View.GONE);
				}
			}
			// Same copy, evict and display steps as slot A, for key 1 and the B posting file.
			if (b_filePath != null && b_filePath.exists()) {

				Bitmap bitmap = BitmapFactory.decodeFile(b_filePath
						.getAbsolutePath());
				try {
					FileOutputStream out = new FileOutputStream(
							Photo_DialogFragment.OUT_POSTING_B_FILEPATH);
					if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
						b_filePath.delete();
						MemoryCacheUtil.removeFromCache(
								mMarket.getImageMap().get(1), mMemoryCache);
					}
					ScalingUtilities.closeSilently(out);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				bitmap = getDisplaySizeScale(bitmap);

				b_image.setImageBitmap(bitmap);
				if (b_tv_text.getVisibility() == View.VISIBLE) {
					b_tv_text.setVisibility(View.GONE);
				}
			}
			// Same steps for key 2 and the C posting file.
			if (c_filePath != null && c_filePath.exists()) {

				Bitmap bitmap = BitmapFactory.decodeFile(c_filePath
						.getAbsolutePath());
				try {
					FileOutputStream out = new FileOutputStream(
							Photo_DialogFragment.OUT_POSTING_C_FILEPATH);
					if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
						c_filePath.delete();
						MemoryCacheUtil.removeFromCache(
								mMarket.getImageMap().get(2), mMemoryCache);
					}
					ScalingUtilities.closeSilently(out);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				bitmap = getDisplaySizeScale(bitmap);

				c_image.setImageBitmap(bitmap);
				if (c_tv_text.getVisibility() == View.VISIBLE) {
					c_tv_text.setVisibility(View.GONE);
				}
			}

			// Same steps for key 3 and the D posting file.
			if (d_filePath != null && d_filePath.exists()) {

				Bitmap bitmap = BitmapFactory.decodeFile(d_filePath
						.getAbsolutePath());
				try {
					FileOutputStream out = new FileOutputStream(
							Photo_DialogFragment.OUT_POSTING_D_FILEPATH);
					if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
						d_filePath.delete();
						MemoryCacheUtil.removeFromCache(
								mMarket.getImageMap().get(3), mMemoryCache);
					}
					ScalingUtilities.closeSilently(out);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				bitmap = getDisplaySizeScale(bitmap);

				d_image.setImageBitmap(bitmap);
				if (d_tv_text.getVisibility() == View.VISIBLE) {
					d_tv_text.setVisibility(View.GONE);
				}
			}

			// After recreation the slots are redrawn from the posting files kept from before.
			if (savedInstanceState != null) {
				// The compound OR keeps isAImage true if the cached-image branch above already set
				// it. Because the first create deleted those cache files, on recreation this call
				// is usually what restores slot A.
				isAImage |= showPostingFile(Photo_DialogFragment.OUT_POSTING_A_FILEPATH, a_image, a_tv_text);
				showPostingFile(Photo_DialogFragment.OUT_POSTING_B_FILEPATH, b_image, b_tv_text);
				showPostingFile(Photo_DialogFragment.OUT_POSTING_C_FILEPATH, c_image, c_tv_text);
				showPostingFile(Photo_DialogFragment.OUT_POSTING_D_FILEPATH, d_image, d_tv_text);
			}

			// The post's thumbnail is evicted from both caches too, so a fresh thumbnail is
			// fetched after the edit.
			File mThumbnailPath = discCache.get(mMarket.thumb);
			if(mThumbnailPath.exists()){
				mThumbnailPath.delete();
				MemoryCacheUtil.removeFromCache(mMarket.thumb, mMemoryCache);
			}
			
			// The flag is set from the stored text before setText; the text watcher then
			// recomputes it from the same text.
			isDescriptionLength = mMarket.description.length() > 0;

			// The stored description is always shown; the upload button stays hidden until both
			// flags hold.
			et_description.setText(mMarket.description);
			// One explicit check sets the initial button state from both flags.
			if (isVisibleButton()){
				setVisibleButton();
			} else
				setGoneButton();
		}

	}

	private void setVisibleButton() {
		mActionBar_IvUpload.setVisibility(View.VISIBLE);
	}

	private void setGoneButton() {
		mActionBar_IvUpload.setVisibility(View.GONE);
	}

	/**
	 * Single rule for the upload button: slot A must hold an image and the description must be
	 * non-empty. Every place that changes either flag calls this afterwards.
	 */
	public boolean isVisibleButton() {
		return isAImage && isDescriptionLength;
	}

	/**
	 * Redraws one slot from its posting file and reports whether it did. A missing or undecodable
	 * file makes decodeFile return null, and the slot is then left untouched.
	 */
	private boolean showPostingFile(String path, ImageView image, TextView text) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null)
			return false;
		image.setImageBitmap(getDisplaySizeScale(bitmap));
		text.setVisibility(View.GONE);
		return true;
	}

	private void showDialog(String string) {

		// The target slot is remembered before the dialog opens, because the later delete callback
		// and activity results carry no slot of their own.
		filepath_string = string;
		final Photo_DialogFragment edit_dialog = Photo_DialogFragment
				.newInstance(string, null, true);
		edit_dialog
				.setDeleteListener(new Photo_DialogFragment.DeleteListener() {

					@Override
					public void deleteDismiss() {

						// Only slot A clears isAImage, because slot A is the one required image;
						// clearing B, C or D only removes that file and checks the button again.
						if (filepath_string
								.equals(Photo_DialogFragment.OUT_POSTING_A_FILEPATH)) {
							isAImage = false;
							a_tv_text.setVisibility(View.VISIBLE);
							a_image.setImageDrawable(null);
							File posting_a = new File(
									Photo_DialogFragment.OUT_POSTING_A_FILEPATH);
							if (posting_a.exists()) {
								posting_a.delete();
								Utils.Log("file.delete()");
							}
							setGoneButton();
						} else if (filepath_string
								.equals(Photo_DialogFragment.OUT_POSTING_B_FILEPATH)) {
							b_tv_text.setVisibility(View.VISIBLE);
							b_image.setImageDrawable(null);
							File posting_b = new File(
									Photo_DialogFragment.OUT_POSTING_B_FILEPATH);
							if (posting_b.exists()) {
								posting_b.delete();
								Utils.Log("file.delete()");
							}
							if (isVisibleButton())
								setVisibleButton();
							else
								setGoneButton();
						} else if (filepath_string
								.equals(Photo_DialogFragment.OUT_POSTING_C_FILEPATH)) {
							c_tv_text.setVisibility(View.VISIBLE);
							c_image.setImageDrawable(null);
							File posting_c = new File(
									Photo_DialogFragment.OUT_POSTING_C_FILEPATH);
							if (posting_c.exists()) {
								posting_c.delete();
								Utils.Log("file.delete()");
							}
							if (isVisibleButton())
								setVisibleButton();
							else
								setGoneButton();
						} else if (filepath_string
								.equals(Photo_DialogFragment.OUT_POSTING_D_FILEPATH)) {
							d_tv_text.setVisibility(View.VISIBLE);
							d_image.setImageDrawable(null);
							File posting_d = new File(
									Photo_DialogFragment.OUT_POSTING_D_FILEPATH);
							if (posting_d.exists()) {
								posting_d.delete();
								Utils.Log("file.delete()");
							}
							if (isVisibleButton())
								setVisibleButton();
							else
								setGoneButton();

						}

					}
				});

		// The fragment's dialog may not exist yet at this point, so outside-touch cancelling is
		// turned off only when one is returned.
		final Dialog dialog = edit_dialog.getDialog();
		if (dialog != null)
			dialog.setCanceledOnTouchOutside(false);

		edit_dialog.show(getSupportFragmentManager());
	}

	/**
	 * Click handlers for the four slots, each opening the photo dialog for its own posting file;
	 * each takes the tapped View as its only parameter.
	 */
	public void clickphotoA(View v) {
		showDialog(Photo_DialogFragment.OUT_POSTING_A_FILEPATH);
	}

	public void clickphotoB(View v) {
		showDialog(Photo_DialogFragment.OUT_POSTING_B_FILEPATH);

	}

	public void clickphotoC(View v) {
		showDialog(Photo_DialogFragment.OUT_POSTING_C_FILEPATH);
	}

	public void clickphotoD(View v) {
		showDialog(Photo_DialogFragment.OUT_POSTING_D_FILEPATH);
	}

	/**
	 * Toggles the tapped share icon: the view's selected flag and its pressed or normal drawable
	 * are flipped together, so the image always matches the flag.
	 */
	public void clickSNS(View v) {
		if (v instanceof ImageView) {
			ImageView iv = (ImageView) v;
			switch (iv.getId()) {
			case R.id.iconfacebook:
				if (iv.isSelected()) {
					iv.setSelected(false);
					iv.setImageResource(R.drawable.writing_f_n);
				} else {
					iv.setSelected(true);
					iv.setImageResource(R.drawable.writing_f_p);
				}
				break;
			case R.id.icontwitter:
				if (iv.isSelected()) {
					iv.setSelected(false);
					iv.setImageResource(R.drawable.writing_t_n);
				} else {
					iv.setSelected(true);
					iv.setImageResource(R.drawable.writing_t_p);
				}
				break;
			case R.id.iconpinterest:

				if (iv.isSelected()) {
					iv.setSelected(false);
					iv.setImageResource(R.drawable.writing_p_n);
				} else {
					iv.setSelected(true);
					iv.setImageResource(R.drawable.writing_p_p);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any non-OK result, whether from camera, album or crop, clears the slot named by
		// filepath_string and deletes its posting file. For slot A this also drops isAImage and
		// hides the button.
		if (resultCode != RESULT_OK) {

			if (filepath_string
					.equals(Photo_DialogFragment.OUT_POSTING_A_FILEPATH)) {
				isAImage = false;
				a_tv_text.setVisibility(View.VISIBLE);
				a_image.setImageDrawable(null);
				File posting_a = new File(
						Photo_DialogFragment.OUT_POSTING_A_FILEPATH);
				if (posting_a.exists()) {
					posting_a.delete();
					Utils.Log("file.delete()");
				}

				setGoneButton();
			} else if (filepath_string
					.equals(Photo_DialogFragment.OUT_POSTING_B_FILEPATH)) {
				b_tv_text.setVisibility(View.VISIBLE);
				b_image.setImageDrawable(null);
				File posting_b = new File(
						Photo_DialogFragment.OUT_POSTING_B_FILEPATH);
				if (posting_b.exists()) {
					posting_b.delete();
					Utils.Log("file.delete()");
				}
				if (isVisibleButton())
					setVisibleButton();
				else
					setGoneButton();
			} else if (filepath_string
					.equals(Photo_DialogFragment.OUT_POSTING_C_FILEPATH)) {
				c_tv_text.setVisibility(View.VISIBLE);
				c_image.setImageDrawable(null);
				File posting_c = new File(
						Photo_DialogFragment.OUT_POSTING_C_FILEPATH);
				if (posting_c.exists()) {
					posting_c.delete();
					Utils.Log("file.delete()");
				}
				if (isVisibleButton())
					setVisibleButton();
				else
					setGoneButton();
			} else if (filepath_string
					.equals(Photo_DialogFragment.OUT_POSTING_D_FILEPATH)) {
				d_tv_text.setVisibility(View.VISIBLE);
				d_image.setImageDrawable(null);
				File posting_d = new File(
						Photo_DialogFragment.OUT_POSTING_D_FILEPATH);
				if (posting_d.exists()) {
					posting_d.delete();
					Utils.Log("file.delete()");
				}
				if (isVisibleButton())
					setVisibleButton();
				else
					setGoneButton();
			}
		} else {
			
			FileOutputStream out = null;
			int width = 0;
			int height = 0;
			Bitmap photo = null;
			
			// The camera case has no break and falls into the album case, so both share the
			// decode, write-back and crop steps below.
			switch (requestCode) {
			case Photo_DialogFragment.PICK_FROM_CAMERA:
				
			case Photo_DialogFragment.PICK_FROM_ALBUM:

				width = getResources().getDimensionPixelSize(
						R.dimen.destination_width);
				height = (int) (width * 1.5);

				// picked from the gallery: decode from the returned uri
				if (requestCode == Photo_DialogFragment.PICK_FROM_ALBUM) {
					// For an album pick the image comes from the returned content URI. A failed
					// decode leaves photo null, which is logged below and skips the crop step.
					Uri mImageCaptureUri = data.getData();

					try {
						photo = DeCodeUtils
								.decodeUri(this, mImageCaptureUri);

					} catch (OutOfMemoryError e) {
						Log.e("test", "OutOfMemoryError");
					} catch (Exception e) {

					}

				}

				// taken with the camera: decode the file and apply its exif rotation
				if (requestCode == Photo_DialogFragment.PICK_FROM_CAMERA) {

					// For a camera shot the image was written to the slot's posting path. Its EXIF
					// orientation is turned into degrees (ORIENTATION_ROTATE_90 becomes 90) and
					// applied with rotate.
					try {
						photo = DeCodeUtils.decodeFile(
								new File(filepath_string));

						int orientation = getOrientation(new File(
								filepath_string).getPath());

						photo = rotate(photo, orientation);

					} catch (OutOfMemoryError e) {
						Log.e("test", "OutOfMemoryError");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// The decoded, and for the camera rotated, bitmap is written back over the slot
				// file so the crop screen reads upright pixels. If the write fails the method
				// returns before any crop starts.
				if (photo != null) {

					try {
						out = new FileOutputStream(filepath_string);
						photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.flush();
					} catch (Exception e) {
						Log.e("WriteActivity_MarketModify",
								requestCode + " : " + e.toString());
						return;
					} finally {
						ScalingUtilities.closeSilently(out);
					}

					// The crop screen is told which slot file to work on through the "file" extra;
					// a path matching none of the four adds no extra.
					Intent intent = new Intent(this, CropImageActivity.class);

					if (filepath_string
							.equals(Photo_DialogFragment.OUT_POSTING_A_FILEPATH)) {
						intent.putExtra("file", "posting_a");
					} else if (filepath_string
							.equals(Photo_DialogFragment.OUT_POSTING_B_FILEPATH)) {
						intent.putExtra("file", "posting_b");
					} else if (filepath_string
							.equals(Photo_DialogFragment.OUT_POSTING_C_FILEPATH)) {
						intent.putExtra("file", "posting_c");
					} else if (filepath_string
							.equals(Photo_DialogFragment.OUT_POSTING_D_FILEPATH)) {
						intent.putExtra("file", "posting_d");
					}

					// Minimum crop size passed to the crop screen, 225 by 150, a 3:2 ratio.
					intent.putExtra("profile_minwidth", 225);
					intent.putExtra("profile_minheight", 150);
					startActivityForResult(intent, Photo_DialogFragment.CROP_FROM_CAMERA);

				} else {
					Log.e("WriteActivity_MarketModify",
							"Bitmap is null");
				}

				break;

			// After a successful crop the slot file holds the cropped image. The path is saved
			// into SaveStatePreference for that slot, then decoded, scaled and shown. Only slot A
			// sets isAImage.
			case Photo_DialogFragment.CROP_FROM_CAMERA:

				if (filepath_string
						.equals(Photo_DialogFragment.OUT_POSTING_A_FILEPATH)) {

					isAImage = true;

					SaveState saveState = SaveStatePreference
							.restore(getApplicationContext());
					saveState.aImagePath = filepath_string;
					SaveStatePreference.save(saveState,
							getApplicationContext());

					BitmapFactory.Options op = new BitmapFactory.Options();
					// Slot A is decoded with density scaling turned off; slots B to D use the
					// default decode.
					op.inScaled = false;
					Bitmap croppedBitmap = BitmapFactory.decodeFile(
							saveState.aImagePath, op);

					croppedBitmap = getDisplaySizeScale(croppedBitmap);

					a_image.setImageBitmap(croppedBitmap);

					if (a_tv_text.getVisibility() == View.VISIBLE) {
						a_tv_text.setVisibility(View.GONE);
					}

				} else if (filepath_string
						.equals(Photo_DialogFragment.OUT_POSTING_B_FILEPATH)) {
					Utils.Log("filepath_string=" + filepath_string);

					SaveState saveState = SaveStatePreference
							.restore(getApplicationContext());
					saveState.bImagePath = filepath_string;
					SaveStatePreference.save(saveState,
							getApplicationContext());

					Bitmap croppedBitmap = BitmapFactory
							.decodeFile(saveState.bImagePath);

					croppedBitmap = getDisplaySizeScale(croppedBitmap);

					b_image.setImageBitmap(croppedBitmap);

					if (b_tv_text.getVisibility() == View.VISIBLE) {
						b_tv_text.setVisibility(View.GONE);
					}

				} else if (filepath_string
						.equals(Photo_DialogFragment.OUT_POSTING_C_FILEPATH)) {

					SaveState saveState = SaveStatePreference
							.restore(getApplicationContext());
					saveState.cImagePath = filepath_string;
					SaveStatePreference.save(saveState,
							getApplicationContext());

					Bitmap croppedBitmap = BitmapFactory
							.decodeFile(saveState.cImagePath);

					croppedBitmap = getDisplaySizeScale(croppedBitmap);

					c_image.setImageBitmap(croppedBitmap);

					if (c_tv_text.getVisibility() == View.VISIBLE) {
						c_tv_text.setVisibility(View.GONE);
					}

				} else if (filepath_string
						.equals(Photo_DialogFragment.OUT_POSTING_D_FILEPATH)) {

					SaveState saveState = SaveStatePreference
							.restore(getApplicationContext());
					saveState.dImagePath = filepath_string;
					SaveStatePreference.save(saveState,
							getApplicationContext());

					Bitmap croppedBitmap = BitmapFactory
							.decodeFile(saveState.dImagePath);

					croppedBitmap = getDisplaySizeScale(croppedBitmap);

					d_image.setImageBitmap(croppedBitmap);

					if (d_tv_text.getVisibility() == View.VISIBLE) {
						d_tv_text.setVisibility(View.GONE);
					}

				}

				
				// The button state is recomputed after any crop, since a crop on slot A can make
				// the post uploadable.
				if (isVisibleButton()) {
					setVisibleButton();
				} else {
					setGoneButton();
				}

				break;
			}
		}

	}

	/**
	 * Stretches a bitmap narrower than the screen up to the full screen width while keeping its
	 * aspect ratio, with the height capped at 2048 px. For example, 540 by 960 on a 1080 px wide
	 * screen gives a scale of 2.0 and 1080 by 1920; 540 by 1200 would become 2400 tall and is
	 * clamped to 2048, with the width cut by the same ratio. Bitmaps as wide as the screen or wider
	 * are returned unchanged.
	 */
	public Bitmap getDisplaySizeScale(Bitmap photo) {
		if (photo.getWidth() < outMetrics.widthPixels) {
			float fScale = (float) outMetrics.widthPixels / photo.getWidth();
			if (fScale > 0) {
				int displayHeight = (int) (photo.getHeight() * fScale);
				int displayWidth = outMetrics.widthPixels;
				if (displayHeight >= 2048) {
					displayHeight = 2048;
					displayWidth = Math.max(1, (int) (photo.getWidth() * 2048f / photo.getHeight()));
				}
				photo = Bitmap.createScaledBitmap(photo,
						displayWidth, displayHeight, true);
			}
		}
		return photo;
	}

	public Bitmap rotate(Bitmap bitmap, int degrees) {
		if (degrees != 0 && bitmap != null) {
			Matrix m = new Matrix();
			// Rotation is about the bitmap's center, and createBitmap sizes the result to the
			// rotated bounds, so a 90 degree turn swaps width and height.
			m.setRotate(degrees, (float) bitmap.getWidth() / 2,
					(float) bitmap.getHeight() / 2);

			try {
				Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), m, true);
				// createBitmap can return the same object; recycling it then would destroy the
				// result, so the source is freed only when a distinct copy came back.
				if (bitmap != converted) {
					bitmap.recycle();
					bitmap = converted;
				}
			} catch (OutOfMemoryError ex) {
				// 메모리가 부족하여 회전을 시키지 못할 경우 그냥 원본을 반환합니다.
				ex.printStackTrace();
			}
		}
		return bitmap;
	}

	private int getOrientation(Context context, Uri photoUri) {
		// Reads the orientation column for a content URI from MediaStore. If the query does not
		// yield exactly one row, the method returns -1.
		Cursor cursor = context.getContentResolver().query(photoUri,
				new String[] { android.provider.MediaStore.Images.ImageColumns.ORIENTATION },
				null, null, null);

		if (cursor.getCount() != 1) {
			return -1;
		}

		cursor.moveToFirst();
		return cursor.getInt(0);
	}

	private int getOrientation(String path) {
		int degree = 0;
		try {
			// A missing orientation tag counts as normal and maps to 0; an unreadable file is
			// logged and also gives 0, so no rotation is applied.
			ExifInterface exif = new ExifInterface(path);
			degree = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			degree = exifOrientationToDegrees(degree);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return degree;
	}

	public int exifOrientationToDegrees(int exifOrientation) {
		// Only the three pure rotations map to degrees; every other EXIF value, including the
		// mirrored ones, gives 0.
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return 0;
	}

	private class DataUpLoadTask extends
			AsyncTask<Void, Void, String> {

		/**
		 * Upload request built on the main thread in onPreExecute and sent from doInBackground.
		 */
		private MarketModifyPostUpload imgUpLoad;

		/**
		 * Retry button of the failure dialog: starts a new task with the retry count back at 0, so
		 * another round of automatic retries follows.
		 */
		private DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mServerConnCount = 0;

				upload = new DataUpLoadTask();
				upload.execute();
			}
		};

		/**
		 * Cancel button of the failure dialog: no upload runs, and the button is shown again so
		 * the user can retry by hand.
		 */
		private DialogInterface.OnClickListener CancelClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				setVisibleButton();
			}
		};

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			WriteActivity_MarketModify.this
					.setSupportProgressBarIndeterminateVisibility(true);
			// All four posting paths are always passed. Slots the user left empty simply have no
			// file on disk at those paths.
			imgUpLoad = new MarketModifyPostUpload(email,
					cid, Photo_DialogFragment.OUT_POSTING_A_FILEPATH,
					Photo_DialogFragment.OUT_POSTING_B_FILEPATH,
					Photo_DialogFragment.OUT_POSTING_C_FILEPATH,
					Photo_DialogFragment.OUT_POSTING_D_FILEPATH, description);

			Utils.Log(imgUpLoad.toString());

		}

		@Override
		protected String doInBackground(Void... params) {
			// The network send runs off the main thread; its raw result string is handed to
			// onPostExecute.
			String result = imgUpLoad.newSendData();

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			setSupportProgressBarIndeterminateVisibility(false);

			Utils.Log("Market 글쓰기 서버요청에 대한 결과값=" + result);

			// The raw server result is mapped to a code string, and each branch below compares
			// against one of those codes.
			final String message = Utils.ServerResponseToastMessage(
					getApplicationContext(), result);

			// RESP_003 counts as success: the posting files are removed and success_message
			// finishes the screen after a delay.
			if (message.equals("RESP_003")) {
				success_message();

				removeTempFile();

			} else if (message.equals("CLIENT_RESP_001_AFILESIZE")) {

				// Size failures for slots A to D each show their own alert. They are not retried,
				// and the upload button stays hidden.
				Util.showAlert(
						WriteActivity_MarketModify.this,
						"",
						WriteActivity_MarketModify.this
								.getString(R.string.text_Write_ClientFailed_RESP_001_AFILESIZE));
			} else if (message.equals("CLIENT_RESP_001_BFILESIZE")) {

				Util.showAlert(
						WriteActivity_MarketModify.this,
						"",
						WriteActivity_MarketModify.this
								.getString(R.string.text_Write_ClientFailed_RESP_001_BFILESIZE));
			} else if (message.equals("CLIENT_RESP_001_CFILESIZE")) {

				Util.showAlert(
						WriteActivity_MarketModify.this,
						"",
						WriteActivity_MarketModify.this
								.getString(R.string.text_Write_ClientFailed_RESP_001_CFILESIZE));
			} else if (message.equals("CLIENT_RESP_001_DFILESIZE")) {

				Util.showAlert(
						WriteActivity_MarketModify.this,
						"",
						WriteActivity_MarketModify.this
								.getString(R.string.text_Write_ClientFailed_RESP_001_DFILESIZE));
			} else {

				Utils.Log("mServerConnCount = " + mServerConnCount);

				// Any other result is retried automatically while the count is below 3. Failures
				// at counts 0, 1 and 2 raise it to 1, 2 and 3, so the fourth failed attempt opens
				// the dialog.
				if (mServerConnCount == 3) {

					String text_resource = message;

					// When the device reports no network, a network-failure text replaces the
					// server message.
					if (!NetworkCheck
							.IsNetworkAvailable(getApplicationContext()))
						text_resource = getString(R.string.text_NetworkFailed);

					AlertDialog.Builder builder = new AlertDialog.Builder(
							WriteActivity_MarketModify.this);
					builder.setPositiveButton(R.string.text_re_request,
							OkListener);
					builder.setNegativeButton(android.R.string.cancel,
							CancelClickListener);
					builder.setMessage(text_resource);
					builder.show();

				} else {
					mServerConnCount++;

					upload = new DataUpLoadTask();
					upload.execute();
				}
			}
		}

		/**
		 * Shows a completion image toast, then waits 2500 ms before leaving so the toast can be
		 * seen.
		 */
		private void success_message() {

			CustomToast.makeText_Image(getApplicationContext(),
					R.drawable.writing_popup_complete).show();

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					// Clearing the text fires the watcher, which hides the upload button during
					// the delay.
					et_description.setText("");

					removeTempFile();

					// The starting intent is returned with "modify" set to true, so the caller
					// gets back its original extras along with the edit flag.
					Intent intent = getIntent();
					intent.putExtra("modify", true);
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.push_right_out,
							R.anim.push_right_in);

				}
			}, 2500);

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.Log("onDestroy");

		// Bitmaps held by the four slot views are released when the screen is destroyed.
		outMetrics = null;

		RecycleUtils.recursiveRecycle(a_image);
		RecycleUtils.recursiveRecycle(b_image);
		RecycleUtils.recursiveRecycle(c_image);
		RecycleUtils.recursiveRecycle(d_image);
	}

	@Override
	public void onBackPressed() {
		// The superclass call finishes the activity first. The running upload is then cancelled
		// and the slot target cleared, so late callbacks find no slot.
		super.onBackPressed();
		Utils.Log("onBackPressed");
		if (upload != null) {
			if (upload.getStatus() == AsyncTask.Status.RUNNING) {
				upload.cancel(true);
				upload = null;
			}
		}

		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
		filepath_string = null;

		// Deleting the posting files and clearing the saved crop paths run on a background thread,
		// keeping file work off the main thread during the exit.
		new Thread(new Runnable() {
			public void run() {
				removeTempFile();
				SaveStatePreference
						.clear(WriteActivity_MarketModify.this.getApplicationContext());
			}
		}).start();

	}

	/**
	 * Deletes the four fixed posting files. This runs on a fresh create as well, so files left by an
	 * earlier write or edit screen do not leak into this post.
	 */
	private void removeTempFile() {

		if (Photo_DialogFragment.posting_file_a.exists())
			Photo_DialogFragment.posting_file_a.delete();

		if (Photo_DialogFragment.posting_file_b.exists())
			Photo_DialogFragment.posting_file_b.delete();

		if (Photo_DialogFragment.posting_file_c.exists())
			Photo_DialogFragment.posting_file_c.delete();

		if (Photo_DialogFragment.posting_file_d.exists())
			Photo_DialogFragment.posting_file_d.delete();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The slot target must survive recreation while the camera, album or crop screen is in
		// front, because the result that comes back names no slot.
		outState.putString("filePath", filepath_string);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// This runs after onCreate, so the slot decoded here replaces whatever showPostingFile
		// drew for it. TextUtils.isEmpty treats null and "" alike, so nothing is redrawn when no
		// slot was active.
		filepath_string = savedInstanceState.getString("filePath");
		Utils.Log("onRestoreInstanceState filepath_string=" + filepath_string);

		if (!TextUtils.isEmpty(filepath_string)) {

			// The file is decoded at full size with no display scaling, unlike the other paths
			// that fill a slot.
			File file = new File(filepath_string);
			Bitmap bitmap = DeCodeUtils.decodeFile(file);

			if (filepath_string
					.equals(Photo_DialogFragment.OUT_POSTING_A_FILEPATH)) {
				a_image.setImageBitmap(bitmap);

			} else if (filepath_string
					.equals(Photo_DialogFragment.OUT_POSTING_B_FILEPATH)) {
				b_image.setImageBitmap(bitmap);

			} else if (filepath_string
					.equals(Photo_DialogFragment.OUT_POSTING_C_FILEPATH)) {
				c_image.setImageBitmap(bitmap);
			

			} else if (filepath_string
					.equals(Photo_DialogFragment.OUT_POSTING_D_FILEPATH)) {

				d_image.setImageBitmap(bitmap);
			

			}

		}

	}

	/**
	 * Redraws at most one slot from the crop paths saved in SaveStatePreference, taking the first
	 * non-empty path in A, B, C, D order.
	 */
	private void reloadImage() {
		SaveState saveState = SaveStatePreference
				.restore(getApplicationContext());

		if (!TextUtils.isEmpty(saveState.aImagePath)) {

			Bitmap beforeBitmap = null;
			if (a_image.getDrawable() != null)
				beforeBitmap = ((BitmapDrawable) a_image
						.getDrawable()).getBitmap();

			Bitmap croppedBitmap;
			try {
				croppedBitmap = BitmapFactory
						.decodeFile(saveState.aImagePath);
			} catch (OutOfMemoryError e) {
				return;
			}

			// The new bitmap is set before the old one is recycled, so the view never draws a
			// recycled bitmap. If decoding runs out of memory the method returns and the old image
			// stays.
			a_image.setImageBitmap(croppedBitmap);

			if (beforeBitmap != null)
				beforeBitmap.recycle();

		} else if (!TextUtils.isEmpty(saveState.bImagePath)) {

			Bitmap beforeBitmap = null;
			if (b_image.getDrawable() != null)
				beforeBitmap = ((BitmapDrawable) b_image
						.getDrawable()).getBitmap();

			Bitmap croppedBitmap;
			try {
				croppedBitmap = BitmapFactory
						.decodeFile(saveState.bImagePath);
			} catch (OutOfMemoryError e) {
				return;
			}

			b_image.setImageBitmap(croppedBitmap);

			if (beforeBitmap != null)
				beforeBitmap.recycle();

		} else if (!TextUtils.isEmpty(saveState.cImagePath)) {

			Bitmap beforeBitmap = null;
			if (b_image.getDrawable() != null)
				beforeBitmap = ((BitmapDrawable) c_image
						.getDrawable()).getBitmap();

			Bitmap croppedBitmap;
			try {
				croppedBitmap = BitmapFactory
						.decodeFile(saveState.cImagePath);
			} catch (OutOfMemoryError e) {
				return;
			}

			c_image.setImageBitmap(croppedBitmap);

			if (beforeBitmap != null)
				beforeBitmap.recycle();

		} else if (!TextUtils.isEmpty(saveState.dImagePath)) {

			Bitmap beforeBitmap = null;
			if (d_image.getDrawable() != null)
				beforeBitmap = ((BitmapDrawable) d_image
						.getDrawable()).getBitmap();

			Bitmap croppedBitmap;
			try {
				croppedBitmap = BitmapFactory
						.decodeFile(saveState.dImagePath);
			} catch (OutOfMemoryError e) {
				return;
			}

			d_image.setImageBitmap(croppedBitmap);

			if (beforeBitmap != null)
				beforeBitmap.recycle();

		}
	}

	TextWatcher mDescriptionWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Runs on every change, including programmatic setText, so the flag and the button
			// always follow the current text.
			isDescriptionLength = s.length() > 0;

			if (isVisibleButton()) {
				setVisibleButton();
			} else {
				setGoneButton();
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};

}
