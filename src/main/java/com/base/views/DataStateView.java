/*
 * Puts loading, empty-data and error panels from one inflated layout into a single overlay and
 * switches between them. Each of setLoading, setEmptyData and setError shows the container and one
 * panel and hides the other two. hideAll hides everything. checkAllHide can hide the container
 * when no panel is visible, but it never shows it. While shown, the clickable container and panels
 * take touches, so views underneath get none.
 */
package com.base.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.base.drawable.RoundDrawable;
import com.base.utils.SizeUtils;
import com.belnenex.browser.BuildConfig;
import com.belnenex.browser.R;

/**
 * 加载，空数据，错误状态 大统一
 */

public class DataStateView extends FrameLayout {
    protected View mLoadingView;
    protected View mEmptyView;
    protected View mErrorView;
    protected View mBtnRetr;
    protected View mLoadCenter;
    protected TextView mTvEmpty, mTvError, mTvLoad;

    public DataStateView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public DataStateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DataStateView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {
        // Inflating with this as root attaches the layout's views here; each id looked up below
        // must exist in that layout or its field stays null.
        LayoutInflater.from(context).inflate(R.layout.data_state_layout, this);
        mLoadingView = findViewById(R.id.loading);
        mLoadCenter = findViewById(R.id.loading_center);
        mEmptyView = findViewById(R.id.empty_data);
        mErrorView = findViewById(R.id.error);
        mBtnRetr = findViewById(R.id.btn_retry);
        mTvLoad = (TextView) findViewById(R.id.tv_loading);
        mTvError = (TextView) findViewById(R.id.err_msg);
        mTvEmpty = (TextView) findViewById(R.id.empty_msg);
        if (BuildConfig.isDebug) {
        }
        // Making the container and every panel clickable makes them consume taps, so a shown state
        // blocks clicks to the content behind it.
        setClickable(true);
        mLoadingView.setClickable(true);
        mEmptyView.setClickable(true);
        mErrorView.setClickable(true);
        // The loading box gets a rounded background with a 10dp radius, converted to pixels, and a
        // translucent black fill with alpha 0x99.
        mLoadCenter.setBackground(new RoundDrawable(SizeUtils.dip2px(context, 10), 0x99000000));
    }

    public View getLoadingView() {
        return mLoadingView;
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    public View getErrorView() {
        return mErrorView;
    }


    /**
     * One listener serves both the retry button and the whole error panel, so tapping anywhere on
     * the error state retries.
     */
    public void setRetryClick(OnClickListener retryClick) {
        mBtnRetr.setOnClickListener(retryClick);
        mErrorView.setOnClickListener(retryClick);
    }


    public void setLoading() {
        setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        checkAllHide();
    }

    public void setLoadText(CharSequence text) {
        mTvLoad.setText(text);
    }

    public void setEmptyData(String msg) {
        setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        // The message is set after the visibility change; a null msg just clears the label.
        mTvEmpty.setText(msg);
        checkAllHide();
    }

    public void setError(int code, String errMsg) {
        setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
        mTvError.setText(errMsg);
        checkAllHide();
    }

    /**
     * Unlike checkAllHide, this hides the container directly, whatever the panels' state was.
     */
    public void hideAll() {
        setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
    }

    public void checkAllHide() {
        // The check can only hide the container; if the container is GONE and a panel becomes
        // visible through setViewVisibility, the container stays GONE until a set* method shows
        // it.
        if (mLoadingView.getVisibility() == View.VISIBLE || mEmptyView.getVisibility() == View.VISIBLE || mErrorView.getVisibility() == View.VISIBLE) {
            //如果有一个状态显示了，就需要显示
        } else {
            //没有显示，隐藏全部不接触事件
            setVisibility(View.GONE);
        }
    }

    /**
     * Any view can be passed; for example, hiding the only visible panel this way also hides the
     * container through checkAllHide.
     */
    public void setViewVisibility(View view, int visbility) {
        view.setVisibility(visbility);
        checkAllHide();
    }
}
