/*
 * Maps numeric request result codes to user-facing message strings, checks whether the device has
 * a connected network, and wraps a message in a small error JSON. A static SparseArray, filled
 * once when the class loads, backs both getErrMsg overloads. The context overload prefers a
 * message supplied by the caller. For NetErrCode it asks the ConnectivityManager and picks between
 * the network-error text and the no-network text.
 */
package com.base.ctrl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.RequiresPermission;
import android.text.TextUtils;
import android.util.SparseArray;

public class ErrorUtils {
	/**成功*/
	public static final int SuccessCode = 200;
	/**网络连接异常*/
	public static final int NetErrCode = 100400;
	/**网络连接异常*/
	@Deprecated
	public static final int netErrCode = 100400;
	/**请求超时*/
	public static final int SocketTimeOutCode = 100600;
	/**解析json异常*/
	public static final int JsonErrCode = 100001;
	/**网络未连接*/
	public static final int NotNetWork = 100002;
	/**网络请求被取消*/
	public static final int CloseRequest = 100003;
	/**未知错误*/
	public static final String UnKnowError = "未知错误";
	
	/**
	 * 错误信息列表.
	 */
	private static SparseArray<String> errMap = new SparseArray<String>();
	static {
		errMap.put(SuccessCode, "请求成功");
		errMap.put(300, "重定向");
		errMap.put(303, "重定向");
		errMap.put(404, "页面未找到");
		errMap.put(500, "服务器异常");
		errMap.put(100001, "网络连接异常!");
		errMap.put(100002, "网络未开启\n请检查网络设置");
		// NetErrCode and the deprecated netErrCode share the value 100400, so this one entry
		// serves both names.
		errMap.put(NetErrCode, "网络连接异常");
		errMap.put(SocketTimeOutCode, "网络请求超时");
		errMap.put(CloseRequest, "网络异常.");
	}

	/**
	 * 获取错误信息.
	 * @param errCode 错误编号.
	 * @return 错误信息.
	 */
	public static String getErrMsg(int errCode) {
		// Codes absent from the table fall back to their decimal text, so 418 yields "418".
		String msg = errMap.get(errCode);
		if (msg == null || msg.length() == 0)
			msg = errCode + "";
		return msg;
	}

	/**
	 * 获取错误信息.
	 * @param context 当前上下文.
	 * @param errCode 错误编号.
	 * @param errMsg 错误信息.
	 * @return 错误信息.
	 */
	public static String getErrMsg(Context context, int errCode, String errMsg) {
		if (TextUtils.isEmpty(errMsg)) {
			if (errCode == NetErrCode) {
				// A NetErrCode with no connected active network is reported with the NotNetWork
				// (100002) message instead, telling the user the network is off rather than that a
				// request failed.
				if (!isConnected(context)) {
					return getErrMsg(NotNetWork);
				}
				return getErrMsg(NetErrCode);
			} else {
				String msg = errMap.get(errCode);
				if (msg == null || msg.length() == 0)
					msg = errCode + "";
				return msg;
			}
		} else {
			// Any non-empty message from the caller wins over the table, whatever the code.
			return errMsg;
		}
	}
	
	/**
	 * 判断当前网络是否可用.
	 * @param context 当前上下文.
	 * @return 当前网络是否可用.
	 */
	@RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
	public static boolean isConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// A missing ConnectivityManager and a missing active network both give false; callers need
		// the ACCESS_NETWORK_STATE permission.
		return info != null && info.isConnected();
	}

	/**
	 * 获取当前网络信息.
	 * @param context 当前上下文.
	 * @return 当前网络信息.
	 */
	@RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return null;
		return cm.getActiveNetworkInfo();
	}

	/**
	 * 获取网络错误信息.
	 * @param context 当前上下文.
	 * @return 网络错误信息.
	 */
	public static String getNetErrorMsg(Context context) {
		return "网络连接异常";
	}
	
	
	/**
	 * 生成错误的json数据.
	 * @param errMsg 错误信息.
	 * @return json数据.
	 */
	public static final String generateErrJson(String errMsg) {
		// Null or empty input gives an empty string, not a JSON object.
		if (TextUtils.isEmpty(errMsg)) {
			return "";
		}
		//转义特殊字符,保证生成合法的json
		String escaped = errMsg.replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r");
		// Backslashes are escaped before quotes and newlines so the backslashes added for those
		// are not doubled; input a"b becomes {"code":-1,"msg":"a\"b"}.
		String json = "{ \"code\":-1,\"msg\":\"" + escaped + "\"}";
		return "" + json;
	}
}
