package kr.co.dortadex.fringej.util;

import android.content.DialogInterface;
import android.os.AsyncTask;

import kr.co.dortadex.fringej.widget.WebProgressDialog;

import org.holoeverywhere.app.Activity;

/**
 * 인터넷에 접속해야하는 경우가 생기면<br>
 * 대부분의 화면에서 AsyncTask + ProgressDialog를 사용하니까<br>
 * 이 클래스를 대신해서 사용 하면 쓰잘때없는 자원이 제거될것같다.<br>
 */
public class RequestAsyncTask extends AsyncTask<String, Void, String> {

	private Activity mActivity;
	private PostexcuteListener listener;
	private WebProgressDialog wd;
	
	/**
	 * volatile because the cancel listener writes it on the UI thread while doInBackground reads
	 * it on the worker thread.
	 */
	private volatile boolean isRunning;
	
	public WebProgressDialog getProgress(){
		return wd;
	}

	public RequestAsyncTask(Activity _activity, PostexcuteListener listener) {
		mActivity = _activity;
		this.listener = listener;
	}
	
	@Override
	protected void onPreExecute() {
		isRunning = true;
		wd = WebProgressDialog.show(mActivity, "", "", true, true , null);
		wd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				isRunning = false;
				RequestAsyncTask.this.cancel(true);
			}
		});
		// Runs after the dialog is shown, so the listener can use getProgress().
		listener.onpreexecute();
	}

	@Override
	protected String doInBackground(String... arg) {
		String result_string = null;
		// Checked once only; a cancel after this point does not stop the listener call that is
		// already running.
		if (isRunning) {
			result_string = listener.doinbackground(arg[0]);
		}
		return result_string;
	}

	@Override
	protected void onPostExecute(String result_string) {
		// 엑티비티가 종료되면 일루 오는데 다이얼로그 삭제 하면서. 에러를 뱉어 ㅈㅓㄱㄴㅓㄱ스럽다.
		// 그래서 이렇게 엑티비티 살아있는지 확인하고 다이얼로그 해제.
		if (!isCancelled() && !mActivity.isFinishing()) {
			wd.dismiss();
			if (isRunning)
				listener.postexcute(result_string);
		}
	}

	public static  interface PostexcuteListener {
		public void onpreexecute();

		public String doinbackground(String params);

		public void postexcute(String result_string);
	}

}
