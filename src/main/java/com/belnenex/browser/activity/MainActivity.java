/*
 * Runs the main screen's startup work and its in-app update flow. On the first onResume it
 * notifies the application, checks internal scripts and initialises the blacklist. It then creates
 * one UpdateHelper whose listener shows the update dialog. Update checks run only when
 * autoCheckUpdate() returns true, from onResume or after request 1212 is granted; here it returns
 * false, so a subclass has to enable them. Back presses go to onBackListener first, and otherwise
 * a second press within 2.5 seconds is needed to leave.
 */
package com.belnenex.browser.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.base.activity.BaseActivity;
import com.base.drawable.CustomDrawable;
import com.base.drawable.DrawableBuilder;
import com.base.utils.DebugLog;
import com.base.utils.ResourceUtil;
import com.base.utils.SizeUtils;
import com.base.utils.ToastUtils;
import com.common.dialog.CommonDialogFragment;
import com.common.dialog.DialogViewDelegate;
import com.common.update.UpdateHelper;
import com.common.update.Version;
import com.gm.webview.store.InternalScriptHelper;
import com.just.agentweb.AgentWebUtils;
import com.zenretec.listhelper.view.adapter.RvCommonAdapter;
import com.belnenex.browser.BuildConfig;
import com.belnenex.browser.MyApplication;
import com.belnenex.browser.R;
import com.belnenex.browser.blacklist.BlackList;
import com.belnenex.browser.browser.OnBackListener;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Null until the first onResume creates it; checkUpdate, showVersionDialog and onDestroy all
     * use this one instance.
     */
    protected UpdateHelper updateHelper;
    /**
     * When set and its onBack() returns true, the back press is consumed and the double-press exit
     * logic is skipped.
     */
    protected OnBackListener onBackListener;
    protected InternalScriptHelper internalScriptHelper;

    /**
     * Hook read by onResume and onRequestPermissionsResult; returning false here means neither
     * ever calls checkUpdate unless a subclass overrides it.
     */
    protected boolean autoCheckUpdate() {
        return false;
    }

    /**
     * With no known newer version, it asks the server only when the network is available. Once a
     * version is known and forced, it re-shows the dialog that showVersionDialog stored in the
     * helper, so a forced prompt returns on every call.
     */
    protected void checkUpdate() {
        if (updateHelper.getNewVersion() == null) {
            if (AgentWebUtils.checkNetwork(mContext)) {
                updateHelper.checkVersion("https://update.example/api/Version/getNowVersion", false);
            }
        } else if (updateHelper.isForceUpdate()) {
            showMyDialogFragment(updateHelper.getDialogFragment(), "update");
        }
    }

    /**
     * Called at most once per activity instance, because onResume guards it with isCreated.
     */
    protected void onAppStart(){
        MyApplication.getInstances(mContext).onMainActivityStart();
        internalScriptHelper = new InternalScriptHelper(this);
        internalScriptHelper.checkInternalScript();

        BlackList.getinstances(this).init(this);
    }

    /**
     * Builds the update dialog from dlg_update_tip. It lists the release notes numbered from 1 and
     * starts the upgrade from the OK button. Touching outside does not dismiss it. The dialog is
     * stored in updateHelper before it is shown, so checkUpdate can show it again later.
     */
    protected void showVersionDialog(String title, String msg, final String[] messages) {
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        builder.setView(LayoutInflater.from(mContext).inflate(R.layout.dlg_update_tip, null))
                .setFullWidth(true, "#00000000")
                .setTitle(title)
                .setMessage(msg)
                .setPositiveText("马上更新", null)
                .setCanceledOnTouchOutside(false)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling a forced update shows a toast, and in non-debug builds also
                        // closes the activity. Debug builds keep the activity open so testing can
                        // continue.
                        if (updateHelper.isForceUpdate()) {
                            ToastUtils.custom(mContext, "请升级到最新版");
                            if (!BuildConfig.isDebug) {
                                finish();
                            }
                        }
                    }
                })
                .setViewDelegate(new DialogViewDelegate() {
                    @Override
                    public void initialization() {
                        findViewById(R.id.btn_layout).setBackground(ResourceUtil.getDrawable(MainActivity.this.mContext, R.drawable.bg_bottom_corners, Color.WHITE));
                        // A negative state attribute means the state is absent, so this tinted
                        // rounded drawable applies while the button is not pressed.
                        findViewById(R.id.btn_ok).setBackground(new DrawableBuilder().addStateDrawable(-android.R.attr.state_pressed, ResourceUtil.getDrawable(MainActivity.this.mContext, R.drawable.bg_bottom_corners, -9666)).createStateListDrawable());
                        // Draws the close icon as an X: one horizontal and one vertical line
                        // through the centre, rotated 45 degrees about that centre. For 24x24
                        // bounds, the lines (0,12)-(24,12) and (12,0)-(12,24) become the two
                        // diagonals.
                        findImageView(R.id.ic_close).setImageDrawable(new CustomDrawable(MainActivity.this.mContext) {
                            @Override
                            protected void doDraw(Canvas canvas, Paint paint) {
                                paint.setColor(Color.WHITE);
                                paint.setStrokeWidth(SizeUtils.dip2px(MainActivity.this.mContext, 2));
                                // save/restore keeps the rotation from affecting anything drawn on
                                // the canvas afterwards.
                                canvas.save();
                                float bw = getBoundWidth();
                                float bh = getBoundHeight();
                                canvas.rotate(45, bw / 2, bh / 2);
                                canvas.drawLine(0, bh / 2, bw, bh / 2, paint);
                                canvas.drawLine(bw / 2, 0, bw / 2, bh, paint);
                                canvas.restore();
                            }
                        });

                        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.listview);
                        recyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.this.mContext));
                        final RvCommonAdapter<String> adapter = new RvCommonAdapter<String>((Activity) MainActivity.this.mContext, recyclerView, R.layout.item_update_tip) {
                            @Override
                            public void onBindViewHolderAbs(RecyclerView.ViewHolder holder, int postion, int realPosition) {
                                BaseViewHolder item = (BaseViewHolder) holder;
                                // Numbers are 1-based: position 0 shows "1.", position 2 shows
                                // "3.".
                                item.findText(R.id.tv_num).setText((postion + 1) + ".");
                                item.findText(R.id.text).setText("");
                                item.findText(R.id.text).setText(getItem(postion));
                            }
                        };
                        recyclerView.setAdapter(adapter);

                        // Copies the release-note array into a list for the adapter; a null
                        // messages array would throw here while the dialog view is set up.
                        List<String> listMessage = new ArrayList<>();
                        for (int i = 0; i < messages.length; i++) {
                            listMessage.add(messages[i]);
                        }

                        adapter.setData(listMessage);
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
                        // Runs the delegate's default positive handling before the helper starts
                        // the upgrade.
                        super.onPositiveButtonClick();
                        updateHelper.upgrade();
                    }
                });

        updateHelper.isForceUpdate();
        DialogFragment dialogFragment = builder.create();
        // Kept in the helper so that checkUpdate can re-show the same dialog for a forced update.
        updateHelper.setDialogFragment(dialogFragment);
        DebugLog.i("升级测试", "showVersionDialog");
        showMyDialogFragment(dialogFragment, "update");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isCreated turns the one-time startup into a first-resume action rather than a per-resume
        // one.
        if (!isCreated) {
            isCreated = true;
            onAppStart();
        }

        // The helper and its listener are created only once; later resumes reuse them.
        if (updateHelper == null) {
            updateHelper = new UpdateHelper(this);
            updateHelper.setMainActivity(getClass())
                    .setVersionListener(new UpdateHelper.VersionListener() {
                        @Override
                        public boolean onGetNewestVersion(Version version, boolean newest) {
                            if (newest) {
                                if (BuildConfig.isDebug) {
                                    version.forceUpdate = false;
                                }
                                showVersionDialog("更新提示",
                                        version.forceUpdate ? "必须更新到最新版本才能继续使用" : "发现新版本, 立即更新?", version.messages);
                                return true;
                            } else {
                                if (BuildConfig.isDebug) {
                                    ToastUtils.custom(mContext, "当前版本已是最新");
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        }

                        @Override
                        public boolean onDownLoadApkProgress(int progress) {
                            return false;
                        }

                        @Override
                        public boolean onGetVersionFailure(String msg) {
                            return false;
                        }
                    });
        }
        if (autoCheckUpdate()) {
            checkUpdate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper exists only if onResume ran, hence the null check.
        if (updateHelper != null) {
            updateHelper.onDestory();
        }
        MyApplication.getInstances(mContext).onMainActivityDestory();
    }

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    long lastBackPressedTime;

    @Override
    public void onBackPressed() {
        if (onBackListener != null && onBackListener.onBack()) {
            return;
        } else {
            long time = System.currentTimeMillis();
            // Example: a press at t=10000 shows the toast and records 10000. A press at 11500 (gap
            // 1500) exits. A press at 13000 instead (gap 3000 ≥ 2500) shows the toast again and
            // resets the time.
            if (time - lastBackPressedTime >= 2500) {
                lastBackPressedTime = time;
                ToastUtils.custom(mContext, "再按一次返回键退出");
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1212 is handled, and only the first grant result is checked.
        if (requestCode == 1212 && grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (autoCheckUpdate()) {
                checkUpdate();
            }
        }
    }
}
