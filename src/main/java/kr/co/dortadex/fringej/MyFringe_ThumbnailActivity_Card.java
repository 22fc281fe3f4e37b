/*
 * Shows a pull-to-refresh grid of card thumbnails for the user id and card category given in the
 * launching intent, loading pages from the server through a shared ContentManager. Each load runs
 * in AllMyCardAsyncTask: its background step fetches one page, setData attaches a type-specific
 * row view to every card in ContentManager's shared list, and onPostExecute binds that list to the
 * adapter or offers a retry dialog. A single tap on a cell opens the detail screen at that
 * position. A double tap asks the server to toggle the scrap (heart) state, and only on success
 * flips the local flag and count. Returning from the detail screen reloads the adapter data and
 * scrolls to the position it reports.
 */
package kr.co.dortadex.fringej;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import kr.co.dortadex.fringej.adapter.ThumbnailGridAdapter_AllCard;
import kr.co.dortadex.fringej.adapter.row.YourCard_AvsBRow;
import kr.co.dortadex.fringej.adapter.row.YourCard_FashionwallRow;
import kr.co.dortadex.fringej.adapter.row.YourCard_FreewallRow;
import kr.co.dortadex.fringej.adapter.row.YourCard_MarketRow;
import kr.co.dortadex.fringej.adapter.row.YourCard_MyCoordiRow;
import kr.co.dortadex.fringej.adapter.row.YourCard_StreetFashionRow;
import kr.co.dortadex.fringej.model.AllCard;
import kr.co.dortadex.fringej.model.AvsB;
import kr.co.dortadex.fringej.model.CounterStatistics;
import kr.co.dortadex.fringej.model.Fashionwall;
import kr.co.dortadex.fringej.model.Freewall;
import kr.co.dortadex.fringej.model.Market;
import kr.co.dortadex.fringej.model.MyCoordi;
import kr.co.dortadex.fringej.model.Street;
import kr.co.dortadex.fringej.model.UserInfo;
import kr.co.dortadex.fringej.model.UserSession;
import kr.co.dortadex.fringej.tapgesture.TapGestureListener;
import kr.co.dortadex.fringej.util.HttpConnect;
import kr.co.dortadex.fringej.util.RequestAsyncTask;
import kr.co.dortadex.fringej.util.Utils;
import kr.co.dortadex.fringej.widget.WebProgressDialog;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.TextView;

public class MyFringe_ThumbnailActivity_Card extends Activity{
	private static final String TAG = "MyFringe_ThumbnailCardActivity";
	/**
	 * Request codes that onActivityResult switches on: 1000 is used when a single tap opens the
	 * detail screen, and a result for 2000 triggers a refresh from page 1.
	 */
	private static final int REQUESTCODE_POSITION = 1000;
	private static final int REQUESTCODE_WRITING = 2000;
	
	/**
	 * Duration handed to Utils.setToastAnimation when the heart icon is swapped after a confirmed
	 * scrap toggle.
	 */
	private static final int FADE_ANIM_TIME = 800;
	
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private ThumbnailGridAdapter_AllCard mGridAdapter;
	
	public String mUrlForm;
	/**
	 * Display size passed to every row built in setData and to the adapter; onCreate fills it and
	 * onConfigurationChanged recomputes it.
	 */
	private DisplayMetrics outMetrics;
	private int mDisplayWidth;
	private int mDisplayHeight;	
	
	/**
	 * One Toast is kept and its text reset, so repeated double taps on the user's own cards reuse
	 * a single toast instead of creating a new one each time.
	 */
	private Toast mToast;
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lets the adapter release what it holds through recycle before the reference is dropped.
		if (mGridAdapter != null) {
			mGridAdapter.recycle();
			mGridAdapter = null;
		}
		
		mPullRefreshGridView = null;
		mGridView = null;
		outMetrics =null;
		mDisplayWidth = 0;
		mDisplayHeight = 0;
		mUrlForm = null;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-reads the display metrics and pushes the new size into the adapter, then
		// notifyDataSetChanged makes the grid redraw its cells.
		outMetrics = Utils.getDisplayMetrics(this);
		mDisplayWidth = outMetrics.widthPixels;
		mDisplayHeight = outMetrics.heightPixels;
		if (mGridAdapter != null) {
			mGridAdapter.setDisplaySize(mDisplayWidth, mDisplayHeight);
			mGridAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_thumbnail_grid);
		
		outMetrics = Utils.getDisplayMetrics(this);
		mDisplayWidth = outMetrics.widthPixels;
		mDisplayHeight = outMetrics.heightPixels;
		
		cm = ContentManager.getInstance(this);

		// The writing panel from the shared grid layout is hidden on this screen.
		View writingIncude = findViewById(R.id.include1);
		writingIncude.setVisibility(View.GONE);
		
		findViewById(R.id.topmove).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//리스트 맨위로 이동
				if (mGridView != null) {
					// The jump to the first item runs 100 later through a Handler on the UI
					// thread, and mGridView is read again at that time.
					Handler Days = new Handler();
					Days.postDelayed(new Runnable() {

						@Override
						public void run() {
							mGridView.setSelection(0);							
						}
					}, 100);
				}
			}
		});
		
		mPullRefreshGridView = (PullToRefreshGridView) this.findViewById(R.id.pull_refresh_grid);
		// Hides the pull indicator and turns off refresh on overscroll, so only an explicit pull
		// starts DATA_REFRESH.
		mPullRefreshGridView.setShowIndicator(false);
		mPullRefreshGridView.setPullToRefreshOverScrollEnabled(false);
		
		mGridView = mPullRefreshGridView.getRefreshableView();
		
		// A pull-down reloads from page 1, and reaching the last visible item asks for the page
		// held in cm.mCurrentPageforAllMyCard.
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>(){
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				new AllMyCardAsyncTask(DATA_REFRESH).execute();
			}
		});
		
		mPullRefreshGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				new AllMyCardAsyncTask(DATA_MORE).execute();
			}
		});
		
		ActionBar ab = getSupportActionBar();
		ab.setBackgroundDrawable(getResources().getDrawable(R.color.Pistachio_Color));
		
		// The shared custom action bar is reduced to a back button and a title; the menu, writing,
		// divider, push-history and badge views are all hidden.
		View customActionBar = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_default, null);
		customActionBar.findViewById(R.id.iv_menubar).setVisibility(View.GONE);
		customActionBar.findViewById(R.id.iv_writing).setVisibility(View.GONE);
		customActionBar.findViewById(R.id.line1).setVisibility(View.GONE);
		customActionBar.findViewById(R.id.line2).setVisibility(View.GONE);
		
		ImageView iv_back = ((ImageView)customActionBar.findViewById(R.id.iv_back));
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		customActionBar.findViewById(R.id.iv_pushhistory).setVisibility(View.GONE);
		customActionBar.findViewById(R.id.notificationBadgeTv).setVisibility(View.GONE);
		TextView mActionBar_TvTitle = ((TextView)customActionBar.findViewById(R.id.tv_title));
		
		
		ab.setCustomView(customActionBar);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowCustomEnabled(true);
		
		// cardcateid defaults to -1. A value of 1 shows the upload title and 2 the scrap title,
		// and any other value leaves the title as the layout sets it.
		Intent intent = getIntent();
		usermid = intent.getStringExtra("usermid");
		cardcateid = intent.getIntExtra("cardcateid", -1);
		
		switch (cardcateid) {
		case 1:
			mActionBar_TvTitle.setText(R.string.text_mycard_upload);
			break;
		case 2:
			mActionBar_TvTitle.setText(R.string.text_mycard_scrap);
			break;
		default:
			break;
		}
		// First load; the grid stays empty until this task succeeds.
		new AllMyCardAsyncTask(DATA_INIT).execute();
	}
	
	/**
	 * Set in onCreate before the first task starts, then read by AllMyCardAsyncTask and the tap
	 * listener.
	 */
	private ContentManager cm;
	private int cardcateid;
	private String usermid;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Utils.Log("onSaveInstanceState");
	}
	
	/**
	 * Load modes given to AllMyCardAsyncTask. INIT and REFRESH both start from page 1, while MORE
	 * continues from ContentManager's page counter.
	 */
	public static final int DATA_INIT = 0;
	public static final int DATA_REFRESH = 1;
	public static final int DATA_MORE = 2;
	
	/**
	 * 서버에서 카드 목록을 받아와서 그리드에 표시함
	 **/
	private class AllMyCardAsyncTask extends AsyncTask<Void, Void, ContentManager.ParserResult>{
		/**
		 * Shown in onPreExecute and dismissed in onPostExecute.
		 */
		private WebProgressDialog wd;
		/**
		 * Load mode of this run; the retry listener reuses it so the retry repeats the same kind
		 * of load.
		 */
		int id;
		
		public AllMyCardAsyncTask(int id){
			this.id = id;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The dialog can be cancelled. Cancelling it cancels this task, so onPostExecute does
			// not run, and it also ends the pull-refresh animation here.
			wd = WebProgressDialog.show(MyFringe_ThumbnailActivity_Card.this, "", "", true, true, null);
			wd.setOnCancelListener(new DialogInterface.OnCancelListener() {				
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
					if (mPullRefreshGridView.isRefreshing()) {
						mPullRefreshGridView.onRefreshComplete();
					}
				}
			});
		
		}

		@Override
		protected ContentManager.ParserResult doInBackground(Void... params) {
			ContentManager.ParserResult parseResult = null;
			// For DATA_MORE the page counter is sent as text, e.g. a counter of 3 requests page
			// "3".
			switch (id) {
			case DATA_INIT:
				parseResult = cm.getCardThumbnailFromServer(getApplicationContext(), cardcateid, usermid, "1");		//DATA_FIRST 새로 받을시 : 맨처음 받는 리스트값을 불러와야 하므로 1page부터 받는다.
				break;
			case DATA_REFRESH:
				parseResult = cm.getCardThumbnailFromServer(getApplicationContext(), cardcateid, usermid, "1");		//DATA_FIRST 새로 받을시 : 맨처음 받는 리스트값을 불러와야 하므로 1page부터 받는다.
				break;
			case DATA_MORE:
				parseResult = cm.getCardThumbnailFromServer(getApplicationContext(), cardcateid, usermid, String.valueOf(cm.mCurrentPageforAllMyCard));
			}
			// Runs on the shared list whatever the parse result was, and rebuilds rows for every
			// card in it, including cards from earlier pages.
			setData(cm.getmSharedAllMyCardList());
			return parseResult;
		}

		@Override
		protected void onPostExecute(ContentManager.ParserResult result)  {
			super.onPostExecute(result);
			// The dialog is dismissed before the result is checked, so it closes on both success
			// and failure.
			wd.dismiss();
			
			// Only "success" binds the list. "network_failed" and "server_failed" pick the dialog
			// text, and any other message leaves text_resource at 0.
			String message = ContentManager.ServerResponseMessage(getApplicationContext(), result);
			
			if (!TextUtils.isEmpty(message) && "success".equals(message)) {
				bindAdapter(cm.getmSharedAllMyCardList());
			}else {
				int text_resource = 0;
				if("network_failed".equals(message)){
					text_resource = R.string.text_NetworkFailed;
				}else if("server_failed".equals(message)){
					text_resource = R.string.text_ServerFailed;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(MyFringe_ThumbnailActivity_Card.this);
				builder.setNegativeButton(android.R.string.cancel, null);
				// The retry button starts a new task with the same id through onClickListener.
				builder.setPositiveButton(R.string.text_re_request, onClickListener);
				builder.setMessage(text_resource);
				builder.show();	
			}
			// Ends the pull animation on both success and failure.
			if (mPullRefreshGridView.isRefreshing()) {
				mPullRefreshGridView.onRefreshComplete();
			}
		}
		/**
		 * Built once for each task instance, so it captures that task's id.
		 */
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
					new AllMyCardAsyncTask(id).execute();					
			}
		};
	}
	
	/**
	 * Maps each card's type to its model and row class: 0 Street, 1 Fashionwall, 2 Freewall, 3
	 * MyCoordi, 4 AvsB and 5 Market. For example, type 4 casts obj to AvsB and wraps it in
	 * YourCard_AvsBRow. Every row gets mOnTaplistener, so its taps reach this activity.
	 */
	private void setData(ArrayList<AllCard> mAllCardList){
		if (mAllCardList != null) {
			for (AllCard data : mAllCardList) {
				final int type = data.getType();
				switch (type) {
					case 0:
						Street street = (Street)data.obj;
						YourCard_StreetFashionRow streetfashionRow = new YourCard_StreetFashionRow(MyFringe_ThumbnailActivity_Card.this, street, mDisplayWidth, mDisplayHeight);
						streetfashionRow.setOnTapListener(mOnTaplistener);
						data.setRow(streetfashionRow);
						break;
					case 1:
						Fashionwall fashionwall = (Fashionwall)data.obj;
						YourCard_FashionwallRow fashionwallRow = new YourCard_FashionwallRow(MyFringe_ThumbnailActivity_Card.this, fashionwall, mDisplayWidth, mDisplayHeight);
						fashionwallRow.setOnTapListener(mOnTaplistener);
						data.setRow(fashionwallRow);
						break;
					case 2:
						Freewall freewall = (Freewall)data.obj;
						YourCard_FreewallRow freewallRow = new YourCard_FreewallRow(MyFringe_ThumbnailActivity_Card.this, freewall, mDisplayWidth, mDisplayHeight);
						freewallRow.setOnTapListener(mOnTaplistener);
						data.setRow(freewallRow);
						break;
					case 3:
						MyCoordi mycoordi = (MyCoordi)data.obj;
						YourCard_MyCoordiRow myCoordiRow = new YourCard_MyCoordiRow(MyFringe_ThumbnailActivity_Card.this, mycoordi, mDisplayWidth, mDisplayHeight);
						myCoordiRow.setOnTapListener(mOnTaplistener);
						data.setRow(myCoordiRow);
						break;
					case 4:
						AvsB avb = (AvsB)data.obj;
						YourCard_AvsBRow avsBRow = new YourCard_AvsBRow(MyFringe_ThumbnailActivity_Card.this, avb, mDisplayWidth, mDisplayHeight);
						avsBRow.setOnTapListener(mOnTaplistener);
						data.setRow(avsBRow);
						break;
					case 5:
						Market market = (Market)data.obj;
						YourCard_MarketRow marketRow = new YourCard_MarketRow(MyFringe_ThumbnailActivity_Card.this, market, mDisplayWidth, mDisplayHeight);
						marketRow.setOnTapListener(mOnTaplistener);
						data.setRow(marketRow);
						break;
					default:
						// Unknown types skip setRow and keep whatever row they already had.
						continue;
				}
			}			
		}
	}
	
	private void bindAdapter(List<AllCard> mAllCardList) {
		//카운트 통계
		CounterStatistics.serverUpdateCounterStatistics(MyFringe_ThumbnailActivity_Card.this, CounterStatistics.Status.YOURCARD);
		// The first success creates the adapter around the list passed in. Later successes only
		// call notifyDataSetChanged, which redraws from the list the adapter already holds; the
		// list passed in then is not handed over.
		if (mGridAdapter == null) {
			mGridAdapter = new ThumbnailGridAdapter_AllCard(this, mAllCardList, mDisplayWidth, mDisplayHeight);
			mGridView.setAdapter(mGridAdapter);
		}else {
			mGridAdapter.notifyDataSetChanged();
		}
	}
	
	
	//리스트에서 하트누를시 하트 업데이트 해주는 메소드
	private void scrapupdate(int id, final View animationView, final View iv_scrap_jmarker) {
		//하트 누른 사람정보
		
		UserInfo userInfo = UserSession.restore(MyFringe_ThumbnailActivity_Card.this);
		
		// The grid position from onDoubleTap serves as the adapter index, and the same index is
		// used later to write the card back into ContentManager.
		final AllCard data = (AllCard)mGridAdapter.getItem(id);
		
		// A card whose idx is -1 is ignored and no request is sent.
		if (data.idx != -1) {
			//본인것 스크랩 방지
			if (data.mid.equals(userInfo.mid)) {
				if (mToast == null) {
					mToast = Toast.makeText(getApplicationContext(), R.string.text_not_scrap_mymid, Toast.LENGTH_SHORT);
				}else {
					mToast.setText(R.string.text_not_scrap_mymid);
				}					
				mToast.show();
				return;
			}
			final String cate = data.cate;
			final String mid = userInfo.mid;
			final String cid = String.valueOf(data.idx);
			
			final String url;
			// The command follows the current flag: a scrapped card sends DROP_SCRAP and an
			// unscrapped card sends INS_SCRAP. The flag itself only changes after the server
			// confirms.
			if (data.scrapped) {
				url = String.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=DROP_SCRAP&CATE=%s&MID=%s&CID=%s", cate, mid, cid);
				Utils.Log("UNSCRAP_UPDATE_URL = " +url);
			}else {
				url = String.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=INS_SCRAP&CATE=%s&MID=%s&CID=%s", cate, mid, cid);
				Utils.Log("SCRAP_UPDATE_URL = " +url);
			}
					
			// doinbackground sends the URL through HttpConnect.checkServer, and postexcute
			// receives its reply.
			RequestAsyncTask task = new RequestAsyncTask(this, new RequestAsyncTask.PostexcuteListener() {				
				@Override
				public void postexcute(String result) {
					String response = Utils.ServerResponseToastMessage(getApplicationContext(), result);
					// Only "RESP_003" counts as success; any other reply goes to
					// ServerResponseToastMessage and leaves local state unchanged.
					if (response.equals("RESP_003")) {
						// Holds the card's lock while the flag, the model's count, the icon and
						// the shared copy are updated together.
						synchronized (data) {
							data.scrapped = !data.scrapped;
							final int resourceId;
							if (data.scrapped) {
								resourceId = R.drawable.scrapped_p;
								Utils.setVisibleAnimation(iv_scrap_jmarker, 500);
							}else {
								resourceId = R.drawable.scrapped_n;
								Utils.setGoneAnimation(iv_scrap_jmarker, 500);
							}
							// Mirrors the new flag into the typed model. For example, an
							// unscrapped Street with scrap_count 5 becomes scrapped with 6, and
							// setObj stores the model back on the card.
							switch (data.type) {
								case 0:
									Street street = (Street)data.obj;
									if (data.scrapped) {
										street.scrap_count++;
									}else {
										street.scrap_count--;
									}									
									street.scrapped = data.scrapped;
									data.setObj(street);
									break;
								case 1:
									Fashionwall fashionwall = (Fashionwall)data.obj;
									if (data.scrapped) {
										fashionwall.scrap_count++;
									}else {
										fashionwall.scrap_count--;
									}	
									fashionwall.scrapped = data.scrapped;
									data.setObj(fashionwall);
									break;
								case 2:
									Freewall freewall = (Freewall)data.obj;
									if (data.scrapped) {
										freewall.scrap_count++;
									}else {
										freewall.scrap_count--;
									}	
									freewall.scrapped = data.scrapped;
									data.setObj(freewall);
									break;
								case 3:
									MyCoordi mycoordi = (MyCoordi)data.obj;
									if (data.scrapped) {
										mycoordi.scrap_count++;
									}else {
										mycoordi.scrap_count--;
									}	
									mycoordi.scrapped = data.scrapped;
									data.setObj(mycoordi);
									break;
								case 4:
									AvsB avsb = (AvsB)data.obj;
									if (data.scrapped) {
										avsb.scrap_count++;
									}else {
										avsb.scrap_count--;
									}	
									avsb.scrapped = data.scrapped;
									data.setObj(avsb);
									break;
								case 5:
									Market market = (Market)data.obj;
									if (data.scrapped) {
										market.scrap_count++;
									}else {
										market.scrap_count--;
									}	
									market.scrapped = data.scrapped;
									data.setObj(market);
									break;
								default:
									break;
							}		
							// Writes the updated card back into ContentManager's shared list at
							// the same position.
							cm.setmSharedAllMyCard(id, data);
							// Swaps the heart to scrapped_p or scrapped_n and fades it, while the
							// marker above it is shown or hidden over 500.
							if (animationView instanceof ImageView) {										
								ImageView ivImage = (ImageView) animationView;
								ivImage.setImageResource(resourceId);
								Utils.setToastAnimation(ivImage, FADE_ANIM_TIME);
							}
						}										
					}else {
						Utils.ServerResponseToastMessage(getApplicationContext(), result);
					}
				}
				
				@Override
				public void onpreexecute() {
				}
				
				@Override
				public String doinbackground(String result) {
					return HttpConnect.checkServer(result);
				}
			});

			task.execute(url);
		}
	}
	
	/**
	 * Attached to each row in setData and to the adapter again in onActivityResult.
	 */
	TapGestureListener.OnTapListener mOnTaplistener = new TapGestureListener.OnTapListener() {
		
		@Override
		public void onSingleTap(View animationView, int position, View iv_scrap_jmarker) {
			// Reuses the activity's own intent, so its extras travel along; the target class is
			// switched to the detail screen and the position is added.
			Intent i = getIntent();
			i.setClass(MyFringe_ThumbnailActivity_Card.this, MyFringe_ImageDetailActivity_AllCard.class);			
			i.putExtra("extra_image", position);
			i.putExtra("usermid", usermid);
			i.putExtra("cardcateid", cardcateid);
			// Using REQUESTCODE_POSITION routes the detail screen's result to the first case of
			// onActivityResult.
			startActivityForResult(i, REQUESTCODE_POSITION);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		
		@Override
		public void onDoubleTap(View animationView, int position, View iv_scrap_jmarker) {
			scrapupdate(position, animationView, iv_scrap_jmarker);
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Utils.Log("onActivityResult");
//		** 다른액티비티에서 돌아왔을때 어댑터 데이터를 다시 설정해 줌 
		super.onActivityResult(requestCode, resultCode, data);		
		// Results other than RESULT_OK are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode){
			case REQUESTCODE_POSITION :
				if (mGridAdapter != null) {
					// Re-attaches the tap listener and reloads the adapter's data, so changes made
					// on the detail screen show up in the grid.
					mGridAdapter.setOnTapListener(mOnTaplistener);
					mGridAdapter.setData();
					mGridAdapter.notifyDataSetChanged();
					if (data != null) {
						// Bundle.getInt returns 0 when "position" is absent, so the grid then
						// scrolls to the top.
						final int position = data.getExtras().getInt("position");
						Utils.Log("pos=" + position);
						Handler Days = new Handler();
						// The scroll waits 100 after notifyDataSetChanged before it runs.
						Days.postDelayed(new Runnable() {

							@Override
							public void run() {
								mGridView.setSelection(position);		
							}
						}, 100);
					}
				}
				break;
			case REQUESTCODE_WRITING :
				//글쓰기 후 리스트 리프레쉬
				new AllMyCardAsyncTask(DATA_REFRESH).execute();
				break;
			default:
				break;
			}
		}
	}
	
	/*리스트 맨위로 이동*/
	public void onTopMove(View v){
		//리스트 맨위로 이동
			if (mGridView != null) {
				// Same delayed jump to the first item as the topmove click listener in onCreate.
				Handler Days = new Handler();
				Days.postDelayed(new Runnable() {

					@Override
					public void run() {
						mGridView.setSelection(0);							
					}
				}, 100);
			}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs the push_right animation pair as this screen closes, reversing the push_left pair
		// used when the detail screen opens.
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
	
}
