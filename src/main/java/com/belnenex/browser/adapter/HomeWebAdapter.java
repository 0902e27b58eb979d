/*
 * Shows the saved quick-entry web pages in a RecyclerView, followed by one extra slot that acts as
 * an add button. Drag mode, switched with setDragState, rebinds every row so entries show delete
 * badges and start a drag on touch. Moves and deletions set dataChange, and the list is written to
 * LocalWebCollection after a delete or when drag mode ends with edits pending. System entries
 * cannot be moved, dropped on or deleted.
 */
package com.belnenex.browser.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.base.drawable.RoundDrawable;
import com.base.svg.SvgUtils;
import com.base.utils.DebugLog;
import com.base.utils.ResourceUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zenretec.listhelper.view.adapter.RvCommonAdapter;
import com.belnenex.browser.MyApplication;
import com.belnenex.browser.R;
import com.belnenex.browser.bean.WebPageInfo;
import com.belnenex.browser.storage.LocalWebCollection;
import com.belnenex.browser.ui.FaviconView;

public class HomeWebAdapter extends RvCommonAdapter<WebPageInfo> implements ItemTouchHelperAdapter {

    /**
     * Shared SVG drawable drawn into every row's delete badge.
     */
    PictureDrawable icDele;
    OnStartDragListener onStartDragListener;
    /**
     * True while rows are editable: non-system entries show a delete badge and a touch starts a
     * drag.
     */
    boolean dragState = false;
    /**
     * Set by moves and deletions and cleared only by save, so it marks edits not yet written.
     */
    boolean dataChange = false;
    /**
     * Bound to the trailing slot; rows are recognised as the add slot by the title "add", not by
     * their position.
     */
    WebPageInfo emptyWeb;

    /**
     * Shown while a remote icon loads; emptyLogo is the same accent-coloured circle, used when an
     * entry has no icon source at all.
     */
    Drawable placeDrawable;
    Drawable emptyLogo;

    public HomeWebAdapter(Activity activity, RecyclerView recyclerView, PictureDrawable icDele, OnStartDragListener onStartDragListener) {
        super(activity, recyclerView, R.layout.item_favorite_web);
        this.icDele = icDele;
        this.onStartDragListener = onStartDragListener;
        emptyWeb = new WebPageInfo();
        emptyWeb.setTitle("add");

        placeDrawable = new RoundDrawable(ResourceUtil.getDimension(activity, R.dimen.quick_entry_logo_size), ResourceUtil.getColorAccent(activity));
        emptyLogo = new RoundDrawable(ResourceUtil.getDimension(activity, R.dimen.quick_entry_logo_size), ResourceUtil.getColorAccent(activity));
    }

    /**
     * Rebinds all rows so badges and touch listeners match the new mode, then saves only when
     * leaving drag mode with edits pending; entering drag mode never saves.
     */
    public void setDragState(boolean state) {
        dragState = state;
        notifyDataSetChanged();

        if (!dragState && dataChange)
            save();
    }

    /**
     * Writes the whole list in its current order and clears the pending-edit flag.
     */
    public void save() {
        LocalWebCollection localWebCollection = MyApplication.getInstances(activity).getLocalWebCollection();
        localWebCollection.save(activity, getData());
        dataChange = false;
    }

    public boolean isDragState() {
        return dragState;
    }

    @Override
    public boolean canMove(int position) {
        WebPageInfo web = getItem(position);
        return !web.isSystem();
    }

    @Override
    public boolean canDrop(int position) {
        WebPageInfo web = getItem(position);
        // The trailing "add" slot has no item and takes no drop.
        return web != null && !web.isSystem();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        DebugLog.i("HomeWeb", "from: " + fromPosition + "; to: " + toPosition);
        dataChange = true;

        // Remove-then-insert shifts the items in between: with [A, B, C], a move from 0 to 2 gives
        // [B, C, A].
        WebPageInfo srcWeb = data.remove(fromPosition);
        data.add(toPosition, srcWeb);
        notifyItemMoved(fromPosition, toPosition);
    }

    // One extra slot for the trailing "add" entry
    @Override
    public int getItemCount() {
        // Position getDataCount() is the add slot, which has no item behind it.
        return getDataCount() + 1;
    }

    @Override
    public void onBindViewHolderAbs(RecyclerView.ViewHolder holder, final int position, int dataPosition) {

        // The trailing slot has no item, so the sentinel is bound in its place.
        WebPageInfo info = getItem(position);
        if (info == null)
            info = emptyWeb;

        final BaseViewHolder vh = (BaseViewHolder) holder;

        FaviconView image = (FaviconView) vh.findImage(R.id.icon);
        image.setText("");
        // Cancels any load still pending on this recycled view so an earlier row's icon cannot
        // land here later; the text and drawable are reset for the same reason.
        Glide.with(activity).clear((FaviconView) vh.findImage(R.id.icon));
        image.setImageDrawable(null);

        if ("add".equals(info.getTitle())) {
            vh.findText(R.id.text).setText("");
            // In drag mode the add slot shows a different icon; below it also gets no delete badge
            // and no drag listener.
            if (dragState)
                image.setImageResource(R.drawable.icon_sign_in);
            else
                image.setImageResource(R.drawable.btn_add);
        } else {
            image.setText(info.getTitle().substring(0, 1));
            vh.findText(R.id.text).setText(info.getTitle());

            // Icon order: a resource id first, then an iconUrl colour such as "#3F51B5" drawn as a
            // filled circle behind the first letter, then an http URL loaded with full disk
            // caching, a placeholder and circle crop, else emptyLogo.
            if (info.getIconRes() != 0) {
                image.setImageResource(info.getIconRes());
                DebugLog.i("TestFavicon", "" + info.getTitle() + " icon res = " + info.getIconRes());
            } else if (!TextUtils.isEmpty(info.getIconUrl()) && info.getIconUrl().startsWith("#")) {
                image.setText(info.getTitle().substring(0, 1));
                DebugLog.i("TestFavicon", "" + info.getTitle() + " icon color = " + info.getIconUrl());
                image.setCirclrColor(Color.parseColor(info.getIconUrl()));
            } else if (!TextUtils.isEmpty(info.getIconUrl()) && info.getIconUrl().startsWith("http")) {
                Glide.with(activity).load(info.getIconUrl()).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)).apply(RequestOptions.placeholderOf(placeDrawable)).apply(RequestOptions.circleCropTransform()).into((FaviconView) vh.findImage(R.id.icon));
            } else {
                image.setImageDrawable(emptyLogo);
            }

        }

        SvgUtils.setImageSvgDrawable(vh.findImage(R.id.ic_del), icDele);
        // getItemCount is read before removal and includes the add slot, so dataSize > 2 means an
        // entry remains: with 3 entries the count is 4 and the list is saved at once; with 1 entry
        // the count is 2, the list empties, and setDragState(false) leaves drag mode and saves
        // because dataChange was set first.
        vh.setOnChildClickListener(vh.findView(R.id.del_view), new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                int dataSize = getItemCount();
                removeDataItem(position);
                dataChange = true;
                if (dataSize > 2)
                    save();
                else
                    setDragState(false);
            }
        });

        // System entries show their marker and never a delete badge, in either mode.
        if (info.isSystem()) {
            vh.findView(R.id.sys_view).setVisibility(View.VISIBLE);
            vh.findView(R.id.del_view).setVisibility(View.GONE);
        } else {
            vh.findView(R.id.sys_view).setVisibility(View.GONE);
            if (dragState) {
                if ("add".equals(info.getTitle())) {
                    // Clearing matters because the holder may be recycled from an entry that had a
                    // drag listener.
                    vh.itemView.setOnTouchListener(null);
                    vh.findView(R.id.del_view).setVisibility(View.GONE);
                } else {
                    vh.findView(R.id.del_view).setVisibility(View.VISIBLE);
                    if (onStartDragListener != null) {
                        vh.itemView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Starting the drag on touch-down lets an entry move without a
                                // long press; returning false leaves the event to the view's other
                                // handlers.
                                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                                    onStartDragListener.onStartDrag(vh);
                                }
                                return false;
                            }
                        });
                    }
                }
            } else {
                vh.itemView.setOnTouchListener(null);
                vh.findView(R.id.del_view).setVisibility(View.GONE);
            }
        }
    }


    /**
     * Called from each non-system entry's touch listener in drag mode; when none is given, entries
     * still show delete badges but cannot be dragged by touch.
     */
    public interface OnStartDragListener {

        /**
         * Called when a view is requesting a start of a drag.
         *
         * @param viewHolder The holder of the view to drag.
         */
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }
}
