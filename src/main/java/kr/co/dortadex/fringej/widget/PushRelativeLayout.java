package kr.co.dortadex.fringej.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The push-history panel of the profile screens; a plain RelativeLayout under its own name.
 */
public class PushRelativeLayout extends RelativeLayout {

	public PushRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
