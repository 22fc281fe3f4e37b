/*
 * Abstract base fragment that holds a reference to an enclosing ScrollView and four TextViews,
 * each exposed through a plain getter and setter. Nothing in this class assigns or reads them
 * itself, so subclasses or callers must set them first; until then every getter returns null.
 */
package kr.co.dortadex.fringej.fragment;

import android.widget.ScrollView;
import android.widget.TextView;

import org.holoeverywhere.app.Fragment;

public abstract class CustomScrollViewFragment extends Fragment {

	/**
	 * Stored as given, including null.
	 */
	private ScrollView mParentScrollView;
	
	/**
	 * Four independent slots; each setter replaces only its own field.
	 */
	private TextView tabtextcount1;
	private TextView tabtextcount2;
	private TextView tabtextcount3;
	private TextView tabtextcount4;
	
	

	public ScrollView getParentScrollView() {
		return mParentScrollView;
	}

	public void setParentScrollView(ScrollView mParentScrollView) {
		this.mParentScrollView = mParentScrollView;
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



	
}
