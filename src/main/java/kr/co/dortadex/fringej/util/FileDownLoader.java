/*
 * Fetches a URL into a cache file and hands the file's bytes to a FileDownLoadListener, showing a
 * horizontal progress dialog meanwhile. start runs a FileDownloadAsyncTask. In the background it
 * writes the network stream to the file if the file is absent, or reads the existing file into
 * bytes otherwise. onPostExecute, on the UI thread, then either starts another task or calls
 * complete, which reports success with the bytes or failed. contentLength and downloadCount live
 * on the outer object and are shared by every task of one downloader.
 */
package kr.co.dortadex.fringej.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.holoeverywhere.app.ProgressDialog;

/**
 * URL만 넘겨 주면 외부 캐시에 파일을 내려받고 그 내용을 넘겨준다.
 * 
 */
public class FileDownLoader {
	private static final String TAG = "FileDownLoader";
	FileDownLoadListener listener;
	private int contentLength;
	private Context mContext;
	String urlStr;
	
	File mFile;

	public FileDownLoader(Context context, String downloadURL) {
		mContext = context;
		this.urlStr = downloadURL;
		// Uses the external cache directory when there is one, else the internal cache, and names
		// the file from element 1 of Utils.getPath; an existing file with that name is read
		// instead of downloaded.
		this.mFile = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(), Utils.getPath(downloadURL)[1]);
	}

	
	/**
	 * The listener is stored before the task runs, so complete reports to the listener most
	 * recently passed here.
	 */
	public void start(FileDownLoadListener listener) {
		this.listener = listener;
		if (urlStr != null || mFile != null) {
			FileDownloadAsyncTask download = new FileDownloadAsyncTask(mFile);
			download.execute(urlStr);
		}
	}

	/**
	 * Called on the UI thread from onPostExecute; a null array means failed() is called.
	 */
	private void complete(byte[] b) {
		if(listener != null && b != null){
			listener.success(b);
		} else if(listener != null){
			listener.failed();
		}
	}

	
	private class FileDownloadAsyncTask extends AsyncTask<String, Integer, Void> {

		File file;
		byte[] bytes;
		ProgressDialog mProgress;
		/**
		 * Integer percent shown in the dialog; gifprogress is the running byte count, and both
		 * start at zero in each new task.
		 */
		int mProgressCount;
		private int gifprogress;

		public FileDownloadAsyncTask(File file) {
			this.file = file;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress = new ProgressDialog(mContext);
			mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgress.setCancelable(false);
			mProgress.show();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mProgress.dismiss();
		}

		public void FileDownload(String urlformat) {
			// The download branch fills the file but never sets bytes; only the else branch reads
			// the file into bytes.
			if (!file.exists()) {
				try {
					URL url = new URL(urlformat);
					URLConnection conn = url.openConnection();
					
					// The length comes from this connection, while openStream below opens a
					// separate one for the body.
					contentLength = conn.getContentLength();
					InputStream is = url.openStream();
					OutputStream os = new FileOutputStream(file);

					CopyStream(contentLength, is, os);

					is.close();
					os.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				try {
					
					bytes = streamToBytes((int)file.length(), new FileInputStream(file));
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		
		private byte[] streamToBytes(int contentLength, InputStream stream) {
			ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
			int readBytes = 0;
			byte[] buffer = new byte[1024];
			try {
				while ((readBytes = stream.read(buffer, 0, buffer.length)) >= 0) {
					os.write(buffer, 0, readBytes);
					
					gifprogress += 1024;
					mProgressCount = gifprogress * 100 / contentLength;
					publishProgress(mProgressCount);
				}
			} catch (IOException e) {
			}
			try {
				stream.close();
			} catch (IOException e) {
			}
			return os.toByteArray();
		}

		public void CopyStream(int contentLength, InputStream Input, OutputStream Output) {
			try {
				byte[] bytes = new byte[1024];
				int Readbytes = 0;

				// read returns -1 at end of stream, which ends the loop.
				while ((Readbytes = Input.read(bytes, 0, bytes.length)) != -1) {
					gifprogress += Readbytes;
					
					Output.write(bytes, 0, Readbytes);
					// Integer percent of bytes copied so far, e.g. 1024 of 2500 gives 102400 /
					// 2500 = 40.
					mProgressCount = gifprogress * 100 / contentLength;
					publishProgress(new Integer[]{mProgressCount});
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				// Deleting the partial file means a later task finds no file and downloads again
				// rather than reading a truncated copy.
				file.delete();
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			FileDownload(params[0]);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the UI thread with the percent passed to publishProgress.
			mProgress.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mProgress.dismiss();
			// A null result starts a new task, up to 3 retries in all; the first retry after a
			// download reads the cached file. After the last retry, complete reports failed().
			if(bytes == null && downloadCount != 3){
				new FileDownloadAsyncTask(mFile).execute(urlStr);
				downloadCount++;
			} else {
				complete(bytes);	
			}
		}

	}

	public static abstract interface FileDownLoadListener {
		abstract void success(byte[] b);
		abstract void failed();
	}

	/**
	 * Counts the tasks started by onPostExecute for this downloader; start does not reset it.
	 */
	private int downloadCount;
}
