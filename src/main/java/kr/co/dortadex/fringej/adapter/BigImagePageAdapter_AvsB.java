/*
 * Shows a pager of A-versus-B posts, where each page holds two images, the author's profile, one
 * like button per side, scrap and comment tabs, and a comment list. instantiateItem inflates and
 * binds a page through an AvsBViewHolder. It stores the page view in mTempList by position, so
 * later like requests can find that page's holder, and then starts comment loading through the
 * base class. A like goes through a_like_update or b_like_update, which send the request with
 * RequestAsyncTask and update the AvsB held in mResources. Both then redraw the buttons with
 * isABLikeInit, which also decides whether the page still accepts likes. mResources, mTempList,
 * mImageLoader and the retry counter mServerConnCount are inherited and shared by every page and
 * both like paths.
 */
package kr.co.dortadex.fringej.adapter;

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
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import kr.co.dortadex.fringej.ImageDetailActivity_AvsB;
import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.dialog.ImageDialog;
import kr.co.dortadex.fringej.holder.CommunityViewHolder;
import kr.co.dortadex.fringej.model.AvsB;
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

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.TextView;

/**
 * Specialises the shared detail-page adapter for AvsB items; every page is built from its own
 * inflated layout and holder, and no views are recycled between pages.
 */
public class BigImagePageAdapter_AvsB extends BigImagePageAdapter {

	private static final String TAG = "BigImagePageAdapter_AvsB";

	// Keeps the pager from intercepting touches on the comment and scrap controls
	private View.OnTouchListener mNoTouchMoveListener = new View.OnTouchListener() {
		// Returns false so the touched view still handles the event itself. Any exception, such as
		// the cast failing when the context is not an ImageDetailActivity_AvsB, is ignored and the
		// touch simply proceeds.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				((ImageDetailActivity_AvsB) mContext).getmPager()
						.requestDisallowInterceptTouchEvent(true);
			} catch (Exception e) {
			}
			return false;
		}
	};

	public BigImagePageAdapter_AvsB(Context context,
			ArrayList fileList, int width, int height) {
		// The first argument "005" is handed to the base adapter as given.
		super("005", context, fileList, width, height);
	}

	@Override
	public int getCount() {
		// One page per entry in mResources, including entries that are null and produce no view.
		return mResources.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) {
		// The base cleanup runs first; a null page object stops after it, because there are no
		// image views to look up.
		super.destroyItem(container, position, obj);
		if (obj == null) {
			return;
		}

		// Pending loads for both images are cancelled, so a download that finishes late is not
		// drawn into a page the pager has already removed.
		FrameLayout fl = (FrameLayout) obj;
		ImageView a_imageView = (ImageView) fl.findViewById(R.id.a_imageView);
		mImageLoader.cancelDisplayTask(a_imageView);

		ImageView b_imageView = (ImageView) fl.findViewById(R.id.b_imageView);
		mImageLoader.cancelDisplayTask(b_imageView);
	}

	@Override
	public View instantiateItem(ViewGroup container, final int position) {

		// A fresh holder is made for every page; it is attached to the view below and read back
		// later by the like updates.
		final AvsBViewHolder holder = new AvsBViewHolder();

		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;

		// The view is inflated without attaching it, and it is added to the container only at the
		// end, once its data is known not to be null.
		view = mInflater.inflate(R.layout.image_detail_pager_base_avsb,
				container, false);

		holder.relative_a_image = (RelativeLayout) view
				.findViewById(R.id.relative_a_image);
		holder.relative_b_image = (RelativeLayout) view
				.findViewById(R.id.relative_b_image);
		holder.btn_alike = (LinearLayout) view.findViewById(R.id.btn_alike);
		holder.btn_blike = (LinearLayout) view.findViewById(R.id.btn_blike);
		holder.a_text = (TextView) view.findViewById(R.id.a_text);
		holder.b_text = (TextView) view.findViewById(R.id.b_text);
		holder.a_likecount = (TextView) view.findViewById(R.id.a_likecount);
		holder.b_likecount = (TextView) view.findViewById(R.id.b_likecount);
		holder.a_imageView = (ImageView) view.findViewById(R.id.a_imageView);
		holder.b_imageView = (ImageView) view.findViewById(R.id.b_imageView);

		holder.mLinearProg = (LinearLayout) view.findViewById(R.id.linear_prog);
		holder.scrollView = (BigImagePageScrollView) view
				.findViewById(R.id.scrollView);

		holder.profileView = view.findViewById(R.id.view_profile);

		holder.mIv_Profile = (ImageView) holder.profileView
				.findViewById(R.id.iv_profile);
		holder.mTv_UserId = (TextView) holder.profileView
				.findViewById(R.id.user_id);
		holder.mIv_UserLevel = (ImageView) holder.profileView
				.findViewById(R.id.user_level);
		holder.mIv_UserPowered = (ImageView) holder.profileView
				.findViewById(R.id.user_powered);
		holder.mTv_UserDate = (TextView) holder.profileView
				.findViewById(R.id.user_date);
		holder.mTv_UserDescription = (TextView) holder.profileView
				.findViewById(R.id.user_description);
		holder.mIv_UserDelete = (ImageView) holder.profileView
				.findViewById(R.id.user_delete);

		holder.mViewScrapper = view.findViewById(R.id.view_scrapper);
		holder.mTv_scrapper = (TextView) holder.mViewScrapper
				.findViewById(R.id.tv_text);
		holder.mIv_scrapper_underline = (ImageView) holder.mViewScrapper
				.findViewById(R.id.iv_underline);
		holder.mTv_scrapper_count = (TextView) holder.mViewScrapper
				.findViewById(R.id.tv_count);

		holder.mViewComment = view.findViewById(R.id.view_comment);
		holder.mTv_comment = (TextView) holder.mViewComment
				.findViewById(R.id.tv_text);
		holder.mIv_comment_underline = (ImageView) holder.mViewComment
				.findViewById(R.id.iv_underline);
		holder.mTv_comment_count = (TextView) holder.mViewComment
				.findViewById(R.id.tv_count);

		holder.bottomcommentLayout = (RelativeLayout) view
				.findViewById(R.id.relativebottom);
		holder.mEt_input_comment = (CustomCommentEditText) holder.bottomcommentLayout
				.findViewById(R.id.et_input_comment);
		holder.mBtn_upload_comment = (TextView) holder.bottomcommentLayout
				.findViewById(R.id.tv_upload_comment);

		holder.mLinear_scrap = (LinearLayout) view
				.findViewById(R.id.linear_scrap);

		holder.mList_comment = (ListView) view.findViewById(R.id.list_comment);
		holder.mTv_CommentEmpty = (TextView) view
				.findViewById(android.R.id.empty);
		holder.mIv_Scrapped = (ImageView) view.findViewById(R.id.iv_scrapped);
		holder.mIv_ScrapToast = (ImageView) view
				.findViewById(R.id.iv_scrapToast);
		holder.mIv_a_like = (ImageView) view.findViewById(R.id.iv_a_like);
		holder.mIv_b_like = (ImageView) view.findViewById(R.id.iv_b_like);

		holder.mPrev_comment = (ImageView) view
				.findViewById(R.id.prev_comment);
		holder.mNext_comment = (ImageView) view
				.findViewById(R.id.next_comment);
		holder.mNext_detail_line = (LinearLayout) view
				.findViewById(R.id.next_detail_line);

		holder.mA_text = (LinearLayout) view.findViewById(R.id.A_text);
		holder.mB_text = (LinearLayout) view.findViewById(R.id.B_text);

		// a_like_update and b_like_update read this tag back from the view stored in mTempList, so
		// it must be set before any like can be sent.
		view.setTag(holder);

		// Each control that needs its own horizontal gestures or scrolling stops the pager from
		// stealing the touch; each listener still returns false.
		holder.mViewComment.setOnTouchListener(mNoTouchMoveListener);
		holder.mViewScrapper.setOnTouchListener(mNoTouchMoveListener);

		View commentField = view.findViewById(R.id.commentwrite_textfield);
		commentField.setOnTouchListener(mNoTouchMoveListener);

		holder.mTv_CommentEmpty.setOnTouchListener(mNoTouchMoveListener);
		holder.mLinear_scrap.setOnTouchListener(mNoTouchMoveListener);
		holder.mPrev_comment.setOnTouchListener(mNoTouchMoveListener);
		holder.mNext_comment.setOnTouchListener(mNoTouchMoveListener);

		holder.mList_comment.setOnTouchListener(mNoTouchMoveListener);

		// Both image frames start at a 3:2 box the width of the display before any bitmap arrives;
		// for example, a display 1080 wide gives 1080 by 720.
		int width = mDisplayWidth;
		int height = (int) (mDisplayWidth / 1.5);

		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) holder.relative_a_image
				.getLayoutParams();
		llp.width = width;
		llp.height = height;

		llp = (LinearLayout.LayoutParams) holder.relative_b_image
				.getLayoutParams();
		llp.width = width;
		llp.height = height;

		// The progress indicator stays visible until the image callbacks fade it out.
		holder.mLinearProg.setVisibility(View.VISIBLE);

		// Page position is stored as the tag on each control, so listeners shared across pages can
		// tell which item was touched.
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

		// The scrap icon passes its page position to scrapupdate in the base class.
		holder.mIv_Scrapped.setTag(position);
		holder.mIv_Scrapped.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Integer id = (Integer) v.getTag();
				scrapupdate(id);
			}
		});

		ViewGroup.LayoutParams vgparams = UtilSize.getProfileSize(mContext,
				holder.mIv_Profile, mDisplayWidth, mDisplayHeight, 7.0F);
		holder.mIv_Profile.setLayoutParams(vgparams);

		holder.mViewScrapper.setOnClickListener(mViewScrapper_onClickListener);
		holder.mViewComment.setOnClickListener(mViewComment_onClickListener);

		// mResources is an untyped list, so each entry is cast to AvsB here and again in every
		// method that reads it.
		final AvsB avsb = (AvsB) mResources.get(position);

		// With no data the method returns null and adds nothing to the container or to mTempList.
		if (avsb == null) {
			Utils.Log("BigImage AvsB is null");
			view = null;
		} else {
			// If the signed-in email equals the post's userid, the delete icon is shown and the
			// scrap icon hidden; other users see the scrap icon. User type "ADM" also shows the
			// delete icon. With no user, only the scrap icon is shown.
			final UserInfo userinfo = cm.getmUserInfo();
			if (userinfo != null) {
				if (!TextUtils.isEmpty(userinfo.email)
						&& userinfo.email.equals(avsb.userid)) {
					holder.mIv_UserDelete.setVisibility(View.VISIBLE);
					holder.mIv_Scrapped.setVisibility(View.GONE);
				} else {
					holder.mIv_Scrapped.setVisibility(View.VISIBLE);
				}
				if (!TextUtils.isEmpty(userinfo.usertype)
						&& userinfo.usertype.equals("ADM")) {
					holder.mIv_UserDelete.setVisibility(View.VISIBLE);
				}
			} else {
				holder.mIv_UserDelete.setVisibility(View.GONE);
				holder.mIv_Scrapped.setVisibility(View.VISIBLE);
			}

			// An empty caption leaves the text from the layout in place.
			if (!TextUtils.isEmpty(avsb.a_text)) {
				holder.a_text.setText(avsb.a_text);
			}

			if (!TextUtils.isEmpty(avsb.b_text)) {
				holder.b_text.setText(avsb.b_text);
			}

			holder.a_likecount.setText(String.valueOf(avsb.a_likecount));
			holder.b_likecount.setText(String.valueOf(avsb.b_likecount));

			// An empty level passes resource id 0 and shows no level image; otherwise the level is
			// parsed as an integer and mapped by Utils.getLevel.
			holder.mIv_UserLevel.setImageResource(!TextUtils.isEmpty(avsb.level) ? Utils.getLevel(Integer.parseInt(avsb.level)) : 0);
			holder.mIv_UserPowered.setImageResource(Utils
					.getPowered_Profile(avsb.powered));
			holder.mTv_UserId.setText(Utils
					.getNickName(avsb.usernickname, avsb.userid));
			holder.mTv_UserDate.setText(Utils.getPeriodTimeGenerator(mContext,
					avsb.regdate));
			holder.mTv_UserDescription
					.setText((!TextUtils.isEmpty(avsb.description)) ? avsb.description
							: "");

			// The scrap icon reflects the cached flag; scrapped() keeps that flag current for
			// pages built later.
			if (avsb.scrapped) {
				holder.mIv_Scrapped
						.setImageDrawable(mContext.getResources().getDrawable(
								R.drawable.detail_scrapped_p));
			} else {
				holder.mIv_Scrapped
						.setImageDrawable(mContext.getResources().getDrawable(
								R.drawable.detail_scrapped_n));
			}

			// isABLikeInit both paints the like buttons and reports whether this user may still
			// like. The result is captured for the tap listeners below.
			final boolean isDoubleTap = isABLikeInit(avsb, position, holder,
					userinfo);

			/*****************************************************************
			 * 
			 * 이미지 더블탭하여 like 하는 부분의 처리
			 * 
			 * *******************************************************************/
			final GestureDetector aimageTapGestureDetector = new GestureDetector(
					mContext, new TapGestureListener(position, isDoubleTap) {
						@Override
						public boolean onDoubleTap(MotionEvent e) {
							// The check is run again at tap time, because a like made after the
							// page was built changes a_parti or b_parti and the captured flag
							// alone would be stale. The double tap is consumed whether or not a
							// like is sent.
							if (isDoubleTap() && isABLikeInit(avsb, getId(), holder, userinfo)) {
								a_like_update(getId());
								return true;
							}
							return true;
						}

						@Override
						public boolean onSingleTapConfirmed(MotionEvent e) {
							// A confirmed single tap opens ImageDialog with image A. The dialog is
							// kept in the inherited imd field, and every tap replaces it.
							imd = new ImageDialog(mContext, mImageLoader,
									options, mDisplayWidth, mDisplayHeight);
							imd.setOrientation(mOrientation);
							imd.setImageData(avsb.imageurla);
							imd.show();
							return true;
						}
					});

			final GestureDetector bimageTapGestureDetector = new GestureDetector(
					mContext, new TapGestureListener(position, isDoubleTap) {
						@Override
						public boolean onDoubleTap(MotionEvent e) {
							if (isDoubleTap() && isABLikeInit(avsb, getId(), holder, userinfo)) {
								b_like_update(getId());
								return true;
							}
							return true;
						}

						@Override
						public boolean onSingleTapConfirmed(MotionEvent e) {
							imd = new ImageDialog(mContext, mImageLoader,
									options, mDisplayWidth, mDisplayHeight);
							imd.setOrientation(mOrientation);
							imd.setImageData(avsb.imageurlb);
							imd.show();
							return true;
						}
					});

			// Any click listener is cleared; taps on the image reach the gesture detector only
			// through the touch listener below.
			holder.a_imageView.setOnClickListener(null);
			holder.a_imageView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					/*
					 * 현재 코멘트 입력창이 활성화가 되어 있는 경우 되는 부분
					 */
					if (holder.mEt_input_comment.isFocused()) {
						holder.mEt_input_comment.clearFocus();
						InputMethodManager imm = (InputMethodManager) v
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
					return aimageTapGestureDetector.onTouchEvent(event);
				}
			});

			holder.b_imageView.setOnClickListener(null);
			holder.b_imageView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// As on image A, a tap first drops focus from the comment field and hides the
					// keyboard, then the same event goes to B's detector, whose result says
					// whether it was consumed.
					if (holder.mEt_input_comment.isFocused()) {
						holder.mEt_input_comment.clearFocus();
						InputMethodManager imm = (InputMethodManager) v
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
					return bimageTapGestureDetector.onTouchEvent(event);
				}
			});

			/*****************************************************************
			 * 
			 * 이미지 더블탭하여 like 하는 부분의 끝 처리
			 * 
			 * *******************************************************************/

			mImageLoader.displayImage(avsb.imageurla, holder.a_imageView,
					options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted() {
						}

						@Override
						public void onLoadingFailed(FailReason failReason) {
							// If A fails, the progress is faded and B is still loaded, but without
							// the scaling listener, so B keeps the default 3:2 frame.
							Utils.setVisibleFadeAnimation(holder.mLinearProg,
									1000);
							mImageLoader.displayImage(avsb.imageurlb,
									holder.b_imageView, options);
						}

						@Override
						public void onLoadingComplete(Bitmap loadedImage) {
							// A bitmap narrower than the display takes the first branch and any
							// other takes the final else. Both stretch it to mDisplayWidth by
							// mDisplayWidth/1.5, and the first caps the height at 2048. The aspect
							// ratio is not kept: a 1000 by 1000 image on a 1080 display becomes
							// 1080 by 720.
							if (loadedImage != null) {
								Utils.Log("BigImage loadedImage width = "
										+ loadedImage.getWidth());
								Utils.Log("BigImage loadedImage height = "
										+ loadedImage.getHeight());
								int paramsWidth = 0;
								int paramsHeight = 0;
								if (loadedImage.getWidth() < mDisplayWidth) {
									if ((float) mDisplayWidth
											/ loadedImage.getWidth() > 0.0f) {
										int height = (int) (mDisplayWidth / 1.5);
										if (height >= 2048)
											height = 2048;
										loadedImage = Bitmap.createScaledBitmap(
												loadedImage, mDisplayWidth,
												height, true);
										paramsWidth = mDisplayWidth;
										paramsHeight = height;
									}
								} else if (loadedImage.getWidth() < mDisplayWidth
										&& loadedImage.getWidth() >= 2048) {
									if (loadedImage.getWidth() >= 2048
											|| loadedImage.getHeight() >= 2048) {
										int sampleSize = ScalingUtilities.calculateSampleSize(
												loadedImage.getWidth(),
												loadedImage.getHeight(),
												mDisplayWidth, mDisplayHeight,
												ScalingUtilities.ScalingLogic.FIT);

										int currentWidth = 0, currentHeight = 0;
										currentWidth = loadedImage.getWidth()
												/ sampleSize;
										currentHeight = loadedImage.getHeight()
												/ sampleSize;
										loadedImage = Bitmap.createScaledBitmap(
												loadedImage, currentWidth,
												currentHeight, true);
										paramsWidth = currentWidth;
										paramsHeight = currentHeight;
									}
								} else {
									paramsWidth = mDisplayWidth;
									paramsHeight = (int) (mDisplayWidth / 1.5);
									loadedImage = Bitmap.createScaledBitmap(
											loadedImage, paramsWidth,
											paramsHeight, true);
								}
								// The frame's existing LayoutParams object is changed in place to
								// the final bitmap size before the bitmap is set.
								LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) holder.relative_a_image
										.getLayoutParams();
								llp.width = paramsWidth;
								llp.height = paramsHeight;
								holder.a_imageView.setImageBitmap(loadedImage);

								// B is only requested once A has been handled, so the two
								// downloads run one after another rather than at the same time.
								mImageLoader.displayImage(avsb.imageurlb,
										holder.b_imageView, options,
										new ImageLoadingListener() {

											@Override
											public void onLoadingStarted() {
											}

											@Override
											public void onLoadingFailed(
													FailReason failReason) {
												// If B fails, only the progress indicator is faded;
												// image A stays as it is.
												Utils.setVisibleFadeAnimation(
														holder.mLinearProg,
														1000);
											}

											@Override
											public void onLoadingComplete(
													Bitmap loadedImage) {
												// B is scaled by the same branches as A, giving the
												// same 3:2 stretch to display width.
												if (loadedImage != null) {

													Utils.Log("BigImage loadedImage width = "
															+ loadedImage
																	.getWidth());
													Utils.Log("BigImage loadedImage height = "
															+ loadedImage
																	.getHeight());
													int paramsWidth = 0;
													int paramsHeight = 0;
													if (loadedImage.getWidth() < mDisplayWidth) {
														if ((float) mDisplayWidth
																/ loadedImage
																		.getWidth() > 0.0f) {
															int height = (int) (mDisplayWidth / 1.5);
															if (height >= 2048)
																height = 2048;
															loadedImage = Bitmap
																	.createScaledBitmap(
																			loadedImage,
																			mDisplayWidth,
																			height,
																			true);

															paramsWidth = mDisplayWidth;
															paramsHeight = height;
														}
													} else if (loadedImage
															.getWidth() < mDisplayWidth
															&& loadedImage
																	.getWidth() >= 2048) {
														if (loadedImage
																.getWidth() > 2048
																|| loadedImage
																		.getHeight() > 2048) {
															int sampleSize = ScalingUtilities.calculateSampleSize(
																	loadedImage
																			.getWidth(),
																	loadedImage
																			.getHeight(),
																	mDisplayWidth,
																	mDisplayHeight,
																	ScalingUtilities.ScalingLogic.FIT);
															int currentWidth = 0, currentHeight = 0;
															currentWidth = loadedImage
																	.getWidth()
																	/ sampleSize;
															currentHeight = loadedImage
																	.getHeight()
																	/ sampleSize;
															loadedImage = Bitmap
																	.createScaledBitmap(
																			loadedImage,
																			currentWidth,
																			currentHeight,
																			true);
															paramsWidth = currentWidth;
															paramsHeight = currentHeight;
														}
													} else {
														paramsWidth = mDisplayWidth;
														paramsHeight = (int) (mDisplayWidth / 1.5);
														loadedImage = Bitmap
																.createScaledBitmap(
																		loadedImage,
																		paramsWidth,
																		paramsHeight,
																		true);
													}

													LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) holder.relative_b_image
															.getLayoutParams();
													llp.width = paramsWidth;
													llp.height = paramsHeight;
													holder.b_imageView
															.setImageBitmap(loadedImage);

													// The fade runs only when the indicator is still
													// visible, so a page whose indicator was already
													// hidden is not animated again.
													if (holder.mLinearProg
															.getVisibility() == View.VISIBLE) {
														// Fade out the loading indicator once both images are shown
														FadeInBitmapDisplayer displayer = new FadeInBitmapDisplayer(
																1000);
														displayer
																.animate(
																		holder.mLinearProg,
																		new Animation.AnimationListener() {

																			@Override
																			public void onAnimationStart(
																					Animation animation) {
																			}

																			@Override
																			public void onAnimationEnd(
																					Animation animation) {
																				// Setting GONE when the animation ends removes the
																				// indicator from layout, so it no longer covers the
																				// images or takes touches.
																				holder.mLinearProg
																						.setVisibility(View.GONE);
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
											public void onLoadingCancelled() {
											}
										});
							} else {
								// A null bitmap for A still loads B, but as a plain display
								// without the scaling and progress handling.
								mImageLoader.displayImage(avsb.imageurlb,
										holder.b_imageView, options);
							}
						}

						@Override
						public void onLoadingCancelled() {

						}
					});

			// Profile Image
			int profileColor = Utils.userProfilePoweredColor(avsb.powered);
			// The profile picture is drawn rounded with a border colour chosen from the post's
			// powered value; a missing URL shows the stub drawable.
			DisplayImageOptions profileOptions = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.menu_profile_sm_2)
					.showImageForEmptyUri(R.drawable.menu_profile_sm_2)
					.cacheInMemory().cacheOnDisc()
					.displayer(new RoundedBitmapDisplayer(mContext, profileColor, 4))
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			mImageLoader.displayImage(avsb.mem_pic, holder.mIv_Profile,
					profileOptions);

			// Every page opens with the comment tab selected and the scrapper tab deselected, in
			// matching colours.
			holder.mViewComment.setSelected(true);
			holder.mTv_comment.setTextColor(mContext.getResources().getColor(
					android.R.color.white));
			holder.mIv_comment_underline.setVisibility(View.VISIBLE);
			holder.mTv_comment_count.setTextColor(mContext.getResources()
					.getColor(android.R.color.white));
			holder.mTv_CommentEmpty.setText(mContext
					.getString(R.string.text_firstcomment));
			holder.mViewScrapper.setSelected(false);
			holder.mTv_scrapper.setTextColor(mContext.getResources().getColor(
					android.R.color.black));
			holder.mIv_scrapper_underline.setVisibility(View.GONE);
			holder.mTv_scrapper_count.setTextColor(mContext.getResources()
					.getColor(R.color.abs__background_holo_dark));

			// This is the only place the page is attached, which is why the null-data branch
			// leaves the container untouched.
			container.addView(view);
			Log.d("DEBUG",
					"Heap Size : "
							+ Long.toString(Debug
									.getNativeHeapAllocatedSize()));
			// The like updates look up the page holder by position here, so a like can only be
			// sent for a page that has been instantiated.
			mTempList.put(position, view);
			holder.mTv_scrapper_count.setText(String.valueOf(avsb.scrap_count));
			// Comment paging is reset to page 1 before this position's comments are requested in
			// the background.
			setmCurrentPageforComment(1);
			new BigImagePageAdapter.CommentAsyncTask(position, false).execute();
		}
		return view;
	}

	/**
	 * Only the cached model is updated; the icon on a page that is already built is not redrawn
	 * here.
	 */
	@Override
	public void scrapped(int id, boolean isScrapped) {
		AvsB data = (AvsB) mResources.get(id);
		data.scrapped = isScrapped;
		mResources.set(id, data);
	}

	/**
	 * Sends a like for side A of the item at id. Nothing is sent when the item's idx is -1 or no
	 * user is signed in.
	 */
	private void a_like_update(final int id) {
		final UserInfo userInfo = cm.getmUserInfo();
		final AvsB mData = (AvsB) mResources.get(id);
		View mView = mTempList.get(id);
		final AvsBViewHolder holder = (AvsBViewHolder) mView.getTag();

		if (mData.idx != -1 && userInfo != null) {

			String mid = userInfo.mid;
			String cid = String.valueOf(mData.idx);
			// The request uses command INS_LIKE with category "007" for side A, the user's mid and
			// the item's idx.
			String url = String.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND="
					+ "INS_LIKE&CATE=%s&MID=%s&CID=%s", "007", mid, cid);
			RequestAsyncTask task = new RequestAsyncTask((Activity) mContext,
					new RequestAsyncTask.PostexcuteListener() {
						DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								mServerConnCount = 0;
								a_like_update(id);
							}
						};

						@Override
						public void postexcute(String result) {
							Utils.Log("A RESC = " + result);
							String message = Utils.ServerResponseToastMessage(
									mContext, result);
							// On "RESP_003" the count and participation flag are updated locally
							// instead of reloading the item. For example, an A count of 4 becomes
							// 5, and isABLikeInit then locks both buttons unless the user type is
							// "ADM".
							if (message.equals("RESP_003")) {
								mServerConnCount = 0;
								Utils.setToastAnimation(holder.mIv_a_like, 1000);
								mData.a_likecount = mData.a_likecount + 1;
								mData.a_parti = 1;
								mResources.set(id, mData);
								holder.a_likecount.setText(String
										.valueOf(mData.a_likecount));
								isABLikeInit(mData, id, holder, userInfo);
							} else {
								Utils.Log("mServerConnCount = "
										+ mServerConnCount);
								// Any other reply resends the request and raises the shared
								// counter. Counts 0, 1 and 2 each trigger a resend, and at 3 the
								// alert is shown and the counter reset, so there are four requests
								// before the user is told. The message is replaced by the
								// network-failure text when no network is available.
								if (mServerConnCount == 3) {
									if (!NetworkCheck.IsNetworkAvailable(mContext)) {
										message = mContext
												.getString(R.string.text_NetworkFailed);
									}

									AlertDialog.Builder alert_confirm = new AlertDialog.Builder(
											mContext);
									alert_confirm.setPositiveButton(
											android.R.string.ok, null);
									alert_confirm.setMessage(message);

									alert_confirm.show();
									mServerConnCount = 0;
								} else {
									mServerConnCount++;
									a_like_update(id);
								}
							}
						}

						@Override
						public void onpreexecute() {
						}

						@Override
						public String doinbackground(String result) {
							// Runs on the background thread of RequestAsyncTask with the URL
							// passed to execute.
							return HttpConnect.checkServer(result);
						}
					});
			task.execute(url);
			Utils.Log("A URL = " + url);
		}
	}

	/**
	 * Mirrors a_like_update for side B, using category "008", the B count and participation flag,
	 * and the B like animation. It shares mServerConnCount with side A.
	 */
	private void b_like_update(final int id) {
		final UserInfo userInfo = cm.getmUserInfo();
		final AvsB mData = (AvsB) mResources.get(id);
		View mView = mTempList.get(id);
		final AvsBViewHolder holder = (AvsBViewHolder) mView.getTag();

		if (mData.idx != -1 && userInfo != null) {
			String mid = userInfo.mid;
			String cid = String.valueOf(mData.idx);
			String url = String.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND="
					+ "INS_LIKE&CATE=%s&MID=%s&CID=%s", "008", mid, cid);

			RequestAsyncTask task = new RequestAsyncTask((Activity) mContext,
					new RequestAsyncTask.PostexcuteListener() {
						DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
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
							String message = Utils.ServerResponseToastMessage(
									mContext, result);
							// Success updates the B count and b_parti, then redraws the buttons,
							// which locks both sides unless the user type is "ADM".
							if (message.equals("RESP_003")) {
								mServerConnCount = 0;
								Utils.setToastAnimation(holder.mIv_b_like, 1000);
								mData.b_likecount = mData.b_likecount + 1;
								mData.b_parti = 1;
								mResources.set(id, mData);
								holder.b_likecount.setText(String
										.valueOf(mData.b_likecount));
								isABLikeInit(mData, id, holder, userInfo);
							} else {
								Utils.Log("mServerConnCount = "
										+ mServerConnCount);
								// Same retry schedule as side A: three resends, then an alert and
								// a reset of the shared counter.
								if (mServerConnCount == 3) {
									if (!NetworkCheck.IsNetworkAvailable(mContext)) {
										message = mContext
												.getString(R.string.text_NetworkFailed);
									}

									AlertDialog.Builder alert_confirm = new AlertDialog.Builder(
											mContext);
									alert_confirm.setPositiveButton(
											android.R.string.ok, null);
									alert_confirm.setMessage(message);

									alert_confirm.show();
									mServerConnCount = 0;
								} else {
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
	 * Paints the like buttons for one page and returns true only when a like may still be sent.
	 * Side A is checked first, so if both flags are 1 the A state is shown. userinfo and its
	 * usertype must be non-null whenever either flag is 1, because they are read only in that
	 * case.
	 */
	public boolean isABLikeInit(AvsB avsb, final int position,
			AvsBViewHolder holder, final UserInfo userinfo) {
		boolean isDoubleTap = false;
		// The user already liked A and is not type "ADM": A is highlighted, B is greyed, both
		// click listeners are removed, and double taps are refused.
		if (avsb.a_parti == 1 && !userinfo.usertype.equals("ADM")) {
			isDoubleTap = false;
			holder.btn_alike.setBackgroundColor(mContext.getResources()
					.getColor(R.color.writing_cropline));
			holder.btn_blike.setBackgroundColor(mContext.getResources()
					.getColor(R.color.Gray_Thick_Color4));

			holder.mA_text.setBackgroundColor(mContext.getResources().getColor(
					R.color.writing_cropline));
			holder.mB_text.setBackgroundColor(mContext.getResources().getColor(
					R.color.Gray_Thick_Color4));
			holder.btn_alike.setOnClickListener(null);
			holder.btn_blike.setOnClickListener(null);
		} else if (avsb.b_parti == 1 && !userinfo.usertype.equals("ADM")) {
			isDoubleTap = false;
			holder.btn_alike.setBackgroundColor(mContext.getResources()
					.getColor(R.color.Gray_Thick_Color4));
			holder.btn_blike.setBackgroundColor(mContext.getResources()
					.getColor(R.color.writing_cropline));
			holder.mA_text.setBackgroundColor(mContext.getResources().getColor(
					R.color.Gray_Thick_Color4));
			holder.mB_text.setBackgroundColor(mContext.getResources().getColor(
					R.color.writing_cropline));
			holder.btn_alike.setOnClickListener(null);
			holder.btn_blike.setOnClickListener(null);
		} else {
			// Neither side is liked yet, or the user type is "ADM": both buttons get fresh
			// listeners and the like background, so such a user can like again after every
			// success.
			isDoubleTap = true;
			// The position is stored as a tag and read back in onClick, so the listener sends the
			// like for the page it belongs to.
			holder.btn_alike.setTag(position);
			holder.btn_alike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Integer id = (Integer) v.getTag();
					a_like_update(id);
				}

			});

			holder.mA_text.setBackgroundColor(mContext.getResources().getColor(
					R.color.Gray_Thick_Color4));
			holder.btn_alike
					.setBackgroundDrawable(mContext.getResources().getDrawable(
							R.drawable.background_avsb_like));
			holder.btn_blike.setTag(position);
			holder.btn_blike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Integer id = (Integer) v.getTag();
					b_like_update(id);
				}

			});
			holder.mB_text.setBackgroundColor(mContext.getResources().getColor(
					R.color.Gray_Thick_Color4));
			holder.btn_blike
					.setBackgroundDrawable(mContext.getResources().getDrawable(
							R.drawable.background_avsb_like));
		}
		return isDoubleTap;
	}

	/**
	 * Adds the A and B specific views to the common community holder; one instance is tagged onto
	 * each page view.
	 */
	private class AvsBViewHolder extends CommunityViewHolder {
		RelativeLayout relative_a_image;
		RelativeLayout relative_b_image;
		LinearLayout btn_alike;
		LinearLayout btn_blike;
		LinearLayout mA_text;
		LinearLayout mB_text;
		TextView a_text;
		TextView b_text;
		TextView a_likecount;
		TextView b_likecount;
		ImageView a_imageView;
		ImageView b_imageView;
		ImageView mIv_a_like;
		ImageView mIv_b_like;
	}

	/**
	 * Reports success to the calling activity, then closes it with a slide-right transition; the
	 * context must be an Activity.
	 */
	@Override
	void removepost() {
		((Activity) mContext).setResult(Activity.RESULT_OK);
		((Activity) mContext).finish();
		((Activity) mContext).overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
}
