/*
 * Collects an email and password, either typed or filled in from a Facebook profile, and sends
 * them as a sign-up request, handing them back to the caller on success. onCreate wires the views,
 * restores the Facebook session, registers an auth listener and seeds the fields from saved state
 * or the launching intent. The join value then decides which checks onClick applies before it
 * starts SignUploadAsyncTask. That task sends on a background thread and retries by itself before
 * asking the user. On the Facebook path, the button either authorizes or requests the profile, and
 * UserRequestListener fills the fields through mHandler. The three text watchers and the two fade
 * methods share flagKeyboardSynchronized as a lock.
 */
package kr.co.dortadex.fringej;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

import kr.co.dortadex.fringej.fb.BaseRequestListener;
import kr.co.dortadex.fringej.fb.Constants;
import kr.co.dortadex.fringej.fb.LoginDialogListener;
import kr.co.dortadex.fringej.fb.SessionEvents;
import kr.co.dortadex.fringej.fb.SessionStore;
import kr.co.dortadex.fringej.fb.Utility;
import kr.co.dortadex.fringej.setting.SignUpload;
import kr.co.dortadex.fringej.util.HttpConnect;
import kr.co.dortadex.fringej.util.NetworkCheck;
import kr.co.dortadex.fringej.util.Utils;
import kr.co.dortadex.fringej.widget.CustomToast;
import kr.co.dortadex.fringej.widget.WebProgressDialog;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.TextView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 이메일 가입 또는 페이스북 가입을 할 수 있는 가입 페이지이다.
 */
@SuppressLint("ValidFragment")
public class SignUpActivity extends Activity implements View.OnClickListener {
	protected static final String TAG = "SignUpActivity";

	/**
	 * Created in onCreate on the main thread; UserRequestListener posts its field updates through
	 * it so they run on that thread.
	 */
	private Handler mHandler;
	private Facebook mFacebook;
	private AsyncFacebookRunner mAsyncRunner;
	/**
	 * Held so that onDestroy and UserRequestListener can unregister this same instance.
	 */
	private FbAPIsAuthListener mFbAPIsAuthListener;

	private ImageView mBtn_Signup;
	private ImageView mBtn_Facebooksignup;
	private ImageView mIv_signup_facebook;

	private EditText mEt_Email;
	private EditText mEt_Password;
	private EditText mEt_Repassword;
	private TextView tv_emailError;
	private TextView tv_passwordError;
	private TextView tv_repasswordError;

	private CheckBox mCb_Infoconsent;

	private TextView mTv_Infoconsent;

	/**
	 * Snapshot of the inputs, taken in onClick and read by SignUploadAsyncTask when it builds the
	 * request.
	 */
	private String email;
	private String password;
	private String repassword;
	private String deviceId;
	/**
	 * Fixed profile defaults; age and location are passed into SignUpload.
	 */
	private String sex = "남";
	private String age = "11";
	private String location = "기타";
	/**
	 * Chooses the validation path in onClick. Only JOIN_FACEBOOK is compared, so any other value,
	 * null included, takes the email path.
	 */
	private String join;

	public static final String JOIN_FRINGE = "0";
	public static final String JOIN_FACEBOOK = "1";

	private String resMsg;

	/**
	 * These keys serve as intent extras, saved-state keys and result extras alike.
	 */
	public static final String EXTRA_ID = "email";
	public static final String EXTRA_PW = "password";
	public static final String EXTRA_JOIN = "join";

	/**
	 * Mirrors the consent checkbox through its listener and stays false until the box is checked.
	 */
	private boolean isChecked;

	private static final int TEXT_ERROR_ANIMATION_DURATION_MILLIS = 400;
	/**
	 * True while no error-label fade is running. A watcher sets it false before it starts a fade,
	 * and the fade's onAnimationEnd sets it true again, so only one label fades at a time across
	 * all three fields.
	 */
	private boolean flagKeyboardSynchronized = true;

	/**
	 * Number of automatic retries made since the last reset; only OkListener sets it back to 0.
	 */
	private int mServerConnCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);

		/**
		 * 상단의 Actionbar 설정
		 */
		ActionBar ab = getSupportActionBar();
		ab.show();
		ab.setBackgroundDrawable(getResources().getDrawable(R.color.Pistachio_Color));

		// The custom action bar view keeps only the back button and the title; every other item is
		// hidden.
		View v = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_default, null);

		v.findViewById(R.id.iv_menubar).setVisibility(View.GONE);
		v.findViewById(R.id.iv_writing).setVisibility(View.GONE);
		v.findViewById(R.id.line1).setVisibility(View.GONE);
		v.findViewById(R.id.line2).setVisibility(View.GONE);

		ImageView iv_back = ((ImageView) v.findViewById(R.id.iv_back));
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		v.findViewById(R.id.iv_pushhistory).setVisibility(View.GONE);
		v.findViewById(R.id.notificationBadgeTv).setVisibility(View.GONE);
		((TextView) v.findViewById(R.id.tv_title)).setText(R.string.text_signup);

		ab.setCustomView(v);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowCustomEnabled(true);

		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);

		// The session is restored before any click can happen, so isSessionValid in onClick
		// reflects a token that was saved earlier.
		SessionStore.restore(mFacebook, this);

		mFbAPIsAuthListener = new FbAPIsAuthListener();
		// Unregistered after the first profile response and again in onDestroy.
		SessionEvents.addAuthListener(mFbAPIsAuthListener);

		mHandler = new Handler();

		mIv_signup_facebook = (ImageView) findViewById(R.id.iv_signup_facebook);

		mEt_Email = (EditText) findViewById(R.id.et_email);
		mEt_Password = (EditText) findViewById(R.id.et_password);
		mEt_Repassword = (EditText) findViewById(R.id.et_repassword);

		tv_emailError = (TextView) findViewById(R.id.tv_emailError);
		tv_passwordError = (TextView) findViewById(R.id.tv_passwordError);
		tv_repasswordError = (TextView) findViewById(R.id.tv_repasswordError);

		mCb_Infoconsent = (CheckBox) findViewById(R.id.check_infoconsent);
		mTv_Infoconsent = (TextView) findViewById(R.id.tv_consent);

		mBtn_Signup = (ImageView) findViewById(R.id.btn_signup);
		mBtn_Signup.setOnClickListener(this);

		mBtn_Facebooksignup = (ImageView) findViewById(R.id.btn_facebooksignup);
		mBtn_Facebooksignup.setOnClickListener(this);

		// 안쪽 스크롤 영역을 터치하는 동안 바깥 ScrollView가 터치이벤트를 가로채지 않게 한다.
		final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
		// Returning false leaves the inner view to handle the event itself. The outer view is
		// blocked from intercepting on every action except ACTION_UP, which releases it.
		findViewById(R.id.innerScrollView).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					scrollView.requestDisallowInterceptTouchEvent(false);
				} else {
					scrollView.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});

		// Saved state wins over the intent, so text typed before a recreation comes back instead
		// of the original extras.
		if (savedInstanceState != null) {
			join = savedInstanceState.getString(EXTRA_JOIN);
			email = savedInstanceState.getString(EXTRA_ID);
			password = savedInstanceState.getString(EXTRA_PW);
		} else {
			Intent intent = getIntent();
			join = intent.getStringExtra(EXTRA_JOIN);
			email = intent.getStringExtra(EXTRA_ID);
			password = intent.getStringExtra(EXTRA_PW);
		}

		/**
		 * 페이스북으로 가입하는 경우, 이메일과 패스워드 입력칸을 채우고 페이스북 가입 버튼을 비활성화한다.
		 */
		if (!TextUtils.isEmpty(email) && JOIN_FACEBOOK.equals(join)) {
			// For example, an intent email of "123" with join "1" becomes "fb_123", and the given
			// password fills both password fields.
			email = "fb_" + email;
			mEt_Email.setText(email);
			mEt_Password.setText(password);
			mEt_Repassword.setText(password);
			mBtn_Facebooksignup.setOnClickListener(null);
			mIv_signup_facebook.setVisibility(join.equals(JOIN_FACEBOOK) ? View.VISIBLE : View.GONE);
		}

		/**
		 * assets 에 저장되어있는 정보동의약관을 불러오는 부분
		 */
		AssetManager am = getAssets();
		InputStream is;
		try {
			is = am.open("clause.txt");
			// The asset is decoded as EUC-KR. On IOException the consent text keeps whatever the
			// layout set.
			String bu = HttpConnect.convertStreamToString(is, "euc-kr");
			mTv_Infoconsent.setText(bu);
		} catch (IOException e) {
			e.printStackTrace();

		}

		// 입력칸들에 30자 제한과 소문자, 숫자, '@', '.', '_'만 입력할 수 있는 필터를 만들고, 적용함.
		InputFilter filterAlphaNum = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// source is only the inserted chunk, and the whole chunk is dropped if any
				// character falls outside the set. Pasting "ab#c" inserts nothing, typing "A" is
				// rejected, and typing "a" is kept because null means accept. A deletion has an
				// empty source, which fails the "+" pattern, so "" is returned, and that still
				// leaves the deletion in place.
				Pattern ps = Pattern.compile("^[a-z0-9@._]+$");
				if (!ps.matcher(source).matches()) {
					return "";
				}
				return null;
			}
		};
		// LengthFilter caps each field at 30 characters before the character filter runs.
		InputFilter[] filter = new InputFilter[] { new InputFilter.LengthFilter(30), filterAlphaNum };
		mEt_Email.setFilters(filter);
		mEt_Password.setFilters(filter);
		mEt_Repassword.setFilters(filter);

		PasswordTransformationMethod transformation = new PasswordTransformationMethod();
		mEt_Password.setTransformationMethod(transformation);
		mEt_Repassword.setTransformationMethod(transformation);

		/*
		 * 정보 수신에 동의를 할때 동의/미동의 할 수 있도록 한다.
		 */
		mCb_Infoconsent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Copies the checkbox state into the field that onClick checks.
				SignUpActivity.this.isChecked = isChecked;
			}
		});

		mEt_Email.addTextChangedListener(mEmailWatcher);
		mEt_Password.addTextChangedListener(mPassWordWatcher);
		mEt_Repassword.addTextChangedListener(mRepassWordWatcher);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The current field text is saved rather than the email and password fields, so
		// unsubmitted edits survive a recreation.
		outState.putString(EXTRA_JOIN, join);
		outState.putString(EXTRA_ID, mEt_Email.getText().toString());
		outState.putString(EXTRA_PW, mEt_Password.getText().toString());
	}

	/**
	 * Email EditText에 이벤트 리스너 달기.
	 */
	TextWatcher mEmailWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// A fade-out starts when the label is visible and the field becomes non-empty, and a
			// fade-in starts when the label is INVISIBLE and the field becomes empty. An edit made
			// while any fade is running is ignored, so a label can disagree with its field until
			// the next edit.
			if (flagKeyboardSynchronized && tv_emailError.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(mEt_Email.getText().toString())
					&& s.length() > 0) {
				flagKeyboardSynchronized = false;
				setGoneAnimation(tv_emailError);
			} else if (flagKeyboardSynchronized && tv_emailError.getVisibility() == View.INVISIBLE && TextUtils.isEmpty(mEt_Email.getText().toString())
					&& s.length() == 0) {
				flagKeyboardSynchronized = false;
				setVisibleAnimation(tv_emailError);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Password EditText에 이벤트 리스너 달기.
	 */
	TextWatcher mPassWordWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Same show and hide rule as the email watcher, applied to the password label.
			if (flagKeyboardSynchronized && tv_passwordError.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(mEt_Password.getText().toString())
					&& s.length() > 0) {
				flagKeyboardSynchronized = false;
				setGoneAnimation(tv_passwordError);
			} else if (flagKeyboardSynchronized && tv_passwordError.getVisibility() == View.INVISIBLE && TextUtils.isEmpty(mEt_Password.getText().toString())
					&& s.length() == 0) {
				flagKeyboardSynchronized = false;
				setVisibleAnimation(tv_passwordError);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Repassword EditText에 이벤트 리스너 달기.
	 */
	TextWatcher mRepassWordWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Same show and hide rule as the email watcher, applied to the confirm-password label.
			if (flagKeyboardSynchronized && tv_repasswordError.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(mEt_Repassword.getText().toString())
					&& s.length() > 0) {
				flagKeyboardSynchronized = false;
				setGoneAnimation(tv_repasswordError);
			} else if (flagKeyboardSynchronized && tv_repasswordError.getVisibility() == View.INVISIBLE && TextUtils.isEmpty(mEt_Repassword.getText().toString())
					&& s.length() == 0) {
				flagKeyboardSynchronized = false;
				setVisibleAnimation(tv_repasswordError);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Fades from alpha 0 to 1 over 400 ms with deceleration, leaves the view VISIBLE, and releases
	 * the watcher lock when it ends.
	 */
	public void setVisibleAnimation(final View view) {
		AlphaAnimation fadeImage = new AlphaAnimation(0, 1);
		fadeImage.setDuration(TEXT_ERROR_ANIMATION_DURATION_MILLIS);
		fadeImage.setInterpolator(new DecelerateInterpolator());
		fadeImage.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.INVISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.VISIBLE);
				flagKeyboardSynchronized = true;// EditText키보드이벤트 Lock 초기화
			}
		});
		view.startAnimation(fadeImage);
	}

	/**
	 * Fades from 1 to 0 and ends INVISIBLE rather than GONE, so the layout does not shift and the
	 * watchers' INVISIBLE check can show the label again.
	 */
	public void setGoneAnimation(final View view) {
		AlphaAnimation fadeImage = new AlphaAnimation(1, 0);
		fadeImage.setDuration(TEXT_ERROR_ANIMATION_DURATION_MILLIS);
		fadeImage.setInterpolator(new DecelerateInterpolator());
		fadeImage.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.INVISIBLE);
				flagKeyboardSynchronized = true;// EditText키보드이벤트 Lock 초기화
			}
		});
		view.startAnimation(fadeImage);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/**
		 * 회원가입을 눌렀을 때 들어오는 이벤트
		 */
		case R.id.btn_signup:
			// Only the email is trimmed; the passwords are compared exactly as typed.
			email = mEt_Email.getText().toString().trim();
			password = mEt_Password.getText().toString();
			repassword = mEt_Repassword.getText().toString();

			// 페이스북으로 가입을 한 사용자라면
			if (JOIN_FACEBOOK.equals(join)) {
				// 단, 비밀번호를 입력을 하지 않았을 때
				if (Utils.isBlankOrNull(password) || Utils.isBlankOrNull(repassword)) {
					// The Facebook path skips the email checks. Its checks run in order (blank,
					// shorter than 4, mismatch, no consent), and only the first failure is shown.
					resMsg = getString(R.string.text_mustpassword);
					Toast.makeText(getApplicationContext(), resMsg, Toast.LENGTH_SHORT).show();
				}
				// 비밀번호의 길이가 4자 미만일 경우
				else if (password.length() < 4 || repassword.length() < 4) {
					resMsg = getString(R.string.text_checkpassword);
					Toast.makeText(getApplicationContext(), resMsg, Toast.LENGTH_SHORT).show();
				}
				// 패스워드와 확인용 패스워드가 서로 다를 때
				else if (!password.equals(repassword)) {
					resMsg = getString(R.string.text_checkpasswordnotcross);
					Toast.makeText(getApplicationContext(), resMsg, Toast.LENGTH_SHORT).show();
				}

				// 동의버튼을 체크하지 않고 회원가입 버튼을 눌렀을 경우.
				else if (!isChecked) {
					resMsg = getString(R.string.text_alertconsent);
					Toast.makeText(getApplicationContext(), resMsg, Toast.LENGTH_SHORT).show();
				}

				else {
					// Posting defers the task start until the click handling returns, still on the
					// main thread where AsyncTask.execute must be called.
					new Handler().post(new Runnable() {

						@Override
						public void run() {
							SignUploadAsyncTask signup = new SignUploadAsyncTask();
							signup.execute();
						}
					});
				}
				// Returns so a Facebook join never reaches the email-format checks below.
				return;
			}

			// 이메일을 입력하지 않았을 때
			if (Utils.isBlankOrNull(email)) {
				// On the email path, the format checks come before the same password and consent
				// checks the Facebook path uses.
				resMsg = getString(R.string.text_mustemail);
				Toast.makeText(getApplicationContext(), resMsg, Toast.LENGTH_SHORT).show();
			}

			/**
			 * 이메일 입력 하지 않았을 때, email형식이 잘못 되었을 경우
			 */
			else if (Utils.isBlankOrNull(email)) {
				resMsg = getString(R.string.text_mustemail);
				Toast.makeText(getApplicationContext(), resMsg, Toast.LENGTH_SHORT).show();
			} else if (email.contains("@") && email.contains(".")) {

				// 마지막 '.'이 '@'보다 앞에 있으면 잘못된 형식이다.
				if (email.indexOf("@") > email.lastIndexOf(".")) {
					resMsg = getString(R.string.text_wrongemail);
					Toast.makeText(getApplicationContext(), resMsg, Toast.LENGTH_SHORT).show();
				}

				/**
				 * 이메일 형식을 잘 갖추었을 때
				 */
				else {
					// 패스워드를 설정하지 않았을 경우
					if (Utils.isBlankOrNull(password) || Utils.isBlankOrNull(repassword)) {
						resMsg = getString(R.string.text_mustpassword);
						Toast.makeText(getApplicationContext(), resMsg, Toast.LENGTH_SHORT).show();
					}
					// 비밀번호의 길이가 4자 미만일 경우
					else if (password.length() < 4 || repassword.length() < 4) {
						resMsg = getString(R.string.text_checkpassword);
						Toast.makeText(getApplicationContext(), resMsg, Toast.LENGTH_SHORT).show();
					}
					// 패스워드와 확인용 패스워드가 서로 다를 때
					else if (!password.equals(repassword)) {
						resMsg = getString(R.string.text_checkpasswordnotcross);
						Toast.makeText(getApplicationContext(), resMsg, Toast.LENGTH_SHORT).show();
					}

					// 동의버튼을 체크하지 않고 회원가입 버튼을 눌렀을 경우.
					else if (!isChecked) {
						resMsg = getString(R.string.text_alertconsent);
						Toast.makeText(getApplicationContext(), resMsg, Toast.LENGTH_SHORT).show();
					}

					/**
					 * 회원가입 진행 - 모든 사항을 만족하면 가입 정보를 전송한다.
					 */
					else {
						new Handler().post(new Runnable() {

							@Override
							public void run() {
								SignUploadAsyncTask signup = new SignUploadAsyncTask();
								signup.execute();
							}
						});
					}
				}
			} else {
				// Reached when the email lacks either '@' or '.'.
				resMsg = getString(R.string.text_wrongemail);
				Toast.makeText(getApplicationContext(), resMsg, Toast.LENGTH_SHORT).show();
			}
			break;

		/**
		 * 페이스북 회원가입을 눌렀을 때.
		 */
		case R.id.btn_facebooksignup:
			// With a valid session the email field of "me" is requested at once. Otherwise
			// authorize opens the login, and FbAPIsAuthListener makes the same request when
			// SessionEvents reports success.
			if (mFacebook.isSessionValid()) {
				Bundle params = new Bundle();
				params.putString("fields", "email");
				mAsyncRunner.request("me", params, new UserRequestListener());
			} else {
				mFacebook.authorize(this, Constants.permissions, new LoginDialogListener());
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 가입 정보를 서버로 전송하는 작업. 실패하면 자동으로 다시 시도한다.
	 */
	class SignUploadAsyncTask extends AsyncTask<Void, Void, String> {
		/**
		 * dat is built on the main thread in onPreExecute from the current fields, then sent in
		 * doInBackground.
		 */
		private SignUpload dat;
		private WebProgressDialog wd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is cancelable; cancelling it cancels this task and reattaches
			// the sign-up click listener.
			wd = WebProgressDialog.show(SignUpActivity.this, "", "", true, true, null);

			wd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					SignUploadAsyncTask.this.cancel(true);
					mBtn_Signup.setOnClickListener(SignUpActivity.this);
				}
			});
			// The sign-up button is detached while a request is in flight so it cannot be
			// submitted twice. Cancelling or the dialog's cancel button puts it back; on success
			// the activity finishes instead.
			mBtn_Signup.setOnClickListener(null);
			dat = new SignUpload(email, password, "0", age, location, deviceId, join, null);
			Utils.Log(dat.toString());
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = dat.sendData();

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			wd.dismiss();
			// Only the text before the first '@' is treated as the response code. For example,
			// "RESP_003@x" gives "RESP_003", and success is decided on the string that
			// ServerResponseToastMessage returns for it.
			String[] rec = result.split("@");
			String resp = rec[0];
			Utils.Log("SIGNUP RESP=" + result);
			String message = Utils.ServerResponseToastMessage(getApplicationContext(), resp);
			if (message.equals("RESP_003")) {
				success_message();
			}

			else {
				Utils.Log("mServerConnCount = " + mServerConnCount);
				// 3번 재시도한 뒤에는 다시 요청 다이얼로그를 띄운다.
				if (mServerConnCount == 3) {
					// 네트워크 상태가 좋지 않을 경우 메시지 처리
					if (!NetworkCheck.IsNetworkAvailable(getApplicationContext())) {
						// The server message is replaced only when no network is available.
						message = getString(R.string.text_NetworkFailed);
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(SignUpActivity.this);
					// Choosing to retry resets the count, which gives another four attempts.
					builder.setPositiveButton(R.string.text_re_request, OkListener);
					builder.setNegativeButton(android.R.string.cancel, new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mBtn_Signup.setOnClickListener(SignUpActivity.this);
						}
					});
					builder.setMessage(message);
					builder.show();
				} else {
					++mServerConnCount;
					SignUploadAsyncTask signup = new SignUploadAsyncTask();
					signup.execute();
				}
			}
		}

		/**
		 * 다시 요청을 요청하는 다이얼로그창의 확인 버튼 리스너를 정의 한다.
		 */
		private DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mServerConnCount = 0;
				SignUploadAsyncTask signup = new SignUploadAsyncTask();
				signup.execute();
			}
		};

		private void success_message() {
			CustomToast.makeText_Image(SignUpActivity.this, R.drawable.writing_popup_complete).show();
			// The 2500 ms delay keeps the completion toast on screen before the result, holding
			// the email and password, is returned and the activity finishes.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent i = new Intent();
					i.putExtra(EXTRA_ID, email);
					i.putExtra(EXTRA_PW, password);
					setResult(Activity.RESULT_OK, i);
					finish();
					overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
				}
			}, 2500);

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The transition is set after super.onBackPressed so that finishing plays the custom slide
		// animation.
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the login activity's result to the Facebook object so a pending authorize call
		// can complete.
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// Unregistering stops the shared listener registry from holding on to this activity after
		// it is destroyed.
		SessionEvents.removeAuthListener(mFbAPIsAuthListener);
		super.onDestroy();
	}

	/**
	 * On auth success it asks for only the email field of "me", and an auth failure does nothing.
	 */
	private class FbAPIsAuthListener implements SessionEvents.AuthListener {

		@Override
		public void onAuthSucceed() {
			Bundle params = new Bundle();
			params.putString("fields", "email");
			mAsyncRunner.request("me", params, new UserRequestListener());
		}

		@Override
		public void onAuthFail(String error) {
		}

	}

	/**
	 * 페이스북 서버에 접속한 다음에 JSONRequest를 파싱하여 페이스북 고유번호와 이메일을 알아낸다. 이메일, 비밀번호를 설정한다.
	 */
	private class UserRequestListener extends BaseRequestListener {

		@Override
		public void onComplete(final String response, final Object state) {
			JSONObject jsonObject;
			try {
				// getString throws if "id" is missing, which leads to a return with no UI change.
				// optString returns "" when the email is absent.
				jsonObject = new JSONObject(response);

				Utility.userUID = jsonObject.getString("id"); // 유저 고유 번호
				email = jsonObject.optString("email"); // 이메일
				join = JOIN_FACEBOOK;
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			} finally {
				// The finally block unregisters the listener whether parsing succeeds or fails, so
				// a later auth success does not request the profile again.
				SessionEvents.removeAuthListener(mFbAPIsAuthListener);

			}

			// The fields are updated on the main thread through mHandler. The email parsed above
			// is replaced: an id of "12345" gives the email "fb_12345" and the password "12345".
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					email = "fb_" + Utility.userUID;
					mEt_Email.setText(email);
					mEt_Password.setText(Utility.userUID);
					mEt_Repassword.setText(Utility.userUID);
					// The Facebook button is detached and its marker shown, matching the state
					// onCreate sets for a Facebook join.
					mBtn_Facebooksignup.setOnClickListener(null);
					mIv_signup_facebook.setVisibility(View.VISIBLE);

				}
			});

		}
	}
}
