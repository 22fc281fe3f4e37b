package kr.co.dortadex.fringej.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The vertical scroller of a detail pager page; a plain ScrollView under its own name.
 */
public class BigImagePageScrollView extends ScrollView {

	public BigImagePageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
