/*
 * Builds the pages of an image pager for interviews: each page shows one InterviewImage, matched
 * to its Interview by street_idx, with a like icon and count, back and forward arrows, a share
 * button and a position indicator. The image is fetched through the Universal Image Loader and
 * rescaled to the display width before it is shown. A like, by double tap or the like button,
 * becomes an HTTP request run by RequestAsyncTask, and a successful reply updates the Interview
 * and repaints every live page of that interview. Pages are kept by position in mTempList, which
 * the like code reads back, and failed requests are retried through the shared mServerConnCount.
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
import java.util.Map;

import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.dialog.StreetImageDialog;
import kr.co.dortadex.fringej.holder.CommunityViewHolder;
import kr.co.dortadex.fringej.model.Interview;
import kr.co.dortadex.fringej.model.InterviewImage;
import kr.co.dortadex.fringej.model.UserInfo;
import kr.co.dortadex.fringej.tapgesture.TapGestureListener;
import kr.co.dortadex.fringej.util.HttpConnect;
import kr.co.dortadex.fringej.util.NetworkCheck;
import kr.co.dortadex.fringej.util.RequestAsyncTask;
import kr.co.dortadex.fringej.util.ScalingUtilities;
import kr.co.dortadex.fringej.util.Utils;
import kr.co.dortadex.fringej.widget.BigImagePageScrollView;
import kr.co.dortadex.fringej.widget.DetailNavigatorImage;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.TextView;

/**
 * Fields used here but not declared here, such as mResources, mTempList, mImageLoader, options,
 * mToast, cm, mCate and mServerConnCount, are inherited from BigImagePageAdapter.
 */
public class BigImagePageAdapter_Interview extends BigImagePageAdapter implements View.OnClickListener{

	private final String TAG = "BigImageAdapter_Street";

	private StreetImageDialog mStreetImageDialog;

	/**
	 * instantiateItem, scrapped and scrapupdate each take the first entry whose street_idx equals
	 * the image's street_idx.
	 */
	private ArrayList<Interview> mInterviewList;

	/**
	 * Fade duration in milliseconds, used for the progress overlay and for the like badge
	 * animation.
	 */
	private final int FADE_ANIM_TIME = 400;

	/**
	 * Receives "back" or "forward" together with the page position when the left or right arrow is
	 * tapped.
	 */
	public static interface InterviewPageChangeListener{
		void updatedata(String command,int id);
	}

	private InterviewPageChangeListener listener;

	/**
	 * interviewImages holds the InterviewImage items indexed by page position, and interviews
	 * supplies the like state for those images.
	 */
	public BigImagePageAdapter_Interview(Context c,ArrayList interviewImages, ArrayList<Interview> interviews, int w, int h, InterviewPageChangeListener l) {
		super("012", c, interviewImages, w, h);
		mInterviewList = interviews;
		listener = l;
	}

	public StreetImageDialog getStreetImageDialog() {
		return mStreetImageDialog;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Cancels any pending load for the page's ImageView so the loader does not keep writing
		// into a page the pager has dropped; the cast expects the FrameLayout-rooted view that
		// instantiateItem returned.
		super.destroyItem(container, position, object);
		if (object == null) {
			return;
		}
		ImageView iv = (ImageView) ((FrameLayout)object).findViewById(R.id.imageView);
		mImageLoader.cancelDisplayTask(iv);
	}

	@Override
	public void recycle() {
		// Releases the street image dialog on top of the base clean-up and clears the reference,
		// so a later recycle skips it.
		super.recycle();
		if (mStreetImageDialog != null) {
			mStreetImageDialog.recycle();
			mStreetImageDialog = null;
		}
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		// Each page gets a fresh holder stored as the view's tag, and scrapped and scrapupdate
		// later read it back through mTempList.
		final ViewHolder holder = new ViewHolder();
		View view = ((LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).
				inflate(R.layout.image_detail_pager_base_interview, container, false);

		holder.mImageView = (ImageView) view.findViewById(R.id.imageView);
		holder.mLinearProg = (LinearLayout) view.findViewById(R.id.linear_prog);
		holder.scrollView = (BigImagePageScrollView) view.findViewById(R.id.scrollView);

		holder.mLl_Detail = (LinearLayout) view.findViewById(R.id.linear_detail);
		holder.mLl_Scrap = (LinearLayout) view.findViewById(R.id.linear_scrap);
		holder.mIv_scrap_count = (ImageView) view.findViewById(R.id.iv_scrap_count);
		holder.mTv_scrap_count = (TextView) view.findViewById(R.id.tv_scrap_count);
		holder.mLl_Share = (LinearLayout) view.findViewById(R.id.linear_shared);
		holder.mIv_Share = (ImageView) view.findViewById(R.id.iv_share);

		holder.mIv_ScrapToast = (ImageView) view.findViewById(R.id.iv_scrapToast);
		holder.btn_left=(ImageView) view.findViewById(R.id.btn_left);
		holder.btn_right=(ImageView) view.findViewById(R.id.btn_right);

		holder.navi=(DetailNavigatorImage)view.findViewById(R.id.detailNavigator);


		view.setTag(holder);

		// The progress overlay stays visible until the image load completes or fails.
		holder.mLinearProg.setVisibility(View.VISIBLE);

		InterviewImage interviewImage = (InterviewImage) mResources.get(position);

		if (interviewImage != null) {
			// Only the first interview with the same street_idx binds the controls. When none
			// matches, the image is still loaded, but the buttons, like state and navigator stay
			// unbound.
			for (final Interview interview : mInterviewList) {
				if (interview.street_idx == interviewImage.street_idx) {

					Utils.Log("streetimage.no = " + interviewImage.no);
					Utils.Log("streetimage.street_idx = " + interviewImage.street_idx);
					Utils.Log("street.street_idx = " + interview.street_idx);

					// The position tag lets each click handler tell which page was tapped.
					holder.btn_left.setTag(position);
					holder.btn_right.setTag(position);

					holder.btn_left.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							int id = (Integer) v.getTag();
							if(listener!=null){
								listener.updatedata("back",id);
							}
						}
					});

					holder.btn_right.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							int id = (Integer) v.getTag();
							if(listener!=null){
								listener.updatedata("forward",id);
							}
						}
					});
					//좋아요
					Utils.Log("parti is   "+interview.parti);
					// A parti of 0 shows the unpressed like icon; any other value shows the
					// pressed one.
					if(interview.parti==0){ 
						holder.mIv_scrap_count.setImageDrawable(mContext.getResources().getDrawable(R.drawable.small_like_btn_n));
					}else{
						holder.mIv_scrap_count.setImageDrawable(mContext.getResources().getDrawable(R.drawable.small_like_btn_p));
					}

					// Double tap acts as a shortcut for liking while parti is 0. Confirmed single
					// taps are consumed and do nothing.
					final GestureDetector tapGestureDetector = new GestureDetector(mContext, new TapGestureListener(position) {

						@Override
						public boolean onSingleTapConfirmed(MotionEvent e) {
							return true;
						}

						@Override
						public boolean onDoubleTap(MotionEvent e) {
							if (interview.parti == 0) scrapupdate(getId());
							return true;
						}
					});



					holder.mImageView.setOnClickListener(null);
					holder.mImageView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return tapGestureDetector.onTouchEvent(event);
						}
					});

					Utils.Log("like cnt  is   "+interview.like_cnt);
					holder.mTv_scrap_count.setText(String.valueOf(interview.like_cnt));


					holder.mLl_Scrap.setTag(position);
					holder.mLl_Scrap.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// When parti is 1, the tap only shows text_not_like_mymid through the
							// shared mToast, which is reused so that repeated taps replace its
							// text. Otherwise a like request goes out for this position.
							int id = (Integer) v.getTag();
							if(interview.parti==1) {
								if(mToast==null)
								{
									mToast = Toast.makeText(	mContext, R.string.text_not_like_mymid, Toast.LENGTH_SHORT);
								}else
								{
									mToast.setText(R.string.text_not_like_mymid);
								}
								mToast.show();
							} else {
								scrapupdate(id);
							}
						}
					});

					holder.mLl_Share.setTag(position);			
					holder.mLl_Share.setOnClickListener(mBtnShareClickListener);

					// Recorded so scrapped can find every page that shows this interview.
					holder.mStreetIdx = interview.street_idx;

					holder.navi.setSize(interviewImage.listcount);
					// no is 1-based while the navigator is 0-based: image 3 with a listcount of 5
					// selects index 2.
					holder.navi.setPosition(interviewImage.no-1);
					break;
				}
			}
			mImageLoader.displayImage(interviewImage.image, holder.mImageView, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted() {

				}

				@Override
				public void onLoadingFailed(FailReason failReason) {
					// On failure only the progress overlay is faded; no rescaling happens.
					Utils.setVisibleFadeAnimation(holder.mLinearProg, 400);
				}

				@Override
				public void onLoadingComplete(Bitmap loadedImage) {
					if (loadedImage != null) {
						final float scale;
						Utils.Log("BigImage loadedImage width = " + loadedImage.getWidth());
						Utils.Log("BigImage loadedImage height = " + loadedImage.getHeight());
						// Narrower images are stretched to the display width. A 540x800 image on a
						// 1080-wide display gives scale 2.0 and becomes 1080x1600. A 540x1200
						// image would reach a height of 2400, so the height is capped at 2048 and
						// the width is recomputed as 540*2048/1200 = 921.
						if (loadedImage.getWidth() < mDisplayWidth) {
							scale = ((float)mDisplayWidth) / loadedImage.getWidth();
							if (scale > 0) {
								int height = (int) (loadedImage.getHeight() * scale);
								int width = mDisplayWidth;
								if (height >= 2048) {
									height = 2048;
									width = Math.max(1, (int) (loadedImage.getWidth() * 2048f / loadedImage.getHeight()));
								}
								loadedImage = Bitmap.createScaledBitmap(loadedImage, width, height, true);
								holder.mImageView.setImageBitmap(loadedImage);
							}
						} else if (loadedImage.getWidth() < mDisplayWidth && loadedImage.getWidth() >= 2048) {
							if (loadedImage.getWidth() > 2048 || loadedImage.getHeight() > 2048) {
								int sampleSize = ScalingUtilities.calculateSampleSize(loadedImage.getWidth(), loadedImage.getHeight(), mDisplayWidth, mDisplayHeight, ScalingUtilities.ScalingLogic.FIT);
								int tWidth = loadedImage.getWidth() / sampleSize;
								int tHeight = loadedImage.getHeight() / sampleSize;
								loadedImage = Bitmap.createScaledBitmap(loadedImage, tWidth, tHeight, true);
								holder.mImageView.setImageBitmap(loadedImage);
							}
						} else {
							// Images at least as wide as the display are shrunk to it. A 2160x3000
							// image on a 1080-wide display gives scale 2.0 and becomes 1080x1500.
							// A 2160x5000 image would reach a height of 2500, so the same cap
							// makes it 884x2048.
							scale = ((float)loadedImage.getWidth()) / mDisplayWidth;
							if (scale > 0) {
								int height = (int) (loadedImage.getHeight() / scale);
								int width = mDisplayWidth;
								if (height >= 2048) {
									height = 2048;
									width = Math.max(1, (int) (loadedImage.getWidth() * 2048f / loadedImage.getHeight()));
								}
								loadedImage = Bitmap.createScaledBitmap(loadedImage, width, height, true);
								holder.mImageView.setImageBitmap(loadedImage);
							}
							Utils.Log("loadedImage = " + loadedImage.getHeight());
						}
						FadeInBitmapDisplayer displayer = new FadeInBitmapDisplayer(FADE_ANIM_TIME);
						// The overlay is faded and then hidden when the animation ends, so it no
						// longer covers the image.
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
			container.addView(view);
			Log.d("DEBUG", "Heap Size : " + Long.toString(Debug.getNativeHeapAllocatedSize()));
			// Registering the page by position lets scrapped and scrapupdate reach its holder
			// while the page is live.
			mTempList.put(position, view);
			return view;
		} else {
			Utils.Log("BigImage Street is null");
		}

		// Reached when mResources holds null at this position; the view is then never added to the
		// container.
		return null;
	}

	/**
	 * Kept as each page's tag; mStreetIdx links the page back to its interview.
	 */
	private class ViewHolder extends CommunityViewHolder {
		int mStreetIdx;
		ImageView mImageView;
		LinearLayout mLl_Detail;

		LinearLayout mLl_Scrap;
		ImageView mIv_scrap_count;
		TextView mTv_scrap_count;

		LinearLayout mLl_Share;
		ImageView mIv_Share;

		ImageView btn_left;
		ImageView btn_right;
		DetailNavigatorImage navi;
	}

	//인터뷰는 스크랩을 설정안함.
	@Override
	void removepost() {

	}

	View.OnClickListener mBtnShareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The position tag set in instantiateItem picks the image whose URL is shared.
			Integer position = (Integer) view.getTag();

			InterviewImage interviewImage = (InterviewImage) mResources.get(position);
			shareupdate(interviewImage.image);



		}
	};

	@SuppressLint("NewApi")
	public void shareupdate(String uri){
		// Works only from the image loader's disk-cache file for uri. If that file does not exist,
		// a text_notfindfile toast is shown instead.
		DiscCacheAware discCache = ImageLoader.getInstance().getDiscCache();
		File f = discCache.get(uri);
		if(f.exists()){

			Bitmap bit = BitmapFactory.decodeFile(f.getAbsolutePath());



			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bit.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			File f2 = new File(mContext.getExternalCacheDir() + File.separator + f.hashCode() + " .jpg");
			try {
				f2.createNewFile();
				FileOutputStream fo = new FileOutputStream(f2);
				try {
					fo.write(bytes.toByteArray());
				} finally {
					fo.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// If writing the copy fails, nothing is shared.
				return;
			}
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/jpeg");

			share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + mContext.getExternalCacheDir() + File.separator + f.hashCode() + " .jpg"));
			// Opens a chooser titled Share for apps that accept image/jpeg.
			mContext.startActivity(Intent.createChooser(share, "Share"));
		}else{
			if(mToast == null)
			{
				mToast = Toast.makeText(	mContext, mContext.getString(R.string.text_notfindfile), Toast.LENGTH_SHORT);
			}
			else
			{
				mToast.setText(mContext.getString(R.string.text_notfindfile));
			}
			mToast.show();
		}
	}

	// 같은 인터뷰를 보여주는 모든 페이지의 좋아요 표시를 갱신
	@Override
	public void scrapped(int id, boolean isScrapped) {
		// The like state comes from the Interview objects, which ScrapPostListener has already
		// updated before calling this.
		InterviewImage interviewImage = (InterviewImage) mResources.get(id);
		for (int i = 0; i < mInterviewList.size(); i++) {
			Interview interview = mInterviewList.get(i);
			if (interview.street_idx == interviewImage.street_idx) {
				mInterviewList.set(i, interview);
				for (Map.Entry<Integer, View> entry : mTempList.entrySet()) {
					View view = entry.getValue();
					ViewHolder holder = (ViewHolder) view.getTag();
					if (interview.street_idx == holder.mStreetIdx) {
						if (interview.parti == 0) {
							holder.mIv_scrap_count.setImageDrawable(mContext.getResources().getDrawable(R.drawable.small_like_btn_n));
						} else {
							holder.mIv_scrap_count.setImageDrawable(mContext.getResources().getDrawable(R.drawable.small_like_btn_p));
						}
						holder.mTv_scrap_count.setText(String.valueOf(interview.like_cnt));
					}
				}
				break;
			}
		}
	}

	//서버와 연결을 시도해 입력된것처럼 표현하지만.. 4번 이상이 되면 요청이 실패 되었기 때문에 다시 시도하라고 메시지 보여줌.
	@Override
	public void scrapupdate(int size){
		// size is used as a page position: it indexes both mResources and mTempList, so that page
		// has to be registered in mTempList when this runs.
		UserInfo userinfo = cm.getmUserInfo();

		int idx = -1;
		String usermid=null;
		Interview interview=null;
		InterviewImage interviewImage = (InterviewImage) mResources.get(size);
		//새로운 정보로 업데이트 하기 위해.
		for(Interview item: mInterviewList){
			if(item.street_idx==interviewImage.street_idx){
				idx = item.street_idx;
				usermid = item.mid;
				interview=item;
				break;
			}
		}


		// No interview shares the image's street_idx, so there is nothing to like.
		if(idx == -1)return;


		//텍스트 액션을 위해
		View page = mTempList.get(size);
		ViewHolder holder = (ViewHolder) page.getTag();

		// When the interview's mid equals the signed-in user's mid, only the text_not_scrap_mymid
		// toast appears and no request is sent.
		if(usermid.equals(userinfo.mid)){
			if(mToast == null)
			{
				mToast = Toast.makeText(mContext, R.string.text_not_scrap_mymid, Toast.LENGTH_SHORT);
			}else
			{
				mToast.setText(R.string.text_not_scrap_mymid);
			}
			mToast.show();
		}else{
			// The request carries the category mCate, the user's mid, and the interview's
			// street_idx as CID.
			String url = String.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=INS_LIKE&CATE=%s&MID=%s&CID=%s", mCate, userinfo.mid, String.valueOf(idx));
			Utils.Log("LIKE_UPDATE_URL = " + url);

			// The listener keeps the holder, position and Interview so that the reply can update
			// them.
			RequestAsyncTask mRequestAsyncTask = new RequestAsyncTask((Activity) mContext, new ScrapPostListener(holder, size,interview));
			mRequestAsyncTask.execute(url);
		}
	}

	/**
	 * Callbacks handed to RequestAsyncTask: doinbackground performs the HTTP call and postexcute
	 * applies the reply.
	 */
	private class ScrapPostListener implements RequestAsyncTask.PostexcuteListener {
		private ViewHolder holder;
		private int id;
		private Interview interview;
		public ScrapPostListener(ViewHolder holder, int id,Interview it) {
			this.holder = holder;
			this.id = id;
			interview=it;
		}

		@Override
		public void onpreexecute() { }

		@Override
		public String doinbackground(String uri) {
			return HttpConnect.checkServer(uri);
		}

		@Override
		public void postexcute(String resp) {
			Utils.Log("SCRAP UPDATE RESP=" + resp);
			String resp_code = Utils.ServerResponseToastMessage(mContext, resp);
			//리턴메시지에서 @가 포함된경우 특정 증감수에 대해 변경된 좋아요 값을 리턴해 표현 해줌.
			if (resp_code.equals("RESP_003")) {// resp가 합성된 문자열이어서
				// equals로 비교가 안됨
				int likeCount=0;
				// A reply containing @ carries the new total after it, so a reply ending in "@12"
				// sets like_cnt to 12. Without it, the count is raised by one locally.
				if(resp.contains("@")){
					String[] parts = resp.split("@");
					likeCount = Integer.parseInt(parts[1]);
					interview.like_cnt = likeCount;
				}else{
					interview.like_cnt++;
				}
				// A parti of 1 marks the interview as liked, which stops double-tap likes and
				// makes the like button show a toast instead.
				interview.parti=1;

				int resId = R.drawable.big_like_p;
				// Refreshes every live page of this interview before animating the big like badge
				// on the tapped page.
				scrapped(id,interview.scrapped);
				holder.mTv_scrap_count.setText(String.valueOf(interview.like_cnt));
				holder.mIv_ScrapToast.setImageResource(resId);
				Utils.setToastAnimation(holder.mIv_ScrapToast, FADE_ANIM_TIME);
				// A success resets the retry counter for the next like.
				mServerConnCount = 0;

			}  else {
				Utils.Log("mServerConnCount = " + mServerConnCount);
				// Counting from zero, each of the first three failed replies triggers another
				// scrapupdate. The fourth stops retrying and shows a dialog: the network failure
				// text when no network is available, otherwise the response code.
				if(mServerConnCount == 3) {
					String message;
					if(!NetworkCheck.IsNetworkAvailable(mContext)) message = mContext.getString(R.string.text_NetworkFailed); else message = resp_code;
					AlertDialog.Builder dlgReRequest = new AlertDialog.Builder(mContext);
					dlgReRequest.setPositiveButton(R.string.text_re_request, OkListener);
					dlgReRequest.setNegativeButton(android.R.string.cancel, null);
					dlgReRequest.setMessage(message);
					dlgReRequest.show();
				}else {
					mServerConnCount = mServerConnCount + 1;
					scrapupdate(id);
				}
			}
		}

		/**
		 * Choosing re-request resets the counter, so the user's retry gets a fresh round of
		 * automatic retries.
		 */
		private DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mServerConnCount = 0;
				scrapupdate(id);
			}
		};
	}

	@Override
	public void onClick(View v) {

	}

}
