/*
 * Builds the full-screen pages of a view pager over a list of AllCard items, each wrapping one of
 * six post kinds picked by an integer type code (0 street, 1 fashion wall, 2 free wall, 3 my
 * coordi, 4 A vs B, 5 market). instantiateItem inflates the layout for the type, fills a
 * ViewHolder and stores the page in the inherited mTempList under its position. It then calls the
 * notifyData overload for that type, which binds text, owner and admin button visibility, image
 * loading with rescaling, tap gestures and the first comment page. Action methods (scrap, rating,
 * A/B like, sold out) read the position back from view tags, look up the item in mResources and
 * the page in mTempList, and send a request through RequestAsyncTask. When the reply maps to
 * "RESP_003" they update both the model and the page's widgets. Other replies retry through one
 * counter, mServerConnCount, that all actions share, and then show a dialog; destroyItem cancels
 * pending image loads for a page that leaves the pager.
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
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import kr.co.dortadex.fringej.ImageDetailActivity_AllCard;
import kr.co.dortadex.fringej.LoginActivity;
import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.WriteActivity_MarketModify;
import kr.co.dortadex.fringej.dialog.ImageDialog;
import kr.co.dortadex.fringej.dialog.StreetImageDialog;
import kr.co.dortadex.fringej.holder.CommunityViewHolder;
import kr.co.dortadex.fringej.model.AllCard;
import kr.co.dortadex.fringej.model.AvsB;
import kr.co.dortadex.fringej.model.Fashionwall;
import kr.co.dortadex.fringej.model.Freewall;
import kr.co.dortadex.fringej.model.Market;
import kr.co.dortadex.fringej.model.MyCoordi;
import kr.co.dortadex.fringej.model.Street;
import kr.co.dortadex.fringej.model.UserInfo;
import kr.co.dortadex.fringej.model.UserSession;
import kr.co.dortadex.fringej.tapgesture.TapGestureListener;
import kr.co.dortadex.fringej.util.FileDownLoader;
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

/**
 * Its onClick does nothing, so passing this adapter as a click listener makes a view clickable
 * without any action; the street detail row uses that when it has no detail images.
 */
public class BigImagePageAdapter_AllCard extends BigImagePageAdapter implements View.OnClickListener
{
	private static final String TAG = BigImagePageAdapter_AllCard.class.getSimpleName();

	/**
	 * Holds the dialog most recently opened from a street page's detail row; each click replaces
	 * it with a new instance, and recycle() releases it and sets it back to null.
	 */
	private StreetImageDialog mStreetImageDialog;
	public StreetImageDialog getStreetImageDialog() {
		return mStreetImageDialog;
	}

	/**
	 * All arguments go straight to the base adapter, which owns the item list (mResources), the
	 * display size and the image loader used throughout this class.
	 */
	public BigImagePageAdapter_AllCard(Context c, ArrayList fileList, int DisplayWidth, int DisplayHeight) {
		super(c, fileList, DisplayWidth, DisplayHeight);
	}

	// keeps the pager from intercepting touches on the comment/scrap area
	private View.OnTouchListener mNoTouchMoveListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The cast requires the hosting context to be ImageDetailActivity_AllCard; any
			// exception here, including a failed cast, is swallowed so the touch still reaches the
			// view.
			try{
				((ImageDetailActivity_AllCard)mContext).getmPager().requestDisallowInterceptTouchEvent(true);
			}catch(Exception e){
			}
			// Returning false leaves the event unconsumed, so the touched list, field or tab still
			// handles it; the only effect is that the pager may not steal this gesture as a page
			// swipe.
			return false;
		}
	};
	
	@Override
	public void recycle()
	{
		super.recycle();

		// The dialog is released after the base recycle, and the reference is cleared so that a
		// second recycle() call skips it.
		if(mStreetImageDialog != null){
			mStreetImageDialog.recycle();
			mStreetImageDialog = null;
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		// The object is the page root returned by instantiateItem; every page layout must
		// therefore have a FrameLayout root or this cast throws.
		FrameLayout fl = (FrameLayout)object;

		//UNIVERSAL IMAGE LOADER OPTIMIZATION
		ImageView a_imageView = (ImageView)fl.findViewById(R.id.a_imageView);
		// Each layout type contains only some of these ids, so each lookup may return null;
		// cancelling stops a pending load from later writing a bitmap into a page that has left
		// the pager.
		if(a_imageView != null){
			mImageLoader.cancelDisplayTask(a_imageView);
			Utils.Log("AVSB A_IMAGE cancelDisplayTask");
		}

		ImageView b_imageView = (ImageView)fl.findViewById(R.id.b_imageView);
		if(b_imageView != null){
			mImageLoader.cancelDisplayTask(b_imageView);
			Utils.Log("AVSB B_IMAGE cancelDisplayTask");
		}

		ImageView mImageView = (ImageView)fl.findViewById(R.id.imageView);
		if(mImageView != null){
			mImageLoader.cancelDisplayTask(mImageView);
			Utils.Log("IMAGE cancelDisplayTask");
		}

		// Market pages hold one row per photo inside linear_images; only direct children that are
		// ImageView instances are cancelled here, and children of any other type are passed over.
		LinearLayout linear_marketimages = (LinearLayout)fl.findViewById(R.id.linear_images);
		if(linear_marketimages != null){
			for(int i=0; i<linear_marketimages.getChildCount(); i++){
				View view = linear_marketimages.getChildAt(i);
				if(view instanceof ImageView){
					ImageView iv = (ImageView)view;
					mImageLoader.cancelDisplayTask(iv);
					Utils.Log("MARKET IMAGES cancelDisplayTask");
				}
			}
		}
	}
	
	@Override
	public View instantiateItem(ViewGroup container, final int position) 
	{
        // The position indexes mResources directly, and the same position is stored as the tag of
        // every clickable view so that listeners can find this item again.
        final AllCard mData = (AllCard)mResources.get(position);
        
        View view = null;
        // A null item produces no page: nothing is inflated or added, and null is returned to the
        // pager.
        if(mData == null){
        	Utils.Log("BigImage CommunityDataForm is null");
        }else{
            // Every call inflates a fresh layout and a new holder; pages are not reused, so the
            // market image rows added later never pile up on an old page.
            final ViewHolder holder = new ViewHolder();
        	LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            switch (mData.type) 
            {
            	case 0: // street
        			view = inflater.inflate(R.layout.image_detail_pager_base_street, container, false); //LAYOUT FILE
        			holder.mImageView = (ImageView)view.findViewById(R.id.imageView); //HOLDER OBJECT
        			holder.mLl_Detail = (LinearLayout)view.findViewById(R.id.linear_detail); //HOLDER OBJECT
        			holder.mIv_detail_count = (ImageView)view.findViewById(R.id.iv_detail_count); //HOLDER OBJECT
                    holder.mTv_detail_count = (TextView)view.findViewById(R.id.tv_detail_count); //HOLDER OBJECT
                    holder.mLl_Scrap = (LinearLayout)view.findViewById(R.id.linear_scrap); //HOLDER OBJECT
                    holder.mIv_scrap_count = (ImageView)view.findViewById(R.id.iv_scrap_count); //HOLDER OBJECT
                    holder.mTv_scrap_count = (TextView)view.findViewById(R.id.tv_scrap_count); //HOLDER OBJECT
                    holder.mLl_Share = (LinearLayout)view.findViewById(R.id.linear_shared); //HOLDER OBJECT
                    holder.mIv_Share = (ImageView)view.findViewById(R.id.iv_share); //HOLDER OBJECT
                    holder.mTv_UserArea = (TextView)view.findViewById(R.id.user_location); //HOLDER OBJECT
            		break;
            	case 1: // fashion wall
        			view = inflater.inflate(R.layout.image_detail_pager_base, container, false); //LAYOUT FILE
        			holder.mImageView = (ImageView)view.findViewById(R.id.imageView); //HOLDER OBJECT			
        			holder.mIv_ability = (ImageView)view.findViewById(R.id.iv_ability); //HOLDER OBJECT
        			holder.mIv_gificon = (ImageView)view.findViewById(R.id.iv_gificon); //HOLDER OBJECT
        			break;
            	case 2: // free wall
        			view = inflater.inflate(R.layout.image_detail_pager_base, container, false); //LAYOUT FILE
        			holder.mImageView = (ImageView)view.findViewById(R.id.imageView); //HOLDER OBJECT
        			holder.mIv_gificon = (ImageView)view.findViewById(R.id.iv_gificon); //HOLDER OBJECT
    				break;
            	case 3: // my coordi
        			view = inflater.inflate(R.layout.image_detail_pager_base_mycoordi, container, false); //LAYOUT FILE
        			holder.mImageView = (ImageView)view.findViewById(R.id.imageView); //HOLDER OBJECT
        			holder.mLinaer_Rating_total = (LinearLayout)view.findViewById(R.id.linaer_rating_total); //HOLDER OBJECT
        			holder.mTv_Rating_Totalcount = (TextView)view.findViewById(R.id.tv_rating_totalcount); //HOLDER OBJECT
        			holder.mRatingBar = (RatingBar)view.findViewById(R.id.ratingBar1); //HOLDER OBJECT
        			holder.mTv_Rating_count = (TextView)view.findViewById(R.id.tv_rating_count); //HOLDER OBJECT
        			holder.mIv_Rating = (ImageView)view.findViewById(R.id.iv_rating); //HOLDER OBJECT
        			break;
            	case 4: // A vs B
        			view = inflater.inflate(R.layout.image_detail_pager_base_avsb, container, false); //LAYOUT FILE
        			holder.relative_a_image = (RelativeLayout)view.findViewById(R.id.relative_a_image); //HOLDER OBJECT
        			holder.relative_b_image = (RelativeLayout)view.findViewById(R.id.relative_b_image); //HOLDER OBJECT
        			holder.a_imageView = (ImageView)view.findViewById(R.id.a_imageView); //HOLDER OBJECT
        			holder.b_imageView = (ImageView)view.findViewById(R.id.b_imageView); //HOLDER OBJECT
        			holder.mIv_a_like = (ImageView) view.findViewById(R.id.iv_a_like); //HOLDER OBJECT
        			holder.mIv_b_like = (ImageView) view.findViewById(R.id.iv_b_like); //HOLDER OBJECT
        			holder.btn_alike = (LinearLayout) view.findViewById(R.id.btn_alike); //HOLDER OBJECT
        			holder.btn_blike = (LinearLayout) view.findViewById(R.id.btn_blike); //HOLDER OBJECT
        			holder.a_text = (TextView) view.findViewById(R.id.a_text); //HOLDER OBJECT
        			holder.b_text = (TextView) view.findViewById(R.id.b_text); //HOLDER OBJECT
        			holder.a_likecount = (TextView) view.findViewById(R.id.a_likecount); //HOLDER OBJECT
        			holder.b_likecount = (TextView) view.findViewById(R.id.b_likecount); //HOLDER OBJECT
        			holder.mA_text = (LinearLayout)view.findViewById(R.id.A_text); //HOLDER OBJECT
        			holder.mB_text = (LinearLayout)view.findViewById(R.id.B_text); //HOLDER OBJECT
                    // A vs B image frames are sized to the full display width and two thirds of it
                    // in height, e.g. a 1080 px wide display gives 1080 x 720; the layout params
                    // are changed in place before the page is attached.
                    final int width = mDisplayWidth; 
                    final int height = (int)(mDisplayWidth / 1.5);
                    LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) holder.relative_a_image.getLayoutParams();
                    llp.width = width;
                    llp.height = height;
                    llp = (LinearLayout.LayoutParams) holder.relative_b_image.getLayoutParams();
                    llp.width = width;
                    llp.height = height;
        			break;
            	case 5: // market
        			view = inflater.inflate(R.layout.image_detail_pager_base_market, container, false); //LAYOUT FILE
        			holder.mIv_Soldout = (ImageView)view.findViewById(R.id.iv_soldout); //HOLDER OBJECT
        			holder.mLinear_MarketImages = (LinearLayout)view.findViewById(R.id.linear_images); //HOLDER OBJECT
        			holder.tv_title_n = (TextViewAritaM)view.findViewById(R.id.tv_title_n); //HOLDER OBJECT
        			holder.tv_contact_n = (TextViewAritaM)view.findViewById(R.id.tv_contact_n); //HOLDER OBJECT
        			holder.tv_desc_n = (TextViewAritaM)view.findViewById(R.id.tv_desc_n); //HOLDER OBJECT
        	    	holder.tv_amount = (TextViewAritaM)view.findViewById(R.id.tv_amount); //HOLDER OBJECT
        	    	holder.tv_contact = (TextViewAritaM)view.findViewById(R.id.tv_contact); //HOLDER OBJECT
        	    	holder.tv_title = (TextViewAritaM)view.findViewById(R.id.tv_title); //HOLDER OBJECT
        			break;
        		default: break;
            }
        	// These widgets are looked up for every type; the progress overlay and the scrapped
        	// icon are used without null checks further down, so every layout must contain them.
        	holder.mLinearProg = (LinearLayout)view.findViewById(R.id.linear_prog);	//HOLDER OBJECT
            holder.scrollView = (BigImagePageScrollView) view.findViewById(R.id.scrollView); //HOLDER OBJECT
            holder.profileView = view.findViewById(R.id.view_profile); //LAYOUT FILE
            // The profile header is optional per layout; each control inside it gets the position
            // as its tag and a listener inherited from the base adapter.
            if(holder.profileView != null){
                holder.mIv_Profile = (ImageView)holder.profileView.findViewById(R.id.iv_profile); //HOLDER OBJECT
                holder.mTv_UserId = (TextView)holder.profileView.findViewById(R.id.user_id); //HOLDER OBJECT
                holder.mIv_UserLevel  = (ImageView)holder.profileView.findViewById(R.id.user_level); //HOLDER OBJECT
                holder.mIv_UserPowered = (ImageView)holder.profileView.findViewById(R.id.user_powered); //HOLDER OBJECT
                holder.mTv_UserDate = (TextView)holder.profileView.findViewById(R.id.user_date); //HOLDER OBJECT
                holder.mTv_UserDescription = (TextView)holder.profileView.findViewById(R.id.user_description); //HOLDER OBJECT
                holder.mIv_UserDelete = (ImageView)holder.profileView.findViewById(R.id.user_delete); //HOLDER OBJECT
                holder.mIv_UserUpdate = (ImageView)holder.profileView.findViewById(R.id.user_update); //HOLDER OBJECT
                if(holder.mIv_Profile != null){
                	holder.mIv_Profile.setTag(position);
                	holder.mIv_Profile.setOnClickListener(mUserProfileClickListener);
                	// The avatar size comes from UtilSize using the display dimensions and a fixed
                	// factor, replacing whatever size the layout declared.
                	ViewGroup.LayoutParams params = UtilSize.getProfileSize(mContext, holder.mIv_Profile, mDisplayWidth, mDisplayHeight, 7.f);
                	holder.mIv_Profile.setLayoutParams(params);
                }
                if(holder.mIv_UserDelete != null){
                	holder.mIv_UserDelete.setTag(position);
                	holder.mIv_UserDelete.setOnClickListener(mPostDeleteListener);
                }
                if(holder.mIv_UserUpdate != null){
                	holder.mIv_UserUpdate.setTag(position);
                	holder.mIv_UserUpdate.setOnClickListener(mPostUpdateListener);
                }
            }	
            // The scrapper and comment tabs share one sub-layout, so the label text is set here
            // and the position tag lets their base listeners find the item.
            holder.mViewScrapper = view.findViewById(R.id.view_scrapper); //LAYOUT FILE
            if(holder.mViewScrapper != null){
            	holder.mTv_scrapper  = (TextView)holder.mViewScrapper.findViewById(R.id.tv_text); //HOLDER OBJECT
                holder.mIv_scrapper_underline  = (ImageView)holder.mViewScrapper.findViewById(R.id.iv_underline); //HOLDER OBJECT
                holder.mTv_scrapper_count = (TextView)holder.mViewScrapper.findViewById(R.id.tv_count); //HOLDER OBJECT
                holder.mViewScrapper.setTag(position);
                holder.mTv_scrapper.setText("J PEOPLE");
                holder.mViewScrapper.setOnClickListener(mViewScrapper_onClickListener);
            }
            holder.mViewComment = view.findViewById(R.id.view_comment); //LAYOUT FILE
            if(holder.mViewComment != null){
                holder.mTv_comment  = (TextView)holder.mViewComment.findViewById(R.id.tv_text); //HOLDER OBJECT
                holder.mIv_comment_underline  = (ImageView)holder.mViewComment.findViewById(R.id.iv_underline); //HOLDER OBJECT
                holder.mTv_comment_count = (TextView)holder.mViewComment.findViewById(R.id.tv_count); //HOLDER OBJECT
                holder.mViewComment.setTag(position);
                holder.mTv_comment.setText("COMMENT");
                holder.mViewComment.setOnClickListener(mViewComment_onClickListener);
            }
            // Once the bottom bar exists, its edit text and upload button are assumed present;
            // both are tagged with the position so the base listeners can post a comment for the
            // right item.
            holder.bottomcommentLayout = (RelativeLayout) view.findViewById(R.id.relativebottom); //LAYOUT FILE
            if(holder.bottomcommentLayout != null){
            	holder.mEt_input_comment = (CustomCommentEditText)holder.bottomcommentLayout.findViewById(R.id.et_input_comment); //HOLDER OBJECT
            	holder.mBtn_upload_comment = (TextView)holder.bottomcommentLayout.findViewById(R.id.tv_upload_comment); //HOLDER OBJECT
            	holder.mEt_input_comment.setTag(position);
                holder.mEt_input_comment.setOnTouchListener(mEt_input_comment_onTouchListener);
                holder.mBtn_upload_comment.setTag(position);
                holder.mBtn_upload_comment.setOnClickListener(mBtnUploadCommentListener);
            }
            holder.mLinear_scrap = (LinearLayout) view.findViewById(R.id.linear_scrap);
            holder.mList_comment = (ListView) view.findViewById(R.id.list_comment);
            holder.mTv_CommentEmpty = (TextView) view.findViewById(android.R.id.empty);
            holder.mIv_Scrapped = (ImageView)view.findViewById(R.id.iv_scrapped);
            holder.mIv_ScrapToast = (ImageView)view.findViewById(R.id.iv_scrapToast);
            holder.mPrev_comment = (ImageView) view.findViewById(R.id.prev_comment);
            holder.mNext_comment = (ImageView) view.findViewById(R.id.next_comment);
            holder.mNext_detail_line = (LinearLayout) view.findViewById(R.id.next_detail_line);
                    
            // The holder is stored as the page root's tag; scrapped(), ratingupdate(),
            // soldoutupdate() and the like updates get it back through
            // mTempList.get(position).getTag().
            view.setTag(holder);
            
            // Attaching the no-intercept listener to the comment and scrap areas keeps horizontal
            // drags inside them from turning the page.
            if(holder.mViewComment != null){
                holder.mViewComment.setOnTouchListener(mNoTouchMoveListener);
            }
            if(holder.mViewScrapper != null){
                holder.mViewScrapper.setOnTouchListener(mNoTouchMoveListener);
            }	
            final View textfield = view.findViewById(R.id.commentwrite_textfield);
            if(textfield != null){
            	textfield.setOnTouchListener(mNoTouchMoveListener);
            }	
            if(holder.mTv_CommentEmpty != null){
            	holder.mTv_CommentEmpty.setOnTouchListener(mNoTouchMoveListener);
            }
            if(holder.mLinear_scrap != null){
            	holder.mLinear_scrap.setOnTouchListener(mNoTouchMoveListener);
            }
            if(holder.mPrev_comment != null){
            	holder.mPrev_comment.setOnTouchListener(mNoTouchMoveListener);
            }
            if(holder.mNext_comment != null){
            	holder.mNext_comment.setOnTouchListener(mNoTouchMoveListener);
            }
            if(holder.mList_comment != null){
            	holder.mList_comment.setOnTouchListener(mNoTouchMoveListener);
            }

            // The progress overlay shows until an image load completes and fades it out, or until
            // a failed load passes it to Utils.setVisibleFadeAnimation.
            holder.mLinearProg.setVisibility(View.VISIBLE);
            holder.mIv_Scrapped.setTag(position);
            holder.mIv_Scrapped.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    		    	UserInfo mUserInfo = UserSession.restore((Activity)mContext);
    		    	// A null email in the restored session means no login, so the login screen
    		    	// opens with a slide animation instead of scrapping.
    		    	if(mUserInfo.email == null){
    		    		Utils.getStartActivity((Activity)mContext, LoginActivity.class, false);
    		    		((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    		    	}else{
	    		        // The tag holds the page position, which scrapupdate in the base adapter
	    		        // uses to find the item.
	    		        final Integer id = (Integer) v.getTag();
	    		        scrapupdate(id);
    		    	}
    			}
    		});
            // The first scrap icon comes from the AllCard flag; the street and my coordi bindings
            // set it again from the wrapped object's own flag.
            if(mData.scrapped){
                holder.mIv_Scrapped.setImageDrawable(mContext.getResources().getDrawable(R.drawable.detail_scrapped_p));
            }else{
                holder.mIv_Scrapped.setImageDrawable(mContext.getResources().getDrawable(R.drawable.detail_scrapped_n));
            }

            // The page is registered before binding, because binding can start requests whose
            // callbacks look the page up by position.
            mTempList.put(position, view);

            // The cast of mData.obj must agree with the type code; a mismatch throws
            // ClassCastException, and an unknown code skips binding.
            switch (mData.type) 
            {
	            case 0:
	            	notifyData((Street)mData.obj, holder, position);
            		break;
	            case 1:
	            	notifyData((Fashionwall)mData.obj, holder, position);
	            	break;
	            case 2:
	            	notifyData((Freewall)mData.obj, holder, position);
	        		break;
	            case 3:
	            	notifyData((MyCoordi)mData.obj, holder, position);
	            	break;
	            case 4:
	            	notifyData((AvsB)mData.obj, holder, position);
	        		break;
	            case 5:
	            	notifyData((Market)mData.obj, holder, position);
	            	break;
	        	default: break;
	        }

			// The page joins the container only after it has been fully bound.
			container.addView(view);	
			
			Log.d("DEBUG", "Heap Size : " + Long.toString(Debug.getNativeHeapAllocatedSize()));			            
        }	
		// The returned view is the key object the pager later passes back to destroyItem, which
		// casts it to FrameLayout.
		return view;
    }
    
	/**
	 * Street pages have no owner or admin handling; they bind the area, date and description, the
	 * share buttons, the detail and scrap rows, and one image that is rescaled to the display
	 * width.
	 */
	private void notifyData(final Street mData, final ViewHolder holder, final int position){
    	////////////////////////////////////////////////////////////////////////////////////////
		// DATA 대입
		////////////////////////////////////////////////////////////////////////////////////////
        holder.mTv_UserArea.setText(!TextUtils.isEmpty(mData.area) ? mData.area : "");
        // The date text is whatever Utils.getPeriodTimeGenerator makes of regdate.
        holder.mTv_UserDate.setText(Utils.getPeriodTimeGenerator(mContext, mData.regdate));
        holder.mTv_UserDescription.setText(!TextUtils.isEmpty(mData.str_detail) ? mData.str_detail : "");
        if(mData.scrapped){
            holder.mIv_Scrapped.setImageDrawable(mContext.getResources().getDrawable(R.drawable.detail_scrapped_p));
            holder.mIv_scrap_count.setImageDrawable(mContext.getResources().getDrawable(R.drawable.st_fashion_detail_like_p));
        }else{
            holder.mIv_Scrapped.setImageDrawable(mContext.getResources().getDrawable(R.drawable.detail_scrapped_n));
            holder.mIv_scrap_count.setImageDrawable(mContext.getResources().getDrawable(R.drawable.st_fashion_detail_like_n));
        }
        
        // The share icon and the share row both open mBtnShareClickListener, which uses the tagged
        // position to find this street's image URL.
        holder.mIv_Share.setTag(position);
        holder.mIv_Share.setOnClickListener(mBtnShareClickListener);
        
        // The listener is built with the page position; a double tap scraps the item through the
        // listener's getId(), and a confirmed single tap opens the full image.
        final GestureDetector tapGestureDetector =
                new GestureDetector(mContext,
                		new TapGestureListener(position) {
                		    @Override
                		    public boolean onDoubleTap(MotionEvent e) {
						    	UserInfo mUserInfo = UserSession.restore((Activity)mContext);
						    	if(mUserInfo.email == null){
						    		Utils.getStartActivity((Activity)mContext, LoginActivity.class, false);
						    		((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						    	}else{
                		            scrapupdate(getId());	
						    	}
                		        return true;
                		    }
                		    @Override
                		    public boolean onSingleTapConfirmed(final MotionEvent e) {
                		    	// Each single tap makes a new ImageDialog and stores it in the
                		    	// inherited imd field, replacing the previous reference.
                		    	imd = new ImageDialog(mContext, mImageLoader, options, mDisplayWidth, mDisplayHeight);
                		    	imd.setOrientation(mOrientation);
                		    	String image = mData.image;
                		    	imd.setImageData(image);
                		    	imd.show();	
                		        return true;
                		    }
                		});
        // The click listener is cleared so touches go only through the gesture detector, which
        // consumes just the events it recognises.
        holder.mImageView.setOnClickListener(null);
        holder.mImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return tapGestureDetector.onTouchEvent(event);
			}
        });
        // The load goes through the shared options; the completion callback rescales the bitmap to
        // the display width before showing it.
        mImageLoader.displayImage(mData.image, holder.mImageView, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted() {

                    }

                    @Override
                    public void onLoadingFailed(FailReason failReason) {
                    	// On failure no image is set, and the progress overlay is handed to
                    	// Utils.setVisibleFadeAnimation with a 1000 ms duration.
                    	Utils.setVisibleFadeAnimation(holder.mLinearProg, 1000);           
                    }

                    @Override
                    public void onLoadingComplete(Bitmap loadedImage) {
                    	// A null bitmap leaves the image view and the progress overlay untouched.
                    	if(loadedImage != null){
	                    	Utils.Log("BigImage loadedImage width = " + loadedImage.getWidth());
	                    	Utils.Log("BigImage loadedImage height = " + loadedImage.getHeight());
	                    	// Narrower images are scaled up to the display width with the height
	                    	// scaled to match; e.g. with a 1080 px display, 540x800 gives scale
	                    	// 2.0 and 1080x1600, while 540x1200 would be 2400 high and is capped
	                    	// at 2048 without changing the width.
	                    	if(loadedImage.getWidth() < mDisplayWidth){
	                    		float scale = ((float)mDisplayWidth / loadedImage.getWidth());
	                    		if(scale > 0.f){
	                    			int height = (int)(loadedImage.getHeight() * scale);
	                    			if(height < 2048){
	    	                    		loadedImage = Bitmap.createScaledBitmap(loadedImage, mDisplayWidth, height, true);
	                    			}else{
	    	                    		loadedImage = Bitmap.createScaledBitmap(loadedImage, mDisplayWidth, 2048, true);
	                    			}
		                    		holder.mImageView.setImageBitmap(loadedImage);
	                    		}
	                    	}else if(loadedImage.getWidth() < mDisplayWidth && loadedImage.getWidth() >= 2048){
	                    		if(loadedImage.getWidth()     > 2048 ||
	                    		   loadedImage.getHeight()    > 2048){
	        						int sourceWidth  = loadedImage.getWidth();
	        						int sourceHeight = loadedImage.getHeight();		
	        						int inSampleSize = ScalingUtilities.calculateSampleSize(sourceWidth, sourceHeight, mDisplayWidth, mDisplayHeight, ScalingUtilities.ScalingLogic.FIT);		
	        						int newWidth     = sourceWidth  / inSampleSize;
	        						int newHeight    = sourceHeight / inSampleSize;			
	        						loadedImage = Bitmap.createScaledBitmap(loadedImage, newWidth, newHeight, true);
	        						holder.mImageView.setImageBitmap(loadedImage);
	                    		}
	                    	}else{
	                    		// Images at least as wide as the display are scaled down to it:
	                    		// scale is width divided by display width, e.g. 2160x3000 on 1080
	                    		// px gives scale 2 and 1080x1500; a result of 2048 px or more in
	                    		// height is capped at 2048.
	                    		float scale = ((float)loadedImage.getWidth() / mDisplayWidth);
	                    		if(scale > 0.f){
	                    			int height = (int)((float)loadedImage.getHeight() / scale);
	                    			if(height < 2048){
	    	                    		loadedImage = Bitmap.createScaledBitmap(loadedImage, mDisplayWidth, height, true);
	                    			}else{
	    	                    		loadedImage = Bitmap.createScaledBitmap(loadedImage, mDisplayWidth, 2048, true);
	                    			}
		                    		holder.mImageView.setImageBitmap(loadedImage);
	                    		}
	                    		Utils.Log("loadedImage = " + loadedImage.getHeight());
	                    	}
	                    	// After the bitmap is shown, the progress overlay is animated over
	                    	// 1000 ms and set to GONE once the animation ends.
	                    	final FadeInBitmapDisplayer displayer = new FadeInBitmapDisplayer(1000);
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
        
        
        // With one or more detail images, a click opens a StreetImageDialog for this street_idx;
        // with none, the row is clickable but the click goes to this adapter's empty onClick.
        holder.mTv_detail_count.setText(String.valueOf(mData.detail_count));
        if(mData.detail_count > 0){
        	holder.mLl_Detail.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
	    			// The dialog is stored in the field so recycle() can release it; a second
	    			// click drops the earlier reference.
	    			mStreetImageDialog = new StreetImageDialog(mContext, mImageLoader, options, mDisplayWidth, mDisplayHeight, mData.street_idx);
	    			mStreetImageDialog.setNotifyImageData(mData.street_idx);
	    			mStreetImageDialog.show();
    			}
    		});
        }else{
        	holder.mLl_Detail.setOnClickListener(BigImagePageAdapter_AllCard.this);
        }
    	// Tapping the scrap row follows the same login check as the scrapped icon and then scraps
    	// by the tagged position.
    	holder.mTv_scrap_count.setText(String.valueOf(mData.scrap_count));
    	holder.mLl_Scrap.setTag(position);
    	holder.mLl_Scrap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfo mUserInfo = UserSession.restore((Activity)mContext);
				if(mUserInfo.email == null){
					Utils.getStartActivity((Activity)mContext, LoginActivity.class, false);
					((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else{
					final Integer id = (Integer) v.getTag();
					scrapupdate(id);
				}
			}
		});
    	holder.mLl_Share.setTag(position);
    	holder.mLl_Share.setOnClickListener(mBtnShareClickListener);
        // scrapped() matches pages by this index rather than by position, so every cached page
        // that shows the same street_idx is refreshed together.
        holder.mStreetIdx = mData.street_idx;
	}
    
    /**
     * Attached only on market pages that are for sale and whose viewer is the owner or an admin;
     * it hands the tagged position to soldoutupdate, which asks for confirmation first.
     */
    View.OnClickListener mSoldOutListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) 
		{
            final Integer id = (Integer) v.getTag();

            soldoutupdate(id);
		}
	};
    
	/**
	 * Assumes the tagged item wraps a Market, since the cast throws otherwise; only the market
	 * binding makes the update icon visible, and only for admins.
	 */
	View.OnClickListener mPostUpdateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) 
		{
            final Integer id = (Integer) v.getTag();
            AllCard allcard = (AllCard)mResources.get(id);
            Market market = (Market)allcard.obj; 

            // The Market is sent as a Parcelable named "market" inside a Bundle extra named
            // "bundle"; FLAG_ACTIVITY_FORWARD_RESULT lets the edit screen reply to whoever started
            // this activity, and this activity then finishes.
            Intent intent = new Intent(mContext, WriteActivity_MarketModify.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("market", market);
            intent.putExtra("bundle", bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            mContext.startActivity(intent);
            
            ((Activity)mContext).finish();
            ((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};   
	

	/**
	 * Binds a fashion wall post: owner and admin buttons, profile fields, the ability icon, a GIF
	 * marker, the main image with rescaling, the rounded avatar, the tab styles and the first page
	 * of comments.
	 */
	private void notifyData(final Fashionwall mData, final ViewHolder holder, final int position){
    	////////////////////////////////////////////////////////////////////////////////////////
		// 회원 레벨 수정 및 삭제 버튼 enable
		////////////////////////////////////////////////////////////////////////////////////////
        UserInfo userinfo = cm.getmUserInfo();
	    // The poster sees the delete icon and no scrapped icon; an admin also sees delete; with no
	    // user the delete icon is hidden. A logged-in user who is neither keeps the layout's
	    // default delete visibility.
	    if(userinfo != null){
	    	if(!TextUtils.isEmpty(userinfo.email) && userinfo.email.equals(mData.userid)){
	    		holder.mIv_UserDelete.setVisibility(View.VISIBLE);
	    		holder.mIv_Scrapped.setVisibility(View.GONE);
	    	}else{
	        	holder.mIv_Scrapped.setVisibility(View.VISIBLE);
	    	}
	    	if(!TextUtils.isEmpty(userinfo.usertype) && userinfo.usertype.equals("ADM")){
	    		holder.mIv_UserDelete.setVisibility(View.VISIBLE);
	    	}	
	    }else{
    		holder.mIv_UserDelete.setVisibility(View.GONE);
        	holder.mIv_Scrapped.setVisibility(View.VISIBLE);
    	}

        // An empty level sets resource 0, which clears the icon; otherwise the level must parse as
        // an integer, and a non-numeric value throws NumberFormatException.
        int level = TextUtils.isEmpty(mData.level) ? 0 : Utils.getLevel(Integer.parseInt(mData.level));
        holder.mIv_UserLevel.setImageResource(level);
        holder.mIv_UserPowered.setImageResource(Utils.getPowered_Profile(mData.powered));
        holder.mTv_UserId.setText(Utils.getNickName(mData.usernickname, mData.userid));
        holder.mTv_UserDate.setText(Utils.getPeriodTimeGenerator(mContext, mData.regdate));
        holder.mTv_UserDescription.setText(!TextUtils.isEmpty(mData.description) ? mData.description : "");
		holder.mIv_ability.setImageResource(Utils.getAbility(mData.abil_type));
        // The GIF marker depends only on the file extension of the image URL.
        holder.mIv_gificon.setVisibility(Utils.getFileNameExtension(mData.image).equals("gif") ? View.VISIBLE : View.GONE);
        
        final GestureDetector tapGestureDetector =
                new GestureDetector(mContext,
                		new TapGestureListener(position) {
                		    @Override
                		    public boolean onDoubleTap(MotionEvent e) {
						    	UserInfo mUserInfo = UserSession.restore((Activity)mContext);
						    	if(mUserInfo.email == null){
						    		Utils.getStartActivity((Activity)mContext, LoginActivity.class, false);
						    		((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						    	}else{
                		            scrapupdate(getId());	
						    	}
                		        return true;
                		    }
                		    @Override
                		    public boolean onSingleTapConfirmed(final MotionEvent e) {
                		    	imd = new ImageDialog(mContext, mImageLoader, options, mDisplayWidth, mDisplayHeight);
                		    	imd.setOrientation(mOrientation);
                		    	// The dialog is captured in a local, because imd can be replaced
                		    	// by a later tap before the GIF download finishes.
                		    	final ImageDialog gifDialog = imd;
                		    	// GIF images are downloaded as raw bytes and shown only on
                		    	// success; a failed download shows nothing. Other images go to the
                		    	// dialog by URL.
                		    	if(Utils.getFileNameExtension(mData.image).equals("gif")){
                		    		FileDownLoader fileLoader = new FileDownLoader(mContext, mData.image);
                		    		fileLoader.start(new FileDownLoader.FileDownLoadListener() {
										@Override
										public void success(byte[] data) {
											gifDialog.setGifData(data);	
											gifDialog.show();
										}
										@Override
										public void failed() {
										}
                		    		});
                		    	}else{
                		    		imd.setImageData(mData.image);	
                		    		imd.show();
                		    	}	
                		        return true;
                		    }
                		});
        holder.mImageView.setOnClickListener(null);
        holder.mImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch on the image first drops focus from the comment field and hides the soft
				// keyboard, then passes the event to the gesture detector.
				if(holder.mEt_input_comment.isFocused()){
					holder.mEt_input_comment.clearFocus();
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				return tapGestureDetector.onTouchEvent(event);
			}
        });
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
                    	if(loadedImage != null){
	                    	Utils.Log("BigImage loadedImage width = " + loadedImage.getWidth());
	                    	Utils.Log("BigImage loadedImage height = " + loadedImage.getHeight());
	                    	// Narrow images are widened to the display width with the height
	                    	// scaled and capped at 2048, as in the street page; here the bitmap is
	                    	// set after both branches, so an unscaled bitmap is shown too.
	                    	if(loadedImage.getWidth() < mDisplayWidth){
	                    		float scale = ((float)mDisplayWidth / loadedImage.getWidth());
	                    		if(scale > 0.f){
	                    			int height = (int)(loadedImage.getHeight() * scale);
	                    			if(height < 2048){
	    	                    		loadedImage = Bitmap.createScaledBitmap(loadedImage, mDisplayWidth, height, true);
	                    			}else{
	    	                    		loadedImage = Bitmap.createScaledBitmap(loadedImage, mDisplayWidth, 2048, true);
	                    			}
	                    		}
	                    	}else{
	                    		// Wide images are resized only when a side exceeds 2048, by
	                    		// dividing both sides by the sample size from ScalingUtilities;
	                    		// e.g. a size of 2 turns 4000x3000 into 2000x1500. Smaller ones
	                    		// are shown as loaded.
	                    		if(loadedImage.getWidth()     > 2048 ||
                    		   	   loadedImage.getHeight()    > 2048){
	        						int sourceWidth  = loadedImage.getWidth();
	        						int sourceHeight = loadedImage.getHeight();		
	        						int inSampleSize = ScalingUtilities.calculateSampleSize(sourceWidth, sourceHeight, mDisplayWidth, mDisplayHeight, ScalingUtilities.ScalingLogic.FIT);		
	        						int newWidth     = sourceWidth  / inSampleSize;
	        						int newHeight    = sourceHeight / inSampleSize;			
	        						loadedImage = Bitmap.createScaledBitmap(loadedImage, newWidth, newHeight, true);
	        					}
   		
	                    	}
	                    	holder.mImageView.setImageBitmap(loadedImage);
	                    	final FadeInBitmapDisplayer displayer = new FadeInBitmapDisplayer(1000);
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
        
        
        // The avatar uses a rounded displayer drawn in a colour picked from the powered value,
        // shows a placeholder while loading or for an empty URL, and is cached in memory and on
        // disk.
        int profileColor = Utils.userProfilePoweredColor(mData.powered);
        DisplayImageOptions profileOptions = new DisplayImageOptions.Builder()
		.displayer(new RoundedBitmapDisplayer(mContext, profileColor, 4))
		.showStubImage(R.drawable.menu_profile_sm_2)
		.showImageForEmptyUri(R.drawable.menu_profile_sm_2)
		.cacheInMemory()
		.cacheOnDisc()					
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.build();
        mImageLoader.displayImage(mData.mem_pic, holder.mIv_Profile, profileOptions);

        // The comment tab starts selected with white text and an underline, and the empty-list
        // text invites a first comment.
        holder.mViewComment.setSelected(true);
        holder.mTv_comment.setTextColor(mContext.getResources().getColor(android.R.color.white));
        holder.mIv_comment_underline.setVisibility(View.VISIBLE);
        holder.mTv_comment_count.setTextColor(mContext.getResources().getColor(android.R.color.white));
        holder.mTv_CommentEmpty.setText(mContext.getString(R.string.text_firstcomment));
        
        // The scrapper tab starts unselected and shows the post's scrap_count.
        holder.mViewScrapper.setSelected(false);
        holder.mTv_scrapper.setTextColor(mContext.getResources().getColor(android.R.color.black));
        holder.mIv_scrapper_underline.setVisibility(View.GONE);
        holder.mTv_scrapper_count.setTextColor(mContext.getResources().getColor(R.color.abs__background_holo_dark));
        holder.mTv_scrapper_count.setText(String.valueOf(mData.scrap_count));
        
        // The comment page counter is reset to 1 before the comment task for this position starts.
        setmCurrentPageforComment(1);
        final CommentAsyncTask commenttask = new CommentAsyncTask(position, false);
        commenttask.execute();
	}
    
	/**
	 * Binds a free wall post the same way as a fashion wall post, but without the ability icon.
	 */
	private void notifyData(final Freewall mData, final ViewHolder holder, final int position){
    	////////////////////////////////////////////////////////////////////////////////////////
		// 회원 레벨 수정 및 삭제 버튼 enable
		////////////////////////////////////////////////////////////////////////////////////////
        UserInfo userinfo = cm.getmUserInfo();
	    if(userinfo != null){
	    	if(!TextUtils.isEmpty(userinfo.email) && userinfo.email.equals(mData.userid)){
	    		holder.mIv_UserDelete.setVisibility(View.VISIBLE);
	    		holder.mIv_Scrapped.setVisibility(View.GONE);
	    	}else{
	        	holder.mIv_Scrapped.setVisibility(View.VISIBLE);
	    	}
	    	if(!TextUtils.isEmpty(userinfo.usertype) && userinfo.usertype.equals("ADM")){
	    		holder.mIv_UserDelete.setVisibility(View.VISIBLE);
	    	}	
	    }else{
    		holder.mIv_UserDelete.setVisibility(View.GONE);
        	holder.mIv_Scrapped.setVisibility(View.VISIBLE);
    	}

    	// An empty level shows no level icon; a non-numeric value throws when parsed.
    	int level = TextUtils.isEmpty(mData.level) ? 0 : Utils.getLevel(Integer.parseInt(mData.level));
        holder.mIv_UserLevel.setImageResource(level);
        holder.mIv_UserPowered.setImageResource(Utils.getPowered_Profile(mData.powered));
        holder.mTv_UserId.setText(Utils.getNickName(mData.usernickname, mData.userid));
        holder.mTv_UserDate.setText(Utils.getPeriodTimeGenerator(mContext, mData.regdate));
        holder.mTv_UserDescription.setText(!TextUtils.isEmpty(mData.description) ? mData.description : "");
		holder.mIv_gificon.setVisibility(Utils.getFileNameExtension(mData.image).equals("gif") ? View.VISIBLE : View.GONE);
        
        // A double tap scraps after the login check; a single tap opens the image, downloading GIF
        // bytes first.
        final GestureDetector tapGestureDetector =
                new GestureDetector(mContext,
                		new TapGestureListener(position) {
                		    @Override
                		    public boolean onDoubleTap(MotionEvent e) {
						    	UserInfo mUserInfo = UserSession.restore((Activity)mContext);
						    	if(mUserInfo.email == null){
						    		Utils.getStartActivity((Activity)mContext, LoginActivity.class, false);
						    		((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						    	}else{
                		            scrapupdate(getId());	
						    	}
                		        return true;
                		    }
                		    @Override
                		    public boolean onSingleTapConfirmed(final MotionEvent e) {
                		    	imd = new ImageDialog(mContext, mImageLoader, options, mDisplayWidth, mDisplayHeight);
                		    	imd.setOrientation(mOrientation);
                		    	final ImageDialog gifDialog = imd;
                		    	// GIFs are shown only after the download succeeds; the captured
                		    	// gifDialog keeps the right instance even if imd changes in the
                		    	// meantime.
                		    	if(Utils.getFileNameExtension(mData.image).equals("gif")){
                		    		FileDownLoader fileLoader = new FileDownLoader(mContext, mData.image);
                		    		fileLoader.start(new FileDownLoader.FileDownLoadListener() {
										@Override
										public void success(byte[] data) {
											gifDialog.setGifData(data);	
											gifDialog.show();
										}
										@Override
										public void failed() {
										}
                		    		});

                		    	}else{
                		    		imd.setImageData(mData.image);	
                		    		imd.show();
                		    	}
                		        return true;
                		    }
                		});
        holder.mImageView.setOnClickListener(null);
        holder.mImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Dismisses the keyboard before gesture handling so a tap on the image also leaves
				// comment editing.
				if(holder.mEt_input_comment.isFocused()){
					holder.mEt_input_comment.clearFocus();
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				return tapGestureDetector.onTouchEvent(event);
			}
        });
        // The same rescaling as the fashion wall page: narrow images are widened with a 2048 px
        // height cap, and wide images are sampled down only when a side exceeds 2048.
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
                    	if(loadedImage != null){
	                    	Utils.Log("BigImage loadedImage width = " + loadedImage.getWidth());
	                    	Utils.Log("BigImage loadedImage height = " + loadedImage.getHeight());
	                    	if(loadedImage.getWidth() < mDisplayWidth){
	                    		float scale = ((float)mDisplayWidth / loadedImage.getWidth());
	                    		if(scale > 0.f){
	                    			int height = (int)(loadedImage.getHeight() * scale);
	                    			if(height < 2048){
	    	                    		loadedImage = Bitmap.createScaledBitmap(loadedImage, mDisplayWidth, height, true);
	                    			}else{
	    	                    		loadedImage = Bitmap.createScaledBitmap(loadedImage, mDisplayWidth, 2048, true);
	                    			}
	                    		}
	                    	}else{
	                    		if(loadedImage.getWidth()     > 2048 ||
                    		   	   loadedImage.getHeight()    > 2048){
	        						int sourceWidth  = loadedImage.getWidth();
	        						int sourceHeight = loadedImage.getHeight();		
	        						int inSampleSize = ScalingUtilities.calculateSampleSize(sourceWidth, sourceHeight, mDisplayWidth, mDisplayHeight, ScalingUtilities.ScalingLogic.FIT);		
	        						int newWidth     = sourceWidth  / inSampleSize;
	        						int newHeight    = sourceHeight / inSampleSize;			
	        						loadedImage = Bitmap.createScaledBitmap(loadedImage, newWidth, newHeight, true);
	        					}
	                    	}
	                    	holder.mImageView.setImageBitmap(loadedImage);
	                    	final FadeInBitmapDisplayer displayer = new FadeInBitmapDisplayer(1000);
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
        
        
        // The avatar uses a rounded, colour-framed displayer with ARGB_8888 bitmaps.
        int profileColor = Utils.userProfilePoweredColor(mData.powered);
        DisplayImageOptions profileOptions = new DisplayImageOptions.Builder()
		.displayer(new RoundedBitmapDisplayer(mContext, profileColor, 4))
		.showStubImage(R.drawable.menu_profile_sm_2)
		.showImageForEmptyUri(R.drawable.menu_profile_sm_2)
		.cacheInMemory()
		.cacheOnDisc()					
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.build();
        mImageLoader.displayImage(mData.mem_pic, holder.mIv_Profile, profileOptions);
        holder.mViewComment.setSelected(true);
        holder.mTv_comment.setTextColor(mContext.getResources().getColor(android.R.color.white));
        holder.mIv_comment_underline.setVisibility(View.VISIBLE);
        holder.mTv_comment_count.setTextColor(mContext.getResources().getColor(android.R.color.white));
        holder.mTv_CommentEmpty.setText(mContext.getString(R.string.text_firstcomment));
        
        holder.mViewScrapper.setSelected(false);
        holder.mTv_scrapper.setTextColor(mContext.getResources().getColor(android.R.color.black));
        holder.mIv_scrapper_underline.setVisibility(View.GONE);
        holder.mTv_scrapper_count.setTextColor(mContext.getResources().getColor(R.color.abs__background_holo_dark));
        holder.mTv_scrapper_count.setText(String.valueOf(mData.scrap_count));

        // Comment paging restarts at page 1 for this page's comment fetch.
        setmCurrentPageforComment(1);
        final CommentAsyncTask commenttask = new CommentAsyncTask(position, false);
        commenttask.execute();
	}

	/**
	 * Binds a my coordi post, which adds a star rating: the owner cannot scrap, a rating can be
	 * sent once unless the viewer is an admin, and the total score line is built from mData.total.
	 */
	private void notifyData(final MyCoordi mData, final ViewHolder holder, final int position){
    	////////////////////////////////////////////////////////////////////////////////////////
		// 회원 레벨 수정 및 삭제 버튼 enable
		////////////////////////////////////////////////////////////////////////////////////////
        UserInfo userinfo = cm.getmUserInfo();
	    if(userinfo != null){
	    	if(!TextUtils.isEmpty(userinfo.email) && userinfo.email.equals(mData.userid)){
	    		holder.mIv_UserDelete.setVisibility(View.VISIBLE);
	    		// Here the owner's scrapped icon becomes INVISIBLE instead of GONE, so it still
	    		// takes up its space in the layout.
	    		holder.mIv_Scrapped.setVisibility(View.INVISIBLE);
	    	}else{
	        	holder.mIv_Scrapped.setVisibility(View.VISIBLE);
	    	}
	    	if(!TextUtils.isEmpty(userinfo.usertype) && userinfo.usertype.equals("ADM")){
	    		holder.mIv_UserDelete.setVisibility(View.VISIBLE);
	    	}	
	    }else{
    		holder.mIv_UserDelete.setVisibility(View.GONE);
        	holder.mIv_Scrapped.setVisibility(View.VISIBLE);
    	}

    	int level = TextUtils.isEmpty(mData.level) ? 0 : Utils.getLevel(Integer.parseInt(mData.level));
        holder.mIv_UserLevel.setImageResource(level);
        holder.mIv_UserPowered.setImageResource(Utils.getPowered_Profile(mData.powered));
        holder.mTv_UserId.setText(Utils.getNickName(mData.usernickname, mData.userid));
        holder.mTv_UserDate.setText(Utils.getPeriodTimeGenerator(mContext, mData.regdate));
        holder.mTv_UserDescription.setText(!TextUtils.isEmpty(mData.description) ? mData.description : "");
        // The total is put into the text_mycoordi_totalscore format string.
        holder.mTv_Rating_Totalcount.setText(String.format(mContext.getResources().getString(R.string.text_mycoordi_totalscore), String.valueOf(mData.total)));
        if(mData.scrapped){
            holder.mIv_Scrapped.setImageDrawable(mContext.getResources().getDrawable(R.drawable.detail_scrapped_p));
        }else{
            holder.mIv_Scrapped.setImageDrawable(mContext.getResources().getDrawable(R.drawable.detail_scrapped_n));
        }
        
        //ADMIN PART
        if(userinfo != null && userinfo.usertype.equals("ADM")){
        	// Setting parti to 0 on the shared model, not only on this page, leaves rating open
        	// for an admin every time the page is bound.
        	mData.parti = 0;
        }
        	
		// parti 0 makes the bar editable and shows the submit icon; parti 1 makes it display-only,
		// hides the icon and sets the count text's weight to 0; other values keep the layout
		// defaults.
		switch(mData.parti){
				case 0:
					holder.mRatingBar.setIsIndicator(false);
					holder.mIv_Rating.setVisibility(View.VISIBLE);
					break;
				case 1:
					holder.mRatingBar.setIsIndicator(true);
					holder.mIv_Rating.setVisibility(View.GONE);
					// The weight is changed on the existing params object without a new
					// setLayoutParams call.
					final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.mTv_Rating_count.getLayoutParams();
					params.weight = 0.f;
					break;
			}
        
        final GestureDetector tapGestureDetector =
                new GestureDetector(mContext,
                		new TapGestureListener(position) {
                		    @Override
                		    public boolean onDoubleTap(MotionEvent e) {
						    	UserInfo mUserInfo = UserSession.restore((Activity)mContext);
						    	if(mUserInfo.email == null){
						    		Utils.getStartActivity((Activity)mContext, LoginActivity.class, false);
						    		((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						    	}else{
                		            scrapupdate(getId());	
						    	}
                		        return true;
                		    }
                		    @Override
                		    public boolean onSingleTapConfirmed(final MotionEvent e) {
                		    	// My coordi images always open by URL; there is no GIF download
                		    	// path on this page.
                		    	imd = new ImageDialog(mContext, mImageLoader, options, mDisplayWidth, mDisplayHeight);
                		    	imd.setOrientation(mOrientation);
                		    	imd.setImageData(mData.image);	
                		    	imd.show();
                		        return true;
                		    }
                		});
        // The submit icon carries the position; mRatingClickListener checks the login and then
        // calls ratingupdate.
        holder.mIv_Rating.setTag(position);
        holder.mIv_Rating.setOnClickListener(mRatingClickListener);
        holder.mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				Utils.Log("rating = " + rating);
				// The bar's value goes through Utils.ConvertRatingToServer and then UITextRating,
				// so the label shows the value that would be sent to the server.
				holder.mTv_Rating_count.setText(UITextRating(Utils.ConvertRatingToServer(rating)));
			}
		});
        // Each touch clears comment focus and the keyboard before the gesture detector sees the
        // event.
        holder.mImageView.setOnClickListener(null);
        holder.mImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(holder.mEt_input_comment.isFocused()){
					holder.mEt_input_comment.clearFocus();
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				return tapGestureDetector.onTouchEvent(event);
			}
        });
        // The image is rescaled as on the wall pages before the progress overlay fades.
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
                    	if(loadedImage != null){
	                    	Utils.Log("BigImage loadedImage width = " + loadedImage.getWidth());
	                    	Utils.Log("BigImage loadedImage height = " + loadedImage.getHeight());
	                    	if(loadedImage.getWidth() < mDisplayWidth){
	                    		float scale = ((float)mDisplayWidth / loadedImage.getWidth());
	                    		if(scale > 0.f){
	                    			int height = (int)(loadedImage.getHeight() * scale);
	                    			if(height < 2048){
	    	                    		loadedImage = Bitmap.createScaledBitmap(loadedImage, mDisplayWidth, height, true);
	                    			}else{
	    	                    		loadedImage = Bitmap.createScaledBitmap(loadedImage, mDisplayWidth, 2048, true);
	                    			}
	                    		}
	                    	}else{
	                    		if(loadedImage.getWidth()     > 2048 ||
                    		   	   loadedImage.getHeight()    > 2048){
	        						int sourceWidth  = loadedImage.getWidth();
	        						int sourceHeight = loadedImage.getHeight();		
	        						int inSampleSize = ScalingUtilities.calculateSampleSize(sourceWidth, sourceHeight, mDisplayWidth, mDisplayHeight, ScalingUtilities.ScalingLogic.FIT);		
	        						int newWidth     = sourceWidth  / inSampleSize;
	        						int newHeight    = sourceHeight / inSampleSize;			
	        						loadedImage = Bitmap.createScaledBitmap(loadedImage, newWidth, newHeight, true);
	        					}
	                    	}
	                    	holder.mImageView.setImageBitmap(loadedImage);
	                    	final FadeInBitmapDisplayer displayer = new FadeInBitmapDisplayer(1000);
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
        
        
        // The avatar is loaded with a rounded, colour-framed displayer and the placeholder image.
        int profileColor = Utils.userProfilePoweredColor(mData.powered);
        DisplayImageOptions profileOptions = new DisplayImageOptions.Builder()
		.displayer(new RoundedBitmapDisplayer(mContext, profileColor, 4))
		.showStubImage(R.drawable.menu_profile_sm_2)
		.showImageForEmptyUri(R.drawable.menu_profile_sm_2)
		.cacheInMemory()
		.cacheOnDisc()					
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.build();
        mImageLoader.displayImage(mData.mem_pic, holder.mIv_Profile, profileOptions);
        
        holder.mViewComment.setSelected(true);
        holder.mTv_comment.setTextColor(mContext.getResources().getColor(android.R.color.white));
        holder.mIv_comment_underline.setVisibility(View.VISIBLE);
        holder.mTv_comment_count.setTextColor(mContext.getResources().getColor(android.R.color.white));
        holder.mTv_CommentEmpty.setText(mContext.getString(R.string.text_firstcomment));
        
        holder.mViewScrapper.setSelected(false);
        holder.mTv_scrapper.setTextColor(mContext.getResources().getColor(android.R.color.black));
        holder.mIv_scrapper_underline.setVisibility(View.GONE);
        holder.mTv_scrapper_count.setTextColor(mContext.getResources().getColor(R.color.abs__background_holo_dark));
        holder.mTv_scrapper_count.setText(String.valueOf(mData.scrap_count));

        setmCurrentPageforComment(1);
        final CommentAsyncTask commenttask = new CommentAsyncTask(position, false);
        commenttask.execute();
	}

	/**
	 * Binds an A vs B post: two captions and like counts, two images that load one after the
	 * other, and like buttons whose state comes from isABLikeInit.
	 */
	private void notifyData(final AvsB mData, final ViewHolder holder, final int position){
    	////////////////////////////////////////////////////////////////////////////////////////
		// 회원 레벨 수정 및 삭제 버튼 enable
		////////////////////////////////////////////////////////////////////////////////////////
        UserInfo userinfo = cm.getmUserInfo();
	    if(userinfo != null){
	    	if(!TextUtils.isEmpty(userinfo.email) && userinfo.email.equals(mData.userid)){
	    		holder.mIv_UserDelete.setVisibility(View.VISIBLE);
	    		holder.mIv_Scrapped.setVisibility(View.GONE);
	    	}else{
	        	holder.mIv_Scrapped.setVisibility(View.VISIBLE);
	    	}
	    	if(!TextUtils.isEmpty(userinfo.usertype) && userinfo.usertype.equals("ADM")){
	    		holder.mIv_UserDelete.setVisibility(View.VISIBLE);
	    	}	
	    }else{
    		holder.mIv_UserDelete.setVisibility(View.GONE);
        	holder.mIv_Scrapped.setVisibility(View.VISIBLE);
    	}
        // Empty captions leave the layout's own text in place.
        if(!TextUtils.isEmpty(mData.a_text)){
        	holder.a_text.setText(mData.a_text);
        }
        if(!TextUtils.isEmpty(mData.b_text)){
        	holder.b_text.setText(mData.b_text);
        }
        // Counts are shown as plain integers from the model.
        holder.a_likecount.setText(String.valueOf(mData.a_likecount));
        holder.b_likecount.setText(String.valueOf(mData.b_likecount));
        int level = TextUtils.isEmpty(mData.level) ? 0 : Utils.getLevel(Integer.parseInt(mData.level));
        holder.mIv_UserLevel.setImageResource(level);
        holder.mIv_UserPowered.setImageResource(Utils.getPowered_Profile(mData.powered));
        holder.mTv_UserId.setText(Utils.getNickName(mData.usernickname, mData.userid));
        holder.mTv_UserDate.setText(Utils.getPeriodTimeGenerator(mContext, mData.regdate));
        holder.mTv_UserDescription.setText(!TextUtils.isEmpty(mData.description) ? mData.description : "");
        if(mData.scrapped){
            holder.mIv_Scrapped.setImageDrawable(mContext.getResources().getDrawable(R.drawable.detail_scrapped_p));
        }else{
            holder.mIv_Scrapped.setImageDrawable(mContext.getResources().getDrawable(R.drawable.detail_scrapped_n));
        }

		// Computed once per bind and captured by the listeners below; it is true only while the
		// viewer may still vote, or is an admin.
		final boolean isDoubleTap = isABLikeInit(mData, position, holder, userinfo);

        // The A image detector is built with the captured voting flag; a confirmed single tap
        // opens imageurla.
        final GestureDetector aimageTapGestureDetector =
                new GestureDetector(mContext,
                		new TapGestureListener(position, isDoubleTap) {
                		    @Override
                		    public boolean onDoubleTap(MotionEvent e) {
						    	UserInfo mUserInfo = UserSession.restore((Activity)mContext);
						    	if(mUserInfo.email == null){
						    		Utils.getStartActivity((Activity)mContext, LoginActivity.class, false);
						    		((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						    	}else{
                		            // The flag from bind time can be out of date after a vote, so
                		            // isABLikeInit runs again on the current model, which also
                		            // restyles the buttons, and the like is sent only if both say
                		            // voting is open.
                		            if(isDoubleTap() && isABLikeInit(mData, getId(), holder, userinfo)){
                		            	a_like_update(getId());
                		            }
						    	}
                		        return true;
                		    }
                		    @Override
                		    public boolean onSingleTapConfirmed(final MotionEvent e) {
                		    	imd = new ImageDialog(mContext, mImageLoader, options, mDisplayWidth, mDisplayHeight);
                		    	imd.setOrientation(mOrientation);
                		    	imd.setImageData(mData.imageurla);	
                		    	imd.show();
                		        return true;
                		    }
                		});
        
        // Mirrors the A detector for image B, sending b_like_update and opening imageurlb.
        final GestureDetector bimageTapGestureDetector =
                new GestureDetector(mContext,
                		new TapGestureListener(position, isDoubleTap) {
                		    @Override
                		    public boolean onDoubleTap(MotionEvent e) {
						    	UserInfo mUserInfo = UserSession.restore((Activity)mContext);
						    	if(mUserInfo.email == null){
						    		Utils.getStartActivity((Activity)mContext, LoginActivity.class, false);
						    		((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						    	}else{
                		            // Rechecks the current model the same way before sending the B
                		            // like.
                		            if(isDoubleTap() && isABLikeInit(mData, getId(), holder, userinfo)){
                		            	b_like_update(getId());
                		            }
						    	}
                		        return true;
                		    }
                		    @Override
                		    public boolean onSingleTapConfirmed(final MotionEvent e) {
                		    	imd = new ImageDialog(mContext, mImageLoader, options, mDisplayWidth, mDisplayHeight);
                		    	imd.setOrientation(mOrientation);
                		    	imd.setImageData(mData.imageurlb);	
                		    	imd.show();
                		        return true;
                		    }
                		});
        
		// These listeners replace whatever isABLikeInit just attached; after a vote the captured
		// flag is false, so a logged-in click does nothing and a logged-out click opens the login
		// screen.
		holder.btn_alike.setTag(position);
		holder.btn_alike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	UserInfo mUserInfo = UserSession.restore((Activity)mContext);
		    	if(mUserInfo.email == null){
		    		Utils.getStartActivity((Activity)mContext, LoginActivity.class, false);
		    		((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		    	}else if(isDoubleTap){
                    final Integer id = (Integer) v.getTag();
		            a_like_update(id);
		    	}
			}
		});
		// The B button follows the same rule as the A button.
		holder.btn_blike.setTag(position);
		holder.btn_blike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	UserInfo mUserInfo = UserSession.restore((Activity)mContext);
		    	if(mUserInfo.email == null){
		    		Utils.getStartActivity((Activity)mContext, LoginActivity.class, false);
		    		((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		    	}else if(isDoubleTap){
                    final Integer id = (Integer) v.getTag();
		            b_like_update(id);
		    	}
			}
		});


        // Touches on image A dismiss the keyboard first and then go to the A detector.
        holder.a_imageView.setOnClickListener(null);
        holder.a_imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(holder.mEt_input_comment.isFocused()){
					holder.mEt_input_comment.clearFocus();
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				return aimageTapGestureDetector.onTouchEvent(event);
			}
        });
        
        holder.b_imageView.setOnClickListener(null);
        holder.b_imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(holder.mEt_input_comment.isFocused()){
					holder.mEt_input_comment.clearFocus();
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				return bimageTapGestureDetector.onTouchEvent(event);
			}
        });
        
        // Image B is requested only from image A's completion callback, so a failed or cancelled A
        // load leaves B unrequested.
        mImageLoader.displayImage(mData.imageurla, holder.a_imageView, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted() {

                    }

                    @Override
                    public void onLoadingFailed(FailReason failReason) {
                    	Utils.setVisibleFadeAnimation(holder.mLinearProg, 1000);           
                    }

                    @Override
                    public void onLoadingComplete(Bitmap loadedImage) {
                    	if(loadedImage != null){
	                    	Utils.Log("BigImage loadedImage width = " + loadedImage.getWidth());
	                    	Utils.Log("BigImage loadedImage height = " + loadedImage.getHeight());
	                    	// Width and height are kept so the frame around image A can be resized
	                    	// to match the bitmap.
	                    	int width = 0;
	                    	int height = 0;
	                    	// A narrow image is stretched to a display-width frame two thirds as
	                    	// high, e.g. 1080 x 720; if that height reached 2048 it would be
	                    	// capped.
	                    	if(loadedImage.getWidth() < mDisplayWidth){
	                    		float scale = ((float)mDisplayWidth / loadedImage.getWidth());
	                    		if(scale > 0.f){
	                    			height = (int)(mDisplayWidth / 1.5);
	                    			if(height < 2048){
	                    				loadedImage = Bitmap.createScaledBitmap(loadedImage, mDisplayWidth, height, true);
	                    				width = mDisplayWidth;
	                    			}else{
	                    				height = 2048;
	                    				loadedImage = Bitmap.createScaledBitmap(loadedImage, mDisplayWidth, 2048, true);
	                    				width = mDisplayWidth;
	                    			}
	                    		}
	                    	}else if(loadedImage.getWidth() < mDisplayWidth && loadedImage.getWidth() >= 2048){
	                    		if(loadedImage.getWidth()  > 2048 ||
	                       	  	   loadedImage.getHeight() > 2048){
	                    			int sourceWidth  = loadedImage.getWidth();
	                    			int sourceHeight = loadedImage.getHeight();		
	                    			int inSampleSize = ScalingUtilities.calculateSampleSize(sourceWidth, sourceHeight, mDisplayWidth, mDisplayHeight, ScalingUtilities.ScalingLogic.FIT);	
	                    			width  = sourceWidth  / inSampleSize;
	                    			height = sourceHeight / inSampleSize;			
	                    			loadedImage = Bitmap.createScaledBitmap(loadedImage, width, height, true);
	                    		}
	                    	}else{
                				// A wide image gets the same fixed shape, display width by width /
                				// 1.5, whatever its own proportions.
                				width = mDisplayWidth;
                				height = (int)(width / 1.5);
                    			loadedImage = Bitmap.createScaledBitmap(loadedImage, width, height, true);
	                    	}
	        		        // The A frame takes on the bitmap's size through its existing layout
	        		        // params.
	        		        final LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) holder.relative_a_image.getLayoutParams();
	        		        llp.width = width;
	        		        llp.height = height;
	                    	holder.a_imageView.setImageBitmap(loadedImage);
			                // Loading B here keeps the two loads in order, so the progress overlay
			                // is faded by B's completion.
			                mImageLoader.displayImage(mData.imageurlb, holder.b_imageView, options, new ImageLoadingListener() {
			                            @Override
			                            public void onLoadingStarted() {

			                            }

			                            @Override
			                            public void onLoadingFailed(FailReason failReason) {
			                            	Utils.setVisibleFadeAnimation(holder.mLinearProg, 1000);           
			                            }

			                            @Override
			                            public void onLoadingComplete(Bitmap loadedImage) {
			                            	if(loadedImage != null){
				                            	Utils.Log("BigImage loadedImage width = " + loadedImage.getWidth());
				                            	Utils.Log("BigImage loadedImage height = " + loadedImage.getHeight());
				                            	int width = 0;
				                            	int height = 0;
				                            	if(loadedImage.getWidth() < mDisplayWidth){
				                            		float scale = ((float)mDisplayWidth / loadedImage.getWidth());
				                            		if(scale > 0.f){
				                            			height = (int)(mDisplayWidth / 1.5);
				                            			if(height < 2048){
				                            				loadedImage = Bitmap.createScaledBitmap(loadedImage, mDisplayWidth, height, true);
				                            				width = mDisplayWidth;
				                            			}else{
				                            				height = 2048;
				                            				loadedImage = Bitmap.createScaledBitmap(loadedImage, mDisplayWidth, 2048, true);
				                            				width = mDisplayWidth;
				                            			}
				                            		}
				                            	}else if(loadedImage.getWidth() < mDisplayWidth && loadedImage.getWidth() >= 2048){
				                            		if(loadedImage.getWidth()  > 2048 ||
				                               	  	   loadedImage.getHeight() > 2048){
			                        					int sourceWidth  = loadedImage.getWidth();
			                        					int sourceHeight = loadedImage.getHeight();		
			                        					int inSampleSize = ScalingUtilities.calculateSampleSize(sourceWidth, sourceHeight, mDisplayWidth, mDisplayHeight, ScalingUtilities.ScalingLogic.FIT);
			                        					width  = sourceWidth  / inSampleSize;
			                        					height = sourceHeight / inSampleSize;			
			                        					loadedImage = Bitmap.createScaledBitmap(loadedImage, width, height, true);
				                            		}
				                            	}else{
			                        				// The B image takes the same display-width by width
			                        				// / 1.5 shape as image A.
			                        				width = mDisplayWidth;
			                        				height = (int)(width / 1.5);
			                            			loadedImage = Bitmap.createScaledBitmap(loadedImage, width, height, true);
				                            	}
				        		                // The B frame is resized to match, as the A frame
				        		                // was.
				        		                final LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) holder.relative_b_image.getLayoutParams();
				        		                llp.width = width;
				        		                llp.height = height;
				                            	holder.b_imageView.setImageBitmap(loadedImage);
				                            	// The fade starts only if the overlay is still
				                            	// visible, so it does not run a second time.
				                            	if(holder.mLinearProg.getVisibility() == View.VISIBLE){
					                            	final FadeInBitmapDisplayer displayer = new FadeInBitmapDisplayer(1000);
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
			                            }

			                            @Override
			                            public void onLoadingCancelled() {
			                            }
			                        });
                    	}
                    }

                    @Override
                    public void onLoadingCancelled() {
                    }
                });

        // This avatar uses RGB_565 bitmaps, while the other post types use ARGB_8888.
        int profileColor = Utils.userProfilePoweredColor(mData.powered);
        DisplayImageOptions profileOptions = new DisplayImageOptions.Builder()
		.displayer(new RoundedBitmapDisplayer(mContext, profileColor, 4))
		.showStubImage(R.drawable.menu_profile_sm_2)
		.showImageForEmptyUri(R.drawable.menu_profile_sm_2)
		.cacheInMemory()
		.cacheOnDisc()					
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
        mImageLoader.displayImage(mData.mem_pic, holder.mIv_Profile, profileOptions);

        holder.mViewComment.setSelected(true);
        holder.mTv_comment.setTextColor(mContext.getResources().getColor(android.R.color.white));
        holder.mIv_comment_underline.setVisibility(View.VISIBLE);
        holder.mTv_comment_count.setTextColor(mContext.getResources().getColor(android.R.color.white));
        holder.mTv_CommentEmpty.setText(mContext.getString(R.string.text_firstcomment));
        
        holder.mViewScrapper.setSelected(false);
        holder.mTv_scrapper.setTextColor(mContext.getResources().getColor(android.R.color.black));
        holder.mIv_scrapper_underline.setVisibility(View.GONE);
        holder.mTv_scrapper_count.setTextColor(mContext.getResources().getColor(R.color.abs__background_holo_dark));
        holder.mTv_scrapper_count.setText(String.valueOf(mData.scrap_count));

        setmCurrentPageforComment(1);
        CommentAsyncTask commenttask = new CommentAsyncTask(position, false);
        commenttask.execute();   
	}

	/**
	 * Binds a market post: bold labels, the price, a tappable contact, the title, a sale state
	 * icon, one row per photo, the avatar, the tab styles and the first page of comments.
	 */
	private void notifyData(final Market mData, final ViewHolder holder, final int position){
    	////////////////////////////////////////////////////////////////////////////////////////
		// 회원 레벨 수정 및 삭제 버튼 enable
		////////////////////////////////////////////////////////////////////////////////////////
        UserInfo userinfo = cm.getmUserInfo();
	    if(userinfo != null){
	    	if(!TextUtils.isEmpty(userinfo.email) && userinfo.email.equals(mData.userid)){
	    		// Unlike the other types, the poster gets no delete or update icon here; only an
	    		// admin sees both, and the poster's scrapped icon stays invisible.
	    		holder.mIv_UserDelete.setVisibility(View.GONE);
	    		holder.mIv_UserUpdate.setVisibility(View.GONE);
	    		holder.mIv_Scrapped.setVisibility(View.INVISIBLE);
	    	}else{
	        	holder.mIv_Scrapped.setVisibility(View.VISIBLE);
	    	}
	    	// An admin always sees both icons, whatever the owner check decided.
	    	if(!TextUtils.isEmpty(userinfo.usertype) && userinfo.usertype.equals("ADM")){
	    		holder.mIv_UserDelete.setVisibility(View.VISIBLE);
	    		holder.mIv_UserUpdate.setVisibility(View.VISIBLE);
	    	}	
	    }else{
    		holder.mIv_UserDelete.setVisibility(View.GONE);
    		holder.mIv_UserUpdate.setVisibility(View.GONE);
        	holder.mIv_Scrapped.setVisibility(View.VISIBLE);
    	}
        
        // The labels are fixed text made bold by Utils.setTextBold.
        Utils.setTextBold(holder.tv_title_n, "상품명");
        Utils.setTextBold(holder.tv_contact_n, "연락처");
        // The description label's inner spacing is picked by the integer value of the market_lengs
        // dimension, 5, 3 or anything else, so it can line up with the other labels.
        final int w = (int)mContext.getResources().getDimension(R.dimen.market_lengs);
        if(w==5){
        	Utils.setTextBold(holder.tv_desc_n, "내    용");
        }else if(w==3){
        	Utils.setTextBold(holder.tv_desc_n, "내  용");
        }else{
        	Utils.setTextBold(holder.tv_desc_n, "내   용");
        }
        // The price is laid out by Utils.setTextBoldSize from the amount string.
        Utils.setTextBoldSize(mContext, holder.tv_amount, mData.amount);
        try{
	        // The contact text is underlined over its whole length; any exception while building
	        // the span is printed and skipped, leaving the contact without text or click handling.
	        SpannableString content = new SpannableString(mData.contact);
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
	        holder.tv_contact.setText(content);
	        holder.tv_contact.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	        		// A tap opens an SMS compose screen addressed to the contact through a smsto:
	        		// URI.
	        		Uri uri = Uri.parse("smsto:"+mData.contact);
	        		Intent  sendIntent = new Intent(Intent.ACTION_SENDTO,uri);
	        		mContext.startActivity(sendIntent);
				}
			});
        }catch(Exception e){
        	e.printStackTrace();
        }
        
        // The title is set directly, without the empty check used for the description.
        holder.tv_title.setText(mData.title);
        
    	// An empty level shows no level icon; a non-numeric value throws when parsed.
    	int level = TextUtils.isEmpty(mData.level) ? 0 : Utils.getLevel(Integer.parseInt(mData.level));
        holder.mIv_UserLevel.setImageResource(level);
        holder.mIv_UserPowered.setImageResource(Utils.getPowered_Profile(mData.powered));
        holder.mTv_UserId.setText(Utils.getNickName(mData.usernickname, mData.userid));
        holder.mTv_UserDate.setText(Utils.getPeriodTimeGenerator(mContext, mData.regdate));
        holder.mTv_UserDescription.setText(!TextUtils.isEmpty(mData.description) ? mData.description : "");
        
        // used "0" means for sale and shows the sell icon; "1" or "2" means sold out; any other
        // value leaves the icon and its listener as they were.
        if(!TextUtils.isEmpty(mData.used)){
        	if(mData.used.equals("0")){
                holder.mIv_Soldout.setTag(position);
                // The sell icon is clickable for a user whose email equals the poster id, whose
                // password field equals the poster id with any "fb_" removed, or whose usertype is
                // "ADM".
                if(userinfo != null && (userinfo.email.equals(mData.userid) || 
                   userinfo.password.equals(mData.userid.replace("fb_","")) ||
                   "ADM".equals(userinfo.usertype))){
                	holder.mIv_Soldout.setOnClickListener(mSoldOutListener);
                }else{
                	holder.mIv_Soldout.setOnClickListener(null);
                }
                holder.mIv_Soldout.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fleamarket_sell_bt));//sell_icon
        	}else if(mData.used.equals("1") || mData.used.equals("2")){
        		// A sold-out item has no click action on its icon.
        		holder.mIv_Soldout.setOnClickListener(null);
                holder.mIv_Soldout.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fleamarket_soldout_bt));//soldout_icon
        	}
        }
        
        // One tap listener serves every photo on the page; its image URL is set by the touch
        // listener just before each event is passed on.
        final TapGestureListener tapGuestureListener = new TapGestureListener(position) {
        		    @Override
        		    public boolean onDoubleTap(MotionEvent e) {
				    	UserInfo mUserInfo = UserSession.restore((Activity)mContext);
				    	if(mUserInfo.email == null){
				    		Utils.getStartActivity((Activity)mContext, LoginActivity.class, false);
				    		((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				    	}else{
        		            // A double tap on any photo scraps the whole post after the login
        		            // check.
        		            scrapupdate(getId());	
				    	}
        		        return true;
        		    }
        		    @Override
        		    public boolean onSingleTapConfirmed(final MotionEvent e) {
        		    	imd = new ImageDialog(mContext, mImageLoader, options, mDisplayWidth, mDisplayHeight);
        		    	imd.setOrientation(mOrientation);
        		    	// A confirmed single tap opens the URL stored on the listener, which is
        		    	// the last photo touched.
        		    	imd.setImageData(getImageUrl());	
        		    	imd.show();
        		        return true;
        		    }
        		};
        // One detector wraps the shared listener, so gesture state carries from one photo to the
        // next.
        final GestureDetector tapGestureDetector =
                new GestureDetector(mContext, tapGuestureListener);
        
        // Photos are read from getImageMap() by index 0 to size - 1, each inflated as its own row
        // with a number badge.
        for(int i=0; i<mData.getImageMap().size(); i++){
        	// Only the last photo's completion fades the progress overlay; since loads finish in
        	// any order, the overlay can fade before earlier photos appear.
        	final boolean isLast = i == (mData.getImageMap().size() - 1);
        	Utils.Log("mData.getImageMap().get(i) = " + mData.getImageMap().get(i));
        	final View marketImageView = View.inflate(mContext, R.layout.layout_marketimage, null);
        	// The row and its image take the index as their id, and the touch listener uses
        	// v.getId() to look the URL up again.
        	marketImageView.setId(i);
            final ImageView ivImage = (ImageView)marketImageView.findViewById(R.id.ivImage);
            ivImage.setId(i);
            final ImageView ivNumber = (ImageView)marketImageView.findViewById(R.id.ivNumber);
            // The badge drawable is found by name, e.g. index 2 gives "fleamarket_nb_icon_03";
            // getIdentifier returns 0 when no drawable has that name.
            final String formatter = String.format("fleamarket_nb_icon_0%d", i+1);
            final int resID = mContext.getResources().getIdentifier(formatter, "drawable", mContext.getPackageName());
            ivNumber.setImageResource(resID);
            
            // Touches clear comment focus and the keyboard, record this photo's URL on the shared
            // listener, and then go to the detector.
            ivImage.setOnClickListener(null);
            ivImage.setOnTouchListener(new View.OnTouchListener() {
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {
    				if(holder.mEt_input_comment.isFocused()){
    					holder.mEt_input_comment.clearFocus();
    					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    				}
    				tapGuestureListener.setImageUrl(mData.getImageMap().get(v.getId()));
    				return tapGestureDetector.onTouchEvent(event);
    			}
            });
            // Each photo loads on its own with the shared options.
            mImageLoader.displayImage(mData.getImageMap().get(i), ivImage, options,
                    new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted() {
                    }

                    @Override
                    public void onLoadingFailed(FailReason failReason) {
                    	Utils.setVisibleFadeAnimation(holder.mLinearProg, 1000);           
                    	// A photo that fails to load hides its whole row, badge included.
                    	marketImageView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(Bitmap loadedImage) {
                    	if(loadedImage != null){
	                    	Utils.Log("BigImage loadedImage width = " + loadedImage.getWidth());
	                    	Utils.Log("BigImage loadedImage height = " + loadedImage.getHeight());
	                    	// Narrow photos are widened to the display width with height scaled
	                    	// and capped at 2048, e.g. 540x800 becomes 1080x1600 on a 1080 px
	                    	// display.
	                    	if(loadedImage.getWidth() < mDisplayWidth){
	                    		float scale = ((float)mDisplayWidth / loadedImage.getWidth());
	                    		if(scale > 0.f){
	                    			int height = (int)(loadedImage.getHeight() * scale);
	                    			if(height < 2048){
	    	                    		loadedImage = Bitmap.createScaledBitmap(loadedImage, mDisplayWidth, height, true);
	                    			}else{
	    	                    		loadedImage = Bitmap.createScaledBitmap(loadedImage, mDisplayWidth, 2048, true);
	                    			}
	                    		}
	                    	}else{
	                    		// Wide photos are sampled down only when a side exceeds 2048;
	                    		// otherwise they are shown as loaded.
	                    		if(loadedImage.getWidth()     > 2048 ||
		                    		   loadedImage.getHeight()    > 2048){
	        						int sourceWidth  = loadedImage.getWidth();
	        						int sourceHeight = loadedImage.getHeight();		
	        						int inSampleSize = ScalingUtilities.calculateSampleSize(sourceWidth, sourceHeight, mDisplayWidth, mDisplayHeight, ScalingUtilities.ScalingLogic.FIT);		
	        						int newWidth     = sourceWidth  / inSampleSize;
	        						int newHeight    = sourceHeight / inSampleSize;			
	        						loadedImage = Bitmap.createScaledBitmap(loadedImage, newWidth, newHeight, true);
	        					}
	                    	}
	                    	ivImage.setImageBitmap(loadedImage);	 
	                    	// The visibility check stops a second fade if the overlay is already
	                    	// on its way out.
	                    	if(isLast && holder.mLinearProg.getVisibility() == View.VISIBLE){
		                    	final FadeInBitmapDisplayer displayer = new FadeInBitmapDisplayer(1000);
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
                    }

                    @Override
                    public void onLoadingCancelled() {
                    }
                });
            // Rows are appended in index order, so the badge numbers match the photo order.
            holder.mLinear_MarketImages.addView(marketImageView);	
        }

        // The avatar uses the same rounded, colour-framed options as the wall posts, ARGB_8888
        // included.
        int profileColor = Utils.userProfilePoweredColor(mData.powered);
        DisplayImageOptions profileOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.menu_profile_sm_2)
		.showImageForEmptyUri(R.drawable.menu_profile_sm_2)
		.cacheInMemory()
		.cacheOnDisc()					
		.displayer(new RoundedBitmapDisplayer(mContext, profileColor, 4))
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.build();
        mImageLoader.displayImage(mData.mem_pic, holder.mIv_Profile, profileOptions);
        
        holder.mViewComment.setSelected(true);
        holder.mTv_comment.setTextColor(mContext.getResources().getColor(android.R.color.white));
        holder.mIv_comment_underline.setVisibility(View.VISIBLE);
        holder.mTv_comment_count.setTextColor(mContext.getResources().getColor(android.R.color.white));
        holder.mTv_CommentEmpty.setText(mContext.getString(R.string.text_firstcomment));
        
        holder.mViewScrapper.setSelected(false);
        holder.mTv_scrapper.setTextColor(mContext.getResources().getColor(android.R.color.black));
        holder.mIv_scrapper_underline.setVisibility(View.GONE);
        holder.mTv_scrapper_count.setTextColor(mContext.getResources().getColor(R.color.abs__background_holo_dark));
        holder.mTv_scrapper_count.setText(String.valueOf(mData.scrap_count));

        // Comment paging restarts at 1 before fetching this page's comments.
        setmCurrentPageforComment(1);
        CommentAsyncTask commenttask = new CommentAsyncTask(position, false);
        commenttask.execute();        
	}
	
	/**
	 * Called with a page position and the new scrap state; it writes the flag to the AllCard and
	 * to the wrapped post object, then stores the item back in mResources.
	 */
	@Override
    public void scrapped(final int id, final boolean isScrapped){
        final AllCard data = (AllCard)mResources.get(id);
        
        // The outer flag drives the scrapped icon when a page is next inflated; the inner flag
        // drives the icons the type bindings set.
        data.scrapped = isScrapped;
        
        switch(data.type){
        	case 0:
        		Street street = (Street)data.obj; 
        		street.scrapped = isScrapped;
        		
                // Only street pages are refreshed on screen here; every cached page whose holder
                // matches this street_idx gets new icons and the current scrap_count.
                for (Map.Entry<Integer, View> entry : mTempList.entrySet()) {
                	View view = entry.getValue();
                	final ViewHolder holder = (ViewHolder)view.getTag();
                	// Holders of other page types keep the default mStreetIdx of 0, so only a
                	// street with idx 0 could also match them.
                	if(street.street_idx == holder.mStreetIdx){
        	            if(street.scrapped){
        	                holder.mIv_Scrapped.setImageDrawable(mContext.getResources().getDrawable(R.drawable.detail_scrapped_p));
        	                holder.mIv_scrap_count.setImageDrawable(mContext.getResources().getDrawable(R.drawable.st_fashion_detail_like_p));
        	            }else{
        	                holder.mIv_Scrapped.setImageDrawable(mContext.getResources().getDrawable(R.drawable.detail_scrapped_n));
        	                holder.mIv_scrap_count.setImageDrawable(mContext.getResources().getDrawable(R.drawable.st_fashion_detail_like_n));
        	            }	
        	            holder.mTv_scrap_count.setText(String.valueOf(street.scrap_count));
                	}	
                }	
        		
        		data.setObj(street);
        		break;
        	// For the other types only the model changes; their page widgets are not touched here.
        	case 1:
        		Fashionwall fashionwall = (Fashionwall)data.obj; 
        		fashionwall.scrapped = isScrapped;
        		data.setObj(fashionwall);
        		break;
        	case 2:
        		Freewall freewall = (Freewall)data.obj; 
        		freewall.scrapped = isScrapped;
        		data.setObj(freewall);
        		break;
        	case 3:
        		MyCoordi myCoordi = (MyCoordi)data.obj; 
        		myCoordi.scrapped = isScrapped;
        		data.setObj(myCoordi);
        		break;
        	case 4:
        		AvsB avsb = (AvsB)data.obj; 
        		avsb.scrapped = isScrapped;
        		data.setObj(avsb);
        		break;
        	case 5:
        		Market market = (Market)data.obj; 
        		market.scrapped = isScrapped;
        		data.setObj(market);
        		break;		
        }
        
        // The same AllCard object is stored again at its position.
        mResources.set(id, data);
    }
	
	
	
	
    /**
     * Handles the reply to a sold-out request; the item, its Market and the holder are captured
     * when the request is made.
     */
    private class SoldOutPostListener implements RequestAsyncTask.PostexcuteListener{
		private AllCard allcard;
		private Market data; 
    	private ViewHolder holder;
    	private int id;
    	
		/**
		 * The constructor reads mResources at once, so the id must be a valid position holding a
		 * Market item.
		 */
		public SoldOutPostListener(ViewHolder holder, int id) {
			this.holder = holder;
			this.id = id;
	        this.allcard = (AllCard)mResources.get(this.id);
	        data = (Market)allcard.obj;
		}

		@Override
		public void onpreexecute() {
		}
		
		@Override
		public void postexcute(String result) {
            Utils.Log("MARKET SOLDOUT RESC=" + result);
            // The raw reply is turned into a message by Utils.ServerResponseToastMessage;
            // "RESP_003" counts as success.
            final String message = Utils.ServerResponseToastMessage(mContext, result);
            if(message.equals("RESP_003")){
            	
                // On success the item is marked with used "2", and its icon switches to sold out
                // with no click action.
                data.used = "2";
                holder.mIv_Soldout.setOnClickListener(null);
                holder.mIv_Soldout.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fleamarket_soldout_bt));	
                //sell -> soldout 
                final DiscCacheAware discCache = ImageLoader.getInstance().getDiscCache();
                // The disk cache file for the thumbnail is deleted, and the model's thumb URL
                // changes from .jpg to .png, e.g. "x.jpg" becomes "x.png".
                final File file = discCache.get(data.thumb);
                if(file.exists()){
                	file.delete();
                	data.thumb = data.thumb.replace(".jpg", ".png");
                }
            	// The updated Market goes back into its AllCard at the same position.
            	allcard.setObj(data);
            	mResources.set(id, allcard);	
            	
            	//MUST BE INITIALIZE
                mServerConnCount = 0;

            }else{
                Utils.Log("mServerConnCount = " + mServerConnCount);
                // Failed replies retry while the shared counter is below 3; from a start of 0 that
                // is three retries after the first attempt, and then a dialog is shown.
                if(mServerConnCount == 3){
                	String text_resource = message;
                	if(!NetworkCheck.IsNetworkAvailable(mContext)){
                		text_resource = mContext.getString(R.string.text_NetworkFailed);
               		}
                	final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                	builder.setPositiveButton(R.string.text_re_request, OkListener);
                	builder.setNegativeButton(android.R.string.cancel, null);
                	builder.setMessage(text_resource);
                	builder.show();
                }else{
                	// Each retry goes through soldoutupdate, so the confirmation dialog appears
                	// again before the request is sent.
                	mServerConnCount++;
                	soldoutupdate(id);
                }
            }

            // After any reply the comment field loses focus and the keyboard is hidden.
            if(holder.mEt_input_comment.isFocused()){
            	holder.mEt_input_comment.clearFocus();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(holder.mEt_input_comment.getWindowToken(), 0);
            }
		}
		
		/**
		 * The dialog's re-request button resets the shared counter and starts the confirmation
		 * again.
		 */
		private DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
                mServerConnCount = 0;
                soldoutupdate(id);
			}
		};
		
		@Override
		public String doinbackground(String result) {
            // The request URL is passed to HttpConnect.checkServer, and its string result reaches
            // postexcute.
            return HttpConnect.checkServer(result);
		}
    }
    
    /**
     * Asks for confirmation and, on OK, sends the sold-out request for the market item at this
     * position.
     */
    private void soldoutupdate(final int id){
    	final AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);  
    	dialog.setMessage("판매완료하시겠습니까?");  
    	dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {  
	    public void onClick(DialogInterface dialog, int which) {  
            // The item and its page are read when OK is pressed, so the page must still be in
            // mTempList.
            AllCard allcard = (AllCard)mResources.get(id);
            Market data = (Market)allcard.obj; 
            View view  = mTempList.get(id);
            ViewHolder holder = (ViewHolder)view.getTag(); 
            // An idx of -1 marks an item with no server id, and then no request is sent.
            if(data.idx != -1){
				String cid = String.valueOf(data.idx);	
				// The request sends the UPD_MARKET_SOLDOUT command with the item's idx to the
				// configured server host.
				String url = String.format("http://" + Utils.SERVER_HOST + ":25110/Style.jsp?COMMAND=UPD_MARKET_SOLDOUT&IDX=%s", cid);
                RequestAsyncTask task = new RequestAsyncTask((Activity)mContext, new SoldOutPostListener(holder, id));
                task.execute(url);
                Utils.Log("MARKET SOLDOUT URL=" + url);
            }
	    		  
            }  
        });  
    	dialog.setNegativeButton("CANCEL", null);  
    	dialog.show();  
    }
    
	/**
	 * Checks the login first; a logged-in user's rating for the tagged position goes to
	 * ratingupdate.
	 */
	View.OnClickListener mRatingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	    	UserInfo mUserInfo = UserSession.restore((Activity)mContext);
	    	if(mUserInfo.email == null){
	    		Utils.getStartActivity((Activity)mContext, LoginActivity.class, false);
	    		((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	    	}else{
                final Integer id = (Integer) v.getTag();
                ratingupdate(id);
	    	}
		}
	};
    
	/**
	 * Sends the current star value for a my coordi post, refusing the user's own post, and locks
	 * the bar for non-admins once the server accepts the rating.
	 */
	private void ratingupdate(final int id){
		final UserInfo userInfo = cm.getmUserInfo();
        final AllCard allcard = (AllCard)mResources.get(id);
        final MyCoordi data = (MyCoordi)allcard.obj; 
        // The page must be in mTempList because the star value is read from its rating bar.
        final View row  = mTempList.get(id);
        final ViewHolder holder = (ViewHolder)row.getTag(); 
        
        // An idx of -1 sends nothing.
        if(data.idx != -1){
        	// When the user's mid equals the post's mid, a toast explains that users cannot rate
        	// their own post.
        	if(userInfo.mid.equals(data.mid)){
        		// One Toast is created and then reused with new text, so repeated taps do not
        		// stack toasts.
        		if(mToast == null){
        			mToast = Toast.makeText(mContext, mContext.getString(R.string.text_not_rating_mymid), Toast.LENGTH_SHORT);
        		}else{
        			mToast.setText(mContext.getString(R.string.text_not_rating_mymid));
        		}
                mToast.show();
        	}else{
				String cid = String.valueOf(data.idx);	
				String mid = userInfo.mid;
				
		        // The value sent is the bar's rating after Utils.ConvertRatingToServer.
		        final int rating = Utils.ConvertRatingToServer(holder.mRatingBar.getRating());		        
		        // The request carries the user's mid, category "011", the post idx and the
		        // converted rating.
		        String url = String.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=INS_POINT_MYCOORDI&MID=%s&CATE=%s&CID=%s&POP=%s", mid, "011", cid, String.valueOf(rating));
		        RequestAsyncTask task = new RequestAsyncTask((Activity)mContext, new RequestAsyncTask.PostexcuteListener() {
		        	private DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
			                mServerConnCount = 0;
			                ratingupdate(id);
						}
					};
		        	
					@Override
					public void onpreexecute() {
					}
					@Override
					public void postexcute(String result) {
						Utils.Log("MYCOORDI COMMENT RESP=" + result);
			            final String message = Utils.ServerResponseToastMessage(mContext, result);
			            if(message.equals("RESP_003")){
			        		UserInfo userinfo = cm.getmUserInfo();
			        		//ADMIN PART
			            	if(!userinfo.usertype.equals("ADM")){
				                // After a successful rating a non-admin's bar becomes
				                // display-only, the submit icon is hidden and parti becomes 1, so
				                // later binds keep it locked.
				                holder.mRatingBar.setIsIndicator(true);
				                holder.mIv_Rating.setVisibility(View.GONE);
				                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.mTv_Rating_count.getLayoutParams();
				                params.weight = 0.f;
				                data.parti = 1;
			            	}
			                // The total grows by the value sent, and the total text is rebuilt
			                // from it.
			                data.total += rating;
			            	allcard.setObj(data);
			            	mResources.set(id, allcard);
			            	mServerConnCount = 0;
                            holder.mTv_Rating_Totalcount.setText(String.format(mContext.getResources().getString(R.string.text_mycoordi_totalscore), String.valueOf(data.total)));
			            }else{
			                Utils.Log("mServerConnCount = " + mServerConnCount);
			                // Failures retry until the shared counter reaches 3; then a dialog
			                // offers to resend, with the counter reset.
			                if(mServerConnCount == 3){
			                	String text_resource = message;
			                	if(!NetworkCheck.IsNetworkAvailable(mContext)){
			                		text_resource = mContext.getString(R.string.text_NetworkFailed);
			               		}
			                	final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			                	builder.setPositiveButton(android.R.string.ok, OkListener);
			                	// Cancel resets the counter and shows the submit icon again so the
			                	// user can retry later.
			                	builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										mServerConnCount = 0;
										holder.mIv_Rating.setVisibility(View.VISIBLE);
									}
								});
			                	builder.setMessage(text_resource);
			                	builder.show();
			                }else{
			                	// Each automatic retry reads the rating bar again, so a value
			                	// changed in the meantime is what gets sent.
			                	mServerConnCount++;
			                	ratingupdate(id);
			                }
			            }
					}
					
					private float getAvgScore(float pop_avg, int people){
						float totleScore = (pop_avg * people);
						totleScore += rating;			
						return totleScore / (float)(people + 1);
					}
					@Override
					public String doinbackground(String result) {
			            return HttpConnect.checkServer(result);
					}
		        });
		        task.execute(url);
		        Utils.Log("POP_UPDATE_URL=" + url);
        	}
        }
	}
	
    /**
     * Drops a trailing ".0" and adds the point suffix, e.g. 3.0 becomes "3" and 3.5 stays "3.5".
     */
    private String UITextRating(float rating){
		String result;
    	// The cut is made at the first ".0" found in the float's string form.
    	final int s_index = String.valueOf(rating).indexOf(".0");
    	if(s_index != -1){
    		result = String.valueOf(rating).substring(0, s_index);
    	}else{
    		result = String.valueOf(rating);
    	}
    	return result+"점";
    }
	
	
    
    /**
     * Only street pages attach this listener, because it casts the tagged item to Street to get
     * the image URL.
     */
    View.OnClickListener mBtnShareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            final Integer id = (Integer) v.getTag();
            final AllCard allcard = (AllCard)mResources.get(id);
            final Street street = (Street)allcard.obj; 
            shareupdate(street.image);
		}
	};
    
	/**
	 * Shares the disk-cached copy of an image through the system chooser; if the image is not in
	 * the disk cache, nothing happens.
	 */
	public void shareupdate(String imageUrl){
        //GET CACHED IMAGE FILE
        final DiscCacheAware discCache = ImageLoader.getInstance().getDiscCache();
        // Looks up the cache file for the URL; the image has to be cached on disk already for it
        // to exist.
        final File file = discCache.get(imageUrl);

        // The file is shared as image/jpeg with a file URI as the stream extra.
        if(file.exists()){
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);  
            intent.setType("image/jpeg");  
            intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));  
            mContext.startActivity(Intent.createChooser(intent, "Share"));   
        }
	}

	/**
	 * Does nothing; it lets views such as the empty street detail row be clickable with no action.
	 */
	@Override
	public void onClick(View v) {
	}

	/**
	 * Styles the A and B like buttons and sets their listeners from the post's vote flags, and
	 * returns whether the viewer may still vote; an admin always gets true.
	 */
	public boolean isABLikeInit(final AvsB avsb, final int position, final ViewHolder holder, final UserInfo userinfo) {
        boolean isDoubleTap;
		// Once A has been voted, A is highlighted, B greyed and both listeners cleared; A is
		// checked first, so if both flags are 1 the A style wins.
		if(avsb.a_parti == 1 && !userinfo.usertype.equals("ADM")){
        	isDoubleTap = false;
			holder.btn_alike.setBackgroundColor(mContext.getResources().getColor(R.color.writing_cropline));
			holder.btn_blike.setBackgroundColor(mContext.getResources().getColor(R.color.Gray_Thick_Color4));
			holder.mA_text.setBackgroundColor(mContext.getResources().getColor(R.color.writing_cropline));
			holder.mB_text.setBackgroundColor(mContext.getResources().getColor(R.color.Gray_Thick_Color4));
			holder.btn_alike.setOnClickListener(null);
			holder.btn_blike.setOnClickListener(null);
		}else if(avsb.b_parti == 1 && !userinfo.usertype.equals("ADM")){
        	// Once B has been voted, the mirror styling applies and both listeners are cleared.
        	isDoubleTap = false;
			holder.btn_alike.setBackgroundColor(mContext.getResources().getColor(R.color.Gray_Thick_Color4));
			holder.btn_blike.setBackgroundColor(mContext.getResources().getColor(R.color.writing_cropline));
			holder.mA_text.setBackgroundColor(mContext.getResources().getColor(R.color.Gray_Thick_Color4));
			holder.mB_text.setBackgroundColor(mContext.getResources().getColor(R.color.writing_cropline));
			holder.btn_alike.setOnClickListener(null);
			holder.btn_blike.setOnClickListener(null);
		}else{
        	// With no vote yet, both buttons get the like background and listeners that send the
        	// like for the given position.
        	isDoubleTap = true;
			holder.btn_alike.setTag(position);
			holder.btn_alike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    final Integer id = (Integer) v.getTag();
	            	a_like_update(id);
				}
			});
			holder.mA_text.setBackgroundColor(mContext.getResources().getColor(R.color.Gray_Thick_Color4));
	    	holder.btn_alike.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.background_avsb_like));
			holder.btn_blike.setTag(position);
			holder.btn_blike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    final Integer id = (Integer) v.getTag();
	            	b_like_update(id);
				}
			});
			holder.mB_text.setBackgroundColor(mContext.getResources().getColor(R.color.Gray_Thick_Color4));
			holder.btn_blike.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.background_avsb_like));
        }
		
		return isDoubleTap;
	}
	
	
	/**
	 * Sends a like for side A of the A vs B post at this position and, on success, raises the
	 * count, marks A as voted and restyles the buttons.
	 */
	private void a_like_update(final int id){
		final UserInfo userInfo = cm.getmUserInfo();
        final AllCard allcard = (AllCard)mResources.get(id);
        final AvsB mData = (AvsB)allcard.obj; 
        final View view  = mTempList.get(id);
        final ViewHolder holder = (ViewHolder)view.getTag();

        // An idx of -1 sends nothing.
        if(mData.idx != -1){
	        	String mid = userInfo.mid;
				String cid = String.valueOf(mData.idx);
				// Side A is sent as category "007", and side B as "008" in b_like_update.
				String url = String.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=INS_LIKE&CATE=%s&MID=%s&CID=%s", "007", mid, cid);
	            RequestAsyncTask task = new RequestAsyncTask((Activity)mContext, new RequestAsyncTask.PostexcuteListener() {
					
					@Override
					public void onpreexecute() {
					}
					@Override
					public String doinbackground(String result) {
			            return HttpConnect.checkServer(result);
					}
					
					@Override
					public void postexcute(String result) {
						Utils.Log("A RESC = " + result);
			            final String message = Utils.ServerResponseToastMessage(mContext, result);
			            // "RESP_003" from the message mapper counts as success.
			            if(message.equals("RESP_003")){
				            Utils.setToastAnimation(holder.mIv_a_like, 1000);
			            	// The count is raised locally rather than read back from the server.
			            	mData.a_likecount++;
			            	mData.a_parti = 1;
			            	allcard.setObj(mData);
			            	mResources.set(id, allcard);	
			            	holder.a_likecount.setText(String.valueOf(mData.a_likecount));
			            	// Restyling with a_parti at 1 clears the button listeners, so the
			            	// viewer cannot vote again without a rebind.
			            	isABLikeInit(mData, id, holder, userInfo);
			            	mServerConnCount = 0;
						}else{
			                Utils.Log("mServerConnCount = " + mServerConnCount);
			                // Failures retry until the shared counter reaches 3; then an OK-only
			                // dialog is shown and the counter reset, so a later failure starts
			                // fresh.
			                if(mServerConnCount == 3){
			                	String text_resource = message;
			                	if(!NetworkCheck.IsNetworkAvailable(mContext)){
			                		text_resource = mContext.getString(R.string.text_NetworkFailed);
			               		}
			                	final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			                	builder.setPositiveButton(android.R.string.ok, null);
			                	builder.setMessage(text_resource);
			                	// The counter is reset before the dialog appears, since its OK
			                	// button does not resend.
			                	mServerConnCount = 0;
			                	builder.show();
			                }else{
			                	mServerConnCount++;
			                	a_like_update(id);
			                }
			            }
			        }

					private DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
			                mServerConnCount = 0;
			                a_like_update(id);
						}
					};
				});
	            task.execute(url);
	            Utils.Log("A URL = " + url);
	        }
	}
	
	/**
	 * Mirrors a_like_update for side B: success raises b_likecount, sets b_parti and restyles the
	 * buttons.
	 */
	private void b_like_update(final int id){
		final UserInfo userInfo = cm.getmUserInfo();
        final AllCard allcard = (AllCard)mResources.get(id);
        final AvsB mData = (AvsB)allcard.obj; 
        final View view  = mTempList.get(id);
        final ViewHolder holder = (ViewHolder)view.getTag();
        if(mData.idx != -1){
	            String mid = userInfo.mid;
				String cid = String.valueOf(mData.idx);
				// Category "008" marks a side B like in the same INS_LIKE command.
				String url = String.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=INS_LIKE&CATE=%s&MID=%s&CID=%s", "008", mid, cid);
	            RequestAsyncTask task = new RequestAsyncTask((Activity)mContext, new RequestAsyncTask.PostexcuteListener() {
					private DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
			                mServerConnCount = 0;
			                b_like_update(id);
						}
					};
					
					@Override
					public void onpreexecute() {
					}
					@Override
					public String doinbackground(String result) {
			            return HttpConnect.checkServer(result);
					}
					
					@Override
					public void postexcute(String result) {
			            Utils.Log("B RESC = " + result);
			            final String message = Utils.ServerResponseToastMessage(mContext, result);
			            // On success the B like animation plays and isABLikeInit disables further
			            // voting for non-admins.
			            if(message.equals("RESP_003")){
				            Utils.setToastAnimation(holder.mIv_b_like, 1000);
			            	mData.b_likecount++;
			            	mData.b_parti = 1;
			            	allcard.setObj(mData);
			            	mResources.set(id, allcard);
			            	holder.b_likecount.setText(String.valueOf(mData.b_likecount));
			            	isABLikeInit(mData, id, holder, userInfo);
			            	mServerConnCount = 0;
						}else{
			                Utils.Log("mServerConnCount = " + mServerConnCount);
			                if(mServerConnCount == 3){
			                	String text_resource = message;
			                	if(!NetworkCheck.IsNetworkAvailable(mContext)){
			                		text_resource = mContext.getString(R.string.text_NetworkFailed);
			               		}
			                	final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			                	builder.setPositiveButton(android.R.string.ok, null);
			                	builder.setMessage(text_resource);
			                	mServerConnCount = 0;
			                	builder.show();
			                }else{
			                	mServerConnCount++;
			                	b_like_update(id);
			                }
			            }
			        }
				});
	            task.execute(url);
	            Utils.Log("B URL = " + url);
	        }
	}

	/**
	 * Overrides the base hook by reporting RESULT_OK to the caller, closing this activity and
	 * sliding it out to the right.
	 */
	@Override
	void removepost() {
		((Activity)mContext).setResult(Activity.RESULT_OK);
		((Activity)mContext).finish();
		((Activity)mContext).overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}

    /**
     * Per-page references; only the fields for the page's type are filled and the rest stay null,
     * while the profile, comment, tab and progress widgets used above come from
     * CommunityViewHolder.
     */
    private class ViewHolder extends CommunityViewHolder{
		ImageView mImageView;
		TextView mTv_UserArea;
        
        ImageView mIv_detail_count;
        TextView mTv_detail_count;
        ImageView mIv_scrap_count;
        TextView mTv_scrap_count;
        
        ImageView mIv_Rating;
        ImageView mIv_Share;
        LinearLayout mLl_Detail;
        LinearLayout mLl_Scrap;
        LinearLayout mLl_Share;
        
        
        ImageView mIv_ability;
        LinearLayout mLinear_MarketImages;
        ImageView mIv_Soldout;
        
        /**
         * Set only by the street binding; scrapped() matches it against street_idx to find pages
         * to refresh.
         */
        int mStreetIdx;
        
        TextViewAritaM tv_title_n;
        TextViewAritaM tv_contact_n;
        TextViewAritaM tv_desc_n;
    	TextViewAritaM tv_amount;
    	TextViewAritaM tv_contact;
    	TextViewAritaM tv_title;
		
    	/**
    	 * The A and B frames are resized after each image loads to match the scaled bitmap.
    	 */
    	RelativeLayout relative_a_image;
		ImageView a_imageView;
		TextView a_text;
		ImageView mIv_a_like;
		LinearLayout btn_alike;
		TextView a_likecount;
		LinearLayout mA_text;
		
    	RelativeLayout relative_b_image;
		ImageView b_imageView;
		TextView b_text;
		ImageView mIv_b_like;
		LinearLayout btn_blike;
		TextView b_likecount;
		LinearLayout mB_text;
		
		/**
		 * Rating widgets exist only on my coordi pages; ratingupdate reads the bar's value and
		 * then locks it.
		 */
		RatingBar mRatingBar;
		LinearLayout mLinaer_Rating_total;
		TextView mTv_Rating_Totalcount;
		TextView mTv_Rating_count;
    }

}
