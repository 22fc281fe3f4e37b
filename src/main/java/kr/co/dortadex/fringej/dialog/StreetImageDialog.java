/*
 * Shows the street-detail images for one sid in a dialog with one pager page per loaded item. The
 * constructor builds the layout and button handlers, then setNotifyImageData loads the item list
 * off the UI thread. When a load succeeds, the list is refilled in place and the adapter is set on
 * the pager. The page listener moves the navigator and shows or hides the arrows, and pages are
 * changed by swipes or by the prev and next buttons. Each page loads its image through the shared
 * ImageLoader and rescales it using the display size given at construction.
 */
package kr.co.dortadex.fringej.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

import kr.co.dortadex.fringej.ContentManager;
import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.model.CounterStatistics;
import kr.co.dortadex.fringej.model.StreetDetail;
import kr.co.dortadex.fringej.sax.StreetDetailXMLHandler;
import kr.co.dortadex.fringej.util.RecycleUtils;
import kr.co.dortadex.fringej.util.ScalingUtilities;
import kr.co.dortadex.fringej.util.Utils;
import kr.co.dortadex.fringej.widget.DetailNavigator;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;

/**
 * The dialog registers itself as the click listener of the back, prev and next buttons, so all
 * three clicks come back to onClick.
 */
public class StreetImageDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    
    private ViewPager mViewPager;
    private ImageView btn_back;
    private DetailNavigator navi;
    
    /**
     * Holds the item of the page last selected or last built; instantiateItem also overwrites it,
     * so it can point at a neighbouring page the pager prepared rather than the one on screen.
     */
    private StreetDetail mStfashionBigImageDetail;
    /**
     * Shared by the task, the adapter and the page listener. It stays null until a download task
     * starts, is created once in onPreExecute, and after that is only cleared and refilled, so the
     * adapter always reads the same list object.
     */
    private ArrayList<StreetDetail> mStfashionBigImageDetailList;
    
    private ViewPagerAdapter adapter;

    private ImageView btn_prev;
    private ImageView btn_next;
    
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    
    /**
     * The display size used to scale loaded images; if either value is zero or negative,
     * onLoadingComplete skips both the scaling and setImageBitmap, and the progress bar is left as
     * it is.
     */
    private int mDisplayWidth;
    private int mDisplayHeight;
    
    private ContentManager cm;
    
    /**
     * init builds the views before these fields are assigned, so init cannot use mContext, the
     * loader, the options or the sizes. Nothing is loaded here; setNotifyImageData must be called
     * to fill the pager.
     */
    public StreetImageDialog(Context context, ImageLoader imageLoader, DisplayImageOptions options, int displayWidth, int displayHeight, int sid) {
        super(context, R.style.Holo_Theme_Dialog);
        init(context, sid);
        
        mContext = context;
        this.imageLoader = imageLoader;
        this.options = options;
        this.mDisplayWidth = displayWidth;
        this.mDisplayHeight = displayHeight;
        this.cm = ContentManager.getInstance(context);
    }
    
    /**
     * Zeroing the sizes makes any later onLoadingComplete return early. The options and context
     * are dropped, and every view under the window's decor view is passed to RecycleUtils.
     * notifyData and instantiateItem both use mContext, which is null after this.
     */
    public void recycle() {
        mDisplayWidth = 0;
        mDisplayHeight = 0;
        mContext = null;
        options = null;
        
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        
        System.gc();
    }

    /**
     * UI 구성
     */
    private void init(Context context, int sid) {
        // The no-title feature has to be requested before setContentView adds content to the
        // window, or the request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.dialog_streetimage_detail);
        
        btn_back = (ImageView)findViewById(R.id.btn_back);
        navi = (DetailNavigator)findViewById(R.id.detailNavigator);
        
        btn_prev = (ImageView)findViewById(R.id.btn_prev);
        btn_next = (ImageView)findViewById(R.id.btn_next);
        
        btn_back.setOnClickListener(this);
        btn_prev.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        
        // ViewPager 
        mViewPager = (ViewPager)findViewById(R.id.viewpager);
        
        // Swipes and the arrow buttons both end here, because arrowScroll changes the selected
        // page as well.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                notifyData(position);
                
                // The first page hides prev, the last page hides next, and a middle page shows
                // both.
                if (position==0) {
                    btn_next.setVisibility(View.VISIBLE);
                    btn_prev.setVisibility(View.INVISIBLE);
                } else if (position==mStfashionBigImageDetailList.size()-1) {
                    btn_next.setVisibility(View.INVISIBLE);
                    btn_prev.setVisibility(View.VISIBLE);
                } else {
                    if (mStfashionBigImageDetailList.size()==1) {
                        btn_next.setVisibility(View.INVISIBLE);
                        btn_prev.setVisibility(View.INVISIBLE);
                    } else {
                        btn_next.setVisibility(View.VISIBLE);
                        btn_prev.setVisibility(View.VISIBLE);
                    }
                }
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                
            }
        });
       
        // A touch outside the dialog cancels it, just as a back press does.
        setCanceledOnTouchOutside(true);
    }
    
    @Override
    public void onClick(View v) {
        // Prev and next move one page through arrowScroll, and the page listener then updates the
        // navigator and the arrows.
        switch (v.getId()) {
            case R.id.btn_back:
                dismiss();
                
                break;
                
            case R.id.btn_prev:
                mViewPager.arrowScroll(View.FOCUS_LEFT);
                
                break;
                
            case R.id.btn_next:
                mViewPager.arrowScroll(View.FOCUS_RIGHT);
                
                break;
        }
    }
    
    /**
     * ViewPager에 데이터 적용
     * @param position
     */
    public void notifyData(int position) {
        // Records a JCARD count on every page selection, in addition to the one recorded when the
        // adapter is first made. mContext must be a holoeverywhere Activity, or this cast throws.
        CounterStatistics.updateCounterStatistics((Activity)mContext, CounterStatistics.Status.JCARD);
        
        // navi update
        navi.setPosition(position);
        // invalidate makes the navigator redraw with the new position.
        navi.invalidate();
        mStfashionBigImageDetail = mStfashionBigImageDetailList.get(position);
        if (mStfashionBigImageDetail == null)
            return;
    }
    
    /**
     * 파일 다운로드 시작
     */
    public void setNotifyImageData(int sid) {
        // Each call starts a new task, and tasks are never cancelled or chained. If calls overlap,
        // each task refills the list when it finishes, so the task that finishes last decides the
        // contents.
        FileDownloadTask task = new FileDownloadTask();
        task.execute(sid);
    }
    
    /**
     * Loads the detail list for one sid in the background and fills the pager; the list is
     * replaced on every successful run.
     */
    private class FileDownloadTask extends AsyncTask<Integer, Integer, Integer> {
        /** The loaded items; they replace the list's on the UI thread, where the pager reads it. */
        private ArrayList<StreetDetail> tempList;
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list is created on the UI thread before the background work starts, so
            // onPostExecute and the adapter work on one shared list object.
            if (mStfashionBigImageDetailList == null) mStfashionBigImageDetailList = new ArrayList<StreetDetail>();
        }
        
        @Override
        protected Integer doInBackground(Integer... params) {
            int ret = 0;
            
            // params[0] is the sid. A null handler leaves ret at 0, so onPostExecute changes
            // nothing.
            StreetDetailXMLHandler handler = cm.getStreetDetailFromServer(params[0]);
            if(handler != null){
                tempList = handler.getmStfashionBigImageDetailList();
                // An empty result or error code "1000" counts as failure, and the list is kept.
                if (tempList == null || tempList.size() == 0 || handler.getErrorCode().equals("1000"))
                    return ret;
                ret = 1;
            }
            
            return ret;
        }
        
        @Override
        protected void onPostExecute(Integer result) {
            if (!isCancelled()) {
                if (result != 0 ) {
                    mStfashionBigImageDetailList.clear();
                    mStfashionBigImageDetailList.addAll(tempList);
                    // The adapter is made on the first successful load; a later load sets it
                    // again, which builds every page anew from the first, with the navigator and
                    // arrows to match.
                    if (adapter == null) {
                        adapter = new ViewPagerAdapter();
                        CounterStatistics.updateCounterStatistics((Activity)mContext, CounterStatistics.Status.JCARD);
                    }
                    mViewPager.setAdapter(adapter);
                    navi.setSize(mStfashionBigImageDetailList.size());
                    navi.setPosition(0);
                    // The arrows are set here for page 0. Next shows only when a second page
                    // exists, and prev is always hidden.
                    if (mStfashionBigImageDetailList.size()>1) {
                        btn_next.setVisibility(View.VISIBLE);
                        btn_prev.setVisibility(View.INVISIBLE);
                    } else {
                        btn_next.setVisibility(View.INVISIBLE);
                        btn_prev.setVisibility(View.INVISIBLE);
                    }
                }
            } 
        }
    }
    
    // ViewPager 아답터
    private class ViewPagerAdapter extends PagerAdapter {
    
        @Override
        public int getCount() {
            // Reads the shared list directly, so the count matches the latest refill once
            // setAdapter runs again.
            return mStfashionBigImageDetailList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its own root view, which is what instantiateItem returns.
            return view == object;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Undoes the addView that instantiateItem performs for this page.
            container.removeView((View)object);
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflates with the container only for layout parameters, without attaching, because
            // addView below attaches the page.
            View view = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.streetdetailimage, container, false);
            final ImageView ivImage = (ImageView)view.findViewById(R.id.iv_image);
            final ProgressBar prog = (ProgressBar)view.findViewById(R.id.prog);
            final LinearLayout shoplink_linear = (LinearLayout)view.findViewById(R.id.shoplink_linear);
            TextView tv_shoplink_title = (TextView)view.findViewById(R.id.tv_shoplink_title);
            TextView tv_shoplink_web = (TextView)view.findViewById(R.id.tv_shoplink_web);
            
            mStfashionBigImageDetail = mStfashionBigImageDetailList.get(position);
            
            // An empty description or shop URL leaves the layout's default text in place.
            if(!TextUtils.isEmpty(mStfashionBigImageDetail.description)){
                tv_shoplink_title.setText(mStfashionBigImageDetail.description);
            }
            
            if(!TextUtils.isEmpty(mStfashionBigImageDetail.shopurl)){
                tv_shoplink_web.setText(mStfashionBigImageDetail.shopurl);
            }
            
            // Selected marks the shop-link bar as showing. Each tap on the image flips that flag
            // and runs the matching hide or show animation, with a duration argument of 1000.
            shoplink_linear.setSelected(true);
            
            ivImage.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if(shoplink_linear.isSelected()){
                        shoplink_linear.setSelected(false);
                        Utils.setGoneAnimation(shoplink_linear, 1000);
                    } else {
                        shoplink_linear.setSelected(true);
                        Utils.setVisibleAnimation(shoplink_linear, 1000);
                    }
                    
                }
            });
            
            // 이미지 로딩 후 최대 width, height로 조정
            imageLoader.displayImage(mStfashionBigImageDetail.image, ivImage, options, new ImageLoadingListener() {
                // The progress bar shows while loading and is hidden on failure or cancel. On
                // success it is hidden only after the bitmap is set.
                @Override
                public void onLoadingStarted() {
                    prog.setVisibility(View.VISIBLE);
                }
                
                @Override
                public void onLoadingFailed(FailReason failReason) {
                    prog.setVisibility(View.GONE);
                }
                
                @Override
                public void onLoadingComplete(Bitmap loadedImage) {
                    if (loadedImage != null) {
                        if (mDisplayWidth <= 0 || mDisplayHeight <= 0) {
                            return;
                        }
                        // Narrower images are scaled up to the display width, keeping the aspect
                        // ratio, with height capped at 2048. For example, a 480x800 image on a 720
                        // wide display gives ratio 1.5 and is scaled to 720x1200; a 480x1600 one
                        // would give 2400 and is cut to 2048, with the width cut by the same ratio.
                        if (loadedImage.getWidth()<mDisplayWidth) {
                            // width를 mDisplayWidth으로 맞출때의 비율을 구해서 그값을 height에 곱해서 width에 알맞은 height 값을 얻는다.
                            float ratio = (float) mDisplayWidth / loadedImage.getWidth();
                            // mDisplayWidth is positive at this point, so ratio is positive for
                            // any image narrower than the display.
                            if (ratio>0){
                                int height = (int)(loadedImage.getHeight() * ratio);
                                int width = mDisplayWidth;
                                if (height >= 2048) {
                                    height = 2048;
                                    // Math.max keeps the width at least 1, because
                                    // createScaledBitmap throws on a zero size.
                                    width = Math.max(1, (int) (loadedImage.getWidth() * 2048f / loadedImage.getHeight()));
                                }
                                loadedImage = Bitmap.createScaledBitmap(loadedImage, width,height, true);
                            }
                        } else if (loadedImage.getWidth()>2048 || loadedImage.getHeight()>2048) {
                            // 최대 width, height(2048) 이상일 경우 SampleSize를 이용해서 loadedImage를 resize 한다.
                            int sampleSize = ScalingUtilities.calculateSampleSize(loadedImage.getWidth(), loadedImage.getHeight(), mDisplayWidth, mDisplayHeight, ScalingUtilities.ScalingLogic.FIT);
                            int width = loadedImage.getWidth() / sampleSize;
                            int height = loadedImage.getHeight() / sampleSize;
                            loadedImage = Bitmap.createScaledBitmap(loadedImage, width, height, true);
                        }
                        ivImage.setImageBitmap(loadedImage);
                        prog.setVisibility(View.GONE);
                    }
                }
                
                @Override
                public void onLoadingCancelled() {
                    prog.setVisibility(View.GONE);
                }
            });
            
            // The page attaches its own view before returning it, as PagerAdapter requires of
            // instantiateItem.
            container.addView(view);
            return view;
        }
    }
}
