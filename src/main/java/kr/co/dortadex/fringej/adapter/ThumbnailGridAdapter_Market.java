/*
 * Overrides ThumbnailGridAdapter's two hooks: a market cell layout, and each item's amount written
 * into the holder's amount view, formatted and followed by "원".
 */
package kr.co.dortadex.fringej.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.adapter.row.YourCard_ViewHolder;
import kr.co.dortadex.fringej.model.Market;
import kr.co.dortadex.fringej.util.Utils;

/**
 * Grid adapter of the market: the thumbnail cell plus the price (fragment_thumbnail_grid_base_market).
 */
public class ThumbnailGridAdapter_Market<T> extends ThumbnailGridAdapter<T> {

	public ThumbnailGridAdapter_Market(Context context, List<T> items, int displayWidth, int displayHeight) {
		super(context, items, displayWidth, displayHeight);
	}

	@Override
	protected int getRowLayout() {
		return R.layout.fragment_thumbnail_grid_base_market;
	}

	@Override
	protected void bindExtra(View view, YourCard_ViewHolder holder, T item) {
		try {
			// T is unbounded, so a non-Market item fails this cast; that and any formatter error
			// are only printed, and the label keeps its old text.
			holder.tv_amount.setText(Utils.getAmountFormatter(((Market) item).amount) + "원");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
