/*
 * Shows a full-screen, swipeable pager of card images taken from the card list shared through
 * ContentManager, and fetches more cards from the server when the last card is reached. onCreate
 * reads the card owner's mid, the category id and the start position from the intent, or restores
 * the list and position from saved state. It then builds the adapter over that list at the display
 * size and selects the start page. Each page selection updates a counter statistic; on the last
 * page a background task fetches more and refreshes the adapter, or shows a retry dialog. Rotation
 * resizes the adapter, and Back returns the current position as the result.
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

public class MyFringe_ImageDetailActivity_AllCard extends Activity {

	/**
	 * 카테고리아이디
	 */
	public static final String EXTRA_CARDCATEID = "cardcateid";
	
	/**
	 * 카드주인의 mid
	 */
	public static final String EXTRA_USERMID = "usermid";
	
	/**
	 * The currently selected image.
	 */
	public static final String EXTRA_IMAGE = "extra_image";

	/**
	 * ViewPager
	 */
	private ViewPager mPager;

	/**
	 * mAdapter
	 */
	private BigImagePageAdapter_AllCard mAdapter;

	/**
	 * SAVE_INSTANCE
	 */
	private static final String SAVE_INSTANCE = "saveInstance";

	/**
	 * ContentManager
	 */
	private ContentManager cm;

	/**
	 * Log tag
	 */
	private static final String TAG = "MyFringe_ImageDetailActivity_Card";

	/**
	 * mOutMetrics
	 */
	private DisplayMetrics mOutMetrics = null;

	/**
	 * 카드상세화면의 폭
	 */
	private int mDisplayWidth = 0;
	
	/**
	 * 카드상세화면의 높이
	 */
	private int mDisplayHeight = 0;
	
	/**
	 * 카테고리아이디
	 */
	private int cardcateid;
	
	/**
	 * 썸네일가져오기체계에서 카드를 가지고 있는 유저의 mid
	 */
	private String usermid;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPager = null;
		mOutMetrics = null;
		mDisplayWidth =0;
		mDisplayHeight = 0;
		// The adapter recycles its own resources before the reference is dropped; the decor view
		// is then recycled recursively and a collection is requested.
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
		this.mOutMetrics = Utils.getDisplayMetrics(this);
		this.mDisplayWidth = mOutMetrics.widthPixels;
		this.mDisplayHeight = mOutMetrics.heightPixels;
		this.cm = ContentManager.getInstance(this);
		
		this.usermid = getIntent().getStringExtra(EXTRA_USERMID);	
		
		// -1 is used when the caller passed no category id; it is forwarded unchanged to the
		// server request.
		this.cardcateid = getIntent().getIntExtra(EXTRA_CARDCATEID, -1);
		
		int currentItem;
		// Saved state takes precedence over the intent: the saved list is put back into
		// ContentManager before the adapter reads it, so the adapter and position match the state
		// before recreation.
		if (savedInstanceState != null) {
			ArrayList<AllCard> list = savedInstanceState
					.getParcelableArrayList(SAVE_INSTANCE);
			this.cm.setmSharedAllMyCardList(list);
			currentItem = savedInstanceState.getInt(EXTRA_IMAGE, 0);
		} else {
			currentItem = getIntent().getIntExtra(EXTRA_IMAGE, 0);
		}
		// This must follow the restore above, because the adapter is built from whatever list
		// ContentManager holds at this point.
		this.mAdapter = new BigImagePageAdapter_AllCard(this,
				this.cm.getmSharedAllMyCardList(), mDisplayWidth,
				mDisplayHeight);
		this.mPager = (ViewPager) findViewById(R.id.pager);
		this.mPager.setAdapter(mAdapter);
		this.mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int _position) {
				notifyData(_position);
				// Hides any open keyboard so it does not stay over the next card.
				InputMethodManager imm = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE);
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
		this.mPager.setCurrentItem(currentItem);
		
		// A start on the first page is counted here directly; for other start pages the count
		// comes from notifyData when the pager reports the selection.
		if (this.mPager.getCurrentItem() == 0) {
			CounterStatistics.updateCounterStatistics(this, CounterStatistics.Status.MYFRINGE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Metrics are read again because width and height change with orientation; open dialogs
		// are dismissed before the adapter redraws at the new size.
		this.mOutMetrics = Utils.getDisplayMetrics(this);
		this.mDisplayWidth = mOutMetrics.widthPixels;
		this.mDisplayHeight = mOutMetrics.heightPixels;
		if (this.mAdapter != null) {
			
			if(this.mAdapter.getStreetImageDialog() != null) {
				mAdapter.getStreetImageDialog().dismiss();
			}
			if(this.mAdapter.getImd() != null) {
				mAdapter.getImd().dismiss();
			}
			this.mAdapter.setOrientation(newConfig.orientation);
			this.mAdapter.setDisplaySize(mDisplayWidth, mDisplayHeight);
			this.mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The whole shared list is saved, not just the position, so onCreate can refill
		// ContentManager if the activity is recreated.
		outState.putParcelableArrayList(SAVE_INSTANCE,
				this.cm.getmSharedAllMyCardList());
		outState.putInt(EXTRA_IMAGE, mPager.getCurrentItem());
	}

	/**
	 * Noti Data
	 * @param _position - position
	 */
	public void notifyData(int _position) {
		CounterStatistics.updateCounterStatistics(this, CounterStatistics.Status.MYFRINGE);
		// The fetch starts only on the last item; for example, with 20 cards, selecting position
		// 19 starts it and positions 0 to 18 only update the statistic.
		if(_position == this.cm.getmSharedAllMyCardList().size() -1) {
			new ImageDetailMoreAsyncTask().execute();
		}
	}
	
	/**
	 * Loads the next page of cards when the last one is reached.
	 */
	private class ImageDetailMoreAsyncTask extends AsyncTask<Void, Void, ContentManager.ParserResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ContentManager.ParserResult doInBackground(Void... params) {
			// The page number is read from ContentManager's field at run time; this task does not
			// change it.
			return cm.getCardThumbnailFromServer(getApplicationContext(), cardcateid, usermid, String.valueOf(cm.mCurrentPageforAllMyCard));
		}

		@Override
		protected void onPostExecute(ContentManager.ParserResult result) {
			super.onPostExecute(result);
			// Skips the UI work if the activity is already closing, since a dialog can't be shown
			// for a finishing activity.
			if (MyFringe_ImageDetailActivity_AllCard.this.isFinishing()) {
				return;
			}
			String msg = ContentManager
					.ServerResponseMessage(
							getApplicationContext(), result);
			// Only the exact message "success" counts as success; any other message goes to the
			// failure branch.
			if (!TextUtils.isEmpty(msg) && "success".equals(msg)) {// success

				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			} else {// fail
				int text_resource = 0;
				// "network_failed" and "server_failed" each select their own message text for the
				// dialog.
				if("network_failed".equals(msg)) {
					text_resource = R.string.text_NetworkFailed;
				} else if ("server_failed".equals(msg)) {
					text_resource = R.string.text_ServerFailed;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(MyFringe_ImageDetailActivity_AllCard.this);
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.setPositiveButton(R.string.text_re_request, onClickListener);
				builder.setMessage(text_resource);
				builder.show();
			}
		}
		
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Retry builds a new task because an AsyncTask instance can be executed only once.
				new ImageDetailMoreAsyncTask().execute();
			}
		};
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		Utils.Log("mPager.getCurrentItem() = " + mPager.getCurrentItem());
		// The caller receives the current pager position under "position" with RESULT_OK, then the
		// activity closes with a slide animation.
		intent.putExtra("position", mPager.getCurrentItem());
		this.setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
}
