/*
 * Maps runtime permissions to request codes and asks for a permission when the activity does not
 * hold it. checkPermission looks up the code for the checked permission and, on Android 6.0 or
 * later, calls checkSelfPermission; if the permission is denied it starts an asynchronous request
 * and returns false, and the answer reaches the activity's permission-result callback with that
 * code.
 */
package com.base.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * 权限工具类，Android6.0之后需要显式请求权限
 */
public class PermissionUtils {
	/***
	 * 访问手机资源权限对应的请求码
	 */
	private static final Map<String, Integer> PermissionReqCode = new HashMap<>();

	static {
		PermissionReqCode.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1001);
		PermissionReqCode.put(Manifest.permission.CAMERA, 1002);
	}

	/**
	 * Unlisted permissions return 0; the containsKey test keeps a missing entry from being
	 * unboxed.
	 */
	public static int getPermissionReqCode(String permission) {
		if (PermissionReqCode.containsKey(permission)) {
			return PermissionReqCode.get(permission);
		}
		return 0;
	}

	/**
	 * 检查某个权限，未授予时发起请求并返回 false
	 */
	public static boolean checkPermission(Activity activity, String permission,
			String[] permissions) {
		int checkCode = PermissionUtils.getPermissionReqCode(permission);
		// Below API 23 permissions are granted at install time, so true is returned without any
		// check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int hasWriteContactsPermission = activity
					.checkSelfPermission(permission);
			if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
				String[] perms;
				// Only permission is checked, but when permissions is given the whole array is
				// requested, all under permission's request code.
				if (permissions == null) {
					perms = new String[] { permission };
				} else {
					perms = permissions;
				}
				ActivityCompat.requestPermissions(activity, perms, checkCode);
				return false;
			}
		}
		return true;
	}
}
