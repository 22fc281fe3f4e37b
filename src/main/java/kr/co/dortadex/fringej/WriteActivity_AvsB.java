/*
 * Lets the user build a two-choice post. For each of slots A and B, a photo comes from the camera
 * or the gallery, is turned upright, cropped to 3:2 and scaled for display; the user also adds a
 * caption per slot and a description, and the post is uploaded in the background. The static
 * mFilePath records which slot the current picker or crop round trip belongs to, so it must be set
 * before showDialog and is read back in onActivityResult and the delete callback. Four flags (two
 * images, two captions) decide whether the upload button shows, and every change to them
 * re-evaluates it. Temporary slot files and saved crop state are removed on entry, on back, and
 * after a successful upload.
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
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.facebook.android.Util;
import com.dortadex.cropimage.CropImageActivity;
import com.dortadex.cropimage.savestate.SaveState;
import com.dortadex.cropimage.savestate.SaveStatePreference;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import kr.co.dortadex.fringej.dialog.Photo_DialogFragment;
import kr.co.dortadex.fringej.model.UserInfo;
import kr.co.dortadex.fringej.model.UserSession;
import kr.co.dortadex.fringej.setting.AvsBPostUpload;
import kr.co.dortadex.fringej.util.DeCodeUtils;
import kr.co.dortadex.fringej.util.NetworkCheck;
import kr.co.dortadex.fringej.util.RecycleUtils;
import kr.co.dortadex.fringej.util.ScalingUtilities;
import kr.co.dortadex.fringej.util.Utils;
import kr.co.dortadex.fringej.widget.CustomToast;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;

/**
 * AvsB 글쓰기
 */
public class WriteActivity_AvsB extends Activity {
	private EditText et_description;
	private EditText et_atext;
	private EditText et_btext;
	private TextView a_tv_text;
	private TextView b_tv_text;
	private ImageView mActionBar_IvUpload;
	private ImageView a_image;
	private ImageView b_image;
	/**
	 * Screen size, read once in onCreate; getDisplaySizeScale uses its longer side as the target
	 * image width, and onDestroy sets it to null.
	 */
	private DisplayMetrics outMetrics;

	/**
	 * Current upload task; replaced on every automatic or manual retry, and cancelled by
	 * onBackPressed while running.
	 */
	private DataUpLoadTask upload;

	/**
	 * One toast reused for all validation messages, so repeated taps replace the text instead of
	 * queuing new toasts.
	 */
	private Toast mToast;

	/**
	 * Automatic retries made so far; the failure branch of onPostExecute retries until this
	 * reaches 3, then asks the user, and the retry button resets it to 0.
	 */
	private int mServerConnCount;

	public static final String TAG = "WriteStyleTalkAvsBActivity";

	/* a,b 사진의 텍스트 존재 유무를 판별하는 상태변수 */
	private boolean isAtextLength;
	private boolean isBtextLength;

	/* a,b 사진의 존재 유무를 판별하는 상태변수 */
	private boolean isAImage;
	private boolean isBImage;

	/**
	 * Target file paths for slots A and B, copied from Photo_DialogFragment in onCreate; ABWhether
	 * tells the slots apart by reference to these exact String objects.
	 */
	private String a_filepath;
	private String b_filepath;
	/**
	 * Path and File of the slot being processed, chosen at the start of each onActivityResult; a
	 * camera result is decoded from filepath, and the processed JPEG is written to filepath_string
	 * before cropping.
	 */
	private String filepath_string;
	private File filepath;
	private String mSavedPath;
	/**
	 * Snapshot of the user and form values taken at upload time and read by
	 * DataUpLoadTask.onPreExecute.
	 */
	private String email;
	private String mid;
	private String description;
	private String atext;
	private String btext;
	/**
	 * Static, so it outlives this instance; holds a_filepath or b_filepath to mark which slot the
	 * pending picker or crop result belongs to, and is set to null on back.
	 */
	private static String mFilePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The progress spinner feature must be requested before setContentView; it stays hidden
		// until DataUpLoadTask starts.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.write_avsb);
		setSupportProgressBarIndeterminateVisibility(false);

		// These must be set before removeTempFile, which builds File objects from them.
		a_filepath = Photo_DialogFragment.OUT_POSTING_A_FILEPATH;
		b_filepath = Photo_DialogFragment.OUT_POSTING_B_FILEPATH;
		
		// Clears leftover slot files so a new post never starts with an image from an earlier
		// session.
		if (savedInstanceState == null) {
			removeTempFile();
		}

		ActionBar ab = getSupportActionBar();
		ab.setBackgroundDrawable(getResources().getDrawable(
				R.color.Pistachio_Color));
		View customActionBar = LayoutInflater.from(this).inflate(
				R.layout.custom_actionbar_writing, null);
		ImageView mActionBar_IvMenuBar = (ImageView) customActionBar
				.findViewById(R.id.iv_menubar);
		mActionBar_IvUpload = (ImageView) customActionBar
				.findViewById(R.id.iv_upload);
		TextView mActionBar_TvTitle = (TextView) customActionBar
				.findViewById(R.id.tv_title);

		// Checks fields in a fixed order (caption A, caption B, image A, image B) and reports only
		// the first one missing; the description is not required here.
		mActionBar_IvUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = null;
				if (!isAtextLength) {
					message = getString(R.string.text_write_must_aText);
				} else if (!isBtextLength) {
					message = getString(R.string.text_write_must_bText);
				} else if (!isAImage) {
					message = getString(R.string.text_write_must_aImage);
				} else if (!isBImage) {
					message = getString(R.string.text_write_must_bImage);
				} else {
					// Hiding the button first keeps a second tap from starting a parallel upload;
					// the cancel button of the retry dialog shows it again.
					setGoneButton();

					if (et_atext.isFocused()) {
						et_atext.clearFocus();
						InputMethodManager imm = (InputMethodManager) et_atext
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								et_atext.getWindowToken(), 0);
					} else if (et_btext.isFocused()) {
						et_btext.clearFocus();
						InputMethodManager imm = (InputMethodManager) et_btext
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								et_btext.getWindowToken(), 0);
					} else if (et_description.isFocused()) {
						et_description.clearFocus();
						InputMethodManager imm = (InputMethodManager) et_description
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								et_description.getWindowToken(), 0);
					}

					// Values are copied into fields now, on the UI thread, because DataUpLoadTask
					// reads these fields instead of the views.
					UserInfo userinfo = UserSession
							.restore(WriteActivity_AvsB.this);
					email = userinfo.email;
					mid = userinfo.mid;
					atext = et_atext.getText().toString();
					btext = et_btext.getText().toString();
					description = et_description.getText().toString();

					mServerConnCount = 0;
					upload = new DataUpLoadTask();
					upload.execute();
				}
				if (message != null) {
					if (mToast == null) {
						mToast = Toast.makeText(getApplicationContext(),
								message, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(message);
					}
					mToast.show();

				}
			}
		});
		// The menu icon acts as back, so it runs the same cleanup as the system back key.
		mActionBar_IvMenuBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mActionBar_TvTitle.setText(R.string.text_AvsB);
		ab.setCustomView(customActionBar);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowCustomEnabled(true);

		outMetrics = Utils.getDisplayMetrics(this);

		a_image = (ImageView) findViewById(R.id.a_image);
		b_image = (ImageView) findViewById(R.id.b_image);
		et_atext = (EditText) findViewById(R.id.a_text);
		et_btext = (EditText) findViewById(R.id.b_text);

		a_tv_text = (TextView) findViewById(R.id.a_tv_text);
		b_tv_text = (TextView) findViewById(R.id.b_tv_text);

		et_description = (EditText) findViewById(R.id.et_description);

		et_atext.addTextChangedListener(mATextWatcher);
		et_btext.addTextChangedListener(mBTextWatcher);
		et_description.addTextChangedListener(mCTextWatcher);

		// Slot A is the first target, so the picker opens for A as soon as the screen appears,
		// with upload hidden until all four inputs are present.
		setGoneButton();
		if (savedInstanceState == null) {
			mFilePath = a_filepath;
			showDialog(a_filepath, getString(R.string.text_write_aselect));
		}
	}

	/**
	 * Home also goes through onBackPressed so the same cleanup runs.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}

	/**
	 * 업로드 버튼이 보이게 수행할때
	 */
	private void setVisibleButton() {
		mActionBar_IvUpload.setVisibility(View.VISIBLE);
	}

	/**
	 * 업로드 버튼을 감추게 수행할때
	 */
	private void setGoneButton() {
		mActionBar_IvUpload.setVisibility(View.GONE);
	}

	/**
	 * 사진 a, b 와 텍스트 a, b 가 모두 입력되었는지 확인한다.
	 *
	 * @return 리턴값이 true면 업로드 버튼을 보이게, false 면 보이지 않게
	 */
	public boolean isVisibleButton() {
		// Does not look at the description; only mCTextWatcher adds that condition.
		return isAImage && isBImage && isAtextLength && isBtextLength;
	}

	/**
	 * Opens the photo source dialog for one slot. Its delete callback clears whichever slot
	 * mFilePath points to: flag off, placeholder text back, preview removed, file deleted, upload
	 * hidden.
	 */
	private void showDialog(String path, String title) {
		Photo_DialogFragment dialog = Photo_DialogFragment.newInstance(
				path, title, true);
		dialog.setDeleteListener(new Photo_DialogFragment.DeleteListener() {
			@Override
			public void deleteDismiss() {
				String filepath = mFilePath;
				if (ABWhether(filepath)) {
					isAImage = false;
					a_tv_text.setVisibility(View.VISIBLE);
					a_image.setImageDrawable(null);

					File file = new File(a_filepath);
					if (file.exists()) {
						file.delete();
						Utils.Log("file.delete()");
					}
					setGoneButton();
				} else {
					isBImage = false;
					b_tv_text.setVisibility(View.VISIBLE);
					b_image.setImageDrawable(null);

					File file = new File(b_filepath);
					if (file.exists()) {
						file.delete();
						Utils.Log("file.delete()");
					}
					setGoneButton();
				}
			}
		});
		Dialog d = dialog.getDialog();
		// Only takes effect if the fragment already holds a dialog at this point.
		if (d != null) {
			d.setCanceledOnTouchOutside(false);
		}

		dialog.show(getSupportFragmentManager());
	}

	public void clickphotoA(View v) {
		// mFilePath is set before the dialog opens so the later result is routed to slot A.
		mFilePath = a_filepath;
		showDialog(a_filepath, getString(R.string.text_write_aselect));

	}

	public void clickphotoB(View v) {
		// Same as clickphotoA, for slot B.
		mFilePath = b_filepath;
		showDialog(b_filepath, getString(R.string.text_write_bselect));
	}

	/**
	 * Toggles the tapped share icon between its normal and pressed images; the choice is kept only
	 * in the view's selected state.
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
			}
		}
	}

	/**
	 * A 인지 B인지를 구분하기 위한 메서드
	 *
	 * @param str
	 * @return 인자로 넘어온 str이 a_filepath 이면 true, 아니면 false
	 */
	private boolean ABWhether(String str) {
		// Compares references, not contents: this is true only for the very a_filepath object, so
		// b_filepath, null (after back) or an equal but separate String all count as B.
		boolean flag = false;
		if (str == a_filepath) {
			flag = true;
		} else if (str == b_filepath){

		}
		return flag;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The slot is taken from the static mFilePath, not from the request code, so it must still
		// hold the value set by clickphotoA, clickphotoB or onCreate.
		String path = mFilePath;

		// A cancelled or failed step (camera, gallery or crop) empties the slot and deletes its
		// file, so a half-processed image never counts as chosen.
		if (resultCode != RESULT_OK) {

			if (ABWhether(path)) {
				isAImage = false;
				a_tv_text.setVisibility(View.VISIBLE);
				a_image.setImageDrawable(null);
				File file = new File(a_filepath);
				if (file.exists()) {
					file.delete();
					Utils.Log("file.delete()");
				}
				setGoneButton();
			} else {

				isBImage = false;
				b_tv_text.setVisibility(View.VISIBLE);
				b_image.setImageDrawable(null);

				File file = new File(b_filepath);
				if (file.exists()) {
					file.delete();
					Utils.Log("file.delete()");
				}
				setGoneButton();
			}

			return;
		}

		// Chosen before the switch so the crop result (request 2) uses the same slot path as the
		// decode step.
		if (ABWhether(path)) {
			filepath_string = a_filepath;
			filepath = Photo_DialogFragment.posting_file_a;
		} else {
			filepath_string = b_filepath;
			filepath = Photo_DialogFragment.posting_file_b;
		}

		Bitmap photo = null;
		// Request 0 is the camera, 1 the gallery and 2 the crop screen started below; 0 and 1
		// share the decode-and-save path.
		switch (requestCode) {
		case Photo_DialogFragment.PICK_FROM_CAMERA: /* 외부 카메라로 찍었을 경우 */
		case Photo_DialogFragment.PICK_FROM_ALBUM: /* 갤러리에서 선택한 사진을 가지고 온다. */
			int width = getResources().getDimensionPixelSize(
					R.dimen.destination_width);
			@SuppressWarnings("unused")
			int maxHeight = (int) (width * 1.5);
			// Gallery picks are decoded from the returned content Uri without any rotation.
			if (requestCode == Photo_DialogFragment.PICK_FROM_ALBUM) {
				Uri mImageCaptureUri = data.getData();
				try {
					photo = DeCodeUtils.decodeUri(this, mImageCaptureUri);
				} catch (OutOfMemoryError e) {
					Log.e("test", "OutOfMemoryError");
				} catch (Exception e) {
					Log.e(TAG, "gallery decode failed", e);
				}
			}

			if (requestCode == Photo_DialogFragment.PICK_FROM_CAMERA) {
				try {
					// Camera shots are decoded from the slot file and turned upright from their
					// EXIF tag, so a tag of ROTATE_90 rotates by 90 degrees. If memory runs out,
					// the file is decoded again without rotating.
					photo = DeCodeUtils.decodeFile(filepath);

					/* ExifInterface 로 회전 각도를 구해 사진을 돌린다. */
					int tempOrientation = getOrientation(filepath.getPath());
					photo = rotate(photo, tempOrientation);
				} catch (OutOfMemoryError e) {
					photo = DeCodeUtils.decodeFile(filepath);
					Log.e("test", "OutOfMemoryError");
				} catch (Exception e) {
					Log.e(TAG, "camera decode failed", e);
				}
			}

			// The decoded bitmap overwrites the slot file as a JPEG at quality 100, so the crop
			// screen always reads a file that is already upright.
			if (photo != null) {
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(filepath_string);
					photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
				} catch (Exception e) {
					Log.e(TAG, requestCode + " : " + e.toString());
					return;
				} finally {
					ScalingUtilities.closeSilently(fos);
				}
				// The crop is limited to a 3:2 frame of at least 225 by 150 pixels; its result
				// comes back here as request 2.
				final Intent intent = new Intent(this, CropImageActivity.class);
				if (ABWhether(path)) {
					/* 크롭 화면에서 a, b 를 인텐트의 문자열로 구분한다. */
					intent.putExtra("file", "posting_a");
				} else {
					intent.putExtra("file", "posting_b");

				}

				intent.putExtra("original_click", false);
				intent.putExtra("profile_minwidth", 225);
				intent.putExtra("profile_minheight", 150);
				intent.putExtra("profile_aspectx", 3);
				intent.putExtra("profile_aspecty", 2);

				startActivityForResult(intent, Photo_DialogFragment.CROP_FROM_CAMERA);
			} else {
				Log.e(TAG, "Bitmap is null");
			}
			break;
		case Photo_DialogFragment.CROP_FROM_CAMERA:
			if (ABWhether(path)) {
				// The path is also stored in SaveState (aImagePath or bImagePath) before the
				// cropped file is decoded for display.
				isAImage = true;

				SaveState state = SaveStatePreference
						.restore(getApplicationContext());
				state.aImagePath = filepath_string;
				SaveStatePreference.save(state, getApplicationContext());

				Bitmap mOriginalSample = BitmapFactory.decodeFile(state.aImagePath);
				mOriginalSample = getDisplaySizeScale(mOriginalSample);
				a_image.setImageBitmap(mOriginalSample);

				if (a_tv_text.getVisibility() == View.VISIBLE) {
					a_tv_text.setVisibility(View.GONE);
				}
			} else {
				isBImage = true;
				Utils.Log("filepath_string=" + filepath_string);
				SaveState state = SaveStatePreference
						.restore(getApplicationContext());
				state.bImagePath = filepath_string;
				SaveStatePreference.save(state, getApplicationContext());

				Bitmap mOriginalSample = BitmapFactory.decodeFile(state.bImagePath);
				mOriginalSample = getDisplaySizeScale(mOriginalSample);
				b_image.setImageBitmap(mOriginalSample);

				if (b_tv_text.getVisibility() == View.VISIBLE) {
					b_tv_text.setVisibility(View.GONE);
				}
			}
			mSavedPath = filepath_string;
			/* 다 채운다면 visbility 를 visible 아니면 gone 이야 ! */
			if (isVisibleButton()) {
				setVisibleButton();
			} else {
				setGoneButton();
			}

			break;
		}
	}

	/**
	 * 메소드 설명 : 디스플레이사이즈에 맞게 리턴<br>
	 *
	 * @param source
	 * @return
	 */
	public Bitmap getDisplaySizeScale(Bitmap source) {
		// Uses the longer screen side as the target width; only images narrower than that are
		// enlarged, and wider ones come back unchanged. Example: a 720x1280 screen gives 1280, and
		// a 600x400 image gives ratio 2.133 and height 853, so a 1280x853 copy. Height is capped
		// at 2048, so a tall image keeps width 1280 but is squeezed to at most 2048 high.
		int vscale = Math.max(outMetrics.widthPixels, outMetrics.heightPixels);
		if (source.getWidth() < vscale) {
			/* 여기서 스케일 처리를 위해 */
			float ratio = (float) vscale / source.getWidth();
			if (ratio > 0) {
				int hscale = (int) (source.getHeight() * ratio);
				hscale = hscale < 2048 ? hscale : 2048;
				source = getCreateScaleBitmap(source, 1, vscale, hscale);
			}

		}
		return source;
	}

	/**
	 * 메소드 설명 : Bitmap.createScaledBitmap 에서 발생하는 OutOfMemeoryError에 대처하기 위한
	 * 재귀형태<br>
	 *
	 * @param source
	 * @param sampleSize
	 *            : 샘플 사이즈
	 * @param widthDeviation
	 *            : 가로의 값을 새로만들기
	 * @param heightDeviation
	 *            : 세로의 값을 새로 만들기
	 * @return 크기 스케일 된 bitmap 복사본
	 */
	public Bitmap getCreateScaleBitmap(Bitmap source, int sampleSize,
			int widthDeviation, int heightDeviation) {
		// Each OutOfMemoryError retries with the divisor raised by one: 1280x853 becomes 640x426
		// at 2, then 426x284 at 3, and so on until a bitmap is created.
		Bitmap newBitmap = null;
		try {
			newBitmap = Bitmap.createScaledBitmap(source, widthDeviation
					/ sampleSize, heightDeviation / sampleSize, true);
		} catch (OutOfMemoryError e) {
			newBitmap = getCreateScaleBitmap(source, sampleSize + 1,
					widthDeviation, heightDeviation);
		}
		return newBitmap;
	}

	/**
	 * 비트맵을 주어진 각도만큼 회전한다.
	 */
	public Bitmap rotate(Bitmap b, int degrees) {
		// Rotates about the centre; for 90 or 270 degrees the result has width and height swapped.
		// The input is recycled only when a new bitmap was made, and on OutOfMemoryError the
		// unrotated input is returned.
		if (degrees != 0 && b != null) {
			Matrix m = new Matrix();
			m.setRotate(degrees, (float) b.getWidth() / 2,
					(float) b.getHeight() / 2);
			try {
				Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
						b.getHeight(), m, true);
				if (b != b2) {
					b.recycle();
					b = b2;
				}
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			}
		}
		return b;
	}

	/**
	 * MediaStore 에서 사진의 orientation 값을 가져온다.
	 */
	private int getOrientation(Context context, Uri photoUri) {
		// Reads the orientation column for the given content Uri and returns -1 unless exactly one
		// row matches.
		Cursor cursor = context.getContentResolver().query(photoUri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

		if (cursor.getCount() != 1) {
			return -1;
		}

		cursor.moveToFirst();
		return cursor.getInt(0);
	}

	/**
	 * EXIF 정보로 사진의 회전 각도를 구한다.
	 */
	private int getOrientation(String imagePath) {
		int result = 0;
		try {
			ExifInterface exif = new ExifInterface(imagePath);
			// A missing tag defaults to 1 (normal), which gives 0 degrees; a read failure also
			// leaves the result at 0.
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
			result = exifOrientationToDegrees(ori);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * EXIF orientation 값을 각도로 바꾼다.
	 *
	 * @param exifOrientation
	 * @return
	 */
	public int exifOrientationToDegrees(int exifOrientation) {
		// Only the three pure rotations map to degrees; normal, mirrored and transposed values all
		// give 0.
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.Log("onDestroy");
		outMetrics = null;
		// Releases the bitmaps held by both previews when the screen is destroyed.
		RecycleUtils.recursiveRecycle(a_image);
		RecycleUtils.recursiveRecycle(b_image);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity first; the cleanup below still runs.
		super.onBackPressed();
		Utils.Log("onBackPressed");
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
		// With the static slot marker cleared, ABWhether treats any later result as slot B.
		mFilePath = null;
		// File deletion and clearing SaveState run off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				/* 임시 파일을 삭제한다. */
				removeTempFile();

				SaveStatePreference.clear(getApplicationContext());

			}
		}).start();

		// Only a RUNNING task is cancelled; a pending or finished one is left alone.
		if (upload != null && upload.getStatus() == AsyncTask.Status.RUNNING) {
			/* 실행 중인 업로드를 취소한다. */
			upload.cancel(true);
			upload = null;
		}

	}

	/**
	 * Deletes both slot files if present; called on create and on back, and the same deletion
	 * follows a successful upload.
	 */
	private void removeTempFile(){
		File aFile = new File(a_filepath);
		if (aFile.exists()) {
			aFile.delete();
		}
		File bFile = new File(b_filepath);
		if (bFile.exists()) {
			bFile.delete();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the key filePath, which onRestoreInstanceState reads back.
		outState.putString("filePath", mSavedPath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String filePath = savedInstanceState.getString("filePath");
		Utils.Log("filePath=" + filePath);
		if (!TextUtils.isEmpty(filePath)) {
			// The saved path is the slot file cropped last; only that preview comes back.
			Bitmap test = BitmapFactory.decodeFile(filePath);
			if (filePath.equals(a_filepath)) {
				isAImage = true;
				a_image.setImageBitmap(test);
				a_tv_text.setVisibility(View.GONE);
			} else {
				isBImage = true;
				b_image.setImageBitmap(test);
				b_tv_text.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * @param bitmap
	 * @return byte[]
	 */
	private byte[] bitmapToByteArray(Bitmap bitmap) {
		// Encodes at JPEG quality 100 into memory and returns the bytes.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		byte[] byteArray = stream.toByteArray();
		return byteArray;
	}

	@SuppressWarnings("unused")
	private void reloadImage() {
		String filepath = null;
		SaveState state = SaveStatePreference
				.restore(getApplicationContext());
		// Reloads only one slot: A when its saved path is set, otherwise B. The old bitmap is
		// recycled after the new one is set, so the view never shows a recycled bitmap.
		if (!TextUtils.isEmpty(state.aImagePath)) {
			filepath = state.aImagePath;
			Drawable drawable = a_image.getDrawable();
			Bitmap beforeBitmap = null;
			if (drawable != null) {
				beforeBitmap = ((BitmapDrawable) a_image
						.getDrawable()).getBitmap();
			}
			Bitmap decoded;
			try {
				decoded = BitmapFactory.decodeFile(filepath);
			} catch (OutOfMemoryError e) {
				// On OutOfMemoryError slot A keeps its current image.
				return;
			}
			a_image.setImageBitmap(decoded);
			if (beforeBitmap != null) {
				beforeBitmap.recycle();
			}
		} else if (!TextUtils.isEmpty(state.bImagePath)) {
			filepath = state.bImagePath;
			Drawable drawable = b_image.getDrawable();
			Bitmap beforeBitmap = null;
			if (drawable != null) {
				beforeBitmap = ((BitmapDrawable) b_image
						.getDrawable()).getBitmap();
			}
			Bitmap decoded = BitmapFactory.decodeFile(filepath);
			b_image.setImageBitmap(decoded);
			if (beforeBitmap != null) {
				beforeBitmap.recycle();
			}
		}

	}

	private class DataUpLoadTask extends AsyncTask<Void, Void, String> {
		/**
		 * Built on the UI thread in onPreExecute from the fields filled by the upload click, then
		 * used in doInBackground.
		 */
		private AvsBPostUpload styleImgUpLoad;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The action bar spinner stays visible until onPostExecute hides it.
			setSupportProgressBarIndeterminateVisibility(true);
			styleImgUpLoad = new AvsBPostUpload(email, mid, description,
					a_filepath, b_filepath, atext, btext);
			Utils.Log(styleImgUpLoad.toString());
		}

		@Override
		protected String doInBackground(Void... params) {
			// Runs the network send off the UI thread; the returned string is the raw server reply
			// handed to onPostExecute.
			String newSendData = styleImgUpLoad.newSendData();
			return newSendData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			setSupportProgressBarIndeterminateVisibility(false);
			Utils.Log("AvsB 글쓰기 서버요청에 대한 결과값=" + result);
			// The reply is turned into a code string: one code means success, two mean the slot A
			// or slot B file is too large, and anything else is a failure handled by the retry
			// logic.
			String message = Utils.ServerResponseToastMessage(
					WriteActivity_AvsB.this, result);
			if (message.equals("RESP_003")) {
				// Both slot files are deleted after success; the screen closes 2.5 seconds later
				// in success_message.
				success_message();
				/* 업로드가 끝난 사진 파일을 정리한다. */
				File file = new File(a_filepath);
				if (file.exists()) {
					file.delete();
					Utils.Log("a file.delete()");
				}
				File file1 = new File(b_filepath);
				if (file1.exists()) {
					file1.delete();
					Utils.Log("b file.delete()");
				}
			} else if (message.equals("CLIENT_RESP_001_AFILESIZE")) {
				Util.showAlert(
						WriteActivity_AvsB.this,
						"",
						getString(R.string.text_Write_ClientFailed_RESP_001_AFILESIZE));
			} else if (message.equals("CLIENT_RESP_001_BFILESIZE")) {
				Util.showAlert(
						WriteActivity_AvsB.this,
						"",
						getString(R.string.text_Write_ClientFailed_RESP_001_BFILESIZE));
			} else {
				Utils.Log("mServerConnCount = " + mServerConnCount);
				// Retries on its own until the count reaches 3: attempts made with counts 0, 1 and
				// 2 fail and retry, and the fourth failure shows the dialog, so four sends in all
				// before the user is asked. With no network, the dialog says so instead of showing
				// the server message.
				if (mServerConnCount == 3) {
					if (!NetworkCheck.IsNetworkAvailable(getApplicationContext())) {
						message = getString(R.string.text_NetworkFailed);
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(
							WriteActivity_AvsB.this);
					builder.setPositiveButton(R.string.text_re_request,
							OkListener);
					builder.setNegativeButton(android.R.string.cancel,
							CancelClickListener);
					builder.setMessage(message);
					builder.show();
				} else {
					mServerConnCount = mServerConnCount + 1;
					upload = new DataUpLoadTask();
					upload.execute();
				}
			}
		}

		private DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				/* 재시도 횟수를 0으로 초기화하고 다시 업로드한다. */
				mServerConnCount = 0;
				upload = new DataUpLoadTask();
				upload.execute();
			}
		};
		private DialogInterface.OnClickListener CancelClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel only brings the upload button back so the user can try again later by
				// hand.
				setVisibleButton();
			}
		};

		private void success_message() {
			// Shows the completion image toast, then posts the finish step to run 2500 ms later on
			// the UI thread.
			CustomToast.makeText_Image(
					getApplicationContext(), R.drawable.writing_popup_complete).show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					/* 완료 팝업을 보여준 뒤 2.5초 후 액티비티를 종료한다. */
					setResult(RESULT_OK);
					finish();
					overridePendingTransition(R.anim.push_right_out,
							R.anim.push_right_in);
				}
			}, 2500);
		}
	}

	/* 설명의 입력값을 체크하는 텍스트 와쳐 */
	TextWatcher mCTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Unlike the A and B watchers, this one also requires a non-empty description before
			// showing the button, and clearing the description hides it. It stores no flag, so
			// later changes to captions or images can show the button again whatever the
			// description holds.
			int temptextcount = s.length();
			if (temptextcount > 0 && isVisibleButton()) {
				/*
				 * isVisibleButton 은 a ,b + atext , btext 의 상태를 인식함.
				 */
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

	/* a 사진의 입력값을 체크하는 텍스트 와쳐 */
	TextWatcher mATextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			int temptextcount = s.length();
			// Any character, including whitespace, counts as a caption.
			isAtextLength = (temptextcount > 0) ? true : false;
			if (isVisibleButton()) {
				/*
				 * isVisibleButton 은 a ,b + atext , btext 의 상태를 인식함.
				 */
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

	/* b 사진의 입력값을 체크하는 텍스트 와쳐 */
	TextWatcher mBTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			int temptextcount = s.length();
			// Same rule as for A: non-empty text sets the flag, then the button is re-evaluated.
			isBtextLength = (temptextcount > 0) ? true : false;
			if (isVisibleButton()) {
				/*
				 * isVisibleButton 은 a ,b + atext , btext 의 상태를 인식함.
				 */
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
