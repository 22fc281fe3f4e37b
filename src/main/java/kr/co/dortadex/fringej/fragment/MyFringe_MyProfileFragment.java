/*
 * Shows a member's profile page: name, description, today count, level/ability/powered icons, a
 * background image and a round profile image above a four-tab strip that swaps a child fragment
 * into R.id.linear_tabfragment, plus a pull-to-refresh notification popup. setArguments stores the
 * viewed mid and push extras, onCreate picks MemberMode (own profile when no usermid was given),
 * and onActivityCreated wires the host action bar, builds the first tab and starts
 * UserInfoAsyncTask, whose result feeds initMember. On the own profile, tapping an image runs
 * Photo_DialogFragment, then camera or album, then CropImageActivity, then ImageModifyUpLoadTask,
 * and results are handed to the host through OnDataPass. The ScrollView touch handler, initTab and
 * tab clicks share scrollFlag, the static isBottomScrollFlag and mProfileHeight to snap the page
 * either to the top or to the tab area.
 */
package kr.co.dortadex.fringej.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.Toast;

import com.facebook.android.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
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

import kr.co.dortadex.fringej.ContentManager;
import kr.co.dortadex.fringej.ImageDetailActivity_Push;
import kr.co.dortadex.fringej.MainActivity;
import kr.co.dortadex.fringej.MyFringeJ_IconGuideActivity;
import kr.co.dortadex.fringej.MyFringe_MessageActivity;
import kr.co.dortadex.fringej.MyFringe_ProfileActivity;
import kr.co.dortadex.fringej.MyFringe_ProfileActivity_Ginger;
import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.adapter.PushMessageAdapter;
import kr.co.dortadex.fringej.background.UserInfoAsyncTask;
import kr.co.dortadex.fringej.background.UserInfoAsyncTask.UserInfoProgressListener;
import kr.co.dortadex.fringej.dialog.Photo_DialogFragment;
import kr.co.dortadex.fringej.interfaces.IconResizeRunnable;
import kr.co.dortadex.fringej.interfaces.UserInfoDataListener;
import kr.co.dortadex.fringej.model.Member;
import kr.co.dortadex.fringej.model.MyPushMessage;
import kr.co.dortadex.fringej.sax.MyFringePushMsgXMLHandler;
import kr.co.dortadex.fringej.setting.MyImageModifyUpload;
import kr.co.dortadex.fringej.util.DeCodeUtils;
import kr.co.dortadex.fringej.util.HttpConnect;
import kr.co.dortadex.fringej.util.NetworkCheck;
import kr.co.dortadex.fringej.util.RecycleUtils;
import kr.co.dortadex.fringej.util.RequestAsyncTask;
import kr.co.dortadex.fringej.util.RequestAsyncTask.PostexcuteListener;
import kr.co.dortadex.fringej.util.ScalingUtilities;
import kr.co.dortadex.fringej.util.ScalingUtilities.ScalingLogic;
import kr.co.dortadex.fringej.util.Utils;
import kr.co.dortadex.fringej.widget.PushRelativeLayout;
import kr.co.dortadex.fringej.widget.TextViewAritaM;
import kr.co.dortadex.fringej.widget.WebProgressDialog;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;

public class MyFringe_MyProfileFragment extends Fragment {
	/**
	 * Log tag used by the photo and crop paths in onActivityResult.
	 */
	public static final String TAG = "MyProfileFragment";
	/**
	 * Bundle key under which onSaveInstanceState stores mMember and onCreate reads it back.
	 */
	private static final String SAVE_MEMBER = "member";
	/**
	 * Argument keys read in setArguments; the push keys carry the sender of a push that should
	 * open the message screen at once.
	 */
	private static final String EXTRA_USERMID = "usermid";
	private static final String EXTRA_PUSH_MID = "pushmid";
	private static final String EXTRA_PUSH_PIC = "pushpic";
	private static final String EXTRA_PUSH_ID = "pushid";
	private static final String EXTRA_PUSH_NICK = "pushnick";
	private static final String EXTRA_PUSH_PATH = "pushpath";
	private final static String EXTRA_MEMBER = "member";
	/**
	 * Request codes that onActivityResult forwards to the current tab fragment, after which it
	 * downloads the member again to refresh the header counts.
	 */
	private static final int EXTRA_CARD_REFRESH = 1000;
	private static final int EXTRA_FOLLOWER_REFRESH = 3000;
	private static final int EXTRA_MESSAGE_REFRESH = 4000;
	/**
	 * Duration in milliseconds for both the scale and the translate part of the push popup
	 * open/close animations.
	 */
	private static final int PUSH_ANIM_TIME = 200;
	/**
	 * Static, so it is shared by every instance: true once the page has been snapped down to the
	 * tab area, false when it is back at the top; onDestroy resets it to false.
	 */
	public static boolean isBottomScrollFlag = false;
	private TextView mTv_ActionBarTitle;

	/**
	 * 0 opens the message screen with startActivityForResult (code 6000), 1 with startActivity;
	 * any other value opens nothing. Bundle.getInt gives 0 when the key is absent.
	 */
	public int pushpath;
	public String pushid;
	public String pushnick;
	public String pushmid;
	public String pushpic;
	/**
	 * mid of the profile being shown; when the argument is empty, onCreate replaces it with the
	 * signed-in user's mid and selects MYFRINGE.
	 */
	public String usermid;

	// 스크롤뷰 부모
	public ScrollView mScrollView;

	// PushList
	public int mPushCount;
	private ImageLoader mImageLoader;
	private ImageView iv_follow, iv_unfollow, iv_friend;
	// Profile Center
	private TextView tv_userid, mTv_description, mTv_todaycount;
	private LinearLayout linear_ability_and_level, linear_powered;
	private ImageView iv_profile, iv_profile_background, mIv_level,
			mIv_ability1, mIv_ability2, mIv_ability3, mIv_ability4,
			mIv_powered1, mIv_powered2;
	private LinearLayout profile_infoLayout, mLinear_Parenttab;

	private RelativeLayout relative_profile;

	private ContentManager cm;
	/**
	 * Single Toast reused by the follow and unfollow callbacks, so a second result replaces the
	 * text instead of queueing another toast.
	 */
	private Toast mToast;
	/**
	 * Filled by getVisibleDisplayHeight; the scroll touch handler compares it with
	 * Configuration.ORIENTATION_LANDSCAPE to choose its snapping rule.
	 */
	private int mOrientation;
	/**
	 * Last member downloaded by UserInfoAsyncTask; null until the first download unless restored
	 * from the saved state. The icon guide, tab 4 in USERFRINGEJ mode, the follow callbacks and
	 * the push adapter all read it.
	 */
	private Member mMember;
	/**
	 * False until a tab has been built once, so building the first tab does not scroll; every
	 * later tab build or tab click snaps the page to the tab area.
	 */
	private boolean firstTabScrollFlag;
	private UserInfoAsyncTask mUserInfoTask;
	// INTERFACE
	private OnDataPass dataPasser;
	// 이미지 변경 처리
	private int mProfileUploadMode;
	/**
	 * Counts automatic upload retries in ImageModifyUpLoadTask; it is reset to 0 on success, when
	 * the retry dialog appears and when the user asks to retry.
	 */
	private int mServerConnCount;
	/**
	 * Output path chosen in showDialog (one of the two Photo_DialogFragment constants); the delete
	 * callback sets it to an empty string, which ImageModifyUpLoadTask treats as removing the
	 * image.
	 */
	private String mTempFilePath;
	/**
	 * File matching mTempFilePath; onActivityResult decodes the camera photo from it and
	 * overwrites it with the scaled, rotated JPEG before cropping.
	 */
	private File filepath;

	// Tab
	private LinearLayout linear_tab1, linear_tab2, linear_tab3, linear_tab4;
	private TextView tv_tabtext1, tv_tabtext2, tv_tabtext3, tv_tabtext4,
			tv_tabcount1, tv_tabcount2, tv_tabcount3, tv_tabcount4,mNotificationBadgeTv;
	private ImageView iv_underline1, iv_underline2, iv_underline3,
			iv_underline4;

	/**
	 * mProfileHeight is the header height refreshed on every layout pass and is the scroll target
	 * when snapping to the tabs. The status and title bar heights only grow, because
	 * getVisibleDisplayHeight keeps the larger of the old and new measurements.
	 */
	private int mProfileHeight, mStatusBarHeight, mTitleBarHeight;
	private DisplayMetrics mDisplayMetrics;
	private MyPushMessageAsyncTask mMyPushMessageAsyncTask;

	private MyPushMessageRefreshAsyncTask mMyPushMessageRefreshAsyncTask;
	
	private PushRelativeLayout mPushLayout;
	private ArrayList<MyPushMessage> mPushMessageList;
	private PushMessageAdapter mPushMessageAdapter;
	private PullToRefreshListView mPullToRefreshListView;

	private ListView mPushListView;

	/**
	 * Read-confirmation request built in the push item click; it is only sent when the clicked
	 * message has newpush == 0.
	 */
	private String mPushConfirmURL;
	
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		this.usermid = args.getString(EXTRA_USERMID);

		this.pushmid = args.getString(EXTRA_PUSH_MID);
		this.pushpic = args.getString(EXTRA_PUSH_PIC);
		this.pushid = args.getString(EXTRA_PUSH_ID);
		this.pushnick = args.getString(EXTRA_PUSH_NICK);
		this.pushpath = args.getInt(EXTRA_PUSH_PATH);
	}

	// 화면 세로/가로 변경
	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
	 // On rotation the tab container height is reset to the visible display height (without the
	 // extra 200 px used in onCreateView), the header height is re-read and the 3:2 background is
	 // resized to the new screen width.
	 super.onConfigurationChanged(newConfig);
	 
	 mLinear_Parenttab.getLayoutParams().height = getVisibleDisplayHeight();
	 
	 mProfileHeight = relative_profile.getHeight();
	 
	 mDisplayMetrics = Utils.getDisplayMetrics(getSupportActivity());
	 initBackground();
	 }
	/**
	 * 화면 방향 얻기
	 * 
	 * @param wm
	 * @return 1 세로, 2 가로
	 */
	public int getscrOrientation(WindowManager wm) {

		// The Display rotation read here is replaced by Configuration.orientation on the next
		// lines, so the returned value is the configuration's orientation constant
		// (ORIENTATION_PORTRAIT is 1, ORIENTATION_LANDSCAPE is 2).
		Display getOrient = wm.getDefaultDisplay();
		int orientation = getOrient.getOrientation();

		Configuration config = getResources().getConfiguration();
		orientation = config.orientation;

		return orientation;
	}

	public int getVisibleDisplayHeight() {
		
		// Also stores mOrientation as a side effect. It needs the window to be laid out, which is
		// why onCreateView calls it from a posted Runnable.
		Rect visibleFrame = new Rect();
		Window window = getSupportActivity().getWindow();
		
		mOrientation = getscrOrientation((WindowManager)window.getWindowManager());
		// get the rectangle of the visible area
		window.getDecorView().getWindowVisibleDisplayFrame(visibleFrame);

		// get the content view, and measure the top-edge position of the
		// content view
		mStatusBarHeight = Math.max(mStatusBarHeight, visibleFrame.top);
		View contentView = window.findViewById(android.R.id.content);
		int contentViewTop = contentView.getTop();
		// The title bar is the gap between the top of the content view and the status bar;
		// Math.max keeps the largest value seen so far, so a measurement taken while the window is
		// only partly laid out cannot lower it.
		mTitleBarHeight = Math.max(mTitleBarHeight, contentViewTop - mStatusBarHeight);

		Utils.Log("StatusBar Height= " + mStatusBarHeight + " , "
				+ "TitleBar Height = " + mTitleBarHeight);

	// Measure the height of the visible screen of the mobile device
	// without the status bar and the title bar.
	int height = mStatusBarHeight + mTitleBarHeight;
	DisplayMetrics metrics = Utils.getDisplayMetrics(getSupportActivity());
	// Example: status bar 50 px and content view top 150 px give a title bar of 100 px; with
	// heightPixels 1920 the result is 1920 - (50 + 100) = 1770.
	int displayHeight = metrics.heightPixels - height;

	return displayHeight;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared static flag so the next instance starts in the top-of-page state. Only
		// tasks whose status is RUNNING are cancelled below.
		isBottomScrollFlag = false;
		mImageLoader.cancelDisplayTask(iv_profile);
		mImageLoader.cancelDisplayTask(iv_profile_background);
		if(mMyPushMessageAsyncTask != null && mMyPushMessageAsyncTask.getStatus() == Status.RUNNING){
			mMyPushMessageAsyncTask.cancel(true);
			mMyPushMessageAsyncTask = null;
		}
		
		if(mMyPushMessageRefreshAsyncTask != null && mMyPushMessageRefreshAsyncTask.getStatus() == Status.RUNNING){
			mMyPushMessageRefreshAsyncTask.cancel(true);
			mMyPushMessageRefreshAsyncTask = null;
		}
		if (mUserInfoTask != null
				&& mUserInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
			mUserInfoTask.cancel(true);
			mUserInfoTask = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The adapter is dropped so that the next successful MyPushMessageAsyncTask, which checks
		// mPushMessageAdapter for null, builds a new adapter for the new ListView.
		if (mPushMessageAdapter != null) {
			mPushMessageAdapter.recycle();
			mPushMessageAdapter = null;
		}
		RecycleUtils.recursiveRecycle(iv_profile);
		RecycleUtils.recursiveRecycle(iv_profile_background);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// mDisplayMetrics is needed before onCreateView runs, because IconResizeRunnable and
		// initBackground read it there.
		mImageLoader = ImageLoader.getInstance();
		cm = ContentManager.getInstance(getSupportActivity());
		mDisplayMetrics = Utils.getDisplayMetrics(getSupportActivity());

		// The restored member is not drawn here; the header is only filled when the download
		// started in onActivityCreated returns.
		if (savedInstanceState != null) {
			mMember = (Member) savedInstanceState.getParcelable(SAVE_MEMBER);
		}
		
		// An empty viewed mid means the signed-in user's own profile, which enables image editing,
		// the notification popup and the message-list tab.
		if (TextUtils.isEmpty(usermid)) {
			usermid = cm.getmUserInfo().mid;
			mMemberMode = MemberMode.MYFRINGE;
		} else {
			mMemberMode = MemberMode.USERFRINGEJ;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Parcels mMember, which can still be null if the download has not finished.
		outState.putParcelable(SAVE_MEMBER, mMember);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Utils.Log("onActivityCreated");

		// Action bar views are only wired when the host is MainActivity; otherwise
		// mTv_ActionBarTitle stays null, which initMember checks before setting the title.
		if (getSupportActivity() instanceof MainActivity) {
			MainActivity activity = (MainActivity) getSupportActivity();
			mTv_ActionBarTitle = activity.getActionBar_TvTitle();
			ImageView iv_writing = activity.getActionBar_IvWriting();
			iv_writing.setVisibility(View.GONE);
			activity.getActionBar_IvLine2().setVisibility(View.VISIBLE);
			mTv_ActionBarTitle.setText("");
			ImageView mActionBar_Iv_pushhistory = activity.getActionBar_Iv_pushhistory();
			mNotificationBadgeTv = activity.getActionBar_mNotificationBadgeTv();
			
			mActionBar_Iv_pushhistory.setVisibility(View.VISIBLE);
			mNotificationBadgeTv.setVisibility(View.GONE);
			
			mActionBar_Iv_pushhistory.setOnClickListener(onPushClickListener);
			mNotificationBadgeTv.setOnClickListener(onPushClickListener);
			
			
		}
		// iv_friend and iv_unfollow share the unfollow listener; update_unfollow turns either
		// state back into the follow button.
		iv_follow.setOnClickListener(mOnFollowClickListener);
		iv_friend.setOnClickListener(mOnUnFollowClickListener);
		iv_unfollow.setOnClickListener(mOnUnFollowClickListener);

		// 푸시로 들어온 경우 쪽지 화면으로 이동
		if (!TextUtils.isEmpty(pushmid)) {

			// Push extras take priority: the message screen is opened before the profile finishes
			// loading, using the sender's nickname or id as resolved by Utils.getNickName.
			String userid = Utils.getNickName(pushnick, pushid);
			String usermid = pushmid;
			String userprofileimage = pushpic;

			Intent intent = new Intent();
			intent.setClass(getSupportActivity(),
					MyFringe_MessageActivity.class);
			intent.putExtra("userid", userid);
			intent.putExtra("usermid", usermid);
			intent.putExtra("userprofileimage", userprofileimage);
			// See pushpath: only 0 expects a result, under request code 6000, which the refresh
			// cases in onActivityResult do not handle.
			switch (pushpath) {
			case 0:
				startActivityForResult(intent, 6000);
				break;
			case 1:
				startActivity(intent);
				break;
			}

		}

		// Builds the first tab before the member arrives, so the tab area is shown while the
		// header is still loading.
		initTab(savedInstanceState);

		// 멤버 다운로드
		mUserInfoTask = new UserInfoAsyncTask(getSupportActivity(), usermid,
				new UserInfoDataListener() {
					// true lets initMember fall back to the empty background when the background
					// image fails to load.
					public void userInfoData(Member member) {
						mMember = member;
						initMember(true);
					}
				}, new UserInfoProgressListener() {
					private WebProgressDialog wd;

					@Override
					public void startProgress() {
						// Cancelling the progress dialog cancels the download, so initMember is
						// not called for it.
						this.wd = WebProgressDialog.show(
								getSupportActivity(), "", "", true, true, null);
						this.wd.setOnCancelListener(new OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								mUserInfoTask.cancel(true);
							}
						});
					}

					public void endProgress() {
						this.wd.dismiss();
					}
				});

		// Runs once per activity creation; onActivityResult and ImageModifyUpLoadTask start their
		// own downloads later.
		mUserInfoTask.execute();
	}

	/*
	 * PUSH 열고 닫기 및 리스트 구성
	 */
	private boolean animationFlag;

	/**
	 * Field initialiser; onCreate sets the actual mode from usermid before any view exists.
	 */
	private MemberMode mMemberMode = MemberMode.MYFRINGE;

	/**
	 * The popup only responds in MYFRINGE mode. Closing it animates it out and cancels a running
	 * load; if no load is running it starts a new one, so the list is fetched again in the
	 * background.
	 */
	View.OnClickListener onPushClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mMemberMode == MemberMode.MYFRINGE) {
				if (mPushLayout.getVisibility() == View.VISIBLE) {
					setPushGoneAnimation(mPushLayout);
					
					if(mMyPushMessageAsyncTask != null && mMyPushMessageAsyncTask.getStatus() == Status.RUNNING){
						mMyPushMessageAsyncTask.cancel(true);
						mMyPushMessageAsyncTask = null;
					}else{
						mMyPushMessageAsyncTask = new MyPushMessageAsyncTask();
						mMyPushMessageAsyncTask.execute(cm.getmUserInfo().mid);
					}
				} else {
					// Opening loads when no task exists, and restarts a running task; a task that
					// has already finished is left alone, so the list from that task stays on
					// screen.
					setPushVisibleAnimation(mPushLayout);
					
					if(mMyPushMessageAsyncTask == null){
						mMyPushMessageAsyncTask = new MyPushMessageAsyncTask();
						mMyPushMessageAsyncTask.execute(cm.getmUserInfo().mid);
					}else if(mMyPushMessageAsyncTask.getStatus() == Status.RUNNING){
						mMyPushMessageAsyncTask.cancel(true);
						mMyPushMessageAsyncTask = new MyPushMessageAsyncTask();
						mMyPushMessageAsyncTask.execute(cm.getmUserInfo().mid);
					}
				}
			}

		}
	};

	/**
	 * The animation is posted so the popup's on-screen rectangle is measured after layout.
	 * animationFlag makes any open or close request that arrives while an animation is playing a
	 * no-op, and only onAnimationEnd clears it.
	 */
	public void setPushGoneAnimation(View view) {
		view.post(new Runnable() {

			@Override
			public void run() {
				if (animationFlag == false) {
					animationFlag = true;
					AnimationSet ani = new AnimationSet(true);
					ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1,
							0, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					scaleAnimation.setDuration(PUSH_ANIM_TIME);
					ani.addAnimation(scaleAnimation);

					Utils.Log("mDisplayMetrics.widthPixels = "
							+ mDisplayMetrics.widthPixels);
					Utils.Log("mDisplayMetrics.heightPixels = "
							+ mDisplayMetrics.heightPixels);

					// x is half the width and y is minus half the height. For a 600×800 rect the
					// popup shrinks about its centre while moving to (250, -400), that is up and
					// to the right.
					Rect rect = new Rect();
					view.getGlobalVisibleRect(rect);
					int x = (rect.right - rect.left) / 2;
					int y = (rect.top - rect.bottom) / 2;
					TranslateAnimation translateAnimation = new TranslateAnimation(
							0, x - 50, 0, y);
					translateAnimation.setDuration(PUSH_ANIM_TIME);
					ani.addAnimation(translateAnimation);

					ani.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The view becomes GONE only after the animation, so it stays drawn
							// while it shrinks.
							mPushLayout.setVisibility(View.GONE);
							animationFlag = false;
						}
					});
					view.startAnimation(ani);
				}
			}
		});
	}

	public void setPushVisibleAnimation(View view) {
		// INVISIBLE keeps the popup hidden until the animation starts; the translate animation's
		// onAnimationStart makes it VISIBLE.
		mPushLayout.setVisibility(View.INVISIBLE);
		view.post(new Runnable() {

			@Override
			public void run() {
				if (animationFlag == false) {
					animationFlag = true;
					AnimationSet ani = new AnimationSet(true);
					ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0,
							1, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					scaleAnimation.setDuration(PUSH_ANIM_TIME);
					ani.addAnimation(scaleAnimation);

					Utils.Log("mDisplayMetrics.widthPixels = "
							+ mDisplayMetrics.widthPixels);
					Utils.Log("mDisplayMetrics.heightPixels = "
							+ mDisplayMetrics.heightPixels);

					Rect rect = new Rect();
					view.getGlobalVisibleRect(rect);
					int x = (rect.right - rect.left) / 2;
					int y = (rect.top - rect.bottom) / 2;
					// Mirror of the close animation: it starts at the offset (x - 50, y) and grows
					// back to its own position.
					TranslateAnimation translateAnimation = new TranslateAnimation(
							x - 50, 0, y, 0);

					translateAnimation.setDuration(PUSH_ANIM_TIME);

					// The listener sits on the translate animation rather than on the set; its end
					// is what clears animationFlag for the next request.
					translateAnimation.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							mPushLayout.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							animationFlag = false;
						}
					});

					ani.addAnimation(translateAnimation);

					view.startAnimation(ani);
				}
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are looked up here, but click listeners for the follow buttons are set in
		// onActivityCreated, and initMember sets those for the profile images.
		View view = inflater.inflate(R.layout.myprofile, container, false);
		relative_profile = (RelativeLayout) view
				.findViewById(R.id.relative_profile);
		iv_follow = (ImageView) view.findViewById(R.id.iv_follow);
		iv_unfollow = (ImageView) view.findViewById(R.id.iv_unfollow);
		iv_friend = (ImageView) view.findViewById(R.id.iv_friend);

		mTv_description = (TextView) view.findViewById(R.id.tv_description);
		mTv_todaycount = (TextView) view.findViewById(R.id.tv_todaycount);
		linear_ability_and_level = (LinearLayout) view
				.findViewById(R.id.linear_ability_and_level);
		linear_powered = (LinearLayout) view.findViewById(R.id.linear_powered);
		mIv_level = (ImageView) view.findViewById(R.id.iv_level);
		mIv_ability1 = (ImageView) view.findViewById(R.id.iv_ability1);
		mIv_ability2 = (ImageView) view.findViewById(R.id.iv_ability2);
		mIv_ability3 = (ImageView) view.findViewById(R.id.iv_ability3);
		mIv_ability4 = (ImageView) view.findViewById(R.id.iv_ability4);
		mIv_powered1 = (ImageView) view.findViewById(R.id.iv_powered1);
		mIv_powered2 = (ImageView) view.findViewById(R.id.iv_powered2);

		// Each icon gets its own queued IconResizeRunnable, which runs after the view is attached
		// and receives the display metrics.
		mIv_level.post(new IconResizeRunnable(mIv_level, mDisplayMetrics));
		mIv_ability1.post(new IconResizeRunnable(mIv_ability1, mDisplayMetrics));
		mIv_ability2.post(new IconResizeRunnable(mIv_ability2, mDisplayMetrics));
		mIv_ability3.post(new IconResizeRunnable(mIv_ability3, mDisplayMetrics));
		mIv_ability4.post(new IconResizeRunnable(mIv_ability4, mDisplayMetrics));

		// Every level, ability and powered icon opens the same guide screen, which reads mMember.
		mIv_level.setOnClickListener(mIconGuideClickListener);
		mIv_ability1.setOnClickListener(mIconGuideClickListener);
		mIv_ability2.setOnClickListener(mIconGuideClickListener);
		mIv_ability3.setOnClickListener(mIconGuideClickListener);
		mIv_ability4.setOnClickListener(mIconGuideClickListener);
		mIv_powered1.setOnClickListener(mIconGuideClickListener);
		mIv_powered2.setOnClickListener(mIconGuideClickListener);

		ViewTreeObserver vtoRelativeProfile = relative_profile
				.getViewTreeObserver();
		vtoRelativeProfile
				.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Keeps mProfileHeight equal to the header height after every layout,
						// because it is the snap target used by the touch handler, initTab and the
						// tab clicks.
						mProfileHeight = relative_profile.getHeight();
					}
				});

		mScrollView = (ScrollView) view.findViewById(R.id.scrollView);
		// Snaps on ACTION_UP only and returns false, so the ScrollView still handles every event
		// itself. scrollFlag (true means the top-of-page state) stops a snap from repeating; each
		// snap is posted so smoothScrollTo runs after the ScrollView has finished processing the
		// release.
		mScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// In landscape the page only snaps down, once it has been dragged past the
					// whole header; nothing in this branch sets scrollFlag back to true.
					if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
						Utils.Log("mScrollView.getScrollY() = " + mScrollView.getScrollY());
						
						if (mScrollView.getScrollY() > mProfileHeight) {
							if (scrollFlag) {
								scrollFlag = false;
								isBottomScrollFlag = true;
								mScrollView.post(new Runnable() {
									public void run() {
										mScrollView.smoothScrollTo(0, mProfileHeight);
									}
								});
							}
						}

					} else {
						// Portrait example with mProfileHeight 400: releasing at scrollY 120 in
						// the top state snaps to 400 and sets scrollFlag false; releasing later at
						// 300 fails the first test because the flag is false, passes 300 < 400,
						// and snaps back to 0.
						if (mScrollView.getScrollY() > 0 && scrollFlag) {
							scrollFlag = false;
							isBottomScrollFlag = true;
							mScrollView.post(new Runnable() {
								public void run() {
									mScrollView.smoothScrollTo(0, mProfileHeight);
								}
							});
						} else if (mScrollView.getScrollY() < mProfileHeight) {
							if (!scrollFlag) {
								scrollFlag = true;
								isBottomScrollFlag = false;
								mScrollView.post(new Runnable() {
									public void run() {
										mScrollView.smoothScrollTo(0, 0);
									}
								});
							}
						}
					}
					break;
				case MotionEvent.ACTION_DOWN:

					break;
				case MotionEvent.ACTION_MOVE:
					break;
				}
				return false;
			}
		});

		// The header's layout listener positions the profile image and the powered badges from
		// measured heights, so it runs on every layout pass.
		profile_infoLayout = (LinearLayout) view
				.findViewById(R.id.profile_infoLayout);
		ViewTreeObserver vtoProfileInfoLayout = profile_infoLayout
				.getViewTreeObserver();
		vtoProfileInfoLayout
				.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The profile image's bottom margin is the info layout height minus the
						// level/ability row height.
						int height = profile_infoLayout.getHeight()
								- linear_ability_and_level.getHeight();
						RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) iv_profile
								.getLayoutParams();
						// Margins are only reapplied when they differ, because setLayoutParams
						// triggers another layout pass, which would otherwise call this listener
						// again without end.
						if (rlp.bottomMargin != height) {
							rlp.setMargins(0, 0, 0, height);
							iv_profile.setLayoutParams(rlp);
						}

						LayoutParams rlp1 = (RelativeLayout.LayoutParams) linear_powered
								.getLayoutParams();

						// Extra offset by screen height: 800–960 px adds 10, 961–1280 adds 15,
						// 1281–1920 adds 22, and anything else adds 10. Example: info 300, powered
						// 60, height 1280 gives 300 - 60 + 15 = 255.
						if (mDisplayMetrics.heightPixels >= 800
								&& mDisplayMetrics.heightPixels <= 960) {
							height = profile_infoLayout.getHeight()
									- linear_powered.getHeight() + 10;
						} else if (mDisplayMetrics.heightPixels > 960
								&& mDisplayMetrics.heightPixels <= 1280) {
							height = profile_infoLayout.getHeight()
									- linear_powered.getHeight() + 15;
						} else if (mDisplayMetrics.heightPixels > 1280
								&& mDisplayMetrics.heightPixels <= 1920) {
							height = profile_infoLayout.getHeight()
									- linear_powered.getHeight() + 22;
						} else {
							height = profile_infoLayout.getHeight()
									- linear_powered.getHeight() + 10;
						}

						// The left margin is fixed at 10 px, so the params are also reapplied if
						// anything else has changed it.
						if (rlp1.bottomMargin != height || rlp1.leftMargin != 10) {
							rlp1.setMargins(10, 0, 0, height);
							linear_powered.setLayoutParams(rlp1);
						}
					}
				});

		// The colour background shows until initMember's image load replaces it or sets the
		// empty-profile background.
		iv_profile_background = (ImageView) view
				.findViewById(R.id.iv_profile_background);
		// 기본 백그라운드 이미지 연두색으로 설정
		iv_profile_background.setBackgroundColor(getSupportActivity()
				.getResources().getColor(R.color.Pistachio_Color));
		// Runs before iv_profile is looked up; it only needs iv_profile_background and
		// mDisplayMetrics.
		initBackground();
		iv_profile = (ImageView) view.findViewById(R.id.iv_profile);

		tv_userid = (TextView) view.findViewById(R.id.tv_userid);

		mLinear_Parenttab = (LinearLayout) view
				.findViewById(R.id.linear_parenttab);
		mLinear_Parenttab.setBackgroundColor(getResources().getColor(
				R.color.Gray_Thick_Color));

		// Posted so the window frame can be measured. The tab container is made 200 px taller than
		// the visible height (1770 becomes 1970), then the page is scrolled to the top.
		mLinear_Parenttab.post(new Runnable() {

			public void run() {
				// Setting the height field alone does not resize the view, so requestLayout
				// follows.
				mLinear_Parenttab.getLayoutParams().height = getVisibleDisplayHeight() + 200;
				mLinear_Parenttab.requestLayout();
				
				Utils.Log("mTabHost.getLayoutParams().height = "
						+ mLinear_Parenttab.getLayoutParams().height);
				mScrollView.smoothScrollTo(0, 0);
			}
		});

		// All four tabs inflate the same inner ids, so each tab's text, count and underline are
		// looked up inside its own LinearLayout.
		linear_tab1 = (LinearLayout) view.findViewById(R.id.linear_tab1);
		linear_tab1.setBackgroundColor(getResources().getColor(
				R.color.Gray_Thick_Color2));
		tv_tabtext1 = (TextView) linear_tab1.findViewById(R.id.tv_tabtext);
		tv_tabcount1 = (TextView) linear_tab1.findViewById(R.id.tv_tabcount);
		iv_underline1 = (ImageView) linear_tab1.findViewById(R.id.iv_underline);
		tv_tabtext1.setText("Cards");
		linear_tab1.setOnClickListener(OnTabClickListener);

		linear_tab2 = (LinearLayout) view.findViewById(R.id.linear_tab2);
		linear_tab2.setBackgroundColor(getResources().getColor(
				R.color.Gray_Thick_Color2));
		tv_tabtext2 = (TextView) linear_tab2.findViewById(R.id.tv_tabtext);
		tv_tabcount2 = (TextView) linear_tab2.findViewById(R.id.tv_tabcount);
		iv_underline2 = (ImageView) linear_tab2.findViewById(R.id.iv_underline);
		tv_tabtext2.setText("Follower");
		linear_tab2.setOnClickListener(OnTabClickListener);

		linear_tab3 = (LinearLayout) view.findViewById(R.id.linear_tab3);
		linear_tab3.setBackgroundColor(getResources().getColor(
				R.color.Gray_Thick_Color2));
		tv_tabtext3 = (TextView) linear_tab3.findViewById(R.id.tv_tabtext);
		tv_tabcount3 = (TextView) linear_tab3.findViewById(R.id.tv_tabcount);
		iv_underline3 = (ImageView) linear_tab3.findViewById(R.id.iv_underline);
		tv_tabtext3.setText("Following");
		linear_tab3.setOnClickListener(OnTabClickListener);

		linear_tab4 = (LinearLayout) view.findViewById(R.id.linear_tab4);
		linear_tab4.setBackgroundColor(getResources().getColor(
				R.color.Gray_Thick_Color2));
		tv_tabtext4 = (TextView) linear_tab4.findViewById(R.id.tv_tabtext);
		tv_tabcount4 = (TextView) linear_tab4.findViewById(R.id.tv_tabcount);
		iv_underline4 = (ImageView) linear_tab4.findViewById(R.id.iv_underline);
		tv_tabtext4.setText("쪽지보내기");
		linear_tab4.setOnClickListener(OnTabClickListener);
		
		// Progress bar and list shared by both push tasks; the popup itself is what the open and
		// close animations move.
		mPushProgressBar = (ProgressBar)view.findViewById(R.id.push_progress);
		mPushLayout = (PushRelativeLayout)view.findViewById(R.id.pushLayout);
		
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pushMsgListView);
		// Pull-to-refresh passes usermid, which in MYFRINGE mode, the only mode that opens the
		// popup, equals the signed-in mid set in onCreate.
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				mPullToRefreshListView.setLastUpdatedLabel(DateUtils.formatDateTime(
						getSupportActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL));
				// A new refresh task is created for each pull; one that is still running is not
				// cancelled here.
				mMyPushMessageRefreshAsyncTask = new MyPushMessageRefreshAsyncTask();
				mMyPushMessageRefreshAsyncTask.execute(usermid);
			}
		});
		// The inner ListView is where MyPushMessageAsyncTask attaches the adapter and the item
		// click listener.
		mPushListView = mPullToRefreshListView.getRefreshableView();
		
		return view;
	}

	/**
	 * Gives the background a 3:2 box as wide as the screen, for example 1080 × 720 px; FIT_XY then
	 * stretches any image to exactly that box.
	 */
	private void initBackground() {
		int width = mDisplayMetrics.widthPixels;
		int height = (int) (width / 1.5);
		iv_profile_background.setLayoutParams(new RelativeLayout.LayoutParams(
				width, height));
		iv_profile_background.setAdjustViewBounds(true);
		iv_profile_background.setScaleType(ScaleType.FIT_XY);
	}

	/**
	 * Requires mMember to be set. isRandomImageRefresh only controls the fallback when the
	 * background image fails to load: the first download passes true, the reload after a tab
	 * result passes false.
	 */
	private void initMember(boolean isRandomImageRefresh) {
		String userid = Utils.getNickName(mMember.usernickname, mMember.userid);
		tv_userid.setText(userid);
		mTv_description.setText(mMember.description);
		mTv_todaycount.setText(String.valueOf(mMember.todaycount));
		// If the level is not a number, the exception skips setVisibility, so the level icon keeps
		// whatever visibility it had.
		try {
			mIv_level.setImageResource(Utils.getLevel(Integer
					.parseInt(mMember.level)));
			mIv_level.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only the first four abilities have icon slots; further entries are ignored by the
		// switch.
		for (int i = 0; i < mMember.ability.size(); i++) {
			switch (i) {
			case 0:
				mIv_ability1.setImageResource(Utils.getAbility(mMember.ability
						.get(i)));
				mIv_ability1.setVisibility(View.VISIBLE);
				break;
			case 1:
				mIv_ability2.setImageResource(Utils.getAbility(mMember.ability
						.get(i)));
				mIv_ability2.setVisibility(View.VISIBLE);
				break;
			case 2:
				mIv_ability3.setImageResource(Utils.getAbility(mMember.ability
						.get(i)));
				mIv_ability3.setVisibility(View.VISIBLE);
				break;
			case 3:
				mIv_ability4.setImageResource(Utils.getAbility(mMember.ability
						.get(i)));
				mIv_ability4.setVisibility(View.VISIBLE);
				break;
			}
		}

		// Only the first two powered entries have icon slots.
		for (int i = 0; i < mMember.powered.size(); i++) {
			switch (i) {
			case 0:
				mIv_powered1.setImageResource(Utils
						.getPowered_MyFringe(mMember.powered.get(i)));
				mIv_powered1.setVisibility(View.VISIBLE);
				break;
			case 1:
				mIv_powered2.setImageResource(Utils
						.getPowered_MyFringe(mMember.powered.get(i)));
				mIv_powered2.setVisibility(View.VISIBLE);
				break;
			}
		}

		// One colour from the powered list drives both the info area background and the rounded
		// profile displayer.
		int profileColor = Utils.userProfilePoweredColor(mMember.powered);
		// 프로파일 배경 로드
		DisplayImageOptions profilebackgroundOptions = new DisplayImageOptions.Builder()
				.showStubImage(android.R.color.transparent).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.ARGB_8888).build();
		// Background images are cached in memory and on disc, with a transparent stub shown while
		// loading.
		mImageLoader.displayImage(mMember.pic_background, iv_profile_background,
				profilebackgroundOptions, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted() {
						profile_infoLayout.setBackgroundResource(profileColor);
					}

					@Override
					public void onLoadingFailed(FailReason failReason) {
						// A failed load only falls back to the empty background when
						// isRandomImageRefresh is true, whereas a load that completes with a null
						// bitmap always falls back.
						if (isRandomImageRefresh)
							iv_profile_background
									.setBackgroundResource(Utils
											.emptyProfileBackground());
					}

					@Override
					public void onLoadingComplete(Bitmap loadedImage) {
						if (loadedImage == null)
							iv_profile_background
									.setBackgroundResource(Utils
											.emptyProfileBackground());
					}

					@Override
					public void onLoadingCancelled() {
					}
				});

		// The default profile drawable is used both as the loading stub and when mMember.pic is
		// empty.
		DisplayImageOptions profileOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.myfringe_profile_2)
				.showImageForEmptyUri(R.drawable.myfringe_profile_2)
				.cacheInMemory().cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(getSupportActivity(), profileColor, 4))
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		mImageLoader.displayImage(mMember.pic, iv_profile, profileOptions);

		
		// Only MYFRINGE makes the images editable and shows the notification badge; USERFRINGEJ
		// removes the image click listeners and titles the page with the member's name.
		switch (mMemberMode) {
		case MYFRINGE:
			iv_profile.setOnClickListener(ProfileModifyOnClickListener);
			iv_profile_background
					.setOnClickListener(ProfileModifyOnClickListener);
			if(mTv_ActionBarTitle != null){
				mTv_ActionBarTitle.setText(R.string.text_MyProfile);
			}
			setNoticiationCount(mMember.pushCount);
			break;
		case USERFRINGEJ:
			iv_profile.setOnClickListener(null);
			iv_profile_background.setOnClickListener(null);
			if(mTv_ActionBarTitle != null){
				mTv_ActionBarTitle.setText(String.format(getResources().getString(R.string.text_YourFringe),userid));
			}
			
			// isfollow 0 or 4 shows follow, 1 shows unfollow and 2 shows friend; any other value
			// shows none of the three buttons.
			switch (mMember.isfollow) {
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

		// Tab counts: Cards is styletalk plus scrap (5 + 3 gives 8), Follower is followfromcount,
		// and Following is followtocount plus followcrosscount.
		int totalcount = mMember.cards_styletalkcount
				+ mMember.cards_scrapcount;
		tv_tabcount1.setText(String.valueOf(totalcount));
		totalcount = mMember.followtocount + mMember.followcrosscount;
		tv_tabcount2.setText(String.valueOf(mMember.followfromcount));
		tv_tabcount3.setText(String.valueOf(totalcount));
	}


	/*
	 * Tab
	 */

	private void initTab(Bundle savedInstanceState) {

		/*
		 * Tab선언 및 초기화
		 */

		CustomScrollViewFragment fragment;
		// With no saved state a new cards fragment is added and the Cards tab highlighted.
		// Otherwise the fragment manager has already recreated the child, which only needs its
		// parent ScrollView and count view set again and the matching tab highlighted.
		if (savedInstanceState == null) {

			setTabColorVisible(tv_tabtext1, tv_tabcount1, iv_underline1);
			Bundle args = new Bundle();
			args.putString("usermid", usermid);
			fragment = new GridFragment_MyFringeCards();
			fragment.setParentScrollView(mScrollView);
			fragment.setTabtextcount1(tv_tabcount1);
			fragment.setArguments(args);

			FragmentTransaction ft = getFragmentManager()
					.beginTransaction();
			ft.replace(R.id.linear_tabfragment, fragment);
			ft.commit();

			// firstTabScrollFlag is false on a new instance, so this scroll only runs when the
			// same instance builds its first tab again.
			if (firstTabScrollFlag) {
				scrollFlag = false;
				isBottomScrollFlag = true;
				mScrollView.post(new Runnable() {
					public void run() {
						mScrollView.smoothScrollTo(0, mProfileHeight);
					}
				});
			}
			firstTabScrollFlag = true;
		} else {
			// Every child placed in R.id.linear_tabfragment by this class is a
			// CustomScrollViewFragment, so the cast holds for restored children.
			fragment = (CustomScrollViewFragment) getFragmentManager()
					.findFragmentById(R.id.linear_tabfragment);
			fragment.setParentScrollView(mScrollView);
			// 세로-가로 변경시 처리
			if (fragment instanceof GridFragment_MyFringeCards) {
				// The follow list's direction tells the Follower tab (FROM) apart from the
				// Following tab (TO).
				setTabColorVisible(tv_tabtext1, tv_tabcount1, iv_underline1);
				fragment.setTabtextcount1(tv_tabcount1);
			} else if (fragment instanceof ListFragment_FollowList) {
				ListFragment_FollowList f = (ListFragment_FollowList) fragment;
				if (fragment != null
						&& f.getDirect().equals("FROM")) {
					setTabColorVisible(tv_tabtext2, tv_tabcount2, iv_underline2);
					fragment.setTabtextcount2(tv_tabcount2);

				} else if (fragment != null
						&& f.getDirect().equals("TO")) {

					setTabColorVisible(tv_tabtext3, tv_tabcount3, iv_underline3);
					fragment.setTabtextcount3(tv_tabcount3);
				}
			} else if (fragment instanceof ListFragment_MessageList) {

				setTabColorVisible(tv_tabtext4, tv_tabcount4, iv_underline4);
				fragment.setTabtextcount4(tv_tabcount4);
			}
		}
	}

	/**
	 * Deletes both fixed temp outputs so an earlier picked or cropped image cannot be mistaken for
	 * the new one.
	 */
	private void removeTempFile() {
		if (Photo_DialogFragment.profile_file.exists()) {
			Photo_DialogFragment.profile_file.delete();
		}
		if (Photo_DialogFragment.posting_file_normal.exists()) {
			Photo_DialogFragment.posting_file_normal.delete();
		}
	}

	/**
	 * Records the chosen output path before showing the picker, because onActivityResult and
	 * ImageModifyUpLoadTask decide profile or background by comparing mTempFilePath with the two
	 * constants.
	 */
	private void showDialog(int titleResourceId, String tempfilepath) {

		this.removeTempFile();
		this.mTempFilePath = tempfilepath;

		String title = getResources().getString(titleResourceId);
		Photo_DialogFragment dialog = Photo_DialogFragment.newInstance(
				mTempFilePath, title, true);
		// Choosing delete in the dialog uploads with an empty path, which ImageModifyUpLoadTask
		// handles by restoring the default image.
		dialog.setDeleteListener(new Photo_DialogFragment.DeleteListener() {
			@Override
			public void deleteDismiss() {
				mTempFilePath = "";
				ImageModifyUpLoadTask task = new ImageModifyUpLoadTask();
				task.execute();
			}

		});
		
		// Outside-touch cancelling is only turned off when a dialog object already exists.
		Dialog d = dialog.getDialog();
		if (d != null)
		d.setCanceledOnTouchOutside(false);
		
		dialog.show(getFragmentManager());
	}

	/*
	 * 그리드뷰 잠금기능 / 스크롤부모 스크롤 허락 기능
	 */
	private boolean scrollFlag = true;

	/**
	 * Two independent paths: the refresh request codes go to the tab fragment, and RESULT_OK
	 * results continue through the photo, crop and upload chain. Refresh codes match none of the
	 * photo cases, so they end there.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The result is forwarded by hand to the child in the tab container; the member is then
		// downloaded again without the random background fallback.
		switch (requestCode) {
		case EXTRA_CARD_REFRESH:
		case EXTRA_FOLLOWER_REFRESH:
		case EXTRA_MESSAGE_REFRESH:
			Fragment fragment = (Fragment) getFragmentManager()
					.findFragmentById(R.id.linear_tabfragment);
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);

				mUserInfoTask = new UserInfoAsyncTask(getSupportActivity(), usermid,
						new UserInfoDataListener() {
							public void userInfoData(Member member) {
								mMember = member;
								initMember(false);
							}
						});
				mUserInfoTask.execute();
			}
			break;
		}

		// mTempFilePath is null until showDialog has run, so results arriving before any image
		// edit stop here.
		if (resultCode == Activity.RESULT_OK) {
			if (mTempFilePath == null)
				return;

			// Picks which fixed temp File matches the chosen target; for an empty path filepath
			// keeps its previous value.
			if (mTempFilePath
					.equals(Photo_DialogFragment.OUT_PROFILE_FILEPATH)) {
				filepath = Photo_DialogFragment.profile_file;
			} else if (mTempFilePath
					.equals(Photo_DialogFragment.OUT_POSTING_BASIC_FILEPATH)) {
				filepath = Photo_DialogFragment.posting_file_normal;
			}

			switch (requestCode) {
			case Photo_DialogFragment.PICK_FROM_CAMERA:
			case Photo_DialogFragment.PICK_FROM_ALBUM:

				// Decode target is the destination_width dimension by 1.5 times that, for example
				// 400 × 600 px, scaled with ScalingLogic.FIT.
				int width = getResources().getDimensionPixelSize(R.dimen.destination_width);
				int height = (int) (width * 1.5);
				Bitmap photo = null;

				// Album images are rotated by the MediaStore orientation column. On
				// OutOfMemoryError the image is decoded again with DeCodeUtils without rotation,
				// and any other exception leaves photo null.
				if (requestCode == Photo_DialogFragment.PICK_FROM_ALBUM) {

					Uri mImageCaptureUri = data.getData();
					try {
						photo = ScalingUtilities.decodeUri(getSupportActivity(),
								mImageCaptureUri, width, height, ScalingLogic.FIT);
						int exifOrientation = getOrientation(getSupportActivity(),
								mImageCaptureUri);
						photo = rotate(photo, exifOrientation);

					} catch (OutOfMemoryError e) {
						photo = DeCodeUtils.decodeUri(getSupportActivity(),
								mImageCaptureUri);
						Log.e("test", "OutOfMemoryError");
					} catch (Exception e) {

					}
				}
				// Camera images are read from the temp file and rotated by their EXIF orientation.
				if (requestCode == Photo_DialogFragment.PICK_FROM_CAMERA) {
					try {
						photo = ScalingUtilities.decodeFile(filepath, width,
								height, ScalingLogic.FIT);

						int exifOrientation = getOrientation(filepath.getPath());
						photo = rotate(photo, exifOrientation);

					} catch (Exception e) {

					}
				}

				// The scaled photo overwrites the temp file as a JPEG at quality 100 and is
				// recycled; the crop screen opened next works on that file.
				if (photo != null) {

					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(filepath);
						photo.compress(CompressFormat.JPEG, 100, fos);
						photo.recycle();
						fos.flush();

					} catch (Exception e) {
						Log.e(TAG, requestCode + " : " + e.toString());
					} finally {
						ScalingUtilities.closeSilently(fos);
					}

					Intent in = new Intent(getSupportActivity(),
							CropImageActivity.class);

					// Profile crops are circular with a 1:1 aspect, at least 150 px and output
					// capped at 420 px; background crops use a 3:2 aspect with a 225 × 150
					// minimum.
					if (mTempFilePath
							.equals(Photo_DialogFragment.OUT_PROFILE_FILEPATH)) {
						in.putExtra("file", "profile");
						in.putExtra("circleCrop", true);
						in.putExtra("original_click", false);
						in.putExtra("profile_minwidth", 150);
						in.putExtra("profile_minheight", 150);
						in.putExtra("profile_maxoutputx", 420);
						in.putExtra("profile_maxoutputy", 420);
						in.putExtra("profile_aspectx", 1);
						in.putExtra("profile_aspecty", 1);
					} else if (mTempFilePath
							.equals(Photo_DialogFragment.OUT_POSTING_BASIC_FILEPATH)) {
						in.putExtra("file", "posting_normal");
						in.putExtra("original_click", false);
						in.putExtra("profile_minwidth", 225);
						in.putExtra("profile_minheight", 150);
						in.putExtra("profile_aspectx", 3);
						in.putExtra("profile_aspecty", 2);
					}
					startActivityForResult(in, Photo_DialogFragment.CROP_FROM_CAMERA);

				} else {
					Log.e(TAG, "Bitmap is null");
				}

				break;
			// A finished crop starts the upload, which reads the same mTempFilePath.
			case Photo_DialogFragment.CROP_FROM_CAMERA:
				ImageModifyUpLoadTask task1 = new ImageModifyUpLoadTask();
				task1.execute();
				break;
			}

		}
	}
	
	/**
	 * Rotates about the bitmap centre with filtering. It returns the input unchanged for 0
	 * degrees, a null bitmap or OutOfMemoryError, and recycles the input only when a new bitmap
	 * was created; 90 degrees turns 400 × 600 into 600 × 400.
	 */
	public Bitmap rotate(Bitmap bitmap, int degrees) {
		if (degrees != 0 && bitmap != null) {
			Matrix m = new Matrix();
			m.setRotate(degrees, (float) bitmap.getWidth() / 2,
					(float) bitmap.getHeight() / 2);
			try {
				Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), m, true);
				if (bitmap != converted) {
					bitmap.recycle();
					bitmap = converted;
				}

			} catch (OutOfMemoryError ex) {
				// 더 이상 회전을 할 수 없음
			}
		}
		return bitmap;
	}
	
	/**
	 * Reads the MediaStore orientation column, which already holds degrees; it returns 0 unless
	 * the query yields exactly one row.
	 */
	private int getOrientation(Context context, Uri photoUri) {

		Cursor cursor = context.getContentResolver().query(photoUri,
				new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
				null, null, null);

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
	 * Returns 0 when the EXIF data cannot be read, because the exception is caught and degree
	 * keeps its initial value.
	 */
	private int getOrientation(String path) {

		int degree = 0;

		try {
			ExifInterface exif = new ExifInterface(
					path);
			degree = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			degree = exifOrientationToDegrees(degree);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return degree;
	}
	
	/**
	 * Only the three pure rotations map to degrees; normal, flipped and transposed orientations
	 * all give 0.
	 */
	public int exifOrientationToDegrees(int exifOrientation) {

		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {

			return 90;

		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {

			return 180;

		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {

			return 270;

		}
		return 0;
	}


	View.OnClickListener OnTabClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			// All four tabs are reset first, so exactly one is highlighted afterwards, or none
			// when tab 4 opens the message screen in USERFRINGEJ mode.
			setTabColorInvisible(tv_tabtext1, tv_tabcount1, iv_underline1);
			setTabColorInvisible(tv_tabtext2, tv_tabcount2, iv_underline2);
			setTabColorInvisible(tv_tabtext3, tv_tabcount3, iv_underline3);
			setTabColorInvisible(tv_tabtext4, tv_tabcount4, iv_underline4);

			// Each branch replaces the child in R.id.linear_tabfragment and gives it the shared
			// ScrollView and the count TextViews it updates.
			switch (v.getId()) {
			case R.id.linear_tab1:

				setTabColorVisible(tv_tabtext1, tv_tabcount1, iv_underline1);

				Bundle args = new Bundle();
				args.putString("usermid", usermid);
				CustomScrollViewFragment fragment = new GridFragment_MyFringeCards();
				fragment.setParentScrollView(mScrollView);
				fragment.setTabtextcount1(tv_tabcount1);
				fragment.setArguments(args);

				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.replace(R.id.linear_tabfragment, fragment);
				ft.commit();
				break;
			case R.id.linear_tab2:

				setTabColorVisible(tv_tabtext2, tv_tabcount2, iv_underline2);

				Bundle args2 = new Bundle();
				args2.putString("usermid", usermid);
				// The Follower and Following tabs use the same list fragment and differ only in
				// the argument: key from with FROM here, key to with TO below. initTab uses
				// getDirect to tell them apart after a restore.
				args2.putString("from", "FROM");

				CustomScrollViewFragment fragment2 = new ListFragment_FollowList();
				fragment2.setParentScrollView(mScrollView);
				fragment2.setTabtextcount2(tv_tabcount2);
				fragment2.setTabtextcount3(tv_tabcount3);
				fragment2.setArguments(args2);

				FragmentTransaction ft2 = getFragmentManager()
						.beginTransaction();
				ft2.replace(R.id.linear_tabfragment, fragment2);
				ft2.commit();
				break;
			case R.id.linear_tab3:
				setTabColorVisible(tv_tabtext3, tv_tabcount3, iv_underline3);

				Bundle args3 = new Bundle();
				args3.putString("usermid", usermid);
				// Both follow tabs receive the tab 2 and tab 3 count views, so either list can
				// update both counts.
				args3.putString("to", "TO");
				CustomScrollViewFragment fragment3 = new ListFragment_FollowList();
				fragment3.setParentScrollView(mScrollView);
				fragment3.setTabtextcount2(tv_tabcount2);
				fragment3.setTabtextcount3(tv_tabcount3);
				fragment3.setArguments(args3);

				FragmentTransaction ft3 = getFragmentManager()
						.beginTransaction();
				ft3.replace(R.id.linear_tabfragment, fragment3);
				ft3.commit();
				break;
			case R.id.linear_tab4:

				Bundle args4 = new Bundle();
				args4.putString("usermid", usermid);
				// On the own profile tab 4 shows the message list; for another member it opens a
				// conversation with that member and needs mMember to be loaded.
				switch (mMemberMode) {
				case MYFRINGE:

					setTabColorVisible(tv_tabtext4, tv_tabcount4, iv_underline4);
					CustomScrollViewFragment fragment4 = new ListFragment_MessageList();
					fragment4.setParentScrollView(mScrollView);
					fragment4.setTabtextcount4(tv_tabcount4);
					fragment4.setArguments(args4);

					FragmentTransaction ft4 = getFragmentManager()
							.beginTransaction();
					ft4.replace(R.id.linear_tabfragment, fragment4);
					ft4.commit();
					break;
				// Opened through the activity's startActivity, so this fragment's override that
				// closes the push popup is not used here.
				case USERFRINGEJ:
					Intent intent = new Intent();
					intent.setClass(getSupportActivity(),
							MyFringe_MessageActivity.class);
					intent.putExtra("usermid", usermid);
					intent.putExtra(
							"userid",
							Utils.getNickName(
									mMember.usernickname,
									mMember.userid));
					intent.putExtra("userprofileimage", mMember.pic);
					getSupportActivity().startActivity(intent);
					getSupportActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
					break;
				}

				break;
			}

			// 첫 로드 이후 탭 선택 시 탭 영역으로 스크롤
			if (firstTabScrollFlag) {
				// Scrolling to the tab area only happens after the first tab has been built.
				scrollFlag = false;
				isBottomScrollFlag = true;
				mScrollView.post(new Runnable() {
					public void run() {
						mScrollView.smoothScrollTo(0, mProfileHeight);
					}
				});
			}

			// Set after the check, so the first selection leaves the page where it is.
			firstTabScrollFlag = true;
		}
	};


	// 색 초기화
	private void setTabColorInvisible(TextView tv_tabtext,
			TextView tv_tabcount, ImageView iv_underline) {
		// Black text with a hidden underline marks an unselected tab; INVISIBLE keeps the
		// underline's space so the tab height does not change.
		tv_tabtext.setTextColor(getResources().getColor(android.R.color.black));
		tv_tabcount.setTextColor(getResources()
				.getColor(android.R.color.black));
		iv_underline.setVisibility(View.INVISIBLE);
	}

	// 선택된 탭은 흰색으로 글씨 고정시키고 ,보이게하기.
	private void setTabColorVisible(TextView tv_tabtext, TextView tv_tabcount,
			ImageView iv_underline) {
		// The selected tab gets white text and count plus a visible underline.
		tv_tabtext.setTextColor(getResources().getColor(android.R.color.white));
		tv_tabcount
				.setTextColor(getResources().getColor(android.R.color.white));
		iv_underline.setVisibility(View.VISIBLE);
	}

	/**
	 * Only attached in MYFRINGE mode; it maps the tapped view to a dialog title, an output path
	 * and mProfileUploadMode, and clicks on any other view do nothing.
	 */
	View.OnClickListener ProfileModifyOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int titleResourceId = 0;
			String filepath = "";
			// Profile image: OUT_PROFILE_FILEPATH with mode 0. Background:
			// OUT_POSTING_BASIC_FILEPATH with mode 1.
			switch (v.getId()) {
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

	/**
	 * Used by iv_follow only.
	 */
	View.OnClickListener mOnFollowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			update_follow(v);
		}
	};

	/**
	 * Shared by iv_unfollow and iv_friend.
	 */
	View.OnClickListener mOnUnFollowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			update_unfollow(v);

		}
	};
	
	/**
	 * Passes the member's powered list, ability list and level to the guide screen, so it needs
	 * mMember to be loaded.
	 */
	View.OnClickListener mIconGuideClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			Intent intent = new Intent();
			intent.setClass(getSupportActivity(), MyFringeJ_IconGuideActivity.class);
			// Hands mMember's lists to the intent directly.
			intent.putExtra("powered", mMember.powered);
			intent.putExtra("ability", mMember.ability);
			intent.putExtra("level", mMember.level);
			startActivity(intent);
			getSupportActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			
		}
	};

	/**
	 * 서버에 '팔로우' 설정정보 전달 목적으로 사용
	 * 
	 */
	public void update_follow(View v) {
		// 응답이 돌아왔을 때 버튼 처리를 위해 눌린 버튼을 받아둔다.
		final View a_v = v;
		// The pressed button loses its click listener for the duration of the request and gets the
		// follow listener back in postexcute whatever the result, which blocks repeated taps.
		RequestAsyncTask task =new RequestAsyncTask(getSupportActivity(), new PostexcuteListener() {

			@Override
			public void postexcute(String result) {
				Utils.Log("FOLLOW REQUEST RESP=" + result);
				String message = Utils.ServerResponseToastMessage(getSupportActivity(),
						result);

				// RESP_003 is the success code returned by Utils.ServerResponseToastMessage; any
				// other response leaves the buttons and isfollow as they were.
				if (message.equals("RESP_003")) {
					if (mToast == null) {
						mToast = Toast.makeText(getSupportActivity(),
								R.string.text_followSuccess,
								Toast.LENGTH_SHORT);
					} else {
						mToast.setText(R.string.text_followSuccess);
					}
					mToast.show();

					iv_friend.setVisibility(View.GONE);
					iv_unfollow.setVisibility(View.GONE);
					iv_follow.setVisibility(View.GONE);

					// On success 0 becomes 2 and shows friend, and 4 becomes 1 and shows unfollow;
					// other values leave all three buttons hidden.
					switch (mMember.isfollow) {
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
				// Note that this restores the follow listener on whichever view was pressed.
				a_v.setOnClickListener(mOnFollowClickListener);
			}

			@Override
			public void onpreexecute() {
				a_v.setOnClickListener(null);
				
			}

			@Override
			public String doinbackground(String doinBackgroundInfo) {
				return HttpConnect.checkServer(doinBackgroundInfo);
			}

		});
		
		// The signed-in user's mid is sent as MID and the viewed usermid as FOLLOW.
		String url = String
				.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=SET_FOLLOW&MID=%s&FOLLOW=%s",
						cm.getmUserInfo().mid,  usermid);
		Utils.Log("FOLLOW_URL = " + url);
		task.execute(url);
	}

	/**
	 * Mirror of update_follow, sending SET_UNFOLLOW for the same MID and FOLLOW pair.
	 */
	public void update_unfollow(View v) {
		// 응답이 돌아왔을 때 버튼 처리를 위해 눌린 버튼을 받아둔다.
		final View a_v = v;
		RequestAsyncTask task = new RequestAsyncTask(getSupportActivity(), new PostexcuteListener() {

			@Override
			public void postexcute(String result) {
				Utils.Log("UNFOLLOW REQUEST RESP=" + result);

				String message = Utils.ServerResponseToastMessage(getSupportActivity(),
						result);

				// Only a RESP_003 response changes the follow state.
				if (message.equals("RESP_003")) {
					if (mToast == null) {
						mToast = Toast.makeText(getSupportActivity(),
								R.string.text_unfollowSuccess,
								Toast.LENGTH_SHORT);
					} else {
						mToast.setText(R.string.text_unfollowSuccess);
					}
					mToast.show();

					iv_friend.setVisibility(View.GONE);
					iv_unfollow.setVisibility(View.GONE);
					iv_follow.setVisibility(View.GONE);

					// On success 1 becomes 4 and 2 becomes 0, both showing the follow button
					// again.
					switch (mMember.isfollow) {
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
				// Restores the unfollow listener on the pressed view whatever the result.
				a_v.setOnClickListener(mOnUnFollowClickListener);
			}

			@Override
			public void onpreexecute() {
				a_v.setOnClickListener(null);
			}

			@Override
			public String doinbackground(String doinBackgroundInfo) {
				return HttpConnect.checkServer(doinBackgroundInfo);
			}

		});

		String url = String
				.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=SET_UNFOLLOW&MID=%s&FOLLOW=%s",
						cm.getmUserInfo().mid, usermid);
		Utils.Log("FOLLOW_URL = " + url);
		task.execute(url);
	}

	/**
	 * 서버 이미지변경 기능을 처리하는
	 * 
	 */
	private class ImageModifyUpLoadTask extends AsyncTask<Void, Void, String> {
		/**
		 * Uploads the chosen image, or the deletion when mTempFilePath is empty, then shows the
		 * result, saves the path and reloads the member. A failure retries automatically, and
		 * after repeated failures shows a dialog.
		 */
		private String email, mid;
		private MyImageModifyUpload styleImgUpLoad;
		private WebProgressDialog wd;

		/**
		 * Manual retry from the dialog: the counter starts from 0 again and a fresh task runs,
		 * since an AsyncTask can execute only once.
		 */
		private DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mServerConnCount = 0;
				ImageModifyUpLoadTask upload = new ImageModifyUpLoadTask();
				upload.execute();
			}
		};

		/**
		 * email and mid are read when the task is constructed, on the thread that creates it.
		 */
		public ImageModifyUpLoadTask() {
			super();
			email = cm.getmUserInfo().email;
			mid = cm.getmUserInfo().mid;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			this.wd = WebProgressDialog.show(getSupportActivity(), "", "", true,
					true, null);
			// Cancelling the progress dialog cancels the task, so onPostExecute is not called.
			this.wd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});

			// The upload object takes mode, email, mid and path on the UI thread before the
			// background work starts.
			styleImgUpLoad = new MyImageModifyUpload(mProfileUploadMode, email, mid, mTempFilePath);
			Utils.Log(styleImgUpLoad.toString());
		}

		@Override
		protected String doInBackground(Void... params) {
			// newSendData runs off the UI thread, and its response string is matched against codes
			// in onPostExecute.
			String result = styleImgUpLoad.newSendData();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Utils.Log("result = " + result);
			// The progress dialog is dismissed before the response is examined, so it closes on
			// success and on failure alike.
			this.wd.dismiss();
			String message = Utils.ServerResponseToastMessage(getSupportActivity(),
					result);

			// On success the image shown depends on which path was uploaded, and the path is
			// stored in SaveState: aImagePath for the profile, bImagePath for the background.
			if (message.equals("RESP_003")) {
				mServerConnCount = 0;

				if (mTempFilePath
						.equals(Photo_DialogFragment.OUT_PROFILE_FILEPATH)) {
					// The cropped profile file is decoded, drawn round with the powered colour,
					// and the bitmap is passed to the host.
					SaveState mSS = SaveStatePreference.restore(getSupportActivity());

					mSS.aImagePath = mTempFilePath;
					SaveStatePreference.save(mSS, getSupportActivity());

					Bitmap cropbitmap = BitmapFactory
							.decodeFile(mTempFilePath);
					Utils.circleProfile(getSupportActivity(), iv_profile, cropbitmap,
							mMember.powered);
					passData(cropbitmap);
				} else if (mTempFilePath
						.equals(Photo_DialogFragment.OUT_POSTING_BASIC_FILEPATH)) {
					// The background path is stored and the decoded file shown directly in
					// iv_profile_background.
					SaveState mSS = SaveStatePreference.restore(getSupportActivity());
					mSS.bImagePath = mTempFilePath;
					SaveStatePreference.save(mSS, getSupportActivity());

					Bitmap cropbitmap = BitmapFactory
							.decodeFile(mTempFilePath);
					iv_profile_background.setImageBitmap(cropbitmap);

				} else if (TextUtils.isEmpty(mTempFilePath)) {

					// 빈 경로는 이미지를 삭제한 경우이므로 기본 이미지로 되돌린다

					switch (mProfileUploadMode) {
					// After a deletion the profile falls back to the default drawable, which is
					// also passed to the host; mode 1 instead recycles the background image and
					// shows the empty background.
					case 0:
						BitmapDrawable bmd = (BitmapDrawable) getSupportActivity()
								.getResources().getDrawable(R.drawable.myfringe_profile_2);
						Bitmap b = bmd.getBitmap();
						Utils.circleProfile(getSupportActivity(), iv_profile, b,
								mMember.powered);
						passData(b);
						break;
					case 1:
						RecycleUtils.recursiveRecycle(iv_profile_background);
						iv_profile_background.setBackgroundResource(Utils
								.emptyProfileBackground());
						break;
					}
				}

				// Downloads the member again and hands it to the host through OnDataPass; the
				// header views here are not redrawn by initMember.
				mUserInfoTask = new UserInfoAsyncTask(getSupportActivity(), usermid,
						new UserInfoDataListener() {
							public void userInfoData(Member member) {
								mMember = member;
								passData(member);
							}
						});
				mUserInfoTask.execute();

				// For a deletion the path is empty, so new File("") does not exist and nothing is
				// deleted.
				File file = new File(mTempFilePath);
				if (file.exists()) {
					file.delete(); // Delete File
					Utils.Log("file.delete()");
				}
			} else if (message.equals("CLIENT_RESP_001_FILESIZE")) {
				// A file size error shows an alert and is not retried.
				Util.showAlert(getSupportActivity(), "",
						getString(R.string.text_Write_ClientFailed_RESP_001_FILESIZE));
			} else {
				Utils.Log("mServerConnCount = " + mServerConnCount);
				// Trace: the first failure raises the count from 0 to 1 and retries, then 2, then
				// 3; the fourth failure finds 3, resets it and shows the retry dialog, so there
				// are four attempts before the user is asked.
				if (mServerConnCount == 3) {
					mServerConnCount = 0;
					if (!NetworkCheck.IsNetworkAvailable(getSupportActivity())) {
						message = getString(R.string.text_NetworkFailed);
					}
					AlertDialog.Builder alert_confirm = new AlertDialog.Builder(
							getSupportActivity());
					alert_confirm.setPositiveButton(R.string.text_re_request,
							OkListener);
					alert_confirm.setNegativeButton(android.R.string.cancel,
							null);
					alert_confirm.setMessage(message);
					alert_confirm.show();
				} else {
					mServerConnCount++;
					ImageModifyUpLoadTask upload = new ImageModifyUpLoadTask();
					upload.execute();
				}
			}
		}
	}

	
	/**
	 * Zero or a negative count hides the badge; otherwise it shows the number.
	 */
	private void setNoticiationCount(int mMemberPushCount) {
		if(mMemberPushCount <= 0){
			mNotificationBadgeTv.setVisibility(View.GONE);
		}else{
			mNotificationBadgeTv.setText(String.valueOf(mMemberPushCount));
			mNotificationBadgeTv.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Any activity started through this fragment also closes the push popup if it is open; calls
	 * made on getSupportActivity() directly do not come through here.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		if (isPushLayoutVisible()) {
			setPushLayoutGone();
		}
	}

	/**
	 * Cancels a running load first, so its result is not written into a list that is being hidden.
	 */
	public void setPushLayoutGone() {
		if (mMyPushMessageAsyncTask != null && mMyPushMessageAsyncTask.getStatus() == Status.RUNNING) {
			mMyPushMessageAsyncTask.cancel(true);
			mMyPushMessageAsyncTask = null;
		}
		setPushGoneAnimation(mPushLayout);
	}

	/**
	 * Checks for null because it can be called before onCreateView has found the popup.
	 */
	public boolean isPushLayoutVisible() {
		return mPushLayout != null && mPushLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * The host must implement OnDataPass; otherwise attaching fails with a ClassCastException
	 * whose message names the activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			dataPasser = (OnDataPass) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnDataPass");
		}

	}

	/**
	 * Both overloads forward to the host set in onAttach.
	 */
	private void passData(Bitmap b) {
		dataPasser.onDataPass(b);
	}

	private void passData(Member member) {
		dataPasser.onDataPass(member);
	}

	/**
	 * Shown by both push tasks in onPreExecute and hidden in onPostExecute.
	 */
	private ProgressBar mPushProgressBar;

	/**
	 * Loads the signed-in user's notifications. The first success builds the adapter and the item
	 * click handling; later successes replace the list contents in place.
	 */
	private class MyPushMessageAsyncTask extends
	AsyncTask<String, Void, Integer> {
		/** Taken into mPushMessageList on the UI thread, so an adapter that exists keeps its list. */
		private ArrayList<MyPushMessage> tempList;

		@Override
		protected void onPreExecute() {
			
			mPushProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Returns 0 when the handler gives a non-empty list and 1 when the handler is null or
			// the list is empty; mPushCount is written here on the background thread.
			MyFringePushMsgXMLHandler mMyFringePushXMLHandler = cm
					.getMyFringePushMessage(params[0]);

			if (mMyFringePushXMLHandler != null) {
				tempList = mMyFringePushXMLHandler
						.getmMyPushMessageList();
				mPushCount = mMyFringePushXMLHandler.getmMyPushMessageListCount();
				if (tempList == null || tempList.size() == 0) {
					return 1;
				} else {
					return 0;
				}
			} else {
				return 1;
			}

		}

		@Override
		protected void onPostExecute(Integer result) {
			
			mPushProgressBar.setVisibility(View.GONE);

			switch (result) {
			case 0: // SUCCESS
				// Only the first success sets the badge from mPushCount; later successes update
				// the rows but not the badge.
				if (mPushMessageAdapter == null) {
					mPushMessageList = tempList;
					setNoticiationCount(mPushCount);
					
					mPushMessageAdapter = new PushMessageAdapter(
							getSupportActivity(), R.layout.push_message_layout_row,
							mPushMessageList,mDisplayMetrics.widthPixels,mMember);
					mPushListView.setAdapter(mPushMessageAdapter);
					mPushListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(
								AdapterView<?> parent,
								View view,
								final int position,
								final long id) {
							Utils.Log("parent.getChildCount = "
									+ parent.getChildCount());
							// Ignores clicks while the list has no child views.
							if (parent.getChildCount() == 0) {
								return;
							} else {
								// The row id is used as the index into mPushMessageList and is
								// reused by the confirmation callback.
								final MyPushMessage message =  mPushMessageList
										.get((int) id);
								
								if (message == null) {
									return;
								}
								
								Intent intent = null;
								// FOLL opens the sender's profile, COMT, LIKE and SCRP open the
								// image detail for cate and cid, and MSG opens the conversation;
								// any other type builds no intent and sends no confirmation.
								if ("FOLL".equals(message.tp)) {
									intent = new Intent();
									mPushConfirmURL = String
											.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=CONFIRM_STYLE_PUSH&TP=%s&CATE=%s&IDX=%s",
													message.tp,
													"",
													message.idx);
									
									// API level 14 and above use MyFringe_ProfileActivity; older
									// versions use the Ginger variant.
									if (Build.VERSION.SDK_INT >= 14) {
										intent.setClass(
												getSupportActivity(),
												MyFringe_ProfileActivity.class);
									} else {
										intent.setClass(
												getSupportActivity(),
												MyFringe_ProfileActivity_Ginger.class);
									}

									intent.putExtra("usermid",
											message.mid);
									
								} else if ("COMT".equals(message.tp)
										|| "LIKE".equals(message.tp)
										|| "SCRP".equals(message.tp)) {
									// The confirmation carries the message's type, category and
									// index.
									intent = new Intent();
								    mPushConfirmURL = String
											.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=CONFIRM_STYLE_PUSH&TP=%s&CATE=%s&IDX=%s",
													message.tp, message.cate,
													message.idx);
									intent.setClass(getSupportActivity(),
											ImageDetailActivity_Push.class);
									intent.putExtra("extra_cate",
											message.cate);
									intent.putExtra("extra_cid",
											message.cid);

									
								} else if ("MSG".equals(message.tp)) {
									// MSG also builds the confirmation URL before the intent.
									mPushConfirmURL = String
											.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=CONFIRM_STYLE_PUSH&TP=%s&CATE=%s&IDX=%s",
													message.tp, message.cate,
													message.idx);
									intent = new Intent();
									intent.setClass(getSupportActivity(),
											MyFringe_MessageActivity.class);
									String userid = Utils.getNickName(
											message.usernickname, message.userid);
									intent.putExtra("userid", userid);
									intent.putExtra("usermid", message.mid);
									intent.putExtra("userprofileimage",
											message.mem_pic);
								}
								// Started on the activity, so this fragment's startActivity
								// override does not close the popup.
								if (intent != null) {
									getSupportActivity().startActivity(intent);
									getSupportActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
									
									// Only on server success is the message marked read (newpush
									// 1), written back at the same index, and the count lowered,
									// never below 0; the badge and list are then refreshed.
									if (message.newpush == 0) {
										// 새 알림이면 읽음 확인을 서버에 전송
										Utils.Log("mPushConfirmURL="+ mPushConfirmURL);
										RequestAsyncTask task =new RequestAsyncTask(getSupportActivity(), new PostexcuteListener() {

											@Override
											public void postexcute(String result) {
												Utils.Log("PUSH CLICK RESP=" + result);
												String response = Utils.ServerResponseToastMessage(getSupportActivity(),
														result);
												if(response.equals("RESP_003")){
													
													 message.newpush = 1;
													 mPushMessageList.set((int) id, message);
													 if(mPushCount > 0){
														 mPushCount--;
													 }
													 setNoticiationCount(mPushCount);
													 mPushMessageAdapter.notifyDataSetChanged();
												}
											}

											@Override
											public void onpreexecute() {
												
											}

											@Override
											public String doinbackground(String doinBackgroundInfo) {
												return HttpConnect.checkServer(doinBackgroundInfo);
											}
										});
										task.execute(mPushConfirmURL);
									}
								}
							}
						}
					});

					break;
				}
				// Repeat load: tempList's items are copied into the existing list so the adapter
				// keeps the same list object.
				mPushMessageList.clear();
				mPushMessageList.addAll(tempList);
				mPushMessageAdapter.notifyDataSetChanged();
				break;
			case 1:
			default: // NO EXIST DATA
				// An empty or failed load sets a centred text view as the list's empty view;
				// existing rows are left as they are.
				TextViewAritaM init_tv = new TextViewAritaM(
						getSupportActivity());
				init_tv.setLayoutParams(new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				init_tv.setGravity(Gravity.CENTER);
				init_tv.setText("최근 알림 없음");
				mPullToRefreshListView.setEmptyView(init_tv);
				break;
			}
		}
	}

	/**
	 * Pull-to-refresh reload of the notification list. With no adapter yet it hands the work to a
	 * full MyPushMessageAsyncTask; otherwise it replaces the rows and the badge count in place.
	 */
	private class MyPushMessageRefreshAsyncTask extends
			AsyncTask<String, Void, Integer> {
		private ArrayList<MyPushMessage> tempList;
		
		/**
		 * A copy of mPushCount kept with this task, which onPostExecute uses for the badge.
		 */
		private int newPushCount;

		@Override
		protected void onPreExecute() {
			mPushProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(String... params) {
			MyFringePushMsgXMLHandler mMyFringePushXMLHandler = cm
					.getMyFringePushMessage(params[0]);

			if (mMyFringePushXMLHandler != null) {
				tempList = mMyFringePushXMLHandler
						.getmMyPushMessageList();
				mPushCount = mMyFringePushXMLHandler.getmMyPushMessageListCount();
				// Same 0/1 result rule as MyPushMessageAsyncTask.
				newPushCount = mPushCount;
				if (tempList == null || tempList.size() == 0) {
					return 1;
				} else {
					return 0;
				}
			} else {
				return 1;
			}

		}

		@Override
		protected void onPostExecute(Integer result) {
			
			mPushProgressBar.setVisibility(View.GONE);

			switch (result) {
			case 0: // SUCCESS
				// Without an adapter the rows cannot be refreshed in place, so a full load is
				// started; the refresh indicator still stops below.
				if (mPushMessageAdapter == null) {
					mMyPushMessageAsyncTask = new MyPushMessageAsyncTask();
					mMyPushMessageAsyncTask.execute(usermid);
					break;
				}
				// Contents are swapped in place so the adapter's list reference stays valid.
				mPushMessageList.clear();
				mPushMessageList.addAll(tempList);
				if (mPushMessageAdapter != null) {
					setNoticiationCount(newPushCount);
					mPushMessageAdapter.notifyDataSetChanged();
				}
				break;
			case 1:
			default: // NO EXIST DATA
				break;
			}
			// Runs for every result, so the pull-to-refresh header always stops spinning.
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * MYFRINGE is the signed-in user's own page, chosen when no usermid argument was given;
	 * USERFRINGEJ is any other member's page.
	 */
	private enum MemberMode {
		MYFRINGE, USERFRINGEJ
	}
}
