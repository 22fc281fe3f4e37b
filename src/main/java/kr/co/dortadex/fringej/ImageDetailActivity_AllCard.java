/*
 * Full-screen pager over the shared all-card list kept by ContentManager. onCreate takes the list
 * and start position from saved state or the launching intent, builds the pager adapter with the
 * display size, and counts a view. Each page change counts again, and reaching the last card
 * fetches the next server page in an AsyncTask and refreshes the adapter. Back returns the current
 * position to the caller as the result, and a static field exposes the latest instance to other
 * code.
 */
package kr.co.dortadex.fringej;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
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

import kr.co.dortadex.fringej.adapter.BigImagePageAdapter_AllCard;
import kr.co.dortadex.fringej.model.AllCard;
import kr.co.dortadex.fringej.model.CounterStatistics;
import kr.co.dortadex.fringej.util.RecycleUtils;
import kr.co.dortadex.fringej.util.Utils;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;

public class ImageDetailActivity_AllCard extends Activity {
	private static final String TAG = ImageDetailActivity_AllCard.class.getSimpleName();
	
	public static final String EXTRA_IMAGE = "extra_image";
	private static final String SAVE_INSTANCE = "saveInstance";
	
	private ViewPager mPager;
	private BigImagePageAdapter_AllCard mAdapter;
	private DisplayMetrics mOutMetrics;
	private int mDisplayWidth, mDisplayHeight;			// 크기를 BigImagePageAdapter 가 넘겨줘야하기때문에 여기서 계산해 넘겨주는 형식으로 한다.
	private ContentManager cm;
	/**
	 * Set to the newest instance in onCreate.
	 */
	public static ImageDetailActivity_AllCard mImageDetailActivity_AllCard;
	
	public ViewPager getmPager() {
		return mPager;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPager = null;
		mOutMetrics = null;
		mDisplayWidth = 0;
		mDisplayHeight = 0;
		
		// Calls the adapter's recycle, then recycles the decor view tree through RecycleUtils
		// before requesting garbage collection.
		if(mAdapter != null) {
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
			
		mImageDetailActivity_AllCard = this;
		
		mOutMetrics = Utils.getDisplayMetrics(this);		
		mDisplayWidth = mOutMetrics.widthPixels;
		mDisplayHeight = mOutMetrics.heightPixels;
				
		cm = ContentManager.getInstance(this);
		
		
		int position;
		// On re-creation, the saved list is put back into ContentManager before the adapter reads
		// it. Position defaults to 0 on both paths.
		if (savedInstanceState != null) {
			ArrayList<AllCard> list = savedInstanceState.getParcelableArrayList(SAVE_INSTANCE);
			cm.setmSharedAllCardList(list);
			position = savedInstanceState.getInt(EXTRA_IMAGE, 0);
		}else {
			position = getIntent().getIntExtra(EXTRA_IMAGE, 0);
		}
		
		mAdapter = new BigImagePageAdapter_AllCard(this, cm.getmSharedAllCardList(), mDisplayWidth, mDisplayHeight);
		
		mPager = (ViewPager)findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				notifyData(position);
				// Hides the soft keyboard each time a page is selected.
				InputMethodManager imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mPager.getWindowToken(),0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
        
		
		// setCurrentItem fires onPageSelected only when the position differs from the current one,
		// so starting at 0 would go uncounted. The explicit update covers that case.
		mPager.setCurrentItem(position);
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
		if(mAdapter != null) {
			if(mAdapter.getStreetImageDialog() != null)
				mAdapter.getStreetImageDialog().dismiss();
			if(mAdapter.getImd() != null)
				mAdapter.getImd().dismiss();
			mAdapter.setOrientation(newConfig.orientation);
			mAdapter.setDisplaySize(mDisplayWidth, mDisplayHeight);
			mAdapter.notifyDataSetChanged();	
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the whole shared list so onCreate can restore it, which requires the cards to be
		// Parcelable.
		outState.putParcelableArrayList(SAVE_INSTANCE, cm.getmSharedAllCardList());
		outState.putInt(EXTRA_IMAGE, mPager.getCurrentItem());
	}
	
	public void notifyData(int position) {
		CounterStatistics.updateCounterStatistics(this, CounterStatistics.Status.YOURCARD);
		// Reaching the last index starts a fetch of the next page. With 20 cards, selecting
		// position 19 fetches, and each new arrival there starts another task.
		if(position == (cm.getmSharedAllCardList().size() - 1)) {
			new ImageDetailMoreAsyncTask().execute();
		}
	}
	
	private class ImageDetailMoreAsyncTask extends AsyncTask<Void, Void, ContentManager.ParserResult> {

		ImageDetailMoreAsyncTask() {}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected ContentManager.ParserResult doInBackground(Void... params) {
			// The page number comes from ContentManager's current-page counter for all cards.
			return cm.getAllCardFromServer(getApplicationContext(), String.valueOf(cm.mCurrentPageforAllCard));
		}
		
		@Override
		protected void onPostExecute(ContentManager.ParserResult msg) {
			super.onPostExecute(msg);
			// Skips all UI work when the activity is already finishing.
			if (ImageDetailActivity_AllCard.this.isFinishing()) {
				return;
			}
			String message = ContentManager.ServerResponseMessage(getApplicationContext(), msg);
			if (!TextUtils.isEmpty(message) && "success".equals(message)){
				if(mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}else {
				// Failures other than the two known messages keep 0 as the message resource.
				int text_resource = 0;
				if ("network_failed".equals(message)) {
					text_resource = R.string.text_NetworkFailed;
				}else if ("server_failed".equals(message)) {
					text_resource = R.string.text_ServerFailed;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(ImageDetailActivity_AllCard.this);
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.setPositiveButton(R.string.text_re_request, onClickListener);
				builder.setMessage(text_resource);
				builder.show();
			}
		}
	
		/**
		 * Retry starts a fresh task, since an AsyncTask instance can run only once.
		 */
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new ImageDetailMoreAsyncTask().execute();
			}
		};

	}
	
	@Override
	public void onBackPressed() {
		// Returns the current page as "position" so the caller can return to the same card. The
		// custom transition is applied after finish.
		Intent intent = new Intent();
		Utils.Log("mPager.getCurrentItem() = " + mPager.getCurrentItem());
		intent.putExtra("position",  mPager.getCurrentItem());
		setResult(Activity.RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
}
