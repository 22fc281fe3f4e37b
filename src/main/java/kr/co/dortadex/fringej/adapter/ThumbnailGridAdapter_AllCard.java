/*
 * Drives a grid of mixed cards in which each AllCard keeps its own row object in data.row and the
 * adapter only delegates to it. buildRow picks the row class from the card type and gives it the
 * adapter's current context, size and tap listener; rowOf builds a row on first use, while setData
 * rebuilds every card's row. getItemViewType and getView both ask the row, so the view type and
 * the view come from the same row. Because rows copy the listener and size when they are built,
 * setOnTapListener must come before setData for the rebuilt rows to use it. Every method that
 * walks mResources must run before recycle sets it to null.
 */
package kr.co.dortadex.fringej.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kr.co.dortadex.fringej.adapter.row.YourCard_AllRow;
import kr.co.dortadex.fringej.adapter.row.YourCard_AllRowType;
import kr.co.dortadex.fringej.adapter.row.YourCard_AvsBRow;
import kr.co.dortadex.fringej.adapter.row.YourCard_FashionwallRow;
import kr.co.dortadex.fringej.adapter.row.YourCard_FreewallRow;
import kr.co.dortadex.fringej.adapter.row.YourCard_MarketRow;
import kr.co.dortadex.fringej.adapter.row.YourCard_MyCoordiRow;
import kr.co.dortadex.fringej.adapter.row.YourCard_StreetFashionRow;
import kr.co.dortadex.fringej.model.AllCard;
import kr.co.dortadex.fringej.model.AvsB;
import kr.co.dortadex.fringej.model.Fashionwall;
import kr.co.dortadex.fringej.model.Freewall;
import kr.co.dortadex.fringej.model.Market;
import kr.co.dortadex.fringej.model.MyCoordi;
import kr.co.dortadex.fringej.model.Street;
import kr.co.dortadex.fringej.tapgesture.TapGestureListener;
import kr.co.dortadex.fringej.util.RecycleUtils;

/**
 * Grid adapter of the mixed card lists: each AllCard draws itself through its row
 * (YourCard_*Row), one view type per card type.
 */
public class ThumbnailGridAdapter_AllCard extends BaseAdapter {
	private Context mContext;
	private List<AllCard> mResources;
	private int mDisplayWidth;
	private int mDisplayHeight;
	/**
	 * Copied into each row by buildRow, so changing it later reaches only rows built afterwards.
	 */
	private TapGestureListener.OnTapListener mOnTapListener;
	/** Every view handed out by getView, so recycle can release them without keeping them alive. */
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

	public ThumbnailGridAdapter_AllCard(Context context, List<AllCard> items, int displayWidth, int displayHeight) {
		mContext = context;
		mResources = items;
		mDisplayWidth = displayWidth;
		mDisplayHeight = displayHeight;
	}

	/** Used by the rows setData() builds. */
	public void setOnTapListener(TapGestureListener.OnTapListener onTapListener) {
		mOnTapListener = onTapListener;
	}

	/** Gives every card a new row with the current size and tap listener. */
	public void setData() {
		// Replaces any row a card already had; a card of an unknown type keeps its old row, which
		// may be null.
		for (AllCard data : mResources) {
			buildRow(data);
		}
	}

	/** The rows pick the new size up on their next getView. */
	public void setDisplaySize(int displayWidth, int displayHeight) {
		// Stored first so that rows built later by rowOf also start from the new size.
		mDisplayWidth = displayWidth;
		mDisplayHeight = displayHeight;
		for (AllCard data : mResources) {
			YourCard_AllRow r = data.row;
			// Only these six row classes take the new size; a row of any other class keeps the
			// size it was built with.
			if (r instanceof YourCard_StreetFashionRow) {
				((YourCard_StreetFashionRow) r).setDisplaySize(displayWidth, displayHeight);
			} else if (r instanceof YourCard_FashionwallRow) {
				((YourCard_FashionwallRow) r).setDisplaySize(displayWidth, displayHeight);
			} else if (r instanceof YourCard_FreewallRow) {
				((YourCard_FreewallRow) r).setDisplaySize(displayWidth, displayHeight);
			} else if (r instanceof YourCard_MyCoordiRow) {
				((YourCard_MyCoordiRow) r).setDisplaySize(displayWidth, displayHeight);
			} else if (r instanceof YourCard_AvsBRow) {
				((YourCard_AvsBRow) r).setDisplaySize(displayWidth, displayHeight);
			} else if (r instanceof YourCard_MarketRow) {
				((YourCard_MarketRow) r).setDisplaySize(displayWidth, displayHeight);
			}
		}
	}

	/** Releases the cells handed out; the list itself is the shared one and stays. */
	public void recycle() {
		RecycleUtils.recursiveRecycle(mRecycleList);
		mRecycleList.clear();
		mResources = null;
		mContext = null;
	}

	/** The row of a card, built if the card has none yet (e.g. after it was parcelled); null for an unknown type. */
	private YourCard_AllRow rowOf(AllCard data) {
		return data.row != null ? data.row : buildRow(data);
	}

	/**
	 * Each case casts data.obj to the model of its type, so a card whose obj does not match its
	 * type fails with a ClassCastException.
	 */
	private YourCard_AllRow buildRow(AllCard data) {
		switch (data.getType()) {
		case YourCard_AllRow.TYPE_STREET:
			YourCard_StreetFashionRow streetfashionRow = new YourCard_StreetFashionRow(mContext, (Street) data.obj, mDisplayWidth, mDisplayHeight);
			streetfashionRow.setOnTapListener(mOnTapListener);
			data.setRow(streetfashionRow);
			break;
		case YourCard_AllRow.TYPE_FASHIONWALL:
			YourCard_FashionwallRow fashionwallRow = new YourCard_FashionwallRow(mContext, (Fashionwall) data.obj, mDisplayWidth, mDisplayHeight);
			fashionwallRow.setOnTapListener(mOnTapListener);
			data.setRow(fashionwallRow);
			break;
		case YourCard_AllRow.TYPE_FREEWALL:
			YourCard_FreewallRow freewallRow = new YourCard_FreewallRow(mContext, (Freewall) data.obj, mDisplayWidth, mDisplayHeight);
			freewallRow.setOnTapListener(mOnTapListener);
			data.setRow(freewallRow);
			break;
		case YourCard_AllRow.TYPE_MYCOORDI:
			YourCard_MyCoordiRow myCoordiRow = new YourCard_MyCoordiRow(mContext, (MyCoordi) data.obj, mDisplayWidth, mDisplayHeight);
			myCoordiRow.setOnTapListener(mOnTapListener);
			data.setRow(myCoordiRow);
			break;
		case YourCard_AllRow.TYPE_AVSB:
			YourCard_AvsBRow avsBRow = new YourCard_AvsBRow(mContext, (AvsB) data.obj, mDisplayWidth, mDisplayHeight);
			avsBRow.setOnTapListener(mOnTapListener);
			data.setRow(avsBRow);
			break;
		case YourCard_AllRow.TYPE_MARKET:
			YourCard_MarketRow marketRow = new YourCard_MarketRow(mContext, (Market) data.obj, mDisplayWidth, mDisplayHeight);
			marketRow.setOnTapListener(mOnTapListener);
			data.setRow(marketRow);
			break;
		}
		// Returns the card's row after the switch, so for an unmatched type it is whatever row the
		// card already had.
		return data.row;
	}

	@Override
	public int getCount() {
		return mResources == null ? 0 : mResources.size();
	}

	@Override
	public Object getItem(int position) {
		return mResources.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The framework keeps one pool of recycled views per type, so every row's getViewType has to
	 * be below this count.
	 */
	@Override
	public int getViewTypeCount() {
		return YourCard_AllRowType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		YourCard_AllRow row = rowOf(mResources.get(position));
		// IGNORE_ITEM_VIEW_TYPE keeps a card without a row out of view recycling, so its blank
		// placeholder is never passed back to a real row as a convertView.
		return row != null ? row.getViewType() : IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		YourCard_AllRow row = rowOf(mResources.get(position));
		// convertView comes from the pool of this row's view type, so the row can reuse a view it
		// built itself; a card with no row shows an empty View.
		View view = row != null ? row.getView(convertView, position) : new View(mContext);
		mRecycleList.add(new WeakReference<View>(view));
		return view;
	}
}
