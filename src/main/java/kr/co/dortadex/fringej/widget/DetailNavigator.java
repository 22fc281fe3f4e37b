package kr.co.dortadex.fringej.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The page-indicator dots of the street image dialog: DetailNavigatorImage under the name its
 * layout (dialog_streetimage_detail) and StreetImageDialog use.
 */
public class DetailNavigator extends DetailNavigatorImage {

	public DetailNavigator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
