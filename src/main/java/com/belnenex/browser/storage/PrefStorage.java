/*
 * Wraps Android SharedPreferences in static helpers that read and write single typed values and
 * string lists by key. Every call resolves its store through getSharedPreferences. Methods without
 * a prefName argument, or with a null or empty one, use the app's default preferences, while a
 * non-empty name selects a private file of that name. Each write opens its own editor and commits
 * it synchronously, so the value is on disk when the call returns. Lists go through
 * ObjectSerializer and are stored as one string under the key.
 */
package com.belnenex.browser.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;

public class PrefStorage {
	/**
	 * The choice depends only on emptiness, so "" and null both reach the default file, and the
	 * two overload families below share storage whenever prefName is empty.
	 */
	private static SharedPreferences getSharedPreferences(Context context, String prefName) {
		if (TextUtils.isEmpty(prefName))
			return PreferenceManager.getDefaultSharedPreferences(context);
		else
			return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}
	
	public static void clearSharedPreferences(Context context, String prefName) {
		SharedPreferences sp = getSharedPreferences(context, prefName);
		// Removes every key in the chosen store, not only keys written through this class; an
		// empty prefName wipes the default preferences.
		sp.edit().clear().commit();
	}


	//////////////////////////////////////////////////
	///////////////Default Prefernce //////////////////////
	//////////////////////////////////////////////////
	public static void putString(Context context, String key, String value) {
		SharedPreferences sp = getSharedPreferences(context, null);
		// commit blocks until the write finishes and returns a success flag, which is dropped
		// here, as in every setter.
		sp.edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		SharedPreferences sp = getSharedPreferences(context, null);
		// If the key holds a value of another type, SharedPreferences throws ClassCastException
		// instead of returning defValue; the same holds for each typed getter.
		return sp.getString(key, defValue);
	}
	
	public static void putInt(Context context, String key, int value) {
		SharedPreferences sp = getSharedPreferences(context, null);
		sp.edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		SharedPreferences sp = getSharedPreferences(context, null);
		return sp.getInt(key, defValue);
	}

	public static void putFloat(Context context, String key, float value) {
		SharedPreferences sp = getSharedPreferences(context, null);
		sp.edit().putFloat(key, value).commit();
	}

	public static float getFloat(Context context, String key, float defValue) {
		SharedPreferences sp = getSharedPreferences(context, null);
		return sp.getFloat(key, defValue);
	}
	
	public static void putLong(Context context, String key, long value) {
		SharedPreferences sp = getSharedPreferences(context, null);
		sp.edit().putLong(key, value).commit();
	}

	public static long getLong(Context context, String key, long defValue) {
		SharedPreferences sp = getSharedPreferences(context, null);
		return sp.getLong(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences sp = getSharedPreferences(context, null);
		sp.edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key,
			boolean defValue) {
		SharedPreferences sp = getSharedPreferences(context, null);
		return sp.getBoolean(key, defValue);
	}
	
	public static void putArrayString(Context context, String key, ArrayList<String> value) {
		SharedPreferences sp = getSharedPreferences(context, null);
		SharedPreferences.Editor editor = sp.edit();
		
		// An empty list is stored as no entry at all, so a later getArrayString returns its
		// defValue rather than an empty list: writing [] and then reading with defValue null gives
		// null.
		if (null == value || value.size() == 0) {
			editor.remove(key);
		} else {
			// The list becomes one string from ObjectSerializer. Read it back with getArrayString,
			// because getString would return the encoded form.
			editor.putString(key, ObjectSerializer.serialize(value));
		}
		
		editor.commit();
	}	
	@SuppressWarnings("unchecked")
	public static ArrayList<String> getArrayString(Context context, String key, ArrayList<String> defValue) {
		SharedPreferences sp = getSharedPreferences(context, null);
		String str = sp.getString(key, null);
		
		if (null == str)
			return defValue;
		
		// Decoding may yield null, which falls back to defValue just as a missing key does.
		Object obj = ObjectSerializer.deserialize(str);
		
		if (null == obj)
			return defValue;
		
		// The cast checks only that the object is an ArrayList, not its element types. A list
		// holding non-strings therefore fails later, wherever an element is used as a String.
		return (ArrayList<String>) obj;
	}
	
	
	//////////////////////////////////////////////////
	///////////////Custom Prefernce //////////////////////
	//////////////////////////////////////////////////
	public static void putString(Context context, String key, String value, String prefName) {
		// With prefName null or empty, this writes to the same store as the three-argument
		// putString, so each family can read the other's keys.
		SharedPreferences sp = getSharedPreferences(context, prefName);
		sp.edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue, String prefName) {
		SharedPreferences sp = getSharedPreferences(context, prefName);
		return sp.getString(key, defValue);
	}
	
	public static void putInt(Context context, String key, int value, String prefName) {
		SharedPreferences sp = getSharedPreferences(context, prefName);
		sp.edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue, String prefName) {
		SharedPreferences sp = getSharedPreferences(context, prefName);
		return sp.getInt(key, defValue);
	}
	
	public static void putLong(Context context, String key, long value, String prefName) {
		SharedPreferences sp = getSharedPreferences(context, prefName);
		sp.edit().putLong(key, value).commit();
	}

	public static long getLong(Context context, String key, long defValue, String prefName) {
		SharedPreferences sp = getSharedPreferences(context, prefName);
		return sp.getLong(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value, String prefName) {
		SharedPreferences sp = getSharedPreferences(context, prefName);
		sp.edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key,
			boolean defValue, String prefName) {
		SharedPreferences sp = getSharedPreferences(context, prefName);
		return sp.getBoolean(key, defValue);
	}
	
	public static void putArrayString(Context context, String key, ArrayList<String> value, String prefName) {
		SharedPreferences sp = getSharedPreferences(context, prefName);
		SharedPreferences.Editor editor = sp.edit();
		
		// Same removal rule as the default-store version: a null or empty list deletes the key in
		// the named store.
		if (null == value || value.size() == 0) {
			editor.remove(key);
		} else {
			editor.putString(key, ObjectSerializer.serialize(value));
		}
		
		editor.commit();
	}	
	@SuppressWarnings("unchecked")
	public static ArrayList<String> getArrayString(Context context, String key, ArrayList<String> defValue, String prefName) {
		SharedPreferences sp = getSharedPreferences(context, prefName);
		String str = sp.getString(key, null);
		
		if (null == str)
			return defValue;
		
		Object obj = ObjectSerializer.deserialize(str);
		
		if (null == obj)
			return defValue;
		
		// Same unchecked cast as the default-store getter, so the element types are not verified
		// here.
		return (ArrayList<String>) obj;
	}
}
