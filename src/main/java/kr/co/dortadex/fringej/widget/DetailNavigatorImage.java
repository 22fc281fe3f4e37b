/*
 * Draws a row of page-indicator dots, one per page, using one bitmap for the dot at mPosition and
 * another for the rest. The attribute constructor adjusts RADIUS and SPACING by screen height, and
 * onMeasure sizes the view from those values and mSize. setSize hides the view when there are
 * fewer than two pages.
 */
package kr.co.dortadex.fringej.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import kr.co.dortadex.fringej.R;

public class DetailNavigatorImage extends View{
	/**
	 * The paints are static, so the attribute constructor and setPaints change the colors for
	 * every instance.
	 */
	private static final Paint mOnPaint 		= new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final Paint mOffPaint 		= new Paint(Paint.ANTI_ALIAS_FLAG);

	private int SPACING = -5;
	private int RADIUS 	= 18;
	private int mSize = 3;
	private int mPosition = 0;
	
	public DetailNavigatorImage(Context context) {
		super(context);
	}	

	public DetailNavigatorImage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mOnPaint.setColor(getResources().getColor(android.R.color.white));
		mOffPaint.setColor(getResources().getColor(R.color.BrandAtoZ_SmallIndexable_GrayBackgroundColor));

		
		
		DisplayMetrics outMetrics = new DisplayMetrics();
	    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    display.getMetrics(outMetrics);
	    
	    // Resulting values: height up to 800 gives radius 15; 801–1280 gives spacing -15 and
	    // radius 21; above 1280 gives spacing -2 and radius 25.
	    if(outMetrics.heightPixels <= 800) {
			this.RADIUS-=3;
		}
		
		else if(outMetrics.heightPixels > 800 && outMetrics.heightPixels <= 1280) {
			this.SPACING -= 10;
			this.RADIUS +=3;
		}
		
		else if(outMetrics.heightPixels > 1280) {
			this.SPACING += 3;
			this.RADIUS +=7;
		}
	}

	/**
	 * Goes through the plain constructor, so the default radius 18 and spacing -5 stay unadjusted.
	 */
	public DetailNavigatorImage(Context c, int size)
	{
		this(c);
		mSize = size;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		for(int i=0; i<mSize; i++)
		{
			Resources res = getResources(); 
			BitmapDrawable bdOn = (BitmapDrawable) res.getDrawable(R.drawable.fapetalk_dot_p); 
			Bitmap bitOn = bdOn.getBitmap(); 
			BitmapDrawable bdOff = (BitmapDrawable) res.getDrawable(R.drawable.fapetalk_dot_n); 
			Bitmap bitOff = bdOff.getBitmap(); 
			if(i == mPosition)
			{
				// Each dot occupies RADIUS*2+SPACING pixels and is centred at (i*step+RADIUS,
				// RADIUS); with radius 18 and spacing -5 the step is 31 and dot 2 centres at x=80.
				canvas.drawBitmap(bitOn,(i*(RADIUS*2+SPACING)) + RADIUS - bitOn.getWidth()/2f, RADIUS - bitOn.getHeight()/2f,null);
			}
			else
			{
				canvas.drawBitmap(bitOff,(i*(RADIUS*2+SPACING)) + RADIUS - bitOff.getWidth()/2f, RADIUS - bitOff.getHeight()/2f,null);
			}
		}
	}
	
	@Override 
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is mSize steps minus the trailing spacing; 3 dots at the defaults give 3*31+5 = 98
		// by 36.
		setMeasuredDimension(mSize * (RADIUS*2+SPACING) - SPACING, RADIUS*2); 
	}
	
	/**
	 * The view is not redrawn here; the new position appears at the next draw.
	 */
	public void setPosition(int id){mPosition = id;}
	
	public void setSize(int size){
		if (size < 2)
			setVisibility(View.GONE);
		else
			setVisibility(View.VISIBLE);
		mSize = size;
	}
	
	public void setPaints(int on,int off){mOnPaint.setColor(on);mOffPaint.setColor(off);}	
	/**
	 * Alpha E6 gives a mostly opaque black for the current dot, and alpha 66 gives a faint black
	 * for the others.
	 */
	public void setBlack(){setPaints(0xE6000000, 0x66000000);}
}
