/*
 * Shows a share web page in an embedded AgentWeb view. When the button is tapped, it captures that
 * WebView as a bitmap, writes it to a randomly named JPEG on a background thread, and passes the
 * file plus optional title-and-URL text to Utils.shareImageAndText. Storage permission is checked
 * first; if it has to be requested, sharing resumes from onRequestPermissionsResult. The saved
 * path is kept in mShareFile and deleted in onResume, which runs when the user comes back from
 * sharing.
 */
package com.belnenex.browser.share;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.base.activity.BaseActivity;
import com.base.drawable.RoundDrawable;
import com.base.utils.DebugLog;
import com.base.utils.FileUtils;
import com.base.utils.ScreenShot;
import com.base.utils.ToastUtils;
import com.just.agentweb.AgentWeb;
import com.belnenex.browser.R;
import com.belnenex.browser.browser.SdAgentWebSettings;
import com.belnenex.browser.ctrl.AppSettings;
import com.belnenex.browser.ui.SdAgentWebUIController;
import com.belnenex.browser.utils.Utils;

import java.io.File;
import java.util.Random;

public class ShareActivity extends BaseActivity {
    private final String TAG = "分享和推广";
    
    Button         mBtnShare;
    AgentWeb       mAgentWeb;
    
    String mTitle;
    String mUrl;

    String mShareFile;
    String mSharePage;

    /**
     * Uses a fixed share page; the overload below lets the caller choose the page.
     */
    public static void start(Context context, String title, String url) {
        Intent starter = new Intent(context, ShareActivity.class);
        starter.putExtra("title", title);
        starter.putExtra("url", url);
        starter.putExtra("share_page", "https://share.example/download/share.html");
        context.startActivity(starter);
    }
    
    public static void start(Context context, String title, String url,String sharePage) {
        Intent starter = new Intent(context, ShareActivity.class);
        starter.putExtra("title", title);
        starter.putExtra("url", url);
        starter.putExtra("share_page", sharePage);
        context.startActivity(starter);
    }
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        
        // Reads the extras written by either start method.
        mSharePage = getIntent().getStringExtra("share_page");
        mTitle = getIntent().getStringExtra("title");
        mUrl = getIntent().getStringExtra("url");

        DebugLog.i(TAG, "SharePage: " + mSharePage);

        mBtnShare = (Button) findViewById(R.id.btn_share);
        mBtnShare.setTextColor(Color.BLACK);
        mBtnShare.setBackground(new RoundDrawable(0xFFFFFFFF, 0xFFFFDA3E));
        
        // Fills web_container with a match-parent (-1, -1) web view and loads mSharePage at once.
        mAgentWeb = AgentWeb.with(this)//传入Activity
                .setAgentWebParent((FrameLayout) findViewById(R.id.web_container), new ViewGroup.LayoutParams(-1, -1))//传入AgentWeb 父控件
                .useDefaultIndicator()//使用默认进度条
                .setAgentWebWebSettings(new SdAgentWebSettings())//设置 WebSettings
                .setAgentWebUIController(new SdAgentWebUIController()) //设置 AgentWeb 的 UI 控制器
                .createAgentWeb()
                .ready()
                .go(mSharePage);
        
        mBtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When this fails, checkPermission has already requested storage access under code
                // 1, and the share continues from onRequestPermissionsResult if access is granted.
                if (!checkPermission()) {
                    ToastUtils.custom(mContext, "请打开相关权限");
                    return;
                }
                ToastUtils.custom(mContext, "正在生成分享图片...");
                doShare();
            }
        });
    
    }
    
    private void doShare() {
        
        // The capture runs on the UI thread; only the file write moves to the background.
        final Bitmap bitmap = ScreenShot.view2Bitmap(mAgentWeb.getWebCreator().getWebView());
        
        // A failed capture ends the share silently, after the "generating" toast has already been
        // shown.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        
        AsyncTask<Bitmap, String, String> task = new AsyncTask<Bitmap, String, String>() {
            
            protected String doInBackground(Bitmap[] params) {
                
                final Bitmap bmp = params[0];
                // Names run from share_0.jpg to share_9999.jpg in the share folder under
                // AppSettings.getPath().
                int num = (new Random()).nextInt(10000);
                final String file = AppSettings.getPath() + File.separator + "share/share_" + num + ".jpg";
                boolean result = FileUtils.saveBitmap(bmp, file);

                // The bitmap is recycled whether or not saving succeeded, so nothing may use it
                // after the task starts.
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }

                if (result) {
                    return file;
                }
                
                // Null tells onPostExecute that saving failed, so nothing is shared.
                return null;
            }
            
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                if (!TextUtils.isEmpty(result)) {
                    mShareFile = result;
                    FileUtils.scannerFile(mContext, new File(result));
                    String text = "";
                    // A caption is added only when both title and URL exist and the URL begins
                    // with http: the title, the URL and an app-name footer on three lines.
                    // Otherwise the share carries the image with empty text.
                    if (!TextUtils.isEmpty(mUrl) && !TextUtils.isEmpty(mTitle) && mUrl.startsWith("http")) {
                        text = mTitle + "\n" + mUrl + "\n- 来自" + mContext.getResources().getString(R.string.app_name) + " -";
                    }
                    Utils.shareImageAndText((Activity) mContext, result, text);
                }
            }
        };

        // THREAD_POOL_EXECUTOR runs this save in parallel instead of queuing it behind other
        // AsyncTasks on the serial default executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Bitmap[]{bitmap});
    }
    
    private boolean checkPermission() {
        
        // Below API 23 no runtime checks apply and true is returned.
        boolean result = true;
        
        // Check Permission
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            int hasWriteContactsPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ShareActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
    
            // A missing install-packages permission is requested under code 2 but does not change
            // the result, and onRequestPermissionsResult does not handle code 2.
            hasWriteContactsPermission = checkSelfPermission(Manifest.permission.REQUEST_INSTALL_PACKAGES);
            if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ShareActivity.this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 2);
            }
        }
        return result;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Returning from sharing resumes this activity and deletes the last saved image;
        // mShareFile is not cleared, so each later resume repeats the delete.
        if (!TextUtils.isEmpty(mShareFile)) {
            FileUtils.deleteFile(mShareFile);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAgentWeb != null) {
            // Lets AgentWeb tear down its WebView together with the activity.
            mAgentWeb.getWebLifeCycle().onDestroy();
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        // Code 1 is the storage request from checkPermission: granting it resumes the share
        // directly, and denying it opens this app's system settings page.
        if (requestCode == 1) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doShare();
            } else {
                Toast.makeText(mContext, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
