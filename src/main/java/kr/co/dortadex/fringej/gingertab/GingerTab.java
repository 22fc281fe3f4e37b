/*
 * Base class for a tab page drawn inside a parent ScrollView. It holds that ScrollView, the shown
 * user's mid and four count TextViews that a subclass may update, each supplied through a setter.
 * Subclasses bind to their layout in addView and release resources in onDestroy. Saving and
 * restoring state do nothing unless a subclass overrides them.
 */
package kr.co.dortadex.fringej.gingertab;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

public abstract class GingerTab {
	private ScrollView mParentScrollView;

	public ScrollView getParentScrollView() {
		return mParentScrollView;
	}

	public void setParentScrollView(ScrollView scrollView) {
		this.mParentScrollView = scrollView;
	}

	/**
	 * Protected so subclasses can read it directly when loading data; null until setUserMid is
	 * called.
	 */
	protected String usermid;
	/**
	 * The count views are null until their setters run, so callers check for null before using
	 * them.
	 */
	private TextView tabtextcount1;
	private TextView tabtextcount2;
	private TextView tabtextcount3;
	private TextView tabtextcount4;

	public void setUserMid(String usermid) {
		this.usermid = usermid;
	}

	public TextView getTabtextcount1() {
		return tabtextcount1;
	}

	public void setTabtextcount1(TextView tabtextcount1) {
		this.tabtextcount1 = tabtextcount1;
	}

	public TextView getTabtextcount2() {
		return tabtextcount2;
	}

	public void setTabtextcount2(TextView tabtextcount2) {
		this.tabtextcount2 = tabtextcount2;
	}

	public TextView getTabtextcount3() {
		return tabtextcount3;
	}

	public void setTabtextcount3(TextView tabtextcount3) {
		this.tabtextcount3 = tabtextcount3;
	}

	public TextView getTabtextcount4() {
		return tabtextcount4;
	}

	public void setTabtextcount4(TextView tabtextcount4) {
		this.tabtextcount4 = tabtextcount4;
	}

	/** Binds the tab to its included layout. */
	public abstract void addView(View view);

	public abstract void onDestroy();

	/** Tabs that keep data across recreation save and restore it here. */
	public void onSaveInstanceState(Bundle outState) {
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

}
