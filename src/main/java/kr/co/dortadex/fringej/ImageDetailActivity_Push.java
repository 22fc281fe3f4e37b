/*
 * Fetches a card list from the server for the category and id carried by the launching intent, and
 * shows it as full-screen pages in a ViewPager. onCreate always starts ImageDetailAsyncTask; on
 * success, the adapter is created over the ContentManager's shared push-card list (or refreshed if
 * it already exists) and a MYFRINGE statistic is recorded. Failures are retried silently until a
 * counter reaches 3, after which a dialog lets the user retry or leave. The shared list is saved
 * with the instance state and put back into the singleton on recreation.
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

import com.actionbarsherlock.app.ActionBar;

import java.util.ArrayList;

import kr.co.dortadex.fringej.adapter.BigImagePageAdapter_AllCard;
import kr.co.dortadex.fringej.model.AllCard;
import kr.co.dortadex.fringej.model.CounterStatistics;
import kr.co.dortadex.fringej.util.NetworkCheck;
import kr.co.dortadex.fringej.util.RecycleUtils;
import kr.co.dortadex.fringej.util.Utils;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;

public class ImageDetailActivity_Push extends Activity {
	private static final String TAG = "ImageDetailActivity_AllCard";
	private static final String SAVE_INSTANCE = "saveInstance";
	public static final String EXTRA_IMAGE = "extra_image";
	/**
	 * Both extras are passed unchanged to getPushCardFromServer as the category and id.
	 */
	public static final String EXTRA_CATE = "extra_cate";
	public static final String EXTRA_CID = "extra_cid";
	private BigImagePageAdapter_AllCard mAdapter;
	private ViewPager mPager;
	private DisplayMetrics mOutMetrics;
	private int mDisplayWidth, mDisplayHeight;
	private ContentManager cm;
	private String mCate, mCid;
	/**
	 * Counts silent retries and is never reset, so after the first dialog every later failure goes
	 * straight to the dialog again.
	 */
	private int mServerConnCount;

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

	    mPager = (ViewPager) findViewById(R.id.pager);
	    int detailPosition = 0;
	    // The restored list goes back into the singleton, where the adapter created after the
	    // first successful response will read it.
	    if(savedInstanceState != null){
	    	ArrayList<AllCard> acList = savedInstanceState.getParcelableArrayList(SAVE_INSTANCE);
	    	cm.setmSharedPushCardList(acList);
	    	detailPosition = savedInstanceState.getInt(EXTRA_IMAGE, 0);
			mPager.setCurrentItem(detailPosition);
	    }
	    Intent intent = getIntent();
			// mCate and mCid are read from the intent on every creation, including recreation.
			mCate = intent.getStringExtra(EXTRA_CATE);
			mCid = intent.getStringExtra(EXTRA_CID);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		
		// No adapter is set here; the pager stays empty until the first response succeeds.
		new ImageDetailAsyncTask().execute();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		mOutMetrics = Utils.getDisplayMetrics(ImageDetailActivity_Push.this);
		mDisplayWidth = mOutMetrics.widthPixels;
		mDisplayHeight =  mOutMetrics.heightPixels;
		if(mAdapter!=null){
			if(mAdapter.getStreetImageDialog()!=null)
				mAdapter.getStreetImageDialog().dismiss();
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
		
		outState.putParcelableArrayList(SAVE_INSTANCE, cm.getmSharedPushCardList());
		// mPager is set in onCreate before any saved state can be written, so getCurrentItem is
		// available here.
		outState.putInt(EXTRA_IMAGE, mPager.getCurrentItem());
		
	}
	
	public void notifyData(int _position){

	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
	
	private class ImageDetailAsyncTask extends  AsyncTask<Void, Void, ContentManager.ParserResult>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected ContentManager.ParserResult doInBackground(Void... params) {
			// Always requests page "1", using the category and id read in onCreate.
			return cm.getPushCardFromServer(getApplicationContext(), 
											mCate,
											mCid,
											"1");
		}
		
		@Override
		protected void onPostExecute(ContentManager.ParserResult result) {
			super.onPostExecute(result);
			if (ImageDetailActivity_Push.this.isFinishing()) {
				return;
			}
			// A null pager means onDestroy has already run, so the views cannot be touched.
			if(mPager == null){
				return;
			}
			
			String retString = ContentManager.ServerResponseMessage(getApplicationContext(), result);
			if(!TextUtils.isEmpty(retString) && "success".equals(retString)){
				// network ok, success request from server
				if(mAdapter==null){
					// The adapter is first created here, over the shared list and with the display
					// size as of this moment.
					mAdapter = new BigImagePageAdapter_AllCard(ImageDetailActivity_Push.this, cm.getmSharedPushCardList(), mDisplayWidth, mDisplayHeight);
		    		mPager.setAdapter(mAdapter);
				}else{
					mAdapter.notifyDataSetChanged();
				}
				CounterStatistics.updateCounterStatistics(ImageDetailActivity_Push.this, CounterStatistics.Status.MYFRINGE);
			}else{
				Utils.Log("mServerConnCount = " + mServerConnCount);
				// With the counter starting at 0, failures at counts 0, 1 and 2 each increment it
				// and retry, so the dialog appears on the fourth failed attempt.
				if(mServerConnCount == 3){
					String message = null;
					// The message is chosen by the current network state, not by the response
					// string.
					if(!NetworkCheck.IsNetworkAvailable(getApplicationContext())){
						message = getString(R.string.text_NetworkFailed);
					}else{
						message = getString(R.string.text_ServerFailed);
					}
					AlertDialog.Builder ab = new AlertDialog.Builder(ImageDetailActivity_Push.this);
					ab.setPositiveButton(R.string.text_re_request, onClickListener);
					ab.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel leaves the screen through onBackPressed, with the same exit
							// animation.
							onBackPressed();
						}
					});
					ab.setMessage(message);
					ab.show();
				}else{
					mServerConnCount = mServerConnCount+1;
					new ImageDetailAsyncTask().execute();
				}
				
			}
		}
		
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog retry starts a new task without touching mServerConnCount.
				new ImageDetailAsyncTask().execute();
			}
		};
	}
	
}
