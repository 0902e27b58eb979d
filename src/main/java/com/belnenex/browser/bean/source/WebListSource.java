/*
 * Base for list sources that download JSON from one URL and leave parsing to subclasses. reqData
 * fetches, parses into mData and stores the raw text under key; reqPreData parses that stored text
 * so a list can show before the network answers. The key also tags each request so cancelReq can
 * abort it.
 */
package com.belnenex.browser.bean.source;

import android.content.Context;
import android.text.TextUtils;

import com.base.data.AsyncDataSource;
import com.base.okhttp.HttpWrapper;
import com.base.utils.UMengUtils;
import com.belnenex.browser.bean.MultiItemEntity;
import com.belnenex.browser.storage.PrefStorage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public abstract class WebListSource implements AsyncDataSource<List<MultiItemEntity>> {

	List<MultiItemEntity> mData;
	List<MultiItemEntity> preData;
	Context context;
	String key, mUrl, errStr;

	public WebListSource(Context context, String url, String key) {
		this.context = context;
		this.mUrl = url;
		this.key = key;
	}

	/**
	 * An empty reply counts as failure "err:unknow"; only replies that are not error strings are
	 * saved, so the cache keeps the last one.
	 */
	@Override
	public boolean reqData() {
		String json = loadJson(mUrl);

		if (TextUtils.isEmpty(json) || json.startsWith("err")) {
			if (TextUtils.isEmpty(json)) {
				json = "err:unknow";
			}
			errStr = json;
			return false;
		}
		errStr = "";
		mData = parseJson(json);
		saveJson(json);
		return true;
	}

	@Override
	public void cancelReq() {
		HttpWrapper.cancel(key);
	}

	/**
	 * Never returns null: an empty list is created when nothing has loaded.
	 */
	@Override
	public List<MultiItemEntity> getData() {
		if (mData==null) {
			mData = new ArrayList<>();
		}
		return mData;
	}

	@Override
	public void reqPreData() {
		String json = getCache();
		preData = parseJson(json);
	}

	@Override
	public List<MultiItemEntity> getPreData() {
		return preData;
	}

	@Override
	public String getErrMsg() {
		return errStr;
	}

	/**
	 * reqData sets errStr to "" on success, giving 0; any error text gives -1.
	 */
	@Override
	public int getErrCode() {
		return TextUtils.isEmpty(errStr) ? 0 : -1;
	}

	abstract List<MultiItemEntity> parseJson(String json);

	protected void saveJson(String json) {
		PrefStorage.putString(context, getKey(), json);
	}

	protected String getCache() {
		return PrefStorage.getString(context, getKey(), "");
	}

	public String getUrl() {
		return mUrl;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Sends the app channel as a parameter and returns the body text, or "err:" plus the HTTP
	 * code, io or unknow.
	 */
	String loadJson(String url) {
		try {
			Response resp = HttpWrapper.of(url).tag(key).addParam("channel", UMengUtils.getChannel(context)).get(null);
			int code = resp.code();
			if (code==200) {
				return resp.body().string();
			} else {
				resp.close();
				return "err:"+code;
			}

		} catch (IOException e) {
			return "err:io";
		} catch (Exception e) {
			return "err:unknow";
		}
	}
}
