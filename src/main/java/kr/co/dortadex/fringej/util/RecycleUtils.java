package kr.co.dortadex.fringej.util;

import java.lang.ref.WeakReference;
import java.util.List;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Lets go of the drawables a view tree holds, so their bitmaps can be collected. The bitmaps are
 * not recycle()d: they may still sit in the image loader's memory cache or in the Resources
 * drawable cache and be drawn again elsewhere.
 */
public class RecycleUtils {

	private RecycleUtils() {
	}

	/**
	 * Clears the background and image drawables of root and of every view below it, and empties
	 * the view groups (adapter views excepted, they do not support removeAllViews).
	 */
	public static void recursiveRecycle(View root) {
		if (root == null)
			return;

		root.setBackgroundDrawable(null);

		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			int count = group.getChildCount();
			for (int i = 0; i < count; i++) {
				recursiveRecycle(group.getChildAt(i));
			}
			if (!(root instanceof AdapterView)) {
				group.removeAllViews();
			}
		}

		if (root instanceof ImageView) {
			((ImageView) root).setImageDrawable(null);
		}
	}

	/**
	 * Recycles each view that is still referenced; the list itself is left to the caller.
	 */
	public static void recursiveRecycle(List<WeakReference<View>> recycleList) {
		if (recycleList == null)
			return;

		for (WeakReference<View> ref : recycleList) {
			if (ref != null) {
				recursiveRecycle(ref.get());
			}
		}
	}
}
