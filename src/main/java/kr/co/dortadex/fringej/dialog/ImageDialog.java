/*
 * Shows one image full screen in a transparent, title-less dialog that closes on a tap or a touch
 * outside. Callers pick one setter: a drawable resource id, a URL loaded through the given
 * ImageLoader and rescaled to the display area passed to the constructor, or raw GIF bytes played
 * in a GifMovieView. The URL path reads mOrientation when loading completes, so setOrientation
 * should be called before then. dismiss clears the context, options and sizes, releases the views
 * and the zoom attacher and requests garbage collection, so another image needs a new dialog.
 */
package kr.co.dortadex.fringej.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.basv.gifmoviewview.widget.GifMovieView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.util.RecycleUtils;
import kr.co.dortadex.fringej.util.ScalingUtilities;
import kr.co.dortadex.fringej.util.ScalingUtilities.ScalingLogic;
import kr.co.dortadex.fringej.util.Utils;

import org.holoeverywhere.app.Dialog;

import uk.co.senab.photoview.PhotoViewAttacher;
import uk.co.senab.photoview.PhotoViewAttacher.OnMatrixChangedListener;
import uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener;

public class ImageDialog extends Dialog {
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	private Context mContext;
	private GifMovieView mGifMovieView;
	private ImageView mImageView;
	private PhotoViewAttacher mAttacher;
	
	/**
	 * Holds a Configuration orientation constant; it stays 0 (ORIENTATION_UNDEFINED) unless
	 * setOrientation is called, and the load callback treats that like portrait.
	 */
	private int mOrientation;
	private int mDisplayWidth;		// 기본 비지니스 영역의 넓이
	private int mDisplayHeight;		// 기본 비지니스 영역의 높이
	
	/**
	 * Takes an explicit theme; init runs before any field is stored, so init must not read
	 * imageLoader, options or the display sizes.
	 */
	public ImageDialog(Context context, ImageLoader imageLoader, DisplayImageOptions options, int mDisplayWidth, int mDisplayHeight, int theme) {
	    super(context, theme);
	    init(context);
	    this.imageLoader = imageLoader;
	    this.options = options;
	    this.mDisplayWidth = mDisplayWidth;
	    this.mDisplayHeight = mDisplayHeight;
	}
	
	/**
	 * Same as the other constructor but with the full_screen_dialog style.
	 */
	public ImageDialog(Context context, ImageLoader imageLoader, DisplayImageOptions options, int mDisplayWidth, int mDisplayHeight) {
		super(context, R.style.full_screen_dialog);
		init(context);
		this.imageLoader = imageLoader;
		this.options = options;
		this.mDisplayWidth = mDisplayWidth;
	    this.mDisplayHeight = mDisplayHeight;
	}
	
	/**
	 * requestWindowFeature must come before any setContentView, which is why init runs in the
	 * constructors before a setter can set content.
	 */
	private void init(Context context){
		this.mContext = context;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(mContext.getResources().getDrawable(android.R.color.transparent));
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * A zero id is ignored and the dialog is left without content; otherwise the drawable is shown
	 * at its own size and a click on it dismisses.
	 */
	public void setImageData(int resourceId){
		if(resourceId != 0){
			mImageView = new ImageView(mContext);
	        mImageView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
	        this.setContentView(mImageView);
	        mImageView.setImageDrawable(mContext.getResources().getDrawable(resourceId));
	        
	        mImageView.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			dismiss();
	    		}
	    	});
		}
	}
	
	/**
	 * A null or empty URL is ignored; otherwise the view gets a repeating striped background that
	 * shows while loading and wherever the bitmap does not cover the view.
	 */
	public void setImageData(String str){
		if(!TextUtils.isEmpty(str)){	
	        mImageView = new ImageView(mContext);
	        mImageView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
	        this.setContentView(mImageView);
	        BitmapDrawable bg = (BitmapDrawable)mContext.getResources().getDrawable(R.drawable.bg_striped_split);
			bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			mImageView.setBackgroundDrawable(bg);
	        // Loading is asynchronous; all resizing happens in onLoadingComplete, after this
	        // method has already returned.
	        imageLoader.displayImage(str, mImageView, options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted() {
					
				}
				
				@Override
				public void onLoadingFailed(FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(Bitmap loadedImage) {
					// A null or zero-sized bitmap is skipped and the view is not touched.
					if(loadedImage != null && loadedImage.getWidth() > 0 && loadedImage.getHeight() > 0){
						Utils.Log("BigImage loadedImage width = " + loadedImage.getWidth());
						Utils.Log("BigImage loadedImage height = " + loadedImage.getHeight());
						if(loadedImage.getWidth() < mDisplayWidth){		// 원본 넓이가 비지니스 영역보다 좁다
							// Portrait upscales to full display width and scales height by the
							// same ratio, capped at mDisplayHeight: display 720x1280 with image
							// 360x500 gives ratio 2.0 and a 720x1000 view; image 360x800 would
							// reach 1600 and be capped to 1280, which stretches the aspect ratio.
							if(mOrientation == Configuration.ORIENTATION_UNDEFINED || mOrientation == Configuration.ORIENTATION_PORTRAIT){		// 현재 세로사용시 
								float ratio = (float)mDisplayWidth / (float)loadedImage.getWidth();
								if(ratio > 0){
									int height = (int)(loadedImage.getHeight() * ratio);
									if(height >= mDisplayHeight){
										height = mDisplayHeight;
									}
									loadedImage = Bitmap.createScaledBitmap(loadedImage, mDisplayWidth, height, true);
									mImageView.getLayoutParams().width = mDisplayWidth;
									mImageView.getLayoutParams().height = height;
								}
							}else if(mOrientation == Configuration.ORIENTATION_LANDSCAPE){		// 현재 가로사용시
		
								// Landscape fills the display height and scales width by the same
								// ratio, capped at mDisplayWidth: display 1280x720 with image
								// 400x300 gives ratio 2.4 and a 960x720 view. Orientations other
								// than these two leave the bitmap at its own size.
								float ratio = (float)mDisplayHeight / (float)loadedImage.getHeight();
								if(ratio > 0){
									int width = (int)(loadedImage.getWidth() * ratio);
									if(width >= mDisplayWidth){
										width = mDisplayWidth;
									}else if(width <= 0){
										return;
									}
									loadedImage = Bitmap.createScaledBitmap(loadedImage, width, mDisplayHeight, true);
									mImageView.getLayoutParams().width = width;
									mImageView.getLayoutParams().height = mDisplayHeight;
								}
							}
						}else if (loadedImage.getWidth() < mDisplayWidth && loadedImage.getWidth() >= 2048){
							if(loadedImage.getWidth() >= 2048 || loadedImage.getHeight() >= 2048){
								int sampleSize = ScalingUtilities.calculateSampleSize(loadedImage.getWidth(), loadedImage.getHeight(), mDisplayWidth, mDisplayHeight, ScalingLogic.FIT);
								int width = loadedImage.getWidth() / sampleSize;
								int height = loadedImage.getHeight() / sampleSize;
								loadedImage = Bitmap.createScaledBitmap(loadedImage, width, height, true);
								mImageView.getLayoutParams().width = width;
								mImageView.getLayoutParams().height = height;
							}
						}
						else{
							// An image at least as wide as the display is scaled down to display
							// width; a zero display size returns first so the ratio is never
							// divided by zero.
							if(mDisplayWidth <= 0 || mDisplayHeight <= 0){
								return;
							}
							// Example: display 720x1280 with image 1440x900 gives ratio 2.0 and
							// height 450, so the view becomes 720x450; a very tall image is capped
							// at mDisplayHeight.
							float ratio = (float)loadedImage.getWidth() / (float)mDisplayWidth;
							if(ratio > 0){
								int height = (int)(loadedImage.getHeight() / ratio);
								if(height >= mDisplayHeight){
									height = mDisplayHeight;
								}else if(height <= 0){
									return;
								}
								loadedImage = Bitmap.createScaledBitmap(loadedImage, mDisplayWidth, height, true);
								mImageView.getLayoutParams().width = mDisplayWidth;
								mImageView.getLayoutParams().height = height;
							}
						}
						// Shows the bitmap, rescaled or not, after the layout params above have
						// been set.
						mImageView.setImageBitmap(loadedImage);
					}
				}
				
				@Override
				public void onLoadingCancelled() {
					
				}
			});
	        // Adds pinch zoom to the view as soon as loading starts, before the bitmap arrives; a
	        // tap on the photo dismisses through PhotoTapListener.
	        mAttacher = new PhotoViewAttacher(mImageView);
	        mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
	        mAttacher.setOnPhotoTapListener(new PhotoTapListener());
		}		
	}
	
	/**
	 * Null data shows a not-found toast and closes the dialog at once; otherwise a GifMovieView
	 * replaces the window content and a click on it dismisses.
	 */
	public void setGifData(byte[] data){
        if(data != null){
    		mGifMovieView = new GifMovieView(mContext);
    		mGifMovieView.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				dismiss();
    			}
    		});
    		mGifMovieView.setMovieBytes(data);
    		getWindow().setContentView(mGifMovieView);
        }else{
        	Toast.makeText(this.mContext, mContext.getString(R.string.text_notfindfile), Toast.LENGTH_SHORT).show();
        	dismiss();
        }
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		
		mOrientation = 0;
		mDisplayWidth = 0;
		mDisplayHeight = 0;
		mContext = null;
		options = null;
		
		if(mGifMovieView != null){
			mGifMovieView.setMovie(null);
			mGifMovieView = null;
		}
		
		if(mImageView != null){
			// Only passes the image view to RecycleUtils; the field itself keeps its reference.
			RecycleUtils.recursiveRecycle(mImageView);
		}
		
		if(mAttacher != null){
			// Detaches the PhotoView attacher from the image view so it no longer holds the view.
			mAttacher.cleanup();
			mAttacher = null;
		}
		
		// Passes the whole decor view to RecycleUtils, which also covers the GIF view and any
		// other content.
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}
	
	/**
	 * Does nothing on zoom or pan changes; it is registered only to fill the attacher's listener
	 * slot.
	 */
	private class MatrixChangeListener implements OnMatrixChangedListener {

		@Override
		public void onMatrixChanged(RectF rect) {
		}
	}
	
	private class PhotoTapListener implements OnPhotoTapListener{

		@Override
		public void onPhotoTap(View view, float x, float y) {
			dismiss();
		}
	}
	
	/**
	 * Expects a Configuration.ORIENTATION_* value; it only affects URL images whose loading
	 * completes after this call.
	 */
	public void setOrientation(int orientation){
		mOrientation = orientation;
	}
}
