/*
 * Builds one pager page per street image in the inherited mResources list and fills it from the
 * Street record in mStreetList with the same street_idx: area, date, description, detail and scrap
 * counts, and scrap icons. Taps on a page are routed by a gesture detector and click listeners: a
 * single tap opens a full-size ImageDialog, while a double tap or either scrap control calls
 * scrapupdate with the page position. Each built page is stored in mTempList under its position,
 * and scrapupdate and scrapped read that map to reach the page's ViewHolder. scrapupdate sends an
 * insert or drop request through RequestAsyncTask, and ScrapPostListener applies the server's
 * answer to the shared Street object or retries using the inherited mServerConnCount. The share
 * control copies the disk-cached image to the external cache directory and opens a share chooser
 * for it.
 */
package kr.co.dortadex.fringej.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Debug;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import kr.co.dortadex.fringej.LoginActivity;
import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.dialog.ImageDialog;
import kr.co.dortadex.fringej.dialog.StreetImageDialog;
import kr.co.dortadex.fringej.holder.CommunityViewHolder;
import kr.co.dortadex.fringej.model.Street;
import kr.co.dortadex.fringej.model.StreetImage;
import kr.co.dortadex.fringej.model.UserInfo;
import kr.co.dortadex.fringej.model.UserSession;
import kr.co.dortadex.fringej.tapgesture.TapGestureListener;
import kr.co.dortadex.fringej.util.HttpConnect;
import kr.co.dortadex.fringej.util.NetworkCheck;
import kr.co.dortadex.fringej.util.RequestAsyncTask;
import kr.co.dortadex.fringej.util.ScalingUtilities;
import kr.co.dortadex.fringej.util.Utils;
import kr.co.dortadex.fringej.widget.BigImagePageScrollView;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.TextView;

public class BigImagePageAdapter_Street extends BigImagePageAdapter implements View.OnClickListener {

	private final String TAG = "BigImageAdapter_Street";

	/**
	 * Shared by reference with the caller; pages, scrapupdate and scrapped all search it by
	 * street_idx, and successful scrap responses change its Street objects in place.
	 */
	private ArrayList<Street> mStreetList;
	private final int FADE_ANIM_TIME = 400;
	
	/**
	 * Holds the most recently opened detail dialog so recycle can release it; each detail click
	 * replaces it with a new dialog.
	 */
	private StreetImageDialog mStreetImageDialog;

	public BigImagePageAdapter_Street(Context context, ArrayList fileList, ArrayList<Street> streetList, int displayWidth, int displayHeight) {
		super("001", context, fileList, displayWidth, displayHeight);
		mStreetList = streetList;
	}
	
	public StreetImageDialog getStreetImageDialog() {
		return mStreetImageDialog;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The base class is called first; after that, the null check keeps a missing page object
		// from being cast.
		super.destroyItem(container, position, object);
		if (object == null) {
			return;
		}
		FrameLayout layout = (FrameLayout) object;
		ImageView imageView = (ImageView) layout.findViewById(R.id.imageView);
		// Cancels any pending load for this page's ImageView so the loader stops work on a page
		// that has left the pager.
		mImageLoader.cancelDisplayTask(imageView);
	}	
	
	@Override
	public void recycle() {
		super.recycle();
		if ( mStreetImageDialog != null ) {
			mStreetImageDialog.recycle();
			mStreetImageDialog = null;
		}
	}	
	
	/**
	 * Per-page view references, stored as the page view's tag so scrapupdate and scrapped can
	 * recover them from mTempList entries.
	 */
	private class ViewHolder extends CommunityViewHolder {
		ImageView mImageView;
		TextView mTv_UserArea;
		ImageView mIv_detail_count;
		TextView mTv_detail_count;
		LinearLayout mLl_Detail;
		ImageView mIv_scrap_count;
		TextView mTv_scrap_count;
		LinearLayout mLl_Scrap;
		ImageView mIv_Share;
		LinearLayout mLl_Share;
		/**
		 * street_idx of the Street shown on this page; scrapped compares it to refresh every page
		 * that belongs to the same street.
		 */
		int mStreetIdx;
	}

	@Override
	public View instantiateItem(final ViewGroup container, final int position) {
		final ViewHolder holder = new ViewHolder();
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.image_detail_pager_base_street, container,
				false);

		holder.mImageView = (ImageView) view.findViewById(R.id.imageView);
		holder.mLinearProg = (LinearLayout) view.findViewById(R.id.linear_prog);
		holder.scrollView = (BigImagePageScrollView) view.findViewById(R.id.scrollView);
		
		holder.mLl_Detail = (LinearLayout) view.findViewById(R.id.linear_detail);
		holder.mIv_detail_count = (ImageView) view.findViewById(R.id.iv_detail_count);
		holder.mTv_detail_count = (TextView) view.findViewById(R.id.tv_detail_count);

		holder.mLl_Scrap = (LinearLayout) view.findViewById(R.id.linear_scrap);
		holder.mIv_scrap_count = (ImageView) view.findViewById(R.id.iv_scrap_count);
		holder.mTv_scrap_count = (TextView) view.findViewById(R.id.tv_scrap_count);

		holder.mLl_Share = (LinearLayout) view.findViewById(R.id.linear_shared);
		holder.mIv_Share = (ImageView) view.findViewById(R.id.iv_share);
		holder.profileView = view.findViewById(R.id.view_profile);
		holder.mTv_UserArea = (TextView) holder.profileView.findViewById(R.id.user_location);
		holder.mTv_UserDate = (TextView) holder.profileView.findViewById(R.id.user_date);
		holder.mTv_UserDescription = (TextView) holder.profileView.findViewById(R.id.user_description);
		holder.mIv_Scrapped = (ImageView) holder.profileView.findViewById(R.id.iv_scrapped);

		holder.mIv_ScrapToast = (ImageView) view.findViewById(R.id.iv_scrapToast);
		
		// The tag is how the view found later in mTempList is turned back into this holder.
		view.setTag(holder);
		
		holder.mLinearProg.setVisibility(View.VISIBLE);
		// Entries are cast to StreetImage; a null entry skips all binding and the method returns
		// null without adding a view.
		final StreetImage streetimage = (StreetImage) mResources.get(position);
		if ( streetimage != null ) {			
			// Only the first Street with a matching street_idx is bound, because of the break at
			// the end. If none matches, the image still loads, but the page gets no listeners and
			// mStreetIdx stays at its default of 0.
			for ( Street temp : mStreetList ) {
				if ( temp.street_idx == streetimage.street_idx ) {
					final Street street = temp;
					holder.mTv_UserArea.setText(!TextUtils.isEmpty(street.area)?street.area:"");
					holder.mTv_UserDate.setText(Utils.getPeriodTimeGenerator(mContext, street.regdate));
					holder.mTv_UserDescription.setText(!TextUtils.isEmpty(street.str_detail)?street.str_detail:"");
					
					// The same scrapped flag drives both the profile scrap icon and the
					// scrap-count icon, so the two always agree after binding.
					if ( street.scrapped ) {
						holder.mIv_Scrapped.setImageDrawable(mContext.getResources().getDrawable(R.drawable.detail_scrapped_p));
						holder.mIv_scrap_count.setImageDrawable(mContext.getResources().getDrawable(R.drawable.st_fashion_detail_like_p));
					} else {
						holder.mIv_Scrapped.setImageDrawable(mContext.getResources().getDrawable(R.drawable.detail_scrapped_n));
						holder.mIv_scrap_count.setImageDrawable(mContext.getResources().getDrawable(R.drawable.st_fashion_detail_like_n));
					}
					// The page position is stored as the tag, and the click reads it back;
					// scrapupdate uses it to index both mResources and mTempList.
					holder.mIv_Scrapped.setTag(position);
					holder.mIv_Scrapped.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final UserInfo userInfo = UserSession.restore((Activity) mContext);
							
							// A session with no email is treated as logged out, so the login
							// screen opens instead of sending a scrap request.
							if ( userInfo.email == null ) {
								Utils.getStartActivity((Activity) mContext, LoginActivity.class, false);
								((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							} else {
								Integer id = (Integer) v.getTag();
								scrapupdate(id);
							}
						}
					});
					
					// The detector is given this page's position through TapGestureListener, and
					// the double-tap handler passes that listener's getId() to scrapupdate.
					final GestureDetector tapGestureDetector = new GestureDetector(mContext, new TapGestureListener(position) {
						@Override
						public boolean onDoubleTap(MotionEvent e) {
					        // double tap toggles the scrap, login required
							final UserInfo userInfo = UserSession.restore((Activity) mContext);
							
							if ( userInfo.email == null ) {
								Utils.getStartActivity((Activity) mContext, LoginActivity.class, false);
								((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							} else {
								scrapupdate(getId());
							}
		
							return true; // consume.
						}
						
						@Override
						public boolean onSingleTapConfirmed(MotionEvent e) {
							// Every confirmed single tap builds a new ImageDialog in the inherited
							// imd field, using the current orientation, and shows this page's
							// image URL in it.
							imd = new ImageDialog(mContext, mImageLoader,
									options, mDisplayWidth, mDisplayHeight);
							imd.setOrientation(mOrientation);

							String url = streetimage.image;

							imd.setImageData(url);
							imd.show();
							return true;
						}
					});
					// The click listener is cleared so that taps reach the gesture detector
					// through the touch listener. The touch handler returns the detector's result.
					holder.mImageView.setOnClickListener(null);
					holder.mImageView.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							return tapGestureDetector.onTouchEvent(event);
						}
					});
					
					// When the detail count is 0, clicks on the detail row go to this adapter's
					// onClick, which does nothing. Only counts above 0 open a StreetImageDialog
					// for this street.
					holder.mTv_detail_count.setText(String.valueOf(street.detail_count));
					if ( street.detail_count > 0 ) {
						holder.mLl_Detail.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mStreetImageDialog = new StreetImageDialog(mContext, mImageLoader,
										options, mDisplayWidth, mDisplayHeight, street.street_idx);
								mStreetImageDialog.setNotifyImageData(street.street_idx);
								mStreetImageDialog.show();
							}
						});
					} else {
						holder.mLl_Detail.setOnClickListener(this);
					}
					
					holder.mTv_scrap_count.setText(String.valueOf(street.scrap_count));
					// Tagged with the position for the same reason as the scrap icon, so both
					// controls lead to the same scrapupdate call.
					holder.mLl_Scrap.setTag(position);
					holder.mLl_Scrap.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final UserInfo userInfo = UserSession.restore((Activity) mContext);
							
							if ( userInfo.email == null ) {
								Utils.getStartActivity((Activity) mContext, LoginActivity.class, false);
								((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							} else {
								Integer id = (Integer) v.getTag();
								scrapupdate(id);
							}							
						}
					});
					
					
					// The shared share listener reads this tag to find which StreetImage to
					// export.
					holder.mLl_Share.setTag(position);
					holder.mLl_Share.setOnClickListener(mBtnShareClickListener);
					
					holder.mStreetIdx = street.street_idx;
					break;
				}
			}

			// Callbacks run when the image loader finishes. Only completion hides the progress
			// overlay through the fade; failure passes the overlay to
			// Utils.setVisibleFadeAnimation with the same fade time.
			ImageLoadingListener listener = new ImageLoadingListener() {

				@Override
				public void onLoadingStarted() {
				}

				@Override
				public void onLoadingFailed(FailReason failReason) {
					Utils.setVisibleFadeAnimation(holder.mLinearProg, FADE_ANIM_TIME );
				}

				@Override
				public void onLoadingComplete(Bitmap loadedImage) {
					if ( loadedImage != null ) {
						Utils.Log("BigImage loadedImage width = " + loadedImage.getWidth());
						Utils.Log("BigImage loadedImage height = " + loadedImage.getHeight());

						// Narrower images are scaled up to the display width, and the height is
						// capped at 2048. For example, a 480x800 image on a 720-wide display gives
						// scale 1.5 and is shown at 720x1200.
						if ( loadedImage.getWidth() < mDisplayWidth ) {
							float scale = (float) mDisplayWidth / loadedImage.getWidth();
							
							if ( scale > 0 ) {
								int scaledHeight = (int) (loadedImage.getHeight() * scale);
								scaledHeight = (scaledHeight >= 2048)?2048:scaledHeight;
								
								loadedImage = Bitmap.createScaledBitmap(loadedImage, mDisplayWidth, scaledHeight, true);
								
								holder.mImageView.setImageBitmap(loadedImage);
							}							
						} else if ( loadedImage.getWidth() < mDisplayWidth && loadedImage.getWidth() >= 2048 ) {
							if ( loadedImage.getWidth() > 2048 || loadedImage.getHeight() > 2048 ) {					                
								int sampleSize = ScalingUtilities.calculateSampleSize(loadedImage.getWidth(), loadedImage.getHeight(), mDisplayWidth, mDisplayHeight, ScalingUtilities.ScalingLogic.FIT);
								int scaledWidth = loadedImage.getWidth() / sampleSize;
								int scaledHeight = loadedImage.getHeight() / sampleSize;
								
								loadedImage = Bitmap.createScaledBitmap(loadedImage, scaledWidth, scaledHeight, true);
								
								holder.mImageView.setImageBitmap(loadedImage);							
							}
						} else {
							// Images as wide as or wider than the display are scaled to the
							// display width. For example, a 1440x3000 image on a 720-wide display
							// gives scale 2.0 and a height of 1500. A 1440x5000 image would give
							// 2500, which the cap lowers to 2048.
							float scale = (float) loadedImage.getWidth() / mDisplayWidth;

							if ( scale > 0 ) {
								int scaledHeight = (int) (loadedImage.getHeight() / scale);
								scaledHeight = (scaledHeight >= 2048)?2048:scaledHeight;
								
								loadedImage = Bitmap.createScaledBitmap(loadedImage, mDisplayWidth, scaledHeight, true);
								holder.mImageView.setImageBitmap(loadedImage);
							}
							
							Utils.Log("loadedImage = " + loadedImage.getHeight());
						}

						// The fade is run on the progress overlay, and the overlay is set to GONE
						// when the animation ends so it no longer covers the image.
						FadeInBitmapDisplayer fadeinDisplayer = new FadeInBitmapDisplayer(FADE_ANIM_TIME);
						fadeinDisplayer.animate(holder.mLinearProg, new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								holder.mLinearProg.setVisibility(View.GONE);
							}
						});
					}
				}

				@Override
				public void onLoadingCancelled() {
				}
			};

			// Loading runs asynchronously; the view is added to the container and returned before
			// the listener fires.
			mImageLoader.displayImage(streetimage.image, holder.mImageView, options, listener);

			container.addView(view);	
	        
			Log.d("DEBUG", "Heap Size : "+Long.toString(Debug.getNativeHeapAllocatedSize()));
			// Stores the page by position; scrapupdate and scrapped look pages up here to update
			// their icons and counts.
			mTempList.put(position, view);
			return view;
		} else {
			Utils.Log("BigImage Street is null");
		}

		return null;
	}	

	/**
	 * One listener serves all pages. The position tag selects the StreetImage whose URL is shared.
	 */
	View.OnClickListener mBtnShareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Integer id = (Integer) v.getTag();
			final StreetImage streetimage = (StreetImage) mResources.get(id);
			shareupdate(streetimage.image);
		}
	};

	// copies the cached image into the external cache dir and opens a share chooser for it
	@SuppressLint("NewApi")
	public void shareupdate(String imageUrl) {
		// The URL is looked up in the image loader's disk cache. Only an image whose cached file
		// exists can be shared; otherwise a toast is shown.
		DiscCacheAware dca = ImageLoader.getInstance().getDiscCache();

		File file = dca.get(imageUrl);
		
		if ( file.exists() ) {
			Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The cached file is decoded and re-encoded as JPEG at quality 100 into memory, and
			// the bytes are then written to the share file.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

			// The file name comes from the cache File's hashCode, so sharing the same cached image
			// again writes over the same file.
			File f = new File(mContext.getExternalCacheDir() + File.separator + file.hashCode() + " .jpg");
			FileOutputStream fo = null;
			try {
				f.createNewFile();

				fo = new FileOutputStream(f);

				fo.write(bytes.toByteArray());
			} catch (IOException e) {
				e.printStackTrace();
				// After a write failure the method returns, so no chooser opens; the finally block
				// still closes the stream.
				return;
			} finally {
				if (fo != null) {
					try {
						fo.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/jpeg");
			// The file URI is built from the same directory, hash and suffix as f, so it points at
			// the file just written.
			shareIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.parse("file://" + mContext.getExternalCacheDir() + File.separator + file.hashCode()  + " .jpg"));
			mContext.startActivity(Intent.createChooser(shareIntent,
					"Share"));
		} else {
			// A single Toast instance is reused, so repeated messages replace each other instead
			// of stacking.
			if (mToast == null) {
				mToast = Toast.makeText(mContext, mContext.getString(R.string.text_notfindfile), Toast.LENGTH_SHORT);
			} else {
				mToast.setText(mContext.getString(R.string.text_notfindfile));
			}
			mToast.show();
		}
	}

	@Override
	void removepost() {
	}

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Finds the Street for the image at position id, then refreshes every page in mTempList that
	 * shows that street, since several images can share one street_idx. The icons and count are
	 * read from the Street object itself.
	 */
	@Override
	public void scrapped(int id, boolean scrapped) {
		StreetImage si = (StreetImage) mResources.get(id);
		for (int i = 0; i < mStreetList.size(); i++) {
		    Street street = mStreetList.get(i);

		    if ( street.street_idx == si.street_idx ) {
		    	mStreetList.set(i, street);
				
				Iterator<Map.Entry<Integer, View>> it = mTempList.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<Integer, View> mEntry = it.next();
					
					View row = mEntry.getValue();
					ViewHolder holder = (ViewHolder) row.getTag();
					if ( street.street_idx == holder.mStreetIdx ) {
						if (street.scrapped) {
							holder.mIv_Scrapped.setImageDrawable(mContext.getResources().getDrawable(R.drawable.detail_scrapped_p));
							holder.mIv_scrap_count.setImageDrawable(mContext.getResources().getDrawable(R.drawable.st_fashion_detail_like_p));
						} else {
							holder.mIv_Scrapped.setImageDrawable(mContext.getResources().getDrawable(R.drawable.detail_scrapped_n));
							holder.mIv_scrap_count.setImageDrawable(mContext.getResources().getDrawable(R.drawable.st_fashion_detail_like_n));
						}
						
						holder.mTv_scrap_count.setText(String.valueOf(street.scrap_count));
					}
				}
		    	
		    	break;
		    }
		}
	}

	/**
	 * Captures the holder, the position and the Street at the time the request is made, so the
	 * response updates the page that sent it.
	 */
	private class ScrapPostListener implements RequestAsyncTask.PostexcuteListener {

		private ViewHolder holder;
		private int id;
		private Street street;
		
		public ScrapPostListener(ViewHolder mHolder, int mID, Street mStreet) {
			holder = mHolder;
			id = mID;
			street = mStreet;
		}
		@Override
		public String doinbackground(String param) {
			// Runs off the main thread with the request URL passed to execute, and returns the raw
			// server response string.
			String resc = HttpConnect.checkServer(param);

			return resc;
		}
		@Override
		public void onpreexecute() {
			
		}
		@Override
		public void postexcute(final String result) {
			Utils.Log("SCRAP UPDATE RESP=" + result);

			String msg = Utils.ServerResponseToastMessage(mContext, result);
			// Only the response message RESP_003 applies the toggle locally; any other message
			// goes through the retry path.
			if ( msg.equals("RESP_003") ) {
				street.scrapped = !street.scrapped;

				int scrapBig = 0;
				int scrapResource = 0;

				// The count and icons follow the new flag. Scrapping adds one and shows the filled
				// images; unscrapping subtracts one and shows the empty images.
				if ( street.scrapped ) {
					street.scrap_count++;
					scrapBig = R.drawable.scrapped_big_p;
					scrapResource = R.drawable.detail_scrapped_p;
				} else {
					street.scrap_count--;
					scrapBig = R.drawable.scrapped_big_n;
					scrapResource = R.drawable.detail_scrapped_n;
				}
				holder.mIv_Scrapped.setImageDrawable(mContext.getResources().getDrawable(scrapResource));
				// Refreshes any other cached pages of the same street, so they match this one.
				scrapped(id, street.scrapped);
				holder.mTv_scrap_count.setText(String.valueOf(street.scrap_count));
				holder.mIv_ScrapToast.setImageResource(scrapBig);
				Utils.setToastAnimation(holder.mIv_ScrapToast, 400);
				
				// Resetting after success means a later failure gets the full set of retries
				// again.
				mServerConnCount = 0;
			} else {
				// With the counter starting at 0, failures at 0, 1 and 2 each add one and send the
				// request again. A failure at 3 stops the retries and shows the dialog, so there
				// are four attempts in all.
				Utils.Log("mServerConnCount = " + mServerConnCount);
				// 서버와 통신 4번까지 시도
				if ( mServerConnCount == 3 ) {
					String viewMessage = msg;

					if ( !NetworkCheck.IsNetworkAvailable(mContext)) {
						viewMessage = mContext.getString(R.string.text_NetworkFailed);
					}

					// When no network is available, the server message is replaced with the
					// network-failure text.
					EndDialog(viewMessage);
				} else {
					mServerConnCount++;
					
					scrapupdate(id);
				}
			}
		}
		
		/**
		 * The positive button restarts the request, and cancel just closes the dialog.
		 */
		private void EndDialog(String msg) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

			builder.setPositiveButton(R.string.text_re_request, OkListener);
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.setMessage(msg);

			builder.show();
		}
		
		/**
		 * Resets the counter before sending again, so a manual re-request gets another full round
		 * of automatic retries.
		 */
		private DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mServerConnCount = 0;

				scrapupdate(id);
			}
		};
	}
	
	/**
	 * Looks up the Street for the image at position id and sends DROP_SCRAP if it is already
	 * scrapped, or INS_SCRAP otherwise. The Street's own street_idx is sent as CID, and the user's
	 * mid is taken from cm.
	 */
	@Override
	public void scrapupdate(int id) {
		UserInfo userInfo = cm.getmUserInfo();
		StreetImage si = (StreetImage) mResources.get(id);
		int cid = -1;
		String usermid = null;
		boolean scrapped = false;
		Street street = null;
		for (Street s : mStreetList) {
			if ( s.street_idx == si.street_idx ) {
				cid = s.street_idx;
				usermid = s.mid;
				street = s;
				scrapped = s.scrapped;
		        Utils.Log("scrapupdate id = " + id);
		        Utils.Log("scrapupdate scrapped = " + s.scrapped);
				break;
			}
		}
		
		// cid stays at -1 when no Street matches, and in that case nothing is sent.
		if ( cid != -1 ) {
			String url = null;
			String category = mCate;
			String mymid = userInfo.mid;
			String cid_t = String.valueOf(cid);
			
			// The page at this position must be present in mTempList, because its holder is handed
			// to the response listener.
			View row = mTempList.get(id);
			ViewHolder holder = (ViewHolder) row.getTag();

			// A street posted by the current user cannot be scrapped; a toast is shown and no
			// request is made.
			if ( usermid.equals(userInfo.mid) ) {
				if (mToast == null) {
					mToast = Toast.makeText(mContext, R.string.text_not_scrap_mymid, Toast.LENGTH_SHORT);
				} else {
					mToast.setText(R.string.text_not_scrap_mymid);
				}
				mToast.show();
			} else {
				if ( scrapped ) {
					url = String.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=DROP_SCRAP&CATE=%s&MID=%s&CID=%s", category, mymid, cid_t);
					Utils.Log("UNSCRAP_UPDATE_URL = " + url);
				} else {
					url = String.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=INS_SCRAP&CATE=%s&MID=%s&CID=%s", category, mymid, cid_t);
					Utils.Log("SCRAP_UPDATE_URL = " + url);
				}
				
				// A new task is created for each request, because each attempt, including each
				// retry from the listener, is a separate execution.
				RequestAsyncTask mScrapPostTask = new RequestAsyncTask((Activity) mContext,
						new ScrapPostListener(holder, id, street));
				mScrapPostTask.execute(url);
			}
		}
	}
}
