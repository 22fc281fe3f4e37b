/*
 * Builds one thumbnail grid cell for a Market item, adding a price label to the image, tap and
 * scrap-marker handling shared by the other row types. The constructor prepares image options and
 * keeps the ImageLoader's disc cache. In getView the cell is inflated or reused, gets a new tap
 * detector, is sized from the display width, has its amount formatted into the label, and starts
 * an asynchronous thumbnail load. A disc cache check when loading starts picks between an
 * immediate draw and a fade-in behind a loading indicator. The tap listener and display size are
 * only read at bind time, so they must be set before getView.
 */
package kr.co.dortadex.fringej.adapter.row;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;

import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.model.Market;
import kr.co.dortadex.fringej.tapgesture.TapGestureListener;
import kr.co.dortadex.fringej.util.Utils;
import kr.co.dortadex.fringej.widget.TextViewAritaM;

public class YourCard_MarketRow implements YourCard_AllRow {

	private static final String TAG = YourCard_MarketRow.class
			.getSimpleName();

	/**
	 * Fade length in milliseconds for thumbnails that had to be loaded from outside the disc
	 * cache.
	 */
	final protected static int FADE_ANIM_TIME = 500;
	
	private final Market data;
	private Context mContext;
	private int mDisplayWidth;
	private int mDisplayHeight;
	private DisplayImageOptions options;
	private DiscCacheAware discCache;
	private TapGestureListener.OnTapListener mOnTapListener;
	
	/**
	 * Read when each cell is bound; cells already bound keep the listener they were created with.
	 */
	public void setOnTapListener(TapGestureListener.OnTapListener onTapListener){
		mOnTapListener = onTapListener;
	}

	public YourCard_MarketRow(Context context, Market market,
			int width, int height) {
		data = market;
		mContext = context;
		mDisplayWidth = width;
		mDisplayHeight = height;
		
		// Transparent stub for pending or empty URIs, caching in memory and on disc, ARGB_8888
		// bitmaps.
		options = new DisplayImageOptions.Builder()
				.showStubImage(android.R.color.transparent)
				.showImageForEmptyUri(android.R.color.transparent)
				.cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();

		// For reaching Disc Cache
		discCache = ImageLoader.getInstance().getDiscCache();
	}
	
	/**
	 * getView reads only the width; the new size is used at the next bind.
	 */
	public void setDisplaySize(int w, int h){
		mDisplayWidth = w;
		mDisplayHeight = h;
	}

	@Override
	public View getView(View convertView, int position) {
		View row = convertView;
		YourCard_ViewHolder holder;
		
		// Inflate without attaching and record every child view, including the price label, in a
		// holder tagged on the row.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(
					R.layout.fragment_thumbnail_grid_base_market, (ViewGroup) convertView, false);
			holder = new YourCard_ViewHolder();
			holder.touchRelativeLayout = (RelativeLayout) row
					.findViewById(R.id.touchRelativeLayout);
			holder.iv_image = (ImageView) row.findViewById(R.id.iv_image);
			holder.iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.iv_scrapped = (ImageView) row
					.findViewById(R.id.iv_scrapped);
			holder.iv_loading = (ImageView) row
					.findViewById(R.id.iv_loading);
			holder.iv_scrap_jmarker = (ImageView) row.findViewById(R.id.iv_scrap_jmarker);
			holder.tv_amount = (TextViewAritaM) row.findViewById(R.id.tv_amount);
			row.setTag(holder);
		} else {
			// Recycled row: reuse the holder, whose views still hold the old item's state until
			// rebound below.
			holder = (YourCard_ViewHolder) row.getTag();
		}
		// Drops any click listener so the gesture detector alone receives taps.
		holder.iv_image.setOnClickListener(null);
		holder.iv_image.setTag(position);
		
		// A new detector per bind binds tap handling to this cell's current views and current tap
		// listener.
		final GestureDetector tapGestureDetector = new GestureDetector(mContext, 
				new TapGestureListener(holder.iv_image, holder.iv_scrapped, holder.iv_scrap_jmarker, mOnTapListener));
		
		holder.iv_image.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return tapGestureDetector.onTouchEvent(event);
				
	        }
		});
		
		// With a display width of 480: (480 - 23) / 2 = 228 wide, then 228 + 76 = 304 tall.
		int minimum = Math.min(mDisplayWidth, mDisplayWidth);
		int width = (minimum - 10 - 13) / 2;  
		int height = width + width / 3;
		// Edits the params in place; the cast assumes the touch layout sits in a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.touchRelativeLayout
				.getLayoutParams();
		params.width = width;
		params.height = height;
		
		// Formats the amount and appends the won suffix; if formatting throws, the trace is
		// printed and the label keeps any text from a recycled cell.
		try {
			holder.tv_amount.setText(Utils.getAmountFormatter(data.amount)+"원");
		} catch (Exception e) {
			e.printStackTrace();
		}

		YourCard_ViewHolder h = holder;
		ImageLoader.getInstance().displayImage(data.thumb, holder.iv_image,
				options, new ImageLoadingListener() {
					// Set only when the thumbnail was absent from the disc cache, and its presence
					// triggers the fade path.
					FadeInBitmapDisplayer fadeInDisplayer;

					@Override
					public void onLoadingStarted() {
						// If a disc-cached file exists, the indicator is hidden and no fade is
						// made; otherwise it is shown and a 500 ms fade is prepared.
						File thumbPath = discCache.get(data.thumb);
						if (thumbPath != null && thumbPath.exists()) {
							h.iv_loading.setVisibility(View.GONE);
						} else {
							h.iv_loading.setVisibility(View.VISIBLE);

							// Create new fade animation displayer
							fadeInDisplayer = new FadeInBitmapDisplayer(
									FADE_ANIM_TIME);
						}
					}

					@Override
					public void onLoadingFailed(FailReason failReason) {
						// Hides the indicator that an uncached load may have shown.
						h.iv_loading.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(Bitmap loadedImage) {
						// A null bitmap is ignored.
						if (loadedImage != null) {
							if (fadeInDisplayer != null) {
								fadeInDisplayer.bitmapDisplay(loadedImage,
										h.iv_image, new Animation.AnimationListener() {
											@Override
											public void onAnimationStart(
													Animation animation) {
											}

											@Override
											public void onAnimationRepeat(
													Animation animation) {
											}

											@Override
											public void onAnimationEnd(
													Animation animation) {
												// The indicator disappears only when the fade
												// animation ends.
												if (h.iv_loading
														.getVisibility() == View.VISIBLE) {
													h.iv_loading
															.setVisibility(View.GONE);
												}
											}
										});
							} else {
								// Disc-cached image: the indicator is already hidden, so set the
								// bitmap without animation.
								h.iv_image.setImageBitmap(loadedImage);
							}
						}
					}

					@Override
					public void onLoadingCancelled() {
					}
				});
		

		// Both branches are needed so a reused cell drops the previous item's marker.
		if(data.scrapped){
			holder.iv_scrap_jmarker.setVisibility(View.VISIBLE);
		}else{
			holder.iv_scrap_jmarker.setVisibility(View.GONE);
		}

		return row;
	}

	@Override
	public int getViewType() {
		// Returns MARKET_ROW's ordinal, which changes if the enum constants are reordered.
		return YourCard_AllRowType.MARKET_ROW.ordinal();
	}

}
