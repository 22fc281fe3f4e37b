/*
 * Shows the AvsB items held in the ContentManager singleton as a full-screen swipeable pager,
 * opened at the index given by the caller or saved before recreation. Each page selection records
 * a CounterStatistics event, and selecting the last index starts a background fetch of the next
 * server page. A successful fetch refreshes the adapter; a failed one shows a dialog whose retry
 * button starts a new fetch. The shared list and current index go into the saved-state bundle and
 * are put back into the singleton before the adapter is built.
 */
package kr.co.dortadex.fringej;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.app.ActionBar;

import java.util.ArrayList;

import kr.co.dortadex.fringej.adapter.BigImagePageAdapter_AvsB;
import kr.co.dortadex.fringej.model.AvsB;
import kr.co.dortadex.fringej.model.CounterStatistics;
import kr.co.dortadex.fringej.util.RecycleUtils;
import kr.co.dortadex.fringej.util.Utils;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;

public class ImageDetailActivity_AvsB extends Activity {

	/**
	 * One key serves twice: as the launching intent's extra for the start index and as the
	 * saved-state bundle key for the current index.
	 */
	public static final String EXTRA_IMAGE = "extra_image";
	private static final String TAG = "ImageDetailActivity";
	private static final String SAVE_INSTANCE = "saveInstance";

	private BigImagePageAdapter_AvsB mAdapter;
	private ContentManager cm;
	private DisplayMetrics mOutMetrics;
	private int mDisplayWidth;
	private int mDisplayHeight;
	private ViewPager mPager;

	public ViewPager getmPager() {
		return mPager;
	}

	/**
	 * mAdapter is recycled and set to null here, which is why the fetch task's onPostExecute
	 * checks it before refreshing.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPager = null;
		mOutMetrics = null;
		mDisplayWidth = 0;
		mDisplayHeight = 0;
		if (mAdapter != null) {
			mAdapter.recycle();
			mAdapter = null;
		}
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());

		System.gc();
	}

	@SuppressLint("NewApi")
	@TargetApi(11)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		mOutMetrics = Utils.getDisplayMetrics(this);
		mDisplayWidth = mOutMetrics.widthPixels;
		mDisplayHeight = mOutMetrics.heightPixels;

		cm = ContentManager.getInstance(this);

		int pagerPosition;

		// A restored list replaces the singleton's list before the adapter is created, so the
		// adapter is built on the restored items; a missing index falls back to page 0.
		if (savedInstanceState != null) {
			ArrayList<AvsB> list = savedInstanceState
					.getParcelableArrayList(SAVE_INSTANCE);
			cm.setmSharedAvsBList(list);
			pagerPosition = savedInstanceState.getInt(EXTRA_IMAGE, 0);
		} else {
			pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE, 0);
		}
		mAdapter = new BigImagePageAdapter_AvsB(this,
				cm.getmSharedAvsBList(), mDisplayWidth, mDisplayHeight);

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				notifyData(position);
				InputMethodManager imm = (InputMethodManager) 
				        getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mPager.getWindowToken(), 0);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		ActionBar actionBar = getSupportActionBar();
		
		actionBar.hide();
		
		// ViewPager calls onPageSelected only when the position changes, so opening at index 0
		// fires no listener call; this branch records the count the listener would otherwise have
		// made.
		mPager.setCurrentItem(pagerPosition);
		if (mPager.getCurrentItem() == 0) {
			CounterStatistics.updateCounterStatistics(this, CounterStatistics.Status.YOURCARD);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mOutMetrics = Utils.getDisplayMetrics(this);
		mDisplayWidth = mOutMetrics.widthPixels;
		mDisplayHeight = mOutMetrics.heightPixels;

		// The adapter's dialog from getImd is dismissed before the adapter gets the new
		// orientation and display size, and notifyDataSetChanged then makes the pager rebuild its
		// pages at that size.
		if (mAdapter != null) {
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
		outState.putParcelableArrayList(SAVE_INSTANCE,
				cm.getmSharedAvsBList());
		outState.putInt(EXTRA_IMAGE, mPager.getCurrentItem());
	}

    /**
     * Example: with 20 items, selecting index 19 matches size - 1 and starts a fetch, while index
     * 18 only records the count; with an empty list size - 1 is -1 and never matches.
     */
    public void notifyData(int position) {
    	CounterStatistics.updateCounterStatistics(this, CounterStatistics.Status.YOURCARD);
		// Reaching the last page loads the next page from the server
		if(position == cm.getmSharedAvsBList().size() -1
				) {
			new ImageDetailMoreAsyncTask().execute();
		}
	}

	private class ImageDetailMoreAsyncTask extends AsyncTask<Void, Void, ContentManager.ParserResult> {
		/**
		 * Retry builds a new task rather than re-running this one, because an AsyncTask instance
		 * can be executed only once.
		 */
		DialogInterface.OnClickListener onClickListener =
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new ImageDetailMoreAsyncTask().execute();
					}
				};
				
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ContentManager.ParserResult doInBackground(Void... arg0) {
			return cm.getAvsBFromServer(getApplicationContext(), String
					.valueOf(cm.mCurrentPageforAvsB));
		}

		@Override
		protected void onPostExecute(ContentManager.ParserResult result) {
			super.onPostExecute(result);
			// A result that arrives after the activity has begun finishing is dropped, so no
			// refresh or dialog touches a closing screen.
			if (ImageDetailActivity_AvsB.this.isFinishing()) {
				return;
			}
			String strForServerResponse = ContentManager
					.ServerResponseMessage(getApplicationContext(),
							result);
			if (!TextUtils.isEmpty(strForServerResponse)
					&& ("success".equals(strForServerResponse))) {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			} else {
				int strId = 0;
				if ("network_failed".equals(strForServerResponse)) {
					strId = R.string.text_NetworkFailed;
				} else if ("server_failed".equals(strForServerResponse)) {
					strId = R.string.text_ServerFailed;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(ImageDetailActivity_AvsB.this);
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.setPositiveButton(R.string.text_re_request,
						onClickListener);
				builder.setMessage(strId);
				builder.show();
			}
		}

	}
	
	@Override
	public void onBackPressed() {
		// The caller receives the index the pager stopped on under "position"; the animation
		// override comes after finish() so it applies to this exit.
		Intent intent = new Intent();
		Utils.Log("mPager.getCurrentItem() = " + mPager.getCurrentItem());
		intent.putExtra("position", mPager.getCurrentItem());
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}

}
