/*
 * Lets the user pick or capture one image, add a text description and post both to the server as a
 * free-wall entry. onCreate clears leftover temp files, wires a custom action bar whose upload
 * button starts DataUpLoadTask, and opens the photo dialog at once. Camera and gallery picks come
 * back through onActivityResult as request 0 or 1. Still images are decoded, rotated if needed,
 * written as JPEG to filepath and sent to the crop screen as request 2, while small GIFs are
 * copied and shown animated without cropping. The shared filepath field names the file the upload
 * sends, and the upload button is shown only while an image preview is on screen. Failed uploads
 * retry on their own until a counter reaches three, then a dialog offers a manual retry.
 */
package kr.co.dortadex.fringej;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.basv.gifmoviewview.widget.GifMovieView;
import com.facebook.android.Util;
import com.dortadex.cropimage.CropImageActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kr.co.dortadex.fringej.dialog.Photo_DialogFragment;
import kr.co.dortadex.fringej.model.UserInfo;
import kr.co.dortadex.fringej.model.UserSession;
import kr.co.dortadex.fringej.setting.FreeWallPostUpload;
import kr.co.dortadex.fringej.util.DeCodeUtils;
import kr.co.dortadex.fringej.util.NetworkCheck;
import kr.co.dortadex.fringej.util.RecycleUtils;
import kr.co.dortadex.fringej.util.ScalingUtilities;
import kr.co.dortadex.fringej.util.Utils;
import kr.co.dortadex.fringej.widget.CustomToast;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.TextView;

/**
 * 글을 쓰는 액티비티
 * 
 */
public class WriteActivity_Freewall extends Activity {

	private final static String TAG = "WriteFashionWallActivity";

	private DisplayMetrics outMetrics;

	private TextView tv_text;
	private EditText et_description;
	private GifMovieView iv_gifimage;
	private ImageView iv_jpgimage, iv_jpgbackground;
	private RelativeLayout relative_jpg, relative_gif;

	/**
	 * filepath starts as the basic posting temp path and is switched to the GIF copy's path when a
	 * GIF is chosen. mid, email and description are captured when upload is tapped and read by
	 * DataUpLoadTask.onPreExecute.
	 */
	private String filepath, mid, email, description;

	private Toast mToast;
	// 등록 액션바버튼
	private ImageView mActionBar_IvUpload;

	/**
	 * Holds the current upload task. It is replaced on each automatic or manual retry and
	 * cancelled by onBackPressed while it is running.
	 */
	private DataUpLoadTask upload;

	// 서버체크 카운트
	private int mServerConnCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The progress feature must be requested before setContentView; the spinner is then hidden
		// until an upload starts.
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.write_freewall);
		setSupportProgressBarIndeterminateVisibility(false);

		// Removes stale GIF and JPEG temp files from an earlier session so an old image is not
		// uploaded, and points filepath at the JPEG temp path.
		initJpgImageTemp();

		// 액션바 설정
		ActionBar ab = getSupportActionBar();
		ab.setBackgroundDrawable(getResources().getDrawable(R.color.Pistachio_Color));
		LayoutInflater inflator = LayoutInflater.from(this);
		View customActionBar = inflator.inflate(R.layout.custom_actionbar_writing, null);
		ImageView mActionBar_IvMenuBar = (ImageView) customActionBar.findViewById(R.id.iv_menubar);
		mActionBar_IvUpload = (ImageView) customActionBar.findViewById(R.id.iv_upload);
		TextView mActionBar_TvTitle = (TextView) customActionBar.findViewById(R.id.tv_title);
		mActionBar_IvUpload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hiding the button first keeps a second tap from starting a parallel upload. It
				// returns only through the retry dialog's cancel or a new image result.
				setGoneButton();
				if (et_description.isFocused()) {
					et_description.clearFocus();
					InputMethodManager imm = (InputMethodManager) et_description.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_description.getWindowToken(), 0);
				}

				// The user's email and mid and the typed description are copied into fields here
				// because the task's onPreExecute builds the uploader from them.
				UserInfo userInfo = UserSession.restore(WriteActivity_Freewall.this);
				// ---사용자 멤버 정보받아옴

				email = userInfo.email;
				mid = userInfo.mid;
				description = et_description.getText().toString();

				/* 파일을 서버로 전송 */
				mServerConnCount = 0;
				upload = new DataUpLoadTask();
				upload.execute();
			}
		});
		mActionBar_IvMenuBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mActionBar_TvTitle.setText(R.string.text_FreeWall);
		ab.setCustomView(customActionBar);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowCustomEnabled(true);
		// 액션바 끝

		outMetrics = Utils.getDisplayMetrics(this);
		tv_text = (TextView) findViewById(R.id.tv_text);
		et_description = (EditText) findViewById(R.id.et_description);

		iv_gifimage = (GifMovieView) findViewById(R.id.iv_gifimage);
		iv_jpgimage = (ImageView) findViewById(R.id.iv_jpgimage);
		relative_jpg = (RelativeLayout) findViewById(R.id.relative_jpg);
		relative_gif = (RelativeLayout) findViewById(R.id.relative_gif);
		iv_jpgbackground = (ImageView) findViewById(R.id.iv_jpgbackground);
		// The upload button stays hidden until onActivityResult shows an image.
		setGoneButton();

		// The picker opens right away so the screen starts with choosing an image.
		showDialog();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}

	/**
	 * 이미지 임시파일 제거
	 */
	private void initJpgImageTemp() {

		// Both the GIF copy and the JPEG temp file are deleted. filepath is left on the JPEG path,
		// which camera results, gallery still images and the crop result all use.
		File file = new File(Photo_DialogFragment.OUT_POSTING_GIF_FILEPATH);
		if (file.exists()) {
			file.delete();
			Utils.Log("file.delete()");
		}

		filepath = Photo_DialogFragment.OUT_POSTING_BASIC_FILEPATH;
		File file2 = new File(filepath);
		if (file2.exists()) {
			file2.delete();
			Utils.Log("file.delete()");
		}
	}

	/** Shows the empty placeholder in place of both previews. */
	private void resetPreview() {
		tv_text.setVisibility(View.VISIBLE);
		relative_gif.setVisibility(View.GONE);
		iv_gifimage.setMovie(null);
		iv_jpgimage.setImageDrawable(null);
		relative_jpg.setVisibility(View.VISIBLE);
	}

	/**
	 * 임시으로 저장한 이미지파일을 삭제
	 */
	private void tempDelete() {
		// When filepath points at the GIF copy nothing is deleted here; that copy is removed only
		// by initJpgImageTemp.
		if (!Utils.getFileNameExtension(filepath).equals("gif")) {
			File file = new File(filepath);
			if (file.exists()) {
				file.delete();
				Utils.Log("file.delete()");
			}
		}
	}

	private void setVisibleButton() {
		mActionBar_IvUpload.setVisibility(View.VISIBLE);
	}

	private void setGoneButton() {
		mActionBar_IvUpload.setVisibility(View.GONE);
	}

	private void showDialog() {
		// The dialog gets the current filepath. Its delete callback resets the preview to the
		// empty state, deletes the temp file and hides the upload button.
		Photo_DialogFragment dialog = Photo_DialogFragment.newInstance(filepath, null, true);
		dialog.setDeleteListener(new Photo_DialogFragment.DeleteListener() {

			@Override
			public void deleteDismiss() {
				resetPreview();
				tempDelete();
				setGoneButton();
			}
		});

		// getDialog can be null before show, so the outside-touch setting is applied only when a
		// dialog already exists.
		Dialog d = dialog.getDialog();
		if (d != null) {
			d.setCanceledOnTouchOutside(false);
		}
		dialog.show(getSupportFragmentManager());
	}

	public void clickphoto(View v) {
		showDialog();
	}

	/**
	 * 공유할 SNS선택하는 아이콘에 대한 클릭이벤트
	 * 
	 * @param v
	 */
	public void clickSNS(View v) {
		// Each share icon toggles its selected state and swaps between its normal and pressed
		// drawables. The choice is kept only in the view's selected state.
		if (!(v instanceof ImageView)) {
			return;
		}
		ImageView iv = (ImageView) v;
		final int id = iv.getId();
		switch (id) {
		case R.id.iconfacebook:
			if (iv.isSelected()) {
				// -
				iv.setSelected(false);
				iv.setImageResource(R.drawable.writing_f_n);
			} else {
				// +
				iv.setSelected(true);
				iv.setImageResource(R.drawable.writing_f_p);
			}

			break;
		case R.id.icontwitter:
			if (iv.isSelected()) {
				// -
				iv.setSelected(false);
				iv.setImageResource(R.drawable.writing_t_n);
			} else {
				// +
				iv.setSelected(true);
				iv.setImageResource(R.drawable.writing_t_p);
			}
			break;
		case R.id.iconpinterest:
			if (iv.isSelected()) {
				// -
				iv.setSelected(false);
				iv.setImageResource(R.drawable.writing_p_n);
			} else {
				// +
				iv.setSelected(true);
				iv.setImageResource(R.drawable.writing_p_p);
			}
			break;
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, including a cancelled crop, clears both previews,
		// deletes the JPEG temp file and hides the upload button.
		if (resultCode != RESULT_OK) {
			resetPreview();
			tempDelete();
			setGoneButton();
			return;
		}

		switch (requestCode) {
		case Photo_DialogFragment.PICK_FROM_CAMERA:
		case Photo_DialogFragment.PICK_FROM_ALBUM:
			// 카메라 또는 갤러리에서 이미지 가져올때
			Uri mImageCaptureUri = null;
			String path = null;
			Bitmap photo = null;
			/* 갤 러 리 */
			// 사용자가 Gallary 를 선택한 경우에(사진의 절대 경로를 이용)
			final int width = getResources().getDimensionPixelSize(R.dimen.destination_width);
			final int height = (int) (1.5 * width);

			// The gallery item is resolved to a file path through MediaStore's DATA column so its
			// extension and size can be read.
			if (requestCode == Photo_DialogFragment.PICK_FROM_ALBUM) {
				mImageCaptureUri = data.getData();
				path = getUriPath(mImageCaptureUri);

				// jpg, gif 파일분류
				File pickedFile = new File(path != null ? path : "");
				if (pickedFile.getName().indexOf(".") != -1) {
					// The extension is everything after the last dot.
					String extension = pickedFile.getName().substring((pickedFile.getName().lastIndexOf(".") + 1));

					if (!TextUtils.isEmpty(extension)) {
						extension = extension.toLowerCase();

						// GIFs under MAX_FILESIZE are copied to the GIF temp file and played from
						// the original file. Larger GIFs fall through, are decoded as a still
						// bitmap and are cropped like any JPEG.
						if (extension.equals("gif")) {
							// gif 파일 분류
							// 최대 크기 미만인 gif만 gif로 표시, 그 이상은 아래에서 비트맵으로 처리
							if (pickedFile.length() < Photo_DialogFragment.MAX_FILESIZE) {

								// GIF이미지 처럼 버퍼 비트맵이 아닌 파일 이미지 사용
								final File newFile = Photo_DialogFragment.posting_file_gif;
								try {
									copy(pickedFile, newFile);
								} catch (IOException e) {
									e.printStackTrace();
									Toast.makeText(getApplicationContext(), getString(R.string.text_notfindfile), Toast.LENGTH_SHORT).show();
									resetPreview();
									setGoneButton();
									return;
								}
								String imagePath = newFile.getAbsolutePath();
								// From here on filepath points at the GIF copy, so the upload
								// sends the GIF itself and tempDelete will not remove it.
								this.filepath = imagePath;

								// gif 화면표시 처리
								FileInputStream in = null;
								try {
									iv_jpgimage.setImageDrawable(null);
									relative_jpg.setVisibility(View.GONE);
									in = new FileInputStream(pickedFile);
									iv_gifimage.setMovieInputStream(in);
									relative_gif.setVisibility(View.VISIBLE);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
									Toast.makeText(getApplicationContext(), getString(R.string.text_notfindfile), Toast.LENGTH_SHORT).show();
									resetPreview();
									setGoneButton();
								} finally {
									if (in != null) {
										ScalingUtilities.closeSilently(in);
									}
								}
								// This break skips decoding and cropping; the visibility check
								// after the switch then shows the upload button.
								break;
							}
						} else {
							// Non-GIF picks clear both temp files so an earlier GIF copy does not
							// linger, and filepath goes back to the JPEG path.
							initJpgImageTemp();
						}
					}
				}

				try {
					photo = DeCodeUtils.decodeUri(this, mImageCaptureUri);
				} catch (OutOfMemoryError e) {
					Log.e(TAG, "OutOfMemoryError");
				} catch (Exception e) {
				}
			}
			/* 카 메 라 */
			if (requestCode == Photo_DialogFragment.PICK_FROM_CAMERA) {

				try {
					// The camera writes to posting_file_normal. Its EXIF orientation is applied so
					// the saved JPEG is upright; for example, ORIENTATION_ROTATE_90 rotates the
					// bitmap by 90 degrees.
					photo = DeCodeUtils.decodeFile(Photo_DialogFragment.posting_file_normal);
					final int orientation = getOrientation(Photo_DialogFragment.posting_file_normal.getPath());
					photo = rotate(photo, orientation);
				} catch (OutOfMemoryError e) {
					Log.e(TAG, "OutOfMemoryError");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 사진 서버로 올리기 위해 jpg 파일로 저장
			if (photo != null) {
				filepath = Photo_DialogFragment.OUT_POSTING_BASIC_FILEPATH;
				FileOutputStream out = null;
				try {
					// The bitmap is written to filepath as JPEG at quality 100 and recycled. The
					// crop screen then works on that file, chosen by the "posting_normal" key,
					// with a minimum crop of 225 by 150.
					out = new FileOutputStream(filepath);
					photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
					photo.recycle();
					out.flush();
					out.close();
				} catch (Exception e) {
					Log.e(TAG, requestCode + " : " + e.toString());
					if (out != null) {
						try {
							out.close();
						} catch (IOException ignored) {
						}
					}
					resetPreview();
					tempDelete();
					setGoneButton();
					return;
				}

				Intent intent = new Intent(this, CropImageActivity.class);
				intent.putExtra("file", "posting_normal");
				intent.putExtra("profile_minwidth", 225);
				intent.putExtra("profile_minheight", 150);
				startActivityForResult(intent, Photo_DialogFragment.CROP_FROM_CAMERA);
			} else {
				Log.e(TAG, "Bitmap is null");
				// Returning here leaves the preview and button state unchanged.
				return;
			}
			break;
		case Photo_DialogFragment.CROP_FROM_CAMERA:
			// 크롭
			relative_gif.setVisibility(View.GONE);
			iv_gifimage.setMovie(null);
			relative_jpg.setVisibility(View.VISIBLE);
			Bitmap pho = BitmapFactory.decodeFile(filepath);
			if (pho == null) {
				Log.e(TAG, "Bitmap is null");
				return;
			}
			Utils.Log("photo.getWidth() = " + pho.getWidth());
			Utils.Log("photo.getHeight() = " + pho.getHeight());
			if (pho.getWidth() < outMetrics.widthPixels) {
				float scale = (float)outMetrics.widthPixels / pho.getWidth();
				if (scale > 0) {
					int number = (int)(pho.getHeight() * scale);
					int scaledWidth = outMetrics.widthPixels;
					if (number >= 2048) {
						number = 2048;
						scaledWidth = Math.max(1, (int) (pho.getWidth() * 2048f / pho.getHeight()));
					}
					pho = Bitmap.createScaledBitmap(pho, scaledWidth, number, true);
				}
			}
			iv_jpgimage.setImageBitmap(pho);
			break;
		}

		// The upload button appears only when a preview is visible, and the hint text is hidden at
		// the same time.
		if (relative_jpg.getVisibility() == View.VISIBLE || relative_gif.getVisibility() == View.VISIBLE) {
			// 버튼 비지블
			if (tv_text.getVisibility() == View.VISIBLE) {
				tv_text.setVisibility(View.GONE);
			}

			setVisibleButton();
		} else {
			if (tv_text.getVisibility() == View.GONE) {
				tv_text.setVisibility(View.VISIBLE);
				setGoneButton();
			}
		}
	}

	/**
	 * Copies in 1024-byte chunks until read returns no data; the streams are closed whether or not
	 * the copy completes.
	 */
	public void copy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Decodes only the image header, so the returned options carry outWidth and outHeight without
	 * allocating pixels.
	 */
	public BitmapFactory.Options getPathImageDimension(File file) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
		return bounds;
	}

	/**
	 * Returns the DATA column of the first row, or null when the query gives no cursor.
	 */
	public String getUriPath(Uri uri) {
		String path = null;
		String projection[] = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		}
		return path;
	}

	/** 이미지를 회전 시킵니다. */
	public Bitmap rotate(Bitmap b, int degrees) {
		// Rotates about the bitmap's center with filtering. The source is recycled only when a new
		// bitmap was produced, and on OutOfMemoryError the unrotated bitmap is returned.
		if (degrees != 0 && b != null) {
			Matrix m = new Matrix();
			m.setRotate(degrees, (float) b.getWidth() / 2, (float) b.getHeight() / 2);
			try {
				Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
				if (b != b2) {
					b.recycle();
					b = b2;
				}
			} catch (OutOfMemoryError ex) {
				// We have no memory to rotate. Return the original bitmap.
			}
		}
		return b;
	}

	/**
	 * Returns -1 unless the query yields exactly one row; otherwise it returns that row's
	 * ORIENTATION value.
	 */
	private int getOrientation(Context context, Uri photoUri) {

		Cursor cursor = context.getContentResolver().query(photoUri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
		if (cursor.getCount() != 1) {
			return -1;
		}

		cursor.moveToFirst();
		return cursor.getInt(0);
	}

	/** 주어진 사진의 회전 각도를 돌려 줍니다. */
	private int getOrientation(String filePath) {
		// Any failure while reading EXIF yields 0, so the photo is left unrotated.
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(filePath);
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			degree = exifOrientationToDegrees(ori);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return degree;
	}

	/** 간단한 EXIF 데이타를 회전 각도로 변환합니다. */
	public int exifOrientationToDegrees(int exifOrientation) {
		// Only the three rotation tags map to degrees; normal, flipped and transposed values all
		// give 0.
		int degree = 0;
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			degree = 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			degree = 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			degree = 270;
		}
		return degree;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// On exit the JPEG temp file is deleted and view bitmaps are recycled. The GIF copy is
		// left for initJpgImageTemp on the next start.
		tempDelete();
		filepath = null;
		RecycleUtils.recursiveRecycle(iv_jpgimage);
		RecycleUtils.recursiveRecycle(iv_gifimage);
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}

	public void onBackPressed() {
		super.onBackPressed();
		// A running upload is cancelled on leaving; cancel(true) also interrupts the worker
		// thread.
		if (upload != null && upload.getStatus() == AsyncTask.Status.RUNNING) {
			upload.cancel(true);
			upload = null;
		}
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	};

	private class DataUpLoadTask extends AsyncTask<Void, Void, String> {

		private FreeWallPostUpload styleImgUpLoad;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setSupportProgressBarIndeterminateVisibility(true);
			// The uploader is built on the UI thread from the fields captured at click time, so
			// later edits to the text do not change what is posted.
			styleImgUpLoad = new FreeWallPostUpload(email, mid, description, filepath);
		}

		@Override
		protected String doInBackground(Void... params) {
			// newSendData runs off the UI thread, and its string result is handed to
			// onPostExecute.
			String result = styleImgUpLoad.newSendData();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			setSupportProgressBarIndeterminateVisibility(false);

			Utils.Log("FREEWALL 글쓰기 서버요청에 대한 결과값=" + result);
			// The raw result is mapped to a code string. "RESP_003" counts as success,
			// "CLIENT_RESP_001_FILESIZE" shows a size alert, and anything else goes to the retry
			// path.
			String resultString = Utils.ServerResponseToastMessage(getApplicationContext(), result);
			if (resultString.equals("RESP_003")) {
				success_message();
				// The JPEG temp file is deleted only after a successful post, so a failed post can
				// still be retried with the same file.
				tempDelete();
			} else if (resultString.equals("CLIENT_RESP_001_FILESIZE")) {
				Util.showAlert(WriteActivity_Freewall.this, "", getString(R.string.text_Write_ClientFailed_RESP_001_FILESIZE));
			} else {
				Utils.Log("mServerConnCount = " + mServerConnCount);
				// mServerConnCount starts at 0, so three automatic retries run as it climbs to 3,
				// and the fourth failure shows the dialog: four attempts in all.
				if (mServerConnCount == 3) {
					// 총 4회 실시하되 3회부터는 다이얼로그
					// 다이얼로그 실패메시지 출력
					String text_resource = resultString;
					// 네트워크 연결 실패면 출력멘트
					if (!NetworkCheck.IsNetworkAvailable(getApplicationContext())) {
						// When no network is available, a network-failure message replaces the
						// server's message.
						text_resource = getString(R.string.text_NetworkFailed);
					}

					AlertDialog.Builder dialog = new AlertDialog.Builder(WriteActivity_Freewall.this);
					dialog.setPositiveButton(R.string.text_re_request, okListener);
					dialog.setNegativeButton(android.R.string.cancel, cancelClickListener);
					dialog.setMessage(text_resource);
					dialog.show();
				} else {
					mServerConnCount++;

					upload = new DataUpLoadTask();
					upload.execute();
				}
			}
		}

		/** 재요청 다이얼로그 확인 클릭했을때 */
		private DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A manual retry resets the counter, so another round of automatic retries
				// follows.
				mServerConnCount = 0;
				upload = new DataUpLoadTask();
				upload.execute();
			}
		};

		/** 재요청 다이얼로그 취소 클릭했을때 */
		private DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancel only brings back the upload button so the user can try again later.
				setVisibleButton();
			}
		};

		private void success_message() { // 저장됨
			CustomToast.makeText_Image(getApplicationContext(), R.drawable.writing_popup_complete).show();

			// The 2500 ms delay lets the completion toast show before the activity finishes with
			// RESULT_OK.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					setResult(RESULT_OK);
					finish();
					overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
				}
			}, 2500);
		}

	}
}
