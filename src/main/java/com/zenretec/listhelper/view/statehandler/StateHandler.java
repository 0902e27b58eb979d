/*
 * Base for controllers that show loading, empty or error states inside one container view.
 * Subclasses assign the three state views and implement the state setters and queries, while this
 * class supplies null-tolerant hide and clickability helpers and a code-to-message table. The
 * constructor seeds that table with default empty and error messages from subclass hooks, falling
 * back to fixed strings when a hook returns null or empty.
 */
package com.zenretec.listhelper.view.statehandler;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

/**
 * 使用类似adapter的形式，减少在文件里写加载/错误/空状态状态显示处理逻辑
 *
 * 1. 新建工具统一维护错误信息及状态码
 * 2. 在工具类中定义每次状态改变时要完成的动作
 */
public abstract class StateHandler {

    protected View viewContainer;

    /**
     * These stay null until a subclass assigns them; the clickable and hide helpers skip a null
     * view.
     */
    protected View loadingView;
    protected View emptyView;
    protected View errorView;

    /**
     * Maps status codes to messages; -1 and -2 hold the default error and empty messages.
     */
    protected SparseArray<String> messageArray;

    protected final int DEF_ERR_CODE = -1;
    protected final int DEF_EMPTY_CODE = -2;

    protected String mDefErrMsg;
    protected String mDefEmptyMsg;

    public StateHandler(View container) {
        viewContainer = container;
        messageArray = new SparseArray<>();

        // These hooks run inside the superclass constructor, before the subclass's own field
        // initializers, so they should not rely on subclass fields.
        mDefEmptyMsg = onCreateEmptyMsg();
        mDefErrMsg = onCreateDefErrMsg();

        if(TextUtils.isEmpty(mDefEmptyMsg)){
            mDefEmptyMsg = "暂无数据";
        }

        if(TextUtils.isEmpty(mDefErrMsg)){
            mDefErrMsg = "网络异常!";
        }

        registMessage(DEF_EMPTY_CODE, mDefEmptyMsg);
        registMessage(DEF_ERR_CODE, mDefErrMsg);
    }

    public View getStateView(){
        return viewContainer;
    }

    public View getLoadingView(){
        return loadingView;
    }

    public View getEmptyView(){
        return emptyView;
    }

    public View getErrorView(){
        return errorView;
    }

    /**
     * A clickable view consumes touch events, so true keeps taps from reaching the views behind
     * the loading view.
     */
    public void setLoadingClickable(boolean intercept) {
        if (loadingView != null) {
            loadingView.setClickable(intercept);
        }
    }

    public void setEmptyClickable(boolean intercept) {
        if (emptyView != null) {
            emptyView.setClickable(intercept);
        }
    }

    public void setErrorClickable(boolean intercept) {
        if (errorView != null) {
            errorView.setClickable(intercept);
        }
    }

    public void setAllClickable(boolean intercept) {
        setLoadingClickable(intercept);
        setEmptyClickable(intercept);
        setErrorClickable(intercept);
    }


    public void hideLoading(){
        if(loadingView!=null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void hideEmpty(){
        if(emptyView!=null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void hideError(){
        if(errorView!=null){
            errorView.setVisibility(View.GONE);
        }
    }

    public void hide(){
        // Hides only the container; the state views keep their own visibility for when it is shown
        // again.
        if(viewContainer!=null && viewContainer.getVisibility()!=View.GONE){
            viewContainer.setVisibility(View.GONE);
        }
    }

    public void setBackgroundResource(int resid){
        if(viewContainer!=null) {
            viewContainer.setBackgroundResource(resid);
        }
    }

    public void setBackgroundColor(int color){
        if(viewContainer!=null) {
            viewContainer.setBackgroundColor(color);
        }
    }

    protected abstract String onCreateEmptyMsg();
    protected abstract String onCreateDefErrMsg();


    protected void registEmptyMsg(String msg){
        if(!TextUtils.isEmpty(msg)){
            // Unlike the constructor's fallback, an empty message here leaves the current entry
            // unchanged.
            registMessage(DEF_EMPTY_CODE, msg);
        }
    }

    public final void registMessage(int code, String msg){
        if(TextUtils.isEmpty(msg)){
            return;
        }
        // A code already registered is overwritten, so the defaults can be replaced per code.
        messageArray.put(code, msg);
    }


    public abstract void setLoading();
    public abstract void setError(int errcode, String message);
    public abstract void emptyData(String message);

    public abstract boolean isLoading();
    public abstract boolean isError();
    public abstract boolean isEmpty();
}
