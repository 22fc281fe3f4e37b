/*
 * Receives Google Cloud Messaging callbacks in a background service. onRegistered saves the
 * registration id locally and reports it to the server on a new thread, together with the stored
 * member id. onMessage passes receive intents to showMessage, which normalizes the payload and
 * offers chat messages to the MessageSender held by FringeJApplication. showMessage then picks how
 * to present the push from the screen state and the foreground task: it either relaunches
 * PushDialogActivity, or shows a toast plus a status-bar notification whose tap opens
 * FringeJActivity or MainActivity. A static counter shared across instances supplies the
 * notification number.
 */
package kr.co.dortadex.fringej;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.ArrayList;
import java.util.List;

import kr.co.dortadex.fringej.gcm.PushDialogActivity;
import kr.co.dortadex.fringej.gcm.PushWakeLock;
import kr.co.dortadex.fringej.model.UserSession;
import kr.co.dortadex.fringej.util.HttpConnect;
import kr.co.dortadex.fringej.util.Utils;

import org.holoeverywhere.app.Application;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {
	@SuppressWarnings("hiding")
	private static final String TAG = "GCM";
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	/**
	 * Reset for each message, and true only when a MessageSender consumed a MESSAGE push.
	 */
	private boolean isReceivedMessage;
	private Notification mNotification;
	/**
	 * The Handler binds to the looper of the thread that constructs the service, which for Android
	 * services is the main thread. That lets toasts built during showMessage be shown from there.
	 */
	private Handler mHandelr = new Handler();
	/**
	 * Static, so the count keeps growing across messages for the life of the process. Nothing here
	 * resets it.
	 */
	public static int mNotificationCount;
	
	/**
	 * These are the values of the numeric "type" extra. Only MESSAGE gets special routing here,
	 * and the type also serves as the notification id.
	 */
	public class MessageType {
		public static final int NORMAL = 0;
		public static final int FOLLOW = 7;
		public static final int COMMENT = 8;
		public static final int LIKE = 9;
		public static final int SCRAP = 10;
		public static final int MESSAGE = 12;
	};

	public GCMIntentService() {
		super(SENDER_ID);
	}

	/**
	 * GCM이 등록이 해제되었으며 서버에서 등록해제를 실행하고자 할때 실행된다.
	 */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.w(TAG, "onUnregistered!! " + registrationId);
	}

	/**
	 * GCM이 정상적으로 등록된 다음에 실행된다.
	 * 주로 regId를 받았을때 기기정보와 함께 데이터를 전차하도록 한다.
	 */
	@Override
	protected void onRegistered(final Context context, final String registrationId) {
		/**
		 * registrationId 들어옵니다.
		 * 받은 registrationId를 Server 단으로 보냅니다.
		 * {{android manifest 에 등록된 SENDER_ID 기반}}
		 */
		if(!TextUtils.isEmpty(registrationId))
		{
			Utils.Log("onRegistered!! " + registrationId);
			Utils.Log("length=" + registrationId.length());
			
			// Requires that the passed context is the HoloEverywhere Application instance, or the
			// cast throws.
			final Application application = (Application) context;
			// The id is saved locally before the network call, so it is kept even when the server
			// update fails.
			UserSession.pushid_save(registrationId, application);
			
			// The network call runs on its own thread, and the member id is read from the saved
			// session when the thread runs.
			new Thread(new Runnable() {
				@Override
				public void run() {
					/* /member.jsp?COMMAND=UPD_TOKEN&MID=아이디&TOKEN=푸시토큰 		// 푸시토큰업데이트 */
					String result = HttpConnect.checkServer(String.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=UPD_TOKEN&MID=%s&TOKEN=%s", UserSession.restore(application).mid, registrationId));
					
					// 서버에 키등록
					String msg = Utils.ServerResponseToastMessage(context, result);
					// Only this one response code is logged as success. Any other result is passed
					// over without a retry.
					if(msg.equals("RESP_003")){
						Utils.Log("서버에 키등록 완료");
					}
				}
			}).start();
		}
	}

	/**
	 * 푸쉬를 받음
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		// Only GCM receive intents are shown; other actions are dropped.
		if(intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE"))
			showMessage(context,intent);
	}

	/**
	 * GCM 등록과 해제시에 에러가 생기면 호출되는 콜백 메소드 구현.
	 * 에러 코드에 따라서 적절한 핸들링을 해주면 됨.
	 */
	@Override
	protected void onError(Context context, String errorId) {
		Log.w(TAG, "onError!! " + errorId);
	}

	public void showToast() {
		Toast.makeText(this, "RegID 등록 완료", Toast.LENGTH_LONG).show();
	}

	private void showMessage(Context context, Intent intent) {

		/**
		 * push에 실어온 정보들을 읽어들임.
		 */
		String title   = intent.getStringExtra("title");
		String msg     = intent.getStringExtra("message");
		String ticker  = intent.getStringExtra("ticker");
		String cate    = intent.getStringExtra("cate");
		String cid     = intent.getStringExtra("cid");
		String mid     = intent.getStringExtra("mid");
		String strType = intent.getStringExtra("type");
		String mem_pic = intent.getStringExtra("sendpic");
		String usernick= intent.getStringExtra("sendnick");
		String userid= intent.getStringExtra("sendid");
		String powered= intent.getStringExtra("sendpw");
		
		// Categories 007 and 008 are folded into 005, so everything downstream sees 005 for all
		// three.
		if(!TextUtils.isEmpty(cate))
		{
			if("007".equals(cate) || "008".equals(cate))
			{
				// 007, 008 카테고리는 005로 처리한다.
				cate = "005";
			}
		}
		
		// Replaces the sender placeholder with a display name from Utils.getNickName. "[0]" is
		// preferred, otherwise the sender id in brackets, and every occurrence is replaced. For
		// example "[0] liked your card" becomes "[name] liked your card".
		if (!TextUtils.isEmpty(msg)){
			if(msg.contains("[0]")){
				msg = msg.replace("[0]", "[" + Utils.getNickName(usernick, userid) + "]");
			}
			else {
				if(msg.contains("[" + userid + "]")){
					msg = msg.replace("[" + userid + "]", "[" + Utils.getNickName(usernick, userid) + "]");
				}
			}
		}

		Utils.Log("title = " + title);
		Utils.Log("msg = " + msg);
		Utils.Log("ticker = " + ticker);
		Utils.Log("strType = " + strType);
		Utils.Log("cid = " + cid);
		Utils.Log("cate = " + cate);
		Utils.Log("mid = " + mid);
		Utils.Log("mem_pic = " + mem_pic);
		Utils.Log("usernick = " + usernick);
		Utils.Log("userid = " + userid);
		Utils.Log("powered = " + powered);
		
		// Parses the comma-separated "sendpw" extra into integers and skips pieces that are not
		// numbers, so "3,x,5" gives [3, 5]. An absent extra gives an empty list.
		ArrayList<Integer> poweredList = new ArrayList<Integer>();
		if(powered != null) {
			String[] split = powered.split(",");
			for(int i = 0; i < split.length; i++) {
				try {
					poweredList.add(Integer.parseInt(split[i]));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}	
			}
		}
		
		// pushType 이 키로 들어가 있지 않다면 NORMAL{0}로...
		int type = MessageType.NORMAL;
		// A missing type defaults to NORMAL. A non-numeric type drops the whole message with no
		// dialog, toast or notification.
		if (!TextUtils.isEmpty(strType)){
			try {
				type = Integer.parseInt(strType);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return;
			}
		}
		
		//get current activity name......
		Utils.Log("getBaseActivityName=" + getBaseActivityName(getApplicationContext()));
	 
		//type별로 다르게 처리 할 수있다.
		isReceivedMessage = false;
		// Chat messages go to the registered sender first, with everything up to the first ']' cut
		// off. "[Kim]hello" passes "hello", while text without ']' is passed whole because indexOf
		// returns -1 and the substring starts at 0.
		if (type == MessageType.MESSAGE){
			FringeJApplication.MessageSender s = ((FringeJApplication)getApplicationContext()).getmSender();
			Utils.Log("s = " + s);
			Utils.Log("msg = " + msg);
		    if(s!=null && !TextUtils.isEmpty(msg)){
		    	String realMsg = msg;
		    	realMsg = realMsg.substring(realMsg.indexOf("]") + 1, realMsg.length());
		    	isReceivedMessage = s.onReceived(mid, realMsg, poweredList);
		   }
		 }

		/**
		 * 단말의 Screen 상태 값을 가져온다.
		 */
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// Screen state decides the route. With the screen off the push dialog is always launched;
		// with it on, the route depends on the foreground task.
		boolean isScreenOn=pm.isScreenOn();

		Utils.Log("isReceivedMessage=" + isReceivedMessage);
		Utils.Log("isScreenOn=" + isScreenOn);
		//단말이 Screen이 켜있고 메세지를 받을수 없는 경우.
		if(isScreenOn){
			// Both names come from the single most recent task: the top activity's simple class
			// name and the base activity's package.
			String topActivityName = getTopActivityName(getApplicationContext());
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> info = activityManager.getRunningTasks(1);
			String basePackageName = info.get(0).baseActivity.getPackageName();
			
	        Utils.Log("topActivityName = " + topActivityName);
	        Utils.Log("basePackageName = " + basePackageName);
	        
			// If the push dialog is already in front, it is relaunched with the new extras.
			// SINGLE_TOP with CLEAR_TOP delivers them to the existing dialog instead of stacking a
			// new one.
			if ("PushDialogActivity".equals(topActivityName)) {
				// 현재 팝업이 실행되어져 있는 경우..
				PushWakeLock.acquireCpuWakeLock(GCMIntentService.this);

				Intent notificationIntent = new Intent(context, PushDialogActivity.class);
				notificationIntent.addFlags(	 Intent.FLAG_ACTIVITY_SINGLE_TOP
												| Intent.FLAG_ACTIVITY_CLEAR_TOP
												| Intent.FLAG_ACTIVITY_NEW_TASK				);
	    
				notificationIntent.putExtra("title",title		);
	    		notificationIntent.putExtra("pushType",type		);
	    		notificationIntent.putExtra("pushMsg",msg		);
	    		notificationIntent.putExtra("pushMid",mid		);
	    		notificationIntent.putExtra("pushCid",cid		);
	    		notificationIntent.putExtra("pushCate",cate		);
	    		notificationIntent.putExtra("pushPic",mem_pic	);
	    		notificationIntent.putExtra("pushId",userid		);
	    		notificationIntent.putExtra("pushNick",usernick	);
	    		notificationIntent.putExtra("ticker",ticker		);

	    		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent per target
	    		// activity and overwrites its extras, so only the latest push's data is delivered.
	    		PendingIntent sender = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    		try {
					sender.send();
				} catch (PendingIntent.CanceledException e) {
					e.printStackTrace();
				}
			} else {
				// A message already consumed by an open chat screen gets no toast and no
				// notification.
				if (!isReceivedMessage){
					showToastMessage(context, title, msg);
					PendingIntent pendingIntent;
					// When the foreground task belongs to another app, the tap opens
					// FringeJActivity with pushPath 0. Inside this app it opens MainActivity with
					// pushPath 1.
					if(!getPackageName().equals(basePackageName)) { 		// 같은 패키지내의 앱이 아닌경우엔 FringeJActivity 진입(외부에서 접근시) !!!
						pendingIntent = PendingIntent.getActivity(context, 0,
								new Intent(context, FringeJActivity.class)
											 .putExtra("pushType", type		)
											 .putExtra("pushMsg", msg		)
											 .putExtra("pushMid", mid		)
											 .putExtra("pushCate",cate		)
											 .putExtra("pushCid", cid		)
											 .putExtra("pushPic",mem_pic	)
											 .putExtra("pushId",userid		)
											 .putExtra("pushNick",usernick	)
											 .putExtra("pushPath", 0		)
											 .putExtra("notiCountClear", true				)
											 .addFlags(	 Intent.FLAG_ACTIVITY_SINGLE_TOP
															| Intent.FLAG_ACTIVITY_CLEAR_TOP
															| Intent.FLAG_ACTIVITY_NEW_TASK				),
								PendingIntent.FLAG_UPDATE_CURRENT);
					} else {
						pendingIntent = PendingIntent.getActivity(context, 0,
								new Intent(context, MainActivity.class)
											 .putExtra("pushType", type		)
											 .putExtra("pushMsg", msg		)
											 .putExtra("pushMid", mid		)
											 .putExtra("pushCate",cate		)
											 .putExtra("pushCid", cid		)
											 .putExtra("pushPic",mem_pic	)
											 .putExtra("pushId",userid		)
											 .putExtra("pushNick",usernick	)
											 .putExtra("pushPath", 1		)
											 .putExtra("notiCountClear", true				)
											 .addFlags(	 Intent.FLAG_ACTIVITY_SINGLE_TOP
															| Intent.FLAG_ACTIVITY_CLEAR_TOP
															| Intent.FLAG_ACTIVITY_NEW_TASK				),
								PendingIntent.FLAG_UPDATE_CURRENT);						
					}
					
					// number carries the running static count, and FLAG_AUTO_CANCEL removes the
					// entry once it is tapped.
					mNotification = new Notification();
					mNotificationCount++;
					mNotification.number = mNotificationCount;
					mNotification.icon = R.drawable.ic_launcher;
					mNotification.tickerText = ticker;
					mNotification.when = System.currentTimeMillis();	
					mNotification.sound = Uri.parse("/system/media/audio/notifications/20_Cloud.ogg");			
					mNotification.flags = Notification.FLAG_AUTO_CANCEL;
					mNotification.setLatestEventInfo(context, title, msg, pendingIntent);
					NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					// The type doubles as the id, so a newer push of the same type replaces the
					// earlier notification instead of adding one.
					notificationManager.notify(type, mNotification);
				}
			}
		} else {
			/**
			 * 현재 단말의 Screen이 꺼져 있기에 PushDialogActivity 를 호출하여서 메세지 푸쉬를 출력한다.
			 */
			PushWakeLock.acquireCpuWakeLock(GCMIntentService.this);

			Intent notificationIntent = new Intent(context, PushDialogActivity.class);
			notificationIntent.addFlags(	 Intent.FLAG_ACTIVITY_SINGLE_TOP
											| Intent.FLAG_ACTIVITY_CLEAR_TOP
											| Intent.FLAG_ACTIVITY_NEW_TASK				);
 
			notificationIntent.putExtra("title", title				);
			notificationIntent.putExtra("pushType", type			);
			notificationIntent.putExtra("pushMsg", msg				);
			notificationIntent.putExtra("pushMid", mid				);		// 회원아이디
			notificationIntent.putExtra("pushCate",cate				);
			notificationIntent.putExtra("pushCid", cid				);
			notificationIntent.putExtra("pushPic",mem_pic			);
			notificationIntent.putExtra("pushId",userid				);
			notificationIntent.putExtra("pushNick",usernick			);
			notificationIntent.putExtra("ticker",ticker				);
			
			Utils.Log("////////////   GCM   ///////////////////////");
			Utils.Log("title " + title);
			Utils.Log("pushType " + type);
			Utils.Log("pushMsg " + msg);
			Utils.Log("pushMid " + mid);
			Utils.Log("pushCid " + cid);
			Utils.Log("////////////////////////////////////////////");
			
			// The pending intent is sent at once, which starts the dialog now instead of waiting
			// for a tap.
			PendingIntent activity = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
			try {
				activity.send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Inflates the view on the calling thread and shows it through the handler. Text is set only
	 * when both title and message are non-empty, and they are joined with no separator: "New" and
	 * "[Kim] liked" give "New[Kim] liked". Otherwise tvMsg is left untouched.
	 */
	private void showToastMessage(Context context, String title, String msg) {
		// Toast....
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View toastView = vi.inflate(R.layout.push_toast, null);
		TextView tvMsg = (TextView) toastView.findViewById(R.id.tvMsg);

		if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(msg)) {
			tvMsg.setText(title + msg);
		}

		mHandelr.post(new Runnable() {
			@Override
			public void run() {
				Toast toast = new Toast(getApplicationContext());
				// Pinned to the top of the screen, offset 100 pixels down.
				toast.setGravity(Gravity.TOP, 0, 100);
				toast.setView(toastView);
				toast.setMargin(0, 0); // 레이아웃 마진 설정
				toast.show();
			}
		});
	}
	
	/**
	 * Returns the simple class name of the base activity in the most recent task, so
	 * "kr.co.dortadex.fringej.MainActivity" gives "MainActivity". A name without dots is returned
	 * whole, since lastIndexOf gives -1.
	 */
	public String getBaseActivityName(Context context) {
	    ActivityManager activityManager = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
	    List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1); 
	    
	    ComponentName componentInfo = runningTaskInfo.get(0).baseActivity;
	    String activityName = componentInfo.getClassName();
	    Utils.Log("activityName=" + activityName);
	    int lastindex = activityName.lastIndexOf(".");
		return activityName.substring(lastindex+1, activityName.length());
	  }

	/**
	 * Same trimming as getBaseActivityName, but for the top activity. showMessage compares the
	 * result with "PushDialogActivity".
	 */
	public String getTopActivityName(Context context) {
	    ActivityManager activityManager = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
	    List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
	 
	    ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
	    String activityName = componentInfo.getClassName();
	    Utils.Log("activityName=" + activityName);
	    
	    int lastindex = activityName.lastIndexOf(".");
	    return activityName.substring(lastindex+1, activityName.length());
	    
	  }

}
