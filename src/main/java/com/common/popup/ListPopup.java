/*
 * Popup listing strings in a ListView, configured through chained setters that return this.
 * initViews builds the adapter and chooses the row layout at that moment, so setLayoutId only
 * takes effect before it runs. The adapter reads data, textGravity and coverItemListener from the
 * outer fields on every getView, so later changes to them appear on the next redraw. Tapping a row
 * passes that row's string to the item listener and then dismisses the popup.
 */
package com.common.popup;

import android.content.Context;
import com.belnenex.browser.R;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class ListPopup extends BasePopup<ListPopup> {

    ListView listView;
    MyAdapter adapter;
    List<String> data;
    OnPopupItemClickListener onItemClickListener;
    int layoutId = 0;
    int textGravity = Gravity.CENTER;
    private CoverItemListener coverItemListener;

    public ListPopup() {
    }

    public ListPopup(Context context) {
        setContext(context);
    }

    public static ListPopup create() {
        return new ListPopup();
    }

    public static ListPopup create(Context context) {
        return new ListPopup(context);
    }

    @Override
    protected void initAttributes() {

    }

    /**
     * Null or empty strings are dropped, and so is every call made before setData supplies a list.
     * The string is appended to the caller's own list object.
     */
    public void addString(String string) {
        if (!TextUtils.isEmpty(string) && data != null) {
            data.add(string);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void initViews(View view, ListPopup bulder) {
        listView = (ListView) view.findViewById(R.id.popup_listview);
        // A layoutId of 0 selects the default row layout. Any custom layout needs a TextView with
        // id popup_text, because getView looks it up in every row.
        adapter = new MyAdapter(view.getContext(), layoutId == 0 ? R.layout.item_simple_popup_item : layoutId);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemClickListener != null) {
                    // position indexes the same list the adapter counts, so the string passed is
                    // the row's text.
                    onItemClickListener.onItemClick(parent, view, position, id, data.get(position));
                }
                // The popup closes after every tap, whether or not a listener is set.
                dismiss();
            }
        });
    }

    public ListPopup setOnViewListener(OnViewListener l) {
        setViewListener(l);
        return this;
    }

    public ListPopup setData(List<String> data) {
        this.data = data;
        return this;
    }

    public ListPopup setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public ListPopup setTextGravity(int textGravity) {
        this.textGravity = textGravity;
        return this;
    }

    public ListPopup setOnItemClickListener(OnPopupItemClickListener listener) {
        this.onItemClickListener = listener;
        return this;
    }

    public ListPopup setCoverItemListener(CoverItemListener coverItemListener) {
        this.coverItemListener = coverItemListener;
        return this;
    }

    class MyAdapter extends BaseAdapter {

        Context context;
        int     itemLayout;

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        public MyAdapter(Context context, int itemLayoutId) {
            this.context = context;
            this.itemLayout = itemLayoutId;
        }

        @Override
        public Object getItem(int position) {
            return data == null || position >= data.size() ? null : data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the id given to OnPopupItemClickListener is always 0.
            return 0;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            View convertView;
            ViewHolder holder;
            // A row is inflated and given a holder only when there is no recycled view. Every
            // inflated row gets its holder, so the tag cast on reused rows holds.
            if (v == null) {
                convertView = LayoutInflater.from(context).inflate(itemLayout, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                convertView = v;
                holder = (ViewHolder) convertView.getTag();
            }
            // Gravity and text are set on every call because a recycled row still carries its
            // previous item's values.
            holder.findText(R.id.popup_text).setGravity(textGravity);
            holder.findText(R.id.popup_text).setText(getItem(position).toString());
            // The cover hook runs after the text is set, so it can override how the finished row
            // looks.
            if (coverItemListener != null) {
                coverItemListener.coverItem(convertView);
            }
            return convertView;
        }
    }

    /**
     * The holder caches only the row root; each find call runs findViewById again.
     */
    class ViewHolder {

        View itemView;

        ImageView findImage(int id) {
            return (ImageView) itemView.findViewById(id);
        }

        TextView findText(int id) {
            return (TextView) itemView.findViewById(id);
        }

        View findView(int id) {
            return itemView.findViewById(id);
        }

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public interface OnPopupItemClickListener {

        void onItemClick(AdapterView<?> parent, View view, int pos, long id, String item);
    }

    public interface CoverItemListener {

        void coverItem(View v);
    }
}
