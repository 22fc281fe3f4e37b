package kr.co.dortadex.fringej.adapter;

import android.content.Context;

import java.util.List;

import kr.co.dortadex.fringej.model.TrendTalk;

/**
 * Grid adapter of the TrendTalk grids; getItem gives the TrendTalk. The cell logic, the same as
 * ThumbnailGridAdapter_TrendTalk_Pinterest's, is ThumbnailGridAdapter's.
 */
public class ThumbnailGridAdapter_TrendTalk extends ThumbnailGridAdapter<TrendTalk> {
	private static final String TAG = "ThumbnailGridAdapter_TrendTalk";

	public ThumbnailGridAdapter_TrendTalk(Context context, List<TrendTalk> items, int displayWidth, int displayHeight) {
		super(context, items, displayWidth, displayHeight);
	}
}
