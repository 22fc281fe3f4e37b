/*
 * Builds one thumbnail grid cell for a Freewall item, following the same path as the other row
 * types but with its own layout. The constructor sets image options and keeps the ImageLoader's
 * disc cache. Each getView call reuses or inflates the cell, attaches a fresh tap detector, sizes
 * the cell from the display width, and loads the thumbnail asynchronously. When loading starts, a
 * disc cache check decides whether the image fades in behind a loading indicator or appears at
 * once. The tap listener and display size are plain fields read during getView, so changes reach
 * only cells bound afterwards.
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
import kr.co.dortadex.fringej.model.Freewall;
import kr.co.dortadex.fringej.tapgesture.TapGestureListener;

public class YourCard_FreewallRow implements YourCard_AllRow {

	private static final String TAG = YourCard_FreewallRow.class
			.getSimpleName();

	/**
	 * Milliseconds for the fade-in, applied only when the thumbnail was missing from the disc
	 * cache at load start.
	 */
	final protected static int FADE_ANIM_TIME = 500;

	private final Freewall data;
	private Context mContext;
	private int mDisplayWidth;
	private int mDisplayHeight;
	private DisplayImageOptions options;
	private DiscCacheAware discCache;
	private TapGestureListener.OnTapListener mOnTapListener;
	
	/**
	 * Takes effect for cells bound after this call, since getView passes the current value into
	 * each new TapGestureListener.
	 */
	public void setOnTapListener(TapGestureListener.OnTapListener onTapListener){
		mOnTapListener = onTapListener;
	}

	public YourCard_FreewallRow(Context context, Freewall freewall,
			int width, int height) {
		data = freewall;
		mContext = context;
		mDisplayWidth = width;
		mDisplayHeight = height;
		
		// Transparent stub and empty-URI image, memory plus disc caching, 32-bit ARGB decoding.
		options = new DisplayImageOptions.Builder()
				.showStubImage(android.R.color.transparent)
				.showImageForEmptyUri(android.R.color.transparent)
				.cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();

		// For reaching Disc Cache
		discCache = ImageLoader.getInstance().getDiscCache();
	}
	
	/**
	 * The stored height is not read by getView; the width change shows up at the next bind.
	 */
	public void setDisplaySize(int w, int h){
		mDisplayWidth = w;
		mDisplayHeight = h;
	}

	@Override
	public View getView(View convertView, int position) {
		View row = convertView;
		YourCard_ViewHolder holder;
		
		// First use: inflate the layout unattached and keep its views in a holder set as the row
		// tag.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(
					R.layout.fragment_thumbnail_grid_base_all, (ViewGroup) convertView, false);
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
			row.setTag(holder);
		} else {
			// Reused row: fetch the holder set at inflation; everything bound below replaces the
			// previous item's state.
			holder = (YourCard_ViewHolder) row.getTag();
		}
		// Removing any click listener leaves the touch listener below as the only tap path.
		holder.iv_image.setOnClickListener(null);
		holder.iv_image.setTag(position);
		
		// Rebuilt on every bind so the detector targets this cell's views and the tap listener
		// current at this moment.
		final GestureDetector tapGestureDetector = new GestureDetector(mContext, 
				new TapGestureListener(holder.iv_image, holder.iv_scrapped, holder.iv_scrap_jmarker, mOnTapListener));
		
		holder.iv_image.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return tapGestureDetector.onTouchEvent(event);
				
	        }
		});
		
		// For a display width of 1080: (1080 - 23) / 2 = 528 wide, and 528 + 176 = 704 tall.
		int minimum = Math.min(mDisplayWidth, mDisplayWidth);
		int width = (minimum - 10 - 13) / 2;  
		int height = width + width / 3;
		// The layout params object is mutated rather than replaced; the cast assumes a
		// RelativeLayout parent.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.touchRelativeLayout
				.getLayoutParams();
		params.width = width;
		params.height = height;

		YourCard_ViewHolder h = holder;
		ImageLoader.getInstance().displayImage(data.thumb, holder.iv_image,
				options, new ImageLoadingListener() {
					// Non-null only when the disc cache had no file at load start, which makes
					// onLoadingComplete animate.
					FadeInBitmapDisplayer fadeInDisplayer;

					@Override
					public void onLoadingStarted() {
						// Cached file present: hide the indicator and skip the fade. Absent: show
						// the indicator and create a 500 ms fade displayer.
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
						// Without this, the indicator shown for an uncached load would remain
						// after a failure.
						h.iv_loading.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(Bitmap loadedImage) {
						// Nothing happens for a null bitmap.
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
												// Hides the indicator when the fade animation
												// completes, not when the bitmap arrives.
												if (h.iv_loading
														.getVisibility() == View.VISIBLE) {
													h.iv_loading
															.setVisibility(View.GONE);
												}
											}
										});
							} else {
								// No fade was prepared, so the image is shown immediately.
								h.iv_image.setImageBitmap(loadedImage);
							}
						}
					}

					@Override
					public void onLoadingCancelled() {
					}
				});
		

		// Set on every bind so a reused cell never carries over the prior item's marker state.
		if(data.scrapped){
			holder.iv_scrap_jmarker.setVisibility(View.VISIBLE);
		}else{
			holder.iv_scrap_jmarker.setVisibility(View.GONE);
		}

		return row;
	}

	@Override
	public int getViewType() {
		// Ordinal of FREEWALL_ROW; its value shifts if the enum constants are reordered.
		return YourCard_AllRowType.FREEWALL_ROW.ordinal();
	}

}
