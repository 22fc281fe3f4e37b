/*
 * Runs the startup splash screen: it shows a saved cover image, loads app settings from the
 * server, then forwards the user to MainActivity or IntroActivity. onCreate picks a store path;
 * runGoogleplayService calls initMainView directly, and the two license-check paths call it only
 * after their check passes. initMainView shows the cover image and posts an AppInfoTask. That task
 * either offers a version update or saves popup and date data and starts a UserInfoAsyncTask after
 * a splash delay. The tasks and the login listener share one retry counter, mServerConnCount; once
 * it reaches 3, a dialog offers a retry that resets it to 0.
 */
package kr.co.dortadex.fringej;

import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.flurry.android.FlurryAgent;
import com.nhn.android.lclient.LicClient;
import com.nhn.android.lclient.LicenseCheckListener;
import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.skt.arm.ArmListener;
import com.skt.arm.ArmManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import kr.co.dortadex.fringej.cardflip3d.Flip3dAnimation;
import kr.co.dortadex.fringej.model.AppInfo;
import kr.co.dortadex.fringej.model.CounterStatistics;
import kr.co.dortadex.fringej.model.Member;
import kr.co.dortadex.fringej.model.UserInfo;
import kr.co.dortadex.fringej.model.UserSession;
import kr.co.dortadex.fringej.sax.AppInfoXMLHandler;
import kr.co.dortadex.fringej.sax.UserInfoXMLHandler;
import kr.co.dortadex.fringej.util.HttpConnect;
import kr.co.dortadex.fringej.util.NetworkCheck;
import kr.co.dortadex.fringej.util.RecycleUtils;
import kr.co.dortadex.fringej.util.RequestAsyncTask;
import kr.co.dortadex.fringej.util.ScalingUtilities;
import kr.co.dortadex.fringej.util.Utils;
import kr.co.dortadex.fringej.widget.WebProgressDialog;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;

/**
 * Splash activity that moves the user toward the main screen once app info and, if stored
 * credentials exist, member info have been fetched.
 */
public class FringeJActivity extends Activity {
	public static final String TAG = FringeJActivity.class.getSimpleName();

	private ContentManager cm;
	/**
	 * Notice image URLs from the server's app info; non-null entries only, handed to MainActivity
	 * as the "popupimage" extra.
	 */
	private ArrayList<String> popupImage;
	/**
	 * Popup link from the app info, forwarded to both MainActivity and IntroActivity.
	 */
	private String link_url;
	private int mEvent;

	/**
	 * True between a first back press and either a second press or the 2-second reset message from
	 * mHandler.
	 */
	private boolean mBackKeyPressed;
	private long mCurrTimeInMillis;

	private String Msg;
	private long beginTime;
	private long endTime;
	private RelativeLayout mRelativeLayout;

	private ImageView mBestImage;
	private String mBestImageUrl;
	private RelativeLayout mRelative_ImageView;
	/**
	 * Shared retry count for AppInfoTask, UserInfoAsyncTask and the login listener; it is not
	 * reset when one task hands over to the next, so a later task starts with the retries already
	 * used.
	 */
	private int mServerConnCount;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	private ArmManager arm;

	/**
	 * The store chosen by the run*Service method that ran; setNewVersion uses it to decide where
	 * the download button leads.
	 */
	private enum Store {
		GOOGLEPLAY, TSTORE, NSTORE
	}

	private Store mStore;
	private String TSTORE_AID = "YOUR_TSTORE_AID";
	private String NSTORE_AID = "YOUR_NSTORE_AID";

	private String mLoginUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro1);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.color.Pistachio_Color));
		// The background drawable is set before the bar is hidden, so the color is already there
		// if the bar is shown again.
		actionBar.hide();

		mImageLoader = ImageLoader.getInstance();
		// Transparent placeholders for stub and empty URIs, memory and disc caching, and RGB_565
		// bitmaps, which use 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
				.showStubImage(android.R.color.transparent)
				.showImageForEmptyUri(android.R.color.transparent)
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		cm = ContentManager.getInstance(this);

		onCreateApplication();
	}

	public void onCreateApplication() {
		runGoogleplayService();
	}

	/**
	 * No license check on this path; the main view is built at once.
	 */
	private void runGoogleplayService() {
		mStore = Store.GOOGLEPLAY;
		initMainView();
	}

	/**
	 * Runs the store license plugin and builds the main view only from its result callback, so
	 * nothing else is shown before the check answers.
	 */
	private void runTstoreArmService() {
		mStore = Store.TSTORE;
		arm = new ArmManager(this);
		arm.setArmListener(new ArmListener() {
			@Override
			public void onArmResult() {

				// State 1 continues to initMainView, and states 3 and 20 show the server message
				// and close the activity. Any other state does nothing, leaving the splash screen
				// as it is.
				switch (arm.nNetState) {
				case 1:
					initMainView();
					break;

				case 3:
					Msg = arm.sResMsg;
					Toast.makeText(getApplicationContext(), Msg, Toast.LENGTH_SHORT).show();

					Log.d("test", "Msg = " + Msg);
					Log.d("test", "SERVICE_NOT_EXIST");
					finish();
					break;

				case 20:
					Msg = arm.sResMsg;
					Toast.makeText(getApplicationContext(), Msg, Toast.LENGTH_SHORT).show();

					Log.d("test", "Msg = " + Msg);
					Log.d("test", "SERVICE_FAIL");
					finish();
					break;

				default:
					break;
				}

			}
		});

		arm.ARM_Plugin_ExecuteARM(TSTORE_AID);

	}

	private void runNstoreArmService() {
		mStore = Store.NSTORE;
		int result = LicClient.getInstance().checkLicense(
				this, NSTORE_AID, checkingListener);

		// 1: the check is still running and reports through checkingListener
		if (result != 1) {
			processResult(result);
		}
	}

	/**
	 * Receives the license result when checkLicense returns 1 and reports later; it goes through
	 * the same processResult as an immediate result.
	 */
	LicenseCheckListener checkingListener = new LicenseCheckListener() {
		@Override
		public void onLicenseCheckCompleted(int resultCode) {
			processResult(resultCode);
		}
	};

	/**
	 * Only code 0 builds the main view. The other codes open a store-install dialog, a login
	 * popup, a repeated check or a message dialog that closes the activity.
	 */
	private void processResult(int resultCode) {
		switch (resultCode) {
		case 0:
			Utils.Log("NSTORE ARM인증 RESULT_SUCCESS");
			initMainView();
			break;
		case 15206:
			onNeedAppStore();
			break;
		case 15901:
			showNeedToLoginPopup(this);
			break;

		// This code starts the whole license check again, which calls processResult once more with
		// the new result.
		case 67108865:
			runNstoreArmService();
			break;

		default:
			showAlertDailog(LicClient.getResultMessage(this, resultCode));
			break;
		}
	}

	/**
	 * Builds the cover image and then starts loading app info; the image part needs no network
	 * when the last saved cover is already in the disc cache.
	 */
	private void initMainView() {
		popupImage = new ArrayList<String>();
		mBestImage = (ImageView) findViewById(R.id.BestImage);

		mRelative_ImageView = (RelativeLayout) findViewById(R.id.relative_ImageView);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);

		// A launch from a notification can ask to reset the notification counter kept by
		// GCMIntentService.
		if (getIntent().getBooleanExtra("notiCountClear", false)) {
			GCMIntentService.mNotificationCount = 0;
		}
		// The URL saved by a previous run through bestimage_save; empty on first launch.
		mBestImageUrl = UserSession.bestimage_restore(this);
		if (!TextUtils.isEmpty(mBestImageUrl)) {
			DiscCacheAware discCache = ImageLoader.getInstance().getDiscCache();
			File imagePath = discCache.get(mBestImageUrl);
			if (imagePath != null && imagePath.exists()) {
				DisplayMetrics outMetrics = Utils.getDisplayMetrics(this);
				Bitmap loadedImage = BitmapFactory.decodeFile(imagePath.getAbsolutePath());
				if (loadedImage != null) {
					// Narrower than the screen: the image is scaled up to the screen width. For
					// example, 480x800 on a 720-pixel-wide screen gives scale 1.5, so the result
					// is 720x1200.
					if (loadedImage.getWidth() < outMetrics.widthPixels) {
						final float scale = (float) outMetrics.widthPixels / loadedImage.getWidth();
						if (scale > 0) {
							int height = (int) (loadedImage.getHeight() * scale);
							int width = outMetrics.widthPixels;
							// Height is capped at 2048 and the width follows the aspect ratio. For
							// example, 600x1800 on a 720-pixel screen would be 2160 tall, so it
							// becomes 2048 tall and 600*2048/1800 = 682 wide.
							if (height >= 2048) {
								height = 2048;
								width = Math.max(1, (int) (loadedImage.getWidth() * 2048f / loadedImage.getHeight()));
							}
							loadedImage = Bitmap.createScaledBitmap(loadedImage,
									width,
									height,
									true);
						}
					} else if (loadedImage.getWidth() > 2048 ||
							loadedImage.getHeight() > 2048) {
						// At least screen-wide with a side over 2048: both sides are divided by
						// the sample size that ScalingUtilities computes for a FIT to the screen.
						int inSampleSize = ScalingUtilities.calculateSampleSize(
								loadedImage.getWidth(), loadedImage.getHeight(),
								outMetrics.widthPixels, outMetrics.heightPixels,
								ScalingUtilities.ScalingLogic.FIT);
						int dstWidth = loadedImage.getWidth() / inSampleSize;
						int dstHeight = loadedImage.getHeight() / inSampleSize;
						loadedImage = Bitmap.createScaledBitmap(loadedImage, dstWidth, dstHeight, true);
					}
					mBestImage.setImageBitmap(loadedImage);
				} else {
					// The cached file could not be decoded, so the image loader fetches the URL
					// instead.
					setImageDown();
				}
			} else {
				setImageDown();
			}
		} else {
			// Without a saved URL, the image container is shown empty; AppInfoTask later downloads
			// the server's main image into it.
			mRelative_ImageView.setVisibility(View.VISIBLE);
		}

		// Posting defers the task until the current message, here onCreate, has finished, so the
		// progress dialog opens on a fully created activity.
		new Handler().post(new Runnable() {
			public void run() {
				AppInfoTask task = new AppInfoTask();
				task.execute();
			}
		});
	}

	/**
	 * Loads mBestImageUrl through the image loader; only a failure matters here, and it shows the
	 * bundled default cover.
	 */
	private void setImageDown() {
		mImageLoader.displayImage(mBestImageUrl, mBestImage, options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted() {
					}

					@Override
					public void onLoadingFailed(FailReason failReason) {
						mBestImage.setImageResource(R.drawable.cover_android_default);
						mRelative_ImageView.setVisibility(View.VISIBLE);

					}

					@Override
					public void onLoadingComplete(Bitmap loadedImage) {

					}

					@Override
					public void onLoadingCancelled() {
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RecycleUtils.recursiveRecycle(mBestImage);
		System.gc();
	}

	/**
	 * Reuses the launching intent, so its extras travel on to MainActivity together with the
	 * member, popup images and link; this activity then closes.
	 */
	private void sendServerSuccess(Member member) {
		Intent intent = getIntent();
		if (intent == null) {
			intent = new Intent();
		} else {
			// CLEAR_TOP with SINGLE_TOP lets an existing MainActivity on the task's back stack
			// take the intent instead of stacking a second copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}

		intent.setClass(this, MainActivity.class);
		intent.putExtra("member", member);
		intent.putExtra("popupimage", popupImage);
		intent.putExtra("link_url", link_url);
		startActivity(intent);

		finish();

		// Called right after finish so the slide animation applies to this switch between
		// activities.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Builds a new intent, so none of the launching intent's extras reach IntroActivity; only
	 * link_url is passed.
	 */
	private void sendServerFailed(boolean isCustomAnimation) {
		Intent intent = new Intent();
		intent.setClass(this, IntroActivity.class);
		intent.putExtra("link_url", link_url);
		startActivity(intent);

		finish();

		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Starts a UserInfoAsyncTask, which looks up the member by the mid of the user info held in
	 * cm.
	 */
	private void sendServerRequest(final String _email, final String _password) {
		UserInfoAsyncTask upload = new UserInfoAsyncTask();
		upload.execute();
	}

	/**
	 * Closes the app only if back is pressed twice within 2 seconds; fragments on the back stack
	 * are popped first.
	 */
	@Override
	public void onBackPressed() {
		if (getSupportFragmentManager().popBackStackImmediate()) {
			return;
		}

		// 이전 버튼을 한번 더 입력받으면 종료
		if (!mBackKeyPressed) {
			mBackKeyPressed = true;
			mCurrTimeInMillis = Calendar.getInstance().getTimeInMillis();
			Toast.makeText(getApplicationContext(),
					"'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();
			// Message 0 clears mBackKeyPressed after 2 seconds, so a later press starts the count
			// again.
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			mBackKeyPressed = false;
			long currTimeMillis = Calendar.getInstance().getTimeInMillis();
			// The time check also rejects a second press that arrives after 2 seconds but before
			// the reset message has run.
			if (currTimeMillis <= mCurrTimeInMillis + 2000) {
				close();
			}
		}

	}

	/**
	 * Runs on the main thread; only message 0 is handled, and it ends the double-press window.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mBackKeyPressed = false;
				break;
			default:
				break;
			}
		}
	};

	@SuppressWarnings("deprecation")
	private void close() {
		// Below SDK level 8 the package is restarted through ActivityManager; otherwise the task
		// goes to the background and the process is killed.
		if (Integer.parseInt(Build.VERSION.SDK) < 8) {
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			am.restartPackage(getPackageName());
		} else {
			moveTaskToBack(true);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Flurry Analytics Start
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		// Flurry Analytics End
	}

	/**
	 * Builds a 500 ms 3D flip about the view's center from start to end degrees.
	 */
	private void applyRotation(ImageView view, float start, float end,
			Animation.AnimationListener listener) {
		// Find the center of image
		final float centerX = view.getWidth() / 2.0f;
		final float centerY = view.getHeight() / 2.0f;

		Flip3dAnimation rotation = new Flip3dAnimation(start, end, centerX,
				centerY);
		rotation.setDuration(500);
		// Fill-after keeps the view at the end angle once the animation stops.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(listener);

		view.startAnimation(rotation);
	}

	/**
	 * Fetches app info off the main thread and decides the next step in onPostExecute: an update
	 * dialog, a delayed hand-off to member loading or IntroActivity, or a retry.
	 */
	private class AppInfoTask extends AsyncTask<Void, Void, AppInfo> {
		private WebProgressDialog wd;
		/**
		 * Splash wait in milliseconds before moving on.
		 */
		long delayTime;

		@Override
		protected void onPreExecute() {
			wd = WebProgressDialog.show(FringeJActivity.this, "", "", true, false);
			// Cancelling the dialog cancels the task, so onPostExecute does not run and the chain
			// stops on this screen.
			wd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
			// Stored in the activity field so onPostExecute can measure how long the request took.
			beginTime = System.currentTimeMillis();
			Utils.Log("beginTime = " + beginTime);
		}

		@Override
		protected AppInfo doInBackground(Void... params) {
			AppInfo appinfo = null;
			AppInfoXMLHandler handler = cm.getAppInfoFromServer();
			if (handler != null) {
				appinfo = handler.getAppinfo();
				if (appinfo == null) {
					appinfo = null;
				}
			}
			return appinfo;
		}

		@Override
		protected void onPostExecute(final AppInfo appinfo) {
			endTime = System.currentTimeMillis();
			Utils.Log("endTime = " + endTime);
			// Both times are in milliseconds, so this value is the elapsed time in milliseconds
			// that is subtracted from the 1500 ms splash delay below.
			long periodTime = endTime - beginTime;
			Utils.Log("periodTime = " + periodTime);
			delayTime = 1500 - periodTime;
			Utils.Log("delayTime = " + delayTime);
			// A request slower than 1500 ms leaves no extra wait. For example, 400 ms gives 1100
			// ms, and 2000 ms gives -500, which becomes 0.
			if (delayTime < 0) {
				delayTime = 0;
			}

			if (appinfo != null) {
				// A non-empty server version that differs from the local version name stops
				// startup and offers the update.
				if (!TextUtils.isEmpty(appinfo.cVersion)
						&& !appinfo.cVersion.equals(Utils
								.getLocalVersionName(FringeJActivity.this))) {
					wd.dismiss();
					setNewVersion();
					// Returning here skips the wd.dismiss() at the end of the method, so the
					// progress dialog is dismissed above, before the update dialog is shown.
					return;
				} else {
					// The counter update runs on the main thread; the upload below runs on its own
					// thread, because network calls are not allowed on the main thread.
					CounterStatistics.serverUpdateCounter(FringeJActivity.this);
					new Thread(new Runnable() {
						@Override
						public void run() {
							CounterStatistics statistics = CounterStatistics
									.counterStatistics_restore(FringeJActivity.this);
							String url = String
									.format("http://" + Utils.SERVER_HOST + ":25110/Main.jsp?COMMAND=SET_VIEW_COUNT&OS=0&JCNT=%s&UCNT=%s&MCNT=%s",
											statistics.jcard,
											statistics.yourcard,
											statistics.myfringe);
							Utils.Log("INTRO_VIEWCOUNT_URL = " + url);
							String resc = HttpConnect.checkServer(url);
							if (Utils.ServerResponseToastMessage(
									getApplicationContext(), resc).equals(
									"RESP_003")) {
								Utils.Log("서버에 뷰카운트 등록 완료");
								// Counters are cleared only when the upload succeeds, so failed
								// counts stay stored and are sent on a later launch.
								CounterStatistics.clear(FringeJActivity.this);
							} else {
								Utils.Log("서버에 뷰카운트 등록 실패");
							}
						}
					}).start();

					// Null notice entries are skipped.
					for (int i = 0; i < appinfo.getNoticeimages().size(); i++) {
						String image = appinfo.getNoticeimages().get(i);
						if (image != null) {
							popupImage.add(image);
						}
					}
					link_url = appinfo.popuplink_url;
					mEvent = appinfo.event;

					Activity ac = FringeJActivity.this;
					Utils.Log("+++++++++++++++++++++++");
					Utils.Log("트랜 " + appinfo.trandate + ", 스트릿"
							+ appinfo.strdate);
					Utils.Log("+++++++++++++++++++++++");
					// Stores the two server dates in UserSession for later screens.
					UserSession.save_date(appinfo.trandate, appinfo.strdate, ac);

					// Without a main image, startup goes straight to IntroActivity, whatever
					// credentials are stored.
					if (appinfo.mainimage != null) {
						UserSession.bestimage_save(appinfo.mainimage, FringeJActivity.this);
						// No cover was shown at launch, so the new main image is downloaded after
						// 1 second. A successful load fades it in and waits 1500 ms; a failed load
						// moves on at once.
						if (TextUtils.isEmpty(mBestImageUrl)) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									mImageLoader.displayImage(
											appinfo.mainimage,
											mBestImage,
											options,
											new ImageLoadingListener() {
												@Override
												public void onLoadingStarted() {
												}

												@Override
												public void onLoadingFailed(
														FailReason failReason) {
													// The same hand-off as the other branches: stored
													// email and password lead to member loading,
													// otherwise to IntroActivity.
													UserInfo userInfo = cm
															.getmUserInfo();
													if (userInfo != null
															&& !TextUtils
																	.isEmpty(userInfo.email)
															&& !TextUtils
																	.isEmpty(userInfo.password)) {
														sendServerRequest(
																userInfo.email,
																userInfo.password);
													} else {
														sendServerFailed(true);
													}
												}

												@Override
												public void onLoadingComplete(
														Bitmap loadedImage) {
													// The fade-in is 500 ms, and the 1500 ms wait below
													// gives the new image time on screen before leaving.
													if (loadedImage != null) {
														wd.dismiss();
														mBestImage
																.setVisibility(View.VISIBLE);

														FadeInBitmapDisplayer fadeIn = new FadeInBitmapDisplayer(
																500);
														fadeIn.animate(
																mBestImage,
																0f,
																1f,
																new Animation.AnimationListener() {

																	@Override
																	public void onAnimationStart(
																			Animation animation) {
																	}

																	@Override
																	public void onAnimationRepeat(
																			Animation animation) {
																	}

																	@Override
																	public void onAnimationEnd(
																			Animation animation) {
																	}
																});

														delayTime = 1500;
														new Handler()
																.postDelayed(
																		new Runnable() {

																			@Override
																			public void run() {
																				UserInfo userInfo = cm
																						.getmUserInfo();
																				if (userInfo != null
																						&& !TextUtils
																								.isEmpty(userInfo.email)
																						&& !TextUtils
																								.isEmpty(userInfo.password)) {
																					sendServerRequest(
																							userInfo.email,
																							userInfo.password);
																				} else {
																					sendServerFailed(true);
																				}
																			}
																		},
																		delayTime);
													}
												}

												@Override
												public void onLoadingCancelled() {
												}
											});
								}
							}, 1000);
						} else {
							// A cover is already on screen, so only the remaining splash delay is
							// waited.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									UserInfo userInfo = cm.getmUserInfo();
									if (userInfo != null
											&& !TextUtils
													.isEmpty(userInfo.email)
											&& !TextUtils
													.isEmpty(userInfo.password)) {
										sendServerRequest(userInfo.email,
												userInfo.password);
									} else {
										sendServerFailed(true);
									}
								}
							}, delayTime);
						}
					} else {
						sendServerFailed(true);
					}
				}
			} else {
				Utils.Log("mServerConnCount = " + mServerConnCount);
				// Attempts start at count 0 and retry at 0, 1 and 2, so the dialog appears after
				// the fourth failure in a row.
				if (mServerConnCount == 3) {
					String text_resource;
					if (!NetworkCheck.IsNetworkAvailable(getApplicationContext()))
						text_resource = getString(R.string.text_NetworkFailed);
					else
						text_resource = getString(R.string.text_ServerFailed);

					AlertDialog.Builder builder = new AlertDialog.Builder(
							FringeJActivity.this);
					builder.setPositiveButton(R.string.text_re_request,
							onClickListener);
					builder.setNegativeButton(android.R.string.cancel, null);
					builder.setMessage(text_resource);
					builder.show();
				} else {
					mServerConnCount++;
					AppInfoTask upload = new AppInfoTask();
					upload.execute();
				}
			}

			// Dismisses the progress dialog for every path except the version-update return above.
			wd.dismiss();
		}

		/**
		 * Reset to 0 so that a retry from the dialog gets four more attempts.
		 */
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mServerConnCount = 0;
				AppInfoTask upload = new AppInfoTask();
				upload.execute();
			}
		};

		/**
		 * Non-cancelable, so the user must choose either download or cancel, and both close this
		 * activity.
		 */
		private void setNewVersion() {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					FringeJActivity.this);
			builder.setPositiveButton(R.string.text_download,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (mStore) {
							// Opens this package's details page through the market URI in a new
							// task.
							case GOOGLEPLAY:
								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setData(Uri
										.parse("market://details?id="
												+ getPackageName()));
								startActivity(intent);
								finish();
								break;

							case TSTORE:
								// Tstore
								Intent i1 = new Intent();

								// Launches the store's client component explicitly, with a
								// product-view URI passed as bytes and the requester id.
								i1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

								// 딜락 명시적 실행 - 패키지 네임
								i1.setClassName("com.skt.skaf.A000Z00040",
										"com.skt.skaf.A000Z00040.A000Z00040");

								// 실행 파라메터
								i1.setAction("COLLAB_ACTION");
								i1.putExtra("com.skt.skaf.COL.URI",
										"PRODUCT_VIEW/YOUR_TSTORE_PRODUCT_ID/0".getBytes());
								i1.putExtra("com.skt.skaf.COL.REQUESTER",
										"YOUR_TSTORE_AID");

								startActivity(i1);
								finish();
								break;
							}
						}
					});
			builder.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			builder.setCancelable(false);
			builder.setMessage(R.string.text_newversion);
			builder.show();
		}
	}

	/**
	 * Loads the member record for the stored user. A success forwards it to MainActivity, and
	 * failures retry on the shared counter.
	 */
	private class UserInfoAsyncTask extends AsyncTask<Void, Void, Void> {
		private WebProgressDialog wd;
		private UserInfoXMLHandler userinfoHandler;

		@Override
		protected void onPreExecute() {
			wd = WebProgressDialog.show(FringeJActivity.this, "", "", true, false);
			wd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Needs cm.getmUserInfo() to be non-null here; the callers check that before starting
			// the task.
			userinfoHandler = cm.getMyFringeInfoFromServer(cm.getmUserInfo().mid);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Dismissed first so the toasts and dialogs below are not hidden behind the progress
			// dialog.
			wd.dismiss();
			if (userinfoHandler == null) {
				// After four failed attempts, a toast names the cause and a dialog offers a retry.
				// Cancel there closes the activity, unlike the app-info dialog, whose cancel
				// leaves it open.
				if (mServerConnCount == 3) {
					Utils.Log("mServerConnCount = " + mServerConnCount);
					if (!NetworkCheck.IsNetworkAvailable(getApplicationContext())) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.text_NetworkFailed), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								getBaseContext(),
								getString(R.string.text_Login_ServerFailed_RESP_004),
								Toast.LENGTH_SHORT).show();
					}

					String text_resource;
					if (!NetworkCheck.IsNetworkAvailable(getApplicationContext()))
						text_resource = getString(R.string.text_NetworkFailed);
					else
						text_resource = getString(R.string.text_ServerFailed);

					AlertDialog.Builder builder = new AlertDialog.Builder(
							FringeJActivity.this);
					builder.setPositiveButton(R.string.text_re_request, OkListener);
					builder.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							});
					builder.setMessage(text_resource);
					builder.show();
				} else {
					mServerConnCount++;
					UserInfoAsyncTask upload = new UserInfoAsyncTask();
					upload.execute();
				}
			} else {
				String errorCode = userinfoHandler.getErrorCode();
				// Error code "1000" only shows a not-found toast and leaves the user on this
				// screen.
				if (errorCode.equals("1000")) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.text_notfinduserinfo), Toast.LENGTH_SHORT)
							.show();
				} else {
					sendServerSuccess(userinfoHandler.getmMember());
				}
			}
		}

		/**
		 * Resets the shared counter so that a retry from the dialog gets four more attempts.
		 */
		private DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mServerConnCount = 0;
				UserInfoAsyncTask upload = new UserInfoAsyncTask();
				upload.execute();
			}
		};
	}

	/**
	 * Non-cancelable, so one of the two buttons must be used; "later" only closes the dialog, and
	 * the main view stays unbuilt.
	 */
	public void onNeedAppStore() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				this);
		dialog.setMessage("앱 실행을 위해서는 네이버 앱스토어설치가 필요합니다.");
		dialog.setCancelable(false);
		dialog.setPositiveButton("앱스토어 설치하러 가기",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int id) {
						LicClient.openAppStoreInstallPage(getApplicationContext());
					}
				});
		dialog.setNegativeButton("나중에",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int id) {
						dialog.dismiss();

					}
				});
		AlertDialog d = dialog.create();
		d.show();
	}

	/**
	 * The positive button asks the license client to start its login; the negative button just
	 * closes the popup.
	 */
	public void showNeedToLoginPopup(
			org.holoeverywhere.app.Activity activity) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle("알림");
		dialog.setMessage("앱 이용권한 확인을 위해 네이버 앱스토어 로그인이 필요합니다. \n로그인 하시겠습니까?");
		dialog.setPositiveButton("로그인 하기",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LicClient.getInstance().requestNaverLogin(
								FringeJActivity.this);
					}
				});
		dialog.setNegativeButton("아니오", null);
		dialog.show();
	}

	/**
	 * Confirming the message closes the activity, so a failed license result ends startup.
	 */
	private void showAlertDailog(String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				this);
		dialog.setMessage(message);
		dialog.setPositiveButton("확인",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		dialog.show();
	}

	/**
	 * Handles the login response from a RequestAsyncTask and keeps the credentials so that retries
	 * can build a new listener with them.
	 */
	private class LoginPostexcuteListener implements RequestAsyncTask.PostexcuteListener {
		private String email;
		private String password;

		public LoginPostexcuteListener(String email, String password) {
			this.email = email;
			this.password = password;
		}

		@Override
		public void onpreexecute() {
		}

		@Override
		public String doinbackground(String url) {
			return HttpConnect.checkServer(url);
		}

		@Override
		public void postexcute(String resc) {
			Utils.Log("login RESC=" + resc);
			// A null response does nothing: no retry and no dialog.
			if (resc != null) {
				String message = Utils.ServerResponseToastMessage(
						getApplicationContext(), resc);
				if (message.equals("RESP_003")) {
					// Fields are separated by "@", and a successful response starts member
					// loading.
					String[] rec = resc.split("@");
					String uuid = rec[1];
					String expireDate = rec[2];

					UserInfoAsyncTask upload = new UserInfoAsyncTask();
					upload.execute();

				} else {
					Utils.Log("mServerConnCount = " + mServerConnCount);
					// Uses the same shared counter as the other tasks and re-requests mLoginUrl
					// until the count reaches 3. After that, it shows the server message, or a
					// network message when offline.
					if (mServerConnCount == 3) {
						String text_resource;
						if (!NetworkCheck
								.IsNetworkAvailable(getApplicationContext()))
							text_resource = getString(R.string.text_NetworkFailed);
						else
							text_resource = message;

						AlertDialog.Builder builder = new AlertDialog.Builder(
								FringeJActivity.this);
						builder.setPositiveButton(R.string.text_re_request,
								onClickListener);
						builder.setNegativeButton(android.R.string.cancel, null);
						builder.setMessage(text_resource);
						builder.show();
					} else {
						mServerConnCount++;
						RequestAsyncTask task = new RequestAsyncTask(
								FringeJActivity.this,
								new LoginPostexcuteListener(email, password));
						task.execute(mLoginUrl);
					}
				}
			}
		}

		/**
		 * Resets the counter and sends the login request again with the same credentials.
		 */
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mServerConnCount = 0;
				RequestAsyncTask task = new RequestAsyncTask(
						FringeJActivity.this,
						new LoginPostexcuteListener(email, password));
				task.execute(mLoginUrl);
			}
		};
	}

}
