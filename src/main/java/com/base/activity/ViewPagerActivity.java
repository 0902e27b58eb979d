/*
 * Base class for activities built around a ViewPager. In onPostCreate, after the layout exists, it
 * asks the subclass for the pager, the fragments and the titles, then builds the adapter and
 * attaches it. The order matters: findViewPager runs first so it can look up views, and
 * createPagerAdapter receives the lists that were just created. The default adapter is a
 * FragmentStatePagerAdapter over those same lists. destoryViewPager empties that adapter and
 * removes every fragment from the support manager.
 */
package com.base.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

public abstract class ViewPagerActivity extends BaseActivity {

    protected ViewPager viewPager;
    protected PagerAdapter mAdapter;
    protected List<Fragment> fragmentList;
    protected List<CharSequence> titles;

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // findViewPager must return a pager, because setAdapter is called on it directly.
        initViewPager();
        fragmentList = createFragments();
        titles = createTitles();
        mAdapter = createPagerAdapter(fragmentList, titles);
        getViewPager().setAdapter(mAdapter);
    }

    public PagerAdapter getAdapter(){
        return mAdapter;
    }

    /**获取ViewPager*/
    public ViewPager getViewPager(){
        return viewPager;
    }

    /**获取fragments*/
    public List<Fragment> getFragmentList(){
        return fragmentList;
    }

    /**获取titles*/
    public List<CharSequence> getTitles(){
        return titles;
    }

    /**
     * Keeps references to the lists it is given, so edits to them show up as page changes after
     * notifyDataSetChanged.
     */
    static class MyFragmentAdapter extends FragmentStatePagerAdapter {

        List<Fragment> fragments;
        List<CharSequence> titles;

        public MyFragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<CharSequence> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        void destory(){
            if(fragments != null){
                // With the default createPagerAdapter this is the activity's own fragmentList, so
                // the activity sees an empty list too.
                fragments.clear();
                notifyDataSetChanged();
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        @Nullable
        public CharSequence getPageTitle(int position) {
            // A null titles list gives "Index_" plus the position, for example Index_2. A non-null
            // list must have an entry for every position.
            return titles == null ? "Index_"+position : titles.get(position);
        }

    }

    /**创建PagerAdapter*/
    protected PagerAdapter createPagerAdapter(List<Fragment> fragments, List<CharSequence> titles){
        return new MyFragmentAdapter(getSupportFragmentManager(), fragments, titles);
    }

    protected abstract List<Fragment> createFragments();

    protected abstract List<CharSequence> createTitles();

    protected abstract ViewPager findViewPager();

    /**销毁viewPager*/
    protected void destoryViewPager(){
        // Only the default adapter type is emptied. Every fragment now in the support manager is
        // then removed, including ones that are not pages, with a commit that still runs after the
        // state is saved.
        if(MyFragmentAdapter.class.isInstance(mAdapter)){
            ((MyFragmentAdapter)mAdapter).destory();
        }
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> list = fm.getFragments();
        if(list != null && list.size() > 0){
            FragmentTransaction ft = fm.beginTransaction();
            for(int i=0; i<list.size(); i++){
                ft.remove(list.get(i));
            }
            ft.commitAllowingStateLoss();
        }
    }

    protected void initViewPager(){
        viewPager = findViewPager();
    }

}
