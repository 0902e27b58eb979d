/*
 * Turns a flat RecyclerView list of group heads into an expandable list. originalGroupData keeps
 * every group in order, while the adapter's data list holds those heads plus the children of each
 * expanded group, placed right after their head. visibilityGroupChild records which groups are
 * open, and getGroupHeadDataIndex and getGroupHeadAdapterPosition use it to count the visible
 * children before a group. A head tap goes through onGroupHeadClick to toggleGroup, which inserts
 * or removes the child rows and notifies that range, and then the tapped holder is updated.
 * Subclasses bind the rows and may override the expandState/collapseState hooks.
 */
package com.zenretec.listhelper.view.adapter.expand;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenretec.listhelper.view.adapter.RvCommonAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ExpandAdapter<T extends GroupEntity> extends RvCommonAdapter<T>{
    private final String TAG = "ExpandAdapter";
    /**
     * Value returned for head rows and compared in onCreateViewHolderAbs and onBindViewHolderAbs;
     * child rows default to 1, so any child type a subclass picks must differ from it.
     */
    public static final int GROUP_HEAD_VIEW_TYPE = 100001;
    private int mHeadLayoutId;
    //原始数据，包含组的所有数据
    protected List<T> originalGroupData;
    /**
     * Keys are the group indexes of expanded groups, values their child lists as read at expand
     * time (possibly null or empty); a key being present is what counts as expanded, even when the
     * group has no children.
     */
    protected SparseArray<List<GroupEntity>> visibilityGroupChild;

    RvCommonAdapter.OnItemClickListener onGroupHeadClick = new RvCommonAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            int groupIndex = getGroupIndexByAdapterPosition(position);
            // Read before toggling, because toggleGroup flips this state and the old value decides
            // which visual update runs.
            boolean isexpanded = isExpanded(groupIndex);
            toggleGroup(groupIndex);

            // Looked up after the toggle; the head keeps its position since only rows after it
            // change. A null holder fails isInstance, so the visual update is then skipped.
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);

            if(!isexpanded){
                //如果原来关闭的，点击后打开children
                if(GroupHeadViewHolder.class.isInstance(holder)){
                    ((GroupHeadViewHolder) holder).setExpand();
                    expandState((GroupHeadViewHolder) holder, holder.getAdapterPosition());
                }
            }else{
                //如果原来开启的，点击后关闭
                if(GroupHeadViewHolder.class.isInstance(holder)){
                    ((GroupHeadViewHolder) holder).setCollapse();
                    collapseState((GroupHeadViewHolder) holder, holder.getAdapterPosition());
                }
            }
        }
    };

    public ExpandAdapter(Activity activity, RecyclerView rv, int itemLayoutId, int headLayoutId, int footLayoutId) {
        super(activity, rv, itemLayoutId, footLayoutId);
        originalGroupData = new ArrayList<>();
        visibilityGroupChild = new SparseArray<>();
        mHeadLayoutId = headLayoutId;
    }

    public RecyclerView.ViewHolder onCreateGroupHeadHolder(ViewGroup parent, int viewType){
        return GroupHeadViewHolder.create(inflater, parent, mHeadLayoutId);
    }

    public RecyclerView.ViewHolder onCreateGroupChildHolder(ViewGroup parent, int viewType){
        return BaseViewHolder.get(inflater, parent, mLayoutId);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolderAbs(ViewGroup parent, int viewType) {
        if(viewType==getGroupHeadType()){
            //head
            return onCreateGroupHeadHolder(parent, viewType);
        }else {
            // Every view type other than the head type gets a child holder, including any type a
            // subclass returns from getGroupChildItemViewType.
            return onCreateGroupChildHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolderAbs(RecyclerView.ViewHolder holder, int position, int dataIndex) {
        int viewType = holder.getItemViewType();
        if(viewType==getGroupHeadType()){
            //head
            onBindHeadViewHolder(holder, position, dataIndex);
            // The listener is re-attached and the expand/collapse state reapplied on every bind,
            // because a recycled head holder may still show another group's state.
            bindGroupHeadClick(holder, position, dataIndex);
            int groupIndex = getGroupIndexByAdapterPosition(position);
            boolean isexpanded = isExpanded(groupIndex);

            if(isexpanded){
                ((GroupHeadViewHolder) holder).setExpand();
                expandState(((GroupHeadViewHolder)holder), position);
            }else{
                ((GroupHeadViewHolder) holder).setCollapse();
                collapseState(((GroupHeadViewHolder)holder), position);
            }
        }else {
            onBindItemViewHolder(holder, position, dataIndex);
        }
    }

    /**
     * 当组展开时
     * @param holder
     * @param position
     */
    protected void expandState(GroupHeadViewHolder holder, int position){

    }

    /**
     * 当组收起时
     * @param holder
     * @param position
     */
    protected void collapseState(GroupHeadViewHolder holder, int position){

    }

    protected void bindGroupHeadClick(RecyclerView.ViewHolder holder, int position, int dataIndex){
        if(BaseViewHolder.class.isInstance(holder)) {
            ((BaseViewHolder) holder).setOnItemClickListener(onGroupHeadClick);
        }
    }


    public abstract void onBindHeadViewHolder(RecyclerView.ViewHolder holder, int position, int dataIndex);
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int dataIndex);

    public int getGroupHeadType() {
        return GROUP_HEAD_VIEW_TYPE;
    }

    @Override
    public int getDataItemViewType(int dataIndex, int position) {
        // Decided per item by isGroupHead, so child entities placed in the data list must return
        // false there.
        if(data.get(dataIndex).isGroupHead()){
            return getGroupHeadItemViewType(dataIndex, position);
        }else{
            return getGroupChildItemViewType(dataIndex, position);
        }
    }

    public int getGroupHeadItemViewType(int dataIndex, int position){
        return getGroupHeadType();
    }

    public int getGroupChildItemViewType(int dataIndex, int position){
        return 1;
    }

    @Override
    public void setData(List<T> newData) {
        //数据层为所有组，处理了不可见的部分后
        originalGroupData.clear();
        // Expansion state is keyed by group index, so it is reset here and every group of the new
        // data starts collapsed.
        visibilityGroupChild.clear();
        originalGroupData.addAll(newData);

        super.setData(newData);
    }

    @Override
    public void addData(List<T> datas) {
        // New groups go after the existing ones, so the indexes already held in
        // visibilityGroupChild stay valid.
        originalGroupData.addAll(datas);

        super.addData(datas);
    }

    @Override
    public void destroy() {
        super.destroy();
        originalGroupData.clear();
    }

    public int getGroupHeadAdapterPosition(int groupIndex){
        // Matching sizes mean no child rows are in the list, so each head sits one row per group
        // after the getHeadViewCount() leading rows.
        if(data.size() == originalGroupData.size()){
            return getHeadViewCount() + groupIndex;
        }else{

            // Example: groups 0 and 1 expanded with 3 and 2 children; for group 2 the sum is 5, so
            // its head is at 2 + 5 plus the header count.
            int beforeVisibleChildSize = 0;
            for (int i = 0; i < visibilityGroupChild.size(); i++) {
                int key = visibilityGroupChild.keyAt(i);
                if(key < groupIndex){
                    List<GroupEntity> childList = visibilityGroupChild.get(key);
                    beforeVisibleChildSize += (childList==null ? 0 : childList.size());
                }
            }
            return groupIndex + beforeVisibleChildSize + getHeadViewCount();
        }
    }

    public int getGroupHeadDataIndex(int groupIndex){
        if(data.size() == originalGroupData.size()){
            return groupIndex;
        }else{

            int beforeVisibleChildSize = 0;
            for (int i = 0; i < visibilityGroupChild.size(); i++) {
                int key = visibilityGroupChild.keyAt(i);
                if(key < groupIndex){
                    List<GroupEntity> childList = visibilityGroupChild.get(key);
                    beforeVisibleChildSize += (childList==null ? 0 : childList.size());
                }
            }
            return groupIndex + beforeVisibleChildSize ;
        }
    }

    public int getGroupIndexByAdapterPosition(int adapterPosition) {
        GroupEntity item = (GroupEntity) getItem(adapterPosition);
        // indexOf compares with equals and gives -1 for a child row or any item that is not one of
        // the groups.
        return originalGroupData.indexOf(item);
    }

    public void expandGroup(int groupIndex){
        if(visibilityGroupChild.indexOfKey(groupIndex)>=0){
            Log.i(TAG, "expandGroup: 该组已展开: " + groupIndex);
            return;
        }
        List<GroupEntity> childList = originalGroupData.get(groupIndex).getChildList();
        // Registered before insertion, so a group with a null or empty child list still counts as
        // expanded and the next tap collapses it.
        visibilityGroupChild.put(groupIndex, childList);

        if(childList!=null && childList.size()>0){
            // The put above does not change this result, since only keys below groupIndex are
            // counted. Example: three groups of two children each, group 0 open; expanding group 2
            // gives data index 2 + 2 = 4, and its children go to 5 and 6.
            int groupHeadDataIndex = getGroupHeadDataIndex(groupIndex);
            data.addAll(groupHeadDataIndex + 1, (List<T>) childList);
            if(childList!=null && childList.size()>0){
                int groupHeadAdapterPosition = getGroupHeadAdapterPosition(groupIndex);
                notifyItemRangeInserted(groupHeadAdapterPosition + 1, childList.size());
            }
        }
    }

    public void collapseGroup(int groupIndex){
        if(visibilityGroupChild.indexOfKey(groupIndex)<0){
            Log.i(TAG, "expandGroup: 该组未展开: " + groupIndex);
            return;
        }
        List<GroupEntity> childList = originalGroupData.get(groupIndex).getChildList();

        int childLen = childList==null ? 0 : childList.size();
        visibilityGroupChild.remove(groupIndex);

        if(childLen>0) {
            // removeAll drops every data element equal to any child of this group, so rows are
            // matched by equals rather than by position.
            data.removeAll((List<T>) childList);
            notifyItemRangeRemoved(getGroupHeadAdapterPosition(groupIndex) + 1, childLen);
        }
    }

    /**
     * 展开/收起组
     * @param groupIndex
     * @return 展开为2，收起为1
     */
    public int toggleGroup(int groupIndex){
        if(visibilityGroupChild.indexOfKey(groupIndex)>=0){
            collapseGroup(groupIndex);
            return 1;
        }else{
            expandGroup(groupIndex);
            return 2;
        }
    }

    public boolean isExpanded(int groupIndex){
        return visibilityGroupChild.indexOfKey(groupIndex) >= 0;
    }

    /**
     * Head holders are made through create so they record their layout id; setExpand and
     * setCollapse are empty hooks a subclass overrides to change the head's look.
     */
    public static class GroupHeadViewHolder extends BaseViewHolder{

        public GroupHeadViewHolder(View itemView) {
            super(itemView);
        }

        public static GroupHeadViewHolder create(LayoutInflater inflater, ViewGroup parent, int layoutId) {
            View itemView = inflater.inflate(layoutId, parent, false);
            GroupHeadViewHolder holder = new GroupHeadViewHolder(itemView);
            holder.mLayoutId = layoutId;
            return holder;
        }

        public void setExpand(){

        };

        public void setCollapse(){

        }
    }
}
