/*
 * Lets the user attach a photo or GIF, pick a category icon, write a description and upload it as
 * a post. onCreate clears leftover temp files and opens the photo dialog. Camera and album results
 * arrive in onActivityResult with request codes 0 and 1, and a still image is saved to filepath
 * and cropped under request code 2. Album GIFs under the size limit are shown directly without
 * cropping. The fields email, mid, ability, description and filepath are read by DataUpLoadTask,
 * which retries failed uploads and ends the activity on success.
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
import kr.co.dortadex.fringej.quickaction.QuickAction;
import kr.co.dortadex.fringej.setting.FashionWallPostUpload;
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

public class WriteActivity_Fashionwall extends Activity {

	/**
	 * Category chosen in the quick-action popup; 0 until the user picks one, and sent with the
	 * upload as it stands.
	 */
	private int ability = 0;

	private String email, description;

	/**
	 * Automatic retries done so far; a failure at 0, 1 or 2 increments it and retries, a failure
	 * at 3 shows the retry dialog, so up to four attempts run before the user is asked.
	 */
	private int mServerConnCount;

	private static final String TAG = "WriteFashionWallActivity";

	private String mid;
	private EditText et_description;

	private TextView tv_text;
	private ImageView iv_ability;

	private GifMovieView iv_gifimage;
	private ImageView iv_jpgimage;
	private RelativeLayout relative_jpg;
	private RelativeLayout relative_gif;
	private ImageView iv_jpgbackground;

	/**
	 * Latest upload task; each retry replaces it, and onBackPressed cancels it only while it is
	 * running.
	 */
	private DataUpLoadTask upload;

	private QuickAction quickAction;

	private ImageView mActionBar_IvUpload;
	private Toast mToast;
	/**
	 * Path of the image that will be uploaded and the temp file deleted on cancel, delete, success
	 * and destroy; it holds the basic path until an album GIF switches it to the GIF copy.
	 */
	private  String filepath;
	
	/**
	 * Screen metrics used to widen the cropped image to screen width in the request-2 branch.
	 */
	private DisplayMetrics outMetrics;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; this enables the action-bar
		// spinner that DataUpLoadTask toggles.
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.write_fashionwall);
		setSupportProgressBarIndeterminateVisibility(false);
		
		// Runs before showDialog because it sets filepath, which the dialog receives.
		initJpgImageTemp();
		
		ActionBar ab = getSupportActionBar();
		ab.setBackgroundDrawable(this.getResources().getDrawable(R.color.Pistachio_Color));

		View customActionBar = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_writing, null);

		ImageView mActionBar_IvMenuBar = (ImageView) customActionBar.findViewById(R.id.iv_menubar);
		mActionBar_IvUpload = (ImageView) customActionBar.findViewById(R.id.iv_upload);
		TextView mActionBar_TvTitle = (TextView) customActionBar.findViewById(R.id.tv_title);

		mActionBar_IvUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding the button first keeps a second tap from starting a parallel upload; only
				// CancelClickListener shows it again.
				setGoneButton();
				if ( et_description.isFocused() ){
					et_description.clearFocus();
					InputMethodManager imm = (InputMethodManager)et_description.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_description.getWindowToken(), 0);
				}

				// Identity is re-read from the saved session on every tap, not cached at creation.
				UserInfo userInfo = UserSession.restore(WriteActivity_Fashionwall.this);
				email = userInfo.email;
				mid = userInfo.mid;

				description = et_description.getText().toString();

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
		mActionBar_TvTitle.setText(R.string.text_FashionWall);

		ab.setCustomView(customActionBar);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowCustomEnabled(true);

		outMetrics=Utils.getDisplayMetrics(WriteActivity_Fashionwall.this);
		
		tv_text = (TextView) findViewById(R.id.tv_text);
		iv_ability = (ImageView) findViewById(R.id.iv_ability);
		et_description = (EditText) findViewById(R.id.et_description);

		iv_gifimage = (GifMovieView) findViewById(R.id.iv_gifimage);
		iv_jpgimage = (ImageView) findViewById(R.id.iv_jpgimage);

		relative_jpg = (RelativeLayout) findViewById(R.id.relative_jpg);
		relative_gif = (RelativeLayout) findViewById(R.id.relative_gif);

		iv_jpgbackground = (ImageView) findViewById(R.id.iv_jpgbackground);

		// The upload button stays hidden until onActivityResult has an image on screen.
		setGoneButton();

		initAbility();
		
		// The picker opens at once, so the user chooses a photo on entering the screen.
		showDialog();
		
	}
	private void initAbility(){
		quickAction = new QuickAction(this);
		// The popup's items are laid out from the screen width in pixels.
		quickAction.addActionItem(Utils.getDisplayMetrics(this).widthPixels);
		quickAction.setAbilityListener(new QuickAction.AbilityListener() {
			@Override
			public void ability(int a) {
				ability = a;
				iv_ability.setImageResource(abilityIconChange(a));
			}
		});
		findViewById(R.id.linear_ability).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quickAction.show(v, -1, -1);
			}
		});
	}
	/**
	 * Maps category numbers 1 to 10 to their icons; any other value leaves res at 0.
	 */
	private int abilityIconChange(int a){
		int res = 0;
		switch(a){
		case 1:
			res = R.drawable.icon_master_cap;
			break;
		case 2:
			res = R.drawable.icon_master_accessory;
			break;
		case 3:
			res = R.drawable.icon_master_sunglass;
			break;
		case 4:
			res = R.drawable.icon_master_clock;
			break;
		case 5:
			res = R.drawable.icon_master_model;
			break;
		case 6:
			res = R.drawable.icon_master_clothes;
			break;
		case 7:
			res = R.drawable.icon_master_sneakers;
			break;
		case 8:
			res = R.drawable.icon_master_shoes;
			break;
		case 9:
			res = R.drawable.icon_master_bag;
			break;
		case 10:
			res = R.drawable.icon_master_tatoo;
			break;
		}
		return res;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			onBackPressed();
			break;
		}
		// Returning true marks every menu item as handled, not just Home.
		return true;
	}

	// 처음 Activity 시작시 이미지 파일 삭제
	private void initJpgImageTemp() {
		File file = new File(Photo_DialogFragment.OUT_POSTING_GIF_FILEPATH);
		if (file.exists()) {
			file.delete();
			Utils.Log("file.delete()");
		}

		filepath = Photo_DialogFragment.OUT_POSTING_BASIC_FILEPATH;
		File file1 = new File(filepath);
		if (file1.exists()) {
			file1.delete();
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

	// 게시물 삭제 및 취소시 이미지 파일 삭제
	private void tempDelete() {
		File file = new File(filepath);
		if (file.exists()) {
			file.delete();
			Utils.Log("file.delete()");
		}
	}

	private void setVisibleButton() {
		mActionBar_IvUpload.setVisibility(View.VISIBLE);
	}

	private void setGoneButton() {
		mActionBar_IvUpload.setVisibility(View.GONE);
	}


	private void showDialog() {
		// The dialog gets the current filepath; its delete callback puts the screen back to the
		// empty placeholder state and removes the temp file.
		final Photo_DialogFragment dialog = Photo_DialogFragment.newInstance(filepath, null, true);

		dialog.setDeleteListener(new Photo_DialogFragment.DeleteListener() {
			@Override
			public void deleteDismiss() {
				resetPreview();

				tempDelete();
				setGoneButton();
			}
		});

		Dialog dialog2 = dialog.getDialog();
		// Outside-touch cancelling is only turned off when the fragment already has a dialog
		// object at this point.
		if (dialog2 != null) {
			dialog2.setCanceledOnTouchOutside(false);
		}

		dialog.show(getSupportFragmentManager());
	}

	public void clickphoto(View v) {
		// Reopens the same picker dialog, with the same delete handling, whenever the photo area
		// is tapped.
		showDialog();
	}

	public void clickSNS(View v) {
		// Each share icon toggles its selected state and swaps between its normal and pressed
		// drawable.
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-OK result, including a cancelled crop, resets to the placeholder, deletes the
		// temp file and hides the upload button.
		if (resultCode != RESULT_OK) {
			resetPreview();

			tempDelete();
			setGoneButton();

			return;
		}

		switch (requestCode) {
		case Photo_DialogFragment.PICK_FROM_CAMERA:
		case Photo_DialogFragment.PICK_FROM_ALBUM:
			int minwidth = getResources().getDimensionPixelSize(R.dimen.destination_width);
			int minheight = (int) (minwidth * 1.5);

			Bitmap bitmap = null;

			if (requestCode == Photo_DialogFragment.PICK_FROM_ALBUM) { // 앨범
				
				Uri mImageCaptureUri = data.getData();
				

				// The album URI is turned into a file path through MediaStore, and the text after
				// the last dot decides whether it is a GIF, compared case-insensitively.
				String uriPath = getUriPath(mImageCaptureUri);
				File file = new File(uriPath != null ? uriPath : "");
				if (file.getName().lastIndexOf(".") != -1) {
					String check_gif = file.getName().substring(file.getName().lastIndexOf(".") + 1);
					if (!TextUtils.isEmpty(check_gif)) {
						check_gif = check_gif.toLowerCase();
						if (check_gif.equals("gif")) {
							// GIFs under MAX_FILESIZE are copied and shown as a movie, and the
							// break skips decoding and cropping; larger GIFs fall through and are
							// decoded and cropped as a still image.
							if (file.length() < Photo_DialogFragment.MAX_FILESIZE) {
								
								File gif = Photo_DialogFragment.posting_file_gif;

								try {
									copy(file, gif);
								} catch (IOException e) {
									e.printStackTrace();
									Toast.makeText(getApplicationContext(), getString(R.string.text_notfindfile), Toast.LENGTH_SHORT)
											.show();
									resetPreview();
									setGoneButton();
									return;
								}
								
								// From here on the upload sends the GIF copy instead of a JPEG.
								filepath = gif.getAbsolutePath();
								FileInputStream is = null;
								try {
									iv_jpgimage.setImageDrawable(null);
									relative_jpg.setVisibility(View.GONE);

									is = new FileInputStream(gif);
									iv_gifimage.setMovieInputStream(is);
									relative_gif.setVisibility(View.VISIBLE);
									
								} catch (FileNotFoundException e) {
									e.printStackTrace();
									Toast.makeText(getApplicationContext(), getString(R.string.text_notfindfile), Toast.LENGTH_SHORT)
											.show();
									resetPreview();

									setGoneButton();
								} finally {
									if (is != null) {
										ScalingUtilities.closeSilently(is);
									}
								}
								break;
							}
						} else {
							// A non-GIF pick clears both temp files and resets filepath, so a GIF
							// chosen earlier is dropped.
							initJpgImageTemp();
						}
					}
				}
				// Any decode failure leaves bitmap null, which the null check below turns into a
				// logged return with no crop.
				try {
					bitmap = DeCodeUtils.decodeUri(this, mImageCaptureUri);
				} catch (OutOfMemoryError e) {
					Log.e(TAG, "OutOfMemoryError");
				} catch (Exception e) {

				}
			}

			if (requestCode == Photo_DialogFragment.PICK_FROM_CAMERA) { // 카메라로 촬영
				try {
					// Camera output is decoded from the fixed normal posting file and rotated by
					// its EXIF angle, so the saved JPEG is upright before cropping.
					bitmap = DeCodeUtils.decodeFile(Photo_DialogFragment.posting_file_normal);

					int exifDegree = getOrientation(Photo_DialogFragment.posting_file_normal.getPath());
					bitmap = rotate(bitmap, exifDegree);
					
				} catch (OutOfMemoryError e) {
					Log.e(TAG, "OutOfMemoryError");
				} catch (Exception e) {

				}
			}
			
			
			filepath = Photo_DialogFragment.OUT_POSTING_BASIC_FILEPATH;
			if (bitmap != null) {
				FileOutputStream fo = null;
				try {
					// The bitmap is rewritten as a quality-100 JPEG at filepath and recycled
					// immediately, since the crop screen reads the file and not the bitmap.
					fo = new FileOutputStream(filepath);

					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo);
					bitmap.recycle();

					fo.flush();
					fo.close();
				} catch (Exception e) {
					Log.e(TAG, requestCode + " : " + e.toString());
					ScalingUtilities.closeSilently(fo);
					return;
				}

				// The crop screen gets a file key and a 225 by 150 minimum; its result comes back
				// here as request code 2.
				Intent in2 = new Intent(this, CropImageActivity.class);
				in2.putExtra("file", "posting_normal");
				in2.putExtra("profile_minwidth", 225);
				in2.putExtra("profile_minheight", 150);
				startActivityForResult(in2, Photo_DialogFragment.CROP_FROM_CAMERA);
			} else {
				Log.e(TAG, "Bitmap is null");
				// Returning here also skips the visibility sync at the end of the method.
				return;
			}
			break;
		case Photo_DialogFragment.CROP_FROM_CAMERA:
				relative_gif.setVisibility(View.GONE);
				iv_gifimage.setMovie(null);
				
				relative_jpg.setVisibility(View.VISIBLE);

			// Shows the cropped file at filepath; images narrower than the screen are stretched to
			// screen width with height scaled by the same factor and capped at 2048. Example: a
			// 540x400 crop on a 1080-pixel screen gives f = 2.0 and 1080x800, while 300x1200 gives
			// 4320, capped to 2048, with the width cut by the same ratio.
			Bitmap img = BitmapFactory.decodeFile(filepath);
			if (img == null) {
				Log.e(TAG, "Bitmap is null");
				return;
			}
			Utils.Log("photo.getWidth() = " + img.getWidth());
			Utils.Log("photo.getHeight() = " + img.getHeight());
			if(img.getWidth() < outMetrics.widthPixels)
			{
				float f = (float)outMetrics.widthPixels / (float)img.getWidth();
				if(f > 0)
				{
					int yHeight = (int)(img.getHeight() * f); 
					int xWidth = outMetrics.widthPixels;
					if(yHeight >= 2048)	{
						yHeight = 2048;
						xWidth = Math.max(1, (int) (img.getWidth() * 2048f / img.getHeight()));
					}
					img = Bitmap.createScaledBitmap(img, xWidth, yHeight, true);
				}
				
			}
			iv_jpgimage.setImageBitmap(img);

			break;
		}

		// Final sync: if either image container is visible, the placeholder text is hidden and the
		// upload button shown; otherwise the placeholder is restored and the button hidden.
		if (relative_jpg.getVisibility() == View.VISIBLE || relative_gif.getVisibility() == View.VISIBLE) {
			if (tv_text.getVisibility() == View.VISIBLE) {
				tv_text.setVisibility(View.GONE);
			}
			setVisibleButton();
		} else if (tv_text.getVisibility() == View.GONE) {
			tv_text.setVisibility(View.VISIBLE);
			setGoneButton();
		}
	}

	/**
	 * Copies src into dst in 1 KB chunks, replacing any existing dst contents.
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
	

	public BitmapFactory.Options getPathImageDimension(File f) {
		// Decode dimensions
		BitmapFactory.Options tempBitmapOptions = new BitmapFactory.Options();
		// With inJustDecodeBounds only outWidth and outHeight are filled in; no pixel memory is
		// allocated.
		tempBitmapOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getAbsolutePath(), tempBitmapOptions);

		return tempBitmapOptions;
	}

	/**
	 * Reads the MediaStore DATA column of the first row; returns null when the query yields no
	 * cursor, no rows or no such column.
	 */
	public String getUriPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		String imgPath = null;

		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index != -1) {
				imgPath = cursor.getString(column_index);
			}
		}

		return imgPath;
	}

	public Bitmap rotate(Bitmap bitmapOrg, int degree) {

		// A zero angle or null bitmap is returned unchanged.
		if (degree != 0 && bitmapOrg != null) {

			Matrix m = new Matrix();

			// Rotates about the bitmap's centre; createBitmap then sizes the result to the rotated
			// bounds.
			m.setRotate(degree, (float) bitmapOrg.getWidth() / 2, (float) bitmapOrg.getHeight() / 2);

			try {

				Bitmap converted = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), m, true);

				// The source is recycled only when a new bitmap was produced; on OutOfMemoryError
				// the unrotated original is returned.
				if (bitmapOrg != converted) {

					bitmapOrg.recycle();

					bitmapOrg = converted;
				}
			} catch (OutOfMemoryError ex) {
			}
		}

		return bitmapOrg;
	}

	/**
	 * Returns the MediaStore orientation column, or -1 unless the query yields exactly one row.
	 */
	private int getOrientation(Context context, Uri photoUri) {

		Cursor cursor = context.getContentResolver().query(photoUri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null,
				null, null);

		if (cursor.getCount() != 1) {
			return -1;
		}

		cursor.moveToFirst();

		return cursor.getInt(0);
	}

	/**
	 * Reads the EXIF orientation tag from the file; any failure leaves the angle at 0, so the
	 * image is not rotated.
	 */
	private int getOrientation(String path) {

		ExifInterface exif;
		int exifDegree = 0;
		try {
			exif = new ExifInterface(path);
			int exifOrientaion = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			exifDegree = exifOrientationToDegrees(exifOrientaion);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exifDegree;
	}

	/**
	 * Only the three pure rotation tags map to angles; normal, flipped, transposed or unknown
	 * values all give 0.
	 */
	public int exifOrientationToDegrees(int exifOrientation) {

		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return 0;
	}

	// upload Task
	private class DataUpLoadTask extends AsyncTask<Void, Void, String> {
		private FashionWallPostUpload styleImgUpLoad;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setSupportProgressBarIndeterminateVisibility(true);

			// The request is built on the UI thread from the field values at that moment; a retry
			// builds a fresh one from the same fields.
			styleImgUpLoad = new FashionWallPostUpload(email, mid, ability, description, filepath);
		}

		@Override
		protected String doInBackground(Void... params) {
			String res = styleImgUpLoad.newSendData();
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			setSupportProgressBarIndeterminateVisibility(false);
			

			Utils.Log("Fashion 글쓰기 서버요청에 대한 결과값=" + result);

			// The raw server result is mapped to a code string, which selects success, a file-size
			// alert, or the retry path.
			String resultmessage = Utils.ServerResponseToastMessage(getApplicationContext(), result);

				if (resultmessage.equals("RESP_003")) {

					success_message();
					// The temp file is deleted right away, before the delayed finish in
					// success_message runs.
					tempDelete();

				} else if (resultmessage.equals("CLIENT_RESP_001_FILESIZE")) {
					Util.showAlert(WriteActivity_Fashionwall.this, "", getString(R.string.text_Write_ClientFailed_RESP_001_FILESIZE));
				} else {
					Utils.Log("mServerConnCount = " + mServerConnCount );
					// Trace: with the counter at 0, failures raise it to 1, 2, 3 with an automatic
					// retry each time, and the next failure at 3 shows the dialog.
					if (mServerConnCount == 3) {

						String netMsg = resultmessage;

						// When no network is available, the dialog shows a network-failure message
						// instead of the server's.
						if (!NetworkCheck.IsNetworkAvailable(getApplicationContext())) {

							netMsg = getString(R.string.text_NetworkFailed);

						}

						AlertDialog.Builder builder = new AlertDialog.Builder(WriteActivity_Fashionwall.this);
						builder.setPositiveButton(R.string.text_re_request, OkListener);
						builder.setNegativeButton(android.R.string.cancel, CancelClickListener);

						builder.setMessage(netMsg).show();

					} else {
						mServerConnCount++;
						upload = new DataUpLoadTask();
						upload.execute();
					}
				}

		}

		private DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Resetting the counter gives a manual retry another three automatic retries.
				mServerConnCount = 0;
				upload = new DataUpLoadTask();
				upload.execute();
			}
		};

		private DialogInterface.OnClickListener CancelClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel only shows the upload button again; the counter stays at 3, so the next
				// failed upload goes straight to the dialog.
				setVisibleButton();
			}
		};
		
		private void success_message() {

			CustomToast.makeText_Image(getApplicationContext(), R.drawable.writing_popup_complete).show();

			Handler mhandler = new Handler();
			// The 2500 ms delay lets the completion toast show before the activity reports
			// RESULT_OK and closes.
			mhandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setResult(RESULT_OK);
					finish();
					overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
					
				}
			}, 2500);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Removes whatever temp file filepath names, then recycles the image views and the whole
		// view tree to free bitmap memory.
		tempDelete();
		
		filepath = null;
		
		outMetrics = null;
		
		RecycleUtils.recursiveRecycle(iv_jpgimage);
		RecycleUtils.recursiveRecycle(iv_gifimage);
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}
	
	@Override
	public void onBackPressed() 
	{
		// super finishes the activity first; a running upload is then cancelled with interruption,
		// so its onPostExecute does not run.
		super.onBackPressed();
		
		if(upload!=null){
			if(upload.getStatus() == AsyncTask.Status.RUNNING){
				upload.cancel(true);
				upload = null;
			}
		}

		
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}

}
