/*
 * Lets the user choose which recommended sites to show, on a four-column grid of the non-system
 * items in CacheStatic. It works on local lists: mDefList holds the chosen items, and each item's
 * selected flag mirrors whether it is in that list. Tapping an item toggles both. Saving hands
 * mDefList to CacheStatic.updateCustomRecomment, sets result 1 and finishes. The toolbar back
 * button instead asks whether to save.
 */
package com.belnenex.newbw.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.base.activity.BaseActivity;
import com.base.drawable.RoundDrawable;
import com.base.svg.SvgUtils;
import com.base.utils.ResourceUtil;
import com.base.utils.SizeUtils;
import com.base.views.actionbar.CommonToolBar;
import com.base.views.dialog.SimpleViewDelegate;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.dialog.CommonDialogFragment;
import com.belnenex.browser.R;
import com.belnenex.newbw.adapter.RecommendAdapter;
import com.belnenex.newbw.adapter.RecommendAdapter1;
import com.belnenex.newbw.config.CacheStatic;

import java.util.ArrayList;
import java.util.List;

public class EditRecommentActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerview;
    private RecommendAdapter1 mRecommendAdapter;
    private List<RecommendAdapter.RecommentItem> mDataList = new ArrayList<>();
    /**
     * Starts as the current custom list and is the list that submit saves.
     */
    private List<RecommendAdapter.RecommentItem> mDefList = new ArrayList<>();//保存 用户自定义的条目
    private RoundDrawable placeDrawable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_quick_web);

        placeDrawable = new RoundDrawable(ResourceUtil.getDimension(mContext, R.dimen.quick_entry_logo_size),
                ResourceUtil.getColorAccent(this));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        CommonToolBar toolBar = new CommonToolBar(this);
        toolBar.setTitle("添加网址");

        SvgUtils.setImageSvgDrawable(this, toolBar.getIcBack(), R.raw.icon_back, 0, 0, SizeUtils.dip2px(this, 18), SizeUtils.dip2px(this, 18));
        toolBar.setInterceptBackPress(new CommonToolBar.InterceptBackPress() {
            @Override
            public boolean intercept() {
                alertOnExit();
                // Returning true consumes the back press, so the page closes only through the
                // dialog.
                return true;
            }
        });
        setActionBarCustomView(toolBar);
        // addAll copies references, so the flags set below land on the same item objects that the
        // cache lists hold.
        mDataList.addAll(CacheStatic.noSysRecommentList);
        mDefList.addAll(CacheStatic.customRecommentList);

        // contains relies on the item's equals; items already in the custom list start out
        // selected.
        for (RecommendAdapter.RecommentItem item : mDataList) {
            if (mDefList.contains(item)) {
                item.setSel(true);
            } else {
                item.setSel(false);
            }
        }

        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        // 设置没有Item 更新动画
        ((DefaultItemAnimator) recyclerview.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerview.setLayoutManager(new GridLayoutManager(mContext, 4));
        mRecommendAdapter = new RecommendAdapter1(mDataList, mContext, true);
        recyclerview.setAdapter(mRecommendAdapter);

        mRecommendAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                RecommendAdapter.RecommentItem ri = mRecommendAdapter.getItem(position);
                // The list change reads the flag before it is flipped, which keeps membership and
                // flag in step: a selected item is removed and then shown unselected.
                if (ri.isSel()) {
                    mDefList.remove(ri);
                } else {
                    mDefList.add(ri);
                }
                ri.setSel(!ri.isSel());
                mRecommendAdapter.refreshNotifyItemChanged(position);

            }
        });

        findViewById(R.id.submit).setOnClickListener(this);
    }

    void alertOnExit() {
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        // The negative button leaves without saving; the positive one runs submit, which saves and
        // finishes.
        builder.setTitle("确认退出").setMessage("是否放弃修改?")
                .setNegativeText("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setPositiveText("保存并退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submit();
            }
        }).setViewDelegate(new SimpleViewDelegate());
        showMyDialogFragment(builder.create(), "quit");
    }

    private void submit() {
        CacheStatic.updateCustomRecomment(mContext, mDefList);
        // Result 1 is set only on this save path; leaving without saving keeps the default
        // cancelled result.
        setResult(1);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The submit button saves at once, without the confirmation dialog.
        if (v.getId() == R.id.submit) {
            submit();
        }
    }
}
