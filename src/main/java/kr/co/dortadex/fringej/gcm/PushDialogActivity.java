/*
 * Shows an incoming push message as a full-screen dialog that turns the screen on and holds a CPU
 * wake lock. The launching intent carries the push extras (pushMsg, pushType, title, ticker and
 * ids) and is kept in the intent field. onNewIntent replaces that field, so both buttons act on
 * the latest push. The confirm button clears the shared notification count, cancels the status-bar
 * notification and opens FringeJActivity with the same extras. The close button instead posts or
 * updates a notification so the push can be opened later. Both buttons finish the activity.
 */
package kr.co.dortadex.fringej.gcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.dortadex.fringej.FringeJActivity;
import kr.co.dortadex.fringej.GCMIntentService;
import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.util.Utils;

public class PushDialogActivity extends Activity {
	private String mMessage;
	private Notification mNotification;
	/**
	 * Read and changed by both click handlers; its pushType extra also serves as the notification
	 * ID.
	 */
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utils.Log("onCreate");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// FLAG_TURN_SCREEN_ON lets the dialog light a sleeping screen when it appears.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.push_dialog);

		//intent들 파싱
		intent = getIntent();

		mMessage = intent.getStringExtra("pushMsg");


		TextView tvMsg = (TextView)findViewById(R.id.tvMsg);

		// With no pushMsg extra, the layout's default text stays.
		if(!TextUtils.isEmpty(mMessage))
			tvMsg.setText(mMessage);

		PushWakeLock.acquireCpuWakeLock(this);		//wake lock!
		
		
		
		//_______________________________ 확인 클릭
		ImageView startBtn = (ImageView)findViewById(R.id.btnSee);
		startBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
		        // Resets the counter that the close button increments, so the next posted
		        // notification starts its number at 1.
		        GCMIntentService.mNotificationCount = 0;

				int pushType = intent.getIntExtra("pushType", 0);
				// Retargets the received intent instead of building a new one, so every push extra
				// reaches FringeJActivity; CLEAR_TOP with SINGLE_TOP hands it to an existing top
				// FringeJActivity rather than stacking a copy.
				intent.setClass(getApplicationContext(), FringeJActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | 
					Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				Utils.Log("////////////   CLICK   ///////////////////////");
				String title = intent.getStringExtra("title");
				String pushMsg = intent.getStringExtra("pushMsg");
				String pushCid = intent.getStringExtra("pushCid");
					String pushMid = intent.getStringExtra("pushMid");
					Utils.Log("title "+title);
					Utils.Log("pushType "+pushType);
					Utils.Log("pushMsg "+pushMsg);
					Utils.Log("pushMid "+pushMid);
					Utils.Log("pushCid "+pushCid);
				Utils.Log("////////////////////////////////////////////");
				
				NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				// pushType defaults to 0, so a push without it cancels notification ID 0.
				nm.cancel(pushType);
				try {
					pendingIntent.send();
				} catch (CanceledException e) {
					e.printStackTrace();
				}
				finish();
			}
		});
		
		//_______________________________ 닫기 클릭
		ImageView closeButton = (ImageView)findViewById(R.id.btnClose);
		closeButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String ticker = intent.getStringExtra("ticker");
				String title = intent.getStringExtra("title");
				String pushMsg = intent.getStringExtra("pushMsg");
				int pushType = intent.getIntExtra("pushType", 0);
				
				// Added before the PendingIntent is built so the flag travels with the intent that
				// the notification will launch.
				intent.putExtra("notiCountClear", true);			
				PendingIntent pendingIntent	= null;
				// Request code 0 with FLAG_UPDATE_CURRENT: an existing matching PendingIntent has
				// its extras replaced by those of this push.
				pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				if (mNotification == null ){
					mNotification = new Notification();
				}
				
				// Each close adds one to the shared count shown as the notification number; two
				// closed pushes with no confirm in between give number 2.
				GCMIntentService.mNotificationCount++;
				
				mNotification.number = GCMIntentService.mNotificationCount;
				mNotification.icon = R.drawable.ic_launcher;
				mNotification.tickerText = ticker;
				mNotification.when = System.currentTimeMillis();
				mNotification.sound = Uri.parse("/system/media/audio/notifications/20_Cloud.ogg");
				mNotification.flags = Notification.FLAG_AUTO_CANCEL;
				mNotification.setLatestEventInfo(getApplicationContext(), title, pushMsg, pendingIntent);
				
				NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
				// Using pushType as the ID replaces any earlier notification of the same type
				// rather than adding another.
				notificationManager.notify(pushType, mNotification);
				
		        finish();		//exit activity
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Utils.Log("onNewIntent");
		
		// Replacing the field makes later button presses use the new push's extras.
		this.intent = intent;
		
		mMessage = intent.getStringExtra("pushMsg");
		TextView tvMsg = (TextView)findViewById(R.id.tvMsg);
		if(!TextUtils.isEmpty(mMessage))
			tvMsg.setText(mMessage);
	}

	

}
