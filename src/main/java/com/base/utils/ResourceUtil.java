/*
 * Thin wrappers around a Context's resources and theme: a lookup by resource name through
 * getIdentifier, and typed reads by id for strings, colors, dimensions, integers, names and
 * drawables, optionally tinted.
 */
package com.base.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.TypedValue;

/**
 * 资源工具类，可通过资源的名称得到资源文件的 id
 *            格式：R.type.name ,例如 R.drawable.logo,只需要传入logo
 */
public class ResourceUtil {

	public static int getDrawableResId(Context context, String resName) {
		return getResId(context, "drawable", resName);
	}

	/**
	 * getIdentifier returns 0 when the app's package has no resource of that type and name, and
	 * any exception also becomes 0, so callers test for 0.
	 */
	private static int getResId(Context context, String type, String resName) {
		try {
			return context.getResources().getIdentifier(resName, type,
					context.getPackageName());
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getString(Context context, int id) {
		return context.getResources().getString(id);
	}

	/***
	 * 获取 drawable 并用 DrawableCompat 着色
	 */
	public static Drawable getDrawable(Context context, int id, int color) {
		Drawable drawable = context.getResources().getDrawable(id);
		// The tint goes on the wrapper returned by DrawableCompat.wrap, so callers must use the
		// returned drawable, not the one loaded from resources.
		Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
		DrawableCompat.setTint(wrappedDrawable, color);
		return wrappedDrawable;
	}

	public static Drawable getDrawable(Context context, int id) {
		return context.getResources().getDrawable(id);
	}

	public static int getColor(Context context, int id) {
		return context.getResources().getColor(id);
	}

	public static int getDimension(Context context, int dimen) {
		// getDimensionPixelOffset converts to pixels and truncates toward zero, so 10.7px becomes
		// 10.
		return context.getResources().getDimensionPixelOffset(dimen);
	}

	public static int getInteger(Context context, int id) {
		return context.getResources().getInteger(id);
	}

	public static int getColorAccent(Context context) {
		TypedValue typedValue = new TypedValue();
		// A color resource is read by id; a literal color (resourceId 0) is in data.
		context.getTheme().resolveAttribute(android.R.attr.colorAccent,
				typedValue, true);
		return typedValue.resourceId != 0 ? context.getResources().getColor(typedValue.resourceId) : typedValue.data;
	}

	/**
	 * resolveAttribute with resolveRefs true follows the theme attribute to the resource it names;
	 * resourceId is 0 when the value does not come from a resource.
	 */
	public static int getSelectableItemBackgroundResId(Context context) {
		TypedValue outValue = new TypedValue();
		context.getTheme().resolveAttribute(
				android.R.attr.selectableItemBackground, outValue, true);
		return outValue.resourceId;
	}

	public static String getResourceEntryName(Context context, int id) {
		return context.getResources().getResourceEntryName(id);
	}

	public static String getResourceName(Context context, int id) {
		return context.getResources().getResourceName(id);
	}

}
