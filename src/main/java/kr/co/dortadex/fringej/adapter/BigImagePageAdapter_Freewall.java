/*
 * Builds and tears down the full-screen pages of a ViewPager that shows free-wall posts, one page
 * per Freewall item in mResources. instantiateItem inflates a page, binds the poster's profile,
 * the scrap and comment tabs and the comment input, then starts an asynchronous image load that
 * rescales the bitmap before showing it and fading out the progress layout. Each page's child
 * views carry the page position as their tag, so the shared listeners from the base adapter can
 * find which post was touched. destroyItem cancels that page's pending image load, and removepost
 * closes the hosting activity with RESULT_OK after a post is deleted.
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

import kr.co.dortadex.fringej.ImageDetailActivity_Freewall;
import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.dialog.ImageDialog;
import kr.co.dortadex.fringej.holder.CommunityViewHolder;
import kr.co.dortadex.fringej.model.Freewall;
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

public class BigImagePageAdapter_Freewall extends BigImagePageAdapter {

	private static final String TAG = "BigImageAdapter_Freewall";

	/**
	 * Passes the fixed code string "002" to the base adapter together with the context, the post
	 * list and the display size.
	 */
	public BigImagePageAdapter_Freewall(Context c, ArrayList fileList, int width, int height) {
		super("002",c, fileList, width,height);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The base class removes the page first; then any image load still running for this page's
		// ImageView is cancelled so it does not finish into a discarded view.
		super.destroyItem(container, position, object);
		// Casts the page object to FrameLayout, so the root of the inflated page layout has to
		// stay a FrameLayout.
		FrameLayout view = (FrameLayout) object;
		if(view != null){
			ImageView ivImage = (ImageView)view.findViewById(R.id.imageView);
			mImageLoader.cancelDisplayTask(ivImage);
		}
	}

	
	/**
	 * Page holder that adds the main post image to the shared community views; it is stored as the
	 * page's tag.
	 */
	private class ViewHolder extends CommunityViewHolder{
		ImageView mImageView;
	}

	@Override
	public View instantiateItem(ViewGroup container, final int position) {
		// A new holder and a new inflated layout are made for every page; views are not reused
		// between positions.
		final ViewHolder holder = new ViewHolder();
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(kr.co.dortadex.fringej.R.layout.image_detail_pager_base,
				container, false);

		holder.mImageView = (ImageView)view.findViewById(R.id.imageView);
		holder.mLinearProg = (LinearLayout)view.findViewById(R.id.linear_prog);

		holder.scrollView = (BigImagePageScrollView)view.findViewById(R.id.scrollView);
		holder.profileView = view.findViewById(R.id.view_profile);
		holder.mIv_Profile = (ImageView)holder.profileView.findViewById(R.id.iv_profile);
		holder.mTv_UserId = (TextView)holder.profileView.findViewById(R.id.user_id);
		holder.mIv_UserLevel = (ImageView)holder.profileView.findViewById(R.id.user_level);
		holder.mIv_UserPowered = (ImageView)holder.profileView.findViewById(R.id.user_powered);
		holder.mTv_UserDate = (TextView)holder.profileView.findViewById(R.id.user_date);
		holder.mTv_UserDescription = (TextView)holder.profileView.findViewById(R.id.user_description);
		holder.mIv_UserDelete = (ImageView)holder.profileView.findViewById(R.id.user_delete);
		holder.mViewScrapper = view.findViewById(R.id.view_scrapper);
		holder.mTv_scrapper = (TextView)holder.mViewScrapper.findViewById(R.id.tv_text);
		holder.mIv_scrapper_underline =  (ImageView)holder.mViewScrapper.findViewById(R.id.iv_underline);
		holder.mTv_scrapper_count = (TextView)holder.mViewScrapper.findViewById(R.id.tv_count);
		holder.mViewComment = view.findViewById(R.id.view_comment);
		holder.mTv_comment = (TextView)holder.mViewComment.findViewById(R.id.tv_text);
		holder.mIv_comment_underline = (ImageView)holder.mViewComment.findViewById(R.id.iv_underline);
		holder.mTv_comment_count = (TextView)holder.mViewComment.findViewById(R.id.tv_count);
		holder.bottomcommentLayout = (RelativeLayout)view.findViewById(R.id.relativebottom);	
		
		holder.mEt_input_comment = (CustomCommentEditText)holder.bottomcommentLayout.findViewById(R.id.et_input_comment);
		holder.mBtn_upload_comment = (TextView)holder.bottomcommentLayout.findViewById(R.id.tv_upload_comment);
		holder.mLinear_scrap = (LinearLayout)view.findViewById(R.id.linear_scrap);
		holder.mList_comment = (ListView)view.findViewById(R.id.list_comment);
		holder.mTv_CommentEmpty = (TextView)view.findViewById(android.R.id.empty);
		holder.mIv_Scrapped = (ImageView)view.findViewById(R.id.iv_scrapped);
		holder.mIv_ScrapToast = (ImageView)view.findViewById(R.id.iv_scrapToast);
		
		holder.mPrev_comment = (ImageView)view.findViewById(R.id.prev_comment);				
		holder.mNext_comment = (ImageView)view.findViewById(R.id.next_comment);
		holder.mNext_detail_line = (LinearLayout)view.findViewById(R.id.next_detail_line);
		holder.mIv_gificon = (ImageView)view.findViewById(R.id.iv_gificon);		

		
		view.setTag(holder);		
		
		// Tabs, lists and comment controls consume horizontal drags themselves instead of letting
		// the pager turn the page.
		holder.mViewComment.setOnTouchListener(mNoTouchMoveListener);
		holder.mViewScrapper.setOnTouchListener(mNoTouchMoveListener);		
		
		
		view.findViewById(R.id.commentwrite_textfield).setOnTouchListener(mNoTouchMoveListener);
		holder.mTv_CommentEmpty.setOnTouchListener(mNoTouchMoveListener);
		holder.mLinear_scrap.setOnTouchListener(mNoTouchMoveListener);	
		holder.mPrev_comment.setOnTouchListener(mNoTouchMoveListener);	
		holder.mNext_comment.setOnTouchListener(mNoTouchMoveListener);	
		holder.mList_comment.setOnTouchListener(mNoTouchMoveListener);	
				

		holder.mLinearProg.setVisibility(View.VISIBLE);
		// The position stored in each tag is what the shared click listeners read back to find the
		// post in mResources.
		holder.mViewScrapper.setTag(position);
		holder.mViewComment.setTag(position);
		holder.mTv_scrapper.setText("J PEOPLE");
		holder.mTv_comment.setText("COMMENT");
		holder.mEt_input_comment.setTag(position);
		holder.mEt_input_comment.setOnTouchListener(mEt_input_comment_onTouchListener);
		
		holder.mBtn_upload_comment.setTag(position);
		holder.mBtn_upload_comment.setOnClickListener(mBtnUploadCommentListener);
			
		holder.mIv_Profile.setTag(position);
		holder.mIv_Profile.setOnClickListener(mUserProfileClickListener);
		
		holder.mIv_UserDelete.setTag(position);
		holder.mIv_UserDelete.setOnClickListener(mPostDeleteListener);
		holder.mIv_Scrapped.setTag(position);    
		holder.mIv_Scrapped.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        // The tag was set to the page position just above, so this scraps or unscraps that
		        // post.
		        Integer id = (Integer)v.getTag();
		        scrapupdate(id);
		    }
		});
			   
		

		// The profile image is sized from the display width and height with a factor of 7.
		ViewGroup.LayoutParams params = UtilSize.getProfileSize(mContext, holder.mIv_Profile, mDisplayWidth, mDisplayHeight, 7f);
		holder.mIv_Profile.setLayoutParams(params);
		
		holder.mViewScrapper.setOnClickListener(mViewScrapper_onClickListener);
		holder.mViewComment.setOnClickListener(mViewComment_onClickListener);		
		
		final Freewall mData = (Freewall) mResources.get(position);
		// A missing post returns null without adding any view to the container.
		if (mData == null){ 
			Utils.Log("BigImage CommunityDataForm is null");
			return null;
		}
		else {
			UserInfo userinfo = cm.getmUserInfo();
			if (userinfo != null) {
				// The poster, matched by email against the post's userid, sees the delete button
				// and no scrap button.
				if(!TextUtils.isEmpty(userinfo.email) && userinfo.email.equals(mData.userid)) {
					holder.mIv_UserDelete.setVisibility(View.VISIBLE);
					holder.mIv_Scrapped.setVisibility(View.GONE);
				}else{
					holder.mIv_Scrapped.setVisibility(View.VISIBLE);
				}
								
				// Admin users (usertype "ADM") get the delete button on every post.
				if(!TextUtils.isEmpty(userinfo.usertype) && userinfo.usertype.equals("ADM")){
					holder.mIv_UserDelete.setVisibility(View.VISIBLE);					
				}				
				
			} else {
				holder.mIv_UserDelete.setVisibility(View.GONE);		
				holder.mIv_Scrapped.setVisibility(View.VISIBLE);
				
			}
		
			// An empty level uses resource 0 instead of a level icon; a non-numeric level makes
			// parseInt throw.
			holder.mIv_UserLevel
					.setImageResource(!TextUtils.isEmpty(mData.level)?Utils.getLevel(Integer
							.parseInt(mData.level)):0);
			holder.mIv_UserPowered.setImageResource(Utils
					.getPowered_Profile(mData.powered));
			holder.mTv_UserId.setText(Utils.getNickName(mData.usernickname, mData.userid));
			holder.mTv_UserDate.setText(Utils.getPeriodTimeGenerator(mContext,
					mData.regdate));
			holder.mTv_UserDescription.setText((!TextUtils.isEmpty(mData.description)) ? mData.description : "");

			
			if(mData.scrapped){
				holder.mIv_Scrapped.setImageDrawable(mContext.getResources().getDrawable(R.drawable.detail_scrapped_p));				
			}
			else{
				holder.mIv_Scrapped.setImageDrawable(mContext.getResources().getDrawable(R.drawable.detail_scrapped_n));			
			}
	    	
    		// Decides from the image file extension alone whether to show the GIF badge.
    		if(Utils.getFileNameExtension(mData.image).equals("gif")) {
    			holder.mIv_gificon.setVisibility(View.VISIBLE);    			
    		}
    		else {
    			holder.mIv_gificon.setVisibility(View.GONE);    			
    		}
	        // Tap handling for the big image: a confirmed single tap opens a full-screen
	        // ImageDialog, a double tap toggles the scrap.
	        final GestureDetector tapGestureDetector = new GestureDetector(mContext, new TapGestureListener(position){

				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					// The dialog is kept in the shared imd field; the final local copy keeps the
					// download callback pointed at this dialog even if imd is replaced by another
					// tap.
					imd = new ImageDialog(mContext,mImageLoader,options, mDisplayWidth, mDisplayHeight);
					imd.setOrientation(mOrientation);
					final ImageDialog gifDialog = imd;
					// GIFs are first downloaded as raw bytes and the dialog is shown only on
					// success; a failed download shows nothing.
					if(Utils.getFileNameExtension(mData.image).equals("gif")) {
						FileDownLoader fileLoader = new FileDownLoader(mContext, mData.image);
						fileLoader.start(new FileDownLoader.FileDownLoadListener(){
							@Override
							public void failed() {
							}

							@Override
							public void success(byte[] data) {
								gifDialog.setGifData(data);
								gifDialog.show();
							}});
					} else {
						imd.setImageData(mData.image);
						imd.show();
					}
				return true;
				}
	    	    public boolean onDoubleTap(MotionEvent e) {		    
	    	    	// Uses getId() from the TapGestureListener, which was built with this page's
	    	    	// position.
	    	    	scrapupdate(getId());	    	    
	    	        return true;
	    	    }	
	        });
	    	
	        holder.mImageView.setOnClickListener(null);
	        holder.mImageView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Any touch on the image first takes focus from the comment box and hides
						// the soft keyboard, then the event goes to the gesture detector.
						if(holder.mEt_input_comment.isFocused()){
					    	holder.mEt_input_comment.clearFocus();
					    	InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					    	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);				    	
					    }
						return tapGestureDetector.onTouchEvent(event);
					}					
				}); 	 
		
			mImageLoader.displayImage(mData.image, holder.mImageView, options,
					new ImageLoadingListener(){
	
						@Override
						public void onLoadingCancelled() {
	
						}
	
						@Override
						public void onLoadingComplete(Bitmap loadedImage) {
							// Rescales the loaded bitmap before it is shown. Images narrower than
							// the display are stretched to the display width, with height capped
							// at 2048; oversized images are shrunk by a sample factor.
							if (loadedImage != null) {
								Utils.Log("BigImage loadedImage width = " + loadedImage.getWidth());
								Utils.Log("BigImage loadedImage height = " + loadedImage.getHeight());
								
								if(loadedImage.getWidth() < mDisplayWidth){ // stretch narrow images to the display width
									// Example: display width 720 and an image of 360x800 give
									// multiplier 2.0, so the image becomes 720x1600.
									float multiplier = (float)mDisplayWidth/loadedImage.getWidth();
									if (multiplier > 0.0f) {
										int height = (int)(loadedImage.getHeight()*multiplier);
										if(height < 2048){
											loadedImage = Bitmap.createScaledBitmap(loadedImage, mDisplayWidth, height, true);
										}
										else{ // height is capped at 2048
											loadedImage = Bitmap.createScaledBitmap(loadedImage, mDisplayWidth, 2048, true);
										}
									}
								}
								else if(loadedImage.getWidth() > 2048 || loadedImage.getHeight() > 2048){
									int reduction = ScalingUtilities.calculateSampleSize(loadedImage.getWidth(), loadedImage.getHeight(), mDisplayWidth, mDisplayHeight, ScalingUtilities.ScalingLogic.FIT);								 
									// Both sides are divided by the same factor, so the aspect
									// ratio is kept; with a factor of 2, 3000x4000 becomes
									// 1500x2000.
									int Dstwidth = loadedImage.getWidth()/reduction;
									int Dstheight = loadedImage.getHeight()/reduction;
									loadedImage = Bitmap.createScaledBitmap(loadedImage, Dstwidth, Dstheight, true);								
								}							
								
								holder.mImageView.setImageBitmap(loadedImage);
								// Fades the progress layout over 1000 ms and hides it when the
								// animation ends, revealing the image.
								FadeInBitmapDisplayer animator = new FadeInBitmapDisplayer(1000);
								animator.animate(holder.mLinearProg, new Animation.AnimationListener(){
	
									@Override
									public void onAnimationEnd(Animation arg0) {
										holder.mLinearProg.setVisibility(View.GONE);
									}
	
									@Override
									public void onAnimationRepeat(
											Animation animation) {
	
									}
	
									@Override
									public void onAnimationStart(
											Animation animation) {
	
									}
								});
							}
						}
	
						@Override
						public void onLoadingFailed(FailReason arg0) {									
							// On failure the progress layout is animated for 1000 ms and the page
							// keeps no image.
							Utils.setVisibleFadeAnimation(holder.mLinearProg, 1000);
						}
	
						@Override
						public void onLoadingStarted() {
							
						}
					});

			// The profile picture is drawn rounded with a border colour taken from the poster's
			// powered value, and the stub drawable is shown while loading and for an empty URI.
			int borderColor = Utils.userProfilePoweredColor(mData.powered);
			DisplayImageOptions profileOptions = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.menu_profile_sm_2)
					.showImageForEmptyUri(R.drawable.menu_profile_sm_2)
					.cacheInMemory()
					.cacheOnDisc()
					.displayer(
							new RoundedBitmapDisplayer(mContext, borderColor, 4))
					.bitmapConfig(Bitmap.Config.ARGB_8888)
					.build();
			mImageLoader.displayImage(mData.mem_pic, holder.mIv_Profile,
					profileOptions);
		}
			
		// Every new page opens on the comment tab: comment tab selected, with white text and
		// underline, and the scrapper tab unselected with dark text and no underline.
		holder.mViewComment.setSelected(true);	
			
		holder.mTv_comment.setTextColor(mContext.getResources()	
		.getColor(android.R.color.white));
		holder.mIv_comment_underline.setVisibility(View.VISIBLE);
		holder.mTv_comment_count.setTextColor(mContext.getResources()	
		.getColor(android.R.color.white));					
		holder.mList_comment.setVisibility(View.VISIBLE);
		holder.mTv_CommentEmpty.setText(mContext.getString(R.string.text_firstcomment));
		holder.mViewScrapper.setSelected(false);
		holder.mTv_scrapper.setTextColor(mContext.getResources()
				.getColor(android.R.color.black));
		holder.mIv_scrapper_underline.setVisibility(View.GONE);
		holder.mTv_scrapper_count.setTextColor(mContext.getResources().getColor(
				R.color.abs__background_holo_dark));		

		// The scrap list stays hidden until the scrapper tab is chosen.
		holder.mLinear_scrap.setVisibility(View.GONE);
		container.addView(view);
		
		Log.d("DEBUG", "Heap Size : "+Long.toString(Debug.getNativeHeapAllocatedSize()));
		// Records the page view under its position in mTempList.
		mTempList.put(position, view);
		
		holder.mTv_scrapper_count.setText(String.valueOf(mData.scrap_count));
		// Resets comment paging to the first page before this page's comments are loaded in the
		// background.
		setmCurrentPageforComment(1);
		new CommentAsyncTask(position, false).execute();				
		
		return view;
	}

	@Override
	public void scrapped(int pos, boolean isScrap) {
		// Updates the scrapped flag of the post at pos so that a page built again for it shows the
		// right scrap icon.
		Freewall data = (Freewall) mResources.get(pos);
		data.scrapped = isScrap;
		mResources.set(pos, data);
	}

	/**
	 * After a post is deleted, RESULT_OK is set for the calling screen, the detail activity
	 * closes, and a slide transition is applied.
	 */
	@Override
	void removepost() {
		((Activity)mContext).setResult(Activity.RESULT_OK);
		((Activity)mContext).finish();
		((Activity)mContext).overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);							
	}
	
    /**
     * Touch listener shared by the inner controls. It asks the pager not to intercept the gesture
     * and returns false so the touched view still handles the event itself.
     */
    private View.OnTouchListener mNoTouchMoveListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any exception is ignored, including the ClassCastException thrown when the context
            // is not an ImageDetailActivity_Freewall, so that touch just reaches the view without
            // blocking the pager.
            try {
				((ImageDetailActivity_Freewall)mContext).getmPager().requestDisallowInterceptTouchEvent(true);	
            } catch(Exception e) {}
            return false;
        }
    };
}
