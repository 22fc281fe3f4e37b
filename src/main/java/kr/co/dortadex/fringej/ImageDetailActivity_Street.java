/*
 * Shows street images as full-screen pages, over two parallel lists held by the ContentManager
 * singleton: streets, and the images that belong to them. The launching intent gives the index of
 * a street, and onCreate opens that street's image whose no is 1. Each page selection records a
 * JCARD statistic and stores the page in mPosition; selecting the last image starts a fetch of the
 * next street page, numbered by cm.mCurrentPageforStreet. Back press returns the street_idx of the
 * current image. Both lists and mPosition survive recreation through the instance state.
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

import kr.co.dortadex.fringej.adapter.BigImagePageAdapter_Street;
import kr.co.dortadex.fringej.model.CounterStatistics;
import kr.co.dortadex.fringej.model.Street;
import kr.co.dortadex.fringej.model.StreetImage;
import kr.co.dortadex.fringej.util.RecycleUtils;
import kr.co.dortadex.fringej.util.Utils;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;

public class ImageDetailActivity_Street extends Activity {
	private static final String TAG = "ImageDetailActivity";
	private static final String SAVE_INSTANCE_STREET = "saveInstance_street";
	private static final String SAVE_INSTANCE_STREETIMAGE = "saveInstance_streetimage";
	public static final String EXTRA_IMAGE = "extra_image";
	private BigImagePageAdapter_Street mAdapter;
	/**
	 * Public, so code holding this activity can reach the pager; it is null after onDestroy.
	 */
	public ViewPager mPager;
	private DisplayMetrics mOutMetrics;
	private int mDisplayWidth, mDisplayHeight;
	private ContentManager cm;
	/**
	 * Index of the current image page. It is kept by notifyData, saved in onSaveInstanceState and
	 * read by onBackPressed; in onCreate it briefly holds the street index from the intent.
	 */
	private int mPosition;
	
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
	    
	    // Both lists must be restored together before the adapter is built, because the adapter
	    // receives the image list and the street list side by side.
	    if(savedInstanceState != null){
	    	ArrayList<Street> sList = savedInstanceState.getParcelableArrayList(SAVE_INSTANCE_STREET);
	    	ArrayList<StreetImage> siList = savedInstanceState.getParcelableArrayList(SAVE_INSTANCE_STREETIMAGE);
	    	
	    	cm.setmSharedStreetList(sList);
	    	cm.setmSharedStreetImageList(siList);
	    }
	    // Pages map to entries of the image list, not to streets.
	    mAdapter = new BigImagePageAdapter_Street(this, cm.getmSharedStreetImageList(), cm.getmSharedStreetList(), mDisplayWidth, mDisplayHeight);
	    
	    mPager = (ViewPager) findViewById(R.id.pager);
	    mPager.setAdapter(mAdapter);
		
		if(savedInstanceState == null){
			mPosition = getIntent().getIntExtra(EXTRA_IMAGE,0);
			// The intent index selects a street; mPosition is then reset, so it stays 0 if no
			// image matches.
			Street street = cm.getmSharedStreet(mPosition);
			mPosition = 0;
			// 선택한 Street의 첫 번째 이미지로 이동
			for (int i = 0; i < cm.getmSharedStreetImageList().size(); i++) {
				// The scan finds the first image whose street_idx matches and whose no is 1. For
				// images [street 5 no 1, street 5 no 2, street 7 no 1] and street 7, the pager
				// opens page 2. notifyData is called directly because the page listener is not
				// registered yet.
				StreetImage streetimage = cm.getmSharedStreetImageList().get(i);
				if (streetimage.street_idx == street.street_idx) {
					if (streetimage.no == 1) {
						mPager.setCurrentItem(i);
						notifyData(i);
						break;
					}
				}
			}
		}
		else
		{
			// The saved index is applied without calling notifyData, since mPosition already holds
			// it and the listener is not yet set.
			mPosition = savedInstanceState.getInt(EXTRA_IMAGE, 0);
			mPager.setCurrentItem(mPosition);
		}
		// Registered only after initial positioning, so the start page is reported by the explicit
		// notifyData call above, not by this listener.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageSelected(int _position) {				
				notifyData(_position);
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
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		mOutMetrics = Utils.getDisplayMetrics(ImageDetailActivity_Street.this);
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
		
		outState.putParcelableArrayList(SAVE_INSTANCE_STREET, cm.getmSharedStreetList());
		outState.putParcelableArrayList(SAVE_INSTANCE_STREETIMAGE, cm.getmSharedStreetImageList());
		// Saves mPosition rather than the pager's current item; the two match once notifyData has
		// run for the shown page.
		outState.putInt(EXTRA_IMAGE, mPosition);
		
	}
	
	/**
	 * For example, with 30 images, selecting page 29 starts the load-more task. mPosition is
	 * updated after the check, for every selected page.
	 */
	public void notifyData(int _position){
		CounterStatistics.updateCounterStatistics(this, CounterStatistics.Status.JCARD);
		
		// The image position is compared with the size of the image list.
		if(_position == cm.getmSharedStreetImageList().size() - 1){
			new ImageDetailMoreAsyncTask().execute();
		}
		
		mPosition = _position;
	}
	
	@Override
	public void onBackPressed() { // 뒤로가기 버튼을 눌러 현재 이미지의 street_idx를 Intent에 실어 setResult로 넘긴다.
		// With an empty image list no result is set, so the caller receives the default canceled
		// result.
		if(cm.getmSharedStreetImageList().size() != 0){
			StreetImage si = cm.getmSharedStreetImage(mPosition);
		
			// Reuses the launching intent as the result, so its extras, including extra_image, go
			// back along with si_idx.
			Intent intent = getIntent();
			intent.putExtra("si_idx",si.street_idx);
			setResult(RESULT_OK,intent);
		}
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
	
	private class ImageDetailMoreAsyncTask extends  AsyncTask<Void, Void, ContentManager.ParserResult>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected ContentManager.ParserResult doInBackground(Void... params) {
			// Runs off the main thread, fetching the street page whose number is read from
			// cm.mCurrentPageforStreet when the task runs.
			return cm.getStreetFromServer(getApplicationContext(), String.valueOf(cm.mCurrentPageforStreet));
		}
		
		@Override
		protected void onPostExecute(ContentManager.ParserResult result) {
			super.onPostExecute(result);
			// Skips the refresh and dialog once the activity is finishing.
			if (ImageDetailActivity_Street.this.isFinishing()) {
				return;
			}
			
			String retString = ContentManager.ServerResponseMessage(getApplicationContext(), result);
			// On "success", refreshing the adapter lets the pager pick up whatever the shared
			// image list now holds.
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
				AlertDialog.Builder ab = new AlertDialog.Builder(ImageDetailActivity_Street.this);
				ab.setNegativeButton(android.R.string.cancel, null);
				// Retry starts a new task because an AsyncTask instance can run only once.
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
