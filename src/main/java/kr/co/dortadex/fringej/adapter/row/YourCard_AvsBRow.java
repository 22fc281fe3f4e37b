/*
 * Builds one grid card for an AvsB item. It inflates the thumbnail layout, sizes the touch area to
 * half the display width, loads data.thumb through Universal Image Loader, and shows a scrap
 * marker when data.scrapped is set. The loading indicator appears only when the thumbnail is not
 * already in the disc cache, and only then does the image fade in over FADE_ANIM_TIME. Taps on the
 * image go through a GestureDetector to TapGestureListener, along with the listener from
 * setOnTapListener.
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
import kr.co.dortadex.fringej.model.AvsB;
import kr.co.dortadex.fringej.tapgesture.TapGestureListener;

public class YourCard_AvsBRow implements YourCard_AllRow {

    private final AvsB data;
    private Context mContext;
    private int mDisplayWidth;
    private int mDisplayHeight;
    private TapGestureListener.OnTapListener mOnTapListener;
    private DiscCacheAware discCache;
    private DisplayImageOptions options;

    protected static final int FADE_ANIM_TIME = 500; // 0.5 seconds
    private static final String TAG = "AvsBRow";

    /**
     * Each bind captures the listener into a new detector, so the change applies from the next
     * getView.
     */
    public void setOnTapListener(TapGestureListener.OnTapListener onTapListener) {
        mOnTapListener = onTapListener;
    }

    public YourCard_AvsBRow(Context context, AvsB data, int displayWidth, int displayHeight) {
        this.data = data;

        this.mContext = context;
        this.mDisplayWidth = displayWidth;
        this.mDisplayHeight = displayHeight;

        options = new DisplayImageOptions.Builder().showStubImage(android.R.color.transparent)
                .showImageForEmptyUri(android.R.color.transparent).cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

        discCache = ImageLoader.getInstance().getDiscCache();
    }

    /**
     * Only the width is used for sizing, and it takes effect on the next getView.
     */
    public void setDisplaySize(int displayWidth, int displayHeight) {
        mDisplayWidth = displayWidth;
        mDisplayHeight = displayHeight;
    }

    @Override
    public int getViewType() {
        return YourCard_AllRowType.AVSB_ROW.ordinal();
    }

    @Override
    public View getView(View convertView, final int position) {

        View view = convertView;
        final YourCard_ViewHolder holder;

        if (view == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // convertView is null in this branch, so the layout is inflated without a parent.
            view = vi.inflate(R.layout.fragment_thumbnail_grid_base, (ViewGroup) convertView, false);
            holder = new YourCard_ViewHolder();
            holder.touchRelativeLayout = (RelativeLayout) view.findViewById(R.id.touchRelativeLayout);
            holder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
            holder.iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.iv_scrapped = (ImageView) view.findViewById(R.id.iv_scrapped);
            holder.iv_loading = (ImageView) view.findViewById(R.id.iv_loading);
            holder.iv_scrap_jmarker = (ImageView) view.findViewById(R.id.iv_scrap_jmarker);

            view.setTag(holder);
        } else {
            holder = (YourCard_ViewHolder) view.getTag();
        }

        // Set OnClickListener
        holder.iv_image.setOnClickListener(null);
        // A reused view would otherwise keep the position tag of its earlier item.
        holder.iv_image.setTag(position);
        // A new detector per bind, holding this card's image, scrap views, scrap marker and the
        // current tap listener.
        final GestureDetector tapGestureDetector = new GestureDetector(mContext, new TapGestureListener(holder.iv_image,
                holder.iv_scrapped, holder.iv_scrap_jmarker, mOnTapListener));

        holder.iv_image.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return tapGestureDetector.onTouchEvent(event);
            }
        });

        int width = 0;
        int height = 0;

        // Example: a 720 px display gives (720-23)/2 = 348 wide and 348+116 = 464 high, roughly
        // 4:3.
        width = Math.min(mDisplayWidth, mDisplayWidth);
        width = (width - 23) / 2;
        height = width + width / 3;

        // The cast requires touchRelativeLayout to sit inside a RelativeLayout in the layout file.
        // The params are edited in place.
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) holder.touchRelativeLayout.getLayoutParams();
        params1.width = width;
        params1.height = height;

        // The loading callbacks run after getView returns and use this captured holder.
        final YourCard_ViewHolder mholder = holder;
        ImageLoader.getInstance().displayImage(data.thumb, holder.iv_image, options, new ImageLoadingListener() {

            FadeInBitmapDisplayer fadeInDisplayer;

            @Override
            public void onLoadingStarted() {

                // A cache hit hides the spinner and leaves fadeInDisplayer null, so
                // onLoadingComplete sets the bitmap directly. A miss shows the spinner and creates
                // the fade displayer.
                File file = discCache.get(data.thumb);
                if (file != null && file.exists()) {
                    mholder.iv_loading.setVisibility(View.GONE);
                } else {
                    mholder.iv_loading.setVisibility(View.VISIBLE);
                    fadeInDisplayer = new FadeInBitmapDisplayer(FADE_ANIM_TIME);
                }
            }

            @Override
            public void onLoadingFailed(FailReason failReason) {
                // On failure the spinner is hidden and the image keeps whatever the stub options
                // showed.
                mholder.iv_loading.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(Bitmap loadedImage) {

                // A null bitmap leaves the stub in place.
                if (loadedImage != null) {
                    // Smoothly apply animation
                    if (fadeInDisplayer != null) {
                        // The fade path runs only after a cache miss, so the spinner is still
                        // visible and is hidden when the animation ends.
                        fadeInDisplayer.bitmapDisplay(loadedImage, mholder.iv_image, new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (holder.iv_loading.getVisibility() == View.VISIBLE) {
                                    holder.iv_loading.setVisibility(View.GONE);
                                }

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    } else {
                        // Cache-hit path: the spinner was already hidden in onLoadingStarted.
                        mholder.iv_image.setImageBitmap(loadedImage);
                    }
                }
            }

            @Override
            public void onLoadingCancelled() {

            }
        });

        // Scrap marker
        if (data.scrapped) {
            // Set in both branches so a reused view does not keep the previous item's marker.
            holder.iv_scrap_jmarker.setVisibility(View.VISIBLE);
        } else {
            holder.iv_scrap_jmarker.setVisibility(View.GONE);
        }

        return view;
    }
}
