/*
 * Shows one TrendTalk entry full screen as two images with their captions, taken from the list
 * held in the ContentManager singleton. onCreate puts any saved list back into the singleton. It
 * then takes the entry index from saved state or the intent, and notifyData fills the views.
 * ImageLoading fetches each image through Universal Image Loader and scales it to the screen width
 * before showing it. The index is saved across recreation and returned to the caller on back.
 */
package kr.co.dortadex.fringej;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import kr.co.dortadex.fringej.model.CounterStatistics;
import kr.co.dortadex.fringej.model.TrendTalk;
import kr.co.dortadex.fringej.util.RecycleUtils;
import kr.co.dortadex.fringej.util.Utils;

import org.holoeverywhere.app.Activity;

public class ImageDetailActivity_TrendTalk extends Activity implements View.OnClickListener {

	private static final String TAG = "ImageDetailActivity_BrandAtoZ";
	private ContentManager cm;

	private ImageView image_a;
	private ImageView image_b;
	private TextView text_a;
	private TextView text_b;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	public static final String EXTRA_IMAGE = "extra_image";
	private ProgressBar prog;
	private int position;
	private static final String SAVE_INSTANCE = "saveInstance";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.styletalk_trendtalk_bigimage_view);

		cm = ContentManager.getInstance(this);
		// Shows a transparent placeholder while loading or for an empty URL, fades in over 300 ms,
		// and caches in memory and on disk. RGB_565 uses 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
				.showStubImage(android.R.color.transparent)
				.showImageForEmptyUri(android.R.color.transparent)
				.displayer(new FadeInBitmapDisplayer(300))
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		imageLoader = ImageLoader.getInstance();
		prog = (ProgressBar) findViewById(R.id.loading);
		image_a = (ImageView) findViewById(R.id.image_a);
		image_b = (ImageView) findViewById(R.id.image_b);
		text_a = (TextView) findViewById(R.id.text_a);
		text_b = (TextView) findViewById(R.id.text_b);
		if(savedInstanceState != null){
			ArrayList<TrendTalk> snList = savedInstanceState.getParcelableArrayList("savelist");
			Utils.Log("snList = " + snList);
			Utils.Log("snList.size = " + snList.size());
			cm.setmSharedTrendTalkList(snList );
			position = savedInstanceState.getInt(EXTRA_IMAGE, 0);
		}else{
			position = getIntent().getIntExtra(EXTRA_IMAGE, 0);
		}
		notifyData(position);
		// Actionbar hide.
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("savelist", cm.getmSharedTrendTalkList());
		outState.putInt(EXTRA_IMAGE, position);
	}
	/**
	 * When no entry is found for the index, the views and the stored position are left as they
	 * were.
	 */
	public void notifyData(int position) {
		CounterStatistics.updateCounterStatistics(ImageDetailActivity_TrendTalk.this, CounterStatistics.Status.JCARD);
		TrendTalk mTrendTalk = cm.getmSharedTrendTalk(position);
		if(mTrendTalk !=null){
			text_a.setText((mTrendTalk.text1));
			text_b.setText((mTrendTalk.text2));
			// An empty URL clears the view so an image from an earlier entry does not stay on
			// screen.
			if(!TextUtils.isEmpty(mTrendTalk.image1)){
				Utils.Log("mTrendTalk.image1 = " + mTrendTalk.image1);
				ImageLoading(mTrendTalk.image1,image_a,prog);
			}else{
				image_a.setImageDrawable(null);
			}
			if(!TextUtils.isEmpty(mTrendTalk.image2)){
				Utils.Log("mTrendTalk.image1 = " + mTrendTalk.image2);
				ImageLoading(mTrendTalk.image2,image_b,prog);
			}else{
				image_b.setImageDrawable(null);
			}
			this.position =position;
		}
	}
	/**
	 * Both images share one progress bar, so whichever load ends first hides it while the other
	 * may still be loading.
	 */
	private void ImageLoading(String imageURL,final ImageView ivImage,final ProgressBar prog){
		imageLoader.loadImage(this, imageURL, options, new ImageLoadingListener() {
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
				if(loadedImage != null){
					prog.setVisibility(View.GONE);
					Utils.Log("loadedImage width = "+loadedImage.getWidth());
					Utils.Log("loadedImage height = "+loadedImage.getHeight());
					DisplayMetrics outMetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
					try{
						// Scales to the full screen width while keeping the aspect ratio. Example:
						// on a 1080 px wide screen a 540×800 image gives scale 2.0, so it becomes
						// 1080×1600.
						float scale =(float)outMetrics.widthPixels/(float)(loadedImage.getWidth());
						if(scale > 0 ){
							int height = (int)((float)loadedImage.getHeight()*scale);
							loadedImage = Bitmap.createScaledBitmap(loadedImage, outMetrics.widthPixels, height, true);
						}
						ivImage.setImageBitmap(loadedImage);
					}catch(java.lang.OutOfMemoryError e){
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onLoadingCancelled() {
			}
		});
	}
	@Override
	public void onBackPressed(){
		// The shown entry's index goes back to the caller under "position".
		Intent intent = getIntent();
		intent.putExtra("position", position);
		setResult(RESULT_OK,intent);
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}

	@Override
	public void onClick(View v) {
		// Only the back button id is handled, and it acts like the system back key.
		switch(v.getId()){
		case R.id.btn_back:
			onBackPressed();
			break;
		}
	}
	/**
	 * Recycles the view tree and both image views once the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		RecycleUtils.recursiveRecycle(image_a);
		RecycleUtils.recursiveRecycle(image_b);
		System.gc();
	}
}
