/*
 * Builds a settings screen whose rows depend on the "index" argument and sends each row tap, by
 * item id, to a dialog, popup, activity, local broadcast or cache clear. onViewCreated must run
 * before setStart, because setStart fills the adapter created there and builds the bookmark popup
 * that clickSetting shows. The two 14dp check drawables made in onViewCreated are shared by the
 * search-engine and clear-all dialogs. updateHelper is created with the view, drives the update
 * check and version dialog, and is released in onDestroy. The clear-all choices are saved in
 * AppSettings as a comma-separated string of six 0/1 flags.
 */
package com.belnenex.browser.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.PictureDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.base.drawable.CustomDrawable;
import com.base.drawable.DrawableBuilder;
import com.base.drawable.RoundDrawable;
import com.base.fragment.BaseFragment;
import com.base.svg.SvgUtils;
import com.base.utils.DeviceUtils;
import com.base.utils.ResourceUtil;
import com.base.utils.SizeUtils;
import com.base.utils.ToastUtils;
import com.base.utils.UMengUtils;
import com.base.views.ShortLabel;
import com.base.views.dialog.RvViewDelegate;
import com.base.views.dialog.SimpleViewDelegate;
import com.bumptech.glide.Glide;
import com.common.dialog.CommonDialogFragment;
import com.common.dialog.DialogViewDelegate;
import com.common.dialog.IDialog;
import com.common.popup.BasePopup;
import com.common.popup.ListPopup;
import com.common.update.UpdateHelper;
import com.common.update.Version;
import com.just.agentweb.AgentWebUtils;
import com.zenretec.listhelper.view.adapter.RvCommonAdapter;
import com.belnenex.browser.BuildConfig;
import com.belnenex.browser.MyApplication;
import com.belnenex.browser.R;
import com.belnenex.browser.activity.BrowserFeedActivity;
import com.belnenex.browser.activity.AgreementActivity;
import com.belnenex.browser.activity.YsxyActivity;
import com.belnenex.browser.ctrl.AppSettings;
import com.belnenex.browser.ctrl.Constants;
import com.belnenex.browser.ctrl.SettingItem;

import java.util.ArrayList;
import java.util.List;

public class SettingFragment extends BaseFragment {

    RecyclerView recyclerView;
    RvCommonAdapter<SettingItem> adapter;
    UpdateHelper updateHelper;
    /**
     * Read from the "index" argument in onInit; 0 selects the full list with debug toggles, and
     * any other value selects the short list.
     */
    int type;
    /**
     * Unchecked icon, drawn in grey tones; used by bindHolder in both list dialogs.
     */
    PictureDrawable normalPic;
    /**
     * Checked icon, filled with the theme accent color; swapped in for normalPic when a dialog row
     * is selected.
     */
    PictureDrawable selectedPic;

    /**
     * The index is stored under the "index" key, which onInit reads back into type.
     */
    public static SettingFragment newInstance(int index) {
        Bundle args = new Bundle();
        args.putInt("index",index);
        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onInit() {
        super.onInit();
        Bundle argument=getArguments();
        // Without arguments type keeps its default of 0, so the full settings list is shown.
        if(argument!=null){
            type=argument.getInt("index",0);
        }
        setLazyLoad(false);
    }

    @Override
    protected int createViewLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both icons are made 14dp square, so rows look the same whichever icon is set.
        normalPic= SvgUtils.getSvgDrawable(mContext,R.raw.btn_choose_normal, Color.rgb(247,247,247),0xffdedede, SizeUtils.dip2px(mContext,14),SizeUtils.dip2px(mContext,14));
        selectedPic= SvgUtils.getSvgDrawable(mContext,R.raw.btn_choose_selected, Color.rgb(62,126,255),ResourceUtil.getColorAccent(mContext),SizeUtils.dip2px(mContext,14),SizeUtils.dip2px(mContext,14));
        recyclerView=view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Row labels are worked out again at bind time rather than stored, so notifyDataSetChanged
        // after a toggle shows the new state without rebuilding the list.
        adapter = new RvCommonAdapter<SettingItem>(((Activity) mContext), recyclerView, R.layout.item_setting) {
            @Override
            public void onBindViewHolderAbs(RecyclerView.ViewHolder holder, int position, int viewType) {
               SettingItem item=getItem(position);
                BaseViewHolder vh=(BaseViewHolder)holder;
                vh.findText(R.id.text).setText(item.getTitle());
                // The about row is matched by title rather than id, and its subtitle shows the
                // version name read at bind time instead of the item's own subtitle.
                if("关于".equals(item.getTitle())){
                    vh.findText(R.id.sub_text).setText("版本: v"+ UMengUtils.getVersionName(mContext));
                }else {
                    vh.findText(R.id.sub_text).setText(item.getSubTitle());
                }
                // contains() matches the script row whichever of its two titles it was built with,
                // and the label then follows the current stored flag.
                if(item.getTitle().contains("内置脚本")) {
                    if(AppSettings.isScriptEnable(mContext)){
                        vh.findText(R.id.text).setText("关闭内置脚本");
                    }else {
                        vh.findText(R.id.text).setText("开启内置脚本");
                    }
                }
                // The X5 row is matched by id, and its label likewise follows the stored flag at
                // bind time.
                if("debug_x5".equals(item.getId())) {
                    if(AppSettings.isX5Enable(mContext)){
                        vh.findText(R.id.text).setText("关闭X5");
                    }else {
                        vh.findText(R.id.text).setText("开启X5");
                    }
                }
            }
        };
        adapter.setOnItemClickListener(new RvCommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Resolves the tapped position to its SettingItem and hands the row view along so
                // clickSetting can place the bookmark popup next to it.
                SettingItem item=adapter.getItem(position);
                clickSetting(view,item);
            }
        });
        recyclerView.setAdapter(adapter);

        // 检查更新
        updateHelper = new UpdateHelper((Activity) mContext);
        // Results of checkVersion, started from the check_update row, come back through this
        // listener; the three callbacks that show a dialog or toast return true, and the progress
        // callback returns false.
        updateHelper.setMainActivity(BrowserFeedActivity.class)
                .setVersionListener(new UpdateHelper.VersionListener() {
                    @Override
                    public boolean onGetNewestVersion(Version version, boolean isNewestVersion) {
                        // When the helper reports isNewestVersion as true, the update dialog is
                        // shown with a message chosen by version.forceUpdate; otherwise a toast
                        // says the installed version is current.
                        if(isNewestVersion){
                            showVersionDialog("更新提示",version.forceUpdate ?"必须更新到最新版本才能继续使用":"发现新版本, 立即更新?",version.messages);
                        }else {
                            ToastUtils.custom(mContext,"当前版本已是最新");
                        }
                        return true;
                    }

                    @Override
                    public boolean onDownLoadApkProgress(int progress) {
                        return false;
                    }

                    @Override
                    public boolean onGetVersionFailure(String msg) {
                        // A null or empty failure message is replaced with a generic network error
                        // text so the toast is never blank.
                        if(TextUtils.isEmpty(msg)) {
                            msg = "网络请求异常!";
                        }
                        ToastUtils.custom(mContext,msg);
                        return true;
                    }
                });
    }

    @Override
    protected void setStart() {
        // A new list is built on each call and setData replaces the adapter's rows, so calling
        // this again does not add duplicates.
        List<SettingItem> list=new ArrayList<>();
        // Type 0 gives nine rows, or eleven in debug builds with the script and X5 toggles; any
        // other type gives six rows.
        if(type==0) {
            list.add(new SettingItem("bookmark_manager", "书签备份和管理"));
            list.add(new SettingItem("clear_all", "一键清理数据"));
            list.add(new SettingItem("search_engine", "搜索引擎"));
            list.add(new SettingItem("restore_pref", "一键恢复默认设置"));
            list.add(new SettingItem("check_update", "检测更新"));
            list.add(new SettingItem("about_us", "关于"));
            list.add(new SettingItem("agreement", "用户协议"));
            list.add(new SettingItem("yszc", "隐私政策"));
            list.add(new SettingItem("feedback", "意见反馈","官方Q群: 123456789"));
            if(BuildConfig.isDebug) {
                // The debug titles reflect the flags at build time; after that the adapter's bind
                // code keeps them current.
                if (AppSettings.isScriptEnable(mContext)) {
                    list.add(new SettingItem("debug_script", "关闭内置脚本"));
                } else {
                    list.add(new SettingItem("debug_script", "开启内置脚本"));
                }
            }
            if(BuildConfig.isDebug) {
                if (AppSettings.isX5Enable(mContext)) {
                    list.add(new SettingItem("debug_x5", "关闭X5"));
                } else {
                    list.add(new SettingItem("debug_x5", "开启X5"));
                }
            }
        }else {
            // The short list's feedback row has no subtitle, unlike the one in the full list.
            list.add(new SettingItem("restore_pref", "一键恢复默认设置"));
            list.add(new SettingItem("check_update", "检测更新"));
            list.add(new SettingItem("about_us", "关于"));
            list.add(new SettingItem("agreement", "用户协议"));
            list.add(new SettingItem("yszc", "隐私政策"));
            list.add(new SettingItem("feedback", "意见反馈"));
        }
        adapter.setData(list);
        // The popup is built after the rows exist, so bookmarkPop is set before any
        // bookmark_manager tap can reach clickSetting.
        initPop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // updateHelper is null if the view was never created, so the release call is guarded.
        if(updateHelper!=null){
            updateHelper.onDestory();
        }
    }

    /**
     * Set again on each setStart call; clickSetting shows it for the bookmark_manager row.
     */
    private ListPopup bookmarkPop;
    private void initPop() {
        List<String> list=new ArrayList<>();
        // The popup's only entry is the clear-bookmarks action.
        list.add("清空书签");
        bookmarkPop=ListPopup.create().setContext(mContext).setContentView(R.layout.popup_list).setLayoutId(R.layout.item_popup_text).setData(list)
                .setWidth(SizeUtils.dip2px(mContext, 100)).setFocusAndOutsideEnable(true);
        bookmarkPop.setOnItemClickListener(new ListPopup.OnPopupItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, String text) {
                if("导入书签".equals(text)){
                    Toast.makeText(mContext,"开发中",Toast.LENGTH_SHORT).show();
                }else if("导出书签".equals(text)){
                    Toast.makeText(mContext,"开发中",Toast.LENGTH_SHORT).show();
                }else if("清空书签".equals(text)){
                    // Bookmarks are cleared on the calling thread, so the toast appears only after
                    // clearBookmark returns.
                    MyApplication.getInstances(mContext).getStorageManager(mContext).clearBookmark();
                    ToastUtils.custom(mContext,"已清空");
                }
            }
        });
        bookmarkPop.apply();
        bookmarkPop.setOnRealWHAlreadyListener(new BasePopup.OnRealWHAlreadyListener() {
            @Override
            public void onRealWHAlready(BasePopup basePopup, int realW, int realH, int anchorW, int anchorH) {
                // Once the popup's real width is known, it is moved left by half the spare screen
                // width less 30dp; e.g. a 1080px screen, a 300px popup and a density of 3 give x =
                // (1080-300)/2 - 90 = 300, so the offset is -300.
                int x=(getResources().getDisplayMetrics().widthPixels-realW)/2 - SizeUtils.dip2px(mContext,30);
                bookmarkPop.setOffsetX(-x);
            }
        });
    }

    /**
     * Checks each id in turn and the first match wins; the script row is matched by title, and
     * rows with no branch, such as about_us, do nothing when tapped.
     */
    void clickSetting(View view,SettingItem item){
        String id=item.getId();
        if("clear_all".equals(id)){
            showClearAllDialog();
        }else if("search_engine".equals(id)){
            showSearchEngineDialog();
        }else if("clear_history".equals(id)){
            // The clearCache flags are positional: history, search, form, cookie, page cache,
            // session.
            clearCache(true,false,false,false,false,false);
        }else if("clear_search".equals(id)){
            clearCache(false,true,false,false,false,false);
        }else if("clear_cookie".equals(id)){
            clearCache(false,false, true,true, false,true);
        }else if("clear_session".equals(id)){
            clearCache(false,false, true,true, false,true);
        }else if("bookmark_manager".equals(id)){
            // The popup is placed at the screen's centre minus half of its 100dp width; e.g.
            // 1080px at density 3 gives x = 540 - 150 = 390, with y set to the tapped row's top in
            // the window.
            int width= DeviceUtils.getScreenWidth(mContext);
            int[] location=new int[2];
            view.getLocationInWindow(location);
            bookmarkPop.showEverywhere(recyclerView,width/2-SizeUtils.dip2px(mContext,100)/2,location[1]);
        }else if("feedback".equals(id)){
            // The broadcast goes through LocalBroadcastManager, so only receivers registered in
            // this process get it, and the host activity is finished right after sending.
            Intent intent=new Intent("action.open.qq");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            ((Activity)mContext).finish();
        }else if("check_update".equals(id)){
            updateHelper.checkVersion("https://browser.example/api/Version/getNowVersion",true);
        }else if("restore_pref".equals(id)){
            // Asks for confirmation first; AppSettings.oneKeyReset runs only on the positive
            // button, after the base handler.
            CommonDialogFragment.Builder builder=new CommonDialogFragment.Builder()
                    .setLayout(R.layout.dlg_simple)
                    .setTitle("设置")
                    .setMessage("是否恢复默认设置?")
                    .setTransparentBackground()
                    .setViewDelegate(new SimpleViewDelegate(){
                        @Override
                        public void onPositiveButtonClick() {
                            super.onPositiveButtonClick();
                            AppSettings.oneKeyReset(mContext);
                        }
                    });
            CommonDialogFragment dialog=builder.create();
            showMyDialogFragment(dialog,"restore_pref");
        }else if(item.getTitle().contains("内置脚本")) {
            // Debug toggles act only in debug builds; the stored flag is flipped and
            // notifyDataSetChanged makes the bind code re-read it for the label.
            if(BuildConfig.isDebug) {
                AppSettings.setScriptEnable(mContext, !AppSettings.isScriptEnable(mContext));
                adapter.notifyDataSetChanged();
            }
        }else if("debug_x5".equals(item.getId())) {
            if(BuildConfig.isDebug) {
                AppSettings.setX5Enable(mContext, !AppSettings.isX5Enable(mContext));
                adapter.notifyDataSetChanged();
            }
        }else if("agreement".equals(item.getId())){
            startActivity(new Intent(mContext, AgreementActivity.class));
        }else if("yszc".equals(item.getId())){
            startActivity(new Intent(mContext, YsxyActivity.class));
        }
    }

    /**
     * Shows the search engines as a two-column grid built from Constants.SEARCH_ENGINE, with the
     * stored engine checked at first; the positive button saves the checked index. The delegate is
     * built with true, unlike the clear-all one.
     */
    void showSearchEngineDialog() {
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        DialogFragment dialog = builder
                .setView(LayoutInflater.from(mContext).inflate(R.layout.dlg_settings_clear_all, null))
                .setFullWidth(true, "#00000000")
                .setViewDelegate(new RvViewDelegate<String>(mContext, true) {
                    @Override
                    public void bind(IDialog dialog, View view) {
                        super.bind(dialog, view);
                        findTextView(R.id.title).setText("搜索引擎");
                        ((ViewGroup) view).getChildAt(0).setBackground(new RoundDrawable(SizeUtils.dip2px(mContext, 10), Color.WHITE));
                    }

                    @Override
                    protected int getDefaultChecked() {
                        // The stored index must line up with row positions, which createData keeps
                        // equal to indexes into SEARCH_ENGINE.
                        return AppSettings.getSelectedSearchEngine(mContext);
                    }

                    @Override
                    protected RecyclerView findRecyclerView(View view) {
                        return view.findViewById(R.id.recyclerview);
                    }

                    @Override
                    protected RecyclerView.LayoutManager createLayoutManager() {
                        return new GridLayoutManager(mContext, 2);
                    }

                    @Override
                    protected List<String> createData() {
                        // Each row takes column 0 of one SEARCH_ENGINE entry, in array order, so
                        // position i stands for engine i.
                        String[][] engine= Constants.SEARCH_ENGINE;
                        List<String> list=new ArrayList<>(engine.length);
                        for(int i=0;i<engine.length;i++){
                            list.add(engine[i][0]);
                        }
                        return list;
                    }

                    @Override
                    protected int getItemLayout() {
                        return R.layout.item_clear_obj;
                    }

                    @Override
                    protected void bindHolder(RvCommonAdapter<String> adapter, RecyclerView.ViewHolder holder, int position, int viewType) {
                        String str = adapter.getItem(position);
                        RvCommonAdapter.BaseViewHolder vh = (RvCommonAdapter.BaseViewHolder) holder;
                        ShortLabel label = (ShortLabel) vh.findText(R.id.text);
                        label.setText("360搜索");
                        label.setHint(str);
                        ImageView ivSelect = vh.findImage(R.id.icon_select);
                        // The icon is picked from the two shared drawables by the delegate's
                        // current selection state for this position.
                        if (isSelected(position)) {
                            SvgUtils.setImageSvgDrawable(ivSelect, selectedPic);
                        } else {
                            SvgUtils.setImageSvgDrawable(ivSelect, normalPic);
                        }
                    }

                    @Override
                    public void initialization() {
                    }

                    @Override
                    public int getPositiveButton() {
                        return R.id.btn_ok;
                    }

                    @Override
                    public int getNegativeButtonId() {
                        return R.id.btn_cancel;
                    }

                    @Override
                    public void onPositiveButtonClick() {
                        // The checked position is saved directly as the engine index, which the
                        // array ordering makes valid.
                        int index = getChecked();
                        AppSettings.setSearchEngine(mContext, index);
                    }
                }).create();
        showMyDialogFragment(dialog, "search");
    }

    /**
     * Shows six kinds of browsing data as a two-column grid of checkable rows, restored from and
     * saved to AppSettings, then clears whatever is checked when confirmed.
     */
    void showClearAllDialog() {
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        DialogFragment dialog = builder
                .setView(LayoutInflater.from(mContext).inflate(R.layout.dlg_settings_clear_all, null))
                .setFullWidth(true, "#00000000")
                .setViewDelegate(new RvViewDelegate<String>(mContext) {
                    @Override
                    public void bind(IDialog dialog, View view) {
                        super.bind(dialog, view);
                        ((ViewGroup) view).getChildAt(0).setBackground(new RoundDrawable(SizeUtils.dip2px(mContext, 10), Color.WHITE));
                    }
                    @Override
                    protected void initSelected(int[] selected, boolean isRadio) {
                        // The stored string holds six comma-separated values in createData's
                        // order, written by onPositiveButtonClick below; e.g. "1,0,0,1,0,0" fills
                        // selected with 1 for history and cookie and 0 elsewhere.
                        String[] spl=AppSettings.getClearCacheSelected(mContext).split(",");
                        selected[0] = Integer.valueOf(spl[0]);
                        selected[1] = Integer.valueOf(spl[1]);
                        selected[2] = Integer.valueOf(spl[2]);
                        selected[3] = Integer.valueOf(spl[3]);
                        selected[4] = Integer.valueOf(spl[4]);
                        selected[5] = Integer.valueOf(spl[5]);
                    }

                    @Override
                    protected RecyclerView findRecyclerView(View view) {
                        return view.findViewById(R.id.recyclerview);
                    }

                    @Override
                    protected RecyclerView.LayoutManager createLayoutManager() {
                        return new GridLayoutManager(mContext, 2);
                    }

                    @Override
                    protected List<String> createData() {
                        // Order matters: positions 0 to 5 are read back as history, search, form,
                        // cookie, page cache and session by initSelected and
                        // onPositiveButtonClick.
                        List<String> list = new ArrayList<>(6);
                        list.add("历史记录");
                        list.add("搜索记录");
                        list.add("表单数据");
                        list.add("Cookie");
                        list.add("页面缓存");
                        list.add("Session");
                        return list;
                    }

                    @Override
                    protected int getItemLayout() {
                        return R.layout.item_clear_obj;
                    }

                    @Override
                    protected void bindHolder(RvCommonAdapter<String> adapter, RecyclerView.ViewHolder holder, int position, int viewType) {
                        String str=adapter.getItem(position);
                        RvCommonAdapter.BaseViewHolder vh=(RvCommonAdapter.BaseViewHolder) holder;
                        ShortLabel label= (ShortLabel)vh.findText(R.id.text);
                        label.setText("历史记录");
                        label.setHint(str);
                        ImageView ivSelect=vh.findImage(R.id.icon_select);
                        // Rows show the checked icon only while selected, so tapping a row and
                        // rebinding it swaps the icon.
                        if(isSelected(position)){
                            SvgUtils.setImageSvgDrawable(ivSelect,selectedPic);
                        }else {
                            SvgUtils.setImageSvgDrawable(ivSelect,normalPic);
                        }
                    }

                    @Override
                    public void initialization() {
                    }

                    @Override
                    public int getPositiveButton() {
                        return R.id.btn_ok;
                    }

                    @Override
                    public int getNegativeButtonId() {
                        return R.id.btn_cancel;
                    }

                    @Override
                    public void onPositiveButtonClick() {
                        // With history and cookie checked, the string "1,0,0,1,0,0" is saved and
                        // clearCache(true, false, false, true, false, false) runs.
                        boolean clearHistory=isSelected(0);
                        boolean clearSearch=isSelected(1);
                        boolean clearForm=isSelected(2);
                        boolean clearCookie=isSelected(3);
                        boolean clearPageCache=isSelected(4);
                        boolean clearSession=isSelected(5);
                        StringBuilder sb=new StringBuilder();
                        sb.append(clearHistory?1:0);
                        sb.append(",");
                        sb.append(clearSearch?1:0);
                        sb.append(",");
                        sb.append(clearForm?1:0);
                        sb.append(",");
                        sb.append(clearCookie?1:0);
                        sb.append(",");
                        sb.append(clearPageCache?1:0);
                        sb.append(",");
                        sb.append(clearSession?1:0);
                        // The choices are saved before clearing, so the next time the dialog
                        // opens, initSelected restores them.
                        AppSettings.setClearCacheSelected(mContext, sb.toString());
                        clearCache(clearHistory,clearSearch,clearForm, clearCookie, clearPageCache,clearSession);
                    }
                }).create();
        showMyDialogFragment(dialog, "clearAll");
    }

    /**
     * Glide's disk cache is cleared on a new thread on every call, whatever the flags; WebView
     * data is cleared on the calling thread; history and search records are each cleared on their
     * own thread when asked for.
     */
    void clearCache(boolean clearHistory, boolean clearSearch, boolean clearForm,boolean clearCookie,boolean clearPageCache,boolean clearSession){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(mContext).clearDiskCache();
            }
        }).start();
        // Cookie and session share one WebView flag, so checking either clears cookies.
        AgentWebUtils.clearWebViewAllCache((Activity) mContext, clearForm, clearCookie||clearSession, clearPageCache, clearHistory);
        // The success toast is shown right away, without waiting for the background threads to
        // finish.
        ToastUtils.custom(mContext,"清除成功");
        if(clearHistory) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MyApplication.getInstances(mContext).getStorageManager(mContext).clearHistory();
                }
            }).start();
        }
        if(clearSearch) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MyApplication.getInstances(mContext).getStorageManager(mContext).clearSearchHistory();
                }
            }).start();
        }
    }

    /**
     * Builds the update prompt, listing tips as numbered rows; the positive button starts
     * updateHelper.upgrade, and close_view acts as the negative button.
     */
    private void showVersionDialog(String title, String message, String[] tips) {
        final CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        builder.setView(LayoutInflater.from(mContext).inflate(R.layout.dlg_update_tip, null))
                .setFullWidth(true, "#00000000")
                .setTitle(title)
                .setMessage(message)
                .setPositiveText("马上更新", null)
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setViewDelegate(new DialogViewDelegate() {
                    @Override
                    public void initialization() {
                        findViewById(R.id.btn_layout).setBackground(ResourceUtil.getDrawable(mContext, R.drawable.bg_bottom_corners, Color.WHITE));
                        // -state_pressed matches the not-pressed state, so the yellow
                        // bottom-corner background shows only while the button is not pressed.
                        findViewById(R.id.btn_ok).setBackground(new DrawableBuilder()
                                .addStateDrawable(-android.R.attr.state_pressed, ResourceUtil.getDrawable(mContext, R.drawable.bg_bottom_corners, 0xFFFFDA3E))
                                .createStateListDrawable());
                        // Draws the close icon as an X: two white 2dp lines crossing at the
                        // centre, rotated 45 degrees; save and restore keep the rotation from
                        // affecting later drawing on the canvas.
                        findImageView(R.id.ic_close).setImageDrawable(new CustomDrawable(mContext) {
                            @Override
                            protected void doDraw(Canvas canvas, Paint paint) {
                                paint.setColor(Color.WHITE);
                                paint.setStrokeWidth(SizeUtils.dip2px(mContext, 2));
                                canvas.save();
                                float width = getBoundWidth(), height = getBoundHeight();
                                canvas.rotate(45, width / 2, height / 2);
                                canvas.drawLine(0, height / 2, width, height / 2, paint);
                                canvas.drawLine(width / 2, 0, width / 2, height, paint);
                                canvas.restore();
                            }
                        });

                        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.listview);
                        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                        RvCommonAdapter<String> adapter = new RvCommonAdapter<String>(((Activity) mContext), recyclerView, R.layout.item_update_tip) {
                            @Override
                            public void onBindViewHolderAbs(RecyclerView.ViewHolder holder, int position, int viewType) {
                                BaseViewHolder vh = (BaseViewHolder) holder;
                                // Numbering starts at 1, so position 0 shows "1.".
                                vh.findText(R.id.tv_num).setText((position + 1) + ".");
                                vh.findText(R.id.text).setText(getItem(position));
                            }
                        };
                        recyclerView.setAdapter(adapter);

                        List<String> list = new ArrayList<>();
                        // The tips are copied in array order, so list numbering follows the order
                        // of version.messages.
                        for (int i = 0; i < tips.length; i++) {
                            list.add(tips[i]);
                        }
                        adapter.setData(list);
                    }

                    @Override
                    public int getPositiveButton() {
                        return R.id.btn_ok;
                    }

                    @Override
                    public int getNegativeButtonId() {
                        return R.id.close_view;
                    }

                    @Override
                    public void onPositiveButtonClick() {
                        super.onPositiveButtonClick();
                        // Calls upgrade on the same helper that ran the check, after the base
                        // handler.
                        updateHelper.upgrade();
                    }

                });

        // A forced update can't be skipped: cancelling it (back or the close view) leaves, as the
        // main screen does.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (updateHelper.isForceUpdate()) {
                    ToastUtils.custom(mContext, "请升级到最新版");
                    // Debug builds only show the toast and keep the activity open.
                    if (!BuildConfig.isDebug) {
                        ((Activity) mContext).finish();
                    }
                }
            }
        });

        CommonDialogFragment dialog = builder.create();
        // Tagged "update"; the other dialogs here use "restore_pref", "search" and "clearAll".
        showMyDialogFragment(dialog,"update");
    }
}
