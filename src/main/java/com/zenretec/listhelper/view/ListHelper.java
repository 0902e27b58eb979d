/*
 * Base for list helpers that pair a list view with a DataSource. Subclasses supply the view, item
 * counts, request generation and the actual loading, while this class keeps the shared paging
 * state (has-more, loading, previous-page direction), request and data tags, listeners and state
 * handlers. A load starts from load(uri), which builds a request and hands it to the subclass
 * loadData, or from loadNextData, loadPrevious and refresh, which ask generateRequest for one.
 * Cancelling goes through the DataSource with the helper's request tag.
 */
package com.zenretec.listhelper.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenretec.listhelper.data.DataRequest;
import com.zenretec.listhelper.data.DataResponse;
import com.zenretec.listhelper.data.DataSource;
import com.zenretec.listhelper.data.HttpDataRequest;
import com.zenretec.listhelper.view.statehandler.StateHandler;

import java.util.HashMap;
import java.util.List;

/**
 * ListHelper基类:
 * <p>
 * 通过泛型提供便捷的类型控制
 */
public abstract class ListHelper<T> {

    private Context mContext;
    private DataRequest mLastRequest;
    private Object mReqTag;  //设置listhelper范围内的请求标识(通常来说，业务逻辑不同的listhelper用不同的标记)
    private String mDataTag;  //设置listhelper范围内的数据标识(同一业务逻辑的数据监管)
    private DataSource mDataSource;

    private StateHandler mStateHandler;
    private StateHandler mFootStateHandler;
    private View mRefreshView;
    private OnScrollListener mOnScrollListener;

    private boolean mScrollBottomLoadEnable = false;
    private boolean mScrollTopLoadEnable = false;
    private boolean mDestroy = false;
    private boolean mDropDownRefresh = false; //是否支持下拉刷新
    private boolean mHasMore = false;
    private boolean mLoading = false;
    private boolean mLoadPrev = false; // 是否加载前一页的数据(如果有)

    private int mCurrentPage = 0;
    private String mPageMark = null;

    private OnLoadStateListener onLoadStateListener;


    /**
     * sequence is shared by all instances, so the request tag is the creation time in milliseconds
     * plus "_" and a running count.
     */
    public ListHelper(Context context) {
        mContext = context;
        // The counter is incremented before use, so the first helper's request tag ends in _1.
        sequence++;
        mDataTag = "" + System.currentTimeMillis();
        mReqTag = mDataTag + "_" + sequence;
    }

    public StateHandler getStateHandler() {
        return mStateHandler;
    }

    public void setStateHandler(StateHandler stateHandler) {
        mStateHandler = stateHandler;
    }

    public abstract ViewGroup getListView();

    public abstract int getListItemCount();

    public abstract int getDataCount();

    public abstract void attach(ViewGroup viewGroup);

    public void setRefreshView(View refreshView) {
        mRefreshView = refreshView;
    }

    public View getRefreshView() {
        return mRefreshView;
    }

    /**
     * These are empty in this class; data only reaches the view if a subclass overrides them.
     */
    public void setData(List<T> doc) {

    }

    public void addPreviousData(List<T> doc) {

    }

    public void addNextData(List<T> doc) {

    }

    public void addData(boolean before, List<T> doc) {
        if (before) {
            addPreviousData(doc);
        } else {
            addNextData(doc);
        }
    }

    public DataSource getDataSource() {
        return mDataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.mDataSource = dataSource;
    }

    protected abstract void setScrollListener();

    public abstract void loadData(DataRequest dataRequest);

    public abstract void retryLoadData();

    public void setListItemEmpty() {

    }

    protected abstract void setDataEmpty();

    protected void setError() {

    }

    protected void setNotMore() {

    }

    protected void setLoadFinish() {
    }

    protected void setLoading() {

    }

    /**
     * Static, so it counts helpers created across the whole process.
     */
    private static int sequence;

    /**
     * Only raises the flag and does not cancel an outstanding load, so callers wanting that must
     * also call cancelLoad.
     */
    public void destroy() {
        mDestroy = true;
    }

    public OnLoadStateListener getOnLoadStateListener() {
        return onLoadStateListener;
    }

    public void setOnLoadStateListener(OnLoadStateListener onLoadStateListener) {
        this.onLoadStateListener = onLoadStateListener;
    }

    public Object getDataTag() {
        return mDataTag;
    }

    public void setDataTag(String dataTag) {
        this.mDataTag = dataTag;
    }

    public Object getReqTag() {
        return mReqTag;
    }

    public void setReqTag(Object reqTag) {
        this.mReqTag = reqTag;
    }

    public DataRequest getLastRequest() {
        return mLastRequest;
    }

    public void setLastRequest(DataRequest lastRequest) {
        this.mLastRequest = lastRequest;
    }

    public boolean isHasMore() {
        return mHasMore;
    }

    protected void setHasMore(boolean b) {
        mHasMore = b;
    }

    public boolean isLoading() {
        return mLoading;
    }

    protected void setIsLoading(boolean b) {
        mLoading = b;
    }

    public boolean isLoadPrev() {
        return mLoadPrev;
    }

    /**
     * Subclasses build the next request here; refresh passes (true, false), loadNextData passes
     * (false, false) and loadPrevious passes (false, true).
     */
    protected abstract DataRequest generateRequest(boolean isRefrsh, boolean isPrev);

    public boolean scrollBottomLoadEnable() {
        return mScrollBottomLoadEnable;
    }

    public boolean scrollTopLoadEnable() {
        return mScrollTopLoadEnable;
    }

    public boolean isDestroy() {
        return mDestroy;
    }

    protected void setDestroy() {
        mDestroy = true;
    }

    public void load(String uri) {
        load(uri, null);
    }

    public void load(String uri, HashMap<String, String> params) {
        DataRequest request;
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            HttpDataRequest.Builder builder = new HttpDataRequest.Builder();
            request = builder.setUri(uri).setParams(params).create();
        } else {
            DataRequest.Builder builder = new DataRequest.Builder();
            request = builder.setUri(uri).setParams(params).create();
        }
        loadData(request);
    }

    /**
     * Cancellation is keyed on the helper-wide request tag rather than on a single request;
     * without a data source nothing happens.
     */
    public void cancelLoad() {
        if (getDataSource() != null) {
            getDataSource().cancelLoadData(getReqTag());
        }
    }

    public void refresh() {
        refreshData(generateRequest(true, false));
    }

    /**
     * In this class this only cancels the outstanding load; the given request is not loaded here.
     */
    public void refreshData(DataRequest dataRequest) {
        cancelLoad();
    }

    /**
     * mLoadPrev is set before generateRequest runs, so that method and any later callback can read
     * the direction through isLoadPrev.
     */
    public void loadNextData() {
        mLoadPrev = false;
        loadData(generateRequest(false, false));
    }

    public void loadPrevious() {
        mLoadPrev = true;
        loadData(generateRequest(false, true));
    }

    public OnScrollListener getOnScrollListener() {
        return mOnScrollListener;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.mOnScrollListener = onScrollListener;
    }

    public interface OnScrollListener {
        boolean onScrollToBottom();

        boolean onScrollToTop();
    }

    /**
     * Notified with the request when a load starts and with the response when it finishes.
     */
    public interface OnLoadStateListener {

        void onStartLoad(DataRequest request);

        void onLoadFinish(DataResponse response);
    }


}
