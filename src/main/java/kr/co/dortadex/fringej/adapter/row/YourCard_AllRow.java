/*
 * Contract for card list rows, each with a view type and bound view; TYPE constants 0–5 mirror
 * YourCard_AllRowType's order.
 */
package kr.co.dortadex.fringej.adapter.row;

import android.view.View;

public interface YourCard_AllRow {

    public static final int TYPE_STREET = 0;
    public static final int TYPE_FASHIONWALL = 1;
    public static final int TYPE_FREEWALL = 2;
    public static final int TYPE_MYCOORDI = 3;
    public static final int TYPE_AVSB = 4;
    public static final int TYPE_MARKET = 5;

    int getViewType();

    View getView(View convertView, int position);

}
