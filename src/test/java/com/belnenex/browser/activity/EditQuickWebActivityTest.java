package com.belnenex.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belnenex.browser.R;
import com.belnenex.browser.bean.WebPageInfo;
import com.belnenex.browser.bean.listener.IndexWebListener;
import com.belnenex.browser.bean.listener.QuickentryWebListener;
import com.belnenex.browser.ctrl.IndexDataSource;
import com.belnenex.browser.storage.PrefStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The quick-entry editor: the user's entries show ticked; unticking one and dragging another to
 * the front, then "done", is what the home grid shows when the main screen resumes.
 */
@RunWith(RobolectricTestRunner.class)
public class EditQuickWebActivityTest {

    @Test
    public void untickAndDragSort_savedOnDone_homeGridFollows() {
        Application app = RuntimeEnvironment.getApplication();
        PrefStorage.putString(app, "favorite_web", "{\"data\":["
                + "{\"name\":\"Alpha\",\"favicon\":\"#FF0000\",\"url\":\"https://a.example\",\"system\":false},"
                + "{\"name\":\"Beta\",\"favicon\":\"#00FF00\",\"url\":\"https://b.example\",\"system\":false},"
                + "{\"name\":\"Gamma\",\"favicon\":\"#0000FF\",\"url\":\"https://c.example\",\"system\":false}]}");

        EditQuickWebActivity editor = Robolectric.buildActivity(EditQuickWebActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = editor.findViewById(R.id.recyclerview);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Beta", ((TextView) grid.getLayoutManager().findViewByPosition(1).findViewById(R.id.text)).getText().toString());

        // Untick Beta.
        grid.getLayoutManager().findViewByPosition(1).findViewById(R.id.check_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Drag Gamma to the front: the move the drag helper reports.
        editor.adapter.onItemMove(2, 0);
        editor.findViewById(R.id.submit).performClick();
        assertTrue(editor.isFinishing());

        // The main screen's grid, reloaded on resume, shows the saved choice in the new order.
        final List<WebPageInfo> shown = new ArrayList<>();
        QuickentryWebListener gridListener = list -> {
            shown.clear();
            shown.addAll(list);
        };
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        IndexDataSource dataSource = new IndexDataSource(main, gridListener, (IndexWebListener) null, null);
        dataSource.updateFavorite();
        assertEquals(2, shown.size());
        assertEquals("Gamma", shown.get(0).getTitle());
        assertEquals("Alpha", shown.get(1).getTitle());
    }
}
