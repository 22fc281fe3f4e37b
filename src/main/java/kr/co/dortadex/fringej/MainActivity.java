package kr.co.dortadex.fringej;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import kr.co.dortadex.fringej.background.UserInfoAsyncTask;
import kr.co.dortadex.fringej.dialog.PopupNotice_Dialog;
import kr.co.dortadex.fringej.fragment.GridFragment_AllCard;
import kr.co.dortadex.fringej.fragment.GridFragment_AvsB;
import kr.co.dortadex.fringej.fragment.GridFragment_Fashionwall;
import kr.co.dortadex.fringej.fragment.GridFragment_Freewall;
import kr.co.dortadex.fringej.fragment.GridFragment_Interview;
import kr.co.dortadex.fringej.fragment.GridFragment_Market;
import kr.co.dortadex.fringej.fragment.GridFragment_MyCoordi;
import kr.co.dortadex.fringej.fragment.GridFragment_StreetBest;
import kr.co.dortadex.fringej.fragment.GridFragment_TrendTalk;
import kr.co.dortadex.fringej.fragment.MyFringe_MyProfileFragment;
import kr.co.dortadex.fringej.fragment.OnDataPass;
import kr.co.dortadex.fringej.fragment.SettingFragment;
import kr.co.dortadex.fringej.fragment.WebShoppingFragment;
import kr.co.dortadex.fringej.interfaces.UserInfoDataListener;
import kr.co.dortadex.fringej.model.Member;
import kr.co.dortadex.fringej.util.Utils;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.addon.AddonSlider;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.DrawerLayout;
import org.holoeverywhere.widget.TextView;

/**
 * Main screen after login: a sliding menu (AddonSlider) switches the pages shown in R.id.content,
 * the custom action bar is shared with the pages through its getters, and profile changes made
 * in the pages come back through OnDataPass.
 */
@Activity.Addons(Activity.ADDON_SLIDER)
public class MainActivity extends Activity implements OnDataPass {
	private static final String EXTRA_MEMBER = "member";
	private static final String SAVE_MEMBER = "member";

	private TextView mTv_title;
	private ImageView mIv_writing;
	private ImageView mIv_line2;
	private ImageView mIv_pushhistory;
	private TextView mNotificationBadgeTv;

	private ImageView mIv_menuProfile;
	private TextView mTv_menuNickname;

	private Member mMember;
	private ContentManager cm;
	private PopupNotice_Dialog mPopupNotice;

	private long mBackPressedTime;
	private boolean mWebBackKey;
	/** Set once the state is saved, until the screen is in front again: no page may be committed then. */
	private boolean mStateSaved;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The layout brings its own DrawerLayout, so the addon does not inflate its default one.
		slider().setDrawerLayout((DrawerLayout) findViewById(R.id.slider));

		cm = ContentManager.getInstance(this);

		ActionBar ab = getSupportActionBar();
		ab.setBackgroundDrawable(getResources().getDrawable(R.color.Pistachio_Color));
		View customActionBar = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_main, null);
		customActionBar.findViewById(R.id.iv_menubar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slider().toggle();
			}
		});
		mTv_title = (TextView) customActionBar.findViewById(R.id.tv_title);
		mIv_writing = (ImageView) customActionBar.findViewById(R.id.iv_writing);
		mIv_line2 = (ImageView) customActionBar.findViewById(R.id.line2);
		mIv_pushhistory = (ImageView) customActionBar.findViewById(R.id.iv_pushhistory);
		mNotificationBadgeTv = (TextView) customActionBar.findViewById(R.id.notificationBadgeTv);
		ab.setCustomView(customActionBar);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowCustomEnabled(true);

		mIv_menuProfile = (ImageView) findViewById(R.id.iv_menu_profile);
		mTv_menuNickname = (TextView) findViewById(R.id.tv_menu_nickname);
		int[] menuIds = { R.id.menu_profile, R.id.menu_allcard, R.id.menu_street, R.id.menu_interview,
				R.id.menu_trendtalk, R.id.menu_freewall, R.id.menu_fashionwall, R.id.menu_avsb,
				R.id.menu_mycoordi, R.id.menu_market, R.id.menu_shopping, R.id.menu_setting };
		for (int id : menuIds) {
			findViewById(id).setOnClickListener(mMenuClickListener);
		}

		if (savedInstanceState != null) {
			// The page shown is restored by the fragment manager.
			mMember = savedInstanceState.getParcelable(SAVE_MEMBER);
			setMenuProfile();
		} else {
			handleIntent(getIntent(), true);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent, false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(SAVE_MEMBER, mMember);
		mStateSaved = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mStateSaved = false;
	}

	@Override
	protected void onDestroy() {
		if (mPopupNotice != null && mPopupNotice.isShowing()) {
			mPopupNotice.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Takes the member, shows the notice popup, and opens the page a push names; the first start
	 * without a push opens All Cards.
	 */
	private void handleIntent(Intent intent, boolean first) {
		Member member = intent.getParcelableExtra(EXTRA_MEMBER);
		if (member != null) {
			mMember = member;
		}
		setMenuProfile();

		ArrayList<String> popupImage = intent.getStringArrayListExtra("popupimage");
		if (popupImage != null && !popupImage.isEmpty()) {
			mPopupNotice = new PopupNotice_Dialog(this, popupImage, intent.getStringExtra("link_url"),
					new PopupNotice_Dialog.PopupNoticeDismissListener() {
						@Override
						public void dismiss() {
							mPopupNotice = null;
						}
					});
			mPopupNotice.show();
			// Shown once; a later delivery of the same intent does not show it again.
			intent.removeExtra("popupimage");
		}

		if (!openPushPage(intent) && first) {
			showPage(new GridFragment_AllCard());
		}
	}

	/**
	 * A message push opens my profile, which opens the conversation with the sender; a follow push
	 * opens the follower's profile; comment, like and scrap pushes open the card. Returns whether
	 * a page was put into content.
	 */
	private boolean openPushPage(Intent intent) {
		if (!intent.hasExtra("pushType")) {
			return false;
		}
		if (intent.getBooleanExtra("notiCountClear", false)) {
			GCMIntentService.mNotificationCount = 0;
		}
		int type = intent.getIntExtra("pushType", GCMIntentService.MessageType.NORMAL);
		String pushMid = intent.getStringExtra("pushMid");
		String pushCate = intent.getStringExtra("pushCate");
		String pushCid = intent.getStringExtra("pushCid");
		// Handled once; a later delivery of the same intent does not open the page again.
		intent.removeExtra("pushType");

		boolean shown = false;
		switch (type) {
		case GCMIntentService.MessageType.MESSAGE:
			if (!TextUtils.isEmpty(pushMid)) {
				Bundle args = new Bundle();
				args.putString("pushmid", pushMid);
				args.putString("pushpic", intent.getStringExtra("pushPic"));
				args.putString("pushid", intent.getStringExtra("pushId"));
				args.putString("pushnick", intent.getStringExtra("pushNick"));
				args.putInt("pushpath", intent.getIntExtra("pushPath", 0));
				MyFringe_MyProfileFragment fragment = new MyFringe_MyProfileFragment();
				fragment.setArguments(args);
				showPage(fragment);
				shown = true;
			}
			break;
		case GCMIntentService.MessageType.FOLLOW:
			Utils.userProfileClick(this, pushMid);
			break;
		case GCMIntentService.MessageType.COMMENT:
		case GCMIntentService.MessageType.LIKE:
		case GCMIntentService.MessageType.SCRAP:
			if (!TextUtils.isEmpty(pushCate) && !TextUtils.isEmpty(pushCid)) {
				Intent detail = new Intent(this, ImageDetailActivity_Push.class);
				detail.putExtra("extra_cate", pushCate);
				detail.putExtra("extra_cid", pushCid);
				startActivity(detail);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		}
		return shown;
	}

	private View.OnClickListener mMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.menu_profile:
				showPage(new MyFringe_MyProfileFragment());
				break;
			case R.id.menu_allcard:
				showPage(new GridFragment_AllCard());
				break;
			case R.id.menu_street:
				showPage(new GridFragment_StreetBest());
				break;
			case R.id.menu_interview:
				showPage(new GridFragment_Interview());
				break;
			case R.id.menu_trendtalk:
				showPage(new GridFragment_TrendTalk());
				break;
			case R.id.menu_freewall:
				showPage(new GridFragment_Freewall());
				break;
			case R.id.menu_fashionwall:
				showPage(new GridFragment_Fashionwall());
				break;
			case R.id.menu_avsb:
				showPage(new GridFragment_AvsB());
				break;
			case R.id.menu_mycoordi:
				showPage(new GridFragment_MyCoordi());
				break;
			case R.id.menu_market:
				showPage(new GridFragment_Market());
				break;
			case R.id.menu_shopping:
				showPage(new WebShoppingFragment());
				break;
			case R.id.menu_setting:
				showSetting();
				break;
			}
			// Pages that set no title of their own (the shop) keep the menu's label.
			if (v instanceof android.widget.TextView) {
				mTv_title.setText(((android.widget.TextView) v).getText());
			}
		}
	};

	/** SettingFragment needs the member; it is fetched first if no screen handed it over. */
	private void showSetting() {
		if (mMember != null) {
			Bundle args = new Bundle();
			args.putParcelable(EXTRA_MEMBER, mMember);
			SettingFragment fragment = new SettingFragment();
			fragment.setArguments(args);
			showPage(fragment);
		} else if (cm.getmUserInfo() != null) {
			new UserInfoAsyncTask(this, cm.getmUserInfo().mid, new UserInfoDataListener() {
				@Override
				public void userInfoData(Member m) {
					if (m != null) {
						mMember = m;
						setMenuProfile();
						// The user may have left while the member was fetched.
						if (!mStateSaved && !isFinishing()) {
							showSetting();
						}
					}
				}
			}).execute();
		}
	}

	private void showPage(Fragment fragment) {
		// The new page sets up the bar in onActivityCreated; what it leaves alone starts cleared.
		mTv_title.setText("");
		mIv_writing.setVisibility(View.GONE);
		mIv_writing.setOnClickListener(null);
		mIv_pushhistory.setVisibility(View.GONE);
		mNotificationBadgeTv.setVisibility(View.GONE);

		FragmentManager fm = getSupportFragmentManager();
		while (fm.popBackStackImmediate()) {
			fm.executePendingTransactions();
		}
		FragmentTransaction ft = fm.beginTransaction();
		// My profile keeps its tab page in this manager, inside its own view; it goes with it.
		Fragment tab = fm.findFragmentById(R.id.linear_tabfragment);
		if (tab != null) {
			ft.remove(tab);
		}
		ft.replace(R.id.content, fragment).commit();
		slider().openContentView();
	}

	private Fragment getContentFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private AddonSlider.AddonSliderA slider() {
		return addon(AddonSlider.class);
	}

	private void setMenuProfile() {
		if (mMember == null) {
			return;
		}
		mTv_menuNickname.setText(Utils.getNickName(mMember.usernickname, mMember.userid));
		DisplayImageOptions profileOptions = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(this, Utils.userProfilePoweredColor(mMember.powered), 4))
				.showStubImage(R.drawable.myfringe_profile_2)
				.showImageForEmptyUri(R.drawable.myfringe_profile_2)
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
		ImageLoader.getInstance().displayImage(mMember.pic, mIv_menuProfile, profileOptions);
	}

	/** A new profile picture (SettingFragment, MyFringe_MyProfileFragment) goes to the menu. */
	@Override
	public void onDataPass(Bitmap data) {
		if (data != null) {
			new RoundedBitmapDisplayer(this, Utils.userProfilePoweredColor(mMember != null ? mMember.powered : null), 4)
					.display(data, mIv_menuProfile);
		}
	}

	/** The changed member is kept for the next Settings page and its nickname shown in the menu. */
	@Override
	public void onDataPass(Member data) {
		if (data != null) {
			mMember = data;
			mTv_menuNickname.setText(Utils.getNickName(mMember.usernickname, mMember.userid));
		}
	}

	/**
	 * Results of activities started by a fragment (request code with the fragment's index in the
	 * upper bits) were already handed to it by the fragment manager; the others, such as the camera
	 * and gallery that Photo_DialogFragment starts on this activity, go to the page shown.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode >> 16) == 0) {
			Fragment fragment = getContentFragment();
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// WebShoppingFragment passes back a back key it could not use (no page history left).
		if (mWebBackKey && keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Back steps through the shop's page history, then closes the push panel of my profile, then
	 * the menu; at last a second press within 2 seconds leaves.
	 */
	@Override
	public void onBackPressed() {
		Fragment fragment = getContentFragment();
		if (fragment instanceof WebShoppingFragment) {
			mWebBackKey = true;
			boolean handled = ((WebShoppingFragment) fragment).onKeyDown(KeyEvent.KEYCODE_BACK,
					new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			mWebBackKey = false;
			if (handled) {
				return;
			}
		}
		if (fragment instanceof MyFringe_MyProfileFragment
				&& ((MyFringe_MyProfileFragment) fragment).isPushLayoutVisible()) {
			((MyFringe_MyProfileFragment) fragment).setPushLayoutGone();
			return;
		}
		View menu = slider().getLeftView();
		if (menu != null && slider().isDrawerVisible(menu)) {
			slider().openContentView();
			return;
		}
		long now = System.currentTimeMillis();
		if (now - mBackPressedTime <= 2000) {
			finish();
		} else {
			mBackPressedTime = now;
			Toast.makeText(getApplicationContext(), getString(R.string.text_BackPressed_Exit), Toast.LENGTH_SHORT).show();
		}
	}

	public TextView getActionBar_TvTitle() {
		return mTv_title;
	}

	public ImageView getActionBar_IvWriting() {
		return mIv_writing;
	}

	public ImageView getActionBar_IvLine2() {
		return mIv_line2;
	}

	public ImageView getActionBar_Iv_pushhistory() {
		return mIv_pushhistory;
	}

	public TextView getActionBar_mNotificationBadgeTv() {
		return mNotificationBadgeTv;
	}
}
