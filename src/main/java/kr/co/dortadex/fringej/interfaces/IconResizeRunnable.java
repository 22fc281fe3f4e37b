/*
 * Shrinks a view by a fixed number of pixels on narrow screens: under 480 px wide both sides lose
 * 10, under 720 px they lose 5, and wider screens are untouched.
 */
package kr.co.dortadex.fringej.interfaces;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

public class IconResizeRunnable implements Runnable {

	private DisplayMetrics mDisplayMetrics;
	private View view;
	
	public IconResizeRunnable(View v, DisplayMetrics displayMetrics) {
		view = v;
		mDisplayMetrics = displayMetrics;
	}
	
	@Override
	public void run() {
		// The view's params must be LinearLayout.LayoutParams or the cast throws. Each run
		// subtracts again, so a 60x60 icon on a 400 px screen becomes 50x50, then 40x40 on a
		// second run.
		if(mDisplayMetrics.widthPixels < 480) {
			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) view.getLayoutParams();
			llp.width = llp.width - 10;
			llp.height = llp.height - 10;
			view.setLayoutParams(llp);
		}
		else if(mDisplayMetrics.widthPixels < 720) {
			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) view.getLayoutParams();
			llp.width = llp.width - 5;
			llp.height = llp.height - 5;
			view.setLayoutParams(llp);
		}
	}
}
