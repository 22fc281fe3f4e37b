package kr.co.dortadex.fringej.util;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 이미지 사이즈 관련 유틸.
 * 
 */
public class UtilSize {

	private static final String ERROR_INIT_CONFIG_WITH_NULL = "UtilSize configuration can not be initialized with null";

	public static final int MAX_HEIGHT = 2048;

	public static final int WRITING_MIN_HEIGHT = 150;
	public static final int WRITING_MIN_WIDTH = 225;

	public static final int RATIO_THUMBNAIL_PROFILE = 8;

	public static final int RATIO_BIGIMAGE_AUTHOR = 7;
	public static final int RATIO_BIGIMAGE_COMMENT = 8;

	public static final int BORDER_DIPS_PROFILE = 4;

	// float 이어야 한다.
	public static final float RATIO_MAIN_PROFILE = 9.5f;
	public static final int BORDER_DIPS_BIG_PROFILE = 6;


	/**
	 * 화면의 가로, 세로 중 짧은 쪽을 type으로 나눈 프로필 이미지 크기를 구한다.
	 * 
	 * @param context
	 * @param dpWidth
	 * @param dpHeight
	 * @param type 나눌 비율. 0이면 1로 본다.
	 * @return 프로필이미지 사이즈.
	 */
	public static int getProfileSize(Context context, int dpWidth, int dpHeight, int type) {
		int size = Math.min(dpWidth, dpHeight);

		// Negative sizes clamp to 0, so the result is never negative.
		if (size < 0)
			size = 0;

		if (type == 0)
			type = 1;

		// Integer division truncates: 1080 and 1920 with type 8 gives 135.
		size /= type;
		return size;
	}

	/**
	 * 프로필 이미지뷰의 LayoutParams 가로, 세로를 화면의 짧은 쪽을 type으로 나눈 크기로 맞춘다.
	 * 
	 * @param context
	 * @param v 프로필 이미지뷰. null이면 0 크기의 LayoutParams를 돌려준다.
	 * @param dpWidth
	 * @param dpHeight
	 * @param type 나눌 비율. 0이면 1로 본다.
	 * @return 크기가 조정된 LayoutParams
	 */
	public static ViewGroup.LayoutParams getProfileSize(Context context, ImageView v, int dpWidth, int dpHeight,
			float type) {
		ViewGroup.LayoutParams lp;
		if (v == null) {
			lp = new ViewGroup.LayoutParams(0, 0);
		} else {
			ViewParent parent = v.getParent();
			if (parent instanceof RelativeLayout) {
				// The casts only check the type; lp is then the view's own params object, so its
				// size changes in place, and it is null if the view has none yet.
				lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
			} else if (parent instanceof LinearLayout) {
				lp = (LinearLayout.LayoutParams) v.getLayoutParams();
			} else if (parent instanceof FrameLayout) {
				lp = (FrameLayout.LayoutParams) v.getLayoutParams();
			} else {
				lp = v.getLayoutParams();
			}

			int size = Math.min(dpWidth, dpHeight);

			if (type == 0) {
				type = 1;
			}

			// A negative size leaves the existing width and height unchanged.
			if (size < 0)
				;
			else {
				// Float division keeps fractional ratios such as 9.5: 1080 / 9.5 = 113.68,
				// truncated to 113.
				lp.width = (int) ((float) size / type);
				lp.height = (int) ((float) size / type);
			}
		}

		return lp;
	}

}
