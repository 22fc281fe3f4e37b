/*
 * Builds a short, centred toast whose whole content is a drawable resource. The util_toast layout
 * is inflated, its root is given that drawable as background, and its title and message views are
 * hidden.
 */
package kr.co.dortadex.fringej.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import kr.co.dortadex.fringej.R;

import org.holoeverywhere.widget.Toast;

public class CustomToast extends Toast {

	public CustomToast(Context context) {
		super(context);
	}

	/**
	 * Returns a new Toast on each call; the caller still has to call show().
	 */
	public static Toast makeText_Image(Context context, int id_resource) {

		Toast result = new Toast(context);

		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflate.inflate(R.layout.util_toast, null);

		View toastLayout = v.findViewById(R.id.toastlayout);
		toastLayout.setBackgroundDrawable(context.getResources().getDrawable(id_resource));

		View title = v.findViewById(R.id.title);
		title.setVisibility(View.GONE);

		View msg = v.findViewById(R.id.message);
		msg.setVisibility(View.GONE);

		result.setView(v);
		result.setDuration(Toast.LENGTH_SHORT);
		result.setGravity(Gravity.CENTER, 0, 0);
		return result;

	}

}
