/*
 * Shows the stored suggestions that contain the typed text, for an input with a drop-down. The
 * constructor copies the given list into all, and nothing later changes that copy. The Filter runs
 * match off the main thread and hands back a fresh list. publishResults then swaps that list into
 * shown, which getCount, getItem, getItemId and getView all read. Rows only appear after a filter
 * result has been published.
 */
package com.belnenex.browser.suggest;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.belnenex.browser.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Drop-down of an address input: the stored suggestions whose word/title or url contains the
 * typed text. Rows show the title (tv_title) and the url (tv_subtitle, empty for a search word);
 * choosing a row puts its url, or else its word, into the input.
 */
public class SuggestAdapter extends BaseAdapter implements Filterable {
    private final Activity activity;
    private final int resource;
    private final List<SuggestBean> all;
    /**
     * Starts empty, so the drop-down has no rows until the first filter result is published.
     */
    private List<SuggestBean> shown = new ArrayList<>();
    private Filter filter;

    public SuggestAdapter(Activity activity, int resource, List<SuggestBean> data) {
        this.activity = activity;
        this.resource = resource;
        // Works on a copy, so later changes to the caller's list are not seen. A null list becomes
        // an empty one, so match never meets a null list.
        this.all = data != null ? new ArrayList<>(data) : new ArrayList<SuggestBean>();
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public SuggestBean getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The bean's int id, widened to long.
        return shown.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(resource, parent, false);
        }
        SuggestBean bean = getItem(position);
        TextView title = view.findViewById(R.id.tv_title);
        TextView subtitle = view.findViewById(R.id.tv_subtitle);
        // A search word such as title "news" with an empty url shows "news" and hides the
        // subtitle. A page with an empty title shows its url in both lines.
        title.setText(TextUtils.isEmpty(bean.getTitle()) ? bean.getUrl() : bean.getTitle());
        subtitle.setText(TextUtils.isEmpty(bean.getUrl()) ? "" : bean.getUrl());
        subtitle.setVisibility(TextUtils.isEmpty(bean.getUrl()) ? View.GONE : View.VISIBLE);
        return view;
    }

    /**
     * The suggestions matching the text, in stored order (newest first).
     */
    List<SuggestBean> match(CharSequence constraint) {
        List<SuggestBean> result = new ArrayList<>();
        if (TextUtils.isEmpty(constraint)) {
            return result;
        }
        String key = constraint.toString().trim().toLowerCase(Locale.ROOT);
        // Whitespace-only input trims to nothing and shows no rows.
        if (key.length() == 0) {
            return result;
        }
        for (SuggestBean bean : all) {
            // A null title or url is compared as "", which never contains the non-empty key.
            String title = bean.getTitle() == null ? "" : bean.getTitle().toLowerCase(Locale.ROOT);
            String url = bean.getUrl() == null ? "" : bean.getUrl().toLowerCase(Locale.ROOT);
            if (title.contains(key) || url.contains(key)) {
                result.add(bean);
            }
        }
        return result;
    }

    @Override
    public Filter getFilter() {
        // Built once and reused for every call.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Runs on the Filter's worker thread. match only reads all, which is not
                    // changed after construction.
                    List<SuggestBean> list = match(constraint);
                    FilterResults results = new FilterResults();
                    results.values = list;
                    results.count = list.size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the main thread, so shown is only replaced there, where the adapter
                    // methods read it.
                    shown = results != null && results.values != null
                            ? (List<SuggestBean>) results.values : new ArrayList<SuggestBean>();
                    // A non-empty result reports the data as changed; an empty result reports it
                    // as invalidated instead.
                    if (shown.size() > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    SuggestBean bean = (SuggestBean) resultValue;
                    return TextUtils.isEmpty(bean.getUrl()) ? bean.getTitle() : bean.getUrl();
                }
            };
        }
        return filter;
    }
}
