/*
 * Hosts a ViewPager, found in this fragment's own view tree after the view is created, and fills
 * it with child fragments and titles through a state-saving pager adapter. onFragmentStarted fires
 * on the first onResume. setFragments must come after a ViewPager is known. onDestroyView empties
 * the adapter's list so the pager drops its pages.
 */
package com.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**用于管理ViewPager并含有懒加载功能*/
public abstract  class ViewPagerFragment extends Fragment {
	protected ViewPager mViewPager;
	/**
	 * Nothing in this class resets it, so onFragmentStarted runs once per instance.
	 */
	protected boolean isStarted=false;
	protected Context context;
	protected MyFragmentAdapter mAdapter;

	@Override
	public void onResume() {
		super.onResume();
		if(!isStarted){
			isStarted=true;
			onFragmentStarted();
		}
	}
	
	@Override
	public void onDestroyView() {
		if(mAdapter!=null){
			// This clears the very list passed to setFragments, which the caller also holds,
			// because the adapter stores the reference rather than a copy.
			mAdapter.destory();//通知当前页面已经不是有效的页面
		}
		super.onDestroyView();
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=getContext();
	}
	
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A ViewPager found here becomes mViewPager; if none is found, one set earlier through
		// setViewPager is kept.
		findViewPager((ViewGroup) view);
	}

	/**查找布局中的ViewPager控件*/
	protected View findViewPager(ViewGroup viewGroup){
		View view=null;
		int childs=viewGroup.getChildCount();
		// The search is depth-first in child order, so the first ViewPager reached wins even if a
		// later subtree holds another.
		for(int i=0;i<childs;i++){
			view=viewGroup.getChildAt(i);
			if(ViewPager.class.isInstance(view)){//查找到ViewPager
				mViewPager=(ViewPager)view;
				return view;
			}else if(ViewGroup.class.isInstance(view)){
				View found=findViewPager((ViewGroup)view);
				if(found!=null){
					mViewPager=(ViewPager)found;
					return found;
				}
			}
		}
		
		return null;
	}

	/**这里获取ViewPager*/
	public ViewPager getViewPager() {
		return mViewPager;
	}

	/**
	 * 设置ViewPager.
	 * @param mViewPager
	 */
	public void setViewPager(ViewPager mViewPager) {
		this.mViewPager = mViewPager;
	}
	
	/**
	 * The first call creates the adapter and needs a ViewPager that was already found or set.
	 * Later calls swap the lists and set the adapter on the ViewPager again when it is not attached.
	 */
	public void setFragments(List<Fragment> fragments,List<CharSequence> titles){
		if (mAdapter == null) {
			mAdapter = new MyFragmentAdapter(getChildFragmentManager(),fragments,titles);
			// The child fragment manager ties the pages' lifecycle to this fragment.
			getViewPager().setAdapter(mAdapter);
		} else {
			mAdapter.setData(fragments,titles);
			if (getViewPager().getAdapter() != mAdapter) {
				getViewPager().setAdapter(mAdapter);
			}
		}
	}
	/**当前窗体已经准备好了*/
	protected abstract void onFragmentStarted();

	static class MyFragmentAdapter extends  FragmentStatePagerAdapter{
        List<Fragment> fragments;
        List<CharSequence> titles;
		
		public MyFragmentAdapter(FragmentManager fm,List<Fragment> fragments,List<CharSequence> titles) {
			super(fm);
			this.fragments=fragments;
			this.titles=titles;
		}
		
		public void setData(List<Fragment> fragments,List<CharSequence> titles){
			this.fragments=fragments;
			this.titles=titles;
			notifyDataSetChanged();
		}
		void destory(){
			if(fragments!=null){
				fragments.clear();
				notifyDataSetChanged();
			}
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getItemPosition(@NonNull Object object) {
			// POSITION_NONE makes every notifyDataSetChanged drop and re-create all pages, so
			// swapped or cleared lists take effect at once.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return fragments==null?0:fragments.size();
		}
		
		@Nullable
		@Override
		public CharSequence getPageTitle(int position) {
			// Without titles each page is named by its index, such as "Index_2"; a title list that
			// is given needs at least as many entries as there are pages.
			return titles==null?"Index_"+position:titles.get(position);
		}
	}
}
