/*
 * Lets the user pick or shoot one photo, crop and preview it, add a description and upload it with
 * the session's email and mid. At start a leftover JPEG at the shared filepath is deleted and the
 * photo dialog opens, with the upload button hidden. An album or camera result is decoded, camera
 * shots are turned upright from EXIF, and the bitmap is written as a JPEG to filepath before the
 * crop screen is launched. The crop result is read back from filepath, scaled for the screen and
 * shown, which makes the upload button visible. Tapping upload runs DataUpLoadTask, which retries
 * on its own and then asks the user; filepath, mServerConnCount and upload are shared across these
 * steps.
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
import com.facebook.android.Util;
import com.dortadex.cropimage.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;

import kr.co.dortadex.fringej.dialog.Photo_DialogFragment;
import kr.co.dortadex.fringej.model.UserInfo;
import kr.co.dortadex.fringej.model.UserSession;
import kr.co.dortadex.fringej.setting.MyCoordiPostUpload;
import kr.co.dortadex.fringej.util.DeCodeUtils;
import kr.co.dortadex.fringej.util.NetworkCheck;
import kr.co.dortadex.fringej.util.RecycleUtils;
import kr.co.dortadex.fringej.util.Utils;
import kr.co.dortadex.fringej.widget.CustomToast;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.TextView;

public class WriteActivity_MyCoordi extends Activity {

	private static final String TAG = "WriteActivity_MyCoordi";

	private ImageView iv_jpgimage;
	private ImageView iv_jpgbackground;
	private RelativeLayout relative_jpg;

	/**
	 * Set by initJpgImageTemp; the same path holds the saved photo, is read back after cropping,
	 * is sent by the upload and is removed by tempDelete.
	 */
	private String filepath;
	private EditText et_description;
	private String description;

	private Toast mToast;

	//ActionBar Menu
	private ImageView mActionBar_IvUpload;
	private TextView tv_text;

	//server transfer
	private String email;
	private String mid;
	/**
	 * Latest upload attempt; each retry replaces it, and onBackPressed cancels it if it is still
	 * running.
	 */
	private DataUpLoadTask upload;
	/**
	 * Automatic retry counter, reset to 0 on each upload tap and on re-request. Attempts go
	 * 0→1→2→3, so one tap makes at most four attempts before the dialog appears.
	 */
	private int mServerConnCount;

	private DisplayMetrics outMetrics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; it enables the indeterminate spinner that
		// DataUpLoadTask turns on and off.
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.write_freewall);
		setSupportProgressBarIndeterminateVisibility(false);
		// Sets filepath, so it has to run before showDialog passes filepath to the dialog.
		initJpgImageTemp();//이전에 저장된 jpg파일 삭제.

		ActionBar ab = getSupportActionBar();
		ab.setBackgroundDrawable(getResources().getDrawable(R.color.Pistachio_Color));
		View customActionBar = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_writing, null);

		ImageView mActionBar_IvMenuBar = (ImageView) customActionBar.findViewById(R.id.iv_menubar);
		mActionBar_IvUpload = (ImageView) customActionBar.findViewById(R.id.iv_upload);
		TextView mActionBar_TvTitle = (TextView) customActionBar.findViewById(R.id.tv_title);
		mActionBar_IvUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding the button stops a second tap while a task runs; only CancelClickListener
				// or a new photo shows it again.
				setGoneButton();
				if(et_description.isFocused()){
					et_description.clearFocus();
					InputMethodManager imm = (InputMethodManager)et_description.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_description.getWindowToken(), 0);
				}
				// Session, email, mid and description are read at tap time; onPreExecute copies
				// them into the upload object.
				UserInfo userInfo = UserSession.restore(WriteActivity_MyCoordi.this);
				email = userInfo.email;
				mid = userInfo.mid;
				description = et_description.getText().toString();
				// Each manual tap starts a fresh series of automatic retries.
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
		mActionBar_TvTitle.setText(R.string.text_MyCoordi);
		ab.setCustomView(customActionBar);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowCustomEnabled(true);

		outMetrics = Utils.getDisplayMetrics(this);

		tv_text = (TextView) findViewById(R.id.tv_text);
		et_description = (EditText) findViewById(R.id.et_description);
		iv_jpgimage = (ImageView) findViewById(R.id.iv_jpgimage);
		relative_jpg = (RelativeLayout) findViewById(R.id.relative_jpg);
		iv_jpgbackground = (ImageView) findViewById(R.id.iv_jpgbackground);

		// No photo is present yet, so upload stays hidden until a cropped image is shown.
		setGoneButton();
		showDialog();

	}

	private void initJpgImageTemp(){//이전에 저장된 jpg파일 삭제.
		filepath = Photo_DialogFragment.OUT_POSTING_BASIC_FILEPATH;
		File file = new File(filepath);
		if(file.exists()){
			file.delete();
			Utils.Log("file.delete()");
		}
	}

	private void tempDelete(){//jpg파일 삭제.
		// A path whose extension is gif is left on disk; any other existing file at filepath is
		// deleted.
		if(!Utils.getFileNameExtension(filepath).equals("gif")){
			File file = new File(filepath);
			if(file.exists()){
				file.delete();
				Utils.Log("file.delete()");
			}
		}
	}

	private void setVisibleButton(){
		mActionBar_IvUpload.setVisibility(View.VISIBLE);
	}

	private void setGoneButton(){
		mActionBar_IvUpload.setVisibility(View.GONE);
	}

	private void showDialog(){

		Photo_DialogFragment fragment = Photo_DialogFragment.newInstance(filepath, null, true);
		// Removing the photo in the dialog resets the screen the same way a cancelled result does:
		// hint text back, preview cleared, file deleted, upload hidden.
		fragment.setDeleteListener(new Photo_DialogFragment.DeleteListener(){
			@Override
			public void deleteDismiss(){
				tv_text.setVisibility(View.VISIBLE);
				iv_jpgimage.setImageDrawable(null);
				relative_jpg.setVisibility(View.VISIBLE);
				tempDelete();
				setGoneButton();
			}
		});

		// Before show() the fragment's dialog may be null, hence the check; the outside-touch
		// setting is applied only when the dialog already exists.
		Dialog dialog = fragment.getDialog();
		if(dialog != null){
			dialog.setCanceledOnTouchOutside(false);
		}

		fragment.show(getSupportFragmentManager());

	}
	public void clickphoto(View v){
		showDialog();
	}

	public void clickSNS(View v){
		// Each of the three share icons flips its selected flag and swaps between its _n and _p
		// drawable; any other view id is ignored.
		if(v instanceof ImageView){
			ImageView iv = (ImageView) v;
			switch(iv.getId()){
			case R.id.iconfacebook:
				if(iv.isSelected()){
					iv.setSelected(false);
					iv.setImageResource(R.drawable.writing_f_n);
				}else{
					iv.setSelected(true);
					iv.setImageResource(R.drawable.writing_f_p);
				}
				break;
			case R.id.iconpinterest:
				if(iv.isSelected()){
					iv.setSelected(false);
					iv.setImageResource(R.drawable.writing_p_n);
				}else{
					iv.setSelected(true);
					iv.setImageResource(R.drawable.writing_p_p);
				}
				break;
			case R.id.icontwitter:
				if(iv.isSelected()){
					iv.setSelected(false);
					iv.setImageResource(R.drawable.writing_t_n);
				}else{
					iv.setSelected(true);
					iv.setImageResource(R.drawable.writing_t_p);
				}
				break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);	
		
		// Any non-OK result, whether from the album, the camera or the crop screen, clears the
		// preview and deletes the temporary file.
		if(resultCode != Activity.RESULT_OK){
			tv_text.setVisibility(View.VISIBLE);
			iv_jpgimage.setImageDrawable(null);
			relative_jpg.setVisibility(View.VISIBLE);
			tempDelete();
			setGoneButton();
		}else{	

			Uri mImageCaptureUri;		
							
			switch(requestCode){
			case Photo_DialogFragment.PICK_FROM_ALBUM:
			case Photo_DialogFragment.PICK_FROM_CAMERA:					
				int destinationWidth = getResources().getDimensionPixelSize(R.dimen.destination_width);
				final int destinationHeight = (int) (destinationWidth * 1.5);
				
				Bitmap photo = null;
				
				if(requestCode == Photo_DialogFragment.PICK_FROM_ALBUM){						
					mImageCaptureUri = data.getData();	
					String uriPath = getUriPath(mImageCaptureUri);
					if(uriPath != null){
						new File(uriPath);
					}
					
					try{
						// Out-of-memory or any other failure leaves photo null, which leads to the
						// "Bitmap is null" return below with the screen unchanged.
						photo = DeCodeUtils.decodeUri(this, mImageCaptureUri);
						
					}catch(OutOfMemoryError o){
						Log.e(TAG,"OutOfMemoryError");
					}catch(Exception e){
					}
				}
				if(requestCode == Photo_DialogFragment.PICK_FROM_CAMERA){					
					try{
						photo = DeCodeUtils.decodeFile(Photo_DialogFragment.posting_file_normal);
		
						// The photo is rotated so the saved JPEG is upright; for example, an EXIF
						// ROTATE_90 tag gives 90 degrees.
						int exifOrientation = getOrientation(Photo_DialogFragment.posting_file_normal.getPath());
						photo = rotate(photo, exifOrientation);
						
					}catch(OutOfMemoryError o){
						Log.e(TAG,"OutOfMemoryError");
					}catch (Exception e) {
						e.printStackTrace();
					}
				}				
				
				if(photo != null){
					
					FileOutputStream fos;					
					try{
						// Writes at quality 100 over filepath and recycles the bitmap straight
						// after compressing; close runs in finally. On any exception the method
						// returns and the crop screen is never opened.
						fos = new FileOutputStream(filepath);
						try{
							photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							photo.recycle();
							photo = null;
							fos.flush();
						}finally{
							fos.close();
						}
						fos = null;
					}catch(Exception e){
						Log.e(TAG, requestCode + " : " + e.toString());
						return;
					}
																			
					// The crop screen gets a minimum size of 225x150, and its result comes back as
					// CROP_FROM_CAMERA below.
					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtra("file", "posting_normal");
					intent.putExtra("profile_minwidth", 225);
					intent.putExtra("profile_minheight", 150);
					startActivityForResult(intent, Photo_DialogFragment.CROP_FROM_CAMERA);
					
					
				}else{
					Log.e(TAG, "Bitmap is null");
					return;
				}

				break;
			case Photo_DialogFragment.CROP_FROM_CAMERA:
				relative_jpg.setVisibility(View.VISIBLE);
				// Reads back the file the crop screen wrote at filepath; if that file is missing
				// or cannot be decoded, tempPhoto is null and the method returns.
				Bitmap tempPhoto = BitmapFactory.decodeFile(filepath);
				if(tempPhoto == null){
					Log.e(TAG, "Bitmap is null");
					return;
				}
								
				Utils.Log("photo.getWidth() = " + tempPhoto.getWidth());
				Utils.Log("photo.getHeight() = " + tempPhoto.getHeight());
				
				// The bitmap is upscaled only when narrower than the screen. On a 720 px screen a
				// 360x540 crop gives factor 2.0, so 720x1080. A 360x1100 crop would reach 2200 px
				// high, so it becomes 2048 high and 670 wide (360*2048/1100 = 670.25, truncated).
				// Crops at least as wide as the screen are shown unchanged.
				if(tempPhoto.getWidth() < outMetrics.widthPixels){
					float factor = (float) outMetrics.widthPixels / tempPhoto.getWidth();
					if(factor > 0){
						int width = outMetrics.widthPixels;
						int height = (int) (tempPhoto.getHeight() * factor);
						// Height is capped at 2048 px and width is scaled by the same ratio, so a
						// tall photo keeps its proportions.
						if(height >= 2048){
							height = 2048;
							width = (int) (tempPhoto.getWidth() * (2048f / tempPhoto.getHeight()));
						}
						tempPhoto = Bitmap.createScaledBitmap(tempPhoto, width, height, true);
					}
				}
				
				iv_jpgimage.setImageBitmap(tempPhoto);
				break;
			}

			// Reached only when the case above did not return. A visible preview container hides
			// the hint text and shows upload; otherwise the hint comes back and upload is hidden.
			if(relative_jpg.getVisibility() == View.VISIBLE){
				if(tv_text.getVisibility() == View.VISIBLE){
					tv_text.setVisibility(View.GONE);
				}
				setVisibleButton();
			}else{
				if(tv_text.getVisibility() == View.GONE){
					tv_text.setVisibility(View.VISIBLE);
					setGoneButton();
				}
			}
		}
	}
	
	/**
	 * inJustDecodeBounds fills only outWidth, outHeight and outMimeType without allocating pixels;
	 * both width and height are -1 if the file cannot be decoded.
	 */
	public BitmapFactory.Options getPathImageDimension(File in){
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(in.getAbsolutePath(), options);
		return options;
	}
	
	/**
	 * Looks up the MediaStore DATA column for the uri through an activity-managed cursor; returns
	 * null if the query gives no cursor.
	 */
	public String getUriPath(Uri contentUri){
		String path = null;

		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);			
		}
		return path;
	}
	
	/**
	 * Rotates about the centre; createBitmap sizes the result to the rotated bounds, so 90 or 270
	 * swaps width and height. The source is recycled only when a new bitmap came back; on
	 * out-of-memory, zero degrees or a null bitmap the input is returned as it was.
	 */
	public Bitmap rotate(Bitmap bitmap, int degrees){
		if(degrees != 0 && bitmap != null){
			Matrix m = new Matrix();
			m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
			try{
				Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				if(bitmap != b2){
					bitmap.recycle();
					bitmap = b2;
				}
			}catch(OutOfMemoryError ex){
			}
		}
		return bitmap;
	}
	
	/**
	 * Returns -1 unless the query yields exactly one row; otherwise returns the stored orientation
	 * in degrees.
	 */
	private int getOrientation(Context context, Uri photoUri){
		Cursor cursor = context.getContentResolver().query(photoUri, new String[] {MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);

		if(cursor.getCount() != 1){
			return -1;
		}

		cursor.moveToFirst();
		return cursor.getInt(0);
	}
	
	/**
	 * Any failure to read EXIF, such as a missing file, yields 0, so no rotation is applied.
	 */
	private int getOrientation(String imagePath){
		int degree = 0;
		try{
			ExifInterface exif = new ExifInterface(imagePath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			degree = exifOrientationToDegrees(orientation);
		}catch(Exception e){
			e.printStackTrace();
		}
		return degree;
	}
	
	/**
	 * Only the three plain rotations map to degrees; normal, mirrored, transposed and unknown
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
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// tempDelete reads filepath, so it must come before filepath is set to null.
		tempDelete();
		filepath = null;
		RecycleUtils.recursiveRecycle(iv_jpgimage);
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// cancel(true) may interrupt the running upload; a cancelled AsyncTask skips
		// onPostExecute, so no retry, dialog or finish follows.
		if(upload != null){
			if(upload.getStatus() == AsyncTask.Status.RUNNING){
				upload.cancel(true);
				upload = null;
			}
		}
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}

	//--Server Transper RunThread(MyCoordi Data Upload)--//
	private class DataUpLoadTask extends AsyncTask<Void, Void, String>{

		private MyCoordiPostUpload styleImgUpLoad;

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			setSupportProgressBarIndeterminateVisibility(true);
			// Built on the UI thread from the fields captured at tap time, so the background send
			// does not read the activity's fields.
			styleImgUpLoad = new MyCoordiPostUpload(email, mid, description, filepath);
		}

		@Override
		protected String doInBackground(Void... params){
			String result = styleImgUpLoad.newSendData();
			return result;     
		}

		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			setSupportProgressBarIndeterminateVisibility(false);
			Utils.Log("MYCOORDI 글쓰기 서버요청에 대한 결과값="+result);

			// The server result is mapped to a code string. RESP_003 means success, a file-size
			// code shows an alert with no retry, and anything else counts as a failure.
			String str = Utils.ServerResponseToastMessage(getApplicationContext(), result);
			if(str.equals("RESP_003")){
				success_message();
				tempDelete();
			}else if(str.equals("CLIENT_RESP_001_FILESIZE")){
				Util.showAlert(WriteActivity_MyCoordi.this, "", getString(R.string.text_Write_ClientFailed_RESP_001_FILESIZE));
			}else{
				/** Retry the upload automatically until three retries have failed **/                 
				Utils.Log("mServerConnCount = " + mServerConnCount);
				if(mServerConnCount == 3){
					// When the device reports no network, that message replaces the server message
					// in the re-request dialog.
					if(!NetworkCheck.IsNetworkAvailable(getApplicationContext()))
						str = getString(R.string.text_NetworkFailed);	

					AlertDialog.Builder builder = new AlertDialog.Builder(WriteActivity_MyCoordi.this);
					builder.setPositiveButton(R.string.text_re_request, OkListener);
					builder.setNegativeButton(android.R.string.cancel, CancelClickListener);
					builder.setMessage(str); 
					builder.show();
				}else{
					mServerConnCount++;
					upload = new DataUpLoadTask();
					upload.execute();
				}
			}
		}

		/**
		 * Re-request resets the counter, giving the user another series of up to four attempts.
		 */
		private android.content.DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mServerConnCount = 0;
				upload = new DataUpLoadTask();
				upload.execute();
			}
		};

		private android.content.DialogInterface.OnClickListener CancelClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Gives back the upload button hidden at the tap, so the user can try again later.
				setVisibleButton();
			}
		};

		private void success_message(){
			// Shows the completion toast, then 2500 ms later sets RESULT_OK and finishes. The
			// caller's tempDelete runs right away, before that delay ends.
			CustomToast.makeText_Image(getApplicationContext(), R.drawable.writing_popup_complete).show();
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setResult(RESULT_OK);
					finish();
					overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
				}
			}, 2500);
		}
	}
}
