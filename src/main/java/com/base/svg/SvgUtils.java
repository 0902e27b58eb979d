/*
 * Turns an SVG resource into a PictureDrawable through SVGParser and puts such drawables on
 * ImageViews. When parsing throws anything, a translucent dark circle is drawn instead. Each
 * setter switches the view to a software layer, because drawing a Picture is not supported on
 * hardware-accelerated canvases on older platforms.
 */
package com.base.svg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;

public class SvgUtils {

	public static PictureDrawable getSvgDrawable(Context context, int svgId, int replaceOldCount, int replaceNewCount,
			int width, int height) {
		try {
			SVG s = SVGParser.getSVGFromResource(context.getResources(), svgId, replaceOldCount, replaceNewCount, width, height);
			return new PictureDrawable(s.getPicture());
		} catch (Exception e) {
			// In the fallback, a zero size becomes 30, so 0 by 0 records a 30 by 30 picture with a
			// circle of radius 15 at its center. The radius always follows the width, so 40 by 20
			// gives radius 20, taller than the picture.
			if (width == 0)
				width = 30;
			if (height == 0)
				height = 30;
			Picture picture = new Picture();
			Canvas canvas = picture.beginRecording(width, height);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(0x80000000);
			paint.setStyle(Paint.Style.FILL);
			canvas.translate(width / 2, height / 2);
			canvas.drawCircle(0, 0, width / 2, paint);
			picture.endRecording();
			return new PictureDrawable(picture);
		}
	}

	public static void setImageSvgDrawable(Context context, ImageView imageView, int drawableRes, int replaceOldCount,
			int replaceNewCount, int width, int height) {
		if (context == null || imageView == null)
			return;
		// A resource id of 0 clears the image instead of parsing.
		if (drawableRes == 0) {
			imageView.setImageDrawable(null);
			return;
		}
		PictureDrawable svg = getSvgDrawable(context, drawableRes, replaceOldCount, replaceNewCount,width,height);
		if (android.os.Build.VERSION.SDK_INT >= 11)
			imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		imageView.setImageDrawable(svg);
	}

	public static void setImageSvgDrawable(Context context, ImageView imageView, int drawableRes, int width, int height) {
		if (context == null || imageView == null)
			return;
		if (drawableRes == 0) {
			imageView.setImageDrawable(null);
			return;
		}
		// Passes the fixed pair 0xff000000 and 0xE6ffffff as the two replace values.
		PictureDrawable svg = getSvgDrawable(context, drawableRes, 0xff000000, 0xE6ffffff, width, height);
		if (android.os.Build.VERSION.SDK_INT >= 11)
			imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		imageView.setImageDrawable(svg);
	}

	public static void setImageSvgDrawable(ImageView imageView, PictureDrawable svg) {
		if (imageView == null || svg == null)
			return;
		if (android.os.Build.VERSION.SDK_INT >= 11)
			imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		imageView.setImageDrawable(svg);
	}
}
