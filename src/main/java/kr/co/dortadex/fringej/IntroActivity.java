/*
 * Entry screen with sign-up and login buttons over a GridFragment_StreetBest, which gets an
 * "intro" argument and fills the content area. If the saved auto-login flag is off, onCreate
 * restores the stored Facebook session, logs it out and clears the push settings. Sign-up runs for
 * a result, and a successful result is forwarded to LoginActivity along with this screen's popup
 * extras. Back pops fragments first and exits only on a second press within 2 seconds. A static
 * field exposes the live instance.
 */
package kr.co.dortadex.fringej;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.flurry.android.FlurryAgent;

import java.util.Calendar;

import kr.co.dortadex.fringej.fb.LogoutRequestListener;
import kr.co.dortadex.fringej.fb.SessionEvents;
import kr.co.dortadex.fringej.fb.SessionStore;
import kr.co.dortadex.fringej.fragment.GridFragment_StreetBest;
import kr.co.dortadex.fringej.model.PushSettingPreference;
import kr.co.dortadex.fringej.model.UserSession;
import kr.co.dortadex.fringej.util.Utils;

import org.holoeverywhere.app.Activity;

public class IntroActivity extends Activity {
	private static final String TAG = "IntroActivity";

	private ImageView iv_signup;
	private ImageView iv_login;

	private boolean                mBackKeyPressed;
	private long                   mCurrTimeInMillis;
	private static final int REQUESTCODE_SIGNUP_SUCCESS = 1000;

	// facebook
	private Facebook mFacebook;
	private AsyncFacebookRunner mAsyncRunner;
	private FbAPIsLogoutListener mFbAPIsLogoutListener;

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this instance, so a
	 * newer instance's reference is not wiped.
	 */
	public static IntroActivity mIntroActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro2);
		mIntroActivity = this;

		Utils.Log("UserSession.loginflag_restore(FringeJActivity.this) = " + UserSession.loginflag_restore(IntroActivity.this));
		boolean ischeck_autologin = UserSession.loginflag_restore(IntroActivity.this);
		// Runs only when auto-login is off: any stored Facebook session is ended and push settings
		// are reset.
		if(!ischeck_autologin){
			// LOGOUT
			mFacebook   = new Facebook("YOUR_FACEBOOK_APP_ID");
			mAsyncRunner = new AsyncFacebookRunner(mFacebook);
			SessionStore.restore(mFacebook, this);
			mFbAPIsLogoutListener = new FbAPIsLogoutListener();
			// The listener clears SessionStore when logout finishes and is removed again in
			// onDestroy.
			SessionEvents.addLogoutListener(mFbAPIsLogoutListener);
			if (mFacebook.isSessionValid()) {
				// Announces the end of logout through SessionEvents, where the listener above is
				// registered, and then sends the logout request asynchronously.
				SessionEvents.onLogoutFinish();
				mAsyncRunner.logout(IntroActivity.this, new LogoutRequestListener());
			}

			//푸쉬 설정 UI 초기화.
				PushSettingPreference.clear(IntroActivity.this);
		}

		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();

		iv_signup = (ImageView) findViewById(R.id.iv_signup);
		iv_login  = (ImageView) findViewById(R.id.iv_login);

		iv_signup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reuses the launching intent, so its extras carry over to SignUpActivity along
				// with "join".
				Intent intent = getIntent();
				intent.setClass(IntroActivity.this, SignUpActivity.class);
				intent.putExtra("join", "0");
				startActivityForResult(intent, REQUESTCODE_SIGNUP_SUCCESS);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		iv_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				intent.setClass(IntroActivity.this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		FragmentManager fm = getSupportFragmentManager();
		// Empties the fragment back stack so that only the fragment added below remains.
		while (fm.popBackStackImmediate()) {
			fm.executePendingTransactions();
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.splashfadein, R.anim.splashfadeout); 
		GridFragment_StreetBest fragment = new GridFragment_StreetBest();
		Bundle bundle = new Bundle();
		bundle.putBoolean("intro", true);
		fragment.setArguments(bundle);
		ft.replace(R.id.content, fragment);
		ft.commit();
		// Runs the replace transaction right away instead of waiting for the main thread.
		fm.executePendingTransactions();	    
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Utils.Log("onSaveInstanceState");
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
        // Back pops a fragment if one is stacked; the exit logic runs only on an empty stack.
        // Example: a first press at t=0 shows the toast and schedules a flag reset at 2000 ms. A
        // second press at 1500 ms finishes the activity. After the reset, a press starts over.
        if(!getSupportFragmentManager().popBackStackImmediate()){
            if(!mBackKeyPressed){
            	mBackKeyPressed = true;
            	mCurrTimeInMillis = Calendar.getInstance().getTimeInMillis();
        		Toast toast_back = Toast.makeText(getApplicationContext(), getString(R.string.text_BackPressed_Exit), Toast.LENGTH_SHORT);
        		toast_back.show();
            	mBackHandler.sendEmptyMessageDelayed(0, 2000);	
            }else{
            	mBackKeyPressed = false;
            	if (Calendar.getInstance().getTimeInMillis() <= (mCurrTimeInMillis + 2000)) {
            		finish();				
            	}
            }
        }	
	}
	/**
	 * Message 0 clears the first-press flag after the 2-second window.
	 */
	public Handler mBackHandler	= new Handler() {							
		@Override
		public void handleMessage(Message msg) {							
			switch (msg.what) {	
				case 0:
					mBackKeyPressed = false;	
					break;
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		FlurryAgent.onEndSession(this);
		if (mIntroActivity == this) {
			mIntroActivity = null;
		}

		// facebook Logout Listener 제거
		SessionEvents.removeLogoutListener(mFbAPIsLogoutListener);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results are handled; other results are ignored.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case REQUESTCODE_SIGNUP_SUCCESS:
				// request success 일 경우 loginactivity 로 보낸다.
				if(data != null){
					Intent intent = data;
					intent.putExtra("popupimage", getIntent().getStringArrayListExtra("popupimage"));
					intent.putExtra("link_url", getIntent().getStringExtra("link_url"));
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
				}
				break;
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Utils.FlurryEventLog("Fringe3 IntroActivity");
	}

	/**
	 * Shows a toast when logout begins and clears the stored session when it finishes.
	 */
	private class FbAPIsLogoutListener implements SessionEvents.LogoutListener {
		@Override
		public void onLogoutBegin() {
			Toast.makeText(IntroActivity.this.getApplicationContext(), "Logging out...", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onLogoutFinish() {
			SessionStore.clear(IntroActivity.this);
		}
	}

}
