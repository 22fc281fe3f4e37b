/*
 * Builds the view-pager pages for market posts. Each page shows the seller's profile, amount,
 * title, a contact link, the post's images stacked vertically, scrap and comment tabs, and a
 * sale/sold-out icon. instantiateItem inflates a page and fills a MarketViewHolder stored as the
 * page's tag. It wires listeners that read the page position back from view tags, and records the
 * page in mTempList so later callbacks can find its holder. Marking a post sold out goes through a
 * confirmation dialog, a server request and SoldOutPostListener, which updates the Market object,
 * the icon and the shared market list.
 */
package kr.co.dortadex.fringej.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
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

import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;

import kr.co.dortadex.fringej.ImageDetailActivity_Freewall;
import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.WriteActivity_MarketModify;
import kr.co.dortadex.fringej.dialog.ImageDialog;
import kr.co.dortadex.fringej.holder.CommunityViewHolder;
import kr.co.dortadex.fringej.model.Market;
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
import org.holoeverywhere.widget.TextView;

public class BigImagePageAdapter_Market extends BigImagePageAdapter {

	private static final String TAG = "BigImagePageAdapter_Market";

    /**
     * Handler for the sale icon. The icon's tag holds the page position, and the listener is
     * attached in instantiateItem only while the post is on sale and the user may change it. The
     * position goes to soldoutupdate, which asks for confirmation first.
     */
    View.OnClickListener mSoldOutListener= new View.OnClickListener()
    {
    	@Override
		public void onClick(View v)
    	{
    		Integer i = (Integer) v.getTag();
    		soldoutupdate(i);
    	}
    };
    
	/**
	 * Forwards every argument to the base adapter together with the fixed type code "003". Every
	 * lookup in this class casts mResources entries to Market, so the list is expected to hold
	 * Market objects.
	 */
	public BigImagePageAdapter_Market(Context context, ArrayList fileList, int displayWidth, int displayHeight)
	{
		super("003", context, fileList, displayWidth, displayHeight);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		
		// The base class handles removal first. A null object ends the method there; otherwise the
		// loop below asks the image loader to stop loads still bound to this page's views.
		super.destroyItem(container, position, object);
		if (object == null) {
			return;
		}
		
		final FrameLayout view = (FrameLayout) object;
		
		LinearLayout linear_images = ((LinearLayout) view.findViewById(R.id.linear_images));
		
		for (int i=0; i<linear_images.getChildCount(); i++) {
			// Only direct children of linear_images that are ImageView instances are cancelled;
			// any other child type is skipped.
			if (linear_images.getChildAt(i) instanceof ImageView==false)
				continue;
			
			final ImageView iv = (ImageView) linear_images.getChildAt(i);
			
			//상세 리스트에 표하지 않을때 로딩 중인 하던 작업 중지
			mImageLoader.cancelDisplayTask(iv);
			Utils.Log("MARKET IMAGE cancelDisplayTask");
		}
	}

	/**
	 * Builds one page. It looks up every view into a fresh holder, attaches the holder as the
	 * view's tag and sets listeners whose target position comes from view tags. If the Market at
	 * this position exists, it fills in text, icons and images, adds the view to the container,
	 * registers it in mTempList and starts the comment load. When the entry is null it returns
	 * null without adding anything to the container.
	 */
	@Override
	public View instantiateItem(ViewGroup container, int position) {

		final MarketViewHolder holder = new MarketViewHolder();
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	    View view = inflater.inflate(R.layout.image_detail_pager_base_market, container, false);


		//BIG IMAGE
		holder.scrollView = (BigImagePageScrollView) view.findViewById(R.id.scrollView);
	    holder.mLinearProg = (LinearLayout) view.findViewById(R.id.linear_prog);
		
		holder.profileView = view.findViewById(R.id.view_profile);
		holder.mIv_Profile = (ImageView) holder.profileView.findViewById(R.id.iv_profile);		
		holder.mTv_UserId = (TextView) holder.profileView.findViewById(R.id.user_id);
		holder.mIv_UserLevel = (ImageView) holder.profileView.findViewById(R.id.user_level);
		holder.mIv_UserPowered = (ImageView) holder.profileView.findViewById(R.id.user_powered);
		holder.mTv_UserDate = (TextView) holder.profileView.findViewById(R.id.user_date);
		
		holder.mTv_UserDescription = (TextView) holder.profileView.findViewById(R.id.user_description);
		
		holder.mIv_UserDelete = (ImageView) holder.profileView.findViewById(R.id.user_delete);
		holder.mIv_UserUpdate = (ImageView) holder.profileView.findViewById(R.id.user_update);
		holder.mViewScrapper = view.findViewById(R.id.view_scrapper);
				
		holder.mTv_scrapper = (TextView) holder.mViewScrapper.findViewById(R.id.tv_text);
		holder.mIv_scrapper_underline = (ImageView) holder.mViewScrapper.findViewById(R.id.iv_underline);
		holder.mTv_scrapper_count = (TextView) holder.mViewScrapper.findViewById(R.id.tv_count);
		holder.mViewComment = view.findViewById(R.id.view_comment);
		holder.mTv_comment = (TextView) holder.mViewComment.findViewById(R.id.tv_text);
		holder.mIv_comment_underline = (ImageView) holder.mViewComment.findViewById(R.id.iv_underline);
	    holder.mTv_comment_count = (TextView) holder.mViewComment.findViewById(R.id.tv_count);
	    holder.bottomcommentLayout = (RelativeLayout) view.findViewById(R.id.relativebottom);
	    holder.mEt_input_comment = (CustomCommentEditText) holder.bottomcommentLayout.findViewById(R.id.et_input_comment);
	    holder.mBtn_upload_comment = (TextView) holder.bottomcommentLayout.findViewById(R.id.tv_upload_comment);
	    holder.mLinear_scrap = (LinearLayout) view.findViewById(R.id.linear_scrap);
	    holder.mList_comment = (ListView) view.findViewById(R.id.list_comment);
	    holder.mTv_CommentEmpty = (TextView) view.findViewById(android.R.id.empty);
        holder.mIv_Soldout = (ImageView) holder.profileView.findViewById(R.id.iv_soldout);
      holder.mIv_Scrapped = (ImageView) holder.profileView.findViewById(R.id.iv_scrapped);
        holder.mIv_ScrapToast = (ImageView) view.findViewById(R.id.iv_scrapToast);
	    holder.mPrev_comment = (ImageView) view.findViewById(R.id.prev_comment);
	    holder.mNext_comment = (ImageView) view.findViewById(R.id.next_comment);
	    holder.mNext_detail_line = (LinearLayout) view.findViewById(R.id.next_detail_line);
	    
	    holder.tv_title_n = (TextViewAritaM) view.findViewById(R.id.tv_title_n);
	    holder.tv_contact_n = (TextViewAritaM) view.findViewById(R.id.tv_contact_n);
	    holder.tv_desc_n = (TextViewAritaM) view.findViewById(R.id.tv_desc_n);
	    holder.tv_amount = (TextViewAritaM) view.findViewById(R.id.tv_amount);
	    holder.tv_contact = (TextViewAritaM) view.findViewById(R.id.tv_contact);
	    holder.tv_title = (TextViewAritaM)  view.findViewById(R.id.tv_title);
	    
		// The holder must be the view's tag before the page is stored in mTempList, because
		// soldoutupdate gets it back with view.getTag().
		view.setTag(holder);
		
		// These views ask the pager not to intercept their touches, so drags inside the comment
		// list, tabs and input area don't turn the page.
		holder.mViewComment.setOnTouchListener(mNoTouchMoveListener);
		holder.mViewScrapper.setOnTouchListener(mNoTouchMoveListener);
		view.findViewById(R.id.commentwrite_textfield).setOnTouchListener(mNoTouchMoveListener);
		holder.mTv_CommentEmpty.setOnTouchListener(mNoTouchMoveListener);
		holder.mLinear_scrap.setOnTouchListener(mNoTouchMoveListener);
		holder.mPrev_comment.setOnTouchListener(mNoTouchMoveListener);
		holder.mNext_comment.setOnTouchListener(mNoTouchMoveListener);
		holder.mList_comment.setOnTouchListener(mNoTouchMoveListener);
		
		// The loading overlay starts visible. It fades out when the last image finishes loading,
		// or when any image fails.
		holder.mLinearProg.setVisibility(View.VISIBLE);
		// Each clickable view carries the page position as its tag. The shared listeners cast it
		// back to Integer to find the Market in mResources.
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
        holder.mIv_UserUpdate.setTag(position);
		holder.mIv_UserUpdate.setOnClickListener(mPostUpdateListener);
		holder.mIv_UserDelete.setTag(position);
		holder.mIv_UserDelete.setOnClickListener(mPostDeleteListener);
		holder.mIv_Scrapped.setTag(position);
		holder.mIv_Scrapped.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				
				Integer i = (Integer) v.getTag();
				scrapupdate(i);
			}
		});
		
		// The profile image size is derived from the display width and height through UtilSize
		// with a factor of 7.
		ViewGroup.LayoutParams params = UtilSize.getProfileSize(mContext, holder.mIv_Profile, mDisplayWidth, mDisplayHeight, 7.0F);
		holder.mIv_Profile.setLayoutParams(params);
		holder.mViewScrapper.setOnClickListener(mViewScrapper_onClickListener);
		holder.mViewComment.setOnClickListener(mViewComment_onClickListener);

		// The position indexes mResources directly, so this is the Market shown on this page.
		final Market mData = (Market) mResources.get(position);
		
		if (mData != null) {
				
				// Button visibility depends on the user. On the author's own post, delete, update
				// and the scrap button are hidden (INVISIBLE keeps the scrap button's space). An
				// ADM user type then forces delete and update visible, even on its own post. With
				// no user, delete and update are gone and scrap is shown. For a logged-in user who
				// is neither author nor ADM, delete and update keep the layout's visibility.
				UserInfo userinfo = cm.getmUserInfo();
				if (userinfo != null)
				{
					if (!TextUtils.isEmpty(userinfo.email) && userinfo.email.equals(mData.userid)) {
						holder.mIv_UserDelete.setVisibility(View.GONE);
						holder.mIv_UserUpdate.setVisibility(View.GONE);
						holder.mIv_Scrapped.setVisibility(View.INVISIBLE);
					}else {
						holder.mIv_Scrapped.setVisibility(View.VISIBLE);
					}
					if (!TextUtils.isEmpty(userinfo.usertype) && userinfo.usertype.equals("ADM")) {
						holder.mIv_UserDelete.setVisibility(View.VISIBLE);
						holder.mIv_UserUpdate.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					holder.mIv_UserDelete.setVisibility(View.GONE);
					holder.mIv_UserUpdate.setVisibility(View.GONE);
					holder.mIv_Scrapped.setVisibility(View.VISIBLE);
				}
			
			Utils.setTextBold(holder.tv_title_n, "상품명");
			Utils.setTextBold(holder.tv_contact_n, "연락처");
			// getDimension returns pixels as a float, truncated to int here. A value of 5 or 3
			// picks a matching spacing for the content label, and any other value picks the middle
			// spacing.
			int labelWidth = (int) mContext.getResources().getDimension(R.dimen.market_lengs); 
			Log.v("qqqq", "````````````````` ==="+labelWidth);
			if(labelWidth == 5)
				Utils.setTextBold(holder.tv_desc_n, "내    용");
			else if(labelWidth == 3)
				Utils.setTextBold(holder.tv_desc_n, "내  용");
			else
				Utils.setTextBold(holder.tv_desc_n, "내   용");
			Utils.setTextBoldSize(mContext, holder.tv_amount, mData.amount);
			
		    try{
		    	// The contact text is underlined over its whole length, and tapping it opens an
		    	// SMS compose screen addressed to the contact through a smsto: URI. Any exception
		    	// while building the link is printed, and the page carries on without the link.
		    	SpannableString str = new SpannableString(mData.contact);
		    	str.setSpan(new UnderlineSpan(), 0, str.length(), 0);
		    	holder.tv_contact.setText(str);//Link
		    	holder.tv_contact.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Uri uri = Uri.parse("smsto:"+mData.contact);
						Intent sendIntent = new Intent(android.content.Intent.ACTION_SENDTO, uri); 
						
						mContext.startActivity(sendIntent);
					}
				});
		    }catch (Exception e) {
				e.printStackTrace();
		    }
			holder.tv_title.setText(mData.title);
			
			// An empty level string gives resource id 0 instead of calling Utils.getLevel. A
			// non-numeric level makes parseInt throw NumberFormatException.
			holder.mIv_UserLevel.setImageResource(!TextUtils.isEmpty(mData.level) ? Utils.getLevel(Integer.parseInt(mData.level)) : 0);
			holder.mIv_UserPowered.setImageResource(Utils.getPowered_Profile(mData.powered));
			holder.mTv_UserId.setText(Utils.getNickName(mData.usernickname, mData.userid));
			holder.mTv_UserDate.setText(Utils.getPeriodTimeGenerator(mContext, mData.regdate));		
			holder.mTv_UserDescription.setText(!TextUtils.isEmpty(mData.description) ? mData.description : "");
			
			//SCRAP SETTING
			if (mData.scrapped) {
				// The scrap icon follows mData.scrapped, the flag that scrapped() sets for this
				// position.
				holder.mIv_Scrapped.setImageDrawable(mContext.getResources().getDrawable(R.drawable.detail_scrapped_p));
			}else {
				holder.mIv_Scrapped.setImageDrawable(mContext.getResources().getDrawable(R.drawable.detail_scrapped_n));
			}
			
			// The used value selects the sale icon: "0" means on sale, and "1" or "2" mean sold
			// out (SoldOutPostListener writes "2"). An empty or other value leaves the icon as the
			// layout defines it.
			if (!TextUtils.isEmpty(mData.used))
			{
				if (mData.used.equals("0")) // ON SALE
				{
					holder.mIv_Soldout.setTag(position);
					// The sale icon is clickable only for the author, for a user whose password
					// field equals the userid without its "fb_" prefix, or for an ADM user. For
					// anyone else its listener is set to null.
					if (userinfo != null && (userinfo.email.equals(mData.userid) || userinfo.password.equals(mData.userid.replace("fb_", "")) || "ADM".equals(userinfo.usertype)))
					{
						holder.mIv_Soldout.setOnClickListener(mSoldOutListener);
					}
					else
					{
						holder.mIv_Soldout.setOnClickListener(null);
					}
					holder.mIv_Soldout.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fleamarket_sell_bt));
				}
				else if (mData.used.equals("1") || mData.used.equals("2")) // SOLD OUT
				{
					holder.mIv_Soldout.setOnClickListener(null);
					holder.mIv_Soldout.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fleamarket_soldout_bt));
				}
			}
			
			 // One gesture listener and one detector serve every image on this page. A double tap
			 // calls scrapupdate with the listener's id, which was built from the page position. A
			 // single tap opens an ImageDialog showing the image URL most recently set on the
			 // listener.
			 final TapGestureListener tapGuestureListener = new TapGestureListener(position)
		    {
		        @Override
		        public boolean onDoubleTap(MotionEvent e) {

		        	scrapupdate(getId());
		            return true;
		        }

		        @Override
		        public boolean onSingleTapConfirmed(MotionEvent e) {

		        	imd = new ImageDialog(mContext, mImageLoader, options, mDisplayWidth, mDisplayHeight);
		        	imd.setOrientation(mOrientation);
		        	imd.setImageData(super.getImageUrl());
			     	imd.show();
		            return true;
		        }

		    };
		    final GestureDetector tapGestureDetector = new GestureDetector(mContext, tapGuestureListener);
		    boolean isLastImage;
		    
			//EXTRA IMAGE LOAD
			LinearLayout linear_images = ((LinearLayout) view.findViewById(R.id.linear_images));
			// Each entry of the post's image map gets its own inflated row, appended to
			// linear_images in index order. isLastImage marks the final index, so only that
			// image's load hides the overlay.
			for (int i=0; i<mData.getImageMap().size(); i++) {
				
				isLastImage = (i == (mData.getImageMap().size()-1));
				
				View marketImageView = View.inflate(mContext, R.layout.layout_marketimage, null);
				// Both the row and its ImageView take the index as their id. The touch listener
				// reads v.getId() back to pick this image's URL from the map, so the id must equal
				// the map index.
				marketImageView.setId(i);
				final ImageView ivImage = (ImageView) marketImageView.findViewById(R.id.ivImage);
				ivImage.setId(i);
				ImageView ivNumber = (ImageView) marketImageView.findViewById(R.id.ivNumber);
				// The number badge's resource name is built from the 1-based index. For example,
				// index 0 gives "fleamarket_nb_icon_01" and index 9 gives
				// "fleamarket_nb_icon_010". getIdentifier returns 0 when no drawable has that
				// name.
				String bitmapPath = "fleamarket_nb_icon_0"+"%d";
				String formatter = String.format(bitmapPath, (i+1));
				int resID = mContext.getResources().getIdentifier(formatter, "drawable", mContext.getPackageName());
				ivNumber.setImageResource(resID);
				ivImage.setOnClickListener(null);
				ivImage.setOnTouchListener(new View.OnTouchListener() {
			        @Override
			        public boolean onTouch(View v, MotionEvent event) {

			        	// A touch on an image first takes focus away from the comment box and
			        	// hides the keyboard. It then points the shared gesture listener at this
			        	// image's URL before handing the event to the detector, so a single tap
			        	// opens the image that was touched.
			        	if (holder.mEt_input_comment.isFocused()) 
						{
			   	            holder.mEt_input_comment.clearFocus();
							InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
			        	tapGuestureListener.setImageUrl(mData.getImageMap().get(v.getId()));
			            return tapGestureDetector.onTouchEvent(event);

			        }
			    });
				final boolean isLast = isLastImage;
				// The listener rescales each loaded bitmap and sets it on its own ImageView.
				mImageLoader.displayImage(mData.getImageMap().get(i), ivImage, options, new ImageLoadingListener() {
			            @Override
			            public void onLoadingStarted() {}
	
			            @Override
			            public void onLoadingFailed(FailReason failReason) {
			            	// A failed load fades out the overlay, whichever image failed.
			            	Utils.setVisibleFadeAnimation(holder.mLinearProg, 1000);
			            }
	
			            @Override
			            public void onLoadingComplete(Bitmap loadedImage) {
	
			    			if (loadedImage != null)
			    			{

			    				Utils.Log("BigImage loadedImage width = " + loadedImage.getWidth());
			    				Utils.Log("BigImage loadedImage height = " + loadedImage.getHeight());
			    				
			    				// Images narrower than the display are scaled up to the display
			    				// width, keeping their aspect ratio, with the height capped at
			    				// 2048. On a 720-pixel display, a 360x800 image scales by 2.0 to
			    				// 720x1600. A 360x1200 image would need 2400, so it becomes 2048
			    				// high and 360*2048/1200 = 614 wide; the width is kept at least 1.
			    				if (loadedImage.getWidth()<mDisplayWidth)
			    				{

			    					float scrollview_scale = ((float)mDisplayWidth)/((float)loadedImage.getWidth());
			    					if (scrollview_scale>0)
			    					{
			    						int height = (int) (loadedImage.getHeight()*scrollview_scale);
			    						int width = mDisplayWidth;
			    						if (height >= 2048) {
			    							height = 2048;
			    							width = Math.max(1, (int) (loadedImage.getWidth() * 2048f / loadedImage.getHeight()));
			    						}
			    						loadedImage = Bitmap.createScaledBitmap(loadedImage, width, height, true); 
			    					}
			    				}
			    				else if (loadedImage.getWidth()>2048 || loadedImage.getHeight()>2048)
			    				{
			    					// Images at least as wide as the display but over 2048 on
			    					// either side have both sides divided by the sample size that
			    					// ScalingUtilities computes to fit the display. Other images
			    					// are shown as loaded.
			    					int sampleSize = ScalingUtilities.calculateSampleSize(loadedImage.getWidth(), loadedImage.getHeight(), mDisplayWidth, mDisplayHeight, ScalingUtilities.ScalingLogic.FIT);

									int bitmapWidth = loadedImage.getWidth() / sampleSize;
									int bitmapHeight = loadedImage.getHeight() / sampleSize;
									loadedImage = Bitmap.createScaledBitmap(loadedImage, bitmapWidth, bitmapHeight, true);
			    				}
			                    ivImage.setImageBitmap(loadedImage);

			                    // Only the last image fades the overlay out, and only while it is
			                    // still visible. The overlay is set to GONE when the fade
			                    // animation ends.
			                    if (isLast && holder.mLinearProg.getVisibility() == View.VISIBLE) {
			                        FadeInBitmapDisplayer fd = new FadeInBitmapDisplayer(1000);
			                        fd.animate(holder.mLinearProg, new Animation.AnimationListener() {

										@Override
										public void onAnimationStart(Animation animation) {
										}

										@Override
										public void onAnimationEnd(Animation animation) {
											holder.mLinearProg.setVisibility(View.GONE);
										}

										@Override
										public void onAnimationRepeat(
												Animation animation) {
										}
									});
			                    }
			    			}
			            }
			            @Override
			            public void onLoadingCancelled() {}
				 });
				
				
				
				linear_images.addView(marketImageView);
			}
			
			//----------------------------------------------PROFILE IMAGE--------------------------------------------------------------//
			final int profileColor = Utils.userProfilePoweredColor(mData.powered);
			
			// The profile image options give a stub image while loading and for an empty URI,
			// memory and disc caching, and a rounded displayer tinted with the colour derived from
			// the post's powered value.
			final DisplayImageOptions newprofile_options =
					new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.menu_profile_sm_2) 				//Display Stub Image
					.showImageForEmptyUri(R.drawable.menu_profile_sm_2)				//If Empty image found
					.cacheInMemory()
					.cacheOnDisc()
					.displayer(new RoundedBitmapDisplayer(mContext, profileColor, 4))
					.bitmapConfig(Bitmap.Config.ARGB_8888).build();
			//END SET OPTION
					
			mImageLoader.displayImage(mData.mem_pic, holder.mIv_Profile, newprofile_options);// PROFILE IMAGE
			//CHOOSE 1
			holder.mViewComment.setSelected(true);
			// The page opens on the comment tab, which is selected with white text and its
			// underline shown. The scrap tab below is drawn unselected, with no underline.
			holder.mTv_comment.setTextColor(mContext.getResources().getColor(android.R.color.white));
			holder.mIv_comment_underline.setVisibility(View.VISIBLE);
			holder.mTv_comment_count.setTextColor(mContext.getResources().getColor(android.R.color.white));
			holder.mTv_CommentEmpty.setText(mContext.getString(R.string.text_firstcomment));
			
			//CHOOSE 2
			holder.mViewScrapper.setSelected(false);
			holder.mTv_scrapper.setTextColor(mContext.getResources().getColor(android.R.color.black));
			holder.mIv_scrapper_underline.setVisibility(View.GONE);
			holder.mTv_scrapper_count.setTextColor(mContext.getResources().getColor(R.color.abs__background_holo_dark));
		
		// The view is added to the container and stored in mTempList under its position, so
		// soldoutupdate can find its holder later.
		container.addView(view);
		
		Log.d("DEBUG", "Heap Size : " + Long.toString(Debug.getNativeHeapAllocatedSize()));
		mTempList.put(position, view);
		holder.mTv_scrapper_count.setText(String.valueOf(mData.scrap_count));
		// The comment page counter is reset to 1 before the comment task for this position is
		// started.
		setmCurrentPageforComment(1);
		new CommentAsyncTask(position, false).execute();
		
	}
	else
	{
		Utils.Log("BigImage CommunityDataForm is null");
		return null;
	}

	return view;
	}
	
    /**
     * Sets the scrap flag on the Market at this position and writes the same object back. Pages
     * built afterwards read the new flag; views already built are not redrawn here.
     */
    @Override
    public void scrapped(final int position, final boolean is_scrapped)
    {
    	
    	final Market data = (Market) mResources.get(position);
    	data.scrapped = is_scrapped;
    	mResources.set(position, data);

    }
    
    /**
     * Asks for confirmation; Cancel does nothing. On OK it looks up the Market and the page view
     * stored for id. If the post has a server index (idx is not -1), it sends the sold-out command
     * with that index through RequestAsyncTask, with a SoldOutPostListener holding the page's
     * holder. The listener also calls this method again to retry, which shows the dialog again.
     */
    private void soldoutupdate(final int id)
    {
    	AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
    	dialog.setMessage("판매완료하시겠습니까?");
    	dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									    	
									    	@Override
									    	public void onClick (DialogInterface dialog,int which)
									    	{
									    		
												Market data = (Market) mResources.get(id);
									    	    View view = mTempList.get(id);
									    		MarketViewHolder holder = (MarketViewHolder) view.getTag() ;    		
									    		
												if (data.idx != -1)
												{

													String cid = String.valueOf(data.idx);
													String url = String.format("http://" + Utils.SERVER_HOST + ":25110/Style.jsp?COMMAND=UPD_MARKET_SOLDOUT&IDX=%s", cid);
													RequestAsyncTask task = new RequestAsyncTask((Activity)mContext ,new SoldOutPostListener(holder, id));
													task.execute(url);
													Utils.Log("MARKET SOLDOUT URL="+url);
												}
									    	}
    	});
    	dialog.setNegativeButton("CANCEL", null);
    	dialog.show();

    }
		/**
		 * Market page holder: it adds the sale icon and the title, contact, description-label and
		 * amount text views to the shared community holder.
		 */
		private class MarketViewHolder extends CommunityViewHolder
		{
			ImageView mIv_Soldout;
			
			TextViewAritaM tv_title_n;
			TextViewAritaM tv_contact_n;
			TextViewAritaM tv_desc_n;
			TextViewAritaM tv_amount;
			TextViewAritaM tv_contact;
			TextViewAritaM tv_title;
		}
		/**
		 * Handles the result of one sold-out request. It keeps the page's holder and the Market
		 * read from mResources when it was created, so its updates go to that object and those
		 * views.
		 */
		private class SoldOutPostListener implements RequestAsyncTask.PostexcuteListener
		{
			private int id;
			private MarketViewHolder holder;
			private Market data;
			public SoldOutPostListener(MarketViewHolder holder, int id)
			{
				super();
				this.holder = holder;
				this.id = id;
				this.data = (Market) mResources.get(id);
			}
			@Override
			public void postexcute(String result) {

				Utils.Log("MARKET SOLDOUT RESC="+result);
				String message = Utils.ServerResponseToastMessage(mContext, result);
				// On success the Market becomes sold out ("2"), and the icon switches and stops
				// responding. If a disc-cache file exists for the thumbnail URL, the file is
				// deleted and the thumb's ".jpg" is replaced by ".png". The shared market list
				// entry at index id is then replaced and the failure counter reset.
				if (message.equals("RESP_003"))
				{
					data.used = "2";
					holder.mIv_Soldout.setOnClickListener(null);
					holder.mIv_Soldout.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fleamarket_soldout_bt));
					
					DiscCacheAware discCache = ImageLoader.getInstance().getDiscCache();
					File file = discCache.get(data.thumb);
					if (file.exists()) {
						file.delete();
						data.thumb = data.thumb.replace(".jpg", ".png");
					}
					
					cm.getmSharedMarketList().set(id, data);
					
					mServerConnCount = 0;
				}
				else
				{
					Utils.Log("mServerConnCount = "+mServerConnCount);
					// Failures are counted in mServerConnCount. For any value other than 3, a
					// failure increments the counter and calls soldoutupdate again, which reopens
					// the confirmation. Starting from 0, the fourth failure in a row finds the
					// counter at 3 and shows an alert with a retry button instead. The alert uses
					// the network-failed text when no network is available.
					if (mServerConnCount == 3)//연환환 3번 오류 시 알림
					{
						if (!NetworkCheck.IsNetworkAvailable(mContext)) message = mContext.getString(R.string.text_NetworkFailed);
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setPositiveButton(R.string.text_re_request, OkListener);
						builder.setNegativeButton(android.R.string.cancel, null);
						builder.setMessage(message);
						builder.show();
					}
					else
					{
						mServerConnCount++;
						soldoutupdate(id);
					}
				}
				
				// Whatever the result, focus leaves the comment box and the keyboard is hidden.
				if (holder.mEt_input_comment.isFocused()) 
				{
					holder.mEt_input_comment.clearFocus();
	 				InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	 				imm.hideSoftInputFromWindow(holder.mEt_input_comment.getWindowToken(), 0);
				}
			}
			/**
			 * Retrying from the alert starts a fresh count and reopens the confirmation.
			 */
			private DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mServerConnCount = 0;
					soldoutupdate(id);
				}
			};
			@Override
			public void onpreexecute() {
			}
			/**
			 * Performs the request through HttpConnect.checkServer and returns its response
			 * string.
			 */
			@Override
			public String doinbackground(String url) {
				
				return HttpConnect.checkServer(url);
			}
		}
	/**
	 * Opens the market edit screen for the tagged position. The Market is passed as a Parcelable
	 * named "market" inside a Bundle extra named "bundle". FLAG_ACTIVITY_FORWARD_RESULT hands this
	 * activity's pending result to the new one, and this activity finishes right after with a
	 * slide-left transition.
	 */
	View.OnClickListener mPostUpdateListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			Integer position = (Integer) v.getTag(); 
			Market mData = (Market) mResources.get(position);
			
			//INTENT
			Intent intent = new Intent(mContext, WriteActivity_MarketModify.class);
			 
			//Bundle Setting.
			Bundle bundle = new Bundle();
			bundle.putParcelable("market", mData);
			 
			//intent add.
			intent.putExtra("bundle", bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			mContext.startActivity(intent);
			((Activity) mContext).finish();
			((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			//END INTENT
		}
	};

	/**
	 * Asks the pager of the hosting ImageDetailActivity_Freewall to stop intercepting this touch
	 * sequence, so gestures inside these views are not taken as page swipes. Returning false lets
	 * the view handle the event as usual. If the context is not that activity, the exception is
	 * swallowed and nothing else happens.
	 */
	private View.OnTouchListener mNoTouchMoveListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
		
			try{
				((ImageDetailActivity_Freewall)mContext).getmPager().requestDisallowInterceptTouchEvent(true);
			}catch (Exception e) {
			}
			return false;
		}
	};
	/**
	 * Ends the hosting activity with RESULT_OK and a slide-right transition.
	 */
	@Override
	void  removepost() {
		
		((Activity)mContext).setResult(Activity.RESULT_OK);
		((Activity)mContext).finish();
		((Activity)mContext).overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
	
}
