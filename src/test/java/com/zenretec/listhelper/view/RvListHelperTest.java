/*
 * Checks paging in RvListHelper. A helper bound to a RecyclerView, an RvCommonAdapter and
 * TwoPageSource loads page 1 on start and page 2 on loadNextData, appending page 2's items.
 * generateRequest turns a refresh into page 1 and otherwise asks for the current page plus one,
 * carried as the request's uri. TwoPageSource answers inside loadData itself, so each assertion
 * can follow its call directly.
 */
package com.zenretec.listhelper.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.belnenex.browser.R;
import com.zenretec.listhelper.data.DataRequest;
import com.zenretec.listhelper.data.DataSource;
import com.zenretec.listhelper.data.ListDataResponse;
import com.zenretec.listhelper.view.adapter.RvAdapterContainer;
import com.zenretec.listhelper.view.adapter.RvCommonAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RvListHelperTest {

    /** Two pages of two items; the page number travels in the request's uri. */
    static class TwoPageSource extends DataSource {
        TwoPageSource(Context context) {
            super(context);
        }

        @Override
        public void loadData(DataRequest request, LoadDataCallback callback) {
            callback.onPreLoad();
            // The uri holds only the page number, so parseInt reads it directly; a non-numeric uri
            // would throw NumberFormatException.
            int page = Integer.parseInt(request.getUri());
            ListDataResponse response = new ListDataResponse();
            // The response carries the source's tag and the request's refresh flag back to the
            // callback.
            response.setTag(getTag());
            response.setSuccess(true);
            response.setRefresh(request.isRefresh());
            // Page 1 gives a and b; any other page gives c and d.
            response.setData(page == 1 ? Arrays.asList("a", "b") : Arrays.asList("c", "d"));
            // The second argument is 2 for both pages, so page 2 reaches it and is expected to end
            // paging.
            response.setPage(page, 2);
            callback.onLoadFinish(response);
        }

        @Override
        public void cancelLoadData(Object tag) {
        }

        @Override
        public void destroy() {
        }
    }

    @Test
    public void theNextPageIsAppendedAndTheLastPageEndsPaging() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        // The two layouts are the item and the footer. onBindViewHolderAbs stays empty because
        // only the adapter's data is checked.
        RvCommonAdapter<String> adapter = new RvCommonAdapter<String>(activity, recyclerView,
                R.layout.item_popup_text, R.layout.footer_state_layout) {
            @Override
            public void onBindViewHolderAbs(RecyclerView.ViewHolder holder, int position, int dataIndex) {
            }
        };
        // A one-element array lets the anonymous subclass below read the helper, which a local
        // variable still being initialised could not offer.
        final RvListHelper<String>[] helper = new RvListHelper[1];
        helper[0] = new RvListHelper<String>(activity) {
            @Override
            protected DataRequest generateRequest(boolean refresh, boolean previous) {
                // For example, after page 1 a non-refresh request gets uri "2".
                int page = refresh ? 1 : helper[0].getCurrentPage() + 1;
                return new DataRequest.Builder<>().setRefresh(refresh).setUri("" + page).create();
            }
        };
        helper[0].bind(recyclerView, new LinearLayoutManager(activity), new RvAdapterContainer(adapter),
                new TwoPageSource(activity));

        helper[0].start();
        assertEquals(Arrays.asList("a", "b"), adapter.getData());
        assertEquals(1, helper[0].getCurrentPage());
        // mHasMore stays true after page 1 and becomes false once page 2 of 2 has loaded.
        assertTrue(helper[0].mHasMore);

        helper[0].loadNextData();
        assertEquals(Arrays.asList("a", "b", "c", "d"), adapter.getData());
        assertEquals(2, helper[0].getCurrentPage());
        assertFalse(helper[0].mHasMore);
    }
}
