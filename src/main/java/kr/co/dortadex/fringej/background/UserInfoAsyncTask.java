/*
 * Fetches one member's info off the UI thread and hands it to a listener. onPreExecute and
 * onPostExecute run on the UI thread around doInBackground, which stores the ContentManager result
 * in userinfoHandler for onPostExecute to read. A null result shows a toast and a retry dialog,
 * error code "1000" shows a not-found toast, and any other result passes the member to the
 * listener. Progress callbacks fire only when the four-argument constructor supplied a progress
 * listener.
 */
package kr.co.dortadex.fringej.background;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import kr.co.dortadex.fringej.ContentManager;
import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.interfaces.UserInfoDataListener;
import kr.co.dortadex.fringej.sax.UserInfoXMLHandler;
import kr.co.dortadex.fringej.util.NetworkCheck;

import org.holoeverywhere.app.Activity;

public class UserInfoAsyncTask extends AsyncTask<Void, Void, Void> {

	private ContentManager cm;
	private Activity mActivity;
	private String usermid;
	private UserInfoXMLHandler userinfoHandler;
	private UserInfoDataListener listener;
	private UserInfoProgressListener mProgressListener;

	public interface UserInfoProgressListener {
		public void startProgress();
		public void endProgress();
	}
	
	/**
	 * The retry builds a fresh task because an AsyncTask instance can run only once. It uses the
	 * three-argument constructor, so the retried task shows no progress callbacks.
	 */
	private DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			new UserInfoAsyncTask(mActivity, usermid, listener).execute();
		}
	};
	
	public UserInfoAsyncTask(Activity activity, String usermid, UserInfoDataListener listener) {
		this.cm = ContentManager.getInstance(activity);
		this.mActivity = activity;
		this.listener = listener;
		this.usermid = usermid;
	}
	
	public UserInfoAsyncTask(Activity activity, String usermid, UserInfoDataListener listener, UserInfoProgressListener ProgressListener) {
		this(activity, usermid, listener);
		this.mProgressListener = ProgressListener;  
	}
	
	@Override
	protected void onPreExecute() {
		if (mProgressListener != null) {
			mProgressListener.startProgress();
		}
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		userinfoHandler = cm.getMyFringeInfoFromServer(usermid);
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// endProgress runs before any branch, so the indicator stops on every outcome, success or
		// failure.
		if (mProgressListener != null) {
			mProgressListener.endProgress();
		}
		// Null means the server call gave nothing back. The network check then chooses between the
		// network-failure and server-failure messages for both the toast and the dialog.
		if (userinfoHandler == null) {
			if (!NetworkCheck.IsNetworkAvailable(mActivity)) {
				Toast.makeText(mActivity, mActivity.getString(R.string.text_NetworkFailed), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mActivity, mActivity.getString(R.string.text_Login_ServerFailed_RESP_004), Toast.LENGTH_SHORT).show();
			}
			String text_resource;
			if (!NetworkCheck.IsNetworkAvailable(mActivity)) {
				text_resource = mActivity.getString(R.string.text_NetworkFailed);
			} else {
				text_resource = mActivity.getString(R.string.text_ServerFailed);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setPositiveButton(R.string.text_re_request,OkListener);
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.setMessage(text_resource);
			builder.show();
		} else if (userinfoHandler.getErrorCode().equals("1000")) { //1000:검색결과없음
			Toast.makeText(mActivity, mActivity.getString(R.string.text_notfinduserinfo), Toast.LENGTH_SHORT).show();
		} else {
			// The listener may be null, in which case a found member is dropped without notice.
			if (listener != null) {
				listener.userInfoData(userinfoHandler.getmMember());
			}
		}
	}
	
}
