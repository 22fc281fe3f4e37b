/*
 * Lists the follow entries for one user, fetched from a server through ContentManager and shown in
 * a ListView. onCreate sets up a back-only action bar and reads from the Intent a user id, a
 * "cross" value and a follow-button visibility flag. It then either restores a previously saved
 * list or posts a FollowAsyncTask. The task loads the list off the main thread and copies it into
 * mMyFollowList, the same list object the adapter holds, so bindAdapter creates the adapter once
 * and afterwards only notifies it. The list is saved across activity recreation, and the adapter
 * is recycled on destroy.
 */
package kr.co.dortadex.fringej;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;

import java.util.ArrayList;

import kr.co.dortadex.fringej.adapter.MyFringe_FollowAdapter;
import kr.co.dortadex.fringej.model.MyFollow;
import kr.co.dortadex.fringej.sax.MyFringeFollowXMLHandler;
import kr.co.dortadex.fringej.util.NetworkCheck;
import kr.co.dortadex.fringej.util.Utils;
import kr.co.dortadex.fringej.widget.WebProgressDialog;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.TextView;

public class MyFringe_FollowActivity extends Activity {
	/**
	 * Intent extra keys: the user id key is private, while the other two are public.
	 */
	private static final String EXTRA_MID = "usermid";

	public static final String EXTRA_CROSS = "cross";

	public static final String EXTRA_VISIBILITY_FOLLOWBTN = "visivilityfollowbtn";

	/**
	 * Bundle key under which the loaded list is kept across activity recreation.
	 */
	private static final String SAVE_FOLLOWLIST = "savelist";
	private static final String TAG = "MyFringe_FollowActivity";

	private ContentManager cm;

	// intent data
	private String mid;
	private String direct_cross;
	private int visibilityFollowBtn;

	// save data
	private ArrayList<MyFollow> mMyFollowList = new ArrayList<MyFollow>();

	// ui
	private ListView listView;
	private MyFringe_FollowAdapter adapter;

	// device
	private DisplayMetrics mDisplayMetrics;

	// lock
	private boolean mLockListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDisplayMetrics = Utils.getDisplayMetrics(this);

		ActionBar ab = getSupportActionBar();

		ab.setBackgroundDrawable(getResources().getDrawable(R.color.Pistachio_Color));
		
		View customNav = LayoutInflater.from(this).inflate(
				R.layout.custom_actionbar_default, null);
		
		customNav.findViewById(R.id.iv_menubar).setVisibility(View.GONE);
		customNav.findViewById(R.id.iv_writing).setVisibility(View.GONE);
		customNav.findViewById(R.id.line1).setVisibility(View.GONE);
		customNav.findViewById(R.id.line2).setVisibility(View.GONE);
		ImageView iv_back = (ImageView) customNav
				.findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		customNav.findViewById(R.id.iv_pushhistory).setVisibility(View.GONE);
		customNav.findViewById(R.id.notificationBadgeTv).setVisibility(View.GONE);
		
		(((TextView)customNav.findViewById(R.id.tv_title))).setText(R.string.text_follow_seefriends);
		ab.setCustomView(customNav);

		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowCustomEnabled(true);

		setContentView(R.layout.fringej_followlist_view);

		listView = (ListView) findViewById(R.id.followlist);

		cm = ContentManager.getInstance(this);

		mid = getIntent().getStringExtra(EXTRA_MID);
		direct_cross = getIntent().getStringExtra(EXTRA_CROSS);
		// Defaults to 0 when the extra is absent, and the value is passed unchanged to the
		// adapter.
		visibilityFollowBtn = getIntent().getIntExtra(
				EXTRA_VISIBILITY_FOLLOWBTN, 0);

		// A non-empty saved list avoids a server round trip, while an empty saved list falls
		// through to the else branch and reloads.
		if (savedInstanceState != null
				&& !savedInstanceState.getParcelableArrayList(SAVE_FOLLOWLIST).isEmpty()) {
			ArrayList<MyFollow> tempList = savedInstanceState
					.getParcelableArrayList(SAVE_FOLLOWLIST);

			mMyFollowList.clear();
			mMyFollowList.addAll(tempList);

			bindAdapter(mMyFollowList);
		} else {
			// Posting defers the task until onCreate has returned, so it starts from the main
			// thread's message queue.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					new FollowAsyncTask().execute();

				}
			});
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList(SAVE_FOLLOWLIST, mMyFollowList);
	}

	/**
	 * The parameter shadows the field but is the same list at both call sites. An empty list does
	 * nothing, so no adapter is created and the list view stays empty. The first non-empty list
	 * creates the adapter, and later ones only notify it.
	 */
	private void bindAdapter(ArrayList<MyFollow> mMyFollowList) {
		if (mMyFollowList.size() != 0) {
			if (adapter == null) {
				adapter = new MyFringe_FollowAdapter(this,
						cm.getmUserInfo().mid, mMyFollowList,
						mDisplayMetrics.widthPixels,
						mDisplayMetrics.heightPixels, visibilityFollowBtn);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		// Result is set before super.onBackPressed, which starts finishing.
		setResult(Activity.RESULT_OK);
		super.onBackPressed();

		finish();

		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Releases adapter resources and drops the reference. The null check covers the case where
		// no non-empty list ever arrived.
		if (adapter != null) {
			adapter.recycle();
			adapter = null;
		}

		System.gc();
	}

	private class FollowAsyncTask extends AsyncTask<Void, Void, Void> {
		private WebProgressDialog wd;

		MyFringeFollowXMLHandler handler;
		ArrayList<MyFollow> tempList;

		@Override
		protected void onPreExecute() {
			wd = WebProgressDialog.show(MyFringe_FollowActivity.this, "", "",
					true, true, null);
			// Cancelling the progress dialog cancels the task with interruption. AsyncTask then
			// skips onPostExecute, so the current list is left untouched.
			wd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});

			mLockListView = true;
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Runs on a worker thread. The result is stored in a field and read back in
			// onPostExecute on the main thread, where null signals a failed load.
			handler = cm.getMyFringeFollowThumbnailListFromServer(mid,
					direct_cross);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			wd.dismiss();

			if (handler != null) {
				tempList = handler.getmMyFollowList();

				mMyFollowList.clear();
				mMyFollowList.addAll(tempList);

				bindAdapter(mMyFollowList);
			} else {
				// On failure, a missing network gets the network error toast and anything else
				// gets the server failure toast. Duration 0 is Toast.LENGTH_SHORT, and the
				// existing list is kept.
				if (!NetworkCheck.IsNetworkAvailable(getApplicationContext())) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.text_NetworkFailed), 0).show();
				} else {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.text_Write_ServerFailed_RESP_004),
							0).show();
				}

			}

			mLockListView = false;
		}
	}
}
