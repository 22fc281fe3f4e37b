/*
 * Builds and shows a popup panel of ten selectable items and reports the chosen item's number to a
 * listener. The constructor inflates a horizontal or vertical root layout and finds its track and
 * scroller. addActionItem then inflates the item panel, tags and wires each item, and inserts the
 * panel into the track. show measures the root, decides whether the popup sits above or below the
 * anchor view, shortens the scroller when space is short, picks an animation and opens the window.
 * Tapping an item calls the AbilityListener and closes the popup, while the close button only
 * closes it.
 */
package kr.co.dortadex.fringej.quickaction;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import kr.co.dortadex.fringej.R;

/**
 * Uses the mWindow and mWindowManager fields of PopupWindows to place and show the popup, and also
 * listens for that window's own dismiss event.
 */
public class QuickAction extends PopupWindows implements PopupWindow.OnDismissListener
{
	private View							mRootView;
	private LayoutInflater				mInflater;
	private ViewGroup					mTrack;
	private ScrollView					mScroller;
	private OnDismissListener			mDismissListener;

	private List<ActionItem>			actionItems = new ArrayList<ActionItem>();

	private AbilityListener				mAbilityListener;

	/**
	 * Cleared at every show; onDismiss passes the event on to mDismissListener only while this is
	 * false.
	 */
	private boolean						mDidAction;

	private int							mChildPos;
	/**
	 * The track index where the next panel is inserted; both counters rise by one per
	 * addActionItem call, so panels stay in the order they were added.
	 */
	private int							mInsertPos;
	private int							mAnimStyle;
	private int							mOrientation;
	/**
	 * Root width measured on the first show and reused afterwards; 0 means it has not been
	 * measured yet.
	 */
	private int							rootWidth = 0;

	public static final int				HORIZONTAL = 0;
	public static final int				VERTICAL = 1;

	public static final int				ANIM_GROW_FROM_LEFT = 1;
	public static final int				ANIM_GROW_FROM_RIGHT = 2;
	public static final int				ANIM_GROW_FROM_CENTER = 3;
	public static final int				ANIM_REFLECT = 4;
	public static final int				ANIM_AUTO = 5;
	private View container;

	public interface OnDismissListener {
		public void onDismiss();
	}

	public interface OnActionItemClickListener {
		public abstract void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface AbilityListener {
		public abstract void ability(int actionId);
	}

	public QuickAction(Context context) {
		this(context, HORIZONTAL);
	}

	/**
	 * An orientation other than HORIZONTAL or VERTICAL inflates no root, which leaves mRootView,
	 * mTrack and mScroller null.
	 */
	public QuickAction(Context context, int orientation) {
		super(context);

		mOrientation = orientation;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		switch (mOrientation) {
			case HORIZONTAL:
				setRootViewId(R.layout.popup_horizontal);
				break;

			case VERTICAL:
				setRootViewId(R.layout.popup_vertical);
				break;
		}

		mAnimStyle			= ANIM_GROW_FROM_CENTER;
		mChildPos			= 0;
	}

	public void setAbilityListener(AbilityListener l){
		this.mAbilityListener = l;
	}

	public ActionItem getActionItem(int index) {
		return actionItems.get(index);
	}

	/**
	 * Set root view.
	 * 
	 * @param id Layout resource id
	 */
	public void setRootViewId(int id) {
		// Replaces any earlier root, so panels added to the old mTrack do not carry over; the
		// layout must contain views with the ids tracks and scroller.
		mRootView	= (ViewGroup) mInflater.inflate(id, null);
		mTrack 		= (ViewGroup) mRootView.findViewById(R.id.tracks);

		mScroller 	= (ScrollView) mRootView.findViewById(R.id.scroller);

		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(mRootView);
	}

	/**
	 * Set animation style
	 * 
	 * @param mAnimStyle animation style, default is set to ANIM_GROW_FROM_CENTER
	 */
	public void setAnimStyle(int mAnimStyle) {
		this.mAnimStyle = mAnimStyle;
	}

	public void addActionItem(final int mDisplayWidth) {
		if (mOrientation == HORIZONTAL) {
			// 가로형
			container = mInflater.inflate(R.layout.layout_write_ability, null);
		}
		else if (mOrientation == VERTICAL) {
			// 세로형
			container = mInflater.inflate(R.layout.layout_write_ability, null);
		}

		// The width is set in a posted task, after addView below has given the container layout
		// params; the panel becomes the given width less 50, e.g. 1080 gives 1030.
		container.post(new Runnable() {
			public void run() {
				int num = mDisplayWidth - 50;
				container.getLayoutParams().width = num;
			}
		});
		LinearLayout linear_cap = (LinearLayout) container.findViewById(R.id.linear_cap);
		LinearLayout linear_accessory = (LinearLayout) container.findViewById(R.id.linear_accessory);
		LinearLayout linear_sunglass = (LinearLayout) container.findViewById(R.id.linear_sunglass);
		LinearLayout linear_clock = (LinearLayout) container.findViewById(R.id.linear_clock);
		LinearLayout linear_model = (LinearLayout) container.findViewById(R.id.linear_model);

		LinearLayout linear_clothes = (LinearLayout) container.findViewById(R.id.linear_clothes);
		LinearLayout linear_sneakers = (LinearLayout) container.findViewById(R.id.linear_sneakers);
		LinearLayout linear_shoes = (LinearLayout) container.findViewById(R.id.linear_shoes);
		LinearLayout linear_bag = (LinearLayout) container.findViewById(R.id.linear_bag);
		LinearLayout linear_tatoo = (LinearLayout) container.findViewById(R.id.linear_tatoo);

		// Closes the popup without calling the AbilityListener.
		container.findViewById(R.id.btn_x).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// each item is tagged with its ability number, 1 through 10
		int n=1;
		linear_cap.setTag(Integer.valueOf(n));
		n ++;
		linear_accessory.setTag(Integer.valueOf(n));
		n ++;
		linear_sunglass.setTag(Integer.valueOf(n));
		n ++;
		linear_clock.setTag(Integer.valueOf(n));
		n ++;
		linear_model.setTag(Integer.valueOf(n));
		n ++;
		linear_clothes.setTag(Integer.valueOf(n));
		n ++;
		linear_sneakers.setTag(Integer.valueOf(n));
		n ++;
		linear_shoes.setTag(Integer.valueOf(n));
		n ++;
		linear_bag.setTag(Integer.valueOf(n));
		n ++;
		linear_tatoo.setTag(Integer.valueOf(n));

		linear_cap.setOnClickListener(onClickListener);
		linear_accessory.setOnClickListener(onClickListener);
		linear_sunglass.setOnClickListener(onClickListener);
		linear_clock.setOnClickListener(onClickListener);
		linear_model.setOnClickListener(onClickListener);
		linear_clothes.setOnClickListener(onClickListener);
		linear_sneakers.setOnClickListener(onClickListener);
		linear_shoes.setOnClickListener(onClickListener);
		linear_bag.setOnClickListener(onClickListener);
		linear_tatoo.setOnClickListener(onClickListener);

		mTrack.addView(container, mInsertPos);

		mChildPos++;
		mInsertPos++;
	}

	/**
	 * One listener serves all ten items: the Integer tag set in addActionItem becomes the ability
	 * number, so tapping the clock item reports 4. The popup closes whether or not a listener is
	 * set.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int ability = ((Integer) v.getTag());
			 if (mAbilityListener != null) mAbilityListener.ability(ability);
			dismiss();
		}
	};

	/**
	 * Show quickaction popup. Popup is automatically positioned, on top or bottom of anchor view.
	 */
	public void show (View anchor, int _xPos, int _yPos) {
		preShow();

		mDidAction			= false;

		int[] location		= new int[2];

		anchor.getLocationOnScreen(location);

		Rect anchorRect 	= new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] 
				+ anchor.getHeight());

		mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootHeight 		= mRootView.getMeasuredHeight();

		// Because the width is cached, later shows keep the first measurement even if more panels
		// are added afterwards.
		if (rootWidth == 0) {
			rootWidth		= mRootView.getMeasuredWidth();
		}

		int screenWidth 	= mWindowManager.getDefaultDisplay().getWidth();
		int screenHeight 	= mWindowManager.getDefaultDisplay().getHeight();

		int xPos;

		// Example: screen 1080, anchor left 900 and width 100, rootWidth 400. Since 900 + 400
		// exceeds 1080, xPos = 900 - (400 - 100) = 600. A result below 0 is clamped to 0.
		if ((anchorRect.left + rootWidth) > screenWidth) {
			// align the popup's right edge with the anchor's right edge
			xPos 			= anchorRect.left - (rootWidth - anchor.getWidth());
			if (xPos < 0) {
				xPos		= 0;
			}
		} else {
			// When the popup fits, a wider anchor centres it under the anchor, and a narrower
			// anchor left-aligns the two.
			if (anchor.getWidth() > rootWidth) {
				xPos		= anchorRect.centerX() - (rootWidth / 2);
			} else {
				xPos		= anchorRect.left;
			}
		}

		int arrowPos		= anchorRect.centerX() - xPos;

		int dyTop			= anchorRect.top;
		int dyBottom		= screenHeight - anchorRect.bottom;

		// The popup goes on the side with more room; a tie places it below.
		boolean onTop		= (dyTop > dyBottom) ? true : false;

		int yPos;

		if (onTop) {
			// If the root is too tall for the space above, the window is pinned 15 from the top
			// and the scroller is cut to the space above less the anchor height, so its content
			// scrolls.
			if (rootHeight > dyTop) {
				yPos 				= 15;
				ViewGroup.LayoutParams l 		= mScroller.getLayoutParams();
				l.height			= dyTop - anchor.getHeight();
			} else {
				yPos = anchorRect.top - rootHeight;
			}
		} else {
			yPos = anchorRect.bottom;

			// Below the anchor, the scroller is cut to the space left beneath it when the root is
			// taller.
			if (rootHeight > dyBottom) { 
				ViewGroup.LayoutParams l	= mScroller.getLayoutParams();
				l.height		= dyBottom;
			}
		}

		setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);
		// A value of -1 means no override. A caller x replaces the computed x; otherwise a caller
		// y replaces the computed y. When both are given, _yPos is ignored.
		if(_xPos != -1){
			mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, _xPos, yPos);
		}else if(_yPos != -1){
			mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, _yPos);
		}else{
			mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
		}
	}

	/**
	 * Set animation style
	 * 
	 * @param screenWidth screen width
	 * @param requestedX distance from left edge
	 * @param onTop flag to indicate where the popup should be displayed. Set TRUE if displayed on top of anchor view
	 * 		  and vice versa
	 */
	private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
		// Every style, the default included, only chooses between the centre pop-up animation when
		// above the anchor and the centre pop-down one when below; screenWidth and requestedX are
		// not read.
		switch (mAnimStyle) {
		case ANIM_GROW_FROM_CENTER:
			mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
			break;

		default:
			mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
			break;
		}
	}

	/**
	 * Set listener on window dismissed.
	 * 
	 * @param listener
	 */
	public void setOnDismissListener(QuickAction.OnDismissListener listener) {
		// Registers this object as the window's PopupWindow dismiss listener, so onDismiss below
		// runs on close and decides whether to pass the event on.
		setOnDismissListener(this);

		mDismissListener = listener;
	}

	@Override
	public void onDismiss() {

		if (!mDidAction && mDismissListener != null) {
			mDismissListener.onDismiss();
		}
	}
}
