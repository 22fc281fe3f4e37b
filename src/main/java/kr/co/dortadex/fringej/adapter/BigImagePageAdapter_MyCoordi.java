/*
 * Builds the swipe pages of a full-screen detail viewer for posts in category "011", each page
 * showing a large image, the poster's profile, a star-rating control, a scrap toggle and a comment
 * area. instantiateItem inflates a page, stores its widgets in a ViewHolder set as the view's tag,
 * tags clickable widgets with the page position and records the view in mTempList. That lets
 * ratingupdate and the other listeners map a position back to both the model in mResources and the
 * live widgets. Ratings go to the server through RequestAsyncTask with automatic retries, and
 * success updates the model's total and lock state; destroyItem cancels any image load still bound
 * to a removed page.
 */
package kr.co.dortadex.fringej.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import kr.co.dortadex.fringej.ImageDetailActivity_MyCoordi;
import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.dialog.ImageDialog;
import kr.co.dortadex.fringej.holder.CommunityViewHolder;
import kr.co.dortadex.fringej.model.MyCoordi;
import kr.co.dortadex.fringej.model.UserInfo;
import kr.co.dortadex.fringej.tapgesture.TapGestureListener;
import kr.co.dortadex.fringej.util.HttpConnect;
import kr.co.dortadex.fringej.util.NetworkCheck;
import kr.co.dortadex.fringej.util.RequestAsyncTask;
import kr.co.dortadex.fringej.util.ScalingUtilities;
import kr.co.dortadex.fringej.util.UtilSize;
import kr.co.dortadex.fringej.util.Utils;
import kr.co.dortadex.fringej.widget.BigImagePageScrollView;
import kr.co.dortadex.fringej.widget.CustomCommentEditText;
import kr.co.dortadex.fringej.widget.TextViewAritaM;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.TextView;

/**
 * Pager adapter for the rating variant of the big-image viewer; each page item is a MyCoordi model
 * and page views are looked up by position in mTempList.
 */
public class BigImagePageAdapter_MyCoordi extends BigImagePageAdapter {
	
	private static final String TAG = BigImagePageAdapter_MyCoordi.class.getSimpleName();
	
	/**
	 * Shared click handler for every page's rating button: the button's tag holds the page
	 * position set in instantiateItem, which ratingupdate uses to find both the model and the row
	 * view.
	 */
	View.OnClickListener mRatingClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Integer id = (Integer) v.getTag();
			ratingupdate(id);
		}
	};
	
	/**
	 * Attached to the comment list, tabs, text field and arrows so that vertical scrolls and taps
	 * there are not taken over by the horizontal pager; the activity cast fails quietly when the
	 * context is another activity.
	 */
	private View.OnTouchListener mNoTouchMoveListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// 페이저가 터치 이벤트를 가로채지 않도록 함
			try {
				((ImageDetailActivity_MyCoordi) mContext).getmPager().requestDisallowInterceptTouchEvent(true);
			} catch (Exception e) {
			}
			// Returning false leaves the event unconsumed, so the touched view still scrolls or
			// clicks normally.
			return false;
		}
	};
	
	/**
	 * The fixed category code "011" passed up here is the same value sent as CATE when a rating is
	 * posted.
	 */
	public BigImagePageAdapter_MyCoordi(Context c, ArrayList fileList,
			int width, int height) {
		super("011", c, fileList, width, height);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The parent removes the page first; the null check then guards the cast to FrameLayout.
		super.destroyItem(container, position, object);
		if (object == null) {
			return;
		}
		
		// Cancelling the display task stops a pending image load from writing a bitmap into a page
		// that has already left the pager.
		FrameLayout scrollView = (FrameLayout) object;
		ImageView ivImage = (ImageView) scrollView.findViewById(R.id.imageView);
		mImageLoader.cancelDisplayTask(ivImage);
	}
	
	/**
	 * Inflates and binds one page: looks up every widget into a new ViewHolder, wires listeners,
	 * fills profile, rating and scrap state from the model, starts the big image and profile image
	 * loads, adds the view to the container, records it in mTempList and starts loading the first
	 * comment page.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View instantiateItem(ViewGroup container, int position) {
		final ViewHolder holder = new ViewHolder();
		
		final View view;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.image_detail_pager_base_mycoordi, container, false);
		
		holder.tv_ment = (TextViewAritaM) view.findViewById(R.id.tv_ment);
		holder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
		holder.mImageView = (ImageView) view.findViewById(R.id.imageView);
		holder.mLinearProg = (LinearLayout) view.findViewById(R.id.linear_prog);
		holder.scrollView = (BigImagePageScrollView) view.findViewById(R.id.scrollView);
		holder.profileView = view.findViewById(R.id.view_profile);
		holder.mIv_Profile = (ImageView) holder.profileView.findViewById(R.id.iv_profile);
		holder.mTv_UserId = (TextView) holder.profileView.findViewById(R.id.user_id);
		holder.mIv_UserLevel = (ImageView) holder.profileView.findViewById(R.id.user_level);
		holder.mIv_UserPowered = (ImageView) holder.profileView.findViewById(R.id.user_powered);
		holder.mTv_UserDate = (TextView) holder.profileView.findViewById(R.id.user_date);
		holder.mTv_UserDescription = (TextView) holder.profileView.findViewById(R.id.user_description);
		holder.mIv_UserDelete = (ImageView) holder.profileView.findViewById(R.id.user_delete);

		holder.mLinaer_Rating_total = (LinearLayout) holder.profileView.findViewById(R.id.linaer_rating_total);
		holder.mTv_Rating_Totalcount = (TextView) holder.profileView.findViewById(R.id.tv_rating_totalcount);
		
		holder.mRatingBar = (RatingBar) view.findViewById(R.id.ratingBar1);
		holder.mTv_Rating_count = (TextView) view.findViewById(R.id.tv_rating_count);
		holder.mIv_Rating = (ImageView) view.findViewById(R.id.iv_rating);
		
		holder.mViewScrapper = view.findViewById(R.id.view_scrapper);
		holder.mTv_scrapper = (TextView) holder.mViewScrapper.findViewById(R.id.tv_text);
		holder.mIv_scrapper_underline =(ImageView) holder.mViewScrapper.findViewById(R.id.iv_underline);
		holder.mTv_scrapper_count = (TextView) holder.mViewScrapper.findViewById(R.id.tv_count);
		holder.mViewComment = view.findViewById(R.id.view_comment);
		holder.mTv_comment = (TextView) holder.mViewComment.findViewById(R.id.tv_text);
		holder.mIv_comment_underline =(ImageView) holder.mViewComment.findViewById(R.id.iv_underline);
		holder.mTv_comment_count = (TextView) holder.mViewComment.findViewById(R.id.tv_count);
		holder.bottomcommentLayout = (RelativeLayout) view.findViewById(R.id.relativebottom);
		holder.mEt_input_comment = (CustomCommentEditText) holder.bottomcommentLayout.findViewById(R.id.et_input_comment);
		holder.mBtn_upload_comment = (TextView) holder.bottomcommentLayout.findViewById(R.id.tv_upload_comment);
		
		holder.mLinear_scrap = (LinearLayout) view.findViewById(R.id.linear_scrap);
		holder.mList_comment = (ListView) view.findViewById(R.id.list_comment);
		holder.mTv_CommentEmpty = (TextView) view.findViewById(android.R.id.empty);
		
		holder.mIv_Scrapped = (ImageView) view.findViewById(R.id.iv_scrapped);
		holder.mIv_ScrapToast = (ImageView) view.findViewById(R.id.iv_scrapToast);
		
		holder.mPrev_comment = (ImageView) view.findViewById(R.id.prev_comment);
		holder.mNext_comment = (ImageView) view.findViewById(R.id.next_comment);
		holder.mNext_detail_line = (LinearLayout) view.findViewById(R.id.next_detail_line);
		
		// The holder is stored as the tag so ratingupdate can recover the widgets from the view
		// kept in mTempList.
		view.setTag(holder);
		
		// Every scrollable or tappable area of the lower half gets the no-intercept listener so
		// the pager does not steal its gestures.
		holder.mViewComment.setOnTouchListener(mNoTouchMoveListener);
		holder.mViewScrapper.setOnTouchListener(mNoTouchMoveListener);
		view.findViewById(R.id.commentwrite_textfield).setOnTouchListener(mNoTouchMoveListener);
		holder.mTv_CommentEmpty.setOnTouchListener(mNoTouchMoveListener);
		holder.mLinear_scrap.setOnTouchListener(mNoTouchMoveListener);
		holder.mPrev_comment.setOnTouchListener(mNoTouchMoveListener);
		holder.mNext_comment.setOnTouchListener(mNoTouchMoveListener);
		holder.mList_comment.setOnTouchListener(mNoTouchMoveListener);
		
		// The progress overlay stays visible until the image load completes or fails, when it is
		// faded out.
		holder.mLinearProg.setVisibility(View.VISIBLE);
		// Each listener below reads this position tag back to know which page and model it belongs
		// to.
		holder.mViewScrapper.setTag(Integer.valueOf(position));
		holder.mViewComment.setTag(Integer.valueOf(position));
		holder.mTv_scrapper.setText("J PEOPLE");
		holder.mTv_comment.setText("COMMENT");
		
		// profile detail listener
		holder.mEt_input_comment.setTag(Integer.valueOf(position));
		holder.mEt_input_comment.setOnTouchListener(mEt_input_comment_onTouchListener);
		holder.mBtn_upload_comment.setTag(Integer.valueOf(position));
		holder.mBtn_upload_comment.setOnClickListener(mBtnUploadCommentListener);
		holder.mIv_Profile.setTag(Integer.valueOf(position));
		holder.mIv_Profile.setOnClickListener(mUserProfileClickListener);
		holder.mIv_UserDelete.setTag(Integer.valueOf(position));
		holder.mIv_UserDelete.setOnClickListener(mPostDeleteListener);
		
		holder.mIv_Rating.setTag(Integer.valueOf(position));
		holder.mIv_Rating.setOnClickListener(mRatingClickListener);
		
		
		// Updates the score label live while the user drags, converting the star value through
		// Utils.ConvertRatingToServer before formatting it with UITextRating.
		holder.mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				Utils.Log("rating = " + rating);
            	holder.mTv_Rating_count.setText(UITextRating(Utils.ConvertRatingToServer(rating)));
			}
			
		});
		
		holder.mIv_Scrapped.setTag(Integer.valueOf(position));
		holder.mIv_Scrapped.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Integer id = (Integer) v.getTag();
				scrapupdate(id);
			}
		});
		
		// The profile picture is sized from the display width and height with a factor of 7.0 so
		// it scales with the screen.
		ViewGroup.LayoutParams params = UtilSize.getProfileSize(mContext, holder.mIv_Profile, mDisplayWidth, mDisplayHeight, 7.0f);
		holder.mIv_Profile.setLayoutParams(params);
		holder.mViewScrapper.setOnClickListener(mViewScrapper_onClickListener);
		holder.mViewComment.setOnClickListener(mViewComment_onClickListener);
		
		// With no model for this position the method returns null before the inflated view is
		// added to the container or stored in mTempList.
		MyCoordi mData = (MyCoordi) mResources.get(position);
		if (mData == null) {
			Utils.Log("BigImage CommunityDataForm is null");
			return null;
		}
		
		UserInfo userinfo = cm.getmUserInfo();
		
		
		
		// The owner of the post sees the delete button and no scrap button; other signed-in users
		// see the scrap button; an ADM user also gets the delete button on any post; with no
		// signed-in user only scrap is shown.
		if (userinfo != null) {
			if (!TextUtils.isEmpty(userinfo.email) && userinfo.email.equals(mData.userid)) {
				holder.mIv_UserDelete.setVisibility(View.VISIBLE);
				holder.mIv_Scrapped.setVisibility(View.INVISIBLE);
				
			} else {
				holder.mIv_Scrapped.setVisibility(View.VISIBLE);
			}
			
			// userType에 따른 버튼설정
			if (!TextUtils.isEmpty(userinfo.usertype) && userinfo.usertype.equals("ADM")) {
				holder.mIv_UserDelete.setVisibility(View.VISIBLE);
			}
			
		} else {
			holder.mIv_UserDelete.setVisibility(View.GONE);
			holder.mIv_Scrapped.setVisibility(View.VISIBLE);
		}
				
		// An empty level string falls back to resource id 0; a non-empty one is parsed as an
		// integer.
		holder.mIv_UserLevel.setImageResource(!TextUtils.isEmpty(mData.level) ? Utils.getLevel(Integer.parseInt(mData.level)) : 0);
		holder.mIv_UserPowered.setImageResource(Utils.getPowered_Profile(mData.powered));
		holder.mTv_UserId.setText(Utils.getNickName(mData.usernickname, mData.userid));
		holder.mTv_UserDate.setText(Utils.getPeriodTimeGenerator(mContext, mData.regdate));
    	holder.mTv_UserDescription.setText(!TextUtils.isEmpty(mData.description) ? mData.description : "");
    	
    	holder.mTv_Rating_Totalcount.setText(String.format(mContext.getResources().getString(R.string.text_mycoordi_totalscore), String.valueOf(mData.total)));
		
		// The scrap icon reflects the model flag, which scrapped() keeps current after a toggle.
		if(mData.scrapped) {
			holder.mIv_Scrapped.setImageDrawable(mContext.getResources().getDrawable(R.drawable.detail_scrapped_p));
		} else {
			holder.mIv_Scrapped.setImageDrawable(mContext.getResources().getDrawable(R.drawable.detail_scrapped_n));
		}
		
		// The badge icon is shown only for a post whose best_rank is exactly 1.
		if (mData.best_rank != 1) {
			holder.iv_icon.setVisibility(View.GONE);
		} else {
			holder.iv_icon.setVisibility(View.VISIBLE);
		}
		
		// 관리자인 경우 항상 평가할 수 있도록 함
		if (userinfo != null && "ADM".equals(userinfo.usertype)) {
			// Writing 0 into the shared model means the admin sees this post as not yet rated on
			// every later bind as well.
			mData.parti = 0;
		}
		
		// parti 0 leaves the rating bar editable with its submit button; values 6 to 10 show a
		// fixed 1 to 5 stars, hide the submit button and drop the score label's weight to 0; any
		// other value leaves the layout defaults.
		switch (mData.parti) {
		case 0:
			holder.mRatingBar.setIsIndicator(false);
			holder.mIv_Rating.setVisibility(View.VISIBLE);
			holder.tv_ment.setText(mContext.getResources().getString(R.string.text_mycoordi_guide_rating));
			break;
		case 6:
			holder.mRatingBar.setRating(1f);
			holder.tv_ment.setText(mContext.getResources().getString(R.string.text_mycoordi_guide_rating2));
			holder.mRatingBar.setIsIndicator(true);
			holder.mIv_Rating.setVisibility(View.GONE);
			// These params are changed in place without a new setLayoutParams call, so the weight
			// takes effect on the next layout pass.
			LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) holder.mTv_Rating_count.getLayoutParams();
			params1.weight = 0.0f;
			break;
		case 7:
			holder.mRatingBar.setRating(2f);
			holder.tv_ment.setText(mContext.getResources().getString(R.string.text_mycoordi_guide_rating2));
			holder.mRatingBar.setIsIndicator(true);
			holder.mIv_Rating.setVisibility(View.GONE);
			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) holder.mTv_Rating_count.getLayoutParams();
			params2.weight = 0.0f;
			break;
		case 8:
			holder.mRatingBar.setRating(3f);
			holder.tv_ment.setText(mContext.getResources().getString(R.string.text_mycoordi_guide_rating2));
			holder.mRatingBar.setIsIndicator(true);
			holder.mIv_Rating.setVisibility(View.GONE);
			LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) holder.mTv_Rating_count.getLayoutParams();
			params3.weight = 0.0f;
			break;
		case 9:
			holder.mRatingBar.setRating(4f);
			holder.tv_ment.setText(mContext.getResources().getString(R.string.text_mycoordi_guide_rating2));
			holder.mRatingBar.setIsIndicator(true);
			holder.mIv_Rating.setVisibility(View.GONE);
			LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) holder.mTv_Rating_count.getLayoutParams();
			params4.weight = 0.0f;
			break;
		case 10:
			holder.mRatingBar.setRating(5f);
			holder.tv_ment.setText(mContext.getResources().getString(R.string.text_mycoordi_guide_rating2));
			holder.mRatingBar.setIsIndicator(true);
			holder.mIv_Rating.setVisibility(View.GONE);
			LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) holder.mTv_Rating_count.getLayoutParams();
			params5.weight = 0.0f;
			break;

		default:
			break;
		}
		
		// TapGestureListener carries the page position, returned by getId(), so the double-tap
		// scrap knows which model to update.
		final GestureDetector tapGestureDetector = new GestureDetector(mContext, new TapGestureListener(position) {
    		@Override
    		public boolean onDoubleTap(MotionEvent e) {
    			scrapupdate(getId());
    			return true;
    		}
    		
    		// 더블 탭 이벤트 후에 싱글 탭 이벤트가 불리는 것을 방지하기 위해 사용.
    		@Override
    		public boolean onSingleTapConfirmed(MotionEvent e) {
    			// The options used here are the adapter's image options, not the profile-picture
    			// options built later in this method.
    			imd = new ImageDialog(mContext, mImageLoader, options, mDisplayWidth, mDisplayHeight);
    			imd.setOrientation(mOrientation);
    			imd.setImageData(mData.image);
    			imd.show();
    			return true;
    		}
		});
		
		// The image is driven only by the gesture detector, so any click listener is removed.
		holder.mImageView.setOnClickListener(null);
		holder.mImageView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch on the image first drops focus from the comment field and hides the
				// keyboard, then passes the event to the tap detector.
				if (holder.mEt_input_comment.isFocused()) {
					holder.mEt_input_comment.clearFocus();
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				return tapGestureDetector.onTouchEvent(event);
			}
		});
		
		// The listener rescales the loaded bitmap before showing it, and fades out the progress
		// overlay on both success and failure.
		mImageLoader.displayImage(mData.image, holder.mImageView, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted() {
			}

			@Override
			public void onLoadingFailed(FailReason failReason) {
	            Utils.setVisibleFadeAnimation(holder.mLinearProg, 1000);
				
			}

			@Override
			public void onLoadingComplete(Bitmap loadedImage) {
	            if (loadedImage != null) {
	            	
	            	Utils.Log("BigImage loadedImage width = " + loadedImage.getWidth());
	            	Utils.Log("BigImage loadedImage height = " + loadedImage.getHeight());
	            	
	            	// width에 맞게 height를 결정하는 부분
	            	if (loadedImage.getWidth() < mDisplayWidth) {
	            		// Example: on a 1080-wide display, a 540x1200 image gives scaleX 2.0 and
	            		// scaledHeight 2400.
	            		float scaleX = (float) mDisplayWidth / loadedImage.getWidth();
	            		if (scaleX > 0) {
	            			int scaledHeight = (int) (loadedImage.getHeight() * scaleX);
	            			// Continuing the example, 2400 is capped to 2048, so the image is
	            			// stretched to 1080x2048 and its aspect ratio is not kept once the cap
	            			// applies.
	            			if (scaledHeight >= 2048) {
	            				scaledHeight = 2048;
	            			}
	            			loadedImage = Bitmap.createScaledBitmap(loadedImage, mDisplayWidth, scaledHeight, true);
	            		}
	            	} else {
	            		// Images at least as wide as the display are only reduced when either side
	            		// exceeds 2048; smaller ones are shown as loaded.
	            		if (loadedImage.getWidth() > 2048 || loadedImage.getHeight() > 2048) {
	            			
	            			// Both sides are divided by the same sample size, so this branch keeps
	            			// the aspect ratio, with integer division trimming any remainder.
	            			int sampleSize = ScalingUtilities.calculateSampleSize(loadedImage.getWidth(), loadedImage.getHeight(), mDisplayWidth, mDisplayHeight, ScalingUtilities.ScalingLogic.FIT);
	            			
	            			int imgWidth = loadedImage.getWidth() / sampleSize;
	            			int imgHeight = loadedImage.getHeight() / sampleSize;
	            			loadedImage = Bitmap.createScaledBitmap(loadedImage, imgWidth, imgHeight, true);
	            		}
	            	}
	            	
	            	// The bitmap is set directly on the view here rather than by the image loader,
	            	// because it may have been rescaled above.
	            	holder.mImageView.setImageBitmap(loadedImage);
	            	FadeInBitmapDisplayer displayer = new FadeInBitmapDisplayer(1000);
	            	// The fade animation runs on the progress overlay, and its end listener hides
	            	// the overlay completely once the fade has finished.
	            	displayer.animate(holder.mLinearProg, new Animation.AnimationListener() {
	            		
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
		});
		
		// The rounded border colour of the profile picture depends on the poster's powered value.
		int color = Utils.userProfilePoweredColor(mData.powered);
    	DisplayImageOptions options = new DisplayImageOptions.Builder()
    	.showStubImage(R.drawable.menu_profile_sm_2)          // 로딩 중 이미지 표시
    	.showImageForEmptyUri(R.drawable.menu_profile_sm_2)   // 이미지 주소가 없을 경우 빈 이미지 표시
    	.cacheInMemory()                        // 이미지를 메모리 캐시에 보관
    	.cacheOnDisc()                        // 이미지를 디스크 캐시에 보관
			    	.displayer(new RoundedBitmapDisplayer(mContext, color, 4))
    	.bitmapConfig(Bitmap.Config.ARGB_8888)  // 비트맵 인코딩 포맷
    	.build();
    	// The stub and empty-URI settings mean a default profile drawable is shown while loading
    	// or when mem_pic has no address.
    	mImageLoader.displayImage(mData.mem_pic, holder.mIv_Profile, options);
		
		// Each new page opens with the comment tab selected, its text and count in white with an
		// underline, and the scrap tab unselected.
		holder.mViewComment.setSelected(true);
		holder.mTv_comment.setTextColor(mContext.getResources().getColor(android.R.color.white));
		holder.mIv_comment_underline.setVisibility(View.VISIBLE);
		holder.mTv_comment_count.setTextColor(mContext.getResources().getColor(android.R.color.white));
		holder.mTv_CommentEmpty.setText(mContext.getString(R.string.text_firstcomment));
		
		holder.mViewScrapper.setSelected(false);
		holder.mTv_scrapper.setTextColor(mContext.getResources().getColor(android.R.color.black));
		holder.mIv_scrapper_underline.setVisibility(View.GONE);
		holder.mTv_scrapper_count.setTextColor(mContext.getResources().getColor(R.color.abs__background_holo_dark));
		
		// The view is added and stored in mTempList only after binding, so ratingupdate can find
		// it once a page has been created.
		container.addView(view);
		Log.d("DEBUG", "Heap Size : " + Long.toString(Debug.getNativeHeapAllocatedSize()));
		mTempList.put(position, view);
		
		holder.mTv_scrapper_count.setText(String.valueOf(mData.scrap_count));
		
		// The comment paging state is reset to page 1 before the first comment request for this
		// page is started.
		setmCurrentPageforComment(1);
		new CommentAsyncTask(position, false).execute();

		return view;
	}
	
	/**
	 * Called after a scrap toggle so that later binds of this page show the right scrap icon.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void scrapped(int id, boolean isScrapped) {
		MyCoordi mData = (MyCoordi) mResources.get(id);
		mData.scrapped = isScrapped;
		mResources.set(id, mData);
	}
	
	/**
	 * Posts the star value now shown on the page's rating bar for the post at this position,
	 * retrying automatically on failure and updating the model and total label on success.
	 */
	private void ratingupdate(final int id) {
		
		UserInfo userInfo = cm.getmUserInfo();
		final MyCoordi mData = (MyCoordi) mResources.get(id);
		final View row = mTempList.get(id);
		final ViewHolder holder = (ViewHolder) row.getTag();

		// Nothing is sent when no user is signed in or the model has no server index (-1).
		if (userInfo == null || mData.idx == -1) {
    		return;
    	}
		
		// Users cannot rate their own post; one Toast is reused so repeated taps replace its text
		// instead of stacking toasts.
		if (userInfo.mid.equals(mData.mid)) {
			if (mToast == null) {
				mToast = Toast.makeText(mContext, mContext.getString(R.string.text_not_rating_mymid), Toast.LENGTH_SHORT);
			} else {
				mToast.setText(mContext.getString(R.string.text_not_rating_mymid));
			}
			mToast.show();
			return;
		}
		
		String cid = String.valueOf(mData.idx);
		String mid = userInfo.mid;
		
		// The rating is read from the bar at the time of the call, so each retry sends the value
		// showing then.
		final int rating = Utils.ConvertRatingToServer(holder.mRatingBar.getRating());
		
		// The request carries the user mid, the category "011", the post index as CID and the
		// converted rating as POP.
		String POP_UPDATE_URL = String.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=INS_POINT_MYCOORDI&MID=%s&CATE=%s&CID=%s&POP=%s", mid, "011", cid, String.valueOf(rating));
		
		RequestAsyncTask requestTask = new RequestAsyncTask((Activity) mContext, new RequestAsyncTask.PostexcuteListener() {
			
			private DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Choosing OK in the error dialog resets the retry counter and starts a fresh
					// round of attempts.
					mServerConnCount = 0;
					ratingupdate(id);
				}
			};
			
			@Override
			public void postexcute(String result) {

				Utils.Log("POP_UPDATE_URL =" + result);
				String message = Utils.ServerResponseToastMessage(mContext, result);
				// RESP_003 is treated as success; any other message counts as a failed attempt.
				if (message.equals("RESP_003")) {
					UserInfo userinfo = cm.getmUserInfo();
					// 관리자가 아닌 경우에만 평가를 잠금
					if (!userinfo.usertype.equals("ADM")) {
						holder.mRatingBar.setIsIndicator(true);
						holder.mIv_Rating.setVisibility(View.GONE);
						
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.mTv_Rating_count.getLayoutParams();
						params.weight = 0.0f;
						mData.parti = rating;
					}

					// The running total grows by the submitted rating, and for non-admins parti
					// stores that rating as the page's locked state.
					mData.total = mData.total + rating;
					
					mResources.set(id, mData);
					mServerConnCount = 0;
					holder.mTv_Rating_Totalcount.setText(String.format(mContext.getResources().getString(R.string.text_mycoordi_totalscore), String.valueOf(mData.total)));
				} else {
					
					Utils.Log("mServerConnCount = " + mServerConnCount);
					// The counter starts at 0 and goes up on each failure, so the first request
					// plus three automatic retries, four in all, run before the dialog appears;
					// Cancel resets the counter and shows the rating button again.
					if (mServerConnCount == 3) {
						
						String text_resource;
						if (!NetworkCheck.IsNetworkAvailable(mContext)) {
							text_resource = mContext.getString(R.string.text_NetworkFailed);
						} else {
							text_resource = message;
						}
						
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setPositiveButton(android.R.string.ok, OkListener);
						builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mServerConnCount = 0;
								holder.mIv_Rating.setVisibility(View.VISIBLE);
							}
						});
						
						builder.setMessage(text_resource);
						builder.show();
					} else {
						mServerConnCount++;
						ratingupdate(id);
					}
				}
				
			}

			@Override
			public void onpreexecute() {
				
			}

			@Override
			public String doinbackground(String url) {
				
				// Runs off the main thread and returns the raw server response that postexcute
				// interprets.
				return HttpConnect.checkServer(url);
			}

			
			private float getAvgScore(float pop_avg, int people) {
				float totleScore = pop_avg * people;
				totleScore += (float) rating;
				return totleScore / (people + 1);
			}
		});
		
		requestTask.execute(POP_UPDATE_URL);
		Utils.Log("POP_UPDATE_URL=" + POP_UPDATE_URL);
	}

	/**
	 * Formats a score for display: "3.0" loses its ".0" and becomes "3점", while "3.5" stays
	 * "3.5점"; the text is cut at the first ".0" found.
	 */
	private String UITextRating(float rating) {
		int s_index = String.valueOf(rating).indexOf(".0");
    	String result;
    	if (s_index != -1) {
    		result = String.valueOf(rating).substring(0, s_index);
    	} else {
    		result = String.valueOf(rating);
    	}
    	return new StringBuilder(result).append("점").toString();
	}
	
	/**
	 * Extends the shared community holder with this page's guide text, best-rank badge, big image
	 * and rating widgets.
	 */
	private class ViewHolder extends CommunityViewHolder {
		TextViewAritaM tv_ment;
		ImageView iv_icon;
		
		ImageView mImageView;
		LinearLayout mLinaer_Rating_total;
		TextView mTv_Rating_Totalcount;
		RatingBar mRatingBar;
		TextView mTv_Rating_count;
		ImageView mIv_Rating;
	}

	/**
	 * Closes the detail screen after a post is deleted, returning result -1 (the value of
	 * Activity.RESULT_OK) and sliding out to the right.
	 */
	@Override
	void removepost() {
		((Activity) mContext).setResult(-1);
		((Activity) mContext).finish();
		((Activity) mContext).overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}

	
}
