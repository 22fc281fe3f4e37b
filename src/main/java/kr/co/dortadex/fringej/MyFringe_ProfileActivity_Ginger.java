/*
 * Builds and drives a member profile screen: a header with avatar, background photo, level,
 * ability and powered icons, counts, and four tabs below it, all inside one ScrollView that snaps
 * between the header and the tab area. onCreate reads the viewed member id and push extras from
 * the Intent and compares that id with the signed-in user's id to pick between own-profile mode
 * and other-user mode. It builds the views, opens the Cards tab and starts a UserInfoAsyncTask
 * whose callback stores mMember and fills the header through initMember. In own-profile mode the
 * user can pick, crop and upload a new avatar or background; onActivityResult moves that through
 * decoding, cropping and ImageModifyUpLoadTask, with mTempFilePath and mProfileUploadMode shared
 * between the steps. The same mode offers an animated push-notification tray fed by two
 * AsyncTasks. In other-user mode follow and unfollow requests update the follow buttons in place.
 */
package kr.co.dortadex.fringej;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.facebook.android.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dortadex.cropimage.CropImageActivity;
import com.dortadex.cropimage.savestate.SaveState;
import com.dortadex.cropimage.savestate.SaveStatePreference;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import kr.co.dortadex.fringej.adapter.PushMessageAdapter;
import kr.co.dortadex.fringej.background.UserInfoAsyncTask;
import kr.co.dortadex.fringej.dialog.Photo_DialogFragment;
import kr.co.dortadex.fringej.gingertab.FollowList;
import kr.co.dortadex.fringej.gingertab.MessageList;
import kr.co.dortadex.fringej.gingertab.MyFringeCards;
import kr.co.dortadex.fringej.interfaces.IconResizeRunnable;
import kr.co.dortadex.fringej.interfaces.UserInfoDataListener;
import kr.co.dortadex.fringej.model.Member;
import kr.co.dortadex.fringej.model.MyPushMessage;
import kr.co.dortadex.fringej.model.UserInfo;
import kr.co.dortadex.fringej.sax.MyFringePushMsgXMLHandler;
import kr.co.dortadex.fringej.setting.MyImageModifyUpload;
import kr.co.dortadex.fringej.util.DeCodeUtils;
import kr.co.dortadex.fringej.util.HttpConnect;
import kr.co.dortadex.fringej.util.NetworkCheck;
import kr.co.dortadex.fringej.util.RecycleUtils;
import kr.co.dortadex.fringej.util.RequestAsyncTask;
import kr.co.dortadex.fringej.util.ScalingUtilities;
import kr.co.dortadex.fringej.util.Utils;
import kr.co.dortadex.fringej.widget.PushRelativeLayout;
import kr.co.dortadex.fringej.widget.TextViewAritaM;
import kr.co.dortadex.fringej.widget.WebProgressDialog;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;

/**
 * One activity serves both the signed-in user's own profile and another member's profile;
 * mMemberMode, chosen once in onCreate, decides which buttons, listeners and tab-4 behaviour are
 * active.
 */
public class MyFringe_ProfileActivity_Ginger extends Activity{ 

	/**
	 * Used as the log tag when the picked photo cannot be written or decoded in onActivityResult.
	 */
	public static final String TAG = "MyProfileFragment";

	/**
	 * Profile data from the last UserInfoAsyncTask result; null until the first load finishes, put
	 * in the saved-state bundle, and read by the tab, icon-guide, follow and upload code.
	 */
	private Member mMember;
	
	/**
	 * Request codes that onActivityResult matches to refresh the cards, follow or message child
	 * list and then reload the member info.
	 */
	private static final int EXTRA_CARD_REFRESH = 1000;
	private static final int EXTRA_FOLLOWER_REFRESH = 3000;
	private static final int EXTRA_MESSAGE_REFRESH = 4000;

	/**
	 * Title view in the custom action bar; initMember sets it to the own-profile title or to the
	 * formatted title with the other member's name.
	 */
	private TextView mTv_ActionBarTitle;
	/**
	 * Badge over the push-history icon; hidden at start and afterwards controlled only by
	 * setNoticiationCount.
	 */
	private TextView mNotificationBadgeTv;
	
	/**
	 * Header block whose measured height (mProfileHeight) is the scroll offset at which the tab
	 * area reaches the top of the ScrollView.
	 */
	private RelativeLayout relative_profile;
	
	/** 팔로우 버튼들 **/
	private ImageView iv_follow;
	/**
	 * Exactly one of the three follow buttons is made visible, chosen from mMember.isfollow;
	 * follow runs update_follow, while unfollow and friend both run update_unfollow.
	 */
	private ImageView iv_unfollow;
	private ImageView iv_friend;
	
	/**
	 * Its height is subtracted from the info layout height to place the avatar's bottom margin in
	 * the global layout listener.
	 */
	private LinearLayout linear_ability_and_level;
	private LinearLayout linear_powered;
	
	private TextView mTv_description;
	private TextView mTv_todaycount;
	
	private ImageView mIv_level;
	private ImageView mIv_ability1;
	private ImageView mIv_ability2;
	private ImageView mIv_ability3;
	private ImageView mIv_ability4;
	private ImageView mIv_powered1;
	private ImageView mIv_powered2;
	
	/**
	 * Background photo (3:2, sized by initBackground) and round avatar; in own-profile mode both
	 * open the photo dialog when tapped.
	 */
	private ImageView iv_profile_background, iv_profile;
	
	private TextView tv_userid;
	private LinearLayout profile_infoLayout; 
	/**
	 * Container of the tab row and tab contents; its height is forced to the visible screen height
	 * so the tabs fill the screen once the header has scrolled away.
	 */
	private LinearLayout mLinear_Parenttab;
	
	/** 탭영역 **/
	private LinearLayout linear_tab1;
	/**
	 * Each tab is an included layout holding its own tv_tabtext, tv_tabcount and iv_underline,
	 * which are looked up inside that tab.
	 */
	private LinearLayout linear_tab2;
	private LinearLayout linear_tab3;
	private LinearLayout linear_tab4;

	private TextView tv_tabtext1;
	private TextView tv_tabtext2;
	private TextView tv_tabtext3;
	private TextView tv_tabtext4;
	
	private TextView tv_tabcount1;
	private TextView tv_tabcount2;
	private TextView tv_tabcount3;
	private TextView tv_tabcount4;

	private ImageView iv_underline1;
	private ImageView iv_underline2;
	private ImageView iv_underline3;
	private ImageView iv_underline4;

	/**
	 * Child tab controllers; each tab click destroys the previous instance and builds a new one
	 * bound to its include container, and onDestroy tears all of them down.
	 */
	private MyFringeCards mMyFringeCards;
	private FollowList mFollowList;
	private MessageList mMessageList;
	
	private ImageLoader mImageLoader;
	
	/**
	 * Reassigned by every user-info reload; onDestroy cancels only the instance held at that
	 * moment.
	 */
	private UserInfoAsyncTask mUserInfoTask;
	
	/**
	 * Signed-in user's id, read from ContentManager; compared with usermid to choose the mode.
	 */
	private String mymid;
	/**
	 * Id of the member whose profile is shown, from the "usermid" extra; used for every child
	 * list, follow request and user-info load.
	 */
	private String usermid;
	/**
	 * Set only when the screen was opened from a push; a non-empty pushmid makes onCreate open the
	 * message screen at once.
	 */
	private String pushmid;
	private String pushpic;
	private String pushid;
	private String pushnick;
	/**
	 * Intent extra keys read in onCreate.
	 */
	private static final String EXTRA_USERMID = "usermid";
	private static final String EXTRA_PUSH_MID = "pushmid";
	private static final String EXTRA_PUSH_PIC = "pushpic";
	private static final String EXTRA_PUSH_ID = "pushid";
	private static final String EXTRA_PUSH_NICK = "pushnick";
	
	/** 스크롤뷰 **/
	public ScrollView mScrollView;
	/** 탭프래그먼트 바로 밑 자식프래그먼트 스크롤영역이 끝났는지 안 끝났는지에 대해서 확인하기 위한 플래그 **/
	public static boolean isBottomScrollFlag;
	/** 스크롤 플래그 **/
	private boolean scrollFlag = true;
	/** MyFringe = 내프로파일, UserFringe = 내가 팔로우한다른사람 프로파일 **/
	private enum MemberMode{
		/**
		 * MYFRINGE when the viewed id equals the signed-in id, otherwise USERFRINGEJ.
		 */
		MYFRINGE, USERFRINGEJ
	}
	/**
	 * Default value, always overwritten in onCreate before any view depends on it.
	 */
	private MemberMode mMemberMode = MemberMode.MYFRINGE;
	
	/**
	 * Bundle key under which mMember is saved and restored.
	 */
	private static final String SAVE_MEMBER = "member";

	/** 첫 탭 초기화 이후의 탭 클릭에서만 스크롤을 프로파일 아래로 내리기 위한 값 **/
	private boolean firstTabScrollFlag;

	/** 프로파일 설정 카메라 이용시 **/
	private String mTempFilePath;
	
	/** 카메라, 앨범 이미지를 저장할 파일 **/
	private File filepath;
	
	/** 프로파일 높이 값 **/
	private int mProfileHeight;
	/** 스테이터스바 높이 값 **/
	private int mStatusBarHeight;
	/** 타이틀바 높이 값 **/
	private int mTitleBarHeight;
	
	/** 푸시 메시지 관련 프로그래스바 **/
	private ProgressBar mPushProgressBar;

	/**
	 * Duration in milliseconds shared by the scale and translate parts of both push-tray
	 * animations.
	 */
	private static final int PUSH_ANIM_TIME = 200;
	
	/**
	 * Push tray container that is animated open and closed; its visibility is the tray's
	 * open/closed state.
	 */
	private PushRelativeLayout mPushLayout;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * The list inside the pull-to-refresh wrapper; the adapter and item click listener are
	 * attached to it on the first successful load.
	 */
	private ListView mPushListView;
	/**
	 * Backing list shared with the adapter; after the first load it is refilled in place (clear
	 * plus addAll) so the adapter keeps the same list object.
	 */
	private ArrayList<MyPushMessage> mPushMessageList;
	private PushMessageAdapter mPushMessageAdapter;
	
	/** 푸시를 받았을시 업데이트 URL **/
	private String mPushConfirmURL;	
	
	/**
	 * Automatic upload retry counter: raised on each failed upload until it reaches 3, and reset
	 * only by the retry button of the failure dialog.
	 */
	private int mServerConnCount;
	
	/** 0 = 프로파일이미지 , 1 = 프로파일 배경 이미지**/
	private int mProfileUploadMode = 0; 
	
	/**
	 * A single Toast is reused so repeated follow or unfollow results replace the shown text
	 * instead of queuing new toasts.
	 */
	private Toast mToast;
	
	/** 화면 설정 변경 시 탭 높이와 배경을 다시 맞추는 메소드 **/
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The activity handles configuration changes itself, so the sizes that depend on screen
		// dimensions are recomputed here instead of by recreating the activity.
		super.onConfigurationChanged(newConfig);
		
		// The visible height changes with rotation, so the tab container is resized to keep
		// filling the screen below the bars.
		mLinear_Parenttab.getLayoutParams().height = getVisibleDisplayHeight();
		// May still report the old layout's height; the global layout listener set in onCreate
		// overwrites it after the next layout pass.
		mProfileHeight = relative_profile.getHeight();
		
		/** 디스플레이 메트릭스 업데이트 **/
		mDisplayMetrics = Utils.getDisplayMetrics(this);
		/** 백그라운드 초기화 **/
		initBackground();
	}
	
	
	/**
	 * Returns Configuration.orientation; the touch listener compares it with 2, the value of
	 * Configuration.ORIENTATION_LANDSCAPE.
	 */
	public int getscrOrientation(WindowManager wm) { //사용자 화면방향을 추정
		Display getOrient = wm.getDefaultDisplay();
		getOrient.getOrientation();
		Configuration config = getResources().getConfiguration();
		return config.orientation;
	}

	/** 탭호스트의 높이를 상위계층의 높이로 맞추기 때문에 가시화된 화면의 높이를 측정한다. **/
	public int getVisibleDisplayHeight()
	{
		// Height left for content: the metrics height minus status bar and title bar. Example:
		// heightPixels 800, visible frame top 38 and content top 110 give status 38 and title 72,
		// so the result is 800 - 110 = 690.
		Rect visibleFrame = new Rect();
		Window window = getWindow();
		// Caches the orientation for the ScrollView touch listener, which reads mOrientation
		// rather than querying it on each touch.
		mOrientation = getscrOrientation(window.getWindowManager());
		/** StatusBar Height **/
		window.getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
		// Math.max keeps the largest value seen, so a later reading taken when the frame top is 0
		// cannot shrink the stored bar height.
		mStatusBarHeight = Math.max(mStatusBarHeight, visibleFrame.top);
		
		/** TitleBar Height **/
		int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop(); // 콘텐츠 영역의 top 위치(상태바 + 타이틀바)
		// The content top is measured from the window top and so includes the status bar, which is
		// subtracted to leave only the title bar.
		mTitleBarHeight = Math.max(mTitleBarHeight, (contentViewTop - mStatusBarHeight)); 
		Utils.Log("StatusBar Height= " + mStatusBarHeight + " , TitleBar Height = " + mTitleBarHeight);
		
		/** 상태바와 타이틀바 높이의 합 **/
		int visibleDisplayHeight = mStatusBarHeight + mTitleBarHeight;
		
		DisplayMetrics dm = Utils.getDisplayMetrics(this);
		return dm.heightPixels - visibleDisplayHeight;
	}
	
	@Override
	public void onDestroy() {
		// Only tasks whose status is RUNNING are cancelled and cleared; a task that is pending or
		// finished is left as it is.
		super.onDestroy();
		if(mPushMessageAdapter != null)
		{
			mPushMessageAdapter.recycle();
			mPushMessageAdapter = null;
		}
		
		if(mMyPushMessageAsyncTask != null)
		{
			if(mMyPushMessageAsyncTask.getStatus() == AsyncTask.Status.RUNNING)
			{
				mMyPushMessageAsyncTask.cancel(true);
				mMyPushMessageAsyncTask = null;
			}
		}
		
		/** 푸시 새로고침 쓰레드 해제 **/
		if( mMyPushMessageRefreshAsyncTask != null)
		{
			if(mMyPushMessageRefreshAsyncTask.getStatus() == AsyncTask.Status.RUNNING)
			{
				mMyPushMessageRefreshAsyncTask.cancel(true);
				mMyPushMessageRefreshAsyncTask = null;
			}
		}
		
		if(mUserInfoTask != null)
		{
			if(mUserInfoTask.getStatus() == AsyncTask.Status.RUNNING)
			{
				mUserInfoTask.cancel(true);
				mUserInfoTask = null;
			}
		}
		
		if(mMyFringeCards != null)
		{
			mMyFringeCards.onDestroy();
		}
		if(mFollowList != null)
		{
			mFollowList.onDestroy();
		}
		if(mMessageList != null)
		{
			mMessageList.onDestroy();
		}
		
		// The flag is static and so outlives this instance; clearing it keeps the next profile
		// screen from starting in the scrolled-to-tabs state.
		isBottomScrollFlag = false;
		
		/** 배경이미지 recycle **/
		mImageLoader.cancelDisplayTask(iv_profile);
		mImageLoader.cancelDisplayTask(iv_profile_background);
		RecycleUtils.recursiveRecycle(iv_profile);
		RecycleUtils.recursiveRecycle(iv_profile_background);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myprofile_gingerbread);
		
		ActionBar ab = getSupportActionBar();
		ab.setBackgroundDrawable(getResources().getDrawable(R.color.Pistachio_Color));
		
		// The shared main action bar layout is reused with its menu, writing and divider views
		// hidden and the back arrow shown.
		View customActionBar = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_main, null);
		customActionBar.findViewById(R.id.iv_menubar).setVisibility(View.GONE);
		customActionBar.findViewById(R.id.iv_writing).setVisibility(View.GONE);
		customActionBar.findViewById(R.id.line1).setVisibility(View.GONE);
		customActionBar.findViewById(R.id.line2).setVisibility(View.GONE);
		
		ImageView iv_back = (ImageView) customActionBar.findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// The history icon and the badge share one listener, so tapping either toggles the push
		// tray.
		final ImageView mActionBar_Iv_pushhistory = (ImageView) customActionBar.findViewById(R.id.iv_pushhistory);
		mNotificationBadgeTv = (TextView) customActionBar.findViewById(R.id.notificationBadgeTv);
		mActionBar_Iv_pushhistory.setOnClickListener(onPushClickListener);
		mNotificationBadgeTv.setOnClickListener(onPushClickListener);
		
		mTv_ActionBarTitle = (TextView) customActionBar.findViewById(R.id.tv_title);
		ab.setCustomView(customActionBar);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        
        // Both singletons are needed before the mode decision, which reads the signed-in id from
        // ContentManager.
        mImageLoader = ImageLoader.getInstance();
        cm = ContentManager.getInstance(this);
		
		/** 화면 너비 **/
        mDisplayMetrics = Utils.getDisplayMetrics(this);
        
		/** 데이터 셋팅 **/
		if(savedInstanceState != null)
		{
			// The restored member is only a placeholder; the user-info task started at the end of
			// onCreate replaces it when it returns.
			mMember = savedInstanceState.getParcelable(SAVE_MEMBER);
		}
		
		/** 유저 정보 셋팅 **/
		mymid = cm.getmUserInfo().mid;
		// If the Intent has no "usermid" extra this is null, equals below returns false and the
		// screen takes other-user mode.
		usermid = getIntent().getStringExtra(EXTRA_USERMID);
		pushmid = getIntent().getStringExtra(EXTRA_PUSH_MID);
		pushpic = getIntent().getStringExtra(EXTRA_PUSH_PIC);
		pushid = getIntent().getStringExtra(EXTRA_PUSH_ID);
		pushnick = getIntent().getStringExtra(EXTRA_PUSH_NICK);

		/** 유저정보에 따른 액션바 표시 결정 **/
		if(mymid.equals(usermid))
		{
			mMemberMode = MemberMode.MYFRINGE;
			mActionBar_Iv_pushhistory.setVisibility(View.VISIBLE);
			mNotificationBadgeTv.setVisibility(View.GONE);
		}else {
			mMemberMode = MemberMode.USERFRINGEJ;
			mActionBar_Iv_pushhistory.setVisibility(View.GONE);
			mNotificationBadgeTv.setVisibility(View.GONE);
		}
		
		/** 프로파일만 있는 뷰 **/
		relative_profile = (RelativeLayout) findViewById(R.id.relative_profile);
		
		/** 팔로우 버튼들 **/
		iv_follow = (ImageView) findViewById(R.id.iv_follow);
		iv_unfollow = (ImageView) findViewById(R.id.iv_unfollow);
		iv_friend = (ImageView) findViewById(R.id.iv_friend);
		
		mTv_description = (TextView) findViewById(R.id.tv_description);
		mTv_todaycount = (TextView) findViewById(R.id.tv_todaycount);
		
		linear_ability_and_level = (LinearLayout) findViewById(R.id.linear_ability_and_level);
		linear_powered = (LinearLayout) findViewById(R.id.linear_powered);
		mIv_level = (ImageView) findViewById(R.id.iv_level);
		mIv_ability1 = (ImageView) findViewById(R.id.iv_ability1);
		mIv_ability2 = (ImageView) findViewById(R.id.iv_ability2);
		mIv_ability3 = (ImageView) findViewById(R.id.iv_ability3);
		mIv_ability4 = (ImageView) findViewById(R.id.iv_ability4);
		mIv_powered1 = (ImageView) findViewById(R.id.iv_powered1);
		mIv_powered2 = (ImageView) findViewById(R.id.iv_powered2);
		
		// Posted so each resize runs after the icon view is attached and laid out rather than
		// during onCreate.
		mIv_level.post(new IconResizeRunnable(mIv_level, mDisplayMetrics));
		mIv_ability1.post(new IconResizeRunnable(mIv_ability1, mDisplayMetrics));
		mIv_ability2.post(new IconResizeRunnable(mIv_ability2, mDisplayMetrics));
		mIv_ability3.post(new IconResizeRunnable(mIv_ability3, mDisplayMetrics));
		mIv_ability4.post(new IconResizeRunnable(mIv_ability4, mDisplayMetrics));
				
		/** 아이콘 가이드 보여주기 **/
		mIv_level.setOnClickListener(mIconGuideClickListener);
		mIv_ability1.setOnClickListener(mIconGuideClickListener);
		mIv_ability2.setOnClickListener(mIconGuideClickListener);
		mIv_ability3.setOnClickListener(mIconGuideClickListener);
		mIv_ability4.setOnClickListener(mIconGuideClickListener);
		mIv_powered1.setOnClickListener(mIconGuideClickListener);
		mIv_powered2.setOnClickListener(mIconGuideClickListener);
		
		// The listener is never removed, so mProfileHeight follows every layout pass, including
		// those after rotation or after the header fills with data.
		ViewTreeObserver vtoRelativeProfile = relative_profile.getViewTreeObserver();
		vtoRelativeProfile.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				mProfileHeight = relative_profile.getHeight();
			}
		});
		
		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		/** 스크롤을 조작하기 위한 터치 리스너 **/
		mScrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					// In landscape the view snaps down only after scrolling past the whole header,
					// and this branch never snaps back to the top.
					if(mOrientation == 2)
					{
						if(mScrollView.getScrollY() > mProfileHeight)
						{
							if(scrollFlag)
							{
								scrollFlag = false;
								isBottomScrollFlag = true;
								
								// Posted so the smooth scroll starts after the ScrollView has
								// finished handling this ACTION_UP.
								mScrollView.post(new Runnable() {
									
									@Override
									public void run() {
										mScrollView.smoothScrollTo(0, mProfileHeight);
									}
								});
							}
						}
					}else {
						// scrollFlag true means the header is showing; any downward offset then
						// commits to the tab position.
						if(mScrollView.getScrollY() > 0 && scrollFlag)
						{
							scrollFlag = false;
							isBottomScrollFlag = true;
							
							mScrollView.post(new Runnable() {
								
								@Override
								public void run() {
									mScrollView.smoothScrollTo(0, mProfileHeight);
								}
							});
						}else if(mScrollView.getScrollY() < mProfileHeight && !scrollFlag)
						{
							scrollFlag = true;
							isBottomScrollFlag = false;
							
							mScrollView.post(new Runnable() {
								
								@Override
								public void run() {
									mScrollView.smoothScrollTo(0, 0);
								}
							});
						}
					}
					break;
				}
				return false;
			}
		});
		
		/** 유저아이디 높이를 재는 layout **/
		profile_infoLayout = (LinearLayout) findViewById(R.id.profile_infoLayout);
		ViewTreeObserver vtoProfileInfoLayout = profile_infoLayout.getViewTreeObserver();
		vtoProfileInfoLayout.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// The avatar's bottom margin is the info layout height minus the ability/level
				// row, which lifts the avatar above the name area.
				int height = profile_infoLayout.getHeight() - linear_ability_and_level.getHeight();
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) iv_profile.getLayoutParams();
				if (rlp.bottomMargin != height) {
					rlp.setMargins(0, 0, 0, height);
					iv_profile.setLayoutParams(rlp);
				}
				
				RelativeLayout.LayoutParams rlp1 = (RelativeLayout.LayoutParams) linear_powered.getLayoutParams();
				// The extra offset for the powered icons depends on screen height: 800–960 adds
				// 10, above 960 up to 1280 adds 15, above 1280 up to 1920 adds 22, and any other
				// height adds 10. Example: info height 200, powered row 40 and heightPixels 1280
				// give a bottom margin of 200 - 40 + 15 = 175.
				if(mDisplayMetrics.heightPixels >= 800 && mDisplayMetrics.heightPixels <= 960){
					height = profile_infoLayout.getHeight() - linear_powered.getHeight() + 10;
					
				}else if(mDisplayMetrics.heightPixels > 960 && mDisplayMetrics.heightPixels <= 1280){
					height = profile_infoLayout.getHeight() - linear_powered.getHeight() + 15;
					
				}else if(mDisplayMetrics.heightPixels > 1280 && mDisplayMetrics.heightPixels <= 1920){
					height = profile_infoLayout.getHeight() - linear_powered.getHeight() + 22;
					
				}else {
					height = profile_infoLayout.getHeight() - linear_powered.getHeight() + 10;
				}
				
				// Layout params are set only when the margins differ, because setLayoutParams
				// starts a new layout that calls this listener again; without the check it would
				// re-layout without end.
				if (rlp1.bottomMargin != height || rlp1.leftMargin != 10) {
					rlp1.setMargins(10, 0, 0, height);
					linear_powered.setLayoutParams(rlp1);
				}
			}
		});
		
		/** 프로파일 뒤에 보여지는 배경사진 **/
		iv_profile_background = (ImageView) findViewById(R.id.iv_profile_background);
		// The theme colour fills the background area while the photo loads or when there is none.
		iv_profile_background.setBackgroundColor(getResources().getColor(R.color.Pistachio_Color));
		initBackground();
		
		iv_profile = (ImageView) findViewById(R.id.iv_profile);
		tv_userid = (TextView) findViewById(R.id.tv_userid);
		
		/** 메인 탭 **/
		mLinear_Parenttab = (LinearLayout) findViewById(R.id.linear_parenttab);
		mLinear_Parenttab.setBackgroundColor(getResources().getColor(R.color.Gray_Thick_Color));
		
		/** 탭에대한 높이 지정 **/
		mLinear_Parenttab.post(new Runnable() {
			
			@Override
			public void run() {
				/** 현재 탭호스트의 높이를 상위 높이와 같게 해준다.(스크롤시 가시화된 화면에 꽉채워야 한다.) **/
				mLinear_Parenttab.getLayoutParams().height = getVisibleDisplayHeight();
				mLinear_Parenttab.requestLayout();
				Utils.Log("mTabHost.getLayoutParams().height = " + mLinear_Parenttab.getLayoutParams().height);
				mScrollView.smoothScrollTo(0, 0);
			}
		});
		
		// Tabs 1–3 get their click listener here; tab 4's listener is attached in initMember, so
		// the message tab ignores taps until the member data has loaded.
		linear_tab1 = (LinearLayout) findViewById(R.id.linear_tab1);
		linear_tab1.setBackgroundColor(getResources().getColor(R.color.Gray_Thick_Color2));
		tv_tabtext1 = (TextView) linear_tab1.findViewById(R.id.tv_tabtext);
		tv_tabcount1 = (TextView) linear_tab1.findViewById(R.id.tv_tabcount);
		iv_underline1 = (ImageView) linear_tab1.findViewById(R.id.iv_underline);
		tv_tabtext1.setText("Cards");
		linear_tab1.setOnClickListener(OnTabClickListener);

		linear_tab2 = (LinearLayout) findViewById(R.id.linear_tab2);
		linear_tab2.setBackgroundColor(getResources().getColor(R.color.Gray_Thick_Color2));
		tv_tabtext2 = (TextView) linear_tab2.findViewById(R.id.tv_tabtext);
		tv_tabcount2 = (TextView) linear_tab2.findViewById(R.id.tv_tabcount);
		iv_underline2 = (ImageView) linear_tab2.findViewById(R.id.iv_underline);
		tv_tabtext2.setText("Follower");
		linear_tab2.setOnClickListener(OnTabClickListener);
		
		linear_tab3 = (LinearLayout) findViewById(R.id.linear_tab3);
		linear_tab3.setBackgroundColor(getResources().getColor(R.color.Gray_Thick_Color2));
		tv_tabtext3 = (TextView) linear_tab3.findViewById(R.id.tv_tabtext);
		tv_tabcount3 = (TextView) linear_tab3.findViewById(R.id.tv_tabcount);
		iv_underline3 = (ImageView) linear_tab3.findViewById(R.id.iv_underline);
		tv_tabtext3.setText("Following");
		linear_tab3.setOnClickListener(OnTabClickListener);

		linear_tab4 = (LinearLayout) findViewById(R.id.linear_tab4);
		linear_tab4.setBackgroundColor(getResources().getColor(R.color.Gray_Thick_Color2));
		tv_tabtext4 = (TextView) linear_tab4.findViewById(R.id.tv_tabtext);
		tv_tabcount4 = (TextView) linear_tab4.findViewById(R.id.tv_tabcount);
		iv_underline4 = (ImageView) linear_tab4.findViewById(R.id.iv_underline);
		tv_tabtext4.setText("쪽지보내기");
		
		// The friend button also runs the unfollow request, because it stands for a follow that
		// can be removed.
		iv_follow.setOnClickListener(mOnFollowClickListener);
		iv_friend.setOnClickListener(mOnUnFollowClickListener);
		iv_unfollow.setOnClickListener(mOnUnFollowClickListener);
		
		/**********************************************************************************************
		 * 푸시메시지 초기화
		 **********************************************************************************************/
		mPushProgressBar = (ProgressBar) findViewById(R.id.push_progress);
		
		mPushLayout = (PushRelativeLayout) findViewById(R.id.pushLayout);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pushMsgListView);
		// A pull reloads the push list for usermid; the tray can be opened only in own-profile
		// mode, where usermid equals the signed-in id used by the initial load.
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				mPullToRefreshListView.setLastUpdatedLabel(DateUtils.formatDateTime(MyFringe_ProfileActivity_Ginger.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				mMyPushMessageRefreshAsyncTask = new MyPushMessageRefreshAsyncTask();
				mMyPushMessageRefreshAsyncTask.execute(usermid);
			}
		});
		mPushListView = mPullToRefreshListView.getRefreshableView();
		
		/** 푸시로 들어온 경우 쪽지 화면으로 이동 **/
		if (!TextUtils.isEmpty(pushmid)) {
			String userid = Utils.getNickName(pushnick, pushid);
			String usermid = pushmid;
			String userprofileimage = pushpic;
			Intent intent = new Intent();
			intent.setClass(this, MyFringe_MessageActivity.class);
			intent.putExtra("userid", userid);
			intent.putExtra("usermid", usermid);
			intent.putExtra("userprofileimage", userprofileimage);
			startActivity(intent);
		}

		
		// The Cards tab is built before the user-info request, so its list loads without waiting
		// for the header data.
		initTab(savedInstanceState);
		
		// The first load passes true to initMember so a failed background download falls back to a
		// random background; cancelling the progress dialog cancels the task.
		mUserInfoTask = new UserInfoAsyncTask(this, usermid, new UserInfoDataListener() {
			
			@Override
			public void userInfoData(Member member) {
				mMember = member;
				initMember(true);
			}
		}, new UserInfoAsyncTask.UserInfoProgressListener() {
			private WebProgressDialog wd;
			@Override
			public void startProgress() {
				wd = WebProgressDialog.show(MyFringe_ProfileActivity_Ginger.this, "", "", true, true, null);
				wd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						mUserInfoTask.cancel(true);
					}
				});
			}

			@Override
			public void endProgress() {
				wd.dismiss();
			}       
		          
		});
		mUserInfoTask.execute();
	}  

	/** 프로파일 백그라운드 이미지 **/
	private void initBackground()
	{
		// Background height is width / 1.5, a 3:2 box; for example a 720 px wide screen gives 720
		// x 480, and FIT_XY stretches the photo to fill it.
		int width = mDisplayMetrics.widthPixels;
		int height = (int) (width/1.5);
		iv_profile_background.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		iv_profile_background.setAdjustViewBounds(true);
		iv_profile_background.setScaleType(ImageView.ScaleType.FIT_XY);
	}
	
	/**
	 * Fills every header view from mMember and sets the mode-specific listeners and follow button.
	 * isRandomImageRefresh is true only on the first load, so a failed background download during
	 * a later refresh leaves the current background in place.
	 */
	private void initMember(final boolean isRandomImageRefresh)
	{
		/** 기본 정보 **/
		String userid = Utils.getNickName(mMember.usernickname, mMember.userid);
		tv_userid.setText(userid);

		/** 소개 **/
		mTv_description.setText(!TextUtils.isEmpty(mMember.description)?mMember.description:"");
		/** 오늘의 카드 갯수 **/
		mTv_todaycount.setText(String.valueOf(mMember.todaycount));

		try {
			/** 레벨 이미지 **/
			mIv_level.setImageResource(Utils.getLevel(Integer.parseInt(mMember.level))); 
			mIv_level.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Up to four ability icons are filled in list order; entries beyond the fourth are
		// ignored.
		for(int i=0; i<mMember.ability.size(); i++){
			switch(i){
			case 0:
				/** 능력 이미지  **/
				mIv_ability1.setImageResource(Utils.getAbility(mMember.ability.get(i)));
				mIv_ability1.setVisibility(View.VISIBLE);
				break;
			case 1:
				mIv_ability2.setImageResource(Utils.getAbility(mMember.ability.get(i)));
				mIv_ability2.setVisibility(View.VISIBLE);
				break;
			case 2:
				mIv_ability3.setImageResource(Utils.getAbility(mMember.ability.get(i)));
				mIv_ability3.setVisibility(View.VISIBLE);
				break;
			case 3:
				mIv_ability4.setImageResource(Utils.getAbility(mMember.ability.get(i)));
				mIv_ability4.setVisibility(View.VISIBLE);
				break;
			}
		}
		// Up to two powered icons are shown; more entries are ignored.
		for(int i=0; i<mMember.powered.size(); i++){
			switch(i){
			case 0:
				/** 파워드 이미지 **/
				mIv_powered1.setImageResource(Utils.getPowered_MyFringe(mMember.powered.get(i)));
				mIv_powered1.setVisibility(View.VISIBLE);
				break;
			case 1:
				/** 파워드 이미지 **/
				mIv_powered2.setImageResource(Utils.getPowered_MyFringe(mMember.powered.get(i)));
				mIv_powered2.setVisibility(View.VISIBLE);
				break;
			}
		}
		
		int profileColor = 0;
		// One colour resource from the powered list is used both as the info area background and
		// as the border colour of the rounded avatar below.
		profileColor = Utils.userProfilePoweredColor(mMember.powered);
		profile_infoLayout.setBackgroundResource(profileColor);
	
		
		/** 배경 url이 비어 있으면 기본 배경 이미지를 보여준다. **/
		DisplayImageOptions profilebackgroundOptions = new DisplayImageOptions.Builder()
		.showStubImage(android.R.color.transparent) // 로딩 중에는 투명하게 표시
		.showImageForEmptyUri(Utils.emptyProfileBackground()) // 빈 url일 경우 랜덤백그라운드이미지 출력
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.build();
		mImageLoader.displayImage(mMember.pic_background, iv_profile_background, profilebackgroundOptions, new ImageLoadingListener() {
	
			@Override
			public void onLoadingStarted()
			{
				
			}
	
			@Override
			public void onLoadingFailed(FailReason failReason)
			{
				if(isRandomImageRefresh)
				{
					/** 실패 이미지 **/
					iv_profile_background.setBackgroundResource(Utils.emptyProfileBackground());
				}
			}
	
			@Override
			public void onLoadingComplete(Bitmap loadedImage)
			{
				// A completed load with no bitmap is handled the same as a failure, even on
				// refreshes.
				if(loadedImage == null)
				{
					/** 실패 이미지 **/
					iv_profile_background.setBackgroundResource(Utils.emptyProfileBackground());
				}
			}
	
			@Override
			public void onLoadingCancelled()
			{
				
			}
		});
		
		/** 프로파일에 색을 넣기위해서 **/
		iv_profile.setVisibility(View.VISIBLE);
		DisplayImageOptions profileOptions = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.cacheOnDisc()
		.displayer(new RoundedBitmapDisplayer(getApplicationContext(), profileColor, 6))
		.showStubImage(R.drawable.myfringe_profile_2)
		.showImageForEmptyUri(R.drawable.myfringe_profile_2)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.build();
		mImageLoader.displayImage(mMember.pic, iv_profile, profileOptions);
		
		// Own profile: tapping the avatar or background opens the photo dialog. Other member: taps
		// are removed and isfollow picks the button, where 0 and 4 show follow, 1 shows unfollow,
		// 2 shows friend, and any other value shows none of them.
		switch(mMemberMode)
		{
		case MYFRINGE:
			iv_profile.setOnClickListener(ProfileModifyOnClickListener);
			iv_profile_background.setOnClickListener(ProfileModifyOnClickListener);
			
			if(mTv_ActionBarTitle != null)
			{
				mTv_ActionBarTitle.setText(R.string.text_MyProfile);
			}
			break;
		case USERFRINGEJ:
			/** FOLLOW UNFOLLOW 보여주게 한다. **/
			iv_profile.setOnClickListener(null);
			iv_profile_background.setOnClickListener(null);
			
			if(mTv_ActionBarTitle != null)
			{
				mTv_ActionBarTitle.setText(String.format(getResources().getString(R.string.text_YourFringe), userid));
			}
			
			switch(mMember.isfollow)
			{
			case 0:
				iv_follow.setVisibility(View.VISIBLE);
				break;
			case 1:
				iv_unfollow.setVisibility(View.VISIBLE);
				break;
			case 2:
				iv_friend.setVisibility(View.VISIBLE);
				break;
			case 4:
				iv_follow.setVisibility(View.VISIBLE);
				break;
			}
			break;
		}
		
		// Attached only here because the other-user branch of tab 4 reads mMember, which is set by
		// now.
		linear_tab4.setOnClickListener(OnTabClickListener);
		
		/** 카드 갯수(스크랩,스타일톡) **/
		int totalcount = mMember.cards_scrapcount + mMember.cards_styletalkcount;
		tv_tabcount1.setText(String.valueOf(totalcount));
		
		/** 팔로잉 갯수(To,Cross) **/
		totalcount = mMember.followtocount + mMember.followcrosscount;
		
		tv_tabcount2.setText(String.valueOf(mMember.followfromcount));
		tv_tabcount3.setText(String.valueOf(totalcount));
	}
	
	/**********************************************************************************************
	 * 탭 관리 메소드와 변수 영역
	 * 1. addView(받을 컨테니어 레이아웃, 자식 프래그먼트);
	 **********************************************************************************************/

	/** 클릭한 탭 버튼으로 탭 변경 **/
	View.OnClickListener OnTabClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v)
		{
			/** 
			 * invisible 모드로 변경 
			 **/
			setTabColorInvisible(tv_tabtext1, tv_tabcount1, iv_underline1);
			setTabColorInvisible(tv_tabtext2, tv_tabcount2, iv_underline2);
			setTabColorInvisible(tv_tabtext3, tv_tabcount3, iv_underline3);
			setTabColorInvisible(tv_tabtext4, tv_tabcount4, iv_underline4);
			
			/** 
			 * visible 모드로 변경 
			 **/
			switch(v.getId())
			{
			case R.id.linear_tab1:
				if(mMyFringeCards != null)
				{
					mMyFringeCards.onDestroy();
				}
				setTabColorVisible(tv_tabtext1, tv_tabcount1, iv_underline1);
				/** VIEW GONE , VISIBLE **/
				findViewById(R.id.include_tab1).setVisibility(View.VISIBLE);
				findViewById(R.id.include_tab2).setVisibility(View.GONE);
				findViewById(R.id.include_tab3).setVisibility(View.GONE);
				findViewById(R.id.include_tab4).setVisibility(View.GONE);
				
				mMyFringeCards = new MyFringeCards(MyFringe_ProfileActivity_Ginger.this);
				mMyFringeCards.setParentScrollView(mScrollView);
				mMyFringeCards.setTabtextcount1(tv_tabcount1);
				mMyFringeCards.setUserMid(usermid);
				mMyFringeCards.addView(findViewById(R.id.include_tab1));

				break;
			// The Follower tab fills include_tab3 with direction "FROM" and the Following tab
			// fills include_tab2 with direction "TO"; both use the single mFollowList, so
			// switching between them destroys the other list.
			case R.id.linear_tab2:
				if(mFollowList != null)
				{
					mFollowList.onDestroy();
				}
				setTabColorVisible(tv_tabtext2, tv_tabcount2, iv_underline2);
				
				/** VIEW GONE , VISIBLE **/
				findViewById(R.id.include_tab1).setVisibility(View.GONE);
				findViewById(R.id.include_tab2).setVisibility(View.GONE);
				findViewById(R.id.include_tab3).setVisibility(View.VISIBLE);
				findViewById(R.id.include_tab4).setVisibility(View.GONE);
				
				mFollowList = new FollowList(MyFringe_ProfileActivity_Ginger.this);
				mFollowList.setParentScrollView(mScrollView);
				mFollowList.setTabtextcount2(tv_tabcount2);
				mFollowList.setTabtextcount3(tv_tabcount3);
				mFollowList.setUserMid(usermid);
				// On another member's profile the follow buttons inside the list rows are hidden.
				if(mMemberMode == MemberMode.USERFRINGEJ)
				{
					mFollowList.setVisivilityfollowbtn(View.GONE);
				}
				mFollowList.setDirect("FROM");
				mFollowList.addView(findViewById(R.id.include_tab3));
				
				break;
			case R.id.linear_tab3:
				if(mFollowList != null)
				{
					mFollowList.onDestroy();
				}
				setTabColorVisible(tv_tabtext3, tv_tabcount3, iv_underline3);

				/** VIEW GONE , VISIBLE **/
				findViewById(R.id.include_tab1).setVisibility(View.GONE);
				findViewById(R.id.include_tab2).setVisibility(View.VISIBLE);
				findViewById(R.id.include_tab3).setVisibility(View.GONE);
				findViewById(R.id.include_tab4).setVisibility(View.GONE);
				
				mFollowList = new FollowList(MyFringe_ProfileActivity_Ginger.this);
				mFollowList.setParentScrollView(mScrollView);
				mFollowList.setTabtextcount2(tv_tabcount2);
				mFollowList.setTabtextcount3(tv_tabcount3);
				mFollowList.setUserMid(usermid);
				if(mMemberMode == MemberMode.USERFRINGEJ)
				{
					mFollowList.setVisivilityfollowbtn(View.GONE);
				}
				mFollowList.setDirect("TO");
				mFollowList.addView(findViewById(R.id.include_tab2));

				break;
			case R.id.linear_tab4:
				
				setTabColorVisible(tv_tabtext4, tv_tabcount4, iv_underline4);

				// Own profile shows the inline message list; another member's profile opens the
				// message screen with that member instead.
				switch(mMemberMode)
				{
				case MYFRINGE:
					/** VIEW GONE , VISIBLE **/
					findViewById(R.id.include_tab1).setVisibility(View.GONE);
					findViewById(R.id.include_tab2).setVisibility(View.GONE);
					findViewById(R.id.include_tab3).setVisibility(View.GONE);
					findViewById(R.id.include_tab4).setVisibility(View.VISIBLE);
					
					if(mMessageList != null)
					{
						mMessageList.onDestroy();
					}
					mMessageList = new MessageList(MyFringe_ProfileActivity_Ginger.this);
					mMessageList.setParentScrollView(mScrollView);
					mMessageList.setTabtextcount4(tv_tabcount4);
					mMessageList.setUserMid(usermid);
					mMessageList.addView(findViewById(R.id.include_tab4));
					
					break;
				case USERFRINGEJ:
					// Before the member has loaded the click ends here, after the highlight has
					// already moved to tab 4 and before the scroll step below.
					if(mMember == null){
						return;
					}
					/** 쪽지 화면으로 이동 **/
					Intent intent = new Intent();
					intent.setClass(MyFringe_ProfileActivity_Ginger.this, MyFringe_MessageActivity.class);
					intent.putExtra("userid", mMember.userid);
					intent.putExtra("usermid", usermid);
					intent.putExtra("userprofileimage", mMember.pic);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					
					break;
				}
				
				break;
			default:
				break;
			}
			
			/** 첫번째 탭 초기화 이후에는 스크롤을 아래로 내려보낸다. **/
			if(firstTabScrollFlag)
			{
				scrollFlag = false;
				isBottomScrollFlag = true;
				mScrollView.post(new Runnable() {
					
					@Override
					public void run() {
						mScrollView.smoothScrollTo(0, mProfileHeight);
					}
				});
			}
			firstTabScrollFlag = true;
		}
	};
	
	/** 탭을 관리하는 초기화 메소드 **/
	private void initTab(Bundle savedInstanceState)
	{
		{
			/** 
			 * visible 모드로 변경 
			 **/
			{
				setTabColorVisible(tv_tabtext1, tv_tabcount1, iv_underline1);
				/** VIEW GONE , VISIBLE **/
				findViewById(R.id.include_tab1).setVisibility(View.VISIBLE);
				findViewById(R.id.include_tab2).setVisibility(View.GONE);
				findViewById(R.id.include_tab3).setVisibility(View.GONE);
				findViewById(R.id.include_tab4).setVisibility(View.GONE);
				
				mMyFringeCards = new MyFringeCards(MyFringe_ProfileActivity_Ginger.this);
				mMyFringeCards.setParentScrollView(mScrollView);
				mMyFringeCards.setTabtextcount1(tv_tabcount1);
				mMyFringeCards.setUserMid(usermid);
				mMyFringeCards.addView(findViewById(R.id.include_tab1));
			}
			
			/** 첫번째 탭 초기화 이후에는 스크롤을 아래로 내려보낸다. **/
			if(firstTabScrollFlag)
			{
				scrollFlag = false;
				isBottomScrollFlag = true;
				mScrollView.post(new Runnable() {
					
					@Override
					public void run() {
						mScrollView.smoothScrollTo(0, mProfileHeight);
					}
				});
			}
			firstTabScrollFlag = true;
		}
	}
	
	/**********************************************************************************************
	 * 각각의 이미지를 설정에서 지정하는 부분
	 * 1. 이미지 설정하는 부분 
	 **********************************************************************************************/
	
	private void removeTempFile()
	{
		// Deletes both shared temp files so a new pick cannot reuse an image left over from an
		// earlier edit.
		if(Photo_DialogFragment.profile_file.exists())
		{
			Photo_DialogFragment.profile_file.delete();
		}
		if(Photo_DialogFragment.posting_file_normal.exists())
		{
			Photo_DialogFragment.posting_file_normal.delete();
		}
	}
	
	/**
	 * mTempFilePath records which image is being edited and later routes onActivityResult and the
	 * upload. The delete listener clears it to "" and uploads at once, which the upload result
	 * handles as a return to the default image.
	 */
	private void showDialog(int titleResourceId, String tempfilepath)
	{
		removeTempFile();
		
		mTempFilePath = tempfilepath;
		String title = getResources().getString(titleResourceId);
		
		Photo_DialogFragment fragment = Photo_DialogFragment.newInstance(mTempFilePath, title, false);
		fragment.setDeleteListener(new Photo_DialogFragment.DeleteListener() {
					
			@Override
			public void deleteDismiss() {
				mTempFilePath = "";
				ImageModifyUpLoadTask task = new ImageModifyUpLoadTask();
				task.execute();
			}
		});
		// The fragment may not have created its dialog before show, so the outside-touch setting
		// is applied only if one exists already.
		Dialog dialog = fragment.getDialog();
		if(dialog != null)
			dialog.setCanceledOnTouchOutside(false);
		fragment.show(getSupportFragmentManager());
	}
	
	/**
	 * The avatar selects the profile file path and upload mode 0; the background selects the
	 * posting path and mode 1. Taps on any other view do nothing.
	 */
	View.OnClickListener ProfileModifyOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v)
		{
			int titleResourceId = 0;
			String filepath = null;
			
			switch(v.getId())
			{
			case R.id.iv_profile:
				titleResourceId = R.string.text_profile_image;
				filepath = Photo_DialogFragment.OUT_PROFILE_FILEPATH;
				mProfileUploadMode = 0;
				break;
			case R.id.iv_profile_background:
				titleResourceId = R.string.text_profile_backgroundimage;
				filepath = Photo_DialogFragment.OUT_POSTING_BASIC_FILEPATH;
				mProfileUploadMode = 1;
				break;
			default:
				return;
			}

			showDialog(titleResourceId, filepath);
		}
	};
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves the member so a recreated activity has data before the reload finishes; it may be
		// null if no load has finished yet.
		outState.putParcelable(SAVE_MEMBER, mMember);
	}
	
	/** 팔로우랑 탭 눌렀을 때의 결과를 전해받을 값 **/
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode)
		{
		case EXTRA_CARD_REFRESH:
			{
				/** 갱신이 필요 **/
				if(mMyFringeCards != null)
				{
					mMyFringeCards.refreshTask();
				}
				
				/** 유저 정보 셋팅 **/
				mUserInfoTask = new UserInfoAsyncTask(this, usermid, new UserInfoDataListener() {
					
					@Override
					public void userInfoData(Member member) {
						mMember = member;
						initMember(false);
					}
				});
				mUserInfoTask.execute();
			}
			break;
		case EXTRA_FOLLOWER_REFRESH:
			{
				/** 갱신이 필요 **/
				if(mFollowList != null)
				{
					mFollowList.refreshTask();
				}
				
				/** 유저 정보 셋팅 **/
				mUserInfoTask = new UserInfoAsyncTask(this, usermid, new UserInfoDataListener() {
					
					@Override
					public void userInfoData(Member member) {
						mMember = member;
						initMember(false);
					}
				});
				mUserInfoTask.execute();
			}
			break;
		case EXTRA_MESSAGE_REFRESH:
		{
			/** 갱신이 필요 **/
			if(mMessageList != null)
			{
				mMessageList.refreshTask();
			}
			
			/** 유저 정보 셋팅 **/
			mUserInfoTask = new UserInfoAsyncTask(this, usermid, new UserInfoDataListener() {
				
				@Override
				public void userInfoData(Member member) {
					mMember = member;
					initMember(false);
				}
			});
			mUserInfoTask.execute();
		}
		break;
		default:
			break;
		}
		
		if(resultCode == Activity.RESULT_OK)
		{
			// A null path means no photo dialog was opened, so there is nothing to decode or
			// upload.
			if(mTempFilePath == null) return;
			// Picks the temp file that matches the edited image; a path matching neither leaves
			// filepath as it was.
			if(mTempFilePath.equals(Photo_DialogFragment.OUT_PROFILE_FILEPATH))
			{
				filepath = Photo_DialogFragment.profile_file;
			}else if(mTempFilePath.equals(Photo_DialogFragment.OUT_POSTING_BASIC_FILEPATH))
			{
				filepath = Photo_DialogFragment.posting_file_normal;
			}
			
			Bitmap photo = null;
			FileOutputStream fos = null;
			switch (requestCode)
			{
			case Photo_DialogFragment.PICK_FROM_CAMERA: // 카메라
			case Photo_DialogFragment.PICK_FROM_ALBUM: // 앨범
				/**
				 * 1. 이미지를 축소해서 디코딩하고 회전각을 처리한다.
				 * 2. 디코딩한 이미지를 파일에 저장한 뒤 크롭 화면으로 넘긴다.
				 */
				int width = getResources().getDimensionPixelSize(R.dimen.destination_width);
				int height = (int)(width*1.5);
				if (requestCode == Photo_DialogFragment.PICK_FROM_ALBUM) // 앨범
				{
					// For gallery picks the MediaStore orientation column already holds degrees,
					// so it goes straight to rotate. An OutOfMemoryError falls back to DeCodeUtils
					// without rotation; other exceptions are swallowed and leave photo unset.
					Uri mImageCaptureUri = data.getData();
					try
					{
 						photo = ScalingUtilities.decodeUri(this, mImageCaptureUri, width, height,  ScalingUtilities.ScalingLogic.FIT);
						int exifOrientation = getOrientation(getApplicationContext(), mImageCaptureUri);
						photo = rotate(photo, exifOrientation);
	 				}catch(OutOfMemoryError e)
					{
						photo = DeCodeUtils.decodeUri(this, mImageCaptureUri);
						Log.e("test", "OutOfMemoryError");
					}catch (Exception e) {
						
					}
				}
				if (requestCode == Photo_DialogFragment.PICK_FROM_CAMERA) // 카메라
				{
					try
					{
						// A camera capture is read from the temp file and its EXIF tag is
						// converted to degrees before rotating.
						photo = ScalingUtilities.decodeFile(filepath, width, height,  ScalingUtilities.ScalingLogic.FIT);
						int exifOrientation = getOrientation(filepath.getPath());
						photo = rotate(photo, exifOrientation);
					}catch (Exception e) {
						
					}
				}
				
				// The scaled, rotated bitmap overwrites the temp file as a quality-100 JPEG, which
				// the crop screen then reads; the bitmap is recycled right after compressing.
				if(photo != null) // Bitmap에 뭔가가 저장되어있는가 판단여부
				{
					try
					{
						fos = new FileOutputStream(filepath);
						photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						photo.recycle();
						fos.flush();
					}catch(Exception e)
					{
						Log.e(TAG, requestCode+" : "+e.toString());
					}finally
					{
						ScalingUtilities.closeSilently(fos);
					}
					Intent intent = new Intent(this, CropImageActivity.class);
					// Avatar crops are circular, 1:1, at least 150 px and at most 420 px output;
					// background crops are 3:2 with a 225 x 150 minimum.
					if(mTempFilePath.equals(Photo_DialogFragment.OUT_PROFILE_FILEPATH))
					{
						intent.putExtra("file", "profile");
						intent.putExtra("circleCrop", true);
						intent.putExtra("original_click", false);
						intent.putExtra("profile_minwidth", 150);
						intent.putExtra("profile_minheight", 150);
						intent.putExtra("profile_maxoutputx", 420);
						intent.putExtra("profile_maxoutputy", 420);
						intent.putExtra("profile_aspectx", 1);
						intent.putExtra("profile_aspecty", 1);

					}else if(mTempFilePath.equals(Photo_DialogFragment.OUT_POSTING_BASIC_FILEPATH))
					{
						intent.putExtra("file", "posting_normal");
						intent.putExtra("original_click", false);
						intent.putExtra("profile_minwidth", 225);
						intent.putExtra("profile_minheight", 150);
						intent.putExtra("profile_aspectx", 3);
						intent.putExtra("profile_aspecty", 2);
					}
					
					startActivityForResult(intent, Photo_DialogFragment.CROP_FROM_CAMERA);
				}else {
					Log.e(TAG, "Bitmap is null");
				}
				break;
			// The crop result is uploaded using the mTempFilePath and mProfileUploadMode set when
			// the dialog was opened.
			case Photo_DialogFragment.CROP_FROM_CAMERA:
				ImageModifyUpLoadTask task = new ImageModifyUpLoadTask();
				task.execute();
				
				break;
			}
		}
	}
	
	/**
	 * Rotates about the bitmap centre into a new filtered bitmap and recycles the source only when
	 * a different bitmap came back; 0 degrees, a null source, or an OutOfMemoryError return the
	 * source unchanged.
	 */
	public Bitmap rotate(Bitmap source, int degrees) 
	{
		if (degrees != 0 && source != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) source.getWidth() / 2,
                    (float) source.getHeight() / 2);
            try {
                Bitmap b2 = Bitmap.createBitmap(
                        source, 0, 0, source.getWidth(), source.getHeight(), m, true);
                if (source != b2) {
                    source.recycle();
                    source = b2;
                }
            } catch (OutOfMemoryError e) {
                // We have no memory to rotate. Return the original bitmap.
            }	
        }
        return source;
	}
	
	/** 이미지의 회전 값을 가져온다 **/
    private int getOrientation(Context context, Uri photoUri)
    { 
    	// Returns 0 unless the query yields exactly one row, so URIs without a MediaStore
    	// orientation are treated as upright.
    	Cursor cursor = context.getContentResolver().query(photoUri, new String[]{ MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null); 

        if (cursor.getCount() != 1) { 
            cursor.close();
            return 0; 
        } 

        cursor.moveToFirst(); 
        int orientation = cursor.getInt(0);
        cursor.close();
        return orientation; 
    }

    /**
     * Any failure reading EXIF is logged and leaves the result at 0 degrees.
     */
    private int getOrientation(String path){
    	int orient = 0;
    	ExifInterface exif;
		try {
			exif = new ExifInterface(path);
			orient = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			orient = exifOrientationToDegrees(orient);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return orient;
    }
    
    /**
     * Maps only the three pure rotation tags; normal, mirrored and transposed values all give 0.
     */
    public int exifOrientationToDegrees(int exifOrientation)
    {
    	if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
    	return 0;
    }
    
    /** 프로파일과 프로파일 배경 이미지 DB에 업데이트 하는 부분 **/
    class ImageModifyUpLoadTask extends AsyncTask<Void, Void, String> {
    	
		private MyImageModifyUpload styleImgUpLoad;
		
		private String email;
		private String mid;

		private WebProgressDialog wd;
		
		public ImageModifyUpLoadTask()
		{
			UserInfo userinfo = cm.getmUserInfo(); 
			email = userinfo.email;
			mid = userinfo.mid;
		}
		
		@Override
		protected void onPreExecute()
		{	
			super.onPreExecute();
			wd = WebProgressDialog.show(MyFringe_ProfileActivity_Ginger.this, "", "", true, true, null);
			wd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the progress dialog cancels the task; by AsyncTask rules a
					// cancelled task skips onPostExecute.
					cancel(true);
				}
			});
			
			styleImgUpLoad = new MyImageModifyUpload(mProfileUploadMode, email, mid, mTempFilePath);
			Utils.Log(styleImgUpLoad.toString());
		}

		@Override
		protected String doInBackground(Void... params)
		{
			String result = styleImgUpLoad.newSendData();
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			Utils.Log("result = " + result);
			wd.dismiss();
			
			String message = Utils.ServerResponseToastMessage(getApplicationContext(), result);
			
			// On success the new path is stored in SaveState (aImagePath for the avatar,
			// bImagePath for the background) and the cropped file is shown directly without
			// downloading it again.
			if(message.equals("RESP_003"))
			{
				if(mTempFilePath.equals(Photo_DialogFragment.OUT_PROFILE_FILEPATH))
				{
					/** 변경한 이미지 경로를 SaveState에 저장 **/
					SaveState state = SaveStatePreference.restore(getApplicationContext());
					state.aImagePath = mTempFilePath;
					SaveStatePreference.save(state, getApplicationContext());
					
					Bitmap croppedBitmap = BitmapFactory.decodeFile(mTempFilePath);
					Utils.circleProfile(getApplicationContext(), iv_profile, croppedBitmap, mMember.powered);
				}else if(mTempFilePath.equals(Photo_DialogFragment.OUT_POSTING_BASIC_FILEPATH))
				{
					/** 변경한 이미지 경로를 SaveState에 저장 **/
					SaveState state = SaveStatePreference.restore(getApplicationContext());
					state.bImagePath = mTempFilePath;
					SaveStatePreference.save(state, getApplicationContext());
					
					Bitmap croppedBitmap = BitmapFactory.decodeFile(mTempFilePath);
					iv_profile_background.setImageBitmap(croppedBitmap);
				}else if(TextUtils.isEmpty(mTempFilePath))
				{
					/** 이미지를 삭제한 경우 앱내부에서는 기본 이미지로 변경해주기 **/
					switch(mProfileUploadMode)
					{
					case 0:
						/** 기본 이미지 **/
						BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.myfringe_profile_2);
						Bitmap loadedImage = drawable.getBitmap();
						Utils.circleProfile(getApplicationContext(), iv_profile, loadedImage, mMember.powered);
						break;
					case 1:
						/** 기본 배경 이미지 **/
						iv_profile_background.setBackgroundResource(Utils.emptyProfileBackground());
						break;
					}
				}
				
				// The temp file is removed after a successful upload; for the delete case the path
				// is empty and no file exists.
				File file = new File(mTempFilePath);
				if(file.exists())
				{
					file.delete();
					Utils.Log("file.delete()");
				}
			}else if(message.equals("CLIENT_RESP_001_FILESIZE"))
			{
				Util.showAlert(MyFringe_ProfileActivity_Ginger.this, "", getString(R.string.text_Write_ClientFailed_RESP_001_FILESIZE));
			}else {
				Utils.Log("mServerConnCount = " + mServerConnCount);
				/** 3번 연결해본다는 가정하에 **/
				if(mServerConnCount == 3)
				{
					//3번 이상 시도를 했으면 팝업을 띄워 다시 시도할 건지 물어본다.
					String text_resource = "";
					// With no network the dialog shows the network message; otherwise it shows the
					// server's message text.
					if(!NetworkCheck.IsNetworkAvailable(getApplicationContext()))
					{
						text_resource = getString(R.string.text_NetworkFailed);
					}else
					{
						text_resource = message;
					}
					
					AlertDialog.Builder builder = new AlertDialog.Builder(MyFringe_ProfileActivity_Ginger.this);
					builder.setPositiveButton(R.string.text_re_request, OkListener);
					builder.setNegativeButton(android.R.string.cancel, null);
					builder.setMessage(text_resource);
					builder.show();
				}else {
					mServerConnCount++;
					ImageModifyUpLoadTask upload = new ImageModifyUpLoadTask();
					upload.execute();
				}
			}
		}
		
		/** 서버 접속에 실패했을 때 다시 시도하는 다이얼로그 버튼 **/
		private DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Resetting the counter gives the user's retry a fresh set of automatic retries.
				mServerConnCount = 0;
				
				ImageModifyUpLoadTask upload = new ImageModifyUpLoadTask();
				upload.execute();
			}
		};
	}
    
    
	/**********************************************************************************************
	 * 각각의 탭(tv_tabtext1, tv_tabcount1)를 Visible, Invisible 시키는 부분
	 * 1. 보이는 것과 보이지 않게 하는 것 
	 **********************************************************************************************/
	private void setTabColorInvisible(TextView tv_tabtext, TextView tv_tabcount, ImageView iv_underline)
	{
		tv_tabtext.setTextColor(getResources().getColor(android.R.color.black));
		tv_tabcount.setTextColor(getResources().getColor(android.R.color.black));
		iv_underline.setVisibility(View.INVISIBLE);
	}
	
	private void setTabColorVisible(TextView tv_tabtext, TextView tv_tabcount, ImageView iv_underline)
	{
		tv_tabtext.setTextColor(getResources().getColor(android.R.color.white));
		tv_tabcount.setTextColor(getResources().getColor(android.R.color.white));
		iv_underline.setVisibility(View.VISIBLE);
	}
	
	/**
	 * ContentManager singleton set in onCreate; it supplies the signed-in user's info and the
	 * push-message fetch.
	 */
	private ContentManager cm;
	
	/**********************************************************************************************
	 * 팔로우 버튼 클릭하였을 때 팔로우와 언팔로우를 설정한다.
	 **********************************************************************************************/
	public void update_follow(final View v){
		RequestAsyncTask task = new RequestAsyncTask(MyFringe_ProfileActivity_Ginger.this, new RequestAsyncTask.PostexcuteListener()
		{
			@Override
			public void onpreexecute() {
				v.setOnClickListener(null);
			}

			@Override
			public void postexcute(String result)
			{
				Utils.Log("FOLLOW REQUEST RESP=" + result);
				String message = Utils.ServerResponseToastMessage(getApplicationContext(), result);
				if(message.equals("RESP_003"))
				{
					if(mToast == null)
					{
						mToast = Toast.makeText(getApplicationContext(), R.string.text_followSuccess, Toast.LENGTH_SHORT);
					}else {
						mToast.setText(R.string.text_followSuccess);
					}
					mToast.show();

					iv_friend.setVisibility(View.GONE);
					iv_unfollow.setVisibility(View.GONE);
					iv_follow.setVisibility(View.GONE);
					/** 팔로우 상태 값을 변경한다. **/
					switch(mMember.isfollow)
					{
					case 0:
						mMember.isfollow = 2;
						iv_friend.setVisibility(View.VISIBLE);
						break;
					case 4:
						mMember.isfollow = 1;
						iv_unfollow.setVisibility(View.VISIBLE);
						break;
					}
				}
				v.setOnClickListener(mOnFollowClickListener);
			}

			@Override
			public String doinbackground(String result)
			{
				return HttpConnect.checkServer(result);
			}
		});

		// The request carries the signed-in user's id as MID and the viewed member's id as FOLLOW.
		String url = String.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=SET_FOLLOW&MID=%s&FOLLOW=%s", cm.getmUserInfo().mid, usermid);
		Utils.Log("FOLLOW_URL = " + url);
		task.execute(url);
		
	}
	
	View.OnClickListener mOnFollowClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			update_follow(v);
		}
	};
	
	/**
	 * Mirror of update_follow: the unfollow listener is restored afterwards whatever the result.
	 */
	public void update_unfollow(final View v){
		
		RequestAsyncTask task = new RequestAsyncTask(MyFringe_ProfileActivity_Ginger.this, new RequestAsyncTask.PostexcuteListener()
		{
			@Override
			public void onpreexecute() {
				v.setOnClickListener(null);
			}

			@Override
			public void postexcute(String result)
			{
				Utils.Log("UNFOLLOW REQUEST RESP=" + result);
				String message = Utils.ServerResponseToastMessage(getApplicationContext(), result);
				if(message.equals("RESP_003"))
				{
					if(mToast == null)
					{
						mToast = Toast.makeText(getApplicationContext(), R.string.text_unfollowSuccess, Toast.LENGTH_SHORT);
					}else {
						mToast.setText(R.string.text_unfollowSuccess);
					}
					mToast.show();
					
					iv_friend.setVisibility(View.GONE);
					iv_unfollow.setVisibility(View.GONE);
					iv_follow.setVisibility(View.GONE);
					/** 팔로우 상태 값을 변경한다. **/
					switch(mMember.isfollow)
					{
					case 1:
						mMember.isfollow = 4;
						iv_follow.setVisibility(View.VISIBLE);
						break;
					case 2:
						mMember.isfollow = 0;
						iv_follow.setVisibility(View.VISIBLE);
						break;
					}
				}
				v.setOnClickListener(mOnUnFollowClickListener);
			}

			@Override
			public String doinbackground(String result)
			{
				return HttpConnect.checkServer(result);
			}
		});

		String url = String.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=SET_UNFOLLOW&MID=%s&FOLLOW=%s", cm.getmUserInfo().mid, usermid);
		Utils.Log("FOLLOW_URL = " + url);
		task.execute(url);
		
	}
	
	View.OnClickListener mOnUnFollowClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			update_unfollow(v);
		}
	};
	
	/**********************************************************************************************
	 * 푸시 알림 카운트 초기화 및 푸시 목록 구성 
	 **********************************************************************************************/
	
	private DisplayMetrics mDisplayMetrics;
	
	private MyPushMessageAsyncTask mMyPushMessageAsyncTask;
	private MyPushMessageRefreshAsyncTask mMyPushMessageRefreshAsyncTask;
	
	private int mPushCount;
	
	/** 화면 방향 값 **/
	private int mOrientation;
	
	/** 알림 뱃지에 푸시 카운트를 표시한다. **/
	private void setNoticiationCount(int count)
	{
		// A count of zero hides the badge instead of showing "0".
		if(count == 0)
		{
			mNotificationBadgeTv.setVisibility(View.GONE);
		}else {
			mNotificationBadgeTv.setText(String.valueOf(count));
			mNotificationBadgeTv.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Does anything only on the own profile. Closing the tray cancels a running load, or starts a
	 * fresh one if none is running so the badge count updates. Opening it restarts a running load,
	 * starts the first load if none exists, and otherwise keeps the list already shown.
	 */
	View.OnClickListener onPushClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(mMemberMode == MemberMode.MYFRINGE)
			{
				if(mPushLayout.getVisibility() == View.VISIBLE)
				{
					setPushGoneAnimation(mPushLayout);
					if(mMyPushMessageAsyncTask != null)
					{
						if(mMyPushMessageAsyncTask.getStatus() == AsyncTask.Status.RUNNING)
						{
							mMyPushMessageAsyncTask.cancel(true);
							mMyPushMessageAsyncTask = null;
						}else {
							mMyPushMessageAsyncTask = new MyPushMessageAsyncTask();
							mMyPushMessageAsyncTask.execute(cm.getmUserInfo().mid);
						}
					}else {
						mMyPushMessageAsyncTask = new MyPushMessageAsyncTask();
						mMyPushMessageAsyncTask.execute(cm.getmUserInfo().mid);
					}
				}else {
					setPushVisibleAnimation(mPushLayout);
					if(mMyPushMessageAsyncTask != null)
					{
						if(mMyPushMessageAsyncTask.getStatus() == AsyncTask.Status.RUNNING)
						{
							mMyPushMessageAsyncTask.cancel(true);
							mMyPushMessageAsyncTask = new MyPushMessageAsyncTask();
							mMyPushMessageAsyncTask.execute(cm.getmUserInfo().mid);
						}
					}else {
						mMyPushMessageAsyncTask = new MyPushMessageAsyncTask();
						mMyPushMessageAsyncTask.execute(cm.getmUserInfo().mid);
					}
				}
			}
		}
	};
	
	/** 아이콘 가이드 클릭 **/
	View.OnClickListener mIconGuideClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MyFringe_ProfileActivity_Ginger.this, MyFringeJ_IconGuideActivity.class);
			intent.putExtra("powered", mMember.powered);
			intent.putExtra("ability", mMember.ability);
			intent.putExtra("level", mMember.level);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};
	
	/**
	 * Stops a running load before closing so its result cannot repopulate the tray after it has
	 * gone.
	 */
	public void setPushLayoutGone()
	{
		if(mMyPushMessageAsyncTask != null)
		{
			if(mMyPushMessageAsyncTask.getStatus() == AsyncTask.Status.RUNNING)
			{
				mMyPushMessageAsyncTask.cancel(true);
				mMyPushMessageAsyncTask = null;
			}
		}
		setPushGoneAnimation(mPushLayout);
	}
	
	public boolean isPushLayoutVisible()
	{
		if(mPushLayout != null)
			return mPushLayout.getVisibility() == View.VISIBLE;
		return false;
	}
	
	/**
	 * Shrinks the tray to nothing about its centre while moving it toward its upper-right corner.
	 * Example: a 600 x 800 visible rect moves by (600/2 - 50, -800/2) = (250, -400). View
	 * animations do not change layout, so the end listener sets GONE.
	 */
	public void setPushGoneAnimation(final View view)
	{
		view.post(new Runnable() {
			
			@Override
			public void run() {
				AnimationSet ani = new AnimationSet(true);
				ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnimation.setDuration(PUSH_ANIM_TIME);
				ani.addAnimation(scaleAnimation);
				
				Utils.Log("mDisplayMetrics.widthPixels = " + mDisplayMetrics.widthPixels);
				Utils.Log("mDisplayMetrics.heightPixels = " + mDisplayMetrics.heightPixels);
				Rect rect = new Rect();
				view.getGlobalVisibleRect(rect);
				int toXdelta = (rect.right - rect.left)/2;
				int toYdelta = (rect.top - rect.bottom)/2;
				TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, toXdelta-50, 0.0f, toYdelta);
				translateAnimation.setDuration(PUSH_ANIM_TIME);
				translateAnimation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						mPushLayout.setVisibility(View.GONE);
					}
				});
				ani.addAnimation(translateAnimation);
				view.startAnimation(ani);
			}
		});
	}
	
	public void setPushVisibleAnimation(final View view)
	{
		// INVISIBLE, unlike GONE, lets the tray be laid out with a real size while it stays hidden
		// until the posted animation starts.
		mPushLayout.setVisibility(View.INVISIBLE);
		view.post(new Runnable() {
			
			@Override
			public void run() {
				AnimationSet ani = new AnimationSet(true);
				ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnimation.setDuration(PUSH_ANIM_TIME);
				ani.addAnimation(scaleAnimation);
				
				Utils.Log("mDisplayMetrics.widthPixels = " + mDisplayMetrics.widthPixels);
				Utils.Log("mDisplayMetrics.heightPixels = " + mDisplayMetrics.heightPixels);
				Rect rect = new Rect();
				view.getGlobalVisibleRect(rect);
				int toXdelta = (rect.right - rect.left)/2;
				int toYdelta = (rect.top - rect.bottom)/2;
				// Runs the hide motion in reverse, from the corner offset back to the tray's
				// resting place while scaling from 0 to 1.
				TranslateAnimation translateAnimation = new TranslateAnimation(toXdelta-50, 0.0f, toYdelta, 0.0f);
				translateAnimation.setDuration(PUSH_ANIM_TIME);
				ani.addAnimation(translateAnimation);
				
				view.startAnimation(ani);
				mPushLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Loads push messages off the UI thread. Returns 0 when there are messages and 1 when the list
	 * is empty or the fetch gives no handler. mPushCount is written on the background thread and
	 * read in onPostExecute.
	 */
	private class MyPushMessageAsyncTask extends AsyncTask<String, Void, Integer>
	{
		private ArrayList<MyPushMessage> tempList;
		@Override
		protected void onPreExecute()
		{
			mPushProgressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Integer doInBackground(String... params)
		{
			MyFringePushMsgXMLHandler handler = cm.getMyFringePushMessage(params[0]);
			if(handler != null)
			{
				tempList = handler.getmMyPushMessageList();
				mPushCount = handler.getmMyPushMessageListCount();
				if(tempList == null || tempList.size() == 0)
				{// 없음
					return 1;
				}else {// 있음
					return 0;
				}
			}
			return 1;
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			mPushProgressBar.setVisibility(View.GONE);
			if(tempList != null)
			{
				// The first result becomes the shared list; later results are copied into it so
				// the existing adapter keeps pointing at the same list.
				if(mPushMessageAdapter == null)
				{
					mPushMessageList = tempList;
				}else {
					mPushMessageList.clear();
					mPushMessageList.addAll(tempList);
					mPushMessageAdapter.notifyDataSetChanged();
				}
			}
			switch(result)
			{
			case 0:
				// The badge count is set only when the adapter is created here; later loads
				// through this task refresh the rows but not the badge.
				if(mPushMessageAdapter == null)
				{
					setNoticiationCount(mPushCount);
					mPushMessageAdapter = new PushMessageAdapter(MyFringe_ProfileActivity_Ginger.this, R.layout.push_message_layout_row, mPushMessageList, mDisplayMetrics.widthPixels, mMember);
					mPushListView.setAdapter(mPushMessageAdapter);
					mPushListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
							Utils.Log("parent.getChildCount = " + parent.getChildCount());
							// Ignores clicks while the list has no child views.
							if(parent.getChildCount() == 0)
								return;
							
							// The item id is used as the index into mPushMessageList, both here
							// and when the confirmed message is written back.
							final MyPushMessage clickedMessage = mPushMessageList.get((int) id);
							if(clickedMessage != null) {
								Intent intent = null;
								// FOLL opens the sender's profile, using the full profile activity
								// on API level 14 and above and this activity below it. COMT, LIKE
								// and SCRP open the card detail by category and card id. MSG opens
								// the conversation. Any other type opens nothing and sends no
								// confirmation.
								if("FOLL".equals(clickedMessage.tp)) {
									intent = new Intent();
									mPushConfirmURL = String.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=CONFIRM_STYLE_PUSH&TP=%s&CATE=%s&IDX=%s", clickedMessage.tp, "", clickedMessage.idx);
									if(Build.VERSION.SDK_INT >= 14) {
										intent.setClass(MyFringe_ProfileActivity_Ginger.this, MyFringe_ProfileActivity.class);
									}else {
										intent.setClass(MyFringe_ProfileActivity_Ginger.this, MyFringe_ProfileActivity_Ginger.class);
									}
									intent.putExtra("usermid", clickedMessage.mid);
								}else if("COMT".equals(clickedMessage.tp) || "LIKE".equals(clickedMessage.tp) || "SCRP".equals(clickedMessage.tp)) {
									intent = new Intent();
									mPushConfirmURL = String.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=CONFIRM_STYLE_PUSH&TP=%s&CATE=%s&IDX=%s", clickedMessage.tp, clickedMessage.cate, clickedMessage.idx);
									intent.setClass(MyFringe_ProfileActivity_Ginger.this, ImageDetailActivity_Push.class);
									intent.putExtra("extra_cate", clickedMessage.cate);
									intent.putExtra("extra_cid", clickedMessage.cid);
								}else if("MSG".equals(clickedMessage.tp)) {
									mPushConfirmURL = String.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=CONFIRM_STYLE_PUSH&TP=%s&CATE=%s&IDX=%s", clickedMessage.tp, clickedMessage.cate, clickedMessage.idx);
									intent = new Intent();
									intent.setClass(MyFringe_ProfileActivity_Ginger.this, MyFringe_MessageActivity.class);
									String userid = Utils.getNickName(clickedMessage.usernickname, clickedMessage.userid);
									intent.putExtra("userid", userid);
									intent.putExtra("usermid", clickedMessage.mid);
									intent.putExtra("userprofileimage", clickedMessage.mem_pic);
								}
								if(intent != null) {
									startActivity(intent);
									overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
									
									// newpush 0 marks an unconfirmed message; after the server
									// confirms, it is set to 1 and the badge count drops by one,
									// never below zero.
									if(clickedMessage.newpush == 0) {
										Utils.Log("mPushConfirmURL=" + mPushConfirmURL);
										RequestAsyncTask task = new RequestAsyncTask(MyFringe_ProfileActivity_Ginger.this, new RequestAsyncTask.PostexcuteListener()
										{
											@Override
											public void onpreexecute()
											{

											}

											@Override
											public void postexcute(String result)
											{
												Utils.Log("PUSH CLICK RESP=" + result);
												String message = Utils.ServerResponseToastMessage(MyFringe_ProfileActivity_Ginger.this, result);
												if(message.equals("RESP_003"))
												{
													clickedMessage.newpush = 1;
													/** 푸시 메시지 리스트에 위에서 변경한 clickedMessage로 변경해준다. **/
													mPushMessageList.set((int) id, clickedMessage);
													if(mPushCount > 0)
														mPushCount--;
													setNoticiationCount(mPushCount);
													mPushMessageAdapter.notifyDataSetChanged();
												}
											}

											@Override
											public String doinbackground(String result)
											{
												return HttpConnect.checkServer(result);
											}
										});
										task.execute(mPushConfirmURL);
									}
								}
							}
						}
					});
				}else {
					mPushMessageAdapter.notifyDataSetChanged();
				}
				break;
			case 1:
				// With no messages an empty-view label is set; the list contents are left as they
				// were.
				TextViewAritaM init_tv = new TextViewAritaM(MyFringe_ProfileActivity_Ginger.this);
				init_tv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
				init_tv.setGravity(Gravity.CENTER);
				init_tv.setText(getString(R.string.text_nolast_alert));
				mPullToRefreshListView.setEmptyView(init_tv);
				break;
			}
		}
	}
	
	/**
	 * Pull-to-refresh version of the load: on success it refills the shared list and updates the
	 * badge when an adapter exists, on an empty result it keeps the old rows, and in every case it
	 * ends the refresh indicator.
	 */
	private class MyPushMessageRefreshAsyncTask  extends AsyncTask<String, Void, Integer>
	{
		private ArrayList<MyPushMessage> tempList;
		@Override
		protected void onPreExecute()
		{
			mPushProgressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Integer doInBackground(String... params)
		{
			MyFringePushMsgXMLHandler handler = cm.getMyFringePushMessage(params[0]);
			if(handler != null)
			{
				tempList = handler.getmMyPushMessageList();
				mPushCount = handler.getmMyPushMessageListCount();
				if(tempList == null || tempList.size() == 0)
				{// 없음
					return 1;
				}else {// 있음
					return 0;
				}
			}
			return 1;
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			mPushProgressBar.setVisibility(View.GONE);
			switch(result)
			{
			case 0:
				if(mPushMessageList == null)
				{
					mPushMessageList = tempList;
				}else {
					mPushMessageList.clear();
					mPushMessageList.addAll(tempList);
				}
				if(mPushMessageAdapter != null)
				{
					setNoticiationCount(mPushCount);
					mPushMessageAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
			mPullToRefreshListView.onRefreshComplete();
		}
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		
		/** 다른 액티비티를 실행 하였을 때 푸시 트레이가 펼쳐져있을 경우 트레이를 없앤다. **/
		if(isPushLayoutVisible())
		{
			setPushLayoutGone();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the activity is finished, so the reverse slide transition applies to the
		// exit.
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
}
