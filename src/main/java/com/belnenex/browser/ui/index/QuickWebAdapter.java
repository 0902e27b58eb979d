/*
 * Binds quick-entry items into grid cells and routes taps on them. A tap broadcasts the item's URL
 * locally for opening, opens the history screen for the "activity:history" URL, or opens the
 * editor for the "add" entry. A long press goes to the supplied listener. Binding draws each icon
 * from, in order, the add button, a resource id, a "#" colour, a downloaded image, or a plain
 * accent circle.
 */
package com.belnenex.browser.ui.index;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.base.drawable.RoundDrawable;
import com.base.utils.DebugLog;
import com.base.utils.ResourceUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zenretec.listhelper.view.adapter.RvCommonAdapter;
import com.belnenex.browser.R;
import com.belnenex.browser.activity.EditQuickWebActivity;
import com.belnenex.browser.activity.HistoryActivity;
import com.belnenex.browser.bean.WebPageInfo;
import com.belnenex.browser.ui.FaviconView;

import java.util.List;

public class QuickWebAdapter extends RvCommonAdapter<WebPageInfo> {
	
	OnQuickWebLongClickListener longClickListener;
	/**
	 * placeDrawable is shown while a downloaded icon loads, and emptyLogo when an item has no
	 * usable icon; both are accent-coloured round drawables of the logo size.
	 */
	Drawable placeDrawable;
	Drawable emptyLogo;
	
	public QuickWebAdapter(Activity activity, RecyclerView rv, OnQuickWebLongClickListener longClickListener) {
		super(activity, rv, R.layout.item_quick_web);
		this.longClickListener = longClickListener;
		placeDrawable = new RoundDrawable(ResourceUtil.getDimension(activity,R.dimen.quick_entry_logo_size), ResourceUtil.getColorAccent(activity));
		emptyLogo = new RoundDrawable(ResourceUtil.getDimension(activity,R.dimen.quick_entry_logo_size), ResourceUtil.getColorAccent(activity));
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				WebPageInfo item = getItem(position);
				// Any non-empty URL is broadcast, including "activity:" ones, so
				// "activity:history" both sends the broadcast and starts HistoryActivity.
				if (!TextUtils.isEmpty(item.getUrl())) {
					Intent intent = new Intent(
							"action.web.openurl");
					intent.putExtra("url", item.getUrl());
					intent.putExtra("create", false);
					LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
				}
				if (!TextUtils.isEmpty(item.getUrl()) && item.getUrl().startsWith("activity:")) {
					if ("history".equals(item.getUrl().replace("activity:", ""))) {
						HistoryActivity.startForResult(activity);
					}
				} else {
					// Reached when the URL is empty or lacks the "activity:" prefix; the add entry
					// is recognised only by its title.
					if ("add".equals(item.getTitle())) {
						EditQuickWebActivity.startForResult(activity);
					}
				}
			}
		});
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(View view, int position) {
				if (QuickWebAdapter.this.longClickListener != null) {
					return QuickWebAdapter.this.longClickListener.onQuickWebLongClick(view, QuickWebAdapter.this.getItem(position));
				}
				// With no listener the long press is not consumed.
				return false;
			}
		});
	}
	
	@Override
	public void setData(List<WebPageInfo> data) {
		super.setData(data);
	}
	
	@Override
	public void onBindViewHolderAbs(RecyclerView.ViewHolder _holder, int position, int index) {
		WebPageInfo item = getItem(position);
		BaseViewHolder holder = (BaseViewHolder) _holder;
		FaviconView image = (FaviconView) holder.findImage(R.id.icon);
		// Cells are recycled, so the text, any pending Glide load and the previous drawable are
		// cleared before the new item is drawn.
		image.setText("");
		Glide.with(activity).clear(image);
		image.setImageDrawable(null);
		if ("add".equals(item.getTitle())) {
			holder.findText(R.id.text).setText(" ");
			image.setImageResource(R.drawable.btn_add);
		} else {
			// Non-add items need a title of at least one character, since its first character
			// becomes the fallback letter in the icon.
			image.setText(item.getTitle().substring(0, 1));
			holder.findText(R.id.text).setText(item.getTitle());
			if (item.getIconRes() != 0) {
				image.setImageResource(item.getIconRes());
				DebugLog.i("TestFavicon", item.getTitle() + " icon res = " + item.getIconRes());
			} else if (!TextUtils.isEmpty(item.getIconUrl()) && item.getIconUrl().startsWith("#")) {
				image.setText(item.getTitle().substring(0, 1));
				DebugLog.i("TestFavicon", item.getTitle() + " icon color = " + item.getIconUrl());
				// Color.parseColor throws IllegalArgumentException for a malformed value such as
				// "#12", so a "#" icon URL must be a valid colour string.
				image.setCirclrColor(Color.parseColor(item.getIconUrl()));
			} else if (!TextUtils.isEmpty(item.getIconUrl()) && item.getIconUrl().startsWith("http")) {
				// Icons are cached on disk in all forms and cropped to a circle.
				Glide.with(activity).load(item.getIconUrl())
						.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
						.apply(RequestOptions.placeholderOf(placeDrawable))
						.apply(RequestOptions.circleCropTransform())
				.into(image);
			} else {
				image.setImageDrawable(emptyLogo);
			}
		}
		
		
		holder.setOnChildClickListener(holder.findView(R.id.del_view), new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				getItemCount();
				removeDataItem(position);
			}
		});
		
		// System items hide the delete control and show the system marker instead.
		if (item.isSystem()) {
			holder.findView(R.id.del_view).setVisibility(View.GONE);
			holder.findView(R.id.sys_view).setVisibility(View.VISIBLE);
		} else {
			holder.findView(R.id.sys_view).setVisibility(View.GONE);
		}
	}
	
}
