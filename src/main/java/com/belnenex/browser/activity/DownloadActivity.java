/*
 * Shows downloads as two pages of a ViewPager, the first page a DownLoadFragment2 built with false
 * and the second one built with true, under a toolbar whose two-title header acts as the tab
 * strip. onCreate installs the toolbar and hands a CommonToolBar to setActionBarCustomView, and
 * onSetActionBarCustomView turns that toolbar's cover view into the header. The pages and their
 * titles come from createFragments and createTitles, and the pager is looked up by findViewPager.
 * Header taps switch pages, and a page-change listener restyles the header, so both stay in step.
 */
package com.belnenex.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.base.activity.ViewPagerActivity;
import com.base.drawable.RoundDrawable;
import com.base.svg.SvgUtils;
import com.base.utils.ResourceUtil;
import com.base.utils.SizeUtils;
import com.base.views.actionbar.CommonToolBar;
import com.belnenex.browser.R;
import com.belnenex.browser.fragment.DownLoadFragment2;

import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends ViewPagerActivity {


    /**
     * Starts the screen from any Context; no extras are passed, so both pages always open with the
     * same setup.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, DownloadActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected boolean isLightStatus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        CommonToolBar commonToolBar = new CommonToolBar(this);
        setActionBarCustomView(commonToolBar);
    }


    View doubleTitleView;
    Drawable lineDrawable;

    @Override
    protected void onSetActionBarCustomView(View customView) {
        super.onSetActionBarCustomView(customView);
        // One accent-coloured drawable is kept in a field so the page listener can move the same
        // instance between line_1 and line_2.
        lineDrawable = new RoundDrawable(-1, ResourceUtil.getColorAccent(mContext));
        CommonToolBar commonToolBar = (CommonToolBar) customView;
        SvgUtils.setImageSvgDrawable(mContext, commonToolBar.getIcBack(), R.raw.icon_back, 0, 0, SizeUtils.dip2px(mContext, 18), SizeUtils.dip2px(mContext, 18));
        // Inflating with a null parent means the root's layout params from XML are not applied
        // until setCoverView attaches it.
        doubleTitleView = LayoutInflater.from(this).inflate(R.layout.top_bar_double_title, null);
        ((TextView) doubleTitleView.findViewById(R.id.tv_title_1)).setText("下载");
        ((TextView) doubleTitleView.findViewById(R.id.tv_title_2)).setText("完成");
        commonToolBar.setCoverView(doubleTitleView);
        // The first tab is underlined by hand because ViewPager does not call onPageSelected for
        // the page it starts on.
        doubleTitleView.findViewById(R.id.line_1).setBackground(lineDrawable);
        doubleTitleView.findViewById(R.id.title_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps without a smooth scroll; the page listener below still fires and restyles
                // the header.
                getViewPager().setCurrentItem(0, false);
            }
        });
        doubleTitleView.findViewById(R.id.title_two).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getViewPager().setCurrentItem(1, false);
            }
        });
        // This registration looks the pager up again through findViewById rather than reusing
        // getViewPager.
        findViewPager().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The selected tab gets the underline and dark text (0xff333333); the other loses
                // its underline and turns grey (0xffB8B8B8). A tap on a header tab comes here too.
                boolean first = position == 0;
                doubleTitleView.findViewById(R.id.line_1).setBackground(first ? lineDrawable : null);
                doubleTitleView.findViewById(R.id.line_2).setBackground(first ? null : lineDrawable);
                ((TextView) doubleTitleView.findViewById(R.id.tv_title_1)).setTextColor(first ? 0xff333333 : 0xffB8B8B8);
                ((TextView) doubleTitleView.findViewById(R.id.tv_title_2)).setTextColor(first ? 0xffB8B8B8 : 0xff333333);
            }
        });
    }

    @Override
    protected ViewPager findViewPager() {
        return (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    protected List<Fragment> createFragments() {
        List<Fragment> list = new ArrayList<>(2);
        // List order sets page indices: index 0 is the one title_one selects and index 1 the one
        // title_two selects, matching the order in createTitles.
        list.add(DownLoadFragment2.newInstance(false));
        list.add(DownLoadFragment2.newInstance(true));
        return list;
    }

    @Override
    protected List<CharSequence> createTitles() {
        List<CharSequence> list = new ArrayList<>(2);
        list.add("下载");
        list.add("完成");
        return list;
    }
}
