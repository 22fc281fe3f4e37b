/*
 * Caches the child views of one grid cell, so a recycled cell reuses them without looking them up
 * again.
 */
package kr.co.dortadex.fringej.adapter.row;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import kr.co.dortadex.fringej.widget.TextViewAritaM;

public class YourCard_ViewHolder {
	public RelativeLayout touchRelativeLayout;
	public ImageView iv_image;
	public ImageView iv_loading;
	public ImageView iv_scrapped;
	public ImageView iv_scrap_jmarker;
	public TextViewAritaM tv_amount;
}
