/*
 * Drives a paged RecyclerView list from a DataSource. bind wires the list, the adapter container,
 * an optional SwipeRefreshLayout and a scroll listener. refresh, loadNextData and loadPrevious ask
 * the subclass's generateRequest for a request and pass it to loadData. loadData allows one
 * request at a time through mLoading and stamps the data source with a tag. Its callback drops any
 * response carrying a different tag, then hands the rows to setData or addData and shows empty,
 * error or no-more state through the StateHandler or the container's footer. Until bind has set a
 * DataSource, every load returns without doing anything.
 */
package com.zenretec.listhelper.view;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.zenretec.listhelper.data.DataRequest;
import com.zenretec.listhelper.data.DataResponse;
import com.zenretec.listhelper.data.DataSource;
import com.zenretec.listhelper.data.HttpDataRequest;
import com.zenretec.listhelper.data.PageSymbol;
import com.zenretec.listhelper.data.SimplePageSymbol;
import com.zenretec.listhelper.view.adapter.AdapterContainer;
import com.zenretec.listhelper.view.statehandler.StateHandler;

import java.util.HashMap;
import java.util.List;

/**
 * Base for a paged list whose rows have type T; the response data is cast unchecked to List<T>, so
 * the DataSource must deliver lists of that type.
 */
public abstract class RvListHelper<T> {

    protected Context mContext;
    protected RecyclerView mRecyclerView;
    protected AdapterContainer<? extends RecyclerView.Adapter> mAdapterContainer;
    protected DataSource mDataSource;
    protected DataRequest mLastRequest;
    protected View mRefreshView;

    /**
     * Prefix built once from the current time and kept for this helper's life; each new tag only
     * changes the sequence suffix after it.
     */
    protected String dataTag;
    /**
     * Static, so the counter is shared by every helper instance; bumping it keeps each new tag
     * distinct even when two helpers share a time prefix.
     */
    protected static int sequence;
    /**
     * Tag of the current data generation; a response whose non-null tag differs from it is
     * ignored.
     */
    protected String mTag;

    protected OnLoadStateListener onLoadStateListener;
    protected OnScrollBottomListener onScrollBottomListener;
    protected OnScrollTopListener onScrollTopListener;
    /**
     * These flags are read once in setScrollListener during bind, so if both are false then, no
     * scroll listener is added and enabling them later has no effect; once a listener exists, it
     * reads them live.
     */
    protected boolean mScrollBottomLoadEnable = false;
    protected boolean mScrollTopLoadEnable = false;

    /**
     * When true, finished loads are dropped before touching any state or views.
     */
    protected boolean mDestroy = false;

    protected StateHandler mStateHandler;

    /**
     * Copied from each successful response; scroll-triggered loads in either direction fire only
     * while it is true.
     */
    protected boolean mHasMore = false;
    /**
     * Set when a request is sent and cleared when its accepted response arrives; while set,
     * loadData ignores new requests.
     */
    protected boolean mLoading = false;
    /**
     * Marks the pending page load as prepending; the callback copies it when the request is made,
     * and it is reset after each accepted response.
     */
    protected boolean mLoadPrev = false;
    /**
     * Updated by onResponse from a SimplePageSymbol; generateRequest in a subclass can read it to
     * pick the next page.
     */
    protected int mCurrentPage = 0;
    protected String mPageSymbol = null;

    public interface OnLoadStateListener{

        void onStartLoad(DataRequest request);

        void onLoadFinish(DataResponse response);

    }

    /**
     * Returning true means the listener handled the bottom event, and the default loadNextData
     * call is skipped.
     */
    public interface OnScrollBottomListener{
        boolean onScrollToBottom();
    }

    /**
     * Returning true skips the default loadPrevious call.
     */
    public interface OnScrollTopListener{
        boolean onScrollToTop();
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void setCurrentPage(int mCurrentPage) {
        this.mCurrentPage = mCurrentPage;
    }

    public String getPageSymbol() {
        return mPageSymbol;
    }

    public void setPageSymbol(String mPageSymbol) {
        this.mPageSymbol = mPageSymbol;
    }

    public RvListHelper(Context context) {
        mContext = context;
    }

    /**
     * Only a SwipeRefreshLayout gets a pull listener; any other refresh view is ignored, and a
     * pull runs a full refresh.
     */
    protected void setRefreshListener(){
        if(mRefreshView != null && SwipeRefreshLayout.class.isInstance(mRefreshView)){
            ((SwipeRefreshLayout)mRefreshView).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refresh();
                }
            });
        }
    }

    protected void setScrollListener(){
        // The listener is added only if at least one direction was enabled before bind.
        if(mScrollBottomLoadEnable || mScrollTopLoadEnable){
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // Holds the vertical delta of the latest onScrolled call, so when scrolling
                // settles the direction of the last movement is known: positive means moving
                // toward the end of the list, negative toward the start.
                int lastDy;

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if(newState == RecyclerView.SCROLL_STATE_IDLE){
                        if(lastDy > 0){
                            // 向下滚动
                            if(mScrollBottomLoadEnable && mHasMore && !mLoading){
                                // GridLayoutManager extends LinearLayoutManager, so it takes the
                                // first branch; with any other manager the position stays -1.
                                int itemPosition = -1;
                                if(LinearLayoutManager.class.isInstance(mRecyclerView.getLayoutManager())){
                                    LinearLayoutManager layoutManager = (LinearLayoutManager)mRecyclerView.getLayoutManager();
                                    itemPosition= layoutManager.findLastVisibleItemPosition();
                                }else if(StaggeredGridLayoutManager.class.isInstance(mRecyclerView.getLayoutManager())){
                                    StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager)recyclerView.getLayoutManager();
                                    // One slot per span; the largest value is the last visible
                                    // item overall, e.g. spans reporting [10, 12, 11] give 12.
                                    int[] position = new int[layoutManager.getSpanCount()];
                                    layoutManager.findLastVisibleItemPositions(position);
                                    itemPosition = findMax(position);
                                }
                                // Loading fires only when the adapter's final position is visible
                                // at the moment scrolling stops.
                                if(mRecyclerView.getAdapter().getItemCount() -1 == itemPosition){
                                    if(onScrollBottomListener == null){
                                        loadNextData();
                                    }else{
                                        if(!onScrollBottomListener.onScrollToBottom()){
                                            loadNextData();
                                        }
                                    }
                                }
                            }
                        }else if(lastDy < 0){
                            // 向上滚动
                            if(mScrollTopLoadEnable && mHasMore && !mLoading){
                                int itemPosition = -1;
                                if(LinearLayoutManager.class.isInstance(mRecyclerView.getLayoutManager())){
                                    LinearLayoutManager layoutManager = (LinearLayoutManager)mRecyclerView.getLayoutManager();
                                    itemPosition= layoutManager.findFirstVisibleItemPosition();
                                }else if(StaggeredGridLayoutManager.class.isInstance(mRecyclerView.getLayoutManager())){
                                    StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager)recyclerView.getLayoutManager();
                                    int[] position = new int[layoutManager.getSpanCount()];
                                    layoutManager.findFirstVisibleItemPositions(position);
                                    // The smallest first-visible position across spans, e.g. [0,
                                    // 2, 1] gives 0, so any span showing the top row counts.
                                    itemPosition = findMin(position);
                                }
                                if(itemPosition == 0){
                                    if(onScrollTopListener == null){
                                        loadPrevious();
                                    }else{
                                        if(!onScrollTopListener.onScrollToTop()){
                                            loadPrevious();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // dy表示垂直方向滚动
                    lastDy = dy;
                }
            });
        }
    }

    /**
     * Expects a non-empty array, which spanCount of at least one provides; index 0 seeds the
     * running maximum.
     */
    private int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    /**
     * Mirror of findMax: index 0 seeds the running minimum.
     */
    private int findMin(int[] firstPositions) {
        int min = firstPositions[0];
        for (int i = 0; i < firstPositions.length; i++) {
            if (firstPositions[i] < min) {
                min = firstPositions[i];
            }
        }
        return min;
    }

    public void bind(RecyclerView listView, RecyclerView.LayoutManager layoutManager, AdapterContainer<? extends RecyclerView.Adapter> adapter, DataSource dataSource){
        bind(null, listView, layoutManager, adapter, dataSource);
    }

    /**
     * Sets the layout manager before the adapter, then turns off change animations so rebound rows
     * are not cross-faded. The cast requires the list's item animator to be a DefaultItemAnimator.
     * The refresh and scroll listeners are added last, and the scroll flags must already be set by
     * then.
     */
    public void bind(ViewGroup refreshView,RecyclerView listView, RecyclerView.LayoutManager layoutManager, AdapterContainer<? extends RecyclerView.Adapter> adapter, DataSource dataSource){
        mRefreshView = refreshView;
        mRecyclerView = listView;
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapterContainer = adapter;
        mDataSource = dataSource;
        mRecyclerView.setAdapter(mAdapterContainer.getAdapter());
        DefaultItemAnimator itemAnimator = (DefaultItemAnimator)mRecyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);

        setRefreshListener();
        setScrollListener();
    }

    /**
     * Any of the three may be null; a null scroll listener means the default load always runs.
     */
    public void listener(OnLoadStateListener loadStateListener, OnScrollTopListener scrollTopListener, OnScrollBottomListener scrollBottomListener){
        this.onLoadStateListener = loadStateListener;
        this.onScrollBottomListener = scrollBottomListener;
        this.onScrollTopListener = scrollTopListener;
    }

    public void setScrollBottomLoadEnable(boolean enable) {
        this.mScrollBottomLoadEnable = enable;
    }

    public void setScrollTopLoadEnable(boolean mScrollTopLoadEnable) {
        this.mScrollTopLoadEnable = mScrollTopLoadEnable;
    }

    public RecyclerView.Adapter getAdapter() {
        if(mAdapterContainer == null){
            return null;
        }
        return this.mAdapterContainer.getAdapter();
    }

    public void setStateHandler(StateHandler mStateHandler) {
        this.mStateHandler = mStateHandler;
    }

    public void start(){
        refresh();
    }

    public void load(String uri){
        this.load(uri, null);
    }

    public void load(String uri, HashMap<String, String> params){
        DataRequest request;
        if (uri.startsWith("http://")
                || uri.startsWith("https://")){
            request = new HttpDataRequest.Builder()
                    .setUri(uri)
                    .setParams(params)
                    .create();
        }else {
            request = new DataRequest.Builder()
                    .setUri(uri)
                    .setParams(params)
                    .create();
        }
        loadData(request);
    }

    /**
     * Starts a new data generation. The tag becomes prefix_(sequence+1), e.g. P_4 becomes P_5, so
     * any response still in flight under P_4 is discarded. mLoading is cleared so the refresh goes
     * through even while a page load is pending.
     */
    public void refresh(){
        if(mDataSource != null){
            sequence++;
            if (dataTag == null) {
                dataTag = System.currentTimeMillis() + "";
            }
            mTag = dataTag + "_" + sequence;
            mDataSource.resetTag(mTag);
            mLoading = false;
        }
        loadData(generateRequest(true, false));
    }

    public void setViewRefresh(boolean refresh){
        if(mRefreshView != null && SwipeRefreshLayout.class.isInstance(mRefreshView)) {
            ((SwipeRefreshLayout)mRefreshView).setRefreshing(refresh);
        }
    }

    public void loadNextData(){
        mLoadPrev = false;
        loadData(generateRequest(false, false));
    }

    public void loadPrevious(){
        mLoadPrev = true;
        loadData(generateRequest(false, true));
    }

    /**
     * Entry point for all loads. A null request, a missing data source or a load already in
     * progress ends it with no callback.
     */
    public void loadData(DataRequest dataRequest){
        if(dataRequest == null || mDataSource==null){
            return;
        }
        if(mLoading){
            return;
        }
        // On the first load that did not come from refresh, a tag is created here and given to the
        // source with setTag rather than resetTag.
        if (mTag == null) {
            sequence++;
            dataTag = System.currentTimeMillis() + "";
            mTag = dataTag + "_" + sequence;
            mDataSource.setTag(mTag);
        }
        // Always true at this point, because a null source already returned above.
        if (mDataSource != null){
            if (onLoadStateListener != null){
                onLoadStateListener.onStartLoad(dataRequest);
            }
            mLastRequest = dataRequest;
            mLoading = true;
            // Copied into a final local so the anonymous callback can pass it to setLoading.
            final boolean isrefresh = dataRequest.isRefresh();
            mDataSource.loadData(dataRequest, new DataSource.LoadDataCallback() {
                // Captured at request time, since mLoadPrev can change before the response
                // arrives.
                final boolean loadPrev = mLoadPrev;

                @Override
                public void onPreLoad() {
                    setLoading(isrefresh);
                }

                @Override
                public void onLoadFinish(DataResponse response) {
                    if(mDestroy){
                        return;
                    }
                    // Responses with a null tag are always accepted.
                    if(response.getTag() != null && !response.getTag().equals(mTag)){
                        return;
                    }
                    mLoading = false;
                    if (response.isSuccess()){
                        mHasMore = response.hasMore();
                        List<T> list = (List<T>) response.getData();
                        if (list == null || list.size() <= 0){
                            // Empty page with no data shows the empty state; with existing data it
                            // only marks the end when the source reports no more.
                            if (getDataCount() == 0){
                                setDataEmpty();
                                if (getListItemCount() == 0){
                                    setListItemEmpty();
                                }
                            }else {
                                if (!response.hasMore()){
                                    setNotMore();
                                }
                            }
                        }else {
                            // A refresh replaces the rows; a page load prepends or appends
                            // depending on the captured direction.
                            if (response.isRefresh()){
                                setData(list);
                            }else {
                                addData(loadPrev, list);
                            }
                            if (!response.hasMore()){
                                setNotMore();
                            }else {
                                mAdapterContainer.hideFootState();
                            }
                        }
                    }else {
                        // A failed refresh shows no error view; a failed page load shows one,
                        // placed by setError.
                        if (!response.isRefresh()){
                            setError(response.getCode(), response.getMsg());
                        }
                    }
                    // Stops the pull spinner after 500 ms. new Handler() binds to the current
                    // thread's Looper, so this callback must run on a Looper thread such as the
                    // main thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setViewRefresh(false);
                        }
                    }, 500);
                    // Runs the hook first, then notifies the outside listener, and only then
                    // resets the direction flag.
                    onResponse(response);
                    if (onLoadStateListener != null){
                        onLoadStateListener.onLoadFinish(response);
                    }
                    mLoadPrev = false;
                }
            });
        }
    }

    /**
     * Sends the same request object again; it is ignored if another load is in progress or no
     * request was ever made.
     */
    public void retryLoad(){
        if(mLastRequest != null){
            loadData(mLastRequest);
        }
    }

    protected abstract DataRequest generateRequest(boolean refresh, boolean previous);

    /**
     * With no data, the full-screen loading state is shown. A page load over existing data shows
     * the footer spinner and scrolls to the last adapter position. A refresh over data shows
     * neither and relies on the pull spinner.
     */
    protected void setLoading(boolean refresh){
        if (getDataCount() == 0){
            if (mStateHandler != null){
                mStateHandler.setLoading();
            }
        }else {
            if (!refresh){
                if (mAdapterContainer != null){
                    mAdapterContainer.setFootLoading();
                    mRecyclerView.smoothScrollToPosition(mAdapterContainer.getAdapter().getItemCount()-1);
                }
            }
        }
    }

    /**
     * True only while a SwipeRefreshLayout is showing its spinner; false for any other refresh
     * view or null.
     */
    protected boolean isDropDownRefresh(){
        if(SwipeRefreshLayout.class.isInstance(mRefreshView)){
            return ((SwipeRefreshLayout)mRefreshView).isRefreshing();
        }
        return false;
    }

    protected void setNotMore(){
        if (mAdapterContainer != null){
            mAdapterContainer.setNotMore();
        }
    }

    /**
     * Errors go to the full-screen state when the list has no data, otherwise to the footer, so
     * the loaded rows stay visible.
     */
    protected void setError(int code, String msg){
        if (getDataCount() == 0){
            if (mStateHandler != null){
                mStateHandler.setError(code, msg);
            }
        }else {
            if (mAdapterContainer != null){
                mAdapterContainer.setFootError(code, msg);
            }
        }
    }

    protected void setDataEmpty(){
        if (mStateHandler != null){
            mStateHandler.emptyData("");
        }
    }

    public void setListItemEmpty(){
        if (mStateHandler != null){
            mStateHandler.emptyData("");
        }
    }

    /**
     * Called after each accepted response, successful or not. It hides the loading state and, on
     * success, takes the current page from a SimplePageSymbol data mark; other mark types leave
     * mCurrentPage unchanged.
     */
    public void onResponse(DataResponse response){
        if (mStateHandler != null){
            mStateHandler.hideLoading();
        }
        if (response.isSuccess()){
            PageSymbol dataMark = response.getDataMark();
            if(SimplePageSymbol.class.isInstance(dataMark)){
                SimplePageSymbol symbol = (SimplePageSymbol)dataMark;
                this.mCurrentPage = symbol.getCurrPage();
            }
        }
    }

    /**
     * Replaces the container's rows; does nothing before bind.
     */
    public void setData(List<T> data){
        if (mAdapterContainer != null){
            mAdapterContainer.setData(data);
        }
    }

    /**
     * Routes to prepend when true, append when false.
     */
    public void addData(boolean addPrevious, List<T> data){
        if(addPrevious){
            addPreviousData(data);
        }else{
            addNextData(data);
        }
    }

    protected void addPreviousData(List<T> data){
        if (mAdapterContainer != null){
            mAdapterContainer.addPrevData(data);
        }
    }

    protected void addNextData(List<T> data){
        if (mAdapterContainer != null){
            mAdapterContainer.addNextData(data);
        }
    }

    /**
     * Count of data rows held by the container, 0 before bind; the load callbacks use it to choose
     * between full-screen and footer states.
     */
    public int getDataCount(){
        return mAdapterContainer==null ? 0 : mAdapterContainer.getDataCount();
    }

    /**
     * Item count of the wrapped adapter, a separate figure from getDataCount; 0 before bind.
     */
    public int getListItemCount(){
        return mAdapterContainer==null ? 0 : mAdapterContainer.getAdapter().getItemCount();
    }

}
