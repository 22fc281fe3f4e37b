package kr.co.dortadex.fringej.widget;

import kr.co.dortadex.fringej.util.Utils;

import org.holoeverywhere.widget.TextView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * TextView drawn in the app's Arita font (Utils.FONT_ARITAM); the default font stays if the font
 * cannot be loaded.
 */
public class TextViewAritaM extends TextView {

	public TextViewAritaM(Context context) {
		super(context);
		setAritaTypeface(context);
	}

	public TextViewAritaM(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAritaTypeface(context);
	}

	private void setAritaTypeface(Context context) {
		if (isInEditMode())
			return;
		Typeface typeface = Utils.getTypeface(context, Utils.FONT_ARITAM);
		if (typeface != null) {
			setTypeface(typeface);
		}
	}
}
