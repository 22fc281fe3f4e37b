/*
 * Overrides ThumbnailGridAdapter's layout and extra-binding hooks so each My Coordi cell shows the
 * item's total score inside a format string taken from resources.
 */
package kr.co.dortadex.fringej.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.adapter.row.YourCard_ViewHolder;
import kr.co.dortadex.fringej.model.MyCoordi;

/**
 * Grid adapter of My Coordi: the thumbnail cell plus the total score
 * (fragment_thumbnail_grid_base_mycoordi).
 */
public class ThumbnailGridAdapter_MyCoordi extends ThumbnailGridAdapter<MyCoordi> {

	public ThumbnailGridAdapter_MyCoordi(Context context, List<MyCoordi> items, int displayWidth, int displayHeight) {
		super(context, items, displayWidth, displayHeight);
	}

	@Override
	protected int getRowLayout() {
		return R.layout.fragment_thumbnail_grid_base_mycoordi;
	}

	/**
	 * The score view is found on the cell view on every bind, not through the holder. The total is
	 * passed as a String, so the format string's placeholder must take text, such as %s. Unlike
	 * the market cell, nothing is caught here.
	 */
	@Override
	protected void bindExtra(View view, YourCard_ViewHolder holder, MyCoordi item) {
		((TextView) view.findViewById(R.id.tv_rating_scoretotal)).setText(
				String.format(mContext.getResources().getString(R.string.text_mycoordi_totalscore), String.valueOf(item.total)));
	}
}
