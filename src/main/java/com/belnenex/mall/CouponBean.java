package com.belnenex.mall;

/**
 * The coupon of a product: its id, value in yuan and the page that hands it out.
 */
public class CouponBean {

    String id;
    float value;
    String couponShareUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public String getCouponShareUrl() {
        return couponShareUrl;
    }

    public void setCouponShareUrl(String couponShareUrl) {
        this.couponShareUrl = couponShareUrl;
    }
}
