/*
 * Shows a member's profile: a header with picture, background, level, ability and powered icons
 * and follow buttons, above a four-tab area whose fragments are swapped into one container. For
 * the signed-in user's own profile it also offers an animated push-message panel. onCreate
 * compares the signed-in mid with the "usermid" intent extra to pick a MemberMode, wires the
 * views, shows the first tab and starts UserInfoAsyncTask, whose callback stores mMember and calls
 * initMember to fill everything in. scrollFlag, firstTabScrollFlag and the static
 * isBottomScrollFlag are shared by the touch handler and the tab code, which snap the ScrollView
 * either to the top or to mProfileHeight so the tab area fills the screen. Changing the picture or
 * background runs pick or camera, then scale and rotate, then CropImageActivity, then
 * ImageModifyUpLoadTask, with mTempFilePath and mProfileUploadMode deciding which image is handled
 * at each step.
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
import kr.co.dortadex.fringej.fragment.CustomScrollViewFragment;
import kr.co.dortadex.fringej.fragment.GridFragment_MyFringeCards;
import kr.co.dortadex.fringej.fragment.ListFragment_FollowList;
import kr.co.dortadex.fringej.fragment.ListFragment_MessageList;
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
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;

/**
 * getSupportFragmentManager and getSupportActionBar, used throughout for tabs and the custom title
 * bar, come from this HoloEverywhere base Activity.
 */
public class MyFringe_ProfileActivity extends Activity {
	public static final String TAG = "MyProfileFragment";
	/**
	 * One key for two uses: reading the viewed member's id from the launching intent and passing
	 * that id in the argument bundle of every tab fragment.
	 */
	private static final String EXTRA_USERMID = "usermid";
	
	/**
	 * All three request codes share one branch in onActivityResult, which forwards the result to
	 * the fragment currently in the tab container and then reloads the member info.
	 */
	private static final int EXTRA_CARD_REFRESH = 1000;
	private static final int EXTRA_FOLLOWER_REFRESH = 3000;
	private static final int EXTRA_MESSAGE_REFRESH = 4000;
	/**
	 * Duration in milliseconds for both the scale part and the translate part of the push panel's
	 * show and hide animations.
	 */
	private static final int PUSH_ANIM_TIME = 200;
	/**
	 * Bundle key under which the loaded Member parcelable is saved in onSaveInstanceState and read
	 * back in onCreate.
	 */
	private static final String SAVE_MEMBER = "member";
	
	/**
	 * Set while a push-panel animation is running and cleared in onAnimationEnd; both animation
	 * runnables do nothing while it is true, so a second tap during the 200 ms animation is
	 * dropped.
	 */
	private boolean animationFlag;
	
	/**
	 * Identifies which temp image the current edit targets; onActivityResult and the upload task
	 * compare it with the two Photo_DialogFragment path constants, and the dialog's delete
	 * callback sets it to an empty string so the upload task takes its restore-default branch.
	 */
	private String mTempFilePath;
	/**
	 * True while the ScrollView is treated as resting at the top, false after it has been snapped
	 * down to mProfileHeight; the touch handler reads it to decide which way to snap on release.
	 */
	private boolean scrollFlag = true;
	/**
	 * Stays false until the first tab has been shown, so the initial Cards tab does not scroll;
	 * after that every tab click snaps the header out of view.
	 */
	private boolean firstTabScrollFlag;
	/**
	 * Static copy of "scrolled to the tab area" (the opposite of scrollFlag) that other classes
	 * can read; because it outlives this instance, onDestroy resets it to false.
	 */
	public static boolean isBottomScrollFlag;
	public ScrollView mScrollView;
	
	private RelativeLayout relative_profile;
	private ImageView iv_follow;
	private ImageView iv_unfollow;
	private ImageView iv_friend;
	
	private TextView mTv_description;
	private TextView mTv_todaycount;
	
	private LinearLayout linear_ability_and_level;
	private LinearLayout linear_powered;
	
	private ImageView mIv_level;
	private ImageView mIv_ability1;
	private ImageView mIv_ability2;
	private ImageView mIv_ability3;
	private ImageView mIv_ability4;
	private ImageView mIv_powered1;
	private ImageView mIv_powered2;
	
	private LinearLayout mLinear_Parenttab;
	private LinearLayout linear_tab1;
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
	private ImageLoader mImageLoader;
	
	/**
	 * Signed-in user's mid; compared with usermid once in onCreate to choose the MemberMode.
	 */
	private String mymid;
	private String usermid;
	private ContentManager cm;
	/**
	 * Temp file that onActivityResult decodes from and writes the scaled, rotated bitmap back to;
	 * chosen from mTempFilePath before decoding.
	 */
	private File filepath;
	
	private Member mMember;
	private Toast mToast;
	private TextView mTv_ActionBarTitle;
	private UserInfoAsyncTask mUserInfoTask;
	
	/**
	 * Counts automatic upload retries after server failures; the upload task resets it on success
	 * and when it shows the retry dialog.
	 */
	private int mServerConnCount;
	private MemberMode mMemberMode = MemberMode.MYFRINGE;
	private DisplayMetrics mDisplayMetrics;
	/**
	 * Height of the profile header, kept current by a global layout listener; it is the scroll
	 * offset at which the tab area reaches the top of the ScrollView.
	 */
	private int mProfileHeight;
	private ImageView iv_profile_background;
	private ImageView iv_profile;
	private TextView tv_userid;
	private LinearLayout profile_infoLayout;
	
	//PUSH
	private PushRelativeLayout mPushLayout;
	private ProgressBar mPushProgressBar;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mPushListView;
	private ArrayList<MyPushMessage> mPushMessageList;
	private PushMessageAdapter mPushMessageAdapter;
	/**
	 * Push fetch tasks are kept in fields so that onDestroy, the push icon handler and
	 * setPushLayoutGone can cancel a running one.
	 */
	private MyPushMessageAsyncTask mMyPushMessageAsyncTask;
	private MyPushMessageRefreshAsyncTask mMyPushMessageRefreshAsyncTask;
	/**
	 * Confirmation request built for the push item clicked last; its TP, CATE and IDX values
	 * depend on the item's type.
	 */
	private String mPushConfirmURL;
	private String pushnick;
	private String pushpic;
	private String pushid;
	private String pushmid;
	/**
	 * Unread push count shown in the action bar badge; set from the server response and lowered by
	 * one for each new item confirmed.
	 */
	private int mPushCount;
	private TextView mNotificationBadgeTv;
	/**
	 * mOrientation, mStatusBarHeight and mTitleBarHeight are all written by
	 * getVisibleDisplayHeight; the two heights only grow, because each call keeps the larger of
	 * the old and new value.
	 */
	private int mOrientation;
	private int mStatusBarHeight;
	private int mTitleBarHeight;
	
	/**
	 * Passed to MyImageModifyUpload as the upload type, and used in the delete path to pick
	 * whether the default picture or the default background is restored.
	 */
	private int mProfileUploadMode = 0; //0=Profile , 1=Background
	
	/**
	 * MYFRINGE when the viewed member is the signed-in user, USERFRINGEJ otherwise; chosen once in
	 * onCreate and consulted for tab 4, the push icon, the title, the follow buttons and whether
	 * the images can be edited.
	 */
	private enum MemberMode {MYFRINGE, USERFRINGEJ} 

	/**
	 * Shared by all four tab headers: every tab is first reset to the unselected look, then the
	 * clicked one is highlighted and a new fragment carrying usermid replaces whatever is in
	 * linear_tabfragment. Each fragment gets the ScrollView and the count views it should update.
	 */
	View.OnClickListener OnTabClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			setTabColorInvisible(tv_tabtext1,tv_tabcount1,iv_underline1);
			setTabColorInvisible(tv_tabtext2,tv_tabcount2,iv_underline2);
			setTabColorInvisible(tv_tabtext3,tv_tabcount3,iv_underline3);
			setTabColorInvisible(tv_tabtext4,tv_tabcount4,iv_underline4);
			
			switch (v.getId()) {
			case R.id.linear_tab1:
				setTabColorVisible(tv_tabtext1,tv_tabcount1,iv_underline1);
				Bundle bundle1 = new Bundle();
				bundle1.putString(EXTRA_USERMID, usermid);
				CustomScrollViewFragment fragment1 = new GridFragment_MyFringeCards();
				fragment1.setParentScrollView(mScrollView);
				fragment1.setTabtextcount1(tv_tabcount1);
				fragment1.setArguments(bundle1);
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.linear_tabfragment, fragment1);
				ft.commit();
				break;
				
			case R.id.linear_tab2:
				setTabColorVisible(tv_tabtext2,tv_tabcount2,iv_underline2);
				Bundle bundle2 = new Bundle();
				// On another member's profile the follow lists get the "visivilityfollowbtn" key
				// (spelled as it stands) set to View.GONE; on one's own profile the key is absent.
				if (mMemberMode == MemberMode.USERFRINGEJ) {
					bundle2.putInt("visivilityfollowbtn", View.GONE);
				}
				bundle2.putString(EXTRA_USERMID, usermid);
				bundle2.putString("from", "FROM");  //user follow또는 unfollow : 나를 Follow하는 사람들
				// Tabs 2 and 3 both use ListFragment_FollowList and both hand it the tab 2 and tab
				// 3 count views; the direction argument ("FROM" here, "TO" for tab 3) is what
				// initTab later reads back through getDirect() to highlight the right tab after
				// recreation.
				CustomScrollViewFragment fragment2 = new ListFragment_FollowList();
				fragment2.setParentScrollView(mScrollView);
				fragment2.setTabtextcount2(tv_tabcount2);
				fragment2.setTabtextcount3(tv_tabcount3);
				fragment2.setArguments(bundle2);
				FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
				ft2.replace(R.id.linear_tabfragment, fragment2);
				ft2.commit();
				break;
				
			case R.id.linear_tab3:
				setTabColorVisible(tv_tabtext3,tv_tabcount3,iv_underline3);
				Bundle bundle3 = new Bundle();
				if (mMemberMode == MemberMode.USERFRINGEJ) {
					bundle3.putInt("visivilityfollowbtn", View.GONE);
				}
				bundle3.putString(EXTRA_USERMID, usermid);
				bundle3.putString("to", "TO"); //나를 Follow한 Cross-follow와 내가 Follow한 To-follow
				CustomScrollViewFragment fragment3 = new ListFragment_FollowList();
				fragment3.setParentScrollView(mScrollView);
				fragment3.setTabtextcount2(tv_tabcount2);
				fragment3.setTabtextcount3(tv_tabcount3);
				fragment3.setArguments(bundle3);
				FragmentTransaction ft3 = getSupportFragmentManager().beginTransaction();
				ft3.replace(R.id.linear_tabfragment, fragment3);
				ft3.commit();
				break;
				
			case R.id.linear_tab4:
				setTabColorVisible(tv_tabtext4,tv_tabcount4,iv_underline4);
				
				// Tab 4 shows the message list fragment on one's own profile; on another member's
				// profile it opens a message screen addressed to that member, and the fragment
				// container is left as it was.
				switch (mMemberMode) {
				case MYFRINGE:
					CustomScrollViewFragment fragment4 = new ListFragment_MessageList();
					fragment4.setParentScrollView(mScrollView);
					fragment4.setTabtextcount4(tv_tabcount4);
					Bundle bundle4 = new Bundle();
					bundle4.putString(EXTRA_USERMID, usermid);
					fragment4.setArguments(bundle4);
					FragmentTransaction ft4 = getSupportFragmentManager().beginTransaction();
					ft4.replace(R.id.linear_tabfragment, fragment4);
					ft4.commit();
					break;
					
				case USERFRINGEJ:
					// mMember is only set once UserInfoAsyncTask delivers, so a tap before that
					// returns early; the highlight has already moved to tab 4, and the scroll step
					// and firstTabScrollFlag update below are skipped.
					if (mMember == null)
						return;
					String userid = Utils.getNickName(mMember.usernickname,mMember.userid);
					Intent intent = new Intent();
					intent.setClass(MyFringe_ProfileActivity.this, MyFringe_MessageActivity.class);
					intent.putExtra("userid", userid);
					intent.putExtra("usermid", usermid);
					intent.putExtra("userprofileimage", mMember.pic);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				}
				
				break;
			}
			// The first selection leaves the scroll position alone; every later click sets the "at
			// tab area" state and scrolls down by mProfileHeight so the header leaves the screen.
			// The scroll is posted so it runs after the current click handling ends.
			if(firstTabScrollFlag) {
				scrollFlag = false;
				isBottomScrollFlag = true;
				mScrollView.post(new Runnable() {
			        public void run() {
			        	mScrollView.smoothScrollTo(0, mProfileHeight);
			        }
			    });
		    }
			firstTabScrollFlag = true;
		}
	};
	
	/**
	 * Called instead of recreating the activity on a configuration change: the tab area is resized
	 * to the new visible height and the background is resized to the new display width. The layout
	 * listener set in onCreate refreshes mProfileHeight again after the next layout pass.
	 */
	@Override 
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig); 
	    mLinear_Parenttab.getLayoutParams().height = getVisibleDisplayHeight();
	    mProfileHeight = relative_profile.getHeight();
	    mDisplayMetrics = Utils.getDisplayMetrics(this);
	    initBackground();
	}
	
	/**
	 * Returns the orientation from the current resource Configuration (portrait or landscape
	 * constant); the ScrollView touch handler compares the stored value with
	 * ORIENTATION_LANDSCAPE.
	 */
	public int getscrOrientation(WindowManager wm) {
		Display getOrient = wm.getDefaultDisplay();
		int orient = getOrient.getOrientation();
		
		Configuration config = getResources().getConfiguration();
		orient = config.orientation;
		
		return orient;
	}
	
	/**
	 * The visible frame's top gives the status bar height, and the content view's top minus that
	 * gives the action bar height; the method returns what is left of the display height. Example:
	 * a 1280 px display, a 50 px frame top and a content top of 146 give 1280 - (50 + 96) = 1134.
	 * Because both heights are kept as running maxima, a call made while a bar is hidden cannot
	 * shrink them. The method also refreshes mOrientation.
	 */
	public int getVisibleDisplayHeight() {
		Rect visibleFrame= new Rect();
	    Window window= getWindow();
	    mOrientation = getscrOrientation(window.getWindowManager());
	    window.getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
	    mStatusBarHeight = Math.max(mStatusBarHeight, visibleFrame.top);
	    int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
	    mTitleBarHeight = Math.max(mTitleBarHeight, contentViewTop - mStatusBarHeight);
	    
	    Utils.Log("StatusBar Height= " + mStatusBarHeight + " , TitleBar Height = " + mTitleBarHeight);
	    
	    int height = mStatusBarHeight+mTitleBarHeight;
	    return Utils.getDisplayMetrics(MyFringe_ProfileActivity.this).heightPixels - height;
	}
	
	/**
	 * Only tasks in the RUNNING state are cancelled (with interrupt); pending or finished ones are
	 * left alone. Pending image-loader displays for the two profile images are cancelled before
	 * their bitmaps are recycled through RecycleUtils, so that no late display lands on a recycled
	 * view.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (mPushMessageAdapter != null) {
			mPushMessageAdapter.recycle();
			mPushMessageAdapter = null;
		}
		
		if (mMyPushMessageAsyncTask != null && mMyPushMessageAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			mMyPushMessageAsyncTask.cancel(true);
			mMyPushMessageAsyncTask = null;
		}
		if (mMyPushMessageRefreshAsyncTask != null && mMyPushMessageRefreshAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			mMyPushMessageRefreshAsyncTask.cancel(true);
			mMyPushMessageRefreshAsyncTask = null;
		}
		if (mUserInfoTask != null && mUserInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
			mUserInfoTask.cancel(true);
			mUserInfoTask = null;
		}
		
		isBottomScrollFlag = false;
		mImageLoader.cancelDisplayTask(iv_profile);
		mImageLoader.cancelDisplayTask(iv_profile_background);
		RecycleUtils.recursiveRecycle(iv_profile);
		RecycleUtils.recursiveRecycle(iv_profile_background);
    }
	
	/**
	 * Order matters here: views are looked up before the listeners that use them, initTab needs
	 * the tab views and mScrollView, and UserInfoAsyncTask starts last so that its callback,
	 * initMember, finds every view in place.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myprofile);
		
		ActionBar ab = getSupportActionBar();
		ab.setBackgroundDrawable(getResources()
				.getDrawable(R.color.Pistachio_Color));
		// The shared action bar layout is reused; the menu, writing icon and divider lines are
		// hidden and only the back arrow and title remain, plus the push icon on one's own
		// profile.
		View customActionBar = LayoutInflater.from(this)
				.inflate(R.layout.custom_actionbar_main, null);
		customActionBar.findViewById(R.id.iv_menubar).setVisibility(View.GONE);
		customActionBar.findViewById(R.id.iv_writing).setVisibility(View.GONE);
		customActionBar.findViewById(R.id.line1).setVisibility(View.GONE);
		customActionBar.findViewById(R.id.line2).setVisibility(View.GONE);
		ImageView iv_back = (ImageView)customActionBar.findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				MyFringe_ProfileActivity.this.onBackPressed();	
			}
		});
		
		ImageView mActionBar_Iv_pushhistory = (ImageView)customActionBar.findViewById(R.id.iv_pushhistory);
		mNotificationBadgeTv = (TextView)customActionBar.findViewById(R.id.notificationBadgeTv);
		mTv_ActionBarTitle = (TextView)customActionBar.findViewById(R.id.tv_title);
		ab.setCustomView(customActionBar);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowCustomEnabled(true);
		
		mImageLoader = ImageLoader.getInstance();
		cm = ContentManager.getInstance(this);
		mDisplayMetrics = Utils.getDisplayMetrics(this);
		
		// A saved Member is restored, but the screen is still filled from the server by the
		// UserInfoAsyncTask started at the end of onCreate.
		if (savedInstanceState != null) {
			mMember = savedInstanceState.getParcelable(SAVE_MEMBER);
		}
		
		// One's own profile enables the push-history icon and badge clicks; the badge stays hidden
		// until setNoticiationCount receives a non-zero count. Any other usermid, including a
		// missing extra (equals(null) is false), selects USERFRINGEJ, hides both and clears their
		// listeners.
		mymid = cm.getmUserInfo().mid;
		usermid = getIntent().getStringExtra(EXTRA_USERMID);
		if (mymid.equals(usermid)) {
			mMemberMode = MemberMode.MYFRINGE;
			mActionBar_Iv_pushhistory.setVisibility(View.VISIBLE);
			mNotificationBadgeTv.setVisibility(View.GONE);
			mActionBar_Iv_pushhistory.setOnClickListener(onPushClickListener);
			mNotificationBadgeTv.setOnClickListener(onPushClickListener);
		} else {
			mMemberMode = MemberMode.USERFRINGEJ;
			mActionBar_Iv_pushhistory.setVisibility(View.GONE);
			mNotificationBadgeTv.setVisibility(View.GONE);
			mActionBar_Iv_pushhistory.setOnClickListener(null);
			mNotificationBadgeTv.setOnClickListener(null);
		}
		
		relative_profile = (RelativeLayout)findViewById(R.id.relative_profile);
		iv_follow = (ImageView)findViewById(R.id.iv_follow);
		iv_unfollow = (ImageView)findViewById(R.id.iv_unfollow);
		iv_friend = (ImageView)findViewById(R.id.iv_friend);
		
		mTv_description = (TextView)findViewById(R.id.tv_description);
		mTv_todaycount = (TextView)findViewById(R.id.tv_todaycount);
		
		linear_ability_and_level = (LinearLayout)findViewById(R.id.linear_ability_and_level);
		linear_powered = (LinearLayout)findViewById(R.id.linear_powered);
		mIv_level = (ImageView)findViewById(R.id.iv_level);
		mIv_ability1 = (ImageView)findViewById(R.id.iv_ability1);
		mIv_ability2 = (ImageView)findViewById(R.id.iv_ability2);
		mIv_ability3 = (ImageView)findViewById(R.id.iv_ability3);
		mIv_ability4 = (ImageView)findViewById(R.id.iv_ability4);
		mIv_powered1 = (ImageView)findViewById(R.id.iv_powered1);
		mIv_powered2 = (ImageView)findViewById(R.id.iv_powered2);
		
		// Each IconResizeRunnable is posted to its icon's message queue, so it runs after this
		// onCreate pass, with the display metrics taken above.
		mIv_level.post(new IconResizeRunnable(mIv_level, mDisplayMetrics));
		mIv_ability1.post(new IconResizeRunnable(mIv_ability1, mDisplayMetrics));
		mIv_ability2.post(new IconResizeRunnable(mIv_ability2, mDisplayMetrics));
		mIv_ability3.post(new IconResizeRunnable(mIv_ability3, mDisplayMetrics));
		mIv_ability4.post(new IconResizeRunnable(mIv_ability4, mDisplayMetrics));
		
		mIv_level.setOnClickListener(mIconGuideClickListener);
		mIv_ability1.setOnClickListener(mIconGuideClickListener);
		mIv_ability2.setOnClickListener(mIconGuideClickListener);
		mIv_ability3.setOnClickListener(mIconGuideClickListener);
		mIv_ability4.setOnClickListener(mIconGuideClickListener);
		mIv_powered1.setOnClickListener(mIconGuideClickListener);
		mIv_powered2.setOnClickListener(mIconGuideClickListener);

		// This listener is never removed, so every layout pass refreshes mProfileHeight; the
		// scroll snapping and the tab-click scroll read it.
		ViewTreeObserver vtoRelativeProfile = relative_profile.getViewTreeObserver(); 
        vtoRelativeProfile.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mProfileHeight = relative_profile.getHeight();
                
            }
        });

		mScrollView = (ScrollView)findViewById(R.id.scrollView);
		mScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP is examined, and the handler returns false, so the ScrollView
				// still receives and handles every touch itself; the snap is posted to run after
				// the touch has been processed.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// In landscape the view snaps down to the header's bottom only when released
					// below it while still in the top state, and it never snaps back up from here.
					if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
						if (mScrollView.getScrollY() > mProfileHeight && scrollFlag) {
							scrollFlag = false;
							isBottomScrollFlag = true;
							mScrollView.post(new Runnable() {
						        public void run() {
						        	mScrollView.smoothScrollTo(0, mProfileHeight);
						        }
						    });
						}
					} else {
						// Portrait: any release below the top while in the top state snaps down,
						// and a release above mProfileHeight while in the bottom state snaps back
						// to 0. Example with mProfileHeight 400: a release at scrollY 30
						// (scrollFlag true) goes to 400, and a later release at 350 (scrollFlag
						// false) goes to 0.
						if (mScrollView.getScrollY() > 0 && scrollFlag) {
							scrollFlag = false;
							isBottomScrollFlag = true;
							mScrollView.post(new Runnable() {
						        public void run() {
						        	mScrollView.smoothScrollTo(0, mProfileHeight);
						        }
						    });
						} else if (mScrollView.getScrollY() < mProfileHeight && !scrollFlag) {
							scrollFlag = true;
							isBottomScrollFlag = false;
							mScrollView.post(new Runnable() {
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

		profile_infoLayout = (LinearLayout)findViewById(R.id.profile_infoLayout);
		
		// Runs on every layout pass and positions the overlapping header pieces. The picture's
		// bottom margin is the info strip height minus the ability row height. iv_profile is
		// assigned further down in onCreate, which works because the listener first runs at layout
		// time. setLayoutParams is called only when a margin actually differs, so an unchanged
		// layout does not request another one.
		ViewTreeObserver vtoProfileInfoLayout = profile_infoLayout.getViewTreeObserver(); 
		vtoProfileInfoLayout.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = profile_infoLayout.getHeight()-linear_ability_and_level.getHeight();
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)iv_profile.getLayoutParams();
                if (rlp.bottomMargin != height) {
                	rlp.setMargins(0, 0, 0, height);
                	iv_profile.setLayoutParams(rlp);
                }
                
                // The powered row's bottom margin is the info strip height minus the row height
                // plus an offset picked by display height: 10 up to 960 px, 15 up to 1280, 22 up
                // to 1920, and 10 otherwise. Example: 1280 px tall, a 200 px strip and a 40 px row
                // give 200 - 40 + 15 = 175, with a 10 px left margin.
                RelativeLayout.LayoutParams rlp1 = (RelativeLayout.LayoutParams)linear_powered.getLayoutParams();
                if (mDisplayMetrics.heightPixels >= 800 && mDisplayMetrics.heightPixels <= 960) {
                	height = profile_infoLayout.getHeight()-linear_powered.getHeight()+10;
                } else if (mDisplayMetrics.heightPixels > 960 && mDisplayMetrics.heightPixels <= 1280) {
                	height = profile_infoLayout.getHeight()-linear_powered.getHeight()+15;
                } else if (mDisplayMetrics.heightPixels > 1280 && mDisplayMetrics.heightPixels <= 1920) {	
                	height = profile_infoLayout.getHeight()-linear_powered.getHeight()+22;
                } else {
                    height = profile_infoLayout.getHeight()-linear_powered.getHeight()+10;
                }
                if (rlp1.bottomMargin != height || rlp1.leftMargin != 10) {
                	rlp1.setMargins(10, 0, 0, height);
                	linear_powered.setLayoutParams(rlp1);
                }
                
            }
        });
		
		// The solid colour shows until initMember loads the background image; initBackground gives
		// the view its fixed size first.
		iv_profile_background = (ImageView)findViewById(R.id.iv_profile_background);
		iv_profile_background.setBackgroundColor(getResources().getColor(R.color.Pistachio_Color));
		initBackground();
		iv_profile = (ImageView)findViewById(R.id.iv_profile);
		tv_userid = (TextView)findViewById(R.id.tv_userid);
		
		mLinear_Parenttab = (LinearLayout)findViewById(R.id.linear_parenttab);
		mLinear_Parenttab.setBackgroundColor(getResources().getColor(R.color.Gray_Thick_Color));
		// Posted so it runs once the window is laid out, when the visible frame and content top
		// have real values; the tab container is then made as tall as the visible area, and the
		// view is scrolled back to the top.
		mLinear_Parenttab.post(new Runnable() {
			@Override
			public void run() {
				mLinear_Parenttab.getLayoutParams().height = getVisibleDisplayHeight();
				mLinear_Parenttab.requestLayout();
		        Utils.Log("mTabHost.getLayoutParams().height = "+mLinear_Parenttab.getLayoutParams().height);
		        mScrollView.smoothScrollTo(0, 0);
			}
		});
		
		// All four tab headers reuse one row layout, so each tab's text, count and underline are
		// looked up inside its own container rather than in the whole activity.
		linear_tab1 = (LinearLayout)findViewById(R.id.linear_tab1);
		linear_tab1.setBackgroundColor(getResources().getColor(R.color.Gray_Thick_Color2));
		tv_tabtext1 = (TextView)linear_tab1.findViewById(R.id.tv_tabtext);
		tv_tabcount1 = (TextView)linear_tab1.findViewById(R.id.tv_tabcount);
		iv_underline1 = (ImageView)linear_tab1.findViewById(R.id.iv_underline);
		tv_tabtext1.setText("Cards");
		linear_tab1.setOnClickListener(OnTabClickListener);
		
		linear_tab2 = (LinearLayout)findViewById(R.id.linear_tab2);
		linear_tab2.setBackgroundColor(getResources().getColor(R.color.Gray_Thick_Color2));
		tv_tabtext2 = (TextView)linear_tab2.findViewById(R.id.tv_tabtext);
		tv_tabcount2 = (TextView)linear_tab2.findViewById(R.id.tv_tabcount);
		iv_underline2 = (ImageView)linear_tab2.findViewById(R.id.iv_underline);
		tv_tabtext2.setText("Follower");
		linear_tab2.setOnClickListener(OnTabClickListener);
		
		linear_tab3 = (LinearLayout)findViewById(R.id.linear_tab3);
		linear_tab3.setBackgroundColor(getResources().getColor(R.color.Gray_Thick_Color2));
		tv_tabtext3 = (TextView)linear_tab3.findViewById(R.id.tv_tabtext);
		tv_tabcount3 = (TextView)linear_tab3.findViewById(R.id.tv_tabcount);
		iv_underline3 = (ImageView)linear_tab3.findViewById(R.id.iv_underline);
		tv_tabtext3.setText("Following");
		linear_tab3.setOnClickListener(OnTabClickListener);
		
		// Unlike the other three, tab 4 gets no click listener here; initMember attaches it, so
		// the tab does nothing until member data has arrived.
		linear_tab4 = (LinearLayout)findViewById(R.id.linear_tab4);
		linear_tab4.setBackgroundColor(getResources().getColor(R.color.Gray_Thick_Color2));
		tv_tabtext4 = (TextView)linear_tab4.findViewById(R.id.tv_tabtext);
		tv_tabcount4 = (TextView)linear_tab4.findViewById(R.id.tv_tabcount);
		iv_underline4 = (ImageView)linear_tab4.findViewById(R.id.iv_underline);
		tv_tabtext4.setText("\ucabd\uc9c0\ubcf4\ub0b4\uae30");
		
		// Only iv_follow sends a follow request; iv_friend and iv_unfollow both send an unfollow.
		// initMember decides from mMember.isfollow which of the three is visible.
		iv_follow.setOnClickListener(mOnFollowClickListener);
		iv_friend.setOnClickListener(mOnUnFollowClickListener);
		iv_unfollow.setOnClickListener(mOnUnFollowClickListener);
		
		mPushProgressBar = (ProgressBar)findViewById(R.id.push_progress);
		mPushLayout = (PushRelativeLayout)findViewById(R.id.pushLayout);
		mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.pushMsgListView);
		// Each pull stamps the current date and time on the header and starts a new refresh task
		// for usermid; the field then points at the newest task.
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				mPullToRefreshListView.setLastUpdatedLabel(DateUtils.formatDateTime(MyFringe_ProfileActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE));
				mMyPushMessageRefreshAsyncTask = new MyPushMessageRefreshAsyncTask();
				mMyPushMessageRefreshAsyncTask.execute(usermid);
			}
		});
		mPushListView = mPullToRefreshListView.getRefreshableView();
		
		
		initTab(savedInstanceState);
		
		// initMember(true) means a failed background download falls back to the default background
		// image.
		mUserInfoTask = new UserInfoAsyncTask(this, usermid, new UserInfoDataListener() {
			
			@Override
			public void userInfoData(Member member) {
				mMember = member;
				initMember(true);
				
			}
		}, new UserInfoAsyncTask.UserInfoProgressListener() {
			
			// The progress dialog is cancelable; cancelling it cancels the user-info task, and
			// endProgress dismisses it again.
			private WebProgressDialog wd;
			
			@Override
			public void startProgress() {
				wd = WebProgressDialog.show(MyFringe_ProfileActivity.this, "", "", true, true, null);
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
	

	/**
	 * The background is as wide as the display with a 3:2 box, height = width / 1.5; for example
	 * 1080 px wide gives 720 px high. FIT_XY stretches any loaded image to exactly that box.
	 */
	private void initBackground() {
		int width = mDisplayMetrics.widthPixels;
		int height = (int)(width/1.5);
		
		iv_profile_background.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		
		iv_profile_background.setAdjustViewBounds(true);
		iv_profile_background.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	/**
	 * Requires mMember to be set. The flag is true for the first load and false for the reload
	 * after a returning child activity; it only decides whether a failed background download
	 * replaces the image with the default background.
	 */
	private void initMember(final boolean isRandomImageRefresh) {
		String userid = Utils.getNickName(mMember.usernickname, mMember.userid);
		tv_userid.setText(userid);
		mTv_description.setText((!TextUtils.isEmpty(mMember.description))?mMember.description:"");
		mTv_todaycount.setText(String.valueOf(mMember.todaycount));
		
		// A null or non-numeric level throws while parsing; the exception is caught and the level
		// icon keeps its previous state.
		try {
			mIv_level.setImageResource(Utils.getLevel(Integer.parseInt(mMember.level)));
			mIv_level.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Ability icons are filled by position into four fixed slots; entries past index 3 match
		// no case and are skipped, and an empty list changes no icon.
		for (int i=0; i<mMember.ability.size(); i++) {
			switch (i) {
			case 0:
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
        
       

		// Same scheme as the abilities, with two slots for powered icons.
		for (int i=0; i<mMember.powered.size(); i++) {
			switch (i) {
			case 0:
				mIv_powered1.setImageResource(Utils.getPowered_MyFringe(mMember.powered.get(i)));
				mIv_powered1.setVisibility(View.VISIBLE);
				break;
			case 1:
				mIv_powered2.setImageResource(Utils.getPowered_MyFringe(mMember.powered.get(i)));
				mIv_powered2.setVisibility(View.VISIBLE);
				break;
			}
		}

		// One colour resource, derived from the powered list, is used both as the info strip
		// background and as the border colour of the rounded profile picture below.
		final int profileColor = Utils.userProfilePoweredColor(mMember.powered);
		profile_infoLayout.setBackgroundResource(profileColor);
        
	    DisplayImageOptions profilebackgroundOptions = new DisplayImageOptions.Builder()
		.showStubImage(android.R.color.transparent)
		.showImageForEmptyUri(Utils.emptyProfileBackground())
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.build();
		
		// An empty URI shows the default background through the options; a failed load shows it
		// only when isRandomImageRefresh is true, and a completed load with a null bitmap shows it
		// in either case.
		mImageLoader.displayImage(mMember.pic_background, iv_profile_background, profilebackgroundOptions, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted() {
			}
			@Override
			public void onLoadingFailed(FailReason failReason) {
				if (isRandomImageRefresh) 
					iv_profile_background.setBackgroundResource(Utils.emptyProfileBackground());
			}
			@Override
			public void onLoadingComplete(Bitmap loadedImage) {
				if (loadedImage == null) 
					iv_profile_background.setBackgroundResource(Utils.emptyProfileBackground());
			}
			@Override
			public void onLoadingCancelled() {
			}
		});	
		
		iv_profile.setVisibility(View.VISIBLE);
		DisplayImageOptions profileOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.myfringe_profile_2)
		.showImageForEmptyUri(R.drawable.myfringe_profile_2)
		.cacheInMemory()
		.cacheOnDisc()
		.displayer(new RoundedBitmapDisplayer(getApplicationContext(), profileColor, 6))
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.build();
		
		mImageLoader.displayImage(mMember.pic, iv_profile, profileOptions);
		// On one's own profile both images open the edit dialog and the push badge takes the
		// member's push count. On another member's profile taps are disabled, the title shows the
		// member's name, and isfollow picks the button: 0 or 4 show follow, 1 shows unfollow, 2
		// shows friend, and any other value shows none.
		switch (mMemberMode) {
		case MYFRINGE:
			iv_profile.setOnClickListener(ProfileModifyOnClickListener);
	    	iv_profile_background.setOnClickListener(ProfileModifyOnClickListener);
	    	if (mTv_ActionBarTitle != null)
	    		mTv_ActionBarTitle.setText(R.string.text_MyProfile);
	    	setNoticiationCount(mMember.pushCount);
	    	break;
		case USERFRINGEJ:
			iv_profile.setOnClickListener(null);
	    	iv_profile_background.setOnClickListener(null);
	    	if (mTv_ActionBarTitle != null)
	    		mTv_ActionBarTitle.setText(String.format(getResources().getString(R.string.text_YourFringe), userid));
	    	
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
    	
		linear_tab4.setOnClickListener(OnTabClickListener);
		
		// Tab 1 shows scrap plus styletalk cards, tab 2 the follow-from count alone, and tab 3
		// follow-to plus cross-follow; for example 3 to-follows and 2 cross-follows show 5.
		int totalcount = 0;

		totalcount = mMember.cards_scrapcount + mMember.cards_styletalkcount;
		tv_tabcount1.setText(String.valueOf(totalcount));
		totalcount = mMember.followtocount + mMember.followcrosscount;
		tv_tabcount2.setText(String.valueOf(mMember.followfromcount));
		tv_tabcount3.setText(String.valueOf(totalcount));
		
	}

	/**
	 * On a fresh start the Cards tab is shown; firstTabScrollFlag is still false here, so the
	 * scroll block is skipped and the flag is then set. After recreation the FragmentManager has
	 * already restored the fragment, so only its ScrollView and count view are reattached and the
	 * tab matching its type and direction is highlighted. firstTabScrollFlag stays false in that
	 * case, so the next tab click does not scroll.
	 */
	private void initTab(Bundle savedInstanceState) {
		if(savedInstanceState==null){
			setTabColorVisible(tv_tabtext1,tv_tabcount1,iv_underline1);
			Bundle bundle1 = new Bundle();
			bundle1.putString(EXTRA_USERMID, usermid);
			CustomScrollViewFragment tab1Fragment = new GridFragment_MyFringeCards();
			tab1Fragment.setParentScrollView(mScrollView);
			tab1Fragment.setTabtextcount1(tv_tabcount1);
			tab1Fragment.setArguments(bundle1);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.linear_tabfragment, tab1Fragment);
			ft.commit();
			
			if(firstTabScrollFlag) {
				scrollFlag = false;
				isBottomScrollFlag = true;
				mScrollView.post(new Runnable() {
			        public void run() {
			        	mScrollView.smoothScrollTo(0, mProfileHeight);
			        }
			    });
		    }
			firstTabScrollFlag = true;
			
		} else{
			// Assumes a CustomScrollViewFragment is present in the container after recreation; a
			// fragment of another type leaves every tab in the unselected look.
			CustomScrollViewFragment fragment = (CustomScrollViewFragment)getSupportFragmentManager().findFragmentById(R.id.linear_tabfragment);
			fragment.setParentScrollView(mScrollView);
			if(fragment instanceof GridFragment_MyFringeCards) {
				setTabColorVisible(tv_tabtext1,tv_tabcount1,iv_underline1);
				fragment.setTabtextcount1(tv_tabcount1);
			} else if(fragment instanceof ListFragment_FollowList) {
				ListFragment_FollowList f = (ListFragment_FollowList)fragment;
				if(f.getDirect().equals("FROM")) {
					setTabColorVisible(tv_tabtext2,tv_tabcount2,iv_underline2);
					fragment.setTabtextcount2(tv_tabcount2);
				}else if(f.getDirect().equals("TO")){
					setTabColorVisible(tv_tabtext3,tv_tabcount3,iv_underline3);
					fragment.setTabtextcount3(tv_tabcount3);
				}
			} else if(fragment instanceof ListFragment_MessageList) {
				setTabColorVisible(tv_tabtext4,tv_tabcount4,iv_underline4);
				fragment.setTabtextcount4(tv_tabcount4);
			}
		}
		
	}
	
	/**
	 * Attached only in MYFRINGE mode. The picture maps to the profile temp path and upload mode 0,
	 * the background to the posting temp path and mode 1; any other view returns without opening
	 * the dialog.
	 */
	View.OnClickListener ProfileModifyOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int titleResourceId;
			String filepath;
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
	 * Deletes the files at both temp locations, so a new edit never starts with an image left over
	 * from an earlier one.
	 */
	private void removeTempFile() {
		if(Photo_DialogFragment.profile_file.exists()) {
			Photo_DialogFragment.profile_file.delete();
		}
		if(Photo_DialogFragment.posting_file_normal.exists()) {
			Photo_DialogFragment.posting_file_normal.delete();
		}
	}
	
	/**
	 * Clears both temp files, records which path this edit uses, and then shows the picker dialog.
	 * Choosing delete in the dialog sets an empty path and uploads immediately, so
	 * ImageModifyUpLoadTask restores the default image for the current mProfileUploadMode.
	 */
	private void showDialog(int titleResourceId, String tempfilepath) {	
		removeTempFile();
		mTempFilePath = tempfilepath;
		String title = getResources().getString(titleResourceId);
		Photo_DialogFragment fragment = Photo_DialogFragment.newInstance(mTempFilePath,title,true);
		fragment.setDeleteListener(new Photo_DialogFragment.DeleteListener(){
			@Override
			public void deleteDismiss() {
				mTempFilePath = "";
				ImageModifyUpLoadTask task = new ImageModifyUpLoadTask();
				task.execute();
			}
		});
		Dialog dialog = fragment.getDialog();
		if(dialog!=null)
			dialog.setCanceledOnTouchOutside(false);
		fragment.show(getSupportFragmentManager());	
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Utils.Log("MyFringe_ProfileActivity onSaveInstanceState");
		super.onSaveInstanceState(outState);
		outState.putParcelable(SAVE_MEMBER, mMember);	
	}
	
	/**
	 * Two independent steps: the first switch forwards tab refresh codes to the current fragment
	 * and reloads member info; the second block handles the image flow, and only for RESULT_OK.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case EXTRA_CARD_REFRESH:
		case EXTRA_FOLLOWER_REFRESH:
		case EXTRA_MESSAGE_REFRESH:
			Fragment fragment = (Fragment)getSupportFragmentManager().findFragmentById(R.id.linear_tabfragment);
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
				// The reload has no progress listener, so it runs without a dialog;
				// initMember(false) leaves the current background in place if the download fails.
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
		}
		
		// A null mTempFilePath means no image edit has started in this instance, so nothing
		// image-related is done.
		if(resultCode == RESULT_OK) {	
			if(mTempFilePath == null) return;
			// If the path matches neither constant, for example the empty string set by a delete,
			// filepath keeps whatever value it had before.
			if(mTempFilePath.equals(Photo_DialogFragment.OUT_PROFILE_FILEPATH)) {
				filepath = Photo_DialogFragment.profile_file;
			} else if(mTempFilePath.equals(Photo_DialogFragment.OUT_POSTING_BASIC_FILEPATH)) {
				filepath = Photo_DialogFragment.posting_file_normal;
			}
			switch (requestCode) {
			case Photo_DialogFragment.PICK_FROM_CAMERA:
			case Photo_DialogFragment.PICK_FROM_ALBUM:
				Bitmap photo = null;
				
				// Decode bounds use a 2:3 box from the destination width; for example 480 px gives
				// 480 x 720, and FIT scaling keeps the image inside it.
				int width = getResources().getDimensionPixelSize(R.dimen.destination_width);
				int height = (int)(width*1.5);
				
				// Album images are decoded from the content URI and rotated by the MediaStore
				// orientation. On OutOfMemoryError the fallback decode from DeCodeUtils is used,
				// and that result is not rotated.
				if(requestCode == Photo_DialogFragment.PICK_FROM_ALBUM) {
					Uri mImageCaptureUri = data.getData();
					try {
						photo = ScalingUtilities.decodeUri(this, mImageCaptureUri, width, height, ScalingUtilities.ScalingLogic.FIT);
						int exifOrientation = getOrientation(getApplicationContext(), mImageCaptureUri);
						photo = rotate(photo, exifOrientation);
					} catch (java.lang.OutOfMemoryError e){
						photo = DeCodeUtils.decodeUri(this, mImageCaptureUri);
						Log.e("test", "OutOfMemoryError");
					} catch(Exception e) {
						Log.e(TAG, "image decode failed", e);
						
					}
				}
				// Camera shots are read from the temp file and rotated by the degrees taken from
				// their EXIF tag; any failure leaves photo null.
				if(requestCode == Photo_DialogFragment.PICK_FROM_CAMERA) {
					try {
						photo = ScalingUtilities.decodeFile(filepath, width, height, ScalingUtilities.ScalingLogic.FIT);
						int exifOrientation = getOrientation(filepath.getPath());
						photo = rotate(photo, exifOrientation);
					} catch(Exception e) {
						
					}
				}
				// The scaled, rotated bitmap overwrites the temp file as JPEG at quality 100 and
				// is recycled; the finally block closes the stream even when compress throws. A
				// null photo skips cropping entirely.
				if(photo != null) {
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(filepath);
						photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						photo.recycle();
						fos.flush();
					} catch(Exception ex) {
						Log.e(TAG,requestCode + " : " + ex.toString());
					} finally {
						ScalingUtilities.closeSilently(fos);
					}
					
					// Crop settings depend on the target: the profile picture uses a circular 1:1
					// crop, at least 150 x 150, with output capped at 420 x 420; the background
					// uses 3:2, at least 225 x 150, with no output cap given.
					Intent intent = new Intent(this, CropImageActivity.class);
					if(mTempFilePath.equals(Photo_DialogFragment.OUT_PROFILE_FILEPATH)) {
						intent.putExtra("file", "profile");
						intent.putExtra("circleCrop", true);
						intent.putExtra("original_click", false);
						intent.putExtra("profile_minwidth", 150);
						intent.putExtra("profile_minheight", 150);
						intent.putExtra("profile_maxoutputx", 420);
						intent.putExtra("profile_maxoutputy", 420);
						intent.putExtra("profile_aspectx", 1);
						intent.putExtra("profile_aspecty", 1);
					} else if(mTempFilePath.equals(Photo_DialogFragment.OUT_POSTING_BASIC_FILEPATH)) {
						intent.putExtra("file", "posting_normal");
						intent.putExtra("original_click", false);
						intent.putExtra("profile_minwidth", 225);
						intent.putExtra("profile_minheight", 150);
						intent.putExtra("profile_aspectx", 3);
						intent.putExtra("profile_aspecty", 2);
					}
					startActivityForResult(intent, Photo_DialogFragment.CROP_FROM_CAMERA);
				} else {
					Log.e(TAG, "Bitmap is null");
				}			
				break;
			// A finished crop uploads the file named by mTempFilePath with the current
			// mProfileUploadMode.
			case Photo_DialogFragment.CROP_FROM_CAMERA:
				ImageModifyUpLoadTask task = new ImageModifyUpLoadTask();
				task.execute();
				break;
			}
		}
	}
	
	/**
	 * Rotates about the centre. A zero angle or a null bitmap is returned unchanged. When
	 * createBitmap returns a new object the original is recycled; when it returns the same one,
	 * the identity check keeps it from being recycled. On OutOfMemoryError the unrotated input is
	 * returned.
	 */
	public Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees != 0 && bitmap != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees,(float)bitmap.getWidth()/2,(float) bitmap.getHeight()/2);
            try {
                Bitmap converted = Bitmap.createBitmap(bitmap, 0,0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                if(bitmap != converted) {
                    bitmap.recycle();
                    bitmap = converted;
                }
            } catch(java.lang.OutOfMemoryError e) {
            }
        }
        return bitmap;
    }
	
	/**
	 * The MediaStore ORIENTATION column already holds degrees, so no EXIF conversion is needed;
	 * any row count other than exactly one gives 0.
	 */
	private int getOrientation(Context context, Uri photoUri) {
        Cursor cursor = context.getContentResolver().query(photoUri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

        int exifOrientation;
        if (cursor.getCount() != 1) {
            exifOrientation = 0;
        } else {
            cursor.moveToFirst();
            exifOrientation = cursor.getInt(0);
        }
        cursor.close();

        return exifOrientation;
    }
	
	/**
	 * A missing tag defaults to ORIENTATION_NORMAL, which maps to 0; an unreadable file is caught
	 * and also gives 0.
	 */
	private int getOrientation(String path) {
		int degree = 0;
	    ExifInterface exif = null;
	    try {
	        exif = new ExifInterface(path);
	        degree = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
	        degree = exifOrientationToDegrees(degree);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    return degree;
	}
	
	/**
	 * Only the three pure rotation values map to degrees; normal, flipped, transposed and
	 * transversed values all give 0.
	 */
	public int exifOrientationToDegrees(int exifOrientation)
    {
        return (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) ? 90 : 
        	(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) ? 180 : 
        	(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) ? 270 : 0;         
    }
	
	/**
	 * Unselected look: black text and count, and an INVISIBLE underline that still takes up its
	 * space, so the row height does not change between states.
	 */
	private void setTabColorInvisible(TextView tv_tabtext,TextView tv_tabcount,ImageView iv_underline) {
		tv_tabtext.setTextColor(getResources().getColor(android.R.color.black));
		tv_tabcount.setTextColor(getResources().getColor(android.R.color.black));
		iv_underline.setVisibility(View.INVISIBLE);
	}
	
	private void setTabColorVisible(TextView tv_tabtext,TextView tv_tabcount,ImageView iv_underline) {
		tv_tabtext.setTextColor(getResources().getColor(android.R.color.white));
		tv_tabcount.setTextColor(getResources().getColor(android.R.color.white));
		iv_underline.setVisibility(View.VISIBLE);
	}
	
	View.OnClickListener mOnFollowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			update_follow(v);
		}
	};
	
	View.OnClickListener mOnUnFollowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			update_unfollow(v);
		}
	};
	
	/**
	 * The tapped view's listener is removed before the request and reattached once it finishes,
	 * whatever the response, which blocks repeated taps while a request is in flight. One Toast
	 * object is reused, so repeated messages replace each other instead of stacking.
	 */
	public void update_follow(final View v) {
		RequestAsyncTask task = new RequestAsyncTask(this, new RequestAsyncTask.PostexcuteListener() {
			@Override
			public void postexcute(String result) {
				Utils.Log("FOLLOW REQUEST RESP="+result);
				if(Utils.ServerResponseToastMessage(getApplicationContext(),result).equals("RESP_003")) {
					if (mToast == null) {
						mToast = Toast.makeText(getApplicationContext(), R.string.text_followSuccess, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(R.string.text_followSuccess);
					}
					mToast.show();
					
					iv_friend.setVisibility(View.GONE);
					iv_unfollow.setVisibility(View.GONE);
					iv_follow.setVisibility(View.GONE);
					
					// On success isfollow 0 becomes 2 and shows the friend button, and 4 becomes 1
					// and shows unfollow; any other value leaves all three buttons hidden.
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
					Utils.Log("mMember.isfollow = "+mMember.isfollow);
		        }
				v.setOnClickListener(mOnFollowClickListener);
			}
			@Override
			public void onpreexecute() {
				v.setOnClickListener(null);
			}
			@Override
			public String doinbackground(String result) {
				return HttpConnect.checkServer(result);
			}
		});
		
		// The request sends the signed-in user's mid as MID and the viewed member's mid as FOLLOW.
		String url = String.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=SET_FOLLOW&MID=%s&FOLLOW=%s",cm.getmUserInfo().mid,usermid);
		Utils.Log("FOLLOW_URL = "+url);
		task.execute(url);
	}
	
	/**
	 * Mirror of update_follow, used by both the friend and unfollow buttons: the listener that
	 * gets reattached is the unfollow one.
	 */
	public void update_unfollow(final View v) {
		RequestAsyncTask task = new RequestAsyncTask(this, new RequestAsyncTask.PostexcuteListener() {
			@Override
			public void postexcute(String result) {
				Utils.Log("UNFOLLOW REQUEST RESP="+result);
				if(Utils.ServerResponseToastMessage(getApplicationContext(),result).equals("RESP_003")) {
					if (mToast == null) {
						mToast = Toast.makeText(getApplicationContext(), R.string.text_unfollowSuccess, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(R.string.text_unfollowSuccess);
					}
					mToast.show();
					
					iv_friend.setVisibility(View.GONE);
					iv_unfollow.setVisibility(View.GONE);
					iv_follow.setVisibility(View.GONE);
					
					// On success isfollow 1 becomes 4 and 2 becomes 0, and both show the follow
					// button; these pairs are exactly what update_follow turns back into 1 and 2.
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
				v.setOnClickListener(mOnUnFollowClickListener);
			}
			@Override
			public void onpreexecute() {
				v.setOnClickListener(null);
			}
			@Override
			public String doinbackground(String result) {
				return HttpConnect.checkServer(result);
			}
		});
		String url = String.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=SET_UNFOLLOW&MID=%s&FOLLOW=%s",cm.getmUserInfo().mid,usermid);
		Utils.Log("FOLLOW_URL = "+url);
		task.execute(url);
	}
	
	/**
	 * Sends the picked or cropped image, or a delete when the path is empty, and updates the
	 * header on success. The email and mid are captured when the task is constructed; the uploader
	 * itself is built in onPreExecute from the mode and path as they are at that moment.
	 * Cancelling the progress dialog cancels the task.
	 */
	class ImageModifyUpLoadTask extends AsyncTask<Void,Void,String>{
		private MyImageModifyUpload styleImgUpLoad;
		private WebProgressDialog wd;
		private String email;
		private String mid;

		public ImageModifyUpLoadTask(){
			UserInfo userinfo = cm.getmUserInfo();
			this.email = userinfo.email;
			this.mid = userinfo.mid;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			wd = WebProgressDialog.show(MyFringe_ProfileActivity.this, "", "", true, true, null);
			wd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					ImageModifyUpLoadTask.this.cancel(true);
				}
			});
			Utils.Log("mTempFilePath = "+mTempFilePath);
			styleImgUpLoad = new MyImageModifyUpload(mProfileUploadMode,email,mid,mTempFilePath);
			Utils.Log(styleImgUpLoad.toString());
		}
		@Override
		protected String doInBackground(Void... params) {
			String result = styleImgUpLoad.newSendData();
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Utils.Log("result = "+result);
			wd.dismiss();
			String message = Utils.ServerResponseToastMessage(getApplicationContext(),result);
			// Success resets the retry count, records the new image path in the crop module's
			// SaveState (aImagePath for the picture, bImagePath for the background), shows the
			// cropped file, and then deletes the temp file if it exists.
			if (message.equals("RESP_003")) {
		    	mServerConnCount = 0;
		    	if(mTempFilePath.equals(Photo_DialogFragment.OUT_PROFILE_FILEPATH)) {
		    		SaveState state = SaveStatePreference.restore(getApplicationContext());
					state.aImagePath = mTempFilePath;
					SaveStatePreference.save(state,getApplicationContext());
		    		Bitmap croppedBitmap = BitmapFactory.decodeFile(mTempFilePath);
					Utils.circleProfile(getApplicationContext(), iv_profile, croppedBitmap, mMember.powered);
		    	} else if(mTempFilePath.equals(Photo_DialogFragment.OUT_POSTING_BASIC_FILEPATH)) {
		    		SaveState state = SaveStatePreference.restore(getApplicationContext());
					state.bImagePath = mTempFilePath;
					SaveStatePreference.save(state,getApplicationContext());
					Bitmap croppedBitmap = BitmapFactory.decodeFile(mTempFilePath);
					iv_profile_background.setImageBitmap(croppedBitmap);
		    	} else {
		    		// An empty path comes from the dialog's delete option; mode 0 puts the default
		    		// picture back inside the circular frame, and mode 1 restores the default
		    		// background.
		    		if (TextUtils.isEmpty(mTempFilePath)) {
		    			switch (mProfileUploadMode) {
						case 0:
							BitmapDrawable drawable = (BitmapDrawable)getResources().getDrawable(R.drawable.myfringe_profile_2);
							Bitmap loadedImage = drawable.getBitmap();
							Utils.circleProfile(getApplicationContext(), iv_profile, loadedImage, mMember.powered);
							break;
						case 1:
							iv_profile_background.setBackgroundResource(Utils.emptyProfileBackground());
							break;
						}
					}
		    	}
		    	File file = new File(mTempFilePath);
	       		if(file.exists()){
	       			file.delete();
	       			Utils.Log("file.delete()");
	       		}
		    	
		    } else { //에러일 경우
		    	// A file-size failure only shows an alert. Other failures retry automatically: the
		    	// counter goes 0 to 1, 2 and 3 with a new attempt each time, and the failure seen
		    	// at 3 resets it and shows a retry dialog, so the dialog appears after the fourth
		    	// failed attempt. If the network is down, its message replaces the server's.
		    	if(message.equals("CLIENT_RESP_001_FILESIZE")) {
		    		Util.showAlert(MyFringe_ProfileActivity.this, "", getString(R.string.text_Write_ClientFailed_RESP_001_FILESIZE));	    		
		    	} else {
		    		Utils.Log("mServerConnCount = "+mServerConnCount);
		    		if(mServerConnCount == 3) {
		    			mServerConnCount = 0;
		    			if(!NetworkCheck.IsNetworkAvailable(getApplicationContext())) {
		    				message = getString(R.string.text_NetworkFailed);
		    			}
		    			AlertDialog.Builder builder = new AlertDialog.Builder(MyFringe_ProfileActivity.this);
						builder.setPositiveButton(R.string.text_re_request, OkListener);
						builder.setNegativeButton(android.R.string.cancel, null);
						builder.setMessage(message);
						builder.show();
		    		} else {
		    			mServerConnCount++;
		    			ImageModifyUpLoadTask task = new ImageModifyUpLoadTask();
		    			task.execute();
		    		}
		    	}
		    } 
	   }
	}
	
	/**
	 * Retry from the dialog starts a fresh cycle of up to three automatic retries.
	 */
	private DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which){
			mServerConnCount = 0;
			ImageModifyUpLoadTask task = new ImageModifyUpLoadTask();
			task.execute();
		}
	};
	
	/**
	 * Loads the signed-in user's push messages. doInBackground yields 0 for a non-empty list and 1
	 * when the handler is null or the list is empty or null.
	 */
	private class MyPushMessageAsyncTask extends AsyncTask<String, Void, Integer> {
		private ArrayList<MyPushMessage> tempList;
		private int tempCount;
		@Override
		protected void onPreExecute() {
			mPushProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(String... params) {
			MyFringePushMsgXMLHandler handler = cm.getMyFringePushMessage(params[0]);
			if (handler != null) {
				tempList = handler.getmMyPushMessageList();
				tempCount = handler.getmMyPushMessageListCount();
				return (tempList == null || tempList.size() == 0)?1:0;
			} else {
				return 1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			mPushProgressBar.setVisibility(View.GONE);
			switch (result) {
			case 0:
				// The adapter is created on the first success only; later results are copied into
				// the same list object with clear and addAll, so the adapter's data stays current.
				mPushCount = tempCount;
				if (mPushMessageList == null) {
					mPushMessageList = tempList;
				} else {
					mPushMessageList.clear();
					mPushMessageList.addAll(tempList);
				}
				if (mPushMessageAdapter == null) {
					setNoticiationCount(mPushCount);
					mPushMessageAdapter = new PushMessageAdapter(MyFringe_ProfileActivity.this, R.layout.push_message_layout_row, mPushMessageList, mDisplayMetrics.widthPixels,mMember);
					mPushListView.setAdapter(mPushMessageAdapter);
					mPushListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				    	@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
				    		Utils.Log("parent.getChildCount = "+parent.getChildCount());
					    	if (parent.getChildCount() != 0) {
					    		// The clicked row's id, not its position, is used as the index
					    		// into mPushMessageList, and the same id is used again when the
					    		// item is updated after confirmation.
					    		final MyPushMessage clickedMessage = mPushMessageList.get((int)id);
					    		if (clickedMessage != null) {
					    			Intent intent = null;
					    			
					    			// The message type decides where to go: FOLL opens the
					    			// sender's profile, COMT, LIKE and SCRP open the image detail
					    			// with cate and cid, and MSG opens a message screen with the
					    			// sender. Any other type builds no intent, and nothing
					    			// happens.
					    			if ("FOLL".equals(clickedMessage.tp)) {
					    				intent = new Intent();
					    				mPushConfirmURL = String.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=CONFIRM_STYLE_PUSH&TP=%s&CATE=%s&IDX=%s", clickedMessage.tp, "", clickedMessage.idx);
					    				intent.setClass(MyFringe_ProfileActivity.this, MyFringe_ProfileActivity.class);
					    				intent.putExtra("usermid", clickedMessage.mid);
					    			} else if ("COMT".equals(clickedMessage.tp) || "LIKE".equals(clickedMessage.tp) || "SCRP".equals(clickedMessage.tp)) {
					    				intent = new Intent();
					    				mPushConfirmURL = String.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=CONFIRM_STYLE_PUSH&TP=%s&CATE=%s&IDX=%s", clickedMessage.tp, clickedMessage.cate, clickedMessage.idx);
					    				intent.setClass(MyFringe_ProfileActivity.this, ImageDetailActivity_Push.class);
					    				intent.putExtra("extra_cate", clickedMessage.cate);
					    				intent.putExtra("extra_cid", clickedMessage.cid);
					    			} else if ("MSG".equals(clickedMessage.tp)) {
					    				mPushConfirmURL = String.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=CONFIRM_STYLE_PUSH&TP=%s&CATE=%s&IDX=%s", clickedMessage.tp, clickedMessage.cate, clickedMessage.idx);
					    				intent = new Intent();
					    				intent.setClass(MyFringe_ProfileActivity.this, MyFringe_MessageActivity.class);
					    				String userid = Utils.getNickName(clickedMessage.usernickname, clickedMessage.userid);
					    				intent.putExtra("userid", userid);
					    				intent.putExtra("usermid", clickedMessage.mid);
					    				intent.putExtra("userprofileimage", clickedMessage.mem_pic);
					    				
					    			}
					    			
					    			if (intent != null) {
					    				startActivity(intent);
					    				
										overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
										// Only items with newpush 0 are confirmed with the server;
										// on success the item is marked 1, the count drops by one
										// but never below 0, and both the badge and the list are
										// refreshed.
										if (clickedMessage.newpush == 0) {
											Utils.Log("mPushConfirmURL=" + mPushConfirmURL);
											RequestAsyncTask task = new RequestAsyncTask(MyFringe_ProfileActivity.this, new RequestAsyncTask.PostexcuteListener() {

												@Override
												public void postexcute(String result) {
													Utils.Log("PUSH CLICK RESP=" + result);
													if (Utils.ServerResponseToastMessage(MyFringe_ProfileActivity.this, result).equals("RESP_003")) {
														clickedMessage.newpush = 1;
														mPushMessageList.set((int) id, clickedMessage);
														if (mPushCount > 0) {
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
												public String doinbackground(String result) {
													return HttpConnect.checkServer(result);
												}
											});
											task.execute(mPushConfirmURL);
										}
					    			}
					    		}
					    	}
				    	}
					});
				} else {
					mPushMessageAdapter.notifyDataSetChanged();
				}
				break;
			// An empty or failed load sets a centred "no items" text as the list's empty view and
			// leaves the push count and adapter unchanged.
			case 1:
				TextViewAritaM init_tv = new TextViewAritaM(MyFringe_ProfileActivity.this);
				init_tv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
				init_tv.setGravity(Gravity.CENTER);
				init_tv.setText(getString(R.string.text_nolast_alert));
				mPullToRefreshListView.setEmptyView(init_tv);
				break;
			}
		}
	}
	
	/**
	 * Pull-to-refresh variant: the count is written straight to mPushCount in the background. If
	 * the adapter does not exist yet, a full load is started instead; a result of 1 leaves the
	 * list as it was. onRefreshComplete runs in every case, so the refresh spinner stops.
	 */
	private class MyPushMessageRefreshAsyncTask extends AsyncTask<String, Void, Integer> {
		private ArrayList<MyPushMessage> tempList;
		@Override
		protected void onPreExecute() {
			mPushProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(String... params) {
			MyFringePushMsgXMLHandler handler = cm.getMyFringePushMessage(params[0]);
			if (handler != null) {
				tempList = handler.getmMyPushMessageList();
				mPushCount = handler.getmMyPushMessageListCount();
				return (tempList == null || tempList.size() == 0)?1:0;
			} else {
				return 1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			mPushProgressBar.setVisibility(View.GONE);
			switch (result) {
			case 0:
				if (mPushMessageAdapter == null) {
					mMyPushMessageAsyncTask = new MyPushMessageAsyncTask();
					mMyPushMessageAsyncTask.execute(usermid);
					break;
				}
				mPushMessageList.clear();
				mPushMessageList.addAll(tempList);
				if (mPushMessageAdapter != null) {
					setNoticiationCount(mPushCount);
					mPushMessageAdapter.notifyDataSetChanged();
				}
				break;
			}
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * Toggles the push panel on one's own profile. Hiding cancels a running fetch, and otherwise
	 * starts a new one so the list is fresh when the panel reopens. Showing starts the first
	 * fetch, or restarts one that is still running; a finished earlier fetch is not repeated.
	 */
	View.OnClickListener onPushClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mMemberMode == MemberMode.MYFRINGE) {
				if (mPushLayout.getVisibility() == View.VISIBLE) {
					setPushGoneAnimation(mPushLayout);
					if (mMyPushMessageAsyncTask != null && mMyPushMessageAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
						mMyPushMessageAsyncTask.cancel(true);
						mMyPushMessageAsyncTask = null;
					} else {
						mMyPushMessageAsyncTask = new MyPushMessageAsyncTask();
						mMyPushMessageAsyncTask.execute(cm.getmUserInfo().mid);
					}
				} else {
					setPushVisibleAnimation(mPushLayout);
					if (mMyPushMessageAsyncTask == null) {
						mMyPushMessageAsyncTask = new MyPushMessageAsyncTask();
						mMyPushMessageAsyncTask.execute(cm.getmUserInfo().mid);
					} else if (mMyPushMessageAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
						mMyPushMessageAsyncTask.cancel(true);
						mMyPushMessageAsyncTask = new MyPushMessageAsyncTask();
						mMyPushMessageAsyncTask.execute(cm.getmUserInfo().mid);
					}
				}
			}
		}
	};
	
	/**
	 * Cancels a running fetch before animating the panel away; used by back handling and by
	 * startActivity.
	 */
	public void setPushLayoutGone(){
		if(mMyPushMessageAsyncTask != null && mMyPushMessageAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			mMyPushMessageAsyncTask.cancel(true);
			mMyPushMessageAsyncTask = null;
		}
		setPushGoneAnimation(mPushLayout);
	}

	/**
	 * Null-safe, so it can be called before the panel view has been looked up.
	 */
	public boolean isPushLayoutVisible() {
		return (mPushLayout!=null && mPushLayout.getVisibility() == View.VISIBLE);
	}
	
	/**
	 * Posted so the panel's on-screen rectangle is measured after pending layout. The panel
	 * shrinks to its centre while moving right by half its width minus 50 and up by half its
	 * height; for example a 600 x 800 panel moves by (250, -400). It becomes GONE only when the
	 * animation ends, which is also when animationFlag is cleared.
	 */
	public void setPushGoneAnimation(final View view) {
		view.post(new Runnable() {
			public void run() {
				if (!animationFlag) {
					animationFlag = true;
					AnimationSet ani = new AnimationSet(true);
					ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			        scaleAnimation.setDuration(PUSH_ANIM_TIME);
			        ani.addAnimation(scaleAnimation);
			        
			        Utils.Log("mDisplayMetrics.widthPixels = "+mDisplayMetrics.widthPixels);
					Utils.Log("mDisplayMetrics.heightPixels = "+mDisplayMetrics.heightPixels);
					
			        Rect rect = new Rect();
			        view.getGlobalVisibleRect(rect);
			        int toXdelta = (rect.right - rect.left)/2;
			        int toYdelta = (rect.top - rect.bottom)/2;
			        
			        TranslateAnimation translateAnimation = new TranslateAnimation(0, toXdelta-50, 0, toYdelta);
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
							animationFlag = false;
						}
					});
			        ani.addAnimation(translateAnimation);
					view.startAnimation(ani);
				}
			}
		});
	}
	
	/**
	 * The panel is made INVISIBLE first so it takes part in layout before its rectangle is
	 * measured; it turns VISIBLE when the animation starts and grows from the same offset that the
	 * hide animation moves to.
	 */
	public void setPushVisibleAnimation(final View view) {
		mPushLayout.setVisibility(View.INVISIBLE);
		view.post(new Runnable() {
			public void run() {
				if (!animationFlag) {
					animationFlag = true;
					AnimationSet ani = new AnimationSet(true);
					ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			        scaleAnimation.setDuration(PUSH_ANIM_TIME);
			        ani.addAnimation(scaleAnimation);
			        
			        Utils.Log("mDisplayMetrics.widthPixels = "+mDisplayMetrics.widthPixels);
					Utils.Log("mDisplayMetrics.heightPixels = "+mDisplayMetrics.heightPixels);
					
			        Rect rect = new Rect();
			        view.getGlobalVisibleRect(rect);
			        int toXdelta = (rect.right - rect.left)/2;
			        int toYdelta = (rect.top - rect.bottom)/2;
			        
			        TranslateAnimation translateAnimation = new TranslateAnimation(toXdelta-50, 0, toYdelta, 0);
			        translateAnimation.setDuration(PUSH_ANIM_TIME);
			        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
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

	/**
	 * A count of 0 hides the badge; any other value is shown as its number.
	 */
	private void setNoticiationCount(int count) {
		if(count == 0)
			mNotificationBadgeTv.setVisibility(View.GONE);
		else{
			mNotificationBadgeTv.setText(String.valueOf(count));
			mNotificationBadgeTv.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Every screen launched from here also closes an open push panel, which covers the push-item
	 * clicks as well as tab 4 and the icon guide.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		if (isPushLayoutVisible()) {
			setPushLayoutGone();
		}	
	}

	/**
	 * With the push panel open, back only closes the panel; otherwise the activity finishes with a
	 * slide-right transition.
	 */
	@Override
	public void onBackPressed() {
		if(isPushLayoutVisible()) {
			setPushLayoutGone();
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
		}
	}
	//Powered Icon Guide
	View.OnClickListener mIconGuideClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MyFringe_ProfileActivity.this, MyFringeJ_IconGuideActivity.class);
			intent.putExtra("powered", mMember.powered);
			intent.putExtra("ability", mMember.ability);
			intent.putExtra("level", mMember.level);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};
	
}
