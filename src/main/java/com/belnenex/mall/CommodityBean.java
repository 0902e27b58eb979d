/*
 * Holds one product from a JSON result along with its coupon. jsonToCommodity copies each field
 * from fixed keys and parses both prices and the coupon amount from strings. It also maps
 * user_type onto the two platform constants.
 */
package com.belnenex.mall;

import com.base.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CommodityBean {

    /**
     * Platforms start at 1, so the default 0 in platform means none was set.
     */
    public final static int PLATFORM_TAOBAO = 1;
    public final static int PLATFORM_TMALL = 2;

    String id;
    String name, infoUrl;
    String picUrl;
    String storeName;
    /**
     * originalPrice comes from zk_final_price and afterPrice from discount_price.
     */
    float originalPrice, afterPrice;
    CouponBean coupon;

    /**
     * 平台 淘宝/ 天猫
     */
    int platform;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfoUrl() {
        return infoUrl;
    }

    public void setInfoUrl(String infoUrl) {
        this.infoUrl = infoUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public float getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(float originalPrice) {
        this.originalPrice = originalPrice;
    }

    public float getAfterPrice() {
        return afterPrice;
    }

    public void setAfterPrice(float afterPrice) {
        this.afterPrice = afterPrice;
    }

    public CouponBean getCoupon() {
        return coupon;
    }

    public void setCoupon(CouponBean coupon) {
        this.coupon = coupon;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    /**
     * Every key except user_type is read with getString, which throws JSONException when the key
     * is absent. A price that is not a number makes Float.valueOf throw NumberFormatException,
     * while "19.90" gives 19.9f.
     */
    public static CommodityBean jsonToCommodity(JSONObject jsonObject) throws JSONException {
        CommodityBean commodityBean = new CommodityBean();
        commodityBean.setId(jsonObject.getString("item_id"));
        commodityBean.setName(jsonObject.getString("title"));
        commodityBean.setPicUrl(jsonObject.getString("pict_url"));
        commodityBean.setStoreName(jsonObject.getString("shop_title"));
        commodityBean.setOriginalPrice(Float.valueOf(jsonObject.getString("zk_final_price")));
        commodityBean.setAfterPrice(Float.valueOf(jsonObject.getString("discount_price")));
        commodityBean.setInfoUrl(jsonObject.getString("url"));
        // A coupon is always attached; it holds the share URL, the amount, and the coupon_info
        // text as its id.
        CouponBean couponBean = new CouponBean();
        couponBean.setCouponShareUrl(jsonObject.getString("coupon_share_url"));
        couponBean.setValue(Float.valueOf(jsonObject.getString("coupon_amount")));
        couponBean.setId(jsonObject.getString("coupon_info"));
        commodityBean.setCoupon(couponBean);
        // user_type 0 becomes PLATFORM_TAOBAO (1) and 1 becomes PLATFORM_TMALL (2). Any other
        // value, or a missing or null one, leaves platform at 0.
        if (!jsonObject.isNull("user_type")) {
            int platform = jsonObject.getInt("user_type");
            if (platform == 0) {//淘宝
                commodityBean.setPlatform(CommodityBean.PLATFORM_TAOBAO);
            } else if (platform == 1) {//天猫
                commodityBean.setPlatform(CommodityBean.PLATFORM_TMALL);
            }
        } else {
            DebugLog.i("CommodityBean", "json 中未找到 user_type");
        }
        return commodityBean;
    }
}
