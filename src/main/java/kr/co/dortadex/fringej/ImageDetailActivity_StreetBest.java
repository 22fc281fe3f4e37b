/*
 * Shows street-best images full screen in a swipeable pager whose lists live in the shared
 * ContentManager singleton. onCreate first puts any saved lists back into ContentManager, then
 * builds the adapter over them. It picks the start page either by finding the chosen street's
 * first image or by reading the saved page. Each page shown goes through notifyData, which records
 * the page, counts a view and, on the last image page, starts ImageDetailMoreAsyncTask to fetch
 * the next server page and refresh the adapter. onSaveInstanceState writes the lists and page
 * back, and onBackPressed returns the current image's street_idx.
 */
package kr.co.dortadex.fringej;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.app.ActionBar;

import java.util.ArrayList;

import kr.co.dortadex.fringej.adapter.BigImagePageAdapter_Street;
import kr.co.dortadex.fringej.model.CounterStatistics;
import kr.co.dortadex.fringej.model.Street;
import kr.co.dortadex.fringej.model.StreetImage;
import kr.co.dortadex.fringej.util.RecycleUtils;
import kr.co.dortadex.fringej.util.Utils;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;

public class ImageDetailActivity_StreetBest extends Activity {
	private static final String TAG = "ImageDetailActivity_StreetBest";

	public static final String EXTRA_IMAGE = "extra_image";

	private BigImagePageAdapter_Street mAdapter;
	public ViewPager mPager;

	private ContentManager cm;

	/**
	 * After onCreate this is an index into the image list, not the street list; it is saved under
	 * EXTRA_IMAGE and read by onBackPressed.
	 */
	private int mPosition;
	private DisplayMetrics mOutMetrics;
	private int mDisplayWidth;
	private int mDisplayHeight;
	
	private static final String SAVE_INSTANCE_STREETBEST = "saveInstance_streetbest";
	private static final String SAVE_INSTANCE_STREETBESTIMAGE = "saveInstance_streetbestimage";

	/**
	 * Releases the adapter's resources and recycles the whole view tree after the activity is torn
	 * down.
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		mPager = null;
		mOutMetrics = null;
		mDisplayWidth = 0;
		mDisplayHeight = 0;
		if(mAdapter != null){
			mAdapter.recycle();
			mAdapter = null;
		}
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		
		System.gc();
	}
	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		mOutMetrics = Utils.getDisplayMetrics(ImageDetailActivity_StreetBest.this);
		mDisplayWidth = mOutMetrics.widthPixels;
		mDisplayHeight = mOutMetrics.heightPixels;

		cm = ContentManager.getInstance(this);
		if(savedInstanceState != null){
			ArrayList<Street> sList = savedInstanceState.getParcelableArrayList(SAVE_INSTANCE_STREETBEST); 
			ArrayList<StreetImage> siList = savedInstanceState.getParcelableArrayList(SAVE_INSTANCE_STREETBESTIMAGE); 
			cm.setmSharedStreetBestList(sList);
			cm.setmSharedStreetBestImageList(siList);
		}
		
		mAdapter = new BigImagePageAdapter_Street(ImageDetailActivity_StreetBest.this, cm.getmSharedStreetBestImageList(), cm.getmSharedStreetBestList(),mDisplayWidth, mDisplayHeight);

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		if (savedInstanceState == null) {
			// The intent's EXTRA_IMAGE is a street-list index and is turned into an image-list
			// page below. Example: the street at index 3 has street_idx 42, and the first image
			// with street_idx 42 and no 1 sits at index 7, so the pager opens on page 7 and
			// mPosition becomes 7.
			mPosition = getIntent().getIntExtra(EXTRA_IMAGE, 0);
			Street street = cm.getmSharedStreetBest(mPosition);
			mPosition = 0;
			int siLsit_size = cm.getmSharedStreetBestImageList().size();
			for(int i =0;i<siLsit_size;i++){
				StreetImage streetimage = cm.getmSharedStreetBestImageList().get(i);
				// If no image matches, the pager stays on page 0 and notifyData is not called, so
				// mPosition stays at page 0.
				if(streetimage.street_idx == street.street_idx && streetimage.no == 1){
					mPager.setCurrentItem(i);
					notifyData(i);
					break;
				}
			}
		} else {
			// The saved value is already an image-list page, so no search is needed.
			mPosition = savedInstanceState.getInt(EXTRA_IMAGE, 0);
			mPager.setCurrentItem(mPosition);
		}

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int _position) {
				notifyData(_position);
				//키보드 감추기.
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(mPager.getWindowToken(), 0);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
	}
	/**
	 * Reads the new screen size, dismisses any dialogs the adapter holds, and passes the new
	 * orientation and size to the adapter. notifyDataSetChanged then lets the pages redraw at that
	 * size.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mOutMetrics = Utils.getDisplayMetrics(this);
		mDisplayWidth = mOutMetrics.widthPixels;
		mDisplayHeight = mOutMetrics.heightPixels;
		if (mAdapter != null) {
			if (mAdapter.getStreetImageDialog() != null) {
				mAdapter.getStreetImageDialog().dismiss();
			}
			if (mAdapter.getImd() != null) {
				mAdapter.getImd().dismiss();
			}
			mAdapter.setOrientation(newConfig.orientation);
			mAdapter.setDisplaySize(mDisplayWidth, mDisplayHeight);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These lists are what onCreate puts back into ContentManager when the activity is
		// recreated.
		outState.putParcelableArrayList(SAVE_INSTANCE_STREETBEST, cm.getmSharedStreetBestList());
		outState.putParcelableArrayList(SAVE_INSTANCE_STREETBESTIMAGE, cm.getmSharedStreetBestImageList());
		outState.putInt(EXTRA_IMAGE, mPosition);
	}

	public void notifyData(int _position) {
		// Counts every page shown, including the first one from onCreate.
		CounterStatistics.updateCounterStatistics(ImageDetailActivity_StreetBest.this, CounterStatistics.Status.JCARD);
		// The check compares an image-list page index with the image-list size; reaching the last
		// image page starts a fetch.
		if(_position == cm.getmSharedStreetBestImageList().size()-1){
			// A new task object is needed on each call because an AsyncTask instance can run only
			// once.
			new ImageDetailMoreAsyncTask().execute();
		}
		mPosition =  _position;
	}
	@Override
	public void onBackPressed(){
		// With an empty image list no result is set, so the caller gets the default result code.
		// Otherwise the current image's street_idx goes back under "si_idx" on the launching
		// intent.
		if(cm.getmSharedStreetBestImageList().size() != 0){
			StreetImage si = cm.getmSharedStreetBestImage(mPosition);
			Intent intent = getIntent();
			int si_idx = si.street_idx;
			intent.putExtra("si_idx", si_idx);
			setResult(RESULT_OK,intent);
		}
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
	/**
	 * Fetches server page cm.mCurrentPageforStreetBest in the background. On the UI thread the
	 * result is dropped if the activity is finishing. On "success" the adapter is refreshed;
	 * otherwise a dialog offers a retry.
	 */
	private class ImageDetailMoreAsyncTask extends AsyncTask<Void, Void, ContentManager.ParserResult> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ContentManager.ParserResult doInBackground(Void... params) {
			return cm.getStreetBestFromServer(getApplicationContext(), String.valueOf(cm.mCurrentPageforStreetBest));
		}

		@Override
		protected void onPostExecute(ContentManager.ParserResult result) {
			super.onPostExecute(result);
			if (ImageDetailActivity_StreetBest.this.isFinishing()) {
				return;
			}
			// ServerResponseMessage turns the parser result into a status string, which the checks
			// below compare with "success", "network_failed" and "server_failed".
			String message = ContentManager.ServerResponseMessage(getApplicationContext(), result);
			if (!TextUtils.isEmpty(message) && "success".equals(message)) {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			} else {
				int text_resource = 0;
				if ("network_failed".equals(message)) {
					text_resource = R.string.text_NetworkFailed;
				} else if ("server_failed".equals(message)) {
					text_resource = R.string.text_ServerFailed;
				}
					AlertDialog.Builder builder = new AlertDialog.Builder(ImageDetailActivity_StreetBest.this);
					builder.setNegativeButton(android.R.string.cancel, null);
					builder.setPositiveButton(R.string.text_re_request, onClickListener);
					builder.setMessage(text_resource);
					builder.show();
			}
		}

		/**
		 * The retry starts a fresh task, since the finished one cannot be executed again.
		 */
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new ImageDetailMoreAsyncTask().execute();
			}
		};
	}
}
