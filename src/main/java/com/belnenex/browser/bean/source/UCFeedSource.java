/*
 * Fetches a news feed from a remote service and turns it into list entities for display. reqData
 * runs the first load: it gets an access token, fills the channel list from a preference cache or
 * the network, loads the first channel's articles and picks the channel for the next load.
 * loadData then requests that chosen channel on each call and advances the choice. Each load
 * leaves its entities in temp and its failure text in errStr, which getData, getErrMsg and
 * getErrCode read afterwards. Every request carries the same tag so cancelReq can abort any of
 * them.
 */
package com.belnenex.browser.bean.source;

import android.content.Context;
import android.text.TextUtils;

import com.base.data.AsyncDataSource;
import com.base.okhttp.HttpWrapper;
import com.base.utils.NetUtils;
import com.base.utils.UMengUtils;
import com.belnenex.browser.bean.EntityType;
import com.config.CacheData;
import com.belnenex.browser.bean.ImageBean;
import com.belnenex.browser.bean.MultiItemEntity;
import com.belnenex.browser.bean.UCArticlesWebInfo;
import com.belnenex.browser.bean.UCChannel;
import com.belnenex.browser.storage.PrefStorage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* uc feed数据源
*/
public class UCFeedSource implements AsyncDataSource<List<MultiItemEntity>> {

	final String tag = "uc_feed";
	/**
	 * Maps the server's style_type values 1 to 5 to entity view types; parseJson sets any other
	 * nonzero value to 0.
	 */
	HashMap<Integer, Integer> typeMap = new HashMap<>();
	Context context;
	String getTokenUrl = "https://api.feed.example/api/Uc/getToken";
	/**
	 * The brace placeholders are filled with String.replace in reqChannels and reqList; a null
	 * value there throws, which the catch reports as "err:unknow".
	 */
	String getChannelUrl = "https://open.uczzd.cn/openiflow/openapi/v3/channels?access_token={token}&app={app}"
			+ "&dn={dn}&fr={fr}&ve={ve}&imei={imei}&oaid={oaid}&nt={nt}&client_ip={client_ip}";
	String channelListUrl = "https://api.feed.example/api/uc/getArticle/channel/{cid}?access_token={token}&app={app}"
			+ "&dn={dn}&fr={fr}&ve={ve}&imei={imei}&oaid={oaid}&nt={nt}&client_ip={client_ip}";
	/**
	 * Fetched by reqData only while empty, then reused for every later channel and list request.
	 */
	String accessToken;
	List<UCChannel> channels = new ArrayList<>();
	List<MultiItemEntity> temp = null;
	/**
	 * Channel that the next loadData call requests; set by getNextChannel after each successful
	 * load, and null means the first channel.
	 */
	UCChannel nextChannel;

	int errCode;
	String errStr;

	/**
	 * Used only when CacheData returns an empty app name.
	 */
	String app = "YOUR_UC_APP_NAME";
	String dn = "\u9e2d\u9e2d";
	String fr = "android";
	String ve = "android";
	String imei = "";
	String oaid = "";
	String nt = "1";
	String client_ip = "";


	/**
	 * Fills the device query values once: ve drops any "-debug" suffix, and nt becomes "2" when
	 * NetUtils reports state 1, otherwise "1".
	 */
	public UCFeedSource(Context context) {
		this.context = context;
		dn = UMengUtils.getMac(context);
		ve = UMengUtils.getVersionName(context).replace("-debug","");
		oaid = "";
		nt = NetUtils.getNetworkState(context)==1 ? "2" : "1";
		client_ip = "";

		typeMap.put(1, EntityType.TYPE_UC_STYPE_1);
		typeMap.put(2, EntityType.TYPE_UC_STYPE_2);
		typeMap.put(3, EntityType.TYPE_UC_STYPE_3);
		typeMap.put(4, EntityType.TYPE_UC_STYPE_4);
		typeMap.put(5, EntityType.TYPE_UC_STYPE_5);
	}

	/**
	 * Returns the token or a string starting with "err:" (HTTP code, io, json or unknow), so
	 * reqData detects failure by prefix alone; a 500 reply, for example, yields "err:500".
	 */
	String reqAccessToken() {
		try {

			Response resp = HttpWrapper.of(getTokenUrl).tag(tag).get(null);
			int code = resp.code();
			if (code==200) {
				String json = resp.body().string();
				JSONObject jb = new JSONObject(json);
				return jb.getString("access_token");
			} else {
				resp.close();
				return "err:"+code;
			}

		} catch (IOException e) {
			return "err:io";
		} catch (JSONException e) {
			return "err:json";
		} catch (Exception e) {
			return "err:unknow";
		}
	}

	/**
	 * Reads the channel JSON that reqChannels saved in "pref_cache"; with nothing cached, channels
	 * stay as they are.
	 */
	void getCacheChannels() {

		JSONArray jarr;
		String json = PrefStorage.getString(context, "uc_channel", null, "pref_cache");
		try {
			if (TextUtils.isEmpty(json)) {
				return;
			}
			JSONObject jb = new JSONObject(json);
			jb = jb.getJSONObject("data");
			jarr = jb.getJSONArray("channel");

			JSONObject jc;
			UCChannel channel;
			// Builds into a local list so a parse error midway leaves channels unchanged.
			List<UCChannel> cls = new ArrayList<>();
			for (int i=0; i<jarr.length(); i++) {
				jc = jarr.optJSONObject(i);
				channel = new UCChannel(jc.getInt("id"), jc.getString("name"));
				cls.add(channel);
			}
			channels.clear();
			channels.addAll(cls);
		} catch (JSONException e) {
			e.printStackTrace();
			PrefStorage.putString(context, "uc_channel", null, "pref_cache");
		}
	}

	/**
	 * Requests the channel list; on status 0 the raw reply is cached for getCacheChannels before
	 * it is parsed and replaces channels, and a nonzero status returns the server's message text.
	 */
	String reqChannels() {

		try {

			String reqApp = CacheData.getUcAppName(null);
			if (TextUtils.isEmpty(reqApp)) {
				reqApp = app;
			}

			String url = getChannelUrl.replace("{token}", accessToken)
					.replace("{app}", reqApp)
					.replace("{dn}", dn)
					.replace("{fr}", fr)
					.replace("{ve}", ve)
					.replace("{imei}", imei)
					.replace("{oaid}", oaid)
					.replace("{nt}", nt)
					.replace("{client_ip}", client_ip);

			Response resp = HttpWrapper.of(url).tag(tag).get(null);
			int code = resp.code();
			// Closes the unread response here, since the error branch below never reads its body.
			if (code!=200) {
				resp.close();
			}
			if (code==200) {
				String json = resp.body().string();
				JSONObject jb = new JSONObject(json);
				int reCode = jb.getInt("status");
				if (reCode==0) {
					PrefStorage.putString(context, "uc_channel", json, "pref_cache");

					jb = jb.getJSONObject("data");
					JSONArray jarr = jb.getJSONArray("channel");

					JSONObject jc;
					UCChannel channel;
					List<UCChannel> cls = new ArrayList<>();
					for (int i=0; i<jarr.length(); i++) {
						jc = jarr.optJSONObject(i);
						channel = new UCChannel(jc.getInt("id"), jc.getString("name"));
						cls.add(channel);
					}

					channels.clear();
					channels.addAll(cls);

					return "success";
				} else {
					return jb.getString("message");
				}

			} else {
				return "err:"+code;
			}

		} catch (IOException e) {
			return "err:io";
		} catch (JSONException e) {
			return "err:json";
		} catch (Exception e) {
			return "err:unknow";
		}
	}

	/**
	 * Returns the raw list JSON on success so the caller parses it, or an error string; both share
	 * the return type, so callers test the "err" prefix.
	 */
	String reqList(int channelId) {

		try {

			String reqApp = CacheData.getUcAppName(null);
			if (TextUtils.isEmpty(reqApp)) {
				reqApp = app;
			}

			String url = channelListUrl
					.replace("{token}", accessToken)
					.replace("{cid}", channelId+"")
					.replace("{app}", reqApp)
					.replace("{dn}", dn)
					.replace("{fr}", fr)
					.replace("{ve}", ve)
					.replace("{imei}", imei)
					.replace("{oaid}", oaid)
					.replace("{nt}", nt)
					.replace("{client_ip}", client_ip);
			Response resp = HttpWrapper.of(url).tag(tag).get(null);
			int code = resp.code();
			if (code!=200) {
				resp.close();
			}

			if (code==200) {
				String json = resp.body().string();
				JSONObject jb = new JSONObject(json);
				int reCode = jb.getInt("status");
				if (reCode==0) {
					return json;
				} else {
					return jb.getString("message");
				}

			} else {
				return "err:"+code;
			}

		} catch (IOException e) {
			return "err:io";
		} catch (JSONException e) {
			return "err:json";
		} catch (Exception e) {
			return "err:unknow";
		}
	}

	@Override
	public void reqPreData() {

	}

	/**
	 * Order matters: the token comes first because both later URLs need it, and the cache is tried
	 * before the network so a cached channel list avoids a channel request.
	 */
	@Override
	public boolean reqData() {

		if (TextUtils.isEmpty(accessToken)) {
			String token = reqAccessToken();
			if (token.startsWith("err")) {
				errStr = token;
				return false;
			} else {
				accessToken = token;
			}
		}
		if (channels.size()==0) {
			getCacheChannels();
		}
		if (channels.size()==0) {
			String msg = reqChannels();
			if (msg.startsWith("err")) {
				errStr = msg;
				return false;
			}
		}
		if (channels.size()>0) {
			String json = reqList(channels.get(0).getId());
			if (json.startsWith("err")) {
				errStr = json;
				return false;
			} else {
				List<MultiItemEntity> data = parseJson(json);
				temp = data;
			}
			errStr = null;
			// Passing null makes getNextChannel pick the fixed-name channel for the next loadData
			// call.
			nextChannel = getNextChannel(null);
			return true;
		}
		return false;
	}

	/**
	 * Picks the channel after cur: with cur null it returns yule; when cur has yule's name it
	 * returns the first channel; otherwise yule. So reqData loads the first channel, then loadData
	 * alternates yule, first, yule and so on. If no channel has that name, null comes back and
	 * loadData keeps using the first channel.
	 */
	UCChannel getNextChannel(UCChannel cur) {
		UCChannel yule = null;
		UCChannel def = channels.get(0);
		for (int i=0;i<channels.size();i++) {
			UCChannel channel = channels.get(i);
			if ("\u5a31\u4e50".equals(channel.getName())) {
				yule = channel;
				break;
			}
		}
		if (cur==null && yule!=null) {
			return yule;
		} else if (cur!=null &&cur.getName().equals(yule.getName())) {
			return def;
		} else {
			return yule;
		}
	}

	/**
	 * Falls back to the full reqData while no channels are known; otherwise requests nextChannel,
	 * or the first channel when it is null.
	 */
	public boolean loadData() {

		if (channels==null||channels.size()==0) {
			// 频道为空，就重新请求
			return reqData();
		} else {
			int channelId = channels.get(0).getId();
			if (nextChannel!=null) {
				channelId = nextChannel.getId();
			}

			String json = reqList(channelId);
			if (json.startsWith("err")) {
				errStr = json;
				return false;
			} else {
				temp = parseJson(json);
			}
			errStr = null;
			nextChannel = getNextChannel(nextChannel);
			return true;
		}
	}

	@Override
	public void cancelReq() {
		HttpWrapper.cancel(tag);
	}

	/**
	 * Reports 0 whenever errStr is null or empty, as after every successful load.
	 */
	@Override
	public int getErrCode() {
		return TextUtils.isEmpty(errStr) ? 0 : this.errCode;
	}

	@Override
	public String getErrMsg() {
		return errStr;
	}

	@Override
	public List<MultiItemEntity> getData() {
		return temp;
	}

	@Override
	public List<MultiItemEntity> getPreData() {
		return null;
	}

	/**
	 * Walks data.items in order, looks each id up in the data.articles object and builds one
	 * UCArticlesWebInfo per usable article, so output order follows items. Any JSONException drops
	 * the whole page and returns null, which then becomes temp.
	 */
	List<MultiItemEntity> parseJson(String json) {
		try {

			List<MultiItemEntity> mData = new ArrayList<>();

			JSONObject jb = new JSONObject(json);
			jb = jb.getJSONObject("data");
			JSONArray jarr = jb.getJSONArray("items");
			JSONObject jItem;
			List<String[]> items = new ArrayList<>(jarr.length());
			for (int i=0;i<jarr.length(); i++) {
				jItem = jarr.optJSONObject(i);
				String[] item = {jItem.getString("id"), jItem.getString("map")};
				items.add(item);
			}

			JSONObject jaSub = jb.getJSONObject("articles");
			JSONObject ja;
			for (int i=0; i<items.size(); i++) {

				String[] item = items.get(i);

				// An id with no article entry, or a null one, is skipped.
				if (jaSub.isNull(item[0])) {
					continue;
				}

				ja = jaSub.getJSONObject(item[0]);
				UCArticlesWebInfo uai = new UCArticlesWebInfo();
				uai.setStyle_type(ja.getInt("style_type"));

				// Style 0 is skipped before mapping; an unknown nonzero style is kept as 0, so
				// style_type 3 becomes TYPE_UC_STYPE_3 while 9 becomes 0.
				if (uai.getStyle_type()==0) {
					continue;
				}
				if (typeMap.get(ja.getInt("style_type")) == null) {
					uai.setStyle_type(0);
				} else {
					uai.setStyle_type(typeMap.get(ja.getInt("style_type")));
				}
				uai.setUrl(ja.getString("url"));

				uai.setId(ja.getString("id"));
				uai.setTitle(ja.getString("title"));
				uai.setItem_type(ja.getInt("item_type"));
				uai.setRecoid(ja.getString("recoid"));
				uai.setCmt_cnt(ja.getInt("cmt_cnt"));

				// Ad-marked articles are dropped here, before any of the optional fields are read.
				if (isAd(ja)) {
					continue;
				}

				uai.setAd(isAd(ja));
				if (!ja.isNull("show_impression_url")) {
					uai.setShow_impression_url(ja.getString("show_impression_url"));
				}
				if (!ja.isNull("ad_content")) {
					ja.getJSONObject("ad_content");
				}
				if (uai.isAd() && TextUtils.isEmpty(uai.getShow_impression_url())) {
					continue;
				}
				if (!ja.isNull("subhead")) {
					uai.setSubhead(ja.getString("subhead"));
				}

				if (!ja.isNull("source_name")) {
					uai.setSource_name(ja.getString("source_name"));
				}
				// Any failure inside parseThumb propagates and fails the whole page.
				if (!ja.isNull("thumbnails")) {
					JSONArray jat = ja.getJSONArray("thumbnails");
					uai.setThumbs(parseThumb(jat));
				}
				if (!ja.isNull("video")) {
					// Reusing jarr is harmless because the outer loop walks the items list copied
					// earlier, not jarr.
					jarr = ja.getJSONArray("video");
					if (jarr.length()>0) {
						uai.setVideo(true);
					}
				}
				mData.add(uai);

			}

			return mData;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * True only when bottomLeftMark.mark equals the fixed ad label; a missing or null field at
	 * either level means not an ad.
	 */
	boolean isAd(JSONObject jItem) throws JSONException {
		if (!jItem.isNull("bottomLeftMark")) {
			JSONObject jab = jItem.getJSONObject("bottomLeftMark");
			if (!jab.isNull("mark")) {
				String mark = jab.getString("mark");
				if ("广告".equals(mark)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns an array of the same length as jat, one ImageBean per element in order; a missing
	 * url, type, width or height throws JSONException to the caller.
	 */
	ImageBean[] parseThumb(JSONArray jat) throws JSONException {
		ImageBean[] thumbList = new ImageBean[jat.length()];
		JSONObject jt;
		ImageBean thumb;
		for (int j=0;j<jat.length(); j++) {
			jt = jat.optJSONObject(j);
			thumb = new ImageBean();

			thumb.setUrl(jt.getString("url"));
			thumb.setType(jt.getString("type"));
			thumb.setWidth(jt.getInt("width"));
			thumb.setHeight(jt.getInt("height"));

			thumbList[j] = thumb;
		}
		return thumbList;
	}


}
