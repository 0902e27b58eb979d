package com.belnenex.browser.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;

import com.base.activity.BaseActivity;
import com.base.svg.SvgUtils;
import com.base.utils.SizeUtils;
import com.base.views.actionbar.CommonToolBar;
import com.belnenex.browser.R;

/**
 * This screen shows the user agreement page, in the same way YsxyActivity shows the privacy
 * policy: the support toolbar as the action bar with a custom view for the title and back icon.
 */
public class AgreementActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        CommonToolBar commonToolBar = new CommonToolBar(this);
        commonToolBar.setTitle("用户协议");
        SvgUtils.setImageSvgDrawable(this, commonToolBar.getIcBack(), R.raw.icon_back, 0, 0,
                SizeUtils.dip2px(this, 18), SizeUtils.dip2px(this, 18));

        setActionBarCustomView(commonToolBar);
    }
}
