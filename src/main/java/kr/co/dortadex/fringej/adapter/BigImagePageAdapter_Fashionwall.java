/*
 * Builds one full-screen detail page per Fashionwall entry for a pager, using the data list, image
 * loader, display options and comment paging inherited from BigImagePageAdapter. instantiateItem
 * inflates and binds each page: poster profile, delete and scrap controls, tab styling and the
 * main image, which is rescaled once loaded. It then adds the page to the container, records it in
 * mTempList and starts loading that page's first comment page. destroyItem cancels that page's
 * pending image load. Touch listeners on scrollable or editable children keep the pager from
 * taking their gestures, and taps on the image either scrap the post or open it in a dialog.
 */
package kr.co.dortadex.fringej.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Debug;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import kr.co.dortadex.fringej.ImageDetailActivity_Fashionwall;
import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.dialog.ImageDialog;
import kr.co.dortadex.fringej.holder.CommunityViewHolder;
import kr.co.dortadex.fringej.model.Fashionwall;
import kr.co.dortadex.fringej.model.UserInfo;
import kr.co.dortadex.fringej.tapgesture.TapGestureListener;
import kr.co.dortadex.fringej.util.FileDownLoader;
import kr.co.dortadex.fringej.util.ScalingUtilities;
import kr.co.dortadex.fringej.util.UtilSize;
import kr.co.dortadex.fringej.util.Utils;
import kr.co.dortadex.fringej.widget.BigImagePageScrollView;
import kr.co.dortadex.fringej.widget.CustomCommentEditText;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.TextView;

/**
 * Pager adapter for the fashion wall detail screen; every item of the inherited data list is cast
 * to Fashionwall, so the list must hold only that type.
 */
public class BigImagePageAdapter_Fashionwall extends BigImagePageAdapter {
	private static final String TAG = "BigImageAdapter_Fashionwall";

	/**
	 * Passes the fixed code "010" to the base constructor, together with the list and the display
	 * size used later for scaling.
	 */
	public BigImagePageAdapter_Fashionwall(Context c, ArrayList fileList, int displayWidth, int displayHeight) {
		super("010", c, fileList, displayWidth, displayHeight);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The base class handles removal first; the rest of this method only cancels image
		// loading.
		super.destroyItem(container, position, object);
		if (object == null) {
			return;
		}

		// The page object must be the FrameLayout root that instantiateItem inflated, or this cast
		// fails.
		ImageView ivImage = (ImageView) ((FrameLayout) object).findViewById(R.id.imageView);

		// Cancels any pending load, so a late bitmap is not written into the ImageView of a page
		// that was destroyed.
		mImageLoader.cancelDisplayTask(ivImage);
	}

	@Override
	public View instantiateItem(ViewGroup container, final int position) {

		// A new holder is made for each page and kept as the view's tag; pages are not recycled.
		final ViewHolder holder = new ViewHolder();

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without attaching; the view is added to the container only after it is fully
		// bound, near the end of this method.
		View v = inflater.inflate(R.layout.image_detail_pager_base, container, false);

		holder.mImageView = (ImageView) v.findViewById(R.id.imageView);
		holder.mLinearProg = (LinearLayout) v.findViewById(R.id.linear_prog);
		holder.scrollView = (BigImagePageScrollView) v.findViewById(R.id.scrollView);
		holder.profileView = v.findViewById(R.id.view_profile);
		holder.mIv_Profile = (ImageView) holder.profileView.findViewById(R.id.iv_profile);
		holder.mTv_UserId = (TextView) holder.profileView.findViewById(R.id.user_id);
		holder.mIv_UserLevel = (ImageView) holder.profileView.findViewById(R.id.user_level);
		holder.mIv_UserPowered = (ImageView) holder.profileView.findViewById(R.id.user_powered);
		holder.mTv_UserDate = (TextView) holder.profileView.findViewById(R.id.user_date);
		holder.mTv_UserDescription = (TextView) holder.profileView.findViewById(R.id.user_description);
		holder.mIv_UserDelete = (ImageView) holder.profileView.findViewById(R.id.user_delete);

		holder.mViewScrapper = v.findViewById(R.id.view_scrapper);
		holder.mTv_scrapper = (TextView) holder.mViewScrapper.findViewById(R.id.tv_text);
		holder.mIv_scrapper_underline = (ImageView) holder.mViewScrapper.findViewById(R.id.iv_underline);
		holder.mTv_scrapper_count = (TextView) holder.mViewScrapper.findViewById(R.id.tv_count);

		holder.mViewComment = v.findViewById(R.id.view_comment);
		holder.mTv_comment = (TextView) holder.mViewComment.findViewById(R.id.tv_text);
		holder.mIv_comment_underline = (ImageView) holder.mViewComment.findViewById(R.id.iv_underline);
		holder.mTv_comment_count = (TextView) holder.mViewComment.findViewById(R.id.tv_count);

		holder.bottomcommentLayout = (RelativeLayout) v.findViewById(R.id.relativebottom);
		holder.mEt_input_comment = (CustomCommentEditText) holder.bottomcommentLayout.findViewById(R.id.et_input_comment);
		holder.mBtn_upload_comment = (TextView) holder.bottomcommentLayout.findViewById(R.id.tv_upload_comment);

		holder.mLinear_scrap = (LinearLayout) v.findViewById(R.id.linear_scrap);

		holder.mList_comment = (ListView) v.findViewById(R.id.list_comment);
		holder.mTv_CommentEmpty = (TextView) v.findViewById(android.R.id.empty);

		holder.mIv_Scrapped = (ImageView) v.findViewById(R.id.iv_scrapped);
		holder.mIv_ScrapToast = (ImageView) v.findViewById(R.id.iv_scrapToast);
		holder.mPrev_comment = (ImageView) v.findViewById(R.id.prev_comment);
		holder.mNext_comment = (ImageView) v.findViewById(R.id.next_comment);

		holder.mNext_detail_line = (LinearLayout) v.findViewById(R.id.next_detail_line);
		holder.mIv_ability = (ImageView) v.findViewById(R.id.iv_ability);
		holder.mIv_gificon = (ImageView)v.findViewById(R.id.iv_gificon);

		v.setTag(holder);

		// These children share a listener that stops the pager from intercepting their touches, so
		// scrolling the comment list or editing text does not swipe pages.
		holder.mViewComment.setOnTouchListener(mNoTouchMoveListener);
		holder.mViewScrapper.setOnTouchListener(mNoTouchMoveListener);
		v.findViewById(R.id.commentwrite_textfield).setOnTouchListener(mNoTouchMoveListener);
		holder.mTv_CommentEmpty.setOnTouchListener(mNoTouchMoveListener);
		holder.mLinear_scrap.setOnTouchListener(mNoTouchMoveListener);
		holder.mPrev_comment.setOnTouchListener(mNoTouchMoveListener);
		holder.mNext_comment.setOnTouchListener(mNoTouchMoveListener);
		holder.mList_comment.setOnTouchListener(mNoTouchMoveListener);

		// setting
		holder.mLinearProg.setVisibility(View.VISIBLE);
		// Position tags let the shared click and touch listeners find which entry a view belongs
		// to.
		holder.mViewScrapper.setTag(position);
		holder.mViewComment.setTag(position);
		holder.mTv_scrapper.setText("J PEOPLE");
		holder.mTv_comment.setText("COMMENT");

		holder.mEt_input_comment.setTag(position);
		holder.mEt_input_comment.setOnTouchListener(mEt_input_comment_onTouchListener);

		holder.mBtn_upload_comment.setTag(position);
		holder.mBtn_upload_comment.setOnClickListener(mBtnUploadCommentListener);

		// User Profile Image Click Listener
		holder.mIv_Profile.setTag(position);
		holder.mIv_Profile.setOnClickListener(mUserProfileClickListener);
		holder.mIv_UserDelete.setTag(position);
		holder.mIv_UserDelete.setOnClickListener(mPostDeleteListener);

		// ### Profile Size Setting ###
		ViewGroup.LayoutParams params = UtilSize.getProfileSize(mContext, holder.mIv_Profile, mDisplayWidth, mDisplayHeight, 7f);
		holder.mIv_Profile.setLayoutParams(params);

		// Scrapper
		holder.mViewScrapper.setOnClickListener(mViewScrapper_onClickListener);
		// Comment
		holder.mViewComment.setOnClickListener(mViewComment_onClickListener);

		// Scrapped
		holder.mIv_Scrapped.setTag(position);
		// The scrap icon toggles the scrap through scrapupdate, using the position stored in its
		// tag.
		holder.mIv_Scrapped.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer id = (Integer) v.getTag();
				scrapupdate(id);
			}
		});

		// If the entry is null, null is returned and nothing is added to the container, even
		// though listeners were already attached to the inflated view.
		final Fashionwall mData = (Fashionwall) mResources.get(position);
		if (mData == null) {
			Utils.Log("BigImage CommunityDataForm is null");
			v = null;
			return v;
		}

		// A logged-in poster sees the delete icon but not the scrap icon, and an "ADM" user also
		// sees the delete icon. Any other logged-in user keeps the layout's default delete
		// visibility. With no user info, the delete icon is hidden and the scrap icon is shown.
		UserInfo userinfo = cm.getmUserInfo();
		if (userinfo != null) {
			if (!TextUtils.isEmpty(userinfo.email) && userinfo.email.equals(mData.userid)) {
				holder.mIv_UserDelete.setVisibility(View.VISIBLE);
				holder.mIv_Scrapped.setVisibility(View.GONE);
			} else {
				holder.mIv_Scrapped.setVisibility(View.VISIBLE);
			}
			if (!TextUtils.isEmpty(userinfo.usertype) && userinfo.usertype.equals("ADM")) {
				holder.mIv_UserDelete.setVisibility(View.VISIBLE);
			}
		} else {
			holder.mIv_UserDelete.setVisibility(View.GONE);
			holder.mIv_Scrapped.setVisibility(View.VISIBLE);
		}

		// An empty level passes resource id 0; a non-numeric level makes Integer.parseInt throw
		// NumberFormatException.
		holder.mIv_UserLevel.setImageResource(!TextUtils.isEmpty(mData.level) ? Utils.getLevel(Integer.parseInt(mData.level)) : 0);
		holder.mIv_UserPowered.setImageResource(Utils.getPowered_Profile(mData.powered));
		holder.mTv_UserId.setText(Utils.getNickName(mData.usernickname, mData.userid));
		holder.mTv_UserDate.setText(Utils.getPeriodTimeGenerator(mContext, mData.regdate));
		//user desc
		holder.mTv_UserDescription.setText(!TextUtils.isEmpty(mData.description) ? mData.description : "");

		// The scrap icon is drawn pressed or normal from the entry's scrapped flag; scrapped()
		// later updates only that flag.
		if (mData.scrapped) /* if scraped */{
			holder.mIv_Scrapped.setImageDrawable(mContext.getResources().getDrawable(R.drawable.detail_scrapped_p));
		} else {
			holder.mIv_Scrapped.setImageDrawable(mContext.getResources().getDrawable(R.drawable.detail_scrapped_n));
		}

		// The GIF badge check matches the extension exactly against lowercase "gif".
		holder.mIv_ability.setImageResource(Utils.getAbility(mData.abil_type));
		// 애니매이션 gif 일 경우 아이콘 보이기
		holder.mIv_gificon.setVisibility(Utils.getFileNameExtension(mData.image).equals("gif")?View.VISIBLE:View.GONE);
		//리스너 등록
		final GestureDetector tapGestureDetector = new GestureDetector(mContext, new TapGestureListener(position) {
			// Double tap scraps the page whose position was given to TapGestureListener.
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				scrapupdate(getId());
				return true;
			}

			// Single tap replaces imd with a new dialog. For a GIF, the raw file is downloaded and
			// the dialog shows only on success; on failure nothing appears. Any other image is
			// passed to the dialog by its URL and shown at once.
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {

				imd = new ImageDialog(mContext, mImageLoader, options, mDisplayWidth, mDisplayHeight);
				imd.setOrientation(mOrientation);
				final ImageDialog gifDialog = imd;
				//check file is gif then loadGif
				if(Utils.getFileNameExtension(mData.image).equals("gif")){
					FileDownLoader fileLoader = new FileDownLoader(mContext,mData.image); 
					fileLoader.start(new FileDownLoader.FileDownLoadListener(){
						@Override
						public void failed() {
						}

						@Override
						public void success(byte[] stream) {
							gifDialog.setGifData(stream);
							gifDialog.show();
						}

					});
					return true;
				}
				//set loadImage
				imd.setImageData(mData.image);
				imd.show();
				return true;
			}
		});
		//image onclick event false
		holder.mImageView.setOnClickListener(null);
		// Touching the image first drops comment focus and hides the keyboard. It then feeds the
		// gesture detector and returns its result.
		holder.mImageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(holder.mEt_input_comment.isFocused()){
					holder.mEt_input_comment.clearFocus();
					InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}

				return tapGestureDetector.onTouchEvent(event);
			}
		});
		// Loads the main image with the shared options; the listener resizes the bitmap before
		// showing it and hides the progress overlay afterward.
		mImageLoader.displayImage(mData.image, holder.mImageView, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted() {
			}

			@Override
			public void onLoadingFailed(FailReason failReason) {
				// On failure the progress overlay is passed to Utils.setVisibleFadeAnimation with
				// a 1000 ms duration.
				Utils.setVisibleFadeAnimation(holder.mLinearProg, 1000);
			}

			@Override
			public void onLoadingComplete(Bitmap loadedImage) {
				if (loadedImage != null) {
					Utils.Log("BigImage loadedImage width = " + loadedImage.getWidth());
					Utils.Log("BigImage loadedImage height = " + loadedImage.getHeight());
					// Images narrower than the screen are stretched to the display width with the
					// aspect ratio kept, and the height is capped at 2048. For example, 360x800 on
					// a 1080-wide display gives a scale of 3.0 and a height of 2400, which is
					// clamped to 2048, and the width is reduced to match so the aspect ratio is kept.
					if (loadedImage.getWidth() < mDisplayWidth) {
						float scaleWidth = ((float) mDisplayWidth) / loadedImage.getWidth();
						// Guards against a non-positive scale before it is used to size the
						// bitmap.
						if (scaleWidth > 0.0f) {
							int destHeight = (int) (loadedImage.getHeight() * scaleWidth);
							int destWidth = mDisplayWidth;
							if (destHeight >= 2048) {
								destHeight = 2048;
								// Math.max keeps the width at least 1 for very tall images, since
								// a zero width cannot be passed to createScaledBitmap.
								destWidth = Math.max(1, (int) (loadedImage.getWidth() * 2048f / loadedImage.getHeight()));
							}
							loadedImage = Bitmap.createScaledBitmap(loadedImage, destWidth, destHeight, true);
						}
					} else if (loadedImage.getWidth() > 2048 || loadedImage.getHeight() > 2048) {
						// Images at least as wide as the display and larger than 2048 on either
						// side are shrunk by the integer factor from ScalingUtilities (FIT). For
						// example, a factor of 2 turns 4000x3000 into 2000x1500.
						int scale = ScalingUtilities.calculateSampleSize(loadedImage.getWidth(), loadedImage.getHeight(), mDisplayWidth,
								mDisplayHeight, ScalingUtilities.ScalingLogic.FIT);

						int dstWidth = loadedImage.getWidth() / scale;
						int dstHeight = loadedImage.getHeight() / scale;

						loadedImage = Bitmap.createScaledBitmap(loadedImage, dstWidth, dstHeight, true);
					}
					// Images at least display-wide and no larger than 2048 on both sides skip both
					// branches and are shown unscaled.
					holder.mImageView.setImageBitmap(loadedImage);

					FadeInBitmapDisplayer displayer = new FadeInBitmapDisplayer(1000);
					// The progress overlay is hidden only when its 1000 ms fade ends, so it does
					// not vanish before the image appears.
					displayer.animate(holder.mLinearProg, new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							holder.mLinearProg.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});

				}

			}

			@Override
			public void onLoadingCancelled() {
			}
		});

		// The profile photo gets a rounded border whose color comes from the poster's powered
		// value, with a fallback drawable for a stub or empty URL.
		int profileColor = Utils.userProfilePoweredColor(mData.powered);

		DisplayImageOptions custom_options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.menu_profile_sm_2)
				.showImageForEmptyUri(R.drawable.menu_profile_sm_2)
				.cacheInMemory()
				.cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(mContext, profileColor, 4))
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();

		mImageLoader.displayImage(mData.mem_pic, holder.mIv_Profile, custom_options);

		// Each page starts with the COMMENT tab selected (white text, underline) and the J PEOPLE
		// tab unselected.
		holder.mViewComment.setSelected(true);
		holder.mTv_comment.setTextColor(mContext.getResources().getColor(android.R.color.white));
		holder.mIv_comment_underline.setVisibility(View.VISIBLE);
		holder.mTv_comment_count.setTextColor(mContext.getResources().getColor(android.R.color.white));
		holder.mTv_CommentEmpty.setText(mContext.getString(R.string.text_firstcomment));

		holder.mViewScrapper.setSelected(false);
		holder.mTv_scrapper.setTextColor(mContext.getResources().getColor(android.R.color.black));
		holder.mIv_scrapper_underline.setVisibility(View.GONE);
		holder.mTv_scrapper_count.setTextColor(mContext.getResources().getColor(R.color.abs__background_holo_dark));

		container.addView(v);
		//debug
		Log.d("DEBUG", "Heap Size : " + Long.toString(Debug.getNativeHeapAllocatedSize()));
		// Pages are stored by position in mTempList so other code can reach a live page's views.
		mTempList.put(position, v);

		holder.mTv_scrapper_count.setText(String.valueOf(mData.scrap_count));

		// The comment page counter is held once for the whole adapter, so creating any page resets
		// it to 1 before this page's comment load starts.
		setmCurrentPageforComment(1);

		new CommentAsyncTask(position, false).execute();

		return (v);
	}

	@Override
	public void scrapped(int pos, boolean state) {
		// Updates only the stored scrapped flag; the icon already on screen is not redrawn here.
		Fashionwall data = (Fashionwall) mResources.get(pos);
		data.scrapped = state;
		mResources.set(pos, data);
	}

	/**
	 * Deleting a post closes the screen with RESULT_OK and a slide transition; mContext must be an
	 * Activity or the cast fails.
	 */
	@Override
	void removepost() {
		((Activity)mContext).setResult(Activity.RESULT_OK);
		((Activity)mContext).finish();
		((Activity)mContext).overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
	//터치 
	private View.OnTouchListener mNoTouchMoveListener = new View.OnTouchListener() {
		// Asks the hosting activity's pager not to intercept the rest of this gesture. Any
		// exception, such as from a different host type, is ignored. Returning false leaves the
		// view to handle the touch normally.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try{
				((ImageDetailActivity_Fashionwall)mContext).getmPager().requestDisallowInterceptTouchEvent(true);
			}catch(Exception e){
			}
			return false;
		}
	};

	//Holder
	private class ViewHolder extends CommunityViewHolder {
		/**
		 * Adds the main image and ability icon to the fields shared through CommunityViewHolder.
		 */
		ImageView mImageView;
		ImageView mIv_ability;
	}

}
