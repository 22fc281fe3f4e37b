/*
 * Shows a user's three card categories (upload, scrap, want) as thumbnail tiles with counts,
 * loaded from a server on a background task and loaded again whenever the card thumbnail screen
 * returns. onCreateView inflates the layout and sizes each tile once it is laid out.
 * onActivityCreated restores saved cards and the user id, wires click and touch listeners, then
 * starts the fetch, whose onPostExecute fills the tiles, counts and tab text. A touch listener
 * decides whether the parent scroll view may intercept gestures, based on a flag in
 * MyFringe_MyProfileFragment and on swipe direction.
 */
package kr.co.dortadex.fringej.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import kr.co.dortadex.fringej.ContentManager;
import kr.co.dortadex.fringej.MyFringe_ThumbnailActivity_Card;
import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.model.CounterStatistics;
import kr.co.dortadex.fringej.model.MyFringeCard;
import kr.co.dortadex.fringej.sax.MyFringeCardXMLHandler;
import kr.co.dortadex.fringej.util.NetworkCheck;
import kr.co.dortadex.fringej.util.Utils;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.TextView;

public class GridFragment_MyFringeCards extends CustomScrollViewFragment {

	private static final String TAG = "GridFragment_MyFringeCards";
	/**
	 * With a threshold of zero, any nonzero vertical movement counts as a swipe; only a move with
	 * exactly no vertical change falls into the branch that returns without touching interception.
	 */
	private final int MIN_DISTANCE = 0;
	// 복원을 위해 MID,Image Url값을 참조시켜놓는다.
	private static final String SAVE_SCRAP = "save_scrap";
	private static final String SAVE_UPLOAD = "save_upload";
	private static final String SAVE_WANT = "save_want";
	/**
	 * Holds the same key text as EXTRA_MID, so the saved user id and the intent extra share one
	 * name.
	 */
	private static final String SVAE_USERMID = "usermid";

	private static final String EXTRA_MID = "usermid";
	/**
	 * Request code for the thumbnail screen; onActivityResult reloads the cards whenever it comes
	 * back, whatever the result code.
	 */
	private static final int EXTRA_CARD_REFRESH = 1000;

	private String usermid;
	private ContentManager cm;
	private View view;

	private int mFirstPos = 0;
	private int mFirstTop;

	private View scrap_bg;
	private ImageView iv_image_scrap;
	private TextView tv_count_scrap;
	private MyFringeCard mScrap;
	private View upload_bg;
	private ImageView iv_image_upload;
	private TextView tv_count_upload;
	private MyFringeCard mUpload;
	private View want_bg;
	private ImageView iv_image_want;
	private TextView tv_count_want;
	private MyFringeCard mWant;
	private TextView tv_scrap_j_count;

	private ImageLoader mImageLoader;

	private Toast mToast;

	private CardAsyncTask mCardTask;

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		// Reads the user id as soon as arguments are set; a null bundle here would throw a
		// NullPointerException.
		usermid = args.getString(EXTRA_MID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myfringe_cards, container,
				false);
		scrap_bg = view.findViewById(R.id.scrap_bg);
		upload_bg = view.findViewById(R.id.upload_bg);
		want_bg = view.findViewById(R.id.want_bg);
		iv_image_scrap = (ImageView) view.findViewById(R.id.iv_image_scrap);
		iv_image_upload = (ImageView) view.findViewById(R.id.iv_image_upload);
		iv_image_want = (ImageView) view.findViewById(R.id.iv_image_want);

		tv_count_scrap = (TextView) view.findViewById(R.id.tv_count_scrap);
		tv_count_upload = (TextView) view.findViewById(R.id.tv_count_upload);
		tv_count_want = (TextView) view.findViewById(R.id.tv_count_want);
		tv_scrap_j_count = (TextView) view.findViewById(R.id.tv_scrap_j_count);

		// 스크랩 카드의 width 를 계산해서, 높이를 정한다.
		ViewTreeObserver vtoScrap = scrap_bg.getViewTreeObserver();
		// Sets the height to 1.5 times the layout-param width once, e.g. width 200 gives height 300.
		vtoScrap.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() { // ViewTreeObserver 가 수신되었을때

				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) scrap_bg
						.getLayoutParams();
				rlp.height = (int) (rlp.width * 1.5);
				scrap_bg.setLayoutParams(rlp);
				scrap_bg.getViewTreeObserver().removeGlobalOnLayoutListener(this);

			}
		});
		// 업로드 카드의 width 를 계산해서, 높이를 정한다.
		ViewTreeObserver vtoUpload = upload_bg.getViewTreeObserver();
		vtoUpload.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() { // ViewTreeObserver 가 수신되었을때

				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) upload_bg
						.getLayoutParams();
				rlp.height = (int) (rlp.width * 1.5);
				upload_bg.setLayoutParams(rlp);
				upload_bg.getViewTreeObserver().removeGlobalOnLayoutListener(this);

			}
		});
		// want 카드의 width 를 계산해서, 높이를 정한다.
		ViewTreeObserver vtoWant = want_bg.getViewTreeObserver();
		vtoWant.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() { // ViewTreeObserver 가 수신되었을때

				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) want_bg
						.getLayoutParams();
				rlp.height = (int) (rlp.width * 1.5);
				want_bg.setLayoutParams(rlp);
				want_bg.getViewTreeObserver().removeGlobalOnLayoutListener(this);

			}
		});

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Utils.Log("GridFragment_MyFringeCards onSaveInstanceState");
		// The cards are null until the first fetch succeeds, so a restore can yield null cards.
		outState.putParcelable(SAVE_SCRAP, mScrap);
		outState.putParcelable(SAVE_UPLOAD, mUpload);
		outState.putParcelable(SAVE_WANT, mWant);

		outState.putString(SVAE_USERMID, usermid);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels pending image loads and the fetch so they do not write into views that are being
		// torn down; mImageLoader is assigned in onActivityCreated, which runs before this.
		mImageLoader.cancelDisplayTask(iv_image_scrap);
		mImageLoader.cancelDisplayTask(iv_image_upload);
		mImageLoader.cancelDisplayTask(iv_image_want);
		if (mCardTask != null)
			mCardTask.cancel(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		cm = ContentManager.getInstance(getSupportActivity());
		mImageLoader = ImageLoader.getInstance();

		// Restored values replace the user id taken from the arguments; the fetch started at the
		// end of this method still runs and repaints the tiles.
		if (savedInstanceState != null) { // 화면 회전등으로 인한.
			mScrap = savedInstanceState.getParcelable(SAVE_SCRAP);
			mUpload = savedInstanceState.getParcelable(SAVE_UPLOAD);
			mWant = savedInstanceState.getParcelable(SAVE_WANT);
			usermid = savedInstanceState.getString(SVAE_USERMID);
		}

		scrap_bg.setOnClickListener(onImageClickListener);
		upload_bg.setOnClickListener(onImageClickListener);
		want_bg.setOnClickListener(onImageClickListener);

		view.setOnTouchListener(new View.OnTouchListener() {

			private float downX, downY, upX, upY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While the flag is false the parent scroll view is always allowed to intercept,
				// so the page scrolls as a whole.
				if (MyFringe_MyProfileFragment.isBottomScrollFlag == false) {
					getParentScrollView().requestDisallowInterceptTouchEvent(
							false);
				} else {
					// first item position & top
					Utils.Log("mFirstPos = " + mFirstPos + " , mFirstTop = "
							+ mFirstTop);

					// On the first touch the parent is blocked from intercepting and the start
					// point is recorded, so the following moves can be judged by direction.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						getParentScrollView()
								.requestDisallowInterceptTouchEvent(true);

						Utils.Log("ACTION_DOWN!");

						downX = event.getX();
						downY = event.getY();

					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						Utils.Log("ACTION_MOVE!");
						upX = event.getX();
						upY = event.getY();

						// Positive means the finger moved up, negative down; for example down at y
						// 300 and now at 340 gives -40, a top-to-bottom swipe.
						float deltaY = downY - upY; // 아래로 스와이프를 하였다면.

						if (Math.abs(deltaY) > MIN_DISTANCE) {

							// top to bottom
							if (deltaY < 0) { // 스와이프(아래)
								onTopToBottomSwipe();
								return false;

							}

							// bottom to top
							if (deltaY > 0) { // 스와이프(위)

								onBottomToTopSwipe();
								return false;

							}

						} else {
							return false; // We don't consume the event
						}

					} else {
						return false; // We don't consume the event
					}

				}
				// Every path returns false, so the event is never consumed here and other handlers
				// still receive it.
				return false; // 다른 이벤트 핸들러 작동을 위해
			}

		});

		mCardTask = new CardAsyncTask();
		mCardTask.execute();
	}

	/**
	 * 아래로 스와이프한 경우. 맨 위에 있을 때만 부모 스크롤뷰가 터치를 가로채도록 한다.
	 * */
	public void onTopToBottomSwipe() {
		// 첫번째 포지션이 곧 맨위는 아니다. 첫번째 아이템의 top 좌표도 보장되어야 한다.
		if (mFirstPos == 0 && mFirstTop >= 0) {
			// 이때, parentScrollView 가 true 이면, 정상적인 스크롤 다운 이벤트가 발생하고,
			// parentScrollView 가 false 이면 갤러리에 효과 발생.
			getParentScrollView().requestDisallowInterceptTouchEvent(false);

		} else
			getParentScrollView().requestDisallowInterceptTouchEvent(true);

	}

	/**
	 * 위로 스와이프한 경우. 부모 스크롤뷰가 터치를 가로채지 못하게 한다.
	 * */
	public void onBottomToTopSwipe() {
		// 이때, parentScrollView 가 true 이면, 갤러리에 Scroll Down 그자체로 적용, false 이면,
		// parentScrollView 에 Scrall 효과 발생
			getParentScrollView().requestDisallowInterceptTouchEvent(true);

	}

	 /**
	  * Scrap and upload tiles open the thumbnail screen for the user with a category id, 2 for
	  * scrap and 1 for upload; the want tile only shows a message.
	  */
	 View.OnClickListener onImageClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;
				switch (v.getId()) {
				case R.id.scrap_bg:
					// The variable declared in this case stays in scope for the later cases of the
					// switch, so the upload case assigns it without redeclaring it.
					int cardcateid = 2;
					intent = new Intent();
					intent.setClass(getSupportActivity(),
							MyFringe_ThumbnailActivity_Card.class);
					intent.putExtra(EXTRA_MID, usermid);
					intent.putExtra("cardcateid", cardcateid);
					// Starting for a result lets onActivityResult trigger a reload when the
					// thumbnail screen closes.
					startActivityForResult(intent, EXTRA_CARD_REFRESH);
					getSupportActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);

					break;
				case R.id.upload_bg:
					cardcateid = 1;
					intent = new Intent();
					intent.setClass(getSupportActivity(),
							MyFringe_ThumbnailActivity_Card.class);

					intent.putExtra(EXTRA_MID, usermid);
					intent.putExtra("cardcateid", cardcateid);
					startActivityForResult(intent, EXTRA_CARD_REFRESH);
					getSupportActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
					break;

				case R.id.want_bg:
					// One Toast is kept and its text reset, so repeated taps update a single
					// message instead of queueing new ones.
					if(mToast == null)
						mToast = Toast.makeText(getSupportActivity(), R.string.text_CommingSoon,
								Toast.LENGTH_SHORT);
					else
						mToast.setText(R.string.text_CommingSoon);
					mToast.show();
					break;
				default:
					break;
				}
			}
		};

	/**
	 * The handler and list fields carry the server result from doInBackground to onPostExecute,
	 * which runs on the UI thread and may touch views.
	 */
	private class CardAsyncTask extends AsyncTask<Void, Void, Void>{
		MyFringeCardXMLHandler handler;
		ArrayList<MyFringeCard> tempList;
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Void doInBackground(Void... params) {			
			// The server call runs off the UI thread; a null handler is the failure signal that
			// onPostExecute checks.
			handler = cm.getMyFringeCardFromServer(usermid);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (handler != null) {
				
				// Counters are updated with the server only after a successful fetch.
				CounterStatistics.serverUpdateCounter(getSupportActivity());
				tempList = handler.getmMyFringeCardList();
				
				// The J count is set before the list size check, so it updates even when fewer
				// than three cards come back.
				tv_scrap_j_count.setText(String.valueOf(handler.getmMyFringeUploadJCount()));
				
				// The list must hold at least three entries, read by position: index 0 upload, 1
				// scrap, 2 want; with fewer, only the J count changes.
				if (tempList != null && tempList.size() > 2) {
					// Transparent stub and empty-URI images keep a tile blank while loading or
					// when a card has no thumbnail.
					DisplayImageOptions options = new DisplayImageOptions.Builder()
									.showStubImage(android.R.color.transparent)
									.showImageForEmptyUri(android.R.color.transparent)
			        .cacheInMemory()
			        .cacheOnDisc()
			        .bitmapConfig(Bitmap.Config.ARGB_8888)
			        .build();
					mUpload = tempList.get(0);
					if (mUpload != null) {
						tv_count_upload.setText(String
								.valueOf(mUpload.card_upload_count));
						mImageLoader.displayImage(mUpload.thumb,
								iv_image_upload, options);
					}
					mScrap = tempList.get(1);
					if (mScrap != null) {
						tv_count_scrap.setText(String
								.valueOf(mScrap.card_scrap_count));
						mImageLoader.displayImage(mScrap.thumb, iv_image_scrap,
								options);
					}
					mWant = tempList.get(2);
					if (mWant != null) {
						tv_count_want.setText(String
								.valueOf(mWant.card_wanna_count));
						mImageLoader.displayImage(mWant.thumb, iv_image_want,
								options);
					}
					
					// 카드갯수 표시
					int totalcount = (mUpload != null ? mUpload.card_upload_count : 0)
							+ (mScrap != null ? mScrap.card_scrap_count : 0)
							+ (mWant != null ? mWant.card_wanna_count : 0);
					// The tab shows the sum of the three counts, a null card adding 0; for example
					// upload 4, scrap 7 and a null want give 11. The tab view may be absent, hence
					// the check.
					if(getTabtextcount1() != null)
						getTabtextcount1().setText(String.valueOf(totalcount));
				}
			} else {
				// On failure the message tells apart no network from a server error.
				if(!NetworkCheck.IsNetworkAvailable(getSupportActivity()))
					Toast.makeText(getSupportActivity(),
							getSupportActivity().getString(R.string.text_NetworkFailed),
							Toast.LENGTH_SHORT).show();
				else Toast.makeText(getSupportActivity(),
						getSupportActivity().getString(R.string.text_Write_ServerFailed_RESP_004),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case EXTRA_CARD_REFRESH:
			// A new task replaces the stored reference, so onDestroyView cancels only the most
			// recent fetch.
			mCardTask = new CardAsyncTask();
			mCardTask.execute();
			break;
		default:
			break;
		}
	}
}
