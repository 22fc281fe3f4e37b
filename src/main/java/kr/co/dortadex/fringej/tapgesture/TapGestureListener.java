/*
 * Forwards a GestureDetector's confirmed single tap or double tap to an OnTapListener, passing a
 * view to animate, an integer id and an optional extra view. The view-based constructors take the
 * id from the tapped view's tag and keep the listener. The position-based constructors set only
 * the id and leave the listener null, so their taps are consumed without any callback. isDoubleTap
 * is a stored flag from the constructor and is never changed by gesture events.
 */
package kr.co.dortadex.fringej.tapgesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 이미지 클릭시 OnClcik 클래스 대신 이 클래스로 대체 해서 사용한다.
 * 
 */
public class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

	private String mImageUrl;

	private OnTapListener listener;
	/**
	 * Comes from the view's tag or the position argument. It is unboxed to int when passed to the
	 * listener, so a null id throws NullPointerException on a tap.
	 */
	private Integer id;
	private View iv_scrap_jmarker;
	/** 애니메이션때문에 만든것. */
	private View mAnimationView;

	/**
	 * Integer id
	 */
	public Integer getId() {
		return id;
	};

	public boolean isDoubleTap() {
		return isDoubleTap;
	}

	/**
	 * Set only by the two-argument position constructor; the gesture callbacks never touch it.
	 */
	private boolean isDoubleTap;

	
	public TapGestureListener(View v, View animationView, ImageView tv, OnTapListener listener) {
		this(v, animationView, listener);
		this.iv_scrap_jmarker = tv;
	}

	public TapGestureListener(View v, View animationView, OnTapListener listener) {
		this.mAnimationView = animationView;
		// The tag must be an Integer or null; a tag of any other type throws ClassCastException
		// here.
		this.id = (Integer) v.getTag();
		this.listener = listener;
	}

	@SuppressWarnings("unused")
	public TapGestureListener(int position) {
		id = position;
	}

	public TapGestureListener(int position, boolean isDoubleTap) {
		this(position);
		this.isDoubleTap = isDoubleTap;
	}

	public void setImageUrl(String imageUrl) {
		this.mImageUrl = imageUrl;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	// 더블 클릭을 터치한다.
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		if (listener != null) {
			listener.onDoubleTap(mAnimationView, id, iv_scrap_jmarker);
		}
		// Returns true even with no listener, so the event counts as handled either way.
		return true;
	}

	/**
	 * GestureDetector calls this only after ruling out a second tap, so one gesture never reaches
	 * both listener methods.
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (listener != null) 
			listener.onSingleTap(mAnimationView, id, iv_scrap_jmarker);

		return true;
	}

	public interface OnTapListener {
		void onSingleTap(View parents, int v, View iv_scrap_jmarker);

		void onDoubleTap(View parents, int v, View iv_scrap_jmarker);
	}
}
