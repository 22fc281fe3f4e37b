package kr.co.dortadex.fringej.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Base of QuickAction: wraps a PopupWindow that shows one content view, closes on a touch outside
 * it, and gives the subclass the window and the WindowManager for placing it.
 */
public class PopupWindows {
	protected PopupWindow mWindow;
	protected WindowManager mWindowManager;
	private View mContentView;

	public PopupWindows(Context context) {
		mWindow = new PopupWindow(context);
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Readies the window before showAtLocation: wrap-content size, focusable, and a transparent
	 * background so that a touch outside dismisses it.
	 */
	protected void preShow() {
		if (mContentView == null)
			throw new IllegalStateException("setContentView was not called with a view to display.");
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.setContentView(mContentView);
	}

	public void setContentView(View root) {
		mContentView = root;
		mWindow.setContentView(root);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mWindow.setOnDismissListener(listener);
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
