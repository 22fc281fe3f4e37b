/*
 * Builds and opens a modal progress dialog in one call. Each static show form sets the title,
 * message, indeterminate flag, cancelability and cancel listener before calling show(), so the
 * dialog first appears fully set up. It then hands the dialog back to the caller, who dismisses it
 * later.
 */
package kr.co.dortadex.fringej.widget;

import org.holoeverywhere.app.ProgressDialog;

import android.content.Context;

/**
 * The modal loading spinner of the network tasks. The show forms mirror ProgressDialog's but
 * return a WebProgressDialog.
 */
public class WebProgressDialog extends ProgressDialog {

	public WebProgressDialog(Context context) {
		super(context);
	}

	public static WebProgressDialog show(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		// Delegates to the full form with no cancel listener.
		return show(context, title, message, indeterminate, cancelable, null);
	}

	public static WebProgressDialog show(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable, OnCancelListener cancelListener) {
		WebProgressDialog dialog = new WebProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}
}
