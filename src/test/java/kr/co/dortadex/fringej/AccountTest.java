/*
 * Drives the app end to end under Robolectric against a local StubServer. Each test gets fresh
 * seeded data through AppRun.begin, then walks the screens by clicking views and starting the
 * activity each screen asks for with AppRun.follow. Network work finishes off the main thread, so
 * results are awaited with AppRun.idleUntil, which runs the main looper until a condition holds or
 * time runs out. The tests check activity types, toasts, dialog texts, the stored session, push
 * settings and the server's own records.
 */
package kr.co.dortadex.fringej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import kr.co.dortadex.fringej.fb.Constants;
import kr.co.dortadex.fringej.fb.SessionStore;
import kr.co.dortadex.fringej.fragment.GridFragment_StreetBest;
import kr.co.dortadex.fringej.gcm.GCMMain;
import kr.co.dortadex.fringej.model.Member;
import kr.co.dortadex.fringej.model.PushSettingPreference;
import kr.co.dortadex.fringej.model.UserSession;
import kr.co.dortadex.fringej.util.HttpConnect;
import kr.co.dortadex.fringej.util.Utils;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Application;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Guest intro, login, Facebook login, sign-up, logout and push registration. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * AppRun.begin must come first: it resets ContentManager's singleton and restarts the server
	 * on its fixed ports.
	 */
	@Before
	public void setUp() throws Exception {
		AppRun.begin();
		// GCMMain keeps the first activity of the process; each test is a new process.
		Field gcm = GCMMain.class.getDeclaredField("instance");
		gcm.setAccessible(true);
		// The field is static, so null is passed as the target; without this reset an activity
		// from an earlier test would stay stored there.
		gcm.set(null, null);
	}

	@After
	public void tearDown() {
		// Frees the server's ports so the next test's begin can bind them again.
		AppRun.stopServer();
	}

	/** A single tap as the finger gives it: down, up, then the double-tap wait. */
	private static void tap(View view) throws Exception {
		// Down and up share down time t, the up 50 ms later, at (5,5) inside the view. The 500 ms
		// of looper time lets delayed work posted by the up event come due.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		AppRun.idleFor(500);
	}

	private static Activity openLogin() throws Exception {
		// Goes through the splash to the intro, taps the login image, and returns the activity it
		// starts, or null if none starts within 3 s.
		Activity intro = AppRun.launch();
		intro.findViewById(R.id.iv_login).performClick();
		return AppRun.follow(intro, 3000);
	}

	/**
	 * Login and sign-up layouts share the ids et_email and et_password, so this helper serves
	 * both.
	 */
	private static void type(Activity activity, String email, String password) {
		((EditText) activity.findViewById(R.id.et_email)).setText(email);
		((EditText) activity.findViewById(R.id.et_password)).setText(password);
	}

	@Test
	public void aGuestBrowsesTheBestStreetGridAndLeavesWithTwoBacks() throws Exception {
		IntroActivity intro = (IntroActivity) AppRun.launch();
		// A guest lands on the intro with the best-street grid fragment in R.id.content and the
		// best-dresser bar hidden.
		assertTrue(intro.getSupportFragmentManager().findFragmentById(R.id.content) instanceof GridFragment_StreetBest);
		assertEquals(View.GONE, intro.findViewById(R.id.layout_bestdresser).getVisibility());
		GridView grid = ((PullToRefreshGridView) intro.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		// The grid's rows arrive from the server asynchronously, so the test waits up to 10 s for
		// the first child.
		assertTrue(AppRun.idleUntil(() -> grid.getChildCount() > 0, 10000));
		// tap is used rather than performClick, so the image's own touch handling runs.
		tap(grid.getChildAt(0).findViewById(R.id.iv_image));
		Activity detail = AppRun.follow(intro, 3000);
		assertTrue(detail instanceof ImageDetailActivity_StreetBest);

		// These starts are only read from the shadow and not followed; getNextStartedActivity
		// consumes each one, so the two checks see separate intents.
		intro.findViewById(R.id.iv_signup).performClick();
		assertEquals(SignUpActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		intro.findViewById(R.id.iv_login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

		// The first back press shows the exit hint and keeps the intro; the second finishes it.
		intro.onBackPressed();
		assertEquals(intro.getString(R.string.text_BackPressed_Exit), ShadowToast.getTextOfLatestToast());
		assertFalse(intro.isFinishing());
		intro.onBackPressed();
		assertTrue(intro.isFinishing());
	}

	@Test
	public void anEmailLoginStoresTheSessionAndOpensTheMainScreen() throws Exception {
		Activity login = openLogin();
		// All five push options start off, so the final check can only pass if the login stored
		// what the server accepted.
		PushSettingPreference.save(new boolean[5], (LoginActivity) login);
		type(login, "kim@example.com", "kim1234");
		login.findViewById(R.id.btn_fringej_login).performClick();
		// 10 s covers the login request and the start of MainActivity.
		Activity main = AppRun.follow(login, 10000);
		assertTrue(main instanceof MainActivity);
		assertEquals("kim", ((Member) main.getIntent().getParcelableExtra("member")).usernickname);
		// For this account the server answers mid 2 and type USR, and the session keeps both along
		// with the login flag.
		assertEquals("2", UserSession.restore((MainActivity) main).mid);
		assertEquals("USR", UserSession.restore((MainActivity) main).usertype);
		assertTrue(UserSession.loginflag_restore((MainActivity) main));
		// The server took the push options (UPD_PUSH_OPTION), so they are stored as all on.
		assertTrue(AppRun.idleUntil(() -> Arrays.equals(new boolean[] { true, true, true, true, true },
				PushSettingPreference.restore((MainActivity) main)), 5000));
	}

	@Test
	public void theLoginChecksItsFieldsAndShowsTheServersFailure() throws Exception {
		Activity login = openLogin();
		View emailError = login.findViewById(R.id.tv_emailError), passwordError = login.findViewById(R.id.tv_passwordError);
		// An empty submit flags only the email error; the password error stays hidden.
		login.findViewById(R.id.btn_fringej_login).performClick();
		assertTrue(AppRun.idleUntil(() -> emailError.getVisibility() == View.VISIBLE, 2000));
		assertEquals(View.GONE, passwordError.getVisibility());
		// An email with an upper-case letter ends up empty in the field itself.
		type(login, "Kim@example.com", "kim");
		assertEquals("", ((EditText) login.findViewById(R.id.et_email)).getText().toString());
		type(login, "kim@example.com", "kim");
		// A valid email with the three-letter password shows the password error and starts
		// nothing.
		login.findViewById(R.id.btn_fringej_login).performClick();
		assertTrue(AppRun.idleUntil(() -> passwordError.getVisibility() == View.VISIBLE, 2000));
		assertNull(shadowOf(login).getNextStartedActivity());

		type(login, "kim@example.com", "wrong1");
		login.findViewById(R.id.btn_fringej_login).performClick();
		String failure = login.getString(R.string.text_Write_ServerFailed_RESP_001);
		// A well-formed but wrong password reaches the server. Its RESP_001 text appears in a
		// dialog only once the request returns, hence the 10 s poll, and no mid is stored.
		assertTrue(AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& AppRun.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), failure) != null, 10000));
		assertNull(UserSession.restore((LoginActivity) login).mid);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aFacebookLoginEndsOnTheCancelledSignIn() throws Exception {
		Activity login = openLogin();
		login.findViewById(R.id.btn_facebook_login).performClick();
		AppRun.idleFor(300);
		// The Facebook sign-in ends cancelled here. The app reports that in a toast and stays on
		// the login screen.
		assertEquals("FaceBook Login Failed: Action Canceled", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	private static SignUpActivity openSignUp(Activity intro) throws Exception {
		intro.findViewById(R.id.iv_signup).performClick();
		// The cast fails the test if the intro starts anything but the sign-up screen.
		return (SignUpActivity) AppRun.follow(intro, 3000);
	}

	private static void fill(Activity signup, String email, String password, String repeat, boolean consent) {
		type(signup, email, password);
		((EditText) signup.findViewById(R.id.et_repassword)).setText(repeat);
		CheckBox box = (CheckBox) signup.findViewById(R.id.check_infoconsent);
		// The box is clicked only when its state differs, so consent changes through the box's own
		// click handling, whatever state the previous case left.
		if (box.isChecked() != consent) {
			box.performClick();
		}
	}

	@Test
	public void aSignUpReturnsToTheLoginWhichLogsTheNewMemberIn() throws Exception {
		Activity intro = AppRun.launch();
		SignUpActivity signup = openSignUp(intro);
		// The consent text is loaded into the form and begins with the terms heading.
		assertTrue(((TextView) signup.findViewById(R.id.tv_consent)).getText().toString().startsWith("Terms of Use (이용약관)"));
		fill(signup, "park.lee@example.com", "park1234", "park1234", true);
		signup.findViewById(R.id.btn_signup).performClick();
		// After the server accepts, sign-up finishes with RESULT_OK.
		assertTrue(AppRun.idleUntil(signup::isFinishing, 10000));
		assertEquals(Activity.RESULT_OK, shadowOf(signup).getResultCode());
		// The test starts activities itself, so it hands the result back to the intro by hand,
		// with the sign-up intent standing for the request.
		shadowOf(intro).receiveResult(signup.getIntent(), Activity.RESULT_OK, shadowOf(signup).getResultIntent());
		// The intro answers by opening the login, which logs the new member in by itself and
		// starts MainActivity.
		Activity login = AppRun.follow(intro, 3000);
		assertTrue(login instanceof LoginActivity);
		Activity main = AppRun.follow(login, 10000);
		assertTrue(main instanceof MainActivity);
		Member member = main.getIntent().getParcelableExtra("member");
		// The expected nickname equals the local part of the email.
		assertEquals("park.lee", member.usernickname);
		assertEquals("11", member.age);
		assertEquals("park.lee@example.com", UserSession.restore((MainActivity) main).email);
	}

	@Test
	public void theSignUpChecksItsFieldsAndRefusesATakenEmail() throws Exception {
		SignUpActivity signup = openSignUp(AppRun.launch());
		// Each row holds an email, a password, the repeated password and the name of the string
		// resource the toast must show. Each row has exactly one fault.
		String[][] cases = { { "", "park1234", "park1234", "text_mustemail" },
				{ "park@examplecom", "park1234", "park1234", "text_wrongemail" },
				{ "park@example.com", "", "park1234", "text_mustpassword" },
				{ "park@example.com", "par", "par", "text_checkpassword" },
				{ "park@example.com", "park1234", "park4321", "text_checkpasswordnotcross" } };
		for (String[] c : cases) {
			fill(signup, c[0], c[1], c[2], true);
			signup.findViewById(R.id.btn_signup).performClick();
			// getIdentifier turns the resource name into an id; the name is also the assertion
			// message, so a failure says which case broke.
			assertEquals(c[3], signup.getString(signup.getResources().getIdentifier(c[3], "string", signup.getPackageName())),
					ShadowToast.getTextOfLatestToast());
		}
		// With every field valid but consent unchecked, the consent alert is shown.
		fill(signup, "park@example.com", "park1234", "park1234", false);
		signup.findViewById(R.id.btn_signup).performClick();
		assertEquals(signup.getString(R.string.text_alertconsent), ShadowToast.getTextOfLatestToast());

		// An email that already has an account gets the server's RESP_002 text in a dialog, and
		// the form stays open.
		fill(signup, "kim@example.com", "kim1234", "kim1234", true);
		signup.findViewById(R.id.btn_signup).performClick();
		String taken = signup.getString(R.string.text_Write_ServerFailed_RESP_002);
		assertTrue(AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& AppRun.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), taken) != null, 10000));
		assertFalse(signup.isFinishing());
	}

	@Test
	public void aLogoutFromTheSettingsClearsTheSessionAndShowsTheIntro() throws Exception {
		// Stores a session for the account with mid 2 and waits until the first page shows rows.
		MainActivity main = (MainActivity) AppRun.launchAs("kim@example.com", "kim1234");
		// Registers push token t2 for mid 2 straight with the server, so the last check can see it
		// cleared; RESP_003 is the success reply.
		assertEquals("RESP_003", HttpConnect.checkServer("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=UPD_TOKEN&MID=2&TOKEN=t2"));
		// A saved Facebook session lets the test check that logout clears that store too.
		Facebook facebook = new Facebook(Constants.APP_ID);
		facebook.setAccessToken("token");
		SessionStore.save(facebook, main);
		main.findViewById(R.id.menu_setting).performClick();
		// The settings screen is attached asynchronously, so the logout row is waited for instead
		// of looked up at once.
		assertTrue(AppRun.idleUntil(() -> main.findViewById(R.id.linear_logout) != null, 5000));
		main.findViewById(R.id.linear_logout).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirms the logout in its dialog with the positive button.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idleFor(100);
		assertEquals("로그아웃 되었습니다.", ShadowToast.getTextOfLatestToast());
		// Logout finishes main and opens the intro with the logout extra. Both the stored session
		// and ContentManager's user info lose the mid.
		assertTrue(main.isFinishing());
		Activity intro = AppRun.follow(main, 3000);
		assertTrue(intro instanceof IntroActivity);
		assertTrue(intro.getIntent().getBooleanExtra("logout", false));
		assertNull(UserSession.restore((IntroActivity) intro).mid);
		assertNull(ContentManager.getInstance(intro).getmUserInfo().mid);
		assertFalse(SessionStore.restore(facebook, intro));
		// The server got kim's mid with CHK_LOGOUT and dropped the push token.
		assertTrue(AppRun.idleUntil(() -> "".equals(token("2")), 5000));
	}

	/** The push token that the stand-in server keeps for the member. */
	private static String token(String mid) throws Exception {
		// Reads the server's private store by reflection. member(String) returns the record for a
		// mid, and its token field holds the push token, which this test expects to be empty after
		// logout.
		Field store = StubServer.class.getDeclaredField("store");
		store.setAccessible(true);
		Method member = store.getType().getDeclaredMethod("member", String.class);
		member.setAccessible(true);
		Object m = member.invoke(store.get(AppRun.server), mid);
		Field token = m.getClass().getDeclaredField("token");
		token.setAccessible(true);
		return (String) token.get(m);
	}

	@Test
	public void aRegistrationIdThatComesAfterLoginIsStoredAndPickedUp() throws Exception {
		Activity login = openLogin();
		type(login, "lee@example.com", "lee1234");
		login.findViewById(R.id.btn_fringej_login).performClick();
		Activity main = AppRun.follow(login, 10000);
		Application app = (Application) main.getApplication();
		// Sends the registration broadcast as the platform would after login; the app's receiver
		// answers by starting GCMIntentService.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-lee-1"));
		AppRun.idleFor(100);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
		// Robolectric only records the service start, so the service is built here with the
		// recorded intent and its start command run.
		Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
		// The id must reach both the stored session and GCMMain's instance, the one setUp cleared.
		assertTrue(AppRun.idleUntil(() -> "reg-lee-1".equals(UserSession.pushid_restore(app)), 5000));
		assertTrue(AppRun.idleUntil(() -> "reg-lee-1".equals(GCMMain.getInstance(main).getmRegId()), 5000));
	}
}
