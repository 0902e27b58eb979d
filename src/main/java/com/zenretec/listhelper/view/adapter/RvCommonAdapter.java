/*
 * Generic RecyclerView adapter that lays out one flat run of positions as header rows, then data
 * rows, then extra footer rows, and last an optional foot-state row showing loading, error or
 * no-more. getItemCount, getItemViewType and onBindViewHolder all work out a position's section
 * from the same counts, while view types carry the section and index so that onCreateViewHolder
 * can pick the matching layout. Subclasses bind data rows in onBindViewHolderAbs and may override
 * the header, footer, state and create hooks. Every data mutator turns a data index into an
 * adapter position by adding the header count before it notifies. After destroy(), setData,
 * addData and addTopData do nothing.
 */
package com.zenretec.listhelper.view.adapter;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Description: 通用的RecyclerView适配器
 */

public abstract class RvCommonAdapter<T> extends RecyclerView.Adapter {
    /**
     * Built from the activity in the constructor and used to inflate every holder this adapter
     * creates.
     */
    protected LayoutInflater inflater;
    protected Activity activity;
    /**
     * Kept so the listener setters can reach holders already on screen; destroy() sets it to null.
     */
    protected RecyclerView recyclerView;
    /**
     * Starts as an empty list, and setData copies into it rather than replacing it. getData
     * returns this same list, so changes made through it are not notified.
     */
    protected List<T> data = new ArrayList<>();
    protected OnItemClickListener mOnItemClickListener;
    protected OnItemLongClickListener mOnItemLongClickListener;
    /**
     * Header entries in display order; an entry's index is also its adapter position, because
     * headers start at position 0.
     */
    protected ArrayList<HeaderFooterData> mHeaderDatas = new ArrayList<>();
    /**
     * Footer entries in display order; an entry's index counts from the first position after the
     * data rows.
     */
    protected ArrayList<HeaderFooterData> mFooterDatas = new ArrayList<>();
    /**
     * Zero means there is no foot-state row, and every foot-state setter returns at once.
     */
    protected int mFootStateLayoutId;
    /**
     * Null until the first setFootLoading, setError or setNotMore creates it.
     */
    protected FootState mFootState;
    /**
     * Layout inflated for data rows by the default onCreateViewHolderAbs.
     */
    protected int mLayoutId;
    protected View.OnClickListener retryClickListener;
    /**
     * Set by destroy(); checked by setData, addData and addTopData.
     */
    protected boolean isDestroy = false;

    public RvCommonAdapter(Activity activity, RecyclerView recyclerView, int layoutId, int footStateLayoutId) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        inflater = LayoutInflater.from(activity);
        mLayoutId = layoutId;
        mFootStateLayoutId = footStateLayoutId;
    }

    /**
     * Passes 0 as the foot-state layout, so this adapter never shows a foot-state row.
     */
    public RvCommonAdapter(Activity activity, RecyclerView recyclerView, int layoutId) {
        this(activity, recyclerView, layoutId, 0);
    }

    /**
     * Used both for extra footers and for the foot-state row; onBindViewHolder tells the two apart
     * by view type.
     */
    public static class FootViewHolder extends BaseViewHolder {
        public FootViewHolder(View v) {
            super(v);
        }

        public FootViewHolder(LayoutInflater inflater, ViewGroup parent, int layoutId) {
            super(inflater.inflate(layoutId, parent, false));
        }
    }

    /**
     * Marks header rows so that onBindViewHolder sends them to onBindHeaderViewHolder instead of
     * the data binding path.
     */
    public static class HeadViewHolder extends BaseViewHolder {
        public HeadViewHolder(View v) {
            super(v);
        }

        public HeadViewHolder(LayoutInflater inflater, ViewGroup parent, int layoutId) {
            super(inflater.inflate(layoutId, parent, false));
        }
    }

    /**
     * onCreateViewHolder tests ranges from the top: 3000 and above is a header, 2000 and above a
     * footer, exactly 1000 the foot state, anything else a data row. For example, type 3001 is
     * header 1 and type 2002 is footer 2.
     */
    public static class ViewType {
        public static final int Normal = 1;
        public static final int HeadView = 3000;
        public static final int FootView = 2000;
        public static final int FootState = 1000;
    }

    /**
     * item点击监听器
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
        // onBindViewHolder sets the listener, or clears it, only on rebind. Rows already on screen
        // get the new listener, or lose the old one, through this loop. Header and footer holders
        // are BaseViewHolders too, so they receive it as well. Rows that RecyclerView keeps bound
        // off screen are marked changed, so they are rebound before they show again.
        // After destroy(), recyclerView is null and the loop is skipped.
        if (recyclerView != null) {
            int count = recyclerView.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = recyclerView.getChildAt(i);
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
                if (BaseViewHolder.class.isInstance(viewHolder)) {
                    ((BaseViewHolder) viewHolder).setOnItemClickListener(this.mOnItemClickListener);
                }
            }
        }
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * Works like the click setter. BaseViewHolder.setOnItemLongClickListener also adds or removes
     * the holder as the itemView's long-click listener, depending on whether the listener is null.
     */
    public void setOnItemLongClickListener(OnItemLongClickListener mOnItemLongClickListener) {
        this.mOnItemLongClickListener = mOnItemLongClickListener;
        if (recyclerView != null) {
            int count = recyclerView.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = recyclerView.getChildAt(i);
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
                if (BaseViewHolder.class.isInstance(viewHolder)) {
                    ((BaseViewHolder) viewHolder).setOnItemLongClickListener(this.mOnItemLongClickListener);
                }
            }
        }
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * item长按监听器
     */
    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

    /**
     * 返回当前适配器的数据集
     *
     * @return List<T>
     */
    public List<T> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        // Example: 2 headers, 5 items, 1 extra footer and an enabled foot state give 2 + 5 + (1 +
        // 1) = 9.
        int count = getDataCount();
        int headerCount = getHeadViewCount();
        int footerCount = getFooterCount();
        return count + headerCount + footerCount;
    }

    // 获取头部数量
    public int getHeadViewCount() {
        return mHeaderDatas == null ? 0 : mHeaderDatas.size();
    }

    // 获取尾部数量
    public int getFooterCount() {
        int footerCount = mFooterDatas == null ? 0 : mFooterDatas.size();
        // The foot-state row is counted only when its layout is set, the state exists and it is
        // enabled; when counted, it is always the last position.
        if (mFootStateLayoutId != 0 && mFootState != null && mFootState.enable == true) {
            footerCount = footerCount + 1;
        }
        return footerCount;
    }

    /**
     * 添加一个头部View
     *
     * @param layoutId
     * @param data
     */
    public void addHeaderView(int layoutId, Object data) {
        mHeaderDatas.add(new HeaderFooterData(layoutId, data));
        // Headers come first, so the new last header sits at position size - 1; with two headers
        // already present it goes in at position 2.
        notifyItemInserted(mHeaderDatas.size() - 1);
    }

    /**
     * 添加一个头部View
     *
     * @param headerPos 顺序编号，从 0 开始
     * @param layoutId
     * @param data
     */
    public void addHeaderView(int headerPos, int layoutId, Object data) {
        // A headerPos at or past the end falls back to appending. A negative headerPos passes this
        // check and ArrayList.add throws IndexOutOfBoundsException.
        if (mHeaderDatas.size() > headerPos) {
            mHeaderDatas.add(headerPos, new HeaderFooterData(layoutId, data));
            notifyItemInserted(headerPos);
        } else {
            addHeaderView(layoutId, data);
        }
    }

    /**
     * 获取所有头部View数据
     *
     * @return ArrayList<HeaderFooterData>
     */
    public ArrayList<HeaderFooterData> getHeaderDatas() {
        return mHeaderDatas;
    }

    /**
     * 获取头部View数据
     *
     * @param index 顺序编号，从 0 开始
     * @return HeaderFooterData
     */
    public HeaderFooterData getHeaderData(int index) {
        // An index past the end returns null; a negative index passes the check and get throws.
        if (mHeaderDatas == null || index >= mHeaderDatas.size()) {
            return null;
        }
        return mHeaderDatas.get(index);
    }

    /**
     * 添加一个尾部View
     *
     * @param layoutId
     * @param data
     */
    public void addFooterView(int layoutId, Object data) {
        mFooterDatas.add(new HeaderFooterData(layoutId, data));
        // The footer's adapter position is headers + data + its own index. With 1 header, 4 items
        // and this as the second footer: 1 + 4 + 2 - 1 = 6. An enabled foot-state row stays after
        // it.
        notifyItemInserted(getHeadViewCount() + getDataCount() + mFooterDatas.size() - 1);
    }

    /**
     * 添加一个尾部View
     *
     * @param footerPos 顺序编号，从 0 开始
     * @param layoutId
     * @param data
     */
    public void addFooterDatas(int footerPos, int layoutId, Object data) {
        // The same fallback as addHeaderView: a footerPos at or past the end appends.
        if (mFooterDatas.size() > footerPos) {
            mFooterDatas.add(footerPos, new HeaderFooterData(layoutId, data));
            notifyItemInserted(getHeadViewCount() + getDataCount() + footerPos);
        } else {
            addFooterView(layoutId, data);
        }
    }

    /**
     * 获取所有尾部View数据
     *
     * @return ArrayList<HeaderFooterData>
     */
    public ArrayList<HeaderFooterData> getFooterDatas() {
        return mFooterDatas;
    }

    /**
     * 获取尾部View数据
     *
     * @param index 顺序编号，从 0 开始
     * @return HeaderFooterData
     */
    public HeaderFooterData getFooterData(int index) {
        if (mFooterDatas == null || index >= mFooterDatas.size()) {
            return null;
        }
        return mFooterDatas.get(index);
    }

    /**
     * 设置加载状态
     */
    public void setFootLoading() {
        // With no foot-state layout the state is never shown, so the call does nothing.
        if (mFootStateLayoutId == 0) {
            return;
        }
        // hasShow is read before enable is set, so an insert is announced only when the slot first
        // appears; the count then already holds the slot, which is its last position. While the
        // slot is already shown, its row is told to rebind with the new state. setError and
        // setNotMore follow the same pattern.
        boolean hasShow = mFootState != null && mFootState.enable;
        if (mFootState == null) {
            mFootState = new FootState();
        }
        mFootState.enable = true;
        // setLoading clears error and notMore, so only one of the three flags is set.
        mFootState.setLoading(true);
        if (!hasShow) {
            Log.i("Test", "RvCommonAdapter setFootLoading: ");
            notifyItemInserted(getItemCount() - 1);
        } else {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    /**
     * 设置错误状态
     */
    public void setError(int errCode, String errMsg) {
        if (mFootStateLayoutId == 0) {
            return;
        }
        boolean hasShow = mFootState != null && mFootState.enable;
        if (mFootState == null) {
            mFootState = new FootState();
        }
        mFootState.enable = true;
        // FootState.setError keeps the code and message for onBindFooterStateHolder and clears
        // loading and notMore.
        mFootState.setError(errCode, errMsg);
        if (!hasShow) {
            Log.i("Test", "RvCommonAdapter setError: ");
            notifyItemInserted(getItemCount() - 1);
        } else {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    /**
     * 设置已经没有更多状态
     */
    public void setNotMore() {
        if (mFootStateLayoutId == 0) {
            return;
        }
        boolean hasShow = mFootState != null && mFootState.enable;
        if (mFootState == null) {
            mFootState = new FootState();
        }
        mFootState.enable = true;
        // setNotMore(true) clears loading and error.
        mFootState.setNotMore(true);
        if (!hasShow) {
            Log.i("Test", "RvCommonAdapter setNotMore: ");
            notifyItemInserted(getItemCount() - 1);
        } else {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    /**
     * 隐藏加载状态
     */
    public void hideFootState() {
        if (mFootStateLayoutId == 0) {
            return;
        }
        boolean hasShow = mFootState != null && mFootState.enable;
        // enable is cleared first, so getItemCount no longer includes the slot, whose position it
        // now gives, when the removal is announced.
        if (hasShow) {
            mFootState.enable = false;
            Log.i("Test", "RvCommonAdapter hideFootState: ");
            // Example: 2 headers, 3 items and a shown state give a count of 6; once enable is
            // false the count is 5, which is the state row's old position.
            notifyItemRemoved(getItemCount());
        }

    }

    /**
     * 返回当前数据集的条目数量
     *
     * @return 数据集条目数量
     */
    public int getDataCount() {
        // A null list counts as zero items.
        return data == null ? 0 : data.size();
    }

    /**
     * 只清空当前数据集
     */
    public void cleanData() {
        // Clears only the data rows, so headers, footers and the foot state stay; nothing is
        // notified when the list is already empty.
        if (data != null && data.size() > 0) {
            data.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * 设置数据集
     *
     * @param data 数据集
     */
    public void setData(List<T> data) {
        // After destroy() the call is ignored and nothing is notified.
        if (isDestroy) {
            return;
        }
        if (this.data != null) {
            if (data != null) {
                // Copying first matters when the caller passes this adapter's own list, as from
                // getData(): clearing this.data would otherwise empty the source before addAll
                // reads it.
                List<T> temp = new ArrayList<>();
                temp.addAll(data);
                this.data.clear();
                this.data.addAll(temp);

            } else {
                this.data.clear();
            }

        } else {
            // Reached only when this.data is null; the caller's list is then kept directly, not
            // copied.
            this.data = data;
        }

        // The old and new lists are not compared, so every row is redrawn.
        notifyDataSetChanged();
    }

    /**
     * 添加一批数据
     *
     * @param data 添加的数据集
     */
    public void addData(List<T> data) {
        if (isDestroy) {
            return;
        }
        if (this.data == null) {
            this.data = new ArrayList<>();
        }

        if (data != null) {
            // The new rows start after the headers and the old data. With 1 header, 10 old items
            // and 5 new ones this calls notifyItemRangeInserted(11, 5), and footers move down by
            // 5.
            int headSize = getHeadViewCount();
            if (data.size() > 0) {
                // Despite its name, this holds the number of new items, used as the range length.
                int startPos = data.size();
                int oldCount = this.data.size();
                this.data.addAll(data);
                notifyItemRangeInserted(headSize + oldCount, startPos);
            }
        }
    }

    /**
     * 添加一批数据到列表上方
     *
     * @param data 添加的数据集
     */
    public void addTopData(List<T> data) {
        if (isDestroy) {
            return;
        }
        if (this.data == null) {
            this.data = new ArrayList<>();
        }

        if (data != null) {
            int headSize = getHeadViewCount();
            if (data.size() > 0) {
                int count = data.size();
                // The new items go in at data index 0, which is adapter position headSize. With 2
                // headers and 3 new items, positions 2 to 4 are inserted.
                this.data.addAll(0, data);
                notifyItemRangeInserted(headSize, count);
            }
        }
    }

    /**
     * 添加一条数据到数据集的末尾
     *
     * @param data 添加的数据
     */
    public void addDataItem(T data) {
        if (this.data == null) {
            this.data = new ArrayList<>();
        }
        this.data.add(data);
        // After add, size - 1 is the new item's data index; adding the header count gives its
        // adapter position.
        notifyItemInserted(getHeadViewCount() + this.data.size() - 1);
    }

    /**
     * 添加一条数据到数据集中指定的位置
     *
     * @param position 插入的位置
     * @param data     添加的数据
     */
    public void addDataItem(int position, T data) {
        if (this.data == null) {
            this.data = new ArrayList<>();
        }
        // position is a data index, not an adapter position; ArrayList.add throws for values below
        // 0 or above the list size.
        this.data.add(position, data);
        notifyItemInserted(getHeadViewCount() + position);
    }

    /**
     * 移除一条数据
     *
     * @param position 要移除的位置
     * @return 要移除的数据
     */
    public T removeDataItem(int position) {
        // An index past the end returns null and notifies nothing; a negative index reaches remove
        // and throws.
        if (data == null || data.size() <= position) {
            return null;
        }
        // Adapter position = header count + data index.
        int positionAdapter = getHeadViewCount() + position;
        T data = this.data.remove(position);
        notifyItemRemoved(positionAdapter);
        return data;
    }

    /**
     * Takes adapter positions and turns them into data indices by subtracting the header count,
     * then swaps the two entries. With 2 headers, moving 3 to 4 swaps data[1] and data[2]; for
     * neighbouring positions, as drag steps report them, a swap gives the same order as a move.
     */
    public void moveItem(int fromPosition, int toPosition) {
        if (getDataCount() == 0) {
            return;
        }
        int fromI = fromPosition - getHeadViewCount();
        int toI = toPosition - getHeadViewCount();
        Collections.swap(data, fromI, toI);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Takes an adapter position. The item is removed and put back at data index 0, and the move is
     * announced to the first data position, just after the headers.
     */
    public void moveToFirst(int position) {
        if (getDataCount() == 0) {
            return;
        }
        int fromI = position - getHeadViewCount();
        // The item is already the first data row.
        if (fromI == 0) {
            return;
        }
        T t = data.remove(fromI);
        data.add(0, t);
        notifyItemMoved(position, getHeadViewCount());
    }

    /**
     * Takes an adapter position; header positions and anything past the data return null. With 2
     * headers, getItem(1) is null and getItem(2) is data[0].
     */
    public T getItem(int position) {
        int dPosition = position - getHeadViewCount();
        if (dPosition < 0 || data.size() <= dPosition) {
            return null;
        }
        return data.get(dPosition);
    }

    // 根据数据的索引获取当前的数据
    public T getDataItem(int index) {
        // Takes a data index, not an adapter position.
        if (index < 0 || data.size() <= index) {
            return null;
        }
        return data.get(index);
    }

    @Override
    public long getItemId(int position) {
        // Without stable ids, this returns RecyclerView.NO_ID. With stable ids, headers and
        // footers use their layout id, the foot state its position, and data items use hashCode,
        // so two headers sharing a layout, or two equal items, get the same id.
        if (hasStableIds()) {
            // footSize counts only extra footers, so the foot-state row falls through to the last
            // branch.
            int headSize = getHeadViewCount();
            int dataSize = data == null ? 0 : data.size();
            int footSize = mFooterDatas.size();
            if (position < headSize) {
                return getHeadItemId(position, position);
            } else if (position - headSize < dataSize) {
                int dataIndex = position - headSize;
                return getDataItemId(position, dataIndex);
            } else if (position - headSize - dataSize < footSize) {
                int footIndex = position - headSize - dataSize;
                return getFootItemId(position, footIndex);
            } else {
                return position;
            }
        }
        return RecyclerView.NO_ID;
    }

    /**
     * These three id hooks are public and can be overridden to give rows distinct ids.
     */
    public long getHeadItemId(int position, int headIndex) {
        return mHeaderDatas.get(headIndex).getLayoutId();
    }

    public long getDataItemId(int position, int dataIndex) {
        return data.get(dataIndex).hashCode();
    }

    public long getFootItemId(int position, int footIndex) {
        return mFooterDatas.get(footIndex).getLayoutId();
    }

    /**
     * Called only for data rows, with the holder from onCreateViewHolderAbs and dataIndex =
     * position - header count.
     */
    abstract public void onBindViewHolderAbs(RecyclerView.ViewHolder holder, int position, int dataIndex);

    /**
     * Acts only on StaggeredGridLayoutManager params; holders under other layout managers are left
     * as they are.
     */
    protected void setFullSpan(RecyclerView.ViewHolder holder) {
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int headSize = getHeadViewCount();
        int footSize = getFooterCount();
        int dataSize = getDataCount();
        // Header section: positions 0 to headSize - 1.
        if (headSize > 0 && position < headSize) {
            return getHeadItemViewType(position);
        } else if (footSize > 0 && position >= headSize + dataSize) {
            if (position == getItemCount() - 1 && mFootStateLayoutId != 0 && mFootState != null && mFootState.enable) {
                return ViewType.FootState;
            } else {
                return getFootItemViewType(position);
            }
        } else if (dataSize > 0) {
            int dataIndex = position - headSize;
            int itemType = getDataItemViewType(dataIndex, position);
            // A data type equal to 2000 or 3000 would collide with the first footer or header
            // type, so it throws a RuntimeException.
            if (itemType == ViewType.FootView || itemType == ViewType.HeadView) {
                throw new RuntimeException("非常抱歉, 您设置的ItemViewType(" + itemType + ") 可能已被使用，请查看BaseAdapter$ViewType");
            }
            return itemType;
        }
        // Every valid position is matched above, so only positions outside 0 to getItemCount() - 1
        // get the default type 0.
        return super.getItemViewType(position);
    }

    /**
     * 备注: itemViewType大于等于 3000 说明是头部
     */
    public int getHeadItemViewType(int position) {
        // Type = 3000 + header position, which is also the header's index in mHeaderDatas;
        // onCreateViewHolder subtracts 3000 to find its layout.
        return ViewType.HeadView + position;
    }

    public int getFootItemViewType(int position) {
        int headSize = getHeadViewCount();
        int dataSize = getDataCount();
        // Example: 1 header, 3 items, position 5 gives footer index 1 and type 2001.
        int footIndex = position - headSize - dataSize;
        return ViewType.FootView + footIndex;
    }

    public int getDataItemViewType(int dataIndex, int position) {
        // Single-type default. An override should avoid 1000 and any value of 2000 or more,
        // because onCreateViewHolder sends those to the foot-state, footer or header branch.
        return ViewType.Normal;
    }

    // region BaseHolder

    public static class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        /**
         * Holder used for every row. Clicks report the row's current adapter position (headers
         * included), which follows removals above it. A row that is recycled or being removed has
         * none, and clicks are then ignored.
         */
        protected int dataIndex = -1;
        OnItemClickListener onItemClickListener;
        OnItemLongClickListener onItemLongClickListener;
        /**
         * Child listeners keyed by the child view's id; the map is created on the first
         * setOnChildClickListener call.
         */
        Map<Integer, OnItemClickListener> childClickListeners;
        /**
         * The four offsets are read by ItemOffsetItemDecoration as spacing around the row; they
         * default to 0.
         */
        protected int leftOffset = 0;
        protected int topOffset = 0;
        protected int rightOffset = 0;
        protected int bottomOffset = 0;
        /**
         * Set only by the get factory.
         */
        protected int mLayoutId;
        /**
         * -1 when not bound: at creation and after onViewRecycled.
         */
        protected int bindedPosition = -1;

        /**
         * Inflates without attaching to the parent and records the layout id on the holder.
         */
        public static BaseViewHolder get(LayoutInflater inflater, ViewGroup parent, int layoutId) {
            View itemView = inflater.inflate(layoutId, parent, false);
            BaseViewHolder viewHolder = new BaseViewHolder(itemView);
            viewHolder.mLayoutId = layoutId;
            return viewHolder;
        }

        /**
         * Hook called from onViewRecycled; it does nothing by default.
         */
        public void onRecycler() { }

        public void bindPosition(int postion) {
            bindedPosition = postion;
        }

        public int getBindPosition() {
            return bindedPosition;
        }

        public void setDataIndex(int dataIndex) {
            this.dataIndex = dataIndex;
        }

        public void setLeftOffset(int leftOffset) {
            this.leftOffset = leftOffset;
        }

        public void setTopOffset(int topOffset) {
            this.topOffset = topOffset;
        }

        public void setRightOffset(int rightOffset) {
            this.rightOffset = rightOffset;
        }

        public void setBottomOffset(int bottomOffset) {
            this.bottomOffset = bottomOffset;
        }

        public int getTopOffset() {
            return topOffset;
        }

        public int getLeftOffset() {
            return leftOffset;
        }

        public int getBottomOffset() {
            return bottomOffset;
        }

        public int getRightOffset() {
            return rightOffset;
        }

        public View findView(int id) {
            return itemView.findViewById(id);
        }

        public TextView findText(int id) {
            return (TextView) itemView.findViewById(id);
        }

        public ImageView findImage(int id) {
            return (ImageView) itemView.findViewById(id);
        }

        public BaseViewHolder(View itemView) {
            super(itemView);
            // The row click is registered here, so onClick runs even when no listener is set; long
            // click is registered only through setOnItemLongClickListener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            if (pos < 0) {
                return;
            }
            // A click on itemView is a row click; any other view reached here was registered
            // through setOnChildClickListener and is looked up by its id.
            if (v.equals(itemView)) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, pos);
                }
            } else {
                int id = v.getId();
                if (childClickListeners != null && childClickListeners.containsKey(id)) {
                    childClickListeners.get(id).onItemClick(v, pos);
                }
            }

        }

        @Override
        public boolean onLongClick(View v) {
            // Returns false, leaving the long click unconsumed, when there is no listener or the
            // row has no position.
            if (onItemLongClickListener != null) {
                int pos = getAdapterPosition();
                if (pos < 0) {
                    return false;
                }
                return onItemLongClickListener.onItemLongClick(v, pos);
            }
            return false;
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
            this.onItemLongClickListener = onItemLongClickListener;
            if (this.onItemLongClickListener == null) {
                itemView.setOnLongClickListener(null);
            } else {
                itemView.setOnLongClickListener(this);
            }
        }

        /**
         * Entries are keyed by v.getId(), so two children that share an id share one entry and the
         * later call wins. A null listener removes the entry and clears the child's click
         * listener.
         */
        public void setOnChildClickListener(View v, OnItemClickListener onItemClickListener) {
            if (childClickListeners == null) {
                childClickListeners = new HashMap<>();
            }
            if (onItemClickListener == null) {
                childClickListeners.remove(v.getId());
                v.setOnClickListener(null);
            } else {
                childClickListeners.put(v.getId(), onItemClickListener);
                v.setOnClickListener(this);
            }
        }
    }

    // endregion

    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * Called only for the foot-state row, which is typed only while mFootState is non-null.
     * FootState setters leave at most one of the three flags set; this default binds nothing.
     */
    public void onBindFooterStateHolder(RecyclerView.ViewHolder holder) {
        if (mFootState.loading) {
        } else if (mFootState.error) {
        } else if (mFootState.notMore) {
        }
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * 创建普通数据的ViewHolder，子类可重写
     *
     * @param parent   列表控制器
     * @param itemType Item的类型
     * @return ViewHolder
     */
    public RecyclerView.ViewHolder onCreateViewHolderAbs(ViewGroup parent, int itemType) {
        // Ignores itemType and always inflates mLayoutId; override it to use several data layouts.
        return BaseViewHolder.get(inflater, parent, mLayoutId);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        // The header test must come first: any header type, 3000 or more, would also pass the
        // footer test of 2000 or more.
        if (itemType >= ViewType.HeadView) {// 头部
            int headIndex = itemType - ViewType.HeadView;
            return new HeadViewHolder(inflater, parent, mHeaderDatas.get(headIndex).getLayoutId());

        } else if (itemType >= ViewType.FootView) {// 尾部
            int index = itemType - ViewType.FootView;
            return new FootViewHolder(inflater, parent, mFooterDatas.get(index).getLayoutId());
        } else if (itemType == ViewType.FootState) {// 脚部状态
            return new FootViewHolder(inflater, parent, mFootStateLayoutId);
        }
        return onCreateViewHolderAbs(parent, itemType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Every holder, headers and footers included, records the position it was bound at. Its
        // clicks report the current adapter position instead, which follows later removals.
        if (BaseViewHolder.class.isInstance(holder)) {
            ((BaseViewHolder) holder).bindPosition(position);
        }

        // Order: header, then footer (foot state or extra footer), then data row.
        if (HeadViewHolder.class.isInstance(holder)) {

            onBindHeaderViewHolder(holder, position);

        } else if (FootViewHolder.class.isInstance(holder)) {

            if (holder.getItemViewType() == ViewType.FootState) {
                onBindFooterStateHolder(holder);
            } else {
                onBindFooterViewHolder(holder, position);
            }

        } else {
            // The data index is the adapter position minus the header count.
            final int headSize = getHeadViewCount();

            if (BaseViewHolder.class.isInstance(holder)) {
                ((BaseViewHolder) holder).setDataIndex(position - headSize);
            }

            onBindViewHolderAbs(holder, position, position - headSize);

            // Listeners are applied on every bind so that a reused holder carries the adapter's
            // current ones, or none.
            if (BaseViewHolder.class.isInstance(holder)) {
                ((BaseViewHolder) holder).setOnItemClickListener(mOnItemClickListener);
            }

            if (BaseViewHolder.class.isInstance(holder)) {
                ((BaseViewHolder) holder).setOnItemLongClickListener(mOnItemLongClickListener);
            }

        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int viewtype = holder.getItemViewType();
        // Headers, footers and the foot-state row span all columns in a staggered grid; data rows
        // keep their single span.
        if (viewtype >= ViewType.FootView || viewtype >= ViewType.HeadView || viewtype == ViewType.FootState) {
            setFullSpan(holder);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // A recycled view has no adapter position, so clicks on it do nothing.
        if (BaseViewHolder.class.isInstance(holder)) {
            ((BaseViewHolder) holder).onRecycler();
            ((BaseViewHolder) holder).bindPosition(-1);
        }
    }

    /*
     * 销毁时释放资源，之后不再更新数据
     */
    public void destroy() {
        // Afterwards the listener setters skip the on-screen loop. setData, addData and addTopData
        // return early; the other mutators still run.
        this.isDestroy = true;
        activity = null;
        recyclerView = null;
    }

    /**
     * Inner, non-static class holding a layout id and a free payload for one header or footer. The
     * layout id picks the inflated layout and is the default stable id, so setLayoutId affects
     * only holders created after the change.
     */
    public class HeaderFooterData {
        public HeaderFooterData(int layoutId, Object data, int footIndex) {
            this.layoutId = layoutId;
            this.data = data;
        }

        public HeaderFooterData(int layoutId, Object data) {
            this.layoutId = layoutId;
            this.data = data;
        }

        private Object data;

        public int getLayoutId() {
            return layoutId;
        }

        public void setLayoutId(int layoutId) {
            this.layoutId = layoutId;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        private int layoutId;
    }

    /**
     * Three status flags, which the setters keep mutually exclusive, plus enable, which decides
     * whether the row is counted at all. The fields are package-private and read directly by the
     * adapter.
     */
    public static class FootState {
        int errCode;
        String errMsg;
        boolean enable = false;

        public FootState() {
            loading = false;
            notMore = false;
            error = false;
        }

        boolean loading;

        public boolean isLoading() {
            return loading;
        }

        public void setLoading(boolean loading) {
            this.loading = loading;
            error = false;
            notMore = false;
        }

        boolean notMore;

        public boolean isNotMore() {
            return notMore;
        }

        public void setNotMore(boolean notMore) {
            this.notMore = notMore;
            loading = false;
            error = false;
        }

        boolean error;

        public boolean isError() {
            return error;
        }

        public void setError(int errCode, String errMsg) {
            this.errCode = errCode;
            this.errMsg = errMsg;
            this.error = true;
            // error has just been set to true, so the other two flags are always cleared.
            if (error) {
                loading = false;
                notMore = false;
            }
        }

    }


    /**
     * Applies each BaseViewHolder's own offsets as spacing around its row; other holders get no
     * spacing. It takes effect only once added to the RecyclerView as an item decoration.
     */
    public static class ItemOffsetItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int left = 0;
            int right = 0;
            int top = 0;
            int bottom = 0;
            RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
            if (BaseViewHolder.class.isInstance(viewHolder)) {
                BaseViewHolder holder = (BaseViewHolder) viewHolder;
                left = holder.getLeftOffset();
                right = holder.getRightOffset();
                top = holder.getTopOffset();
                bottom = holder.getBottomOffset();
            }
            // Rect.set takes its values in the order left, top, right, bottom.
            outRect.set(left, top, right, bottom);
        }
    }

}
