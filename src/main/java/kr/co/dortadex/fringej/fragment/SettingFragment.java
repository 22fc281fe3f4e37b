/*
 * Lets a signed-in user edit their profile and app settings: nickname and description, profile and
 * background images, push notification flags, logout, a Facebook friends list, notice and FAQ web
 * pages, and a feedback email. The Member given through setArguments, or restored from saved
 * state, fills the views in onActivityCreated, which also wires the click handlers and the
 * Facebook session objects. Image changes pass through Photo_DialogFragment, then onActivityResult
 * (scale, rotate, save, crop), then ImageModifyUpLoadTask. Text changes go through
 * ProfileModifyUpLoadTask. Both tasks retry on their own, then reload the Member and hand results
 * to the host activity through OnDataPass, with mTempFilePath, mProfileUploadMode and
 * mServerConnCount as the shared state tying these steps together.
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
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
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
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kr.co.dortadex.fringej.ContentManager;
import kr.co.dortadex.fringej.IntroActivity;
import kr.co.dortadex.fringej.MainActivity;
import kr.co.dortadex.fringej.MyFringe_FaceBookFriendsActivity;
import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.WebViewActivity;
import kr.co.dortadex.fringej.background.UserInfoAsyncTask;
import kr.co.dortadex.fringej.dialog.Photo_DialogFragment;
import kr.co.dortadex.fringej.fb.BaseRequestListener;
import kr.co.dortadex.fringej.fb.Constants;
import kr.co.dortadex.fringej.fb.LoginDialogListener;
import kr.co.dortadex.fringej.fb.LogoutRequestListener;
import kr.co.dortadex.fringej.fb.SessionEvents;
import kr.co.dortadex.fringej.fb.SessionEvents.AuthListener;
import kr.co.dortadex.fringej.fb.SessionEvents.LogoutListener;
import kr.co.dortadex.fringej.fb.SessionStore;
import kr.co.dortadex.fringej.gcm.GCMMain;
import kr.co.dortadex.fringej.interfaces.UserInfoDataListener;
import kr.co.dortadex.fringej.model.Member;
import kr.co.dortadex.fringej.model.PushSettingPreference;
import kr.co.dortadex.fringej.model.UserInfo;
import kr.co.dortadex.fringej.model.UserSession;
import kr.co.dortadex.fringej.setting.MyImageModifyUpload;
import kr.co.dortadex.fringej.setting.ProfileModifyUpload;
import kr.co.dortadex.fringej.util.DeCodeUtils;
import kr.co.dortadex.fringej.util.HttpConnect;
import kr.co.dortadex.fringej.util.NetworkCheck;
import kr.co.dortadex.fringej.util.RecycleUtils;
import kr.co.dortadex.fringej.util.ScalingUtilities;
import kr.co.dortadex.fringej.util.ScalingUtilities.ScalingLogic;
import kr.co.dortadex.fringej.util.Utils;
import kr.co.dortadex.fringej.widget.WebProgressDialog;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.TextView;

/**
 * Handles clicks for the settings rows itself; the two image views are given
 * ProfileModifyOnClickListener instead, which also records which image is being changed.
 */
public class SettingFragment extends Fragment implements  OnClickListener {
	private static final String TAG = "SettingFragment";
	private AlertDialog.Builder alertdialog;

	/**
	 * Five push flags, one per entry of itemArrayForNotification, all on by default; replaced from
	 * PushSettingPreference each time the alert dialog opens and then edited in place by its
	 * checkboxes.
	 */
	private boolean[] mDialogMultiSelect ={true,true,true,true,true};

	/**
	 * Destination File that onActivityResult writes the scaled and rotated photo into before
	 * cropping; picked from mTempFilePath on each result.
	 */
	private File filepath;
	private ContentManager cm;
	private Member mMember;
	/**
	 * Created the first time ProfileModifyUpLoadTask needs it and reused after that, so repeated
	 * saves show the same toast instance.
	 */
	public Toast mToast;

	/**
	 * 0 when the profile image was tapped, 1 for the background; set only by
	 * ProfileModifyOnClickListener and read by ImageModifyUpLoadTask and by its reset-to-default
	 * branch.
	 */
	private int mProfileUploadMode;

	/**
	 * Automatic retry counter shared by both upload task classes; each failed reply increments it,
	 * and only the re-request button of a failure dialog sets it back to 0.
	 */
	private int mServerConnCount;

	private ImageView iv_profile;
	private ImageView iv_profile_background;
	private EditText et_userid;
	private EditText et_description;
	private LinearLayout linear_logout;
	private LinearLayout linear_alert;
	private LinearLayout linear_friends;
	private LinearLayout linear_faq;
	private LinearLayout linear_notice;
	private LinearLayout linear_feedback;
	private LinearLayout linear_version;
	private TextView tv_version;
	private RelativeLayout relative_profile_background;

	private DisplayMetrics mDisplayMetrics;

	private UserInfoAsyncTask mUserInfoTask;

	private String mAppVersion;

	private GCMMain mGCMMain;

	private String[] itemArrayForAutoLogin={"허용","해제"};
	private String[] itemArrayForPost={"Grid","List"};
	private String[] itemArrayForNotification={"COMMENT 도착 알림","LIKE 알림","팔로우 신청 알림","FOLLOWER들이 쓴 글알림","J LIKE 알림"};
	private int mDialogSingleSelect =0;
	private OnDataPass dataPasser;
	/**
	 * Which image is being edited: Photo_DialogFragment.OUT_PROFILE_FILEPATH,
	 * OUT_POSTING_BASIC_FILEPATH, or an empty string after the user chose to delete the image.
	 * onActivityResult and ImageModifyUpLoadTask branch on it, and the upload reads its file from
	 * this path.
	 */
	private String mTempFilePath;

	/**
	 * Both keys hold the same text, so the argument and the saved state use the same Bundle entry
	 * name.
	 */
	private static final String EXTRA_MEMBER = "member";
	private static final String SAVE_MEMBER = "member";

	private Facebook mFacebook;
	private AsyncFacebookRunner mAsyncRunner;

	/**
	 * Registered for auth and logout events in onActivityCreated and removed again in onDestroy.
	 */
	private FbAPIsAuthListener mFbAPIsAuthListener;

	private ImageLoader mImageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mImageLoader = ImageLoader.getInstance();

		cm = ContentManager.getInstance(getSupportActivity());

		mDisplayMetrics = Utils.getDisplayMetrics(getSupportActivity());
		mGCMMain = GCMMain.getInstance(getSupportActivity());

		// A saved Member replaces the one from setArguments, so a Member refreshed after an upload
		// is the one shown after recreation.
		if(savedInstanceState!=null)
			mMember = savedInstanceState.getParcelable(SAVE_MEMBER);


	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);

		// args must be non-null here. onActivityCreated dereferences mMember without a check, so
		// the fragment needs a Member from these arguments or from saved state.
		mMember = args.getParcelable(EXTRA_MEMBER);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Screen width changes on rotation, so the metrics are re-read and the header resized; the
		// views must already exist because initBackground uses them directly.
		mDisplayMetrics = Utils.getDisplayMetrics(getSupportActivity());
		initBackground();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting, container, false);

		iv_profile = (ImageView)view.findViewById(R.id.iv_profile);
		iv_profile_background = (ImageView)view.findViewById(R.id.iv_profile_background);
		relative_profile_background = (RelativeLayout)view.findViewById(R.id.relative_profile_background);
		// Must run after both background views are found, since initBackground sizes them.
		initBackground();
		et_userid = (EditText)view.findViewById(R.id.et_userid);
		et_description = (EditText)view.findViewById(R.id.et_userdescription);

		linear_logout = (LinearLayout)view.findViewById(R.id.linear_logout);
		linear_alert = (LinearLayout)view.findViewById(R.id.linear_alert);
		linear_friends = (LinearLayout)view.findViewById(R.id.linear_friends);
		linear_faq = (LinearLayout)view.findViewById(R.id.linear_faq);
		linear_notice = (LinearLayout)view.findViewById(R.id.linear_notice);
		linear_feedback = (LinearLayout)view.findViewById(R.id.linear_feedback);
		linear_version = (LinearLayout)view.findViewById(R.id.linear_version);

		tv_version = (TextView)view.findViewById(R.id.tv_version);

		return view;
	}

	/**
	 * Sizes the background header to the full screen width at a 3:2 ratio, and its container 30
	 * pixels taller. Example: widthPixels 1080 gives an image of 1080×720 and a container of
	 * 1080×750. FIT_XY stretches whatever bitmap is loaded to exactly that box.
	 */
	private void initBackground()
	{
		int inWidth = mDisplayMetrics.widthPixels;
		int inHeight = (int) (inWidth / 1.5);
		iv_profile_background.setLayoutParams(new LayoutParams(
				inWidth, inHeight));
		iv_profile_background.setAdjustViewBounds(true);
		iv_profile_background.setScaleType(ScaleType.FIT_XY);
		
		relative_profile_background.setLayoutParams(new android.widget.LinearLayout.LayoutParams(inWidth, inHeight+30));
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		// Both image views use ProfileModifyOnClickListener rather than this fragment, so that
		// mProfileUploadMode gets set before the photo dialog opens.
		iv_profile.setOnClickListener(ProfileModifyOnClickListener);

		iv_profile_background.setOnClickListener(ProfileModifyOnClickListener);

		linear_logout.setOnClickListener(this);
		linear_alert.setOnClickListener(this);
		linear_friends.setOnClickListener(this);
		linear_faq.setOnClickListener(this);
		linear_notice.setOnClickListener(this);
		linear_feedback.setOnClickListener(this);
		linear_version.setOnClickListener(this);

		// The version name is shown in the version row and reused later in the feedback email
		// body.
		mAppVersion = Utils.getLocalVersionName(getSupportActivity());
		tv_version.setText(mAppVersion);

		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		// Restoring the stored session lets isSessionValid reflect an earlier login; mAsyncRunner
		// sends Graph requests off the main thread and reports through listeners.
		SessionStore.restore(mFacebook, getSupportActivity());

		mFbAPIsAuthListener = new FbAPIsAuthListener();
		SessionEvents.addAuthListener(mFbAPIsAuthListener);
		SessionEvents.addLogoutListener(mFbAPIsAuthListener);

		// Only a MainActivity host has its action bar changed: the writing icon becomes the save
		// button, and the divider, push-history icon and badge are hidden.
		if(getSupportActivity() instanceof MainActivity){
			MainActivity activity = (MainActivity)getSupportActivity();

			TextView tv_title = activity.getActionBar_TvTitle();
			ImageView iv_writing = activity.getActionBar_IvWriting();
			iv_writing.setImageResource(R.drawable.setting_me_complete_bt);
			iv_writing.setVisibility(View.VISIBLE);
			iv_writing.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clears focus from whichever text field is being edited and hides the
					// keyboard before saving; ProfileModifyUpLoadTask then reads the current text
					// of both fields.
					if(et_description.isFocused())
					{
						et_description.clearFocus();
						InputMethodManager imm = (InputMethodManager) et_description.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et_description.getWindowToken(), 0);
					}
					else if(et_userid.isFocused())
					{
						et_userid.clearFocus();
						InputMethodManager imm = (InputMethodManager) et_description.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et_description.getWindowToken(), 0);

					}
					ProfileModifyUpLoadTask upload = new ProfileModifyUpLoadTask();
					upload.execute();
				}
			});
			activity.getActionBar_IvLine2().setVisibility(View.GONE);
			activity.getActionBar_Iv_pushhistory().setVisibility(View.GONE);
			activity.getActionBar_mNotificationBadgeTv().setVisibility(View.GONE);
			tv_title.setText(R.string.text_Setting);
		}

		// An empty nickname or description leaves that field's layout text as it is.
		if(!TextUtils.isEmpty(mMember.usernickname))
			et_userid.setText(mMember.usernickname);
		if(!TextUtils.isEmpty(mMember.description))
			et_description.setText(mMember.description);
		
		// Background image options: transparent while loading and the default background for an
		// empty URL, with memory and disc caching so later visits can skip the download.
		DisplayImageOptions profilebackgroundOptions = new DisplayImageOptions.Builder()
				.showStubImage(android.R.color.transparent)
				.showImageForEmptyUri(Utils.emptyProfileBackground())
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();

		mImageLoader.displayImage(mMember.pic_background, iv_profile_background, profilebackgroundOptions, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted() {

			}

			@Override
			public void onLoadingFailed(FailReason failReason) {
				// On a failed load the default background is set as the view background rather
				// than as its image.
				iv_profile_background.setBackgroundResource(
						Utils.emptyProfileBackground());
			}

			@Override
			public void onLoadingComplete(Bitmap loadedImage) {

			}

			@Override
			public void onLoadingCancelled() {

			}
		});


		iv_profile.setVisibility(View.VISIBLE);

		// The ring colour of the round profile picture depends on mMember.powered; 4 is passed to
		// RoundedBitmapDisplayer together with it.
		int profileColor = Utils.userProfilePoweredColor(mMember.powered);

		DisplayImageOptions profileOptions = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(getSupportActivity(), profileColor, 4))
				.showStubImage(R.drawable.myfringe_profile_2)
				.showImageForEmptyUri(R.drawable.myfringe_profile_2)
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();

		// Loads the profile picture from mMember.pic; the default drawable shows while loading and
		// when the URL is empty.
		mImageLoader.displayImage(mMember.pic, iv_profile, profileOptions);


	}

	/**
	 * Toggled together with invalidateOptionsMenu so the options menu is rebuilt against the new
	 * value; setVisibleButton runs after a profile save succeeds or its failure dialog is
	 * cancelled.
	 */
	private boolean isPostVisibility = false;
	@SuppressLint("NewApi")
	private void setVisibleButton()
	{
		isPostVisibility = true;

		getSupportActivity().invalidateOptionsMenu();
	}

	@SuppressLint("NewApi")
	private void setGoneButton()
	{
		isPostVisibility = false;
		getSupportActivity().invalidateOptionsMenu();

	}


	@Override
	public void onClick(View v) {
		// A focused view is unfocused and the keyboard dismissed first, so opening a dialog or
		// another screen does not leave the soft keyboard showing.
		if(v.isFocused()){
			v.clearFocus();
			InputMethodManager imm = (InputMethodManager)
					v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		String filepath;
		int titleResourceId;
		switch (v.getId()) {
			// These two cases open the same photo dialog as ProfileModifyOnClickListener but leave
			// mProfileUploadMode unchanged.
			case R.id.iv_profile:
				titleResourceId = R.string.text_profile_image;
				filepath = Photo_DialogFragment.OUT_PROFILE_FILEPATH;

				showDialog(titleResourceId, filepath);
				break;
	
			case R.id.iv_profile_background:
				titleResourceId = R.string.text_profile_backgroundimage;
				filepath = Photo_DialogFragment.OUT_POSTING_BASIC_FILEPATH;

				showDialog(titleResourceId, filepath);
				break;

			case R.id.linear_logout :
				logout();
				break;
			case R.id.linear_alert :

				// The flags are reloaded from preferences each time, so checkbox changes dismissed
				// with CANCEL are not carried into the next opening.
				mDialogMultiSelect = PushSettingPreference.restore(getSupportActivity());
				alertdialog = new AlertDialog.Builder(getSupportActivity());
				alertdialog.setTitle("알림 설정");
				alertdialog.setMultiChoiceItems(itemArrayForNotification, mDialogMultiSelect, new DialogInterface.OnMultiChoiceClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						// which is the tapped row's index, matching the same index in
						// mDialogMultiSelect.
						mDialogMultiSelect[which]=isChecked;
					}
				});

				alertdialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setPushOption(mDialogMultiSelect);
						dialog.dismiss();
					}
				});
				alertdialog.setNegativeButton("CANCEL", null);
				alertdialog.show();
				break;

			case R.id.linear_friends:
				// Without a valid session, authorize opens the Facebook login. The same friends
				// request made in the else branch is also issued by
				// FbAPIsAuthListener.onAuthSucceed.
				if (!mFacebook.isSessionValid()) {
					mFacebook.authorize(getSupportActivity(), Constants.permissions,
							0, new LoginDialogListener());
				} else {
					Bundle params = new Bundle();
					params.putString("fields", "name, picture, location");
					// Asks for each friend's name, picture and location; FriendsRequestListener
					// passes the raw reply on to the friends screen.
					mAsyncRunner.request("me/friends", params, new FriendsRequestListener());
				}
				break;

			case R.id.linear_notice : {
				// Notice and FAQ open the same WebViewActivity and differ only in title and page
				// URL.
				Intent intent = new Intent(getSupportActivity(), WebViewActivity.class);
				intent.putExtra("title", getResources().getString(R.string.text_notice) );
				intent.putExtra("url", "http://" + Utils.SERVER_HOST + ":26111/view/notice/notice.asp");
				getSupportActivity().startActivity(intent);
				getSupportActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			}
			case R.id.linear_faq: {
				Intent intent = new Intent(getSupportActivity(), WebViewActivity.class);
				intent.putExtra("title", getResources().getString(R.string.text_faq) );
				intent.putExtra("url", "http://" + Utils.SERVER_HOST + ":26111/view/faq/faq.asp");
				getSupportActivity().startActivity(intent);
				getSupportActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			}
			case R.id.linear_feedback:
				requestFeedBack();
				break;

		}
	}

	/**
	 * Asks for confirmation, then on OK reports the logout to the server on a new thread without
	 * waiting for or checking the reply, and clears the local session. Only if UserSession.clear
	 * returns true are the Facebook session, push registration, stored user info and push
	 * preferences torn down and IntroActivity started with a "logout" extra. If it returns false,
	 * an alert is shown and nothing else changes.
	 */
	private void logout() {
		alertdialog = new AlertDialog.Builder(getSupportActivity());
		alertdialog.setTitle("알림");
		alertdialog.setMessage("로그아웃하시겠습니까?");

		alertdialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				new Thread(new Runnable() {

					@Override
					public void run() {
						String formatURL = String.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=CHK_LOGOUT&MID=%s"
								, cm.getmUserInfo().mid );

						// The reply is ignored, so a failed server call does not stop the local
						// logout below.
						HttpConnect.checkServer(formatURL);
					}
				}).start();
				
				if(UserSession.clear(getSupportActivity()))
				{
					SessionEvents.onLogoutFinish();
					mAsyncRunner.logout(getSupportActivity(),new LogoutRequestListener());
					mGCMMain.doUnRegisterGCM();
					mGCMMain = null;

					ContentManager.getInstance(getSupportActivity()).setUserInfo(null);
					PushSettingPreference.clear(getSupportActivity());
					Intent intent = new Intent();
					intent.setClass(getSupportActivity(),IntroActivity.class);
					intent.putExtra("logout", true);
					getSupportActivity().startActivity(intent);
					// The host activity is finished right after starting the intro screen, so
					// going back does not return to the settings of the signed-out user.
					getSupportActivity().finish();
					getSupportActivity().overridePendingTransition(R.anim.splashfadein,R.anim.splashfadeout);
					Toast.makeText(getSupportActivity(), "로그아웃 되었습니다.", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Util.showAlert(getSupportActivity(), "알림", "로그아웃에 실패하였습니다.");
				}
			}
		});
		alertdialog.setNegativeButton("CANCEL", null);
		alertdialog.show();
	}

	/**
	 * Encodes the flags as one character each in index order, '1' for on and '0' for off, so
	 * {true,false,true,true,true} becomes "10111". A null or empty array gives an empty VIEW
	 * value. The request runs on a new thread. The flags are written to PushSettingPreference only
	 * when the server replies exactly "RESP_003", so any other reply leaves the stored flags
	 * unchanged.
	 */
	protected synchronized void setPushOption(boolean[] dialogMultiSelect) {
		// A final local is needed for the anonymous Runnable to capture the array; it shadows the
		// field of the same name.
		final boolean[] mDialogMultiSelect = dialogMultiSelect;
		StringBuffer pushOptionValues = new StringBuffer();
		if(dialogMultiSelect!=null&&dialogMultiSelect.length!=0)
		{
			for(int i=0;i<dialogMultiSelect.length;i++)
			{
				if(dialogMultiSelect[i])
					pushOptionValues.append("1");
				else
					pushOptionValues.append("0");
			}
		}
		final String formatURL = String.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=UPD_PUSH_OPTION&MID=%s&VIEW=%s", 
				cm.getmUserInfo().mid,pushOptionValues.toString());

		Utils.Log("formatURL = "+formatURL);

		new Thread(new Runnable() {

			@Override
			public void run() {
				final String res = HttpConnect.checkServer(formatURL);

				if("RESP_003".equals(res))
				{
					Utils.Log("res = "+res);

					PushSettingPreference.save(mDialogMultiSelect, getSupportActivity());
				}


			}
		}).start();

	}

	/**
	 * Deletes both shared temp image files, so a new pick starts without leftover files from an
	 * earlier one.
	 */
	private void removeTempFile()
	{
		if(Photo_DialogFragment.profile_file.exists())
			Photo_DialogFragment.profile_file.delete();
		if(Photo_DialogFragment.posting_file_normal.exists())
			Photo_DialogFragment.posting_file_normal.delete();

	}

	/**
	 * Records the target in mTempFilePath and shows Photo_DialogFragment for it. Choosing delete
	 * in that dialog clears mTempFilePath and starts ImageModifyUpLoadTask, which then takes its
	 * reset-to-default branch. getDialog is called before show, so the touch-outside setting
	 * applies only if a dialog already exists at that point.
	 */
	private void showDialog(int titleResourceId, String tempfilepath) {

		removeTempFile();
		mTempFilePath = tempfilepath;
		String title = getResources().getString(titleResourceId);
		Photo_DialogFragment fragment = Photo_DialogFragment.newInstance(mTempFilePath, title, true);

		fragment.setDeleteListener(new Photo_DialogFragment.DeleteListener() {
			@Override
			public void deleteDismiss() {
				mTempFilePath = "";
				ImageModifyUpLoadTask task = new ImageModifyUpLoadTask();
				task.execute();
			}
		});
		Dialog dialog = fragment.getDialog();
		if (dialog != null) {
			dialog.setCanceledOnTouchOutside(false);
		}

		fragment.show(getFragmentManager());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled pick, camera shot or crop leaves everything as it
		// was. mTempFilePath then selects the destination File, and if it matches neither
		// constant, filepath keeps its previous value.
		if (resultCode == Activity.RESULT_OK) {
			if (mTempFilePath.equals(Photo_DialogFragment.OUT_PROFILE_FILEPATH)) {
				filepath = Photo_DialogFragment.profile_file;
			} else if (mTempFilePath.equals(Photo_DialogFragment.OUT_POSTING_BASIC_FILEPATH)) {
				filepath = Photo_DialogFragment.posting_file_normal;
			}
			Bitmap photo = null;
			FileOutputStream fos = null;
			switch (requestCode) {

			case Photo_DialogFragment.PICK_FROM_ALBUM:
			case Photo_DialogFragment.PICK_FROM_CAMERA: {
				
				// The decode target is destination_width wide and 1.5 times as tall; a width of
				// 480 px gives 480×720, and ScalingLogic.FIT scales the image to fit that box.
				int destWidth = getResources().getDimensionPixelSize(R.dimen.destination_width);
				int destHeight = (int) (destWidth * 1.5);
				if (requestCode == Photo_DialogFragment.PICK_FROM_ALBUM) {
					// Gallery picks arrive as a content Uri, and the rotation comes from the
					// MediaStore orientation column. If the scaled decode runs out of memory,
					// DeCodeUtils decodes the image instead and it stays unrotated; any other
					// exception leaves photo null.
					Uri mImageCaptureUri = data.getData();
					try {
						photo = ScalingUtilities.decodeUri(getSupportActivity(), mImageCaptureUri, destWidth,
								destHeight,
								ScalingLogic.FIT);
						int degrees = getOrientation(getSupportActivity(), mImageCaptureUri);

						photo = rotate(photo, degrees);
					} catch (OutOfMemoryError e) {
						photo = DeCodeUtils.decodeUri(getSupportActivity(), mImageCaptureUri);

						Log.e("test", "OutOfMemoryError");
					} catch (Exception e) {
					}
				}
				// Camera shots are already written to filepath, and the rotation comes from that
				// file's EXIF orientation tag.
				if (requestCode == Photo_DialogFragment.PICK_FROM_CAMERA) {
					try {
						photo = ScalingUtilities.decodeFile(filepath, destWidth,
								destHeight,
								ScalingLogic.FIT);

						int degrees = getOrientation(filepath.getPath());
						photo = rotate(photo, degrees);
					} catch (Exception e) {
					}
				}

				// The upright bitmap overwrites filepath as a JPEG at quality 100 so
				// CropImageActivity starts from it. The bitmap is recycled after writing, and the
				// stream is closed in finally even on error.
				if (photo != null) {
					try {
						fos = new FileOutputStream(filepath);
						photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						photo.recycle();
						fos.flush();
					} catch (Exception e) {
						Log.e(TAG, requestCode + " : " + e.toString());
					} finally {
						ScalingUtilities.closeSilently(fos);
					}
					// Profile crops are circular and square (1:1), at least 150×150, with output
					// capped at 420×420. Background crops are 3:2 with a 225×150 minimum and no
					// output cap passed.
					Intent intent = new Intent(getSupportActivity(), CropImageActivity.class);
					if (mTempFilePath.equals(Photo_DialogFragment.OUT_PROFILE_FILEPATH)) {
						intent.putExtra("file", "profile");
						intent.putExtra("circleCrop", true);
						intent.putExtra("original_click", false);
						intent.putExtra("profile_minwidth", 150);
						intent.putExtra("profile_minheight", 150);
						intent.putExtra("profile_maxoutputx",420);
						intent.putExtra("profile_maxoutputy",420);

						intent.putExtra("profile_aspectx", 1);
						intent.putExtra("profile_aspecty", 1);
					} else if (mTempFilePath.equals(Photo_DialogFragment.OUT_POSTING_BASIC_FILEPATH)){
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
			}
			// After cropping, ImageModifyUpLoadTask uploads the file named by mTempFilePath for
			// the mode set by the last image tap.
			case Photo_DialogFragment.CROP_FROM_CAMERA :
				ImageModifyUpLoadTask task = new ImageModifyUpLoadTask();
				task.execute();
				break;
			}
		}
	}

	/**
	 * Rotates about the bitmap centre with filtering; a zero angle or null input returns the input
	 * unchanged. When a new bitmap is created, the input is recycled, so callers must use only the
	 * returned bitmap. If memory runs out, the input is returned unrotated.
	 */
	public Bitmap rotate(Bitmap in, int angle) {
		if (angle != 0 && in != null) {
			Matrix mat = new Matrix();
			mat.setRotate(angle, in.getWidth() / 2F, in.getHeight() / 2F);
			try {
				Bitmap out = Bitmap.createBitmap(in, 0, 0, in.getWidth(), in.getHeight(), mat, true);
				if (in != out) {
					in.recycle();
					in = out;
				}
			} catch (OutOfMemoryError e) {

			}
		}
		return in;
	}

	// 이미지 회전 정보 가져오기
	private int getOrientation(Context context, Uri photoUri) {
		// Reads MediaStore's orientation column for the picked image. Any result other than
		// exactly one row gives 0 degrees, and the cursor is closed in finally on both paths.
		Cursor cursor = context.getContentResolver().query(photoUri,
				new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);

		try {
			if (cursor.getCount() != 1) {
				return 0;
			}

			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}

	// 이미지 회전 정보 가져오기
	private int getOrientation(String path) {

		// Starts at 0 degrees. If the EXIF data cannot be read, the exception is printed and 0 is
		// returned; a missing tag reads as 1, normal orientation, which maps to 0.
		int degree = 0;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(path);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (exif != null) {
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
			if (ori != -1) {
				degree = exifOrientationToDegrees(ori);
			}
		}
		return degree;
	}

	/**
	 * Get the angle the Bitmap is rotated, based on the Exif data
	 *
	 * @param exifOrientation Orientation undertood by exif
	 *
	 * @return the angle the image is rotated
	 */
	public int exifOrientationToDegrees(int exifOrientation) {
		// Only the three pure rotation values give a non-zero angle; normal, undefined and the
		// mirrored or transposed values all give 0, so those images are left as they are.
		int degrees = 0;
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			degrees = 90;
		}
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			degrees = 180;
		}
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			degrees = 270;
		}

		return degrees;
	}

	/**
	 * Sets mProfileUploadMode before opening the dialog (0 for the profile image, 1 for the
	 * background), so the later upload and the delete branch know which image they affect.
	 */
	OnClickListener ProfileModifyOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String filepath;
			int titleResourceId;
			switch (v.getId()) {
				case R.id.iv_profile:
					titleResourceId = R.string.text_profile_image;
					filepath = Photo_DialogFragment.OUT_PROFILE_FILEPATH;
					mProfileUploadMode=  0;

					showDialog(titleResourceId, filepath);
					break;

				case R.id.iv_profile_background:
					titleResourceId = R.string.text_profile_backgroundimage;
					filepath = Photo_DialogFragment.OUT_POSTING_BASIC_FILEPATH;
					mProfileUploadMode=  1;

					showDialog(titleResourceId, filepath);
					break;

			}				
		}
	};



	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Keeps the latest Member, including one refreshed after an upload, across recreation;
		// onCreate reads it back.
		outState.putParcelable(SAVE_MEMBER, mMember);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only a refresh that is still running is cancelled and dropped.
		if(mUserInfoTask!=null && mUserInfoTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			mUserInfoTask.cancel(true);
			mUserInfoTask = null;
		}
		
		// Stops pending image loads for both views; the SessionEvents removals pair with the add
		// calls in onActivityCreated.
		mImageLoader.cancelDisplayTask(iv_profile);
		mImageLoader.cancelDisplayTask(iv_profile_background);
		
		SessionEvents.removeAuthListener(mFbAPIsAuthListener);
		SessionEvents.removeLogoutListener(mFbAPIsAuthListener);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the bitmaps held by both image views when the view hierarchy is torn down.
		RecycleUtils.recursiveRecycle(iv_profile);
		RecycleUtils.recursiveRecycle(iv_profile_background);
	}
	/**
	 * Saves the nickname and description. Cancelling the progress dialog cancels the task, so
	 * under AsyncTask rules onPostExecute is skipped. Replies other than RESP_003 retry
	 * automatically until mServerConnCount reaches 3, which is four attempts in all from a counter
	 * of 0. A dialog then offers a re-request, which resets the counter, or cancel.
	 */
	class ProfileModifyUpLoadTask extends AsyncTask<Void, Void, String> {
		private WebProgressDialog wd;
		private ProfileModifyUpload styleImgUpLoad;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			wd = WebProgressDialog.show(getSupportActivity(), "", "", true, true, null);
			wd.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
			UserInfo userInfo = cm.getmUserInfo();
			String email = userInfo.email;
			String mid = userInfo.mid;
			// Both fields are URL-encoded as UTF-8 before being handed to ProfileModifyUpload;
			// Java always supports UTF-8, so these catch blocks are not reached in practice.
			String nickname = et_userid.getText().toString();
			String description = et_description.getText().toString();
			try {
				description = URLEncoder.encode(description, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			try {
				nickname = URLEncoder.encode(nickname, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			styleImgUpLoad = new ProfileModifyUpload(email, nickname, mid, description);

			Utils.Log((styleImgUpLoad.toString()));
		}

		@Override
		protected String doInBackground(Void... params) {

			final String result = styleImgUpLoad.newSendData();
			return result;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			Utils.Log("result = " + result);
			wd.dismiss();

			// The raw result is mapped by Utils.ServerResponseToastMessage, and the mapped string
			// is what gets compared. On RESP_003 the Member is reloaded from the server and passed
			// to the host, a toast shows, and the options menu is refreshed through
			// setVisibleButton.
			final String message = Utils.ServerResponseToastMessage(getSupportActivity(), result);
			if (message.equals("RESP_003")) {
				mUserInfoTask = new UserInfoAsyncTask(getSupportActivity(), cm.getmUserInfo().mid, new UserInfoDataListener() {
					@Override
					public void userInfoData(Member member) {
						mMember = member;
						passData(mMember);
					}
				});
				mUserInfoTask.execute();
				if(mToast==null)
				{
					mToast  = Toast.makeText(getSupportActivity(), R.string.text_profilemodifySuccess, Toast.LENGTH_SHORT);
				}
				mToast.show();
				setVisibleButton();
			}
			else
			{
				Utils.Log("mServerConnCount = " + mServerConnCount);
				// Traced from 0, failed replies arrive with counts 0, 1 and 2, and each increments
				// the counter and runs the task again. The fourth failure sees 3 and shows the
				// dialog, with the network-failure text replacing the mapped message when no
				// network is available.
				if (mServerConnCount == 3) {
					String text_resource = message;
					if (!NetworkCheck.IsNetworkAvailable(getSupportActivity())) {
						text_resource = getString(R.string.text_NetworkFailed);
					}
					android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getSupportActivity());
					builder.setPositiveButton(R.string.text_re_request, OkListener);
					builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setVisibleButton();
						}
					});
					builder.setMessage(text_resource);
					builder.show();
				}
				else
				{
					mServerConnCount++;
					ProfileModifyUpLoadTask upload = new ProfileModifyUpLoadTask();
					upload.execute();
				}
			}
		}
		/**
		 * A re-request starts over with the counter at 0, giving another full round of automatic
		 * retries.
		 */
		private DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mServerConnCount = 0;
				ProfileModifyUpLoadTask upload = new ProfileModifyUpLoadTask();
				upload.execute();
			}
		};
	}


	/**
	 * Uploads or deletes the profile or background image chosen by mProfileUploadMode, using the
	 * file at mTempFilePath, which is empty after a delete. It follows the same retry and
	 * re-request scheme as ProfileModifyUpLoadTask and shares its counter. It differs in two ways:
	 * it has a separate file-size error branch, and its cancel button does nothing further.
	 */
	private class ImageModifyUpLoadTask extends AsyncTask<Void, Void, String> {
		private WebProgressDialog wd;
		private MyImageModifyUpload styleImgUpLoad;

		private String email;
		private String mid;

		/**
		 * email and mid are read when each task is constructed, so every retry picks up the
		 * current user info again.
		 */
		public ImageModifyUpLoadTask() {
			UserInfo userinfo = cm.getmUserInfo();
			email = userinfo.email;
			mid = userinfo.mid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			wd = WebProgressDialog.show(getSupportActivity(), "", "", true, true, null);
			wd.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});

			// mProfileUploadMode and mTempFilePath are read here, when execute starts, rather than
			// at construction.
			styleImgUpLoad = new MyImageModifyUpload(mProfileUploadMode, email, mid,  mTempFilePath);

			Utils.Log((styleImgUpLoad.toString()));
		}

		@Override
		protected String doInBackground(Void... params) {
			final String result = styleImgUpLoad.newSendData();
			return result;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			Utils.Log("result = " + result);

			wd.dismiss();
			final String message = Utils.ServerResponseToastMessage(getSupportActivity(), result);
			if (message.equals("RESP_003")) {

				// On RESP_003 the new image path is stored in SaveState (aImagePath for the
				// profile, bImagePath for the background), then decoded from disk and shown. The
				// profile bitmap is drawn as a circle and also passed to the host.
				if (mTempFilePath.equals(Photo_DialogFragment.OUT_PROFILE_FILEPATH)) {

					SaveState state = SaveStatePreference.restore(getSupportActivity());
					state.aImagePath = mTempFilePath;
					SaveStatePreference.save(state, getSupportActivity());
					Bitmap croppedBitmap = BitmapFactory.decodeFile(mTempFilePath);
					Utils.circleProfile(getSupportActivity(), iv_profile, croppedBitmap, mMember.powered);
					passData(croppedBitmap);
				} else if (mTempFilePath.equals(Photo_DialogFragment.OUT_POSTING_BASIC_FILEPATH)) {

					SaveState state = SaveStatePreference.restore(getSupportActivity());
					state.bImagePath = mTempFilePath;
					SaveStatePreference.save(state, getSupportActivity());
					Bitmap croppedBitmap = BitmapFactory.decodeFile(mTempFilePath);
					iv_profile_background.setImageBitmap(croppedBitmap);
				}
				else if(TextUtils.isEmpty(mTempFilePath))
				{
					// An empty path means the image was deleted, so the view is reset. Mode 0
					// draws the default profile picture and passes it to the host; mode 1 recycles
					// the background and sets the default background resource.
					switch(mProfileUploadMode)
					{
						case 0:
							BitmapDrawable drawable =
									(BitmapDrawable) getSupportActivity().getResources().getDrawable(
											R.drawable.myfringe_profile_2);
							Bitmap loadedImage = drawable.getBitmap();
							Utils.circleProfile(getSupportActivity(), iv_profile, loadedImage, mMember.powered);
							passData(loadedImage);
							break;
	
						case 1:
							RecycleUtils.recursiveRecycle(iv_profile_background);
							iv_profile_background.setBackgroundResource(
									Utils.emptyProfileBackground());

							break;
					}
				}

				// In every RESP_003 case the Member is refreshed afterwards and the uploaded temp
				// file is deleted; the bitmaps above were decoded before this deletion.
				mUserInfoTask = new UserInfoAsyncTask(getSupportActivity(), cm.getmUserInfo().mid, new UserInfoDataListener() {
					@Override
					public void userInfoData(Member member) {
						mMember = member;
						passData(mMember);
					}
				});
				mUserInfoTask.execute();
				File file = new File(mTempFilePath);
				if (file.exists()) {
					file.delete();
					Utils.Log("file.delete()");
				}
				
			}
			else if(message.equals("CLIENT_RESP_001_FILESIZE"))
			{
				// A file-size rejection shows its own alert and neither retries nor changes the
				// counter.
				Util.showAlert(getSupportActivity(), "", getString(R.string.text_Write_ClientFailed_RESP_001_FILESIZE));
			}
			else
			{
				Utils.Log("mServerConnCount = " + mServerConnCount);
				if (mServerConnCount == 3) {
					String text_resource = message;
					if (!NetworkCheck.IsNetworkAvailable(getSupportActivity())) {
						text_resource = getString(R.string.text_NetworkFailed);
					}
					android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getSupportActivity());
					builder.setPositiveButton(R.string.text_re_request, OkListener);
					builder.setNegativeButton(android.R.string.cancel,null);
					builder.setMessage(text_resource);
					builder.show();
				}
				else
				{
					mServerConnCount++;
					ImageModifyUpLoadTask upload = new ImageModifyUpLoadTask();
					upload.execute();
				}
			}
		}
		/**
		 * Same reset-and-retry as the re-request button of the profile task.
		 */
		private DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mServerConnCount = 0;
				ImageModifyUpLoadTask upload = new ImageModifyUpLoadTask();
				upload.execute();

			}
		};
	}

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		// The host must implement OnDataPass; any other activity fails at attach with a
		// ClassCastException naming it. Both passData overloads rely on dataPasser being set here.
		try {
			dataPasser = (OnDataPass)a;
		} catch (ClassCastException e) {
			throw new ClassCastException(a.toString() + " must implement OnDataPass");
		}
	}

	private void passData(Bitmap bitmap) {
		dataPasser.onDataPass(bitmap);
	}
	private void passData(Member member) {
		dataPasser.onDataPass(member);
	}

	/**
	 * Opens an email composer through ACTION_SENDTO with a mailto Uri. It is prefilled with a
	 * subject and a body listing the app version, manufacturer, model, Android release and the
	 * user's email, ending with a prompt for the user's message.
	 */
	private void requestFeedBack()
	{
		String androidOS = Build.VERSION.RELEASE; 
		String androidModel = Build.MODEL; 
		String androidManufacture = Build.MANUFACTURER;

		Uri uri = Uri.parse("mailto:feedback@mail.example");
		Intent it = new Intent(Intent.ACTION_SENDTO,uri);
		it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.putExtra(Intent.EXTRA_SUBJECT, "[FringeJ 문의사항]"); // 메일 제목

		String emailText = "AppVersion : "+mAppVersion+"\nAndroid\nMANUFACTURER :"+androidManufacture+"\nModel :"+androidModel+"\n" +
				"OS ver : "+androidOS+"\n\n" +
				"ID :"+cm.getmUserInfo().email+"\n\n"+
				"문의 및 건의사항: "; 

		it.putExtra(Intent.EXTRA_TEXT, emailText); 
		getSupportActivity().startActivity(it);
		getSupportActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Handles the friends-list reply from either request path: a successful reply is passed
	 * unparsed to MyFringe_FaceBookFriendsActivity under "API_RESPONSE", and a Facebook error
	 * shows its message in a toast.
	 */
	public class FriendsRequestListener extends BaseRequestListener {

		@Override
		public void onComplete(final String response, final Object state) {
			Intent myIntent = new Intent(getSupportActivity(), MyFringe_FaceBookFriendsActivity.class);
			myIntent.putExtra("API_RESPONSE", response);
			startActivity(myIntent);
			getSupportActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

		public void onFacebookError(FacebookError e) {
			Toast.makeText(getSupportActivity(), "Facebook Error: " + e.getMessage(),	Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Reacts to session events. A successful login immediately requests the friends list with the
	 * same fields as onClick, and a finished logout clears the stored Facebook session; login
	 * failure and logout start are ignored.
	 */
	private class FbAPIsAuthListener implements AuthListener, LogoutListener { 
		public void onAuthSucceed() {
			Bundle params = new Bundle();
			params.putString("fields", "name, picture, location");
			mAsyncRunner.request("me/friends", params, new FriendsRequestListener());
		}

		public void onAuthFail(String error) {

		}

		public void onLogoutBegin() {

		}

		public void onLogoutFinish() {
			SessionStore.clear(getSupportActivity());
		}
	}

}
