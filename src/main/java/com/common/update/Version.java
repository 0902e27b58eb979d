/*
 * One release description, parsed from a JSON response and passed between components as a
 * Serializable intent extra. parse reads the "data" object, and toString turns a stream into one
 * string.
 */
package com.common.update;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Version implements Serializable{
	private static final long serialVersionUID = 1L;
	public String verseionString;// 版本号
	public int versionCode;
	public String url;// 下载路径
	public String[] messages;// 版本衍生信息
	/**
	 * Passed to downloadFile and returned to the app as the "_type" extra of the install
	 * broadcast.
	 */
	public boolean forceUpdate = false;// 是否强制更新如果为true则不能跳过或者取消
	public String fileName;
	public static String toString(InputStream is) throws IOException {
		// Uses the platform default charset and joins lines with no separator, so line breaks are
		// dropped.
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String buf = "";
		String line;
		while ((line = br.readLine()) != null) {
			buf += line;
		}
		return buf;
	}
	/**
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public static Version parse(JSONObject json) throws JSONException {
        if(json==null){
            return null;
        }
		// "data", "version", "versionCode" and "url" are required, and getters throw JSONException
		// when any is missing. "force" and "list" are optional.
		JSONObject dataObject   = json.getJSONObject("data");
        Version info = new Version();
        info.verseionString = dataObject.getString("version");
        info.versionCode = dataObject.getInt("versionCode");
        info.forceUpdate = false;
        if(!dataObject.isNull("force")){
            info.forceUpdate = dataObject.getBoolean("force");
        }
        info.url = dataObject.getString("url");
        String[] tips = null;
        if (!dataObject.isNull("list")) {
            JSONArray listArray = dataObject.getJSONArray("list");
            tips = new String[listArray.length()];
            for (int i = 0; i < listArray.length(); i++) {
                tips[i] = listArray.optString(i);
            }
        }
        // A missing or empty "list" falls back to two built-in notes.
        if (tips == null || tips.length == 0) {
            info.messages = new String[]{"修复了部分bug", "优化了用户体验"};
        } else {
            info.messages = tips;
        }
        return info;
	}
}
