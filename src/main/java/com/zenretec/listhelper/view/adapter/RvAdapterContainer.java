/*
 * Wraps an RvCommonAdapter so list code can drive it through AdapterContainer. Each abstract
 * method is forwarded to a matching adapter method, so the adapter owns the data and the footer
 * state.
 */
package com.zenretec.listhelper.view.adapter;

import java.util.List;

public class RvAdapterContainer extends AdapterContainer<RvCommonAdapter> {

    public RvAdapterContainer(RvCommonAdapter adapter){
        super(adapter);
    }
    @Override
    public int getDataCount() {
        return adapter.getDataCount();
    }

    @Override
    public void setData(List data) {
        adapter.setData(data);
    }

    @Override
    public void addNextData(List data) {
        // Next-page data is appended after the current items.
        adapter.addData(data);
    }

    @Override
    public void addPrevData(List data) {
        // Previous-page data goes above the current items.
        adapter.addTopData(data);
    }

    @Override
    public void setFootLoading() {
        adapter.setFootLoading();
    }

    @Override
    public void setFootError(int errCode,String errMsg) {
        // The code and message are passed through unchanged to the adapter's error footer.
        adapter.setError(errCode,errMsg);
    }
    // No separate end-of-list footer: the foot state is simply hidden.
    @Override
    public void setNotMore() {
        adapter.hideFootState();
    }
    @Override
    public void hideFootState() {
        adapter.hideFootState();
    }
}
