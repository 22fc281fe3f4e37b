/*
 * Shows a guide screen of profile icons in three groups (badges, levels and specialist abilities),
 * and lets the user tap any icon to see a larger popup image. onCreate builds a custom action bar
 * with only a back arrow and a title, then looks up the eighteen icon views and attaches one
 * shared click listener to them. It then reads the user's level and two integer code lists from
 * the launching Intent and swaps in the earned drawable for each matching icon. Icons with no
 * match keep the image the layout gives them. The click listener maps the tapped view's id to a
 * popup drawable and opens it in an ImageDialog, and going back plays a slide-right transition.
 */
package kr.co.dortadex.fringej;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;

import java.util.ArrayList;

import kr.co.dortadex.fringej.dialog.ImageDialog;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;

public class MyFringeJ_IconGuideActivity extends Activity {
	LinearLayout linear_badge;
	LinearLayout linear_level;
	LinearLayout linear_specialist;

	ImageView iv_badge_boss;
	ImageView iv_badge_photo;
	ImageView iv_badge_fashion;

	ImageView iv_level_bebe;
	ImageView iv_level_leader;
	ImageView iv_level_mania;
	ImageView iv_level_star;

	ImageView iv_specialist_cap;
	ImageView iv_specialist_accessory;
	ImageView iv_specialist_sunglass;
	ImageView iv_specialist_clock;
	ImageView iv_specialist_model;
	ImageView iv_specialist_clothes;
	ImageView iv_specialist_sneakers;
	ImageView iv_specialist_shoes;
	ImageView iv_specialist_bag;
	ImageView iv_specialist_tatoo;
	ImageView iv_specialist_fashiongod;

	/**
	 * Badge codes from the "powered" extra: 1, 2 and 3 select the boss, fashion and photo badge
	 * images, and any other value is ignored.
	 */
	private ArrayList<Integer> mBadgeList;
	/**
	 * Level read from the "level" string extra; -1 leaves every level icon unchanged.
	 */
	private int mLevel;
	/**
	 * Ability codes from the "ability" extra, 1 to 11, one per specialist icon.
	 */
	private ArrayList<Integer> mSpecialList;
	/**
	 * The most recent popup; it is replaced on each tap, so only the last dialog is referenced
	 * here.
	 */
	private ImageDialog imd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or those lookups return
		// null.
		setContentView(R.layout.activity_icon_guide);

		ActionBar ab = getSupportActionBar();
		
		ab.setBackgroundDrawable(getResources().getDrawable(R.color.Pistachio_Color));
		
		// Inflates the shared action bar layout, then hides every control in it except the back
		// arrow and the title.
		View customNav = LayoutInflater.from(this).inflate(
				R.layout.custom_actionbar_default, null);
		
		customNav.findViewById(R.id.iv_menubar).setVisibility(View.GONE);
		customNav.findViewById(R.id.iv_writing).setVisibility(View.GONE);
		customNav.findViewById(R.id.line1).setVisibility(View.GONE);
		customNav.findViewById(R.id.line2).setVisibility(View.GONE);
		ImageView iv_back = (ImageView) customNav
				.findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		// The back arrow goes through onBackPressed, so it gets the same exit animation as the
		// hardware back key.
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		customNav.findViewById(R.id.iv_pushhistory).setVisibility(View.GONE);
		customNav.findViewById(R.id.notificationBadgeTv).setVisibility(View.GONE);
		(((TextView)customNav.findViewById(R.id.tv_title))).setText(R.string.text_profile_iconmanagement);
		ab.setCustomView(customNav);

		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		// Custom view display must be enabled for the view set above to appear, and the home icon
		// and default title are turned off.
		ab.setDisplayShowCustomEnabled(true);

		linear_badge = (LinearLayout) findViewById(R.id.linear_badge);
		linear_level = (LinearLayout) findViewById(R.id.linear_level);
		linear_specialist = (LinearLayout) findViewById(R.id.linear_specialist);

		iv_badge_boss = (ImageView) findViewById(R.id.iv_badge_boss);
		iv_badge_photo = (ImageView) findViewById(R.id.iv_badge_photo);
		iv_badge_fashion = (ImageView) findViewById(R.id.iv_badge_fashion);

		iv_level_bebe = (ImageView) findViewById(R.id.iv_level_bebe);
		iv_level_leader = (ImageView) findViewById(R.id.iv_level_leader);
		iv_level_mania = (ImageView) findViewById(R.id.iv_level_mania);
		iv_level_star = (ImageView) findViewById(R.id.iv_level_star);

		iv_specialist_cap = (ImageView) findViewById(R.id.iv_specialist_cap);
		iv_specialist_accessory = (ImageView) findViewById(R.id.iv_specialist_accessory);
		iv_specialist_sunglass = (ImageView) findViewById(R.id.iv_specialist_sunglass);
		iv_specialist_clock = (ImageView) findViewById(R.id.iv_specialist_clock);
		iv_specialist_model = (ImageView) findViewById(R.id.iv_specialist_model);
		iv_specialist_clothes = (ImageView) findViewById(R.id.iv_specialist_clothes);
		iv_specialist_sneakers = (ImageView) findViewById(R.id.iv_specialist_sneakers);
		iv_specialist_shoes = (ImageView) findViewById(R.id.iv_specialist_shoes);
		iv_specialist_bag = (ImageView) findViewById(R.id.iv_specialist_bag);
		iv_specialist_tatoo = (ImageView) findViewById(R.id.iv_specialist_tatoo);
		iv_specialist_fashiongod = (ImageView) findViewById(R.id.iv_specialist_fashiongod);

		// One listener serves all eighteen icons and tells them apart by view id.
		// mIconClickListener is a field initializer, so it already exists when onCreate runs.
		iv_badge_boss.setOnClickListener(mIconClickListener);
		iv_badge_photo.setOnClickListener(mIconClickListener);
		iv_badge_fashion.setOnClickListener(mIconClickListener);

		iv_level_bebe.setOnClickListener(mIconClickListener);
		iv_level_leader.setOnClickListener(mIconClickListener);
		iv_level_mania.setOnClickListener(mIconClickListener);
		iv_level_star.setOnClickListener(mIconClickListener);

		iv_specialist_cap.setOnClickListener(mIconClickListener);
		iv_specialist_accessory.setOnClickListener(mIconClickListener);
		iv_specialist_sunglass.setOnClickListener(mIconClickListener);
		iv_specialist_clock.setOnClickListener(mIconClickListener);
		iv_specialist_model.setOnClickListener(mIconClickListener);
		iv_specialist_clothes.setOnClickListener(mIconClickListener);
		iv_specialist_sneakers.setOnClickListener(mIconClickListener);
		iv_specialist_shoes.setOnClickListener(mIconClickListener);
		iv_specialist_bag.setOnClickListener(mIconClickListener);
		iv_specialist_tatoo.setOnClickListener(mIconClickListener);
		iv_specialist_fashiongod.setOnClickListener(mIconClickListener);

		Intent intent = getIntent();
		// Either list extra may be absent, and the null checks below cover that case.
		mBadgeList = intent.getIntegerArrayListExtra("powered");
		// The caller must pass "level" as a numeric string, because parseInt throws
		// NumberFormatException on null or non-numeric text.
		mLevel = Integer.parseInt(intent.getStringExtra("level"));
		mSpecialList = intent.getIntegerArrayListExtra("ability");

		// Only one level icon is changed. For example, level 3 falls through cases 2 and 3 into
		// case 4 and sets the mania icon. Level 1 gives star, 5 to 7 give leader, and 0, 8 or any
		// other value besides -1 gives bebe.
		if (mLevel != -1) {
			switch (mLevel) {
			case 1:
				iv_level_star.setImageResource(R.drawable.icon_level_fringe_star);
				break;
			case 2:
			case 3:
			case 4:
				iv_level_mania.setImageResource(R.drawable.icon_level_mania);
				break;
			case 5:
			case 6:
			case 7:
				iv_level_leader
						.setImageResource(R.drawable.icon_level_fringe_leader);
				break;
			default:
				iv_level_bebe.setImageResource(R.drawable.icon_level_fringe_bebe);
				break;
			}
		}
		// Each listed badge code lights up its icon. A duplicate code just sets the same image
		// again, and an unknown code falls through the switch with no effect.
		if (mBadgeList != null && mBadgeList.size() != 0) {
			for (Integer badge : mBadgeList) {
				switch (badge) {
				case 1:
					iv_badge_boss.setImageResource(R.drawable.icon_armband_boss);
					break;
				case 2:
					iv_badge_fashion.setImageResource(R.drawable.icon_armband_fashion_king);
					break;
				case 3:
					iv_badge_photo.setImageResource(R.drawable.icon_author_photo);
					break;
				}
			}
		}
		// Abilities use the same scheme: code n from 1 to 11 picks the nth specialist icon in the
		// order cap, accessory, sunglass, clock, model, clothes, sneakers, shoes, bag, tatoo,
		// fashiongod.
		if (mSpecialList != null && mSpecialList.size() != 0) {
			for (Integer specialist : mSpecialList) {
				switch (specialist) {
				case 1:
					iv_specialist_cap
							.setImageResource(R.drawable.icon_master_cap);
					break;
				case 2:
					iv_specialist_accessory
							.setImageResource(R.drawable.icon_master_accessory);
					break;
				case 3:
					iv_specialist_sunglass
							.setImageResource(R.drawable.icon_master_sunglass);
					break;
				case 4:
					iv_specialist_clock
							.setImageResource(R.drawable.icon_master_clock);
					break;
				case 5:
					iv_specialist_model
							.setImageResource(R.drawable.icon_master_model);
					break;
				case 6:
					iv_specialist_clothes
							.setImageResource(R.drawable.icon_master_clothes);
					break;
				case 7:
					iv_specialist_sneakers
							.setImageResource(R.drawable.icon_master_sneakers);
					break;
				case 8:
					iv_specialist_shoes
							.setImageResource(R.drawable.icon_master_shoes);
					break;
				case 9:
					iv_specialist_bag
							.setImageResource(R.drawable.icon_master_bag);
					break;
				case 10:
					iv_specialist_tatoo
							.setImageResource(R.drawable.icon_master_tatoo);
					break;
				case 11:
					iv_specialist_fashiongod
							.setImageResource(R.drawable.icon_master_fashion_god);
					break;
				}
			}
		}

	}

	// shows the popup image matching the tapped icon
	View.OnClickListener mIconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Stays 0 if the id matches no case. All eighteen registered icons are covered, so
			// this only happens if the listener is attached to some other view.
			int resourceId = 0;

			// The popup depends only on which icon was tapped, not on whether the user has earned
			// it.
			switch (v.getId()) {
			case R.id.iv_badge_boss:
				resourceId = R.drawable.icon_boss_popup;
				break;
			case R.id.iv_badge_photo:
				resourceId = R.drawable.icon_photo_popup;
				break;
			case R.id.iv_badge_fashion:
				resourceId = R.drawable.icon_fashion_king_popup;
				break;
			case R.id.iv_level_bebe:
				resourceId = R.drawable.icon_bebe_popup;
				break;
			case R.id.iv_level_leader:
				resourceId = R.drawable.icon_leader_popup;
				break;
			case R.id.iv_level_mania:
				resourceId = R.drawable.icon_mania_popup;
				break;
			case R.id.iv_level_star:
				resourceId = R.drawable.icon_star_popup;
				break;
			case R.id.iv_specialist_cap:
				resourceId = R.drawable.icon_cap_popup;
				break;
			case R.id.iv_specialist_accessory:
				resourceId = R.drawable.icon_accessory_popup;
				break;
			case R.id.iv_specialist_sunglass:
				resourceId = R.drawable.icon_sunglass_popup;
				break;
			case R.id.iv_specialist_clock:
				resourceId = R.drawable.icon_clock_popup;
				break;
			case R.id.iv_specialist_model:
				resourceId = R.drawable.icon_model_popup;
				break;
			case R.id.iv_specialist_bag:
				resourceId = R.drawable.icon_bag_popup;
				break;
			case R.id.iv_specialist_sneakers:
				resourceId = R.drawable.icon_sneakers_popup;
				break;
			case R.id.iv_specialist_shoes:
				resourceId = R.drawable.icon_shoes_popup;
				break;
			case R.id.iv_specialist_clothes:
				resourceId = R.drawable.icon_clothes_popup;
				break;
			case R.id.iv_specialist_tatoo:
				resourceId = R.drawable.icon_tatoo_popup;
				break;
			case R.id.iv_specialist_fashiongod:
				resourceId = R.drawable.icon_fashion_god_popup;
				break;
			}

			// A fresh dialog is built on every tap, and the image is set before show so the dialog
			// appears with it.
			imd = new ImageDialog(MyFringeJ_IconGuideActivity.this, null,
					null, 0, 0);
			imd.setImageData(resourceId);
			imd.show();
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applied after super.onBackPressed starts finishing, so this slide-right animation
		// replaces the default exit animation.
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}

}
