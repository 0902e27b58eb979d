/*
 * Checks a remote version description and runs an in-app update for one Activity. The constructor
 * reads the installed version and registers a broadcast receiver limited to senders holding the
 * update service's permission; onDestory unregisters it and closes this helper's dialogs.
 * checkVersion fetches the URL on a background task and parses the JSON into newVersion. A higher
 * versionCode leads to the listener or an update prompt. upgrade hands newVersion to
 * UpdateVersionService, whose progress and install broadcasts then drive the progress bar and APK
 * installation. A VersionListener callback that returns true suppresses the matching default
 * dialog, toast or progress update.
 */
package com.common.update;

import android.Manifest;
import com.belnenex.browser.R;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateHelper {

    private final String TAG           = "UpdateHelper";
    private       Activity activity;
    private       Version  newVersion;
    AlertDialog dialog;

    private AlertDialog mProgressDialog;

    private ProgressBar mUpdateProgress;
    private DialogFragment dialogFragment;
    private UpdateReciver  mReceiver;
    private GetVersionTask getVersionTask;
    VersionListener versionListener;
    /**
     * These defaults stay if the package lookup fails. With a code of 0, any fetched version with
     * a positive versionCode counts as newer.
     */
    String  currVersion      = "1.0";
    private int     currVersionCode  = 0;
    private boolean toastNotNewVersion = false;

    public UpdateHelper(Activity activity) {
        this.activity = activity;
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            currVersion = pInfo.versionName;
            currVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        registerReceiver();
    }

    private void registerReceiver() {
        mReceiver = new UpdateReciver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.update.find_new_version");
        filter.addAction("com.update.install.new.version");
        filter.addAction("com.update.download.progress");
        // Registered at construction, so every instance needs a matching onDestory call before its
        // Activity goes away.
        activity.registerReceiver(mReceiver, filter, UpdateVersionService.permission(activity), null);
    }

    public void onDestory() {
        if (mReceiver != null) {
            activity.unregisterReceiver(mReceiver);
            // Nulling the field makes a second onDestory skip unregisterReceiver, which would
            // throw IllegalArgumentException for a receiver that is no longer registered.
            mReceiver = null;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public interface VersionListener {

        boolean onGetNewestVersion(Version newVersion, boolean haveNewVersion);

        boolean onGetVersionFailure(String error);

        boolean onDownLoadApkProgress(int pro);
    }

    /**
     * 设置检查版本监听器
     * @param versionListener 监听回调
     * @return 返回自身实例
     */
    public UpdateHelper setVersionListener(VersionListener versionListener) {
        this.versionListener = versionListener;
        return this;
    }

    /**
     * 设置主Activity
     * @param main 主Activity
     * @return 返回自身实例
     */
    public UpdateHelper setMainActivity(Class<?> main) {
        // 记录主Activity的类名
        if (main != null) {
            // This static field is shared by every UpdateHelper instance.
            UpdateUtils.MAIN_ACTIVITY_CLASSNAME = main.getName();
        }
        return this;
    }

    public void setDialogFragment(DialogFragment dialog) {
        dialogFragment = dialog;
    }

    public DialogFragment getDialogFragment() {
        return dialogFragment;
    }

    public Version getNewVersion() {
        return newVersion;
    }

    /**
     * On API 23 and up, a missing storage permission starts a request and returns false, so
     * checkVersion stops and has to be called again after the grant. With storage granted, a
     * missing install permission is requested but true is still returned.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteContactsPermission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1212);
                return false;
            } else {
                int hasInstall = activity.checkSelfPermission(Manifest.permission.REQUEST_INSTALL_PACKAGES);
                if (hasInstall != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 2);
                }
            }
        }
        return true;
    }

    public void checkVersion(String url, boolean isShow) {
        if (!checkPermission()) return;
        // A running or pending fetch makes this call a no-op, and its isShow value is not
        // recorded.
        if (getVersionTask != null) {
            if (getVersionTask.getStatus() == AsyncTask.Status.RUNNING
                    || getVersionTask.getStatus() == AsyncTask.Status.PENDING) {
                return;
            }
        }

        // Stored in a field because upgrade also reads it later.
        toastNotNewVersion = isShow;
        getVersionTask = new GetVersionTask() {

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // A null or empty response ends the check with no callback or toast.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);

                        Version info = Version.parse(json);
                        newVersion = info;
                    } catch (JSONException e) {
                        if (toastNotNewVersion) {
                            if (versionListener == null || !versionListener.onGetVersionFailure(result)) {
                                Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
                            }
                        }
                        return;
                    }

                    if (newVersion != null) {
                        // 最新版本的versionCode比当前版本高即提醒更新
                        if (newVersion.versionCode > currVersionCode) {
                            // Runs regardless of isShow. With installed code 5, a fetched code of
                            // 6 reaches this branch; a fetched code of 5 reaches the else branch,
                            // which reports only when isShow is true.
                            if (versionListener == null || !versionListener.onGetNewestVersion(newVersion, true)) {
                                showDialog(newVersion);
                            }
                        } else {
                            if (toastNotNewVersion) {
                                if (versionListener == null || !versionListener.onGetNewestVersion(newVersion, false)) {
                                    Toast.makeText(activity, "当前版本已是最新", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
            }
        };
        // The thread pool executor keeps this fetch from queuing behind other AsyncTasks on the
        // default serial executor.
        getVersionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    public boolean isForceUpdate() {
        if (newVersion != null) {
            return newVersion.forceUpdate;
        }
        return false;
    }

    /**
     * Does nothing until a successful check has set newVersion.
     */
    public void upgrade() {
        if (newVersion != null) {
            Intent intent = new Intent("com.update.community.down.action");
            intent.setClass(activity, UpdateVersionService.class);
            intent.putExtra("_info", newVersion);
            // _type is 2 when the last check ran with isShow true, otherwise 1.
            int type = toastNotNewVersion ? 2 : 1;
            intent.putExtra("_type", type);
            intent.putExtra("_force", newVersion.forceUpdate);
            activity.startService(intent);
            if (dialog != null) {
                dialog.dismiss();
            }
            // The in-app progress dialog appears for a forced update, or when this app's
            // notifications are disabled.
            if (newVersion.forceUpdate || !NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                showUpdateDialog();
            }
        }
    }

    /**
     * Any earlier dialog is dismissed first. For a forced update the prompt cannot be cancelled,
     * and its negative button finishes the Activity.
     */
    private void showDialog(final Version info) {
        if (dialog != null)
            dialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.version_update);
        builder.setMessage(info.forceUpdate ? R.string.force_update_msg : R.string.find_new_version);
        builder.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                upgrade();
            }
        });
        builder.setNegativeButton(R.string.update_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
                if (info.forceUpdate) {
                    activity.finish();
                }
            }
        });
        dialog = builder.create();
        dialog.setCancelable(!info.forceUpdate);
        dialog.show();
    }

    /**
     * The progress bar is kept in mUpdateProgress so the receiver can advance it. The dialog is
     * not cancelable, so it stays until code dismisses it.
     */
    private void showUpdateDialog() {
        if (dialog != null)
            dialog.dismiss();

        View view = View.inflate(activity, R.layout.update_progress_layout, null);
        mUpdateProgress = (ProgressBar) view.findViewById(R.id.progress);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("正在更新");
        builder.setView(view);
        mUpdateProgress.setProgress(0);
        mProgressDialog = builder.show();
        mProgressDialog.setCancelable(false);
    }

    /**
     * Stores the checking-version dialog in dialog, so a later showDialog or showUpdateDialog
     * dismisses it.
     */
    private void showUpdateMeassage() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        View view = View.inflate(activity, R.layout.progress_dialog_layout, null);
        TextView msg = (TextView) view.findViewById(R.id.progress_txt);
        msg.setText(R.string.is_checking_version);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        dialog = builder.show();
    }

    private class UpdateReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                doIntent(intent);
            }
        }

        private void doIntent(Intent intent) {
            String action = intent.getAction();
            // For a forced update the progress dialog stays open through installation; otherwise
            // it closes here. Installation runs only when the broadcast carries a non-empty _path.
            if (action.equals("com.update.install.new.version")) {
                if (mProgressDialog != null) {
                    if (!isForceUpdate()) {
                        mProgressDialog.dismiss();
                    }
                }
                String apkSavePath = intent.getStringExtra("_path");
                if (!TextUtils.isEmpty(apkSavePath)) {
                    Log.e("TAG", "准备安装");
                    if (mUpdateProgress != null)
                        mUpdateProgress.setProgress(100);
                    UpdateUtils.installDownload(activity, apkSavePath);
                }
            } else if (action.equals("com.update.download.progress")) {
                // 显示下载进度
                int progress = intent.getIntExtra("_pro", 0);
                // _pro defaults to 0 when it is missing. The bar updates only if showUpdateDialog
                // has created it and the listener did not return true.
                if (versionListener == null || !versionListener.onDownLoadApkProgress(progress)) {
                    if (mUpdateProgress != null)
                        mUpdateProgress.setProgress(progress);
                }
            }
        }
    }
}
