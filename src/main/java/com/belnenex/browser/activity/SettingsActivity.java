/*
 * Settings screen with two SettingFragment pages (indexes 0 and 1) titled "隐私" and "高级" in a
 * ViewPager. Swiping between the pages is turned off. A CommonToolBar titled "设置" replaces the
 * action bar, and onSetActionBarCustomView sets its back icon.
 */
package com.belnenex.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.base.activity.ViewPagerActivity;
import com.base.svg.SvgUtils;
import com.base.utils.SizeUtils;
import com.base.views.NoScrollViewPager;
import com.base.views.actionbar.CommonToolBar;
import com.belnenex.browser.R;
import com.belnenex.browser.fragment.SettingFragment;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends ViewPagerActivity {
    public static void start(Context context) {
        Intent starter = new Intent(context, SettingsActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected boolean isLightStatus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((NoScrollViewPager) findViewPager()).setNoScroll(true);

        CommonToolBar commonToolBar = new CommonToolBar(this);
        commonToolBar.setTitle("设置");
        setActionBarCustomView(commonToolBar);
    }

    @Override
    protected void onSetActionBarCustomView(View customView) {
        super.onSetActionBarCustomView(customView);
        CommonToolBar commonToolBar = (CommonToolBar) customView;
        SvgUtils.setImageSvgDrawable(mContext, commonToolBar.getIcBack(), R.raw.icon_back, 0, 0, SizeUtils.dip2px(mContext, 18), SizeUtils.dip2px(mContext, 18));
    }


    @Override
    protected ViewPager findViewPager() {
        return (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    protected List<Fragment> createFragments() {
        // The list returned here and the one from createTitles each hold two entries in matching
        // order: index 0 is privacy and index 1 is advanced.
        List<Fragment> list = new ArrayList<>(2);
        list.add(SettingFragment.newInstance(0));
        list.add(SettingFragment.newInstance(1));
        return list;
    }

    @Override
    protected List<CharSequence> createTitles() {
        List<CharSequence> list = new ArrayList<>(2);
        list.add("隐私");
        list.add("高级");
        return list;
    }

}
