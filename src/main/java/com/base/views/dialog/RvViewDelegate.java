/*
 * Drives a list inside a dialog: bind locates the RecyclerView through the subclass, installs a
 * RvCommonAdapter whose rows are drawn by bindHolder, and loads items from createData. Selection
 * is tracked in a parallel int array of SELECTED/UNSELECTED flags, one per item and indexed by
 * adapter position. In radio mode a click moves the single selection and, with autoClose, fires
 * the positive action and dismisses the dialog; otherwise clicks toggle items independently. The
 * flag array exists only after bind, so selection queries must come after the dialog view is
 * bound.
 */
package com.base.views.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.common.dialog.DialogViewDelegate;
import com.common.dialog.IDialog;
import com.zenretec.listhelper.view.adapter.RvCommonAdapter;

import java.util.List;

/**
 * Dialog的View代理类
 */
public abstract class RvViewDelegate<T> extends DialogViewDelegate {


    RecyclerView recyclerView;
    //选中标记
    Object  checkedTag;
    final int UNSELECTED = 0;
    final int SELECTED = 1;

    /**
     * One flag per data item; it is rebuilt whenever data is loaded, so its length matches the
     * list.
     */
    int[] selected;
    Context context;
    RvCommonAdapter<T> adapter;
    boolean radio = false;
    boolean autoClose = true;


    /**
     * autoClose follows radio, so a single-choice dialog closes after a pick by default; the
     * one-argument form gives multi-choice without auto close.
     */
    public RvViewDelegate(Context context,boolean radio){
        this(context,radio,radio);
    }

    public RvViewDelegate(Context context){
        this(context,false);
    }

    public RvViewDelegate(Context context,boolean radio,boolean autoClose){
        this.context = context;
        this.radio = radio;
        this.autoClose = autoClose;
    }

    @Override
    public void bind(IDialog dialog, View view) {
        super.bind(dialog, view);
        recyclerView = findRecyclerView(view);
        initRecyclerView();
    }

    protected void initRecyclerView() {
        recyclerView.setLayoutManager(createLayoutManager());
        // The context is cast to Activity, so the delegate must be built with an Activity context.
        adapter = new RvCommonAdapter<T>((Activity) context,recyclerView,getItemLayout()) {
            @Override
            public void onBindViewHolderAbs(RecyclerView.ViewHolder holder, int position, int dataIndex) {
                bindHolder(this,holder,position,dataIndex);
            }
        };
        recyclerView.setAdapter(adapter);
        List<T> data = createData();
        selected = new int[data.size()];
        // initSelected lets a subclass preset flags. In radio mode the default index then
        // overrides them: a valid index selects only that item (index 2 of four gives [0,0,1,0]),
        // while a negative index clears every flag. An index past the end leaves all flags
        // cleared. The base getDefaultChecked returns 0, so the first item starts selected.
        initSelected(selected,radio);
        if(radio){
            int defCheckIndex = getDefaultChecked(data);
            for(int i=0;i<selected.length;i++){
                if(defCheckIndex >= 0){
                    if(i == defCheckIndex){
                        selected[i] = SELECTED;
                    }else{
                        selected[i] = UNSELECTED;
                    }
                }else if(selected[i] == SELECTED){
                    selected[i] = UNSELECTED;
                }
            }
        }
        adapter.setData(data);
        adapter.setOnItemClickListener(new RvCommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if(radio){
                    // Radio click: the loop clears the previously selected item and flags the
                    // clicked one. Clicking the item that is already selected either cancels the
                    // dialog (with autoClose) or stops the loop and only refreshes that row. Flags
                    // [1,0,0] and a click on 2 give [0,0,1] and refresh rows 0 and 2.
                    int oldSelectIndex = -1;
                    for(int i=0;i<selected.length;i++){
                        if(selected[i] == SELECTED){
                            if(i == position){
                                if(autoClose){
                                    getDialog().cancel();
                                    return;
                                }
                                break;
                            }else{
                                oldSelectIndex = i;
                                selected[i] = UNSELECTED;
                            }
                        }
                        if(i == position){
                            selected[i] = SELECTED;
                        }
                    }
                    if(oldSelectIndex > -1){
                        adapter.notifyItemChanged(oldSelectIndex);
                    }
                    adapter.notifyItemChanged(position);
                    // With autoClose a new pick counts as confirming: the positive callback runs,
                    // then the dialog is dismissed rather than cancelled.
                    if(autoClose){
                        RvViewDelegate.this.onPositiveButtonClick();
                        getDialog().dismiss();
                    }
                }else{
                    // A multi-choice click toggles only the clicked item's flag.
                    if(isSelected(position)){
                        selected[position] = UNSELECTED;
                    }else{
                        selected[position] = SELECTED;
                    }
                    adapter.notifyItemChanged(position);
                }
            }
        });
    }

    /**
     * Applies only when the adapter exists and is still empty, as when createData returned an
     * empty list and items arrive later; otherwise the call does nothing. The flags are rebuilt
     * with the same default rules as in initRecyclerView.
     */
    public void setData(List<T> data){
        if(adapter != null && adapter.getDataCount() == 0){
            selected = new int[data.size()];
            initSelected(selected,radio);
            if(radio){
                int defCheckIndex = getDefaultChecked(data);
                for(int i=0;i<selected.length;i++){
                    if(defCheckIndex >= 0){
                        if(i == defCheckIndex){
                            selected[i] = SELECTED;
                        }else{
                            selected[i] = UNSELECTED;
                        }
                    }else if(selected[i] == SELECTED){
                        selected[i] = UNSELECTED;
                    }
                }
            }
            adapter.setData(data);
        }
    }

    protected RecyclerView.LayoutManager createLayoutManager(){
        return new LinearLayoutManager(context);
    }

    public RecyclerView getRecyclerView(){
        return recyclerView;
    }

    protected abstract int getItemLayout();

    protected abstract RecyclerView findRecyclerView(View view);

    protected abstract List<T> createData();

    protected abstract void bindHolder(RvCommonAdapter<T> adapter, RecyclerView.ViewHolder holder, int position, int dataIndex);

    protected void initSelected(int[] selected,boolean isRadio){

    }

    @Deprecated
    protected int getDefaultChecked(){
        return 0;
    }

    /**
     * Override point for the radio default; the base version defers to the deprecated no-argument
     * form, which returns 0.
     */
    protected int getDefaultChecked(List<T> data){
        return getDefaultChecked();
    }

    protected boolean isSelected(int position){
        return selected[position] == SELECTED;
    }

    /**
     * Returns -1 in multi-choice mode, otherwise the first flagged index; when no flag is set it
     * still returns 0.
     */
    protected int getChecked(){
        if(!radio){
            return -1;
        }
        for(int i=0;i<selected.length;i++){
            if(selected[i] == SELECTED){
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns the live array, so writes to it change the selection without refreshing the adapter.
     */
    public int[] getSelected(){
        return selected;
    }

    /**
     * Yields null in multi-choice mode (index -1) and when the returned index is not actually
     * flagged, so an empty radio selection gives null rather than item 0.
     */
    public T getSelectedItem(){
        int selectedIndex = getChecked();
        if(selectedIndex >= 0 && selectedIndex < selected.length && isSelected(selectedIndex)){
            return getItem(selectedIndex);
        }
        return null;
    }

    public T getItem(int position){
        if(adapter == null){
            return null;
        }
        return adapter.getItem(position);
    }

}
