/*
 * Splits a list of quick-entry pages into ViewPager pages of at most ten items, each shown as a
 * five-column RecyclerView grid driven by QuickWebAdapter. setData copies the items, appends a
 * fixed "add" entry at the end, and re-splits. Because getItemPosition reports every page as gone,
 * each data change rebuilds all visible pages.
 */
package com.belnenex.browser.ui.index;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belnenex.browser.bean.WebPageInfo;

import java.util.ArrayList;
import java.util.List;

public class IndexViewPageAdapter extends PagerAdapter {
	OnQuickWebLongClickListener longClickListener;
	List<WebPageInfo> mData = new ArrayList<>();
	List<List<WebPageInfo>> pageData = new ArrayList<>();
	/**
	 * Shared sentinel titled "add" that setData always places last; QuickWebAdapter treats this
	 * title as the add-entry button.
	 */
	WebPageInfo emptyWeb;
	int maxPageSize = 10;
	public IndexViewPageAdapter(List<WebPageInfo> data, OnQuickWebLongClickListener longClickListener) {
		this.longClickListener = longClickListener;
		emptyWeb = new WebPageInfo();
		emptyWeb.setTitle("add");
		setData(data);
	}
	
	public void setData(List<WebPageInfo> data) {
		mData.clear();
		if (data != null && data.size() > 0) {
			mData.addAll(data);
		}
		mData.add(emptyWeb);
		
		if (mData != null) {
			splitData();
		}
		notifyDataSetChanged();
	}
	
	void splitData() {
		//计算页数
		int pageNum = (mData.size() + maxPageSize - 1) / maxPageSize;
		//分割后的数据放到的列表
		List<List<WebPageInfo>> splitData = new ArrayList<>(pageNum);
		//遍历生成每页的数据
		for (int i = 0; i < pageNum; i++) {
			// Ceiling division: 23 items give (23 + 9) / 10 = 3 pages, covering indexes 0-10,
			// 10-20 and 20-23.
			int fromIndex = 0 + maxPageSize * i;
			int toIndex = 0 + (maxPageSize * i) + maxPageSize;
			//边界判定
			toIndex = toIndex < mData.size() ? toIndex : mData.size();
			// Each page is a subList view backed by mData, not a copy, so it reflects mData's
			// contents.
			if (toIndex > fromIndex) {
				//截取
				List<WebPageInfo> list = mData.subList(fromIndex, toIndex);
				//添加到新的列表
				splitData.add(list);
			}
			
		}
		pageData.clear();
		pageData = splitData;
	}
	
	@Override
	public int getCount() {
		return pageData == null ? 0 : pageData.size();
	}
	
	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
		return view == o;
	}
	
	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		RecyclerView rv = new RecyclerView(container.getContext());
		// Five columns with ten items per page gives at most two rows per page.
		rv.setLayoutManager(new GridLayoutManager(container.getContext(), 5));
		QuickWebAdapter adapter = new QuickWebAdapter((Activity) container.getContext(), rv, longClickListener);
		adapter.setData(pageData.get(position));
		rv.setAdapter(adapter);
		container.addView(rv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return rv;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The page object returned by instantiateItem is the RecyclerView itself, which is why it
		// is cast back and removed here.
		RecyclerView rv = (RecyclerView) object;
		container.removeView(rv);
	}
	
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
