/*
 * Shows short messages centred on screen through ToastCompat. show uses a plain text toast, while
 * the custom methods create a toast with empty text and replace its view with an inflated layout
 * on a RoundDrawable background, putting the message into that layout's view with id text. The
 * shorter overloads fill in the default tip layout, duration 0 (Toast.LENGTH_SHORT), the light or
 * dark colour pair and a vertical offset of 150 before delegating to the full custom method.
 */
package com.base.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.base.drawable.RoundDrawable;
import com.base.toast.ToastCompat;
import com.media.cling.R;

public class ToastUtils {

	public static void show(Context context, String text) {
		Toast toast = ToastCompat.makeText(context, text, Toast.LENGTH_SHORT);
		// Gravity.CENTER with a y offset of 150 places the toast 150 pixels below the screen
		// centre.
		toast.setGravity(Gravity.CENTER, 0, 150);
		toast.show();
	}

	public static void custom(Context context, int layoutId, String text,
			int duration) {
		Toast toast = ToastCompat.makeText(context, "", duration);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The inflated layout must contain a TextView with id text, which receives the message.
		View layout = inflater.inflate(layoutId, null);
		int color = 0xBF000000;
		RoundDrawable roundDrawable = new RoundDrawable(Color.WHITE, color);
		layout.setBackground(roundDrawable);
		TextView textView = (TextView) layout.findViewById(R.id.text);
		textView.setText(text);
		toast.setView(layout);
		toast.setGravity(Gravity.CENTER, 0, 150);
		toast.show();
	}

	public static void custom(Context context, int layoutId, String text,
			int duration, boolean light, int yOffset) {
		Toast toast = ToastCompat.makeText(context, "", duration);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(layoutId, null);
		int color = 0xBF000000;
		// light true keeps the first background colour with white text; false switches to the
		// other background colour and the 0xFF212121 text colour.
		if (!light) {
			color = 0xBFFFFFFF;
		}
		RoundDrawable roundDrawable = new RoundDrawable(Color.WHITE, color);
		layout.setBackground(roundDrawable);
		TextView textView = (TextView) layout.findViewById(R.id.text);
		textView.setText(text);
		if (light) {
			textView.setTextColor(Color.WHITE);
		} else {
			textView.setTextColor(0xFF212121);
		}
		toast.setView(layout);
		// Unlike the four-argument overload, the vertical offset here comes from yOffset.
		toast.setGravity(Gravity.CENTER, 0, yOffset);
		toast.show();
	}

	public static void custom(Context context, int layoutId, String text) {
		// A duration of 0 equals Toast.LENGTH_SHORT.
		custom(context, layoutId, text, 0);
	}

	public static void custom(Context context, String text) {
		custom(context, text, 0);
	}

	public static void custom(Context context, String text, int toastDuration) {
		custom(context, com.belnenex.browser.R.layout.toast_tip, text, toastDuration);
	}

	public static void custom(Context context, int resId) {
		String text = context.getResources().getString(resId);
		custom(context, com.belnenex.browser.R.layout.toast_tip, text);
	}

	public static void customDark(Context context, String text) {
		// light is passed as false, selecting the second colour pair, with the default offset of
		// 150.
		custom(context, com.belnenex.browser.R.layout.toast_tip, text, 0, false, 150);
	}

	public static void customDark(Context context, String text, int yOffset) {
		custom(context, com.belnenex.browser.R.layout.toast_tip, text, 0, false,
				yOffset);
	}

	public static void customDark(Context context, int resId) {
		String text = context.getResources().getString(resId);
		customDark(context, text);
	}
}
