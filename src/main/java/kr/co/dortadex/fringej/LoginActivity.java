/*
 * Runs the login screen for two account kinds: email/password and Facebook. Button taps go through
 * onClickListener to sendServerRequest, which checks input, builds a Member.jsp query and runs it
 * through RequestAsyncTask with a LoginPostexcuteListener. On success that listener registers for
 * push, updates the push option, saves the session and starts UserInfoAsyncTask, whose parsed
 * Member goes to sendServerSuccess to open MainActivity. Facebook logins first fetch the user's id
 * and email with a Graph "me" request, then reuse the same server path with the id as password.
 * Both server steps share mServerConnCount for silent retries, and flagKeyboardSynchronized keeps
 * error-label fades from overlapping.
 */
package kr.co.dortadex.fringej;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.util.regex.Pattern;

import kr.co.dortadex.fringej.fb.BaseRequestListener;
import kr.co.dortadex.fringej.fb.Constants;
import kr.co.dortadex.fringej.fb.LoginDialogListener;
import kr.co.dortadex.fringej.fb.SessionEvents;
import kr.co.dortadex.fringej.fb.SessionStore;
import kr.co.dortadex.fringej.fb.Utility;
import kr.co.dortadex.fringej.gcm.GCMMain;
import kr.co.dortadex.fringej.model.Member;
import kr.co.dortadex.fringej.model.PushSettingPreference;
import kr.co.dortadex.fringej.model.UserInfo;
import kr.co.dortadex.fringej.model.UserSession;
import kr.co.dortadex.fringej.sax.UserInfoXMLHandler;
import kr.co.dortadex.fringej.util.HttpConnect;
import kr.co.dortadex.fringej.util.NetworkCheck;
import kr.co.dortadex.fringej.util.RequestAsyncTask;
import kr.co.dortadex.fringej.util.Utils;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.TextView;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class LoginActivity extends Activity {
	protected static final String TAG = "LoginPopup_DialogFragment";

	private AsyncFacebookRunner mAsyncRunner;
	private Facebook mFacebook;
	/**
	 * Kept in a field so that onDestroy and UserRequestListener can unregister the same instance
	 * that onCreate registers with SessionEvents.
	 */
	private FbAPIsAuthListener mFbAPIsAuthListener;
	/**
	 * Created in onCreate; the Facebook response is posted through it so that sendServerRequest
	 * runs on the thread that created the activity.
	 */
	private Handler mHandler;
	private ContentManager cm;
	private ProgressBar mProg;
	/**
	 * Counts silent retries after failed server calls. The login listener and UserInfoAsyncTask
	 * both retry while it is below 3 and show a re-request dialog once it reaches 3. Only those
	 * dialogs' re-request buttons set it back to 0.
	 */
	private int mServerConnCount;

	private EditText et_email;
	private EditText et_password;
	private Button btn_fringej_login;
	private Button btn_facebook_login;
	private ImageView btn_fringej;
	private ImageView btn_signup;
	private TextView tv_emailError;
	private TextView tv_passwordError;
	/**
	 * True while no error-label fade is running. The watchers clear it before starting a fade, and
	 * each fade's onAnimationEnd sets it back, so typing during the 400 ms fade does not start a
	 * second one.
	 */
	private boolean flagKeyboardSynchronized =true;
	/**
	 * Login kind of the current attempt, JOIN_FRINGE or JOIN_FACEBOOK. Set by onClickListener and
	 * read again when the Facebook response arrives.
	 */
	private String join;
	private static final String JOIN_FRINGE = "0";
	private static final String JOIN_FACEBOOK = "1";
	public Toast mToast;
	/**
	 * Request code for SignUpActivity; onActivityResult uses it to fill in and submit the returned
	 * credentials.
	 */
	private static final int REQUESTCODE_SIGNUP_SUCCESS = 1000;
	private static final int TEXT_ERROR_ANIMATION_DURATION_MILLIS = 400;	// 애니메이션 지속시간
	private GCMMain mGCMMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		cm = ContentManager.getInstance(this);
		mGCMMain = GCMMain.getInstance(LoginActivity.this);

		ActionBar ab = getSupportActionBar();
	    ab.show();
	    ab.setBackgroundDrawable(getResources().getDrawable(R.color.Pistachio_Color));
            
	    // Shared action-bar layout. For this screen everything is hidden except the back arrow and
	    // the title.
	    View customActionBar = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_default, null);
	    
	    customActionBar.findViewById(R.id.iv_menubar).setVisibility(View.GONE);
	    customActionBar.findViewById(R.id.iv_writing).setVisibility(View.GONE);
	    customActionBar.findViewById(R.id.line1).setVisibility(View.GONE);
	    customActionBar.findViewById(R.id.line2).setVisibility(View.GONE);
	    
	    ImageView iv_back = (ImageView)customActionBar.findViewById(R.id.iv_back);
	    iv_back.setVisibility(View.VISIBLE);
	    // Routes the arrow through onBackPressed so it gets the same slide-out transition as the
	    // hardware back key.
	    iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoginActivity.this.onBackPressed();

			}
		});
	    
	    customActionBar.findViewById(R.id.iv_pushhistory).setVisibility(View.GONE);
	    customActionBar.findViewById(R.id.notificationBadgeTv).setVisibility(View.GONE);
	    
	    TextView tv_title = (TextView)customActionBar.findViewById(R.id.tv_title);
	    tv_title.setText(R.string.text_login);
	    ab.setCustomView(customActionBar);
	    ab.setDisplayShowHomeEnabled(false);
	    ab.setDisplayShowTitleEnabled(false);
	    ab.setDisplayShowCustomEnabled(true);
	    
		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		// Restores a saved Facebook session, so a tap on the Facebook button can skip
		// authorization when isSessionValid is already true.
		SessionStore.restore(mFacebook, this);
		mFbAPIsAuthListener = new FbAPIsAuthListener();
		// Stays registered until onDestroy, or until UserRequestListener handles a "me" response,
		// whichever comes first.
		SessionEvents.addAuthListener(mFbAPIsAuthListener);
		
		mHandler = new Handler();
		
		mProg = (ProgressBar) findViewById(R.id.prog);
		et_email = (EditText) findViewById(R.id.et_email);
		et_password = (EditText) findViewById(R.id.et_password);
		tv_emailError = (TextView) findViewById(R.id.tv_emailError);
		tv_passwordError = (TextView) findViewById(R.id.tv_passwordError);
		btn_fringej_login = (Button) findViewById(R.id.btn_fringej_login);
		btn_facebook_login = (Button) findViewById(R.id.btn_facebook_login);
		btn_fringej = (ImageView) findViewById(R.id.btn_fringej);
		btn_signup = (ImageView) findViewById(R.id.btn_signup);
		
		// Filter 이메일,패스워드 입력시 영문 소문자,숫자,@._ 만 입력가능하도록.
		InputFilter filterAlphaNum = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

				// Each inserted chunk is checked as a whole. Typing "a" or "_" passes (null keeps
				// it), while "A", a space or a pasted "ab C" is dropped entirely by returning an
				// empty replacement. Deletions have an empty source, which also returns empty, so
				// they still delete.
				Pattern ps = Pattern.compile("^[a-z0-9@._]+$");
				if (!ps.matcher(source).matches()) {
					return "";
				}
				return null;
			}
		};
		// The length filter runs first and caps each field at 30 characters. Both fields get the
		// same rules, so passwords are also limited to lowercase letters, digits and @._.
		InputFilter[] filter = new InputFilter[] { new InputFilter.LengthFilter(30), filterAlphaNum };
		et_email.setFilters(filter);
		et_password.setFilters(filter);
					
		et_email.addTextChangedListener(mEmailWatcher);
		et_password.addTextChangedListener(mPassWordWatcher);
		
		btn_fringej_login.setOnClickListener(onClickListener);
		btn_facebook_login.setOnClickListener(onClickListener);
		btn_fringej.setOnClickListener(onClickListener);
		btn_signup.setOnClickListener(onClickListener);
		
		// 회원가입시 이메일,패스워드 입력하고 자동으로 로그인.
		String id = getIntent().getStringExtra("email");
		String pw = getIntent().getStringExtra("password");
		// When the activity is started with email and password extras, performClick sends them
		// through the normal email login path, including its checks.
		if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(pw)){
			et_email.setText(id);
			et_password.setText(pw);
			btn_fringej_login.performClick();
		}	
	}
		
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_fringej_login:
				join=JOIN_FRINGE;
				// The email is trimmed but the password is sent exactly as typed.
				sendServerRequest(join, et_email.getText().toString().trim(), et_password.getText().toString());
				break;
			case R.id.btn_facebook_login:
				join=JOIN_FACEBOOK;
				// A restored valid session goes straight to the "me" request. Otherwise authorize
				// shows the Facebook login, and FbAPIsAuthListener, registered with SessionEvents,
				// issues the same request from onAuthSucceed.
				if (mFacebook.isSessionValid()) {
					Bundle params = new Bundle();
					params.putString("fields", "email");
					mAsyncRunner.request("me", params, new UserRequestListener());
				} else {
					mFacebook.authorize(LoginActivity.this, Constants.permissions, new LoginDialogListener());
				}
				break;
			case R.id.btn_fringej:
				onBackPressed();
				break;
			case R.id.btn_signup:
				join=JOIN_FRINGE;
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, SignUpActivity.class);
				// An account created from this button is always an email account; its credentials
				// come back through onActivityResult.
				intent.putExtra("join", join);
				startActivityForResult(intent, REQUESTCODE_SIGNUP_SUCCESS);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			}
		}
	};
	
	/**
	 * 에러 TextView 나타나는 애니메이션
	 */
	public void setVisibleAnimation(final View view){
		// Fades from transparent to opaque over 400 ms. The view is held INVISIBLE until the
		// animation starts and made VISIBLE at its end, and the end also reopens
		// flagKeyboardSynchronized.
		AlphaAnimation fadeImage = new AlphaAnimation(0, 1);//(from,to)
		fadeImage.setDuration(TEXT_ERROR_ANIMATION_DURATION_MILLIS);
		fadeImage.setInterpolator(new DecelerateInterpolator());
		fadeImage.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.VISIBLE);
				flagKeyboardSynchronized = true;
			}
		});
		view.startAnimation(fadeImage);
	}
	
	/**
	 * 에러 TextView 사라지는 애니메이션
	 */
	public void setGoneAnimation(final View view){
		// Fades out over 400 ms and leaves the view INVISIBLE rather than GONE, which is the state
		// the watchers test for before fading the label back in.
		AlphaAnimation fadeImage = new AlphaAnimation(1, 0);//(from,to)
		fadeImage.setDuration(TEXT_ERROR_ANIMATION_DURATION_MILLIS);
		fadeImage.setInterpolator(new DecelerateInterpolator());
		fadeImage.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.INVISIBLE);
				flagKeyboardSynchronized = true;
			}
		});
		view.startAnimation(fadeImage);
	}
	
	/**
	 * 페이스북 로그인 리스너.
	 *
	 */
	private class FbAPIsAuthListener implements SessionEvents.AuthListener {

		@Override
		public void onAuthSucceed() {
			// Asks Graph for the "me" object limited to the email field; UserRequestListener
			// parses the id and email from the reply.
			Bundle params = new Bundle();
			params.putString("fields", "email");
			mAsyncRunner.request("me", params, new UserRequestListener());

		}

		@Override
		public void onAuthFail(String error) {
			Toast.makeText(getApplicationContext(), "FaceBook Login Failed: " + error, Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * FaceBook -> Json to UserInfo parser.
	 *
	 */
	private class UserRequestListener extends BaseRequestListener {
		private String email;

		@Override
		public void onComplete(final String response, final Object state) {
			JSONObject jsonObject;
			try {
				// The "id" becomes Utility.userUID and is later sent as the password. A missing
				// email is allowed here, since optString yields an empty string, and
				// sendServerRequest handles it.
				jsonObject = new JSONObject(response);
				Utility.userUID = jsonObject.getString("id");
				email = jsonObject.optString("email");
			} catch (JSONException e) {
				Utils.Log("LoginActivity" + "  FaceBook UserRequest = " + e.getMessage());
				return;
			} finally {
				// Unregisters the auth listener whether parsing succeeded or failed; after a parse
				// failure no server request is made.
				SessionEvents.removeAuthListener(mFbAPIsAuthListener);
			}

			// Posted through mHandler because sendServerRequest touches views and starts an
			// AsyncTask.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					sendServerRequest(join, email, Utility.userUID);
				}
				
			});
			
		}

	}
	
	/**
	 * 팸카드 서버로 로그인 요청
	 */
	private void sendServerRequest(String join, String _email, String _password) {
		// 팸카드
		if(JOIN_FRINGE.equals(join)){
			// 이메일체크
			if (Utils.isBlankOrNull(_email)) {
				// Fades the email error in only if it is not already visible, so repeated taps do
				// not restart the fade.
				if(tv_emailError.getVisibility() != View.VISIBLE) {
					setVisibleAnimation(tv_emailError);
				}
				return;
			} else if (Utils.isBlankOrNull(_password)) {
				// The password label is animated only when it is GONE, and it is then forced
				// VISIBLE at once, so it ends up shown whatever state it was in.
				if(tv_passwordError.getVisibility() == View.GONE) {
					setVisibleAnimation(tv_passwordError);
				}
				tv_passwordError.setVisibility(View.VISIBLE);
				return;
			} else if (_password.length() < 4) {
				if(tv_passwordError.getVisibility() != View.VISIBLE) {
					setVisibleAnimation(tv_passwordError);
				}
				return;
			}

			// Email and password go into the query string unchanged; the input filter has already
			// limited them to lowercase letters, digits and @._.
			final String url = String.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=CHK_LOGIN&ID=%s&PW=%s", _email, _password);
			// 계정정보는 로그에 남기지 않음.
			Utils.Log("LOGIN_FOR_FRINGE_URL = " + url.substring(0, url.indexOf("&ID=")));
			// The listener keeps join, email and password so that a success can build the UserInfo
			// and a failure can retry or pass them on to sign-up.
			RequestAsyncTask task = new RequestAsyncTask(LoginActivity.this, new LoginPostexcuteListener(join, _email, _password, url));
			task.execute(url);
		}
		// 페이스북
		else if(JOIN_FACEBOOK.equals(join)){
			// 이메일 공백일때 처리.
			if(TextUtils.isEmpty(_email)){
				// If Facebook returned no email, the Facebook id is used as both ID and PW. For
				// example, an empty email with id "123" sends ID=123&PW=123. This branch skips the
				// length and blank checks.
				_email = _password;
			}
			
			final String url = String.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=CHK_FACE_LOGIN&ID=%s&PW=%s", _email, _password);
			// 계정정보는 로그에 남기지 않음.
			Utils.Log("LOGIN_FOR_FRINGE_URL = " + url.substring(0, url.indexOf("&ID=")));
			RequestAsyncTask task = new RequestAsyncTask(LoginActivity.this, new LoginPostexcuteListener(join, _email, _password, url));
			task.execute(url);
		}
	}
	
	/**
	 * Login To Server postExecuteListener
	 *
	 */
	private class LoginPostexcuteListener implements RequestAsyncTask.PostexcuteListener {

		private String email;
		private String password;
		private String url;
		private String join;

		/**
		 * The three-argument form is used by both kinds of retry and leaves join null.
		 */
		public LoginPostexcuteListener(String email, String password, String url) {
			this.email = email;
			this.password = password;
			this.url = url;
		}
		
		public LoginPostexcuteListener(String join, String _email, String _password, String url) {
			this(_email, _password, url);
			this.join = join;
		}

		@Override
		public void onpreexecute() {
			// Shows the progress bar for the request; postexcute hides it again.
			if(mProg.getVisibility() == View.GONE){
				mProg.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public String doinbackground(String result) {
			String resc = HttpConnect.checkServer(result);
			
			return resc;
		}

		@Override
		public void postexcute(String result) {
			if(mProg.getVisibility() == View.VISIBLE){
				mProg.setVisibility(View.GONE);
			}
			
			Utils.Log("login RESC=" + result);
			// Only a mapped value of "RESP_003" counts as success; any other value becomes the
			// text of the retry dialog.
			final String message = Utils.ServerResponseToastMessage(getApplicationContext(), result);
			if (message.equals("RESP_003")) {			
				// 로그인 성공
				String[] rec = result.split("@");
				final String mid = rec[1];
				final String usertype = rec[2];
				
				mGCMMain.doRegisterGCM();
				
				Utils.Log("getmRegId=" + mGCMMain.getmRegId());
				
				// Sets the push view option to "1111" for this member on a separate thread. Only
				// if that call returns "RESP_003" are all five local push settings saved as on.
				// The login does not wait for this call.
				final String formatURL = String.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=UPD_PUSH_OPTION&MID=%s&VIEW=%s", mid, "1111");
				Utils.Log("formatURL = " + formatURL);
				new Thread(new Runnable() {
					@Override
					public void run() {
						String res = HttpConnect.checkServer(formatURL);
						Utils.Log("res = " + res);
						if("RESP_003".equals(res)){
							boolean[] chk = {true, true, true, true, true};
							PushSettingPreference.save(chk, LoginActivity.this);
						}
					}
				}).start();

				UserInfo ui = new UserInfo();
				ui.email = email;
				ui.password = password;
				ui.mid = mid;
				ui.usertype = usertype;

				// The session is cleared first, then replaced with this account's info and marked
				// as logged in. cm.setUserInfo must run before UserInfoAsyncTask starts, because
				// its doInBackground reads the mid from cm.
				UserSession.clear(LoginActivity.this);
				UserSession.save(ui, LoginActivity.this);
				UserSession.loginflag_save(true, LoginActivity.this);
				cm.setUserInfo(ui);
				new UserInfoAsyncTask().execute();
				
			} else {
				// A Facebook login the server does not accept goes to sign-up, with the email and
				// the Facebook id (as password) filled in.
				if(join==JOIN_FACEBOOK){
					// CHK_FACE_LOGIN 실패시 회원가입 화면으로 이동.
					Intent intent = new Intent();
					intent.setClass(LoginActivity.this, SignUpActivity.class);
					intent.putExtra("join", join);
					intent.putExtra("email", email);
					intent.putExtra("password", password);
					startActivityForResult(intent, REQUESTCODE_SIGNUP_SUCCESS);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					Utils.Log("mServerConnCount = " + mServerConnCount);
					// Retry trace: failures seen with the counter at 0, 1 and 2 each add one and
					// resend the same URL. The fourth failure, seen at 3, shows a dialog whose
					// re-request button resets the counter to 0 and sends again.
					if (mServerConnCount == 3) {
						DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								mServerConnCount = 0;
								// Built without join, so if this retry fails it stays in this
								// counting branch.
								RequestAsyncTask task = new RequestAsyncTask(LoginActivity.this, new LoginPostexcuteListener(email, password, url));
								task.execute(url);
							}
						};

						String text_resource = message;
						// Without a network, the dialog shows the network-failure text instead of
						// the server message.
						if (!NetworkCheck.IsNetworkAvailable(getApplicationContext())) {
							text_resource = getString(R.string.text_NetworkFailed);
						} else {
							text_resource = message;
						}

						AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
						builder.setPositiveButton(R.string.text_re_request, onClickListener);
						builder.setNegativeButton(android.R.string.cancel, null);
						builder.setMessage(text_resource);
						builder.show();
					} else {
						mServerConnCount++;
							RequestAsyncTask task = new RequestAsyncTask(LoginActivity.this, new LoginPostexcuteListener(email, password, url));
						task.execute(url);
					}
				}
			}
		}
	 }
	
	/**
	 * 유저 프로필을 서버에서 읽어옴.
	 */
	private class UserInfoAsyncTask extends AsyncTask<Void, Void, Void> {
 
		private UserInfoXMLHandler userinfoHandler;
		@Override
		protected void onPreExecute() {
			if (mProg != null) {
				mProg.setVisibility(View.VISIBLE);
			}
		}
 
		@Override
		protected Void doInBackground(Void... params) {
 
			// Uses the mid that postexcute stored through cm.setUserInfo. A null handler is
			// treated as a failed fetch or parse.
			userinfoHandler = cm.getMyFringeInfoFromServer(cm.getmUserInfo().mid);
			return null;
		}
 
		@Override
		protected void onPostExecute(Void result) {
			// 진행바 제거!
			if (mProg != null) {
				mProg.setVisibility(View.GONE);
			}
 
			// 파싱 에러!
			if (userinfoHandler == null) {
				// Same retry rule as the login call, and the counter is shared: it continues from
				// whatever value the login attempts left.
				if (mServerConnCount == 3) {
					Utils.Log("mServerConnCount = " + mServerConnCount);
					if (!NetworkCheck.IsNetworkAvailable(getApplicationContext())) {
						Toast.makeText(getApplicationContext(), getString(R.string.text_NetworkFailed), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getBaseContext(), getString(R.string.text_Login_ServerFailed_RESP_004), Toast.LENGTH_SHORT).show();
					}
					// At the limit, both a toast and a dialog report the failure. Cancelling the
					// dialog closes the login screen; re-request resets the counter and fetches
					// again.
					String text_resource = getString(R.string.text_ServerFailed);
					if (!NetworkCheck.IsNetworkAvailable(getApplicationContext())) {
						text_resource = getString(R.string.text_NetworkFailed);
					} else {
						text_resource = getString(R.string.text_ServerFailed);
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
					builder.setPositiveButton(R.string.text_re_request, OkListener);
					builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							LoginActivity.this.finish();
						}
					});
					builder.setMessage(text_resource);
					builder.show();
				} else {
					mServerConnCount++;
					new UserInfoAsyncTask().execute();
				}
			} else {
				// 파싱 완료 페이지 처리.
				if (userinfoHandler.getErrorCode().equals("1000")) {
					Toast.makeText(getApplicationContext(), getString(R.string.text_notfinduserinfo), Toast.LENGTH_SHORT).show();
					return;
				}
				sendServerSuccess(userinfoHandler.getmMember());
			}
 
		}
		/**
		 * Resets the shared counter so the new fetch gets the full three silent retries again.
		 */
		private DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mServerConnCount = 0;
 
				final UserInfoAsyncTask upload = new UserInfoAsyncTask();
				upload.execute();
			}
		};
 
	}

	/**
	 * 로그인 성공 
	 * @param member
	 */
	private void sendServerSuccess(Member member){
		 // Reuses the intent that started this activity, so its extras travel on to MainActivity
		 // together with the parsed member.
		 Intent intent = getIntent();
		 intent.setClass(this, MainActivity.class);
		 intent.putExtra("member", member);
		 startActivity(intent);
		 finish();
		 overridePendingTransition(R.anim.splashfadein, R.anim.splashfadeout);
		// 인트로액티비티 Singleton인스턴스제거.
		if (IntroActivity.mIntroActivity != null) {
			IntroActivity.mIntroActivity.finish();
			IntroActivity.mIntroActivity = null;
		}
		
		if (ImageDetailActivity_AllCard.mImageDetailActivity_AllCard != null) {
			ImageDetailActivity_AllCard.mImageDetailActivity_AllCard.finish();
			ImageDetailActivity_AllCard.mImageDetailActivity_AllCard = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applied after super so that the finish uses the slide-right animation.
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the listener added in onCreate so it is not called after the activity is
		// gone.
		SessionEvents.removeAuthListener(mFbAPIsAuthListener);
		super.onDestroy();
	}
	

	/**
	 * 이메일 텍스트 변경될때마다 호출.
	 */
	TextWatcher mEmailWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Hides the email error once the field gains text and shows it again when the field is
			// emptied, but only while no fade is running.
			if (flagKeyboardSynchronized && tv_emailError.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(et_email.getText().toString()) && s.length() > 0) {
				flagKeyboardSynchronized = false;
				setGoneAnimation(tv_emailError);
			} else if (flagKeyboardSynchronized && tv_emailError.getVisibility() == View.INVISIBLE && TextUtils.isEmpty(et_email.getText().toString())
					&& s.length() == 0) {
				flagKeyboardSynchronized = false;
				setVisibleAnimation(tv_emailError);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {}
	};
	/**
	 * Same rules as mEmailWatcher, for the password field and its label. Both watchers share the
	 * one flag, so a fade on either label blocks the other until it ends.
	 */
	TextWatcher mPassWordWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (flagKeyboardSynchronized && tv_passwordError.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(et_password.getText().toString()) && s.length() > 0) {
				flagKeyboardSynchronized = false;
				setGoneAnimation(tv_passwordError);
			} else if (flagKeyboardSynchronized && tv_passwordError.getVisibility() == View.INVISIBLE && TextUtils.isEmpty(et_password.getText().toString())
					&& s.length() == 0) {
				flagKeyboardSynchronized = false;
				setVisibleAnimation(tv_passwordError);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the Facebook SDK first so its authorize flow can complete; the
		// switch below then handles sign-up.
		mFacebook.authorizeCallback(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUESTCODE_SIGNUP_SUCCESS:
				// A successful sign-up returns its email and password, which are filled in and
				// submitted through the normal login button.
				if (data != null) {
					String email = data.getStringExtra("email");
					String password = data.getStringExtra("password");
					et_email.setText(email);
					et_password.setText(password);
					btn_fringej_login.performClick();
				}
				break;

			default:
				break;
			}
		}
	}
}
