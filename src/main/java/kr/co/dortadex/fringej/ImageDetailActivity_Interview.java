/*
 * Shows interview images full screen in a ViewPager whose pages come from the image and interview
 * lists held by the shared ContentManager instance. The adapter calls back through updatedata to
 * jump across whole groups of images. Both those jumps and ordinary swipes pass through
 * notifyData, which records mPosition and fetches the next server page once the last image is
 * reached. Both lists and mPosition are saved across restarts and are put back on the shared
 * manager before the adapter is built. On back, the street_idx of the image at mPosition is
 * returned to the caller.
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

import kr.co.dortadex.fringej.adapter.BigImagePageAdapter_Interview;
import kr.co.dortadex.fringej.model.Interview;
import kr.co.dortadex.fringej.model.InterviewImage;
import kr.co.dortadex.fringej.util.RecycleUtils;
import kr.co.dortadex.fringej.util.Utils;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;

public class ImageDetailActivity_Interview extends Activity {
	
	@SuppressWarnings("unused")
	private static final String TAG = "ImageDetailActivity";  
	/**
	 * Bundle keys under which onSaveInstanceState stores the interview list and the interview
	 * image list.
	 */
	private static final String SAVE_INSTANCE_INTERVIEW = "saveInstance_interview";
	private static final String SAVE_INSTANCE_INTERVIEWIMAGE = "saveInstance_interviewimage";

    /**
     * Intent extra holding the index of the interview to open; it is also the Bundle key for the
     * saved mPosition.
     */
    public static final String EXTRA_IMAGE = "extra_image";
    
    /** 화면의 가로 폭 사이즈 */
    private int mDisplayWidth;
    
    /** 화면의 세로 폭 사이즈 */
    private int mDisplayHeight;

    public ViewPager mPager;
    /**
     * Last page recorded by notifyData, clamped to the image list; it is saved on rotation and
     * picks the street_idx returned on back.
     */
    private int mPosition;
    
    /** 화면의 사이즈를 담을 변수(가로 * 세로 픽셀사이즈) */
    private DisplayMetrics mOutMetrics;
    
    /** 매거진 컨탠츠 관리 클래스 */
    private ContentManager cm;
    
    /** 이미지 어탭터 */
    private BigImagePageAdapter_Interview mAdapter;
    @Override
    protected void onDestroy() {
        // Drops view and adapter references, lets the adapter recycle what it holds, walks the
        // decor view tree through RecycleUtils, then requests a garbage collection.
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
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_detail_pager);

        mOutMetrics = Utils.getDisplayMetrics(this);
        mDisplayWidth = mOutMetrics.widthPixels;
        mDisplayHeight = mOutMetrics.heightPixels;

        cm = ContentManager.getInstance(this);
        // The saved lists are put back on the shared manager first, because the adapter below
        // reads its data from the manager.
        if (savedInstanceState != null) {
        	ArrayList<Interview> sList = savedInstanceState.getParcelableArrayList(SAVE_INSTANCE_INTERVIEW);
        	ArrayList<InterviewImage> siList = savedInstanceState.getParcelableArrayList(SAVE_INSTANCE_INTERVIEWIMAGE);
			cm.setmSharedInterviewList(sList);
			cm.setmSharedInterviewImageList(siList);
        }
        

        mAdapter = new BigImagePageAdapter_Interview(this, 
        							                 cm.getmSharedInterviewImageList(), 
        							                 cm.getmSharedInterviewList(),
        							                 mDisplayWidth, 
        							                 mDisplayHeight, 
        							                 new BigImagePageAdapter_Interview.InterviewPageChangeListener() {
														
														// Moves the pager by a whole group. For "back",
														// position 4 with no 2, and the image at 4-2=2
														// having listcount 3, gives 4-2-3+1 = 0; position 0
														// does nothing. Any other option skips past the rest
														// of the current group.
														@Override
														public void updatedata(String option, int position) {
															if (option.equals("back")) {
																if (position == 0) {
																	
																} else {
																	InterviewImage interviewImage = cm.getmSharedInterviewImageList().get(position);
																	int beforePos = 0;
																	// Keeps beforePos from going below 0 when no is
																	// larger than position.
																	if (position - interviewImage.no < 0) {
																		beforePos = 0;
																	} else {
																		beforePos = position - interviewImage.no;
																	}
																	
																	InterviewImage beforeInterviewImage = cm.getmSharedInterviewImageList().get(beforePos);
																	Utils.Log("interviewImage.listcount = " + interviewImage.listcount);
																	int backIndex = interviewImage.no;
																	ImageDetailActivity_Interview.this.mPager.setCurrentItem(position - backIndex - beforeInterviewImage.listcount + 1);
																	ImageDetailActivity_Interview.this.notifyData(position - backIndex - beforeInterviewImage.listcount + 1);
																	Utils.Log("streetimage.no i s  " + interviewImage.no  + "  position is  " + position +" beforestreeimage.llistcount is   " + beforeInterviewImage.listcount);	
																
																}
															} else {
																InterviewImage interviewImage = cm.getmSharedInterviewImageList().get(position);
																Utils.Log("interviewImage.listcount = " + interviewImage.listcount);
																// When no equals listcount, the next page is simply
																// position+1.
																if (interviewImage.listcount == interviewImage.no) {
																	
																	int listcount = interviewImage.listcount;
																	ImageDetailActivity_Interview.this.mPager.setCurrentItem(position+1);
																	ImageDetailActivity_Interview.this.notifyData(position+1);
																	
																} else {
																	// For example, position 3 with listcount 2 and no 1
																	// gives backIndex 1 and a target of 3+1+1 = 5.
																	int backIndex = interviewImage.listcount - interviewImage.no;
																	ImageDetailActivity_Interview.this.mPager.setCurrentItem(position + backIndex + 1);
																	ImageDetailActivity_Interview.this.notifyData(position + backIndex + 1);
																	
																}
																
															}
														}
													});
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        // On first launch the extra is an interview index, translated here to the page of that
        // interview's image with no == 1. If none matches, the pager and mPosition stay at page 0.
        if (savedInstanceState == null) {
        	mPosition = getIntent().getIntExtra(EXTRA_IMAGE, 0);
        	Interview interview = cm.getmSharedInterview(mPosition);
        	mPosition = 0;
            for (int i = 0 ; i < cm.getmSharedInterviewImageList().size(); i++) {
            	InterviewImage interviewImage = cm.getmSharedInterviewImageList().get(i);
        		if (interviewImage.street_idx == interview.street_idx ) {
        			if (interviewImage.no == 1) {
        				// The page listener is only attached further down, so notifyData is called
        				// here directly to record the starting page and possibly start a load.
        				mPager.setCurrentItem(i);
        				notifyData(i);
        				break;
        			}
        		}        		
        	}
        } else {
        	// On restore, the saved mPosition is used as the page directly, with no lookup by
        	// interview.
        	mPosition = savedInstanceState.getInt(EXTRA_IMAGE, 0);
        	mPager.setCurrentItem(mPosition);
        }

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int _position) {
            	InterviewImage interviewImage = cm.getmSharedInterviewImageList().get(_position);
            	Utils.Log("listcount is  " + interviewImage.listcount + "   no is  " + interviewImage.no);
            	// Every selected page is recorded, and the last one starts a load; the soft
            	// keyboard is hidden afterwards.
            	ImageDetailActivity_Interview.this.notifyData(_position);
                InputMethodManager imm = (InputMethodManager) ImageDetailActivity_Interview.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(ImageDetailActivity_Interview.this.mPager.getWindowToken(), 0);                	
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-measures the screen and closes any dialog the adapter has open. It then gives the
        // adapter the new orientation and size before it redraws its pages.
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
		// Saves both shared lists so that onCreate can restore them, plus mPosition under
		// EXTRA_IMAGE.
		outState.putParcelableArrayList(SAVE_INSTANCE_INTERVIEW, cm.getmSharedInterviewList());
		outState.putParcelableArrayList(SAVE_INSTANCE_INTERVIEWIMAGE, cm.getmSharedInterviewImageList());
		outState.putInt(EXTRA_IMAGE, mPosition);
	}
	
   


	
	/**
	 * Records the current page, kept inside the image list, and starts loading more interviews
	 * when it is the last image page.
	 */
	public void notifyData(int _position) {
		// With an empty list, size-1 is -1 and the clamp yields 0, which does not match -1, so no
		// load starts.
		_position = Math.max(0, Math.min(_position, cm.getmSharedInterviewImageList().size() - 1));
    	if (_position == cm.getmSharedInterviewImageList().size() - 1) {
    		// A new task starts every time the last page is reported, including repeat visits to
    		// it.
    		new ImageDetailMoreAsyncTask().execute();
    	}
		mPosition = _position;
    	
    }

    /**
     * Fetches the next page of interviews in the background. On success it refreshes the adapter;
     * on failure it offers a retry dialog.
     */
    private class ImageDetailMoreAsyncTask extends AsyncTask<Void, Void, ContentManager.ParserResult> {
    	
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Retry starts a fresh task, because an AsyncTask instance can be executed only
				// once.
				new ImageDetailMoreAsyncTask().execute();
			}
		};

    	@Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ContentManager.ParserResult doInBackground(Void... params) {
            // The page number is read from mCurrentPageforInterview on the manager; this task does
            // not change it.
            return cm.getInterviewFromServer(ImageDetailActivity_Interview.this.getApplicationContext(), String.valueOf(cm.mCurrentPageforInterview));
        }

        @Override
        protected void onPostExecute(ContentManager.ParserResult result) {
            super.onPostExecute(result);
            // Skips the dialog and the refresh once the activity is finishing.
            if (ImageDetailActivity_Interview.this.isFinishing()) {
                return;
            }

            String message = ContentManager.ServerResponseMessage(ImageDetailActivity_Interview.this.getApplicationContext(), result);
            // Anything other than "success" counts as a failure; only the network and server cases
            // get a specific message.
            if (TextUtils.isEmpty(message) || !"success".equals(message)) {
            	int text_resource = 0;
            	if ("network_failed".equals(message)) {
            		text_resource = R.string.text_NetworkFailed;
            	} else if ("server_failed".equals(message)) {
            		text_resource = R.string.text_ServerFailed;
            	}            	
                AlertDialog.Builder builder = new AlertDialog.Builder(ImageDetailActivity_Interview.this);
				builder.setNegativeButton(android.R.string.cancel, null);
		        builder.setPositiveButton(R.string.text_re_request, onClickListener);
				builder.setMessage(text_resource);
				builder.show();
            	
            } else {
            	if (mAdapter != null) {
            		// Refreshes the pager after a successful fetch.
            		mAdapter.notifyDataSetChanged();
            	}
            }

        }
    }	
	@Override
	public void onBackPressed()
	{
		// With no images, nothing is returned to the caller. Otherwise the launching intent is
		// sent back carrying the street_idx of the image at mPosition under interview_idx.
		if (cm.getmSharedInterviewImageList().size() == 0 ) {
		} else {
			InterviewImage si = cm.getmSharedInterviewImage(mPosition);
			Intent intent = getIntent();
			int si_idx = si.street_idx;
			intent.putExtra("interview_idx", si_idx);
			setResult(RESULT_OK, intent);			
		}

		finish();
		// 커스터마이징 한 exit 애니메이션 넣어주기.
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
}
