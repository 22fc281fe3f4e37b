/*
 * Callback for passing either a Bitmap or a Member to whatever implements it.
 */
package kr.co.dortadex.fringej.fragment;

import android.graphics.Bitmap;

import kr.co.dortadex.fringej.model.Member;

public interface OnDataPass {
	void onDataPass(Bitmap data);
	void onDataPass(Member data);
}
