/*
 * Shows market images full screen in a ViewPager backed by the market list held by the shared
 * ContentManager. Each page selection goes through notifyData, which records a YOURCARD counter
 * statistic and fetches the next server page of markets when the last page is reached. The list
 * and the current pager item are saved across restarts. On back, the current item is returned to
 * the caller under position.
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

import kr.co.dortadex.fringej.adapter.BigImagePageAdapter_Market;
import kr.co.dortadex.fringej.model.CounterStatistics;
import kr.co.dortadex.fringej.model.Market;
import kr.co.dortadex.fringej.util.RecycleUtils;
import kr.co.dortadex.fringej.util.Utils;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;

public class ImageDetailActivity_Market extends Activity {
    @SuppressWarnings("unused")
	private static final String TAG = "MarketImageDetailActivity";  
    
    /**
     * Bundle key for the saved market list; EXTRA_IMAGE doubles as the key for the saved page.
     */
    private static final String SAVE_INSTANCE = "saveInstance";
    /**
     * Intent extra holding the page to open first.
     */
    public static final String EXTRA_IMAGE = "extra_image";

    /** 화면의 가로 폭 사이즈 */
    private int mDisplayWidth;
    
    /** 화면의 세로 폭 사이즈 */
    private int mDisplayHeight;

    private ViewPager mPager;

    /** 화면의 사이즈를 담을 변수(가로 * 세로 픽셀사이즈) */
    private DisplayMetrics mOutMetrics;
    
    /** 매거진 컨탠츠 관리 클래스 */
    private ContentManager cm;
    
    /** 이미지 어탭터 */
    private BigImagePageAdapter_Market mAdapter;

	public ViewPager getmPager() {
		return mPager;
	}
	
	@Override
    protected void onDestroy() {
        // Releases view and adapter references, recycles what the adapter holds and the decor view
        // tree, then requests a garbage collection.
        super.onDestroy();
        mPager = null;
        mOutMetrics = null;
        mDisplayWidth = 0;
        mDisplayHeight = 0;
        if (mAdapter != null) {
        	mAdapter.recycle();
        }

        mAdapter = null;
        
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.image_detail_pager);

        mOutMetrics = Utils.getDisplayMetrics(this);
        mDisplayWidth = mOutMetrics.widthPixels;
        mDisplayHeight = mOutMetrics.heightPixels;

        cm = ContentManager.getInstance(this);
        
        int extraCurrentItem;
        // The saved list goes back into the shared manager before the adapter reads it.
        if (savedInstanceState != null) {
        	ArrayList<Market> list = savedInstanceState.getParcelableArrayList(SAVE_INSTANCE);
			cm.setmSharedMarketList(list);
			extraCurrentItem = savedInstanceState.getInt(EXTRA_IMAGE, 0);
        } else {
        	extraCurrentItem = getIntent().getIntExtra(EXTRA_IMAGE, 0);
        }
        

        mAdapter = new BigImagePageAdapter_Market(this, cm.getmSharedMarketList(), mDisplayWidth, mDisplayHeight);
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        


        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int _position) {
            	ImageDetailActivity_Market.this.notifyData(_position);
                InputMethodManager imm = (InputMethodManager) ImageDetailActivity_Market.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(ImageDetailActivity_Market.this.mPager.getWindowToken(), 0);                	
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        
        // Runs after the listener is attached, so a change of page reaches notifyData.
        mPager.setCurrentItem(extraCurrentItem);
        // ViewPager reports a selection only when the item actually changes, so opening on page 0
        // records the counter here instead.
        if (mPager.getCurrentItem() == 0) {
            CounterStatistics.updateCounterStatistics(this, CounterStatistics.Status.YOURCARD);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-measures the screen and closes the adapter's dialog. It then passes the new
        // orientation and size to the adapter before redrawing.
        super.onConfigurationChanged(newConfig);
        mOutMetrics = Utils.getDisplayMetrics(this);
        mDisplayWidth = mOutMetrics.widthPixels;
        mDisplayHeight = mOutMetrics.heightPixels;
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
		outState.putParcelableArrayList(SAVE_INSTANCE, cm.getmSharedMarketList());
		// The page is read from the pager itself rather than from a field.
		outState.putInt(EXTRA_IMAGE, mPager.getCurrentItem());
	}
	
    public void notifyData(int _position) {
    	// The counter is updated for every page selected, including pages already seen.
    	CounterStatistics.updateCounterStatistics(this, CounterStatistics.Status.YOURCARD);
    	// With an empty list, size-1 is -1, which no page index matches, so no load starts.
    	if (_position == cm.getmSharedMarketList().size() - 1) {
    		new ImageDetailMoreAsyncTask().execute();
    	}
    }
    
    /**
     * Loads more markets in the background, reading the page number from mCurrentPageforMarket.
     * The retry button starts a fresh task, since one instance can run only once.
     */
    private class ImageDetailMoreAsyncTask extends AsyncTask<Void, Void, ContentManager.ParserResult> {
    	DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new ImageDetailMoreAsyncTask().execute();
			}
		};

		@Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ContentManager.ParserResult doInBackground(Void... params) {
            return cm.getMarketFromServer(ImageDetailActivity_Market.this.getApplicationContext(), String.valueOf(cm.mCurrentPageforMarket));
        }

        @Override
        protected void onPostExecute(ContentManager.ParserResult result) {
            super.onPostExecute(result);
            if (ImageDetailActivity_Market.this.isFinishing()) {
                return;
            }

            String message = ContentManager.ServerResponseMessage(ImageDetailActivity_Market.this.getApplicationContext(), result);
            // Only "success" refreshes the pager. Anything else shows a retry dialog, with the
            // network or server message when one is known.
            if (TextUtils.isEmpty(message) || !"success".equals(message)) {
            	int text_resource = 0;
            	if ("network_failed".equals(message)) {
            		text_resource = R.string.text_NetworkFailed;
            	} else if ("server_failed".equals(message)) {
            		text_resource = R.string.text_ServerFailed;
            	}
				AlertDialog.Builder builder = new AlertDialog.Builder(ImageDetailActivity_Market.this);
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.setPositiveButton(R.string.text_re_request, onClickListener);
				builder.setMessage(text_resource);
				builder.show();
		    } else {
		    	// 정상적으로 데이터를 가져 왔을경우,
		    	if (mAdapter != null) {
		    		mAdapter.notifyDataSetChanged();
		    	}
            }
        }
    }	
    
	@Override
	public void onBackPressed()
	{
		// A fresh intent is sent back carrying only the current page under position.
		Intent intent = new Intent();
		Utils.Log("mPager.getCurrentItem() = " + mPager.getCurrentItem());
		intent.putExtra("position", mPager.getCurrentItem());
		setResult(RESULT_OK, intent);
		finish();
		// 커스터마이징 한 exit 애니메이션 넣어주기.
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
}
