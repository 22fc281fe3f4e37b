/*
 * Shows the MyCoordi items held by the ContentManager singleton as full-screen pages in a
 * ViewPager. The starting page comes from the launching intent or from the saved instance state.
 * Each page selection records a YOURCARD statistic, and selecting the last page starts
 * ImageDetailMoreAsyncTask, which fetches the page numbered by cm.mCurrentPageforMyCoordi and
 * refreshes the adapter on success. Because the list lives in the singleton rather than in the
 * intent, onSaveInstanceState writes it to the bundle and onCreate puts it back before the adapter
 * is built. Back press returns the current page index to the caller.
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

import kr.co.dortadex.fringej.adapter.BigImagePageAdapter_MyCoordi;
import kr.co.dortadex.fringej.model.CounterStatistics;
import kr.co.dortadex.fringej.model.MyCoordi;
import kr.co.dortadex.fringej.util.RecycleUtils;
import kr.co.dortadex.fringej.util.Utils;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;

public class ImageDetailActivity_MyCoordi extends Activity {
	private static final String TAG = "ImageDetailActivity";
	private static final String SAVE_INSTANCE = "saveInstance";
	public static final String EXTRA_IMAGE = "extra_image";
	private BigImagePageAdapter_MyCoordi mAdapter;
	private ViewPager mPager;
	private DisplayMetrics mOutMetrics;
	private int mDisplayWidth, mDisplayHeight;
	private ContentManager cm;

	/**
	 * Returns the pager to code holding this activity; it is null once onDestroy has run.
	 */
	public ViewPager getmPager()
	{
		return this.mPager;
	}
	@Override
	protected void onDestroy() {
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
   
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

	    	mOutMetrics = Utils.getDisplayMetrics(this);
	    mDisplayWidth = mOutMetrics.widthPixels;
	    mDisplayHeight =  mOutMetrics.heightPixels;
	    
	    cm = ContentManager.getInstance(this);
	    
	    int detailPosition = 0;
	    // On recreation from a saved state, the saved list replaces the singleton's list so the
	    // pager shows the same items as before; otherwise the intent's extra_image index is used,
	    // defaulting to 0.
	    if(savedInstanceState != null){
	    	ArrayList<MyCoordi> mcList = savedInstanceState.getParcelableArrayList(SAVE_INSTANCE);
	    	cm.setmSharedMyCoordiList(mcList);
	    	detailPosition = savedInstanceState.getInt(EXTRA_IMAGE, 0);
	    }else{
	    Intent intent = getIntent();
			detailPosition = intent.getIntExtra(EXTRA_IMAGE,0);
	    }
	   
	    // The adapter receives the display size now; onConfigurationChanged pushes new sizes
	    // later.
	    mAdapter = new BigImagePageAdapter_MyCoordi(this, cm.getmSharedMyCoordiList(), mDisplayWidth, mDisplayHeight);
	    
	    mPager = (ViewPager) findViewById(R.id.pager);
	    mPager.setAdapter(mAdapter);
		// The listener is registered before setCurrentItem below, so jumping to a non-zero start
		// page already goes through notifyData; for example, with 10 items and detailPosition 9,
		// the load-more task starts at once.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageSelected(int _position) {
				notifyData(_position);
				// Hides the soft keyboard on every page change, using the pager's window token.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mPager.getWindowToken(),0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		final ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		
		mPager.setCurrentItem(detailPosition);
		
		// ViewPager reports onPageSelected only when the page actually changes, so starting on
		// page 0 fires no callback and the statistic is recorded here instead.
		if (mPager.getCurrentItem() == 0) {
			CounterStatistics.updateCounterStatistics(this, CounterStatistics.Status.YOURCARD);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		mOutMetrics = Utils.getDisplayMetrics(ImageDetailActivity_MyCoordi.this);
		mDisplayWidth = mOutMetrics.widthPixels;
		mDisplayHeight =  mOutMetrics.heightPixels;
		if(mAdapter!=null){
		if(mAdapter.getImd()!=null)
			mAdapter.getImd().dismiss();
		mAdapter.setOrientation(newConfig.orientation);
		mAdapter.setDisplaySize(mDisplayWidth, mDisplayHeight);
		mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putParcelableArrayList(SAVE_INSTANCE, cm.getmSharedMyCoordiList());
		// Stores the page index under the same key the intent uses, so onCreate reads either
		// source with one key.
		outState.putInt(EXTRA_IMAGE, mPager.getCurrentItem());
		
	}
	
	/**
	 * Records one statistic per selected page and loads more only on the last index; with 20
	 * items, selecting page 19 starts the task. On an empty list, size()-1 is -1, which no page
	 * index matches.
	 */
	public void notifyData(int _position){
		CounterStatistics.updateCounterStatistics(this, CounterStatistics.Status.YOURCARD);
		
		if(_position == cm.getmSharedMyCoordiList().size()-1){
			new ImageDetailMoreAsyncTask().execute();
		}
	}
	
	@Override
	public void onBackPressed() { // 뒤로가기 버튼을 눌러 현재 위치를 Intent에 실어 setResult로 넘긴다.
		Intent intent = new Intent();
				
		Utils.Log("mPager.getCurrentItem() = " + mPager.getCurrentItem());
		
		// The caller reads the page index from the "position" extra.
		intent.putExtra("position", mPager.getCurrentItem());	
		setResult(RESULT_OK,intent);				
		finish();
		// Called right after finish() so the slide animation applies to this activity's exit.
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
	
	private class ImageDetailMoreAsyncTask extends  AsyncTask<Void, Void, ContentManager.ParserResult>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected ContentManager.ParserResult doInBackground(Void... params) {
			// Runs off the main thread; the page number is read from cm.mCurrentPageforMyCoordi
			// when the task runs.
			return cm.getMyCoordiFromServer(getApplicationContext(), String.valueOf(cm.mCurrentPageforMyCoordi));
		}
		
		@Override
		protected void onPostExecute(ContentManager.ParserResult result) {
			super.onPostExecute(result);
			// Skips the adapter refresh and dialog for an activity that is already finishing.
			if (ImageDetailActivity_MyCoordi.this.isFinishing()) {
				return;
			}
			
			String retString = ContentManager.ServerResponseMessage(getApplicationContext(), result);
			// ServerResponseMessage turns the result into a status string; on "success",
			// refreshing the adapter lets the pager pick up whatever the shared list now holds.
			if(!TextUtils.isEmpty(retString) && "success".equals(retString)){
				// network ok, success request from server
				if(mAdapter != null)
					mAdapter.notifyDataSetChanged();
				
			}else{
				int message = 0;
				if("network_failed".equals(retString)){
					message = R.string.text_NetworkFailed;
				}else if ("server_failed".equals(retString)){
					message = R.string.text_ServerFailed;
				}
				AlertDialog.Builder ab = new AlertDialog.Builder(ImageDetailActivity_MyCoordi.this);
				ab.setNegativeButton(android.R.string.cancel, null);
				// Retry builds a new task because an AsyncTask instance can be executed only once.
				ab.setPositiveButton(R.string.text_re_request, onClickListener);
				ab.setMessage(message);
				ab.show();
			}
		}
		
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				new ImageDetailMoreAsyncTask().execute();
			}
		};
	}
	
}
