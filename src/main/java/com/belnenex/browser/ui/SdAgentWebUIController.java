/*
 * Decides whether a WebView page may hand a URL off to another app, and asks the user when no
 * choice is stored. onOpenPagePrompt filters by the allow-applink list and by stored per-package
 * choices, then calls showDialog. The dialog's buttons answer through the callback with message
 * what 1 for allow and -1 for forbid. A ticked checkbox also stores the choice under the package.
 */
package com.belnenex.browser.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.webkit.WebView;

import com.base.activity.BaseActivity;
import com.base.utils.DebugLog;
import com.base.views.dialog.SimpleViewDelegate;
import com.common.dialog.CommonDialogFragment;
import com.just.agentweb.AgentWebUIControllerImplBase;
import com.just.agentweb.AgentWebUtils;
import com.belnenex.browser.BuildConfig;
import com.belnenex.browser.R;
import com.belnenex.browser.blacklist.BlackList;
import com.belnenex.browser.ctrl.AppSettings;

public class SdAgentWebUIController extends AgentWebUIControllerImplBase {
	
	private final String TAG = "SdUiControl";
	
	@Override
	public void onOpenPagePrompt(WebView view, String url, Handler.Callback callback) {
		DebugLog.i(TAG, "onOpenPagePrompt: " + url);
		Context context = view.getContext();
		// Unless the URL is on the allow-applink list or the build flag isMaJia is set, nothing is
		// shown and the callback is not called.
		if (!BlackList.getinstances(view.getContext()).isInAllowApplink(url) && !BuildConfig.isMaJia) return;
		// Element 0 is used as the package key for stored choices and element 1 as the app name
		// shown in the dialog title.
		String[] app = AgentWebUtils.queryActivies(view.getContext(), url);
		if (AppSettings.isRefuseOpenPage(context, app[0])) return;
		// A stored allow skips it too, and the page opens as on an allow.
		if (AppSettings.isAllowOpenPage(context, app[0])) {
			if (callback != null) callback.handleMessage(Message.obtain(null, 1));
			return;
		}
		showDialog(view.getContext(), app[0], app[1], callback);
	}
	
	void showDialog(Context context, final String pk, final String appname, final Handler.Callback callback) {
		CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
		builder.setView(
				LayoutInflater.from(context).inflate(R.layout.dlg_open_page_prompt, null))
				.setTransparentBackground().setTitle("网页请求前往"+ "\""+ appname +"\",是否允许?")
				.setPositiveText("允许", null).setNegativeText("禁止", null).setViewDelegate(
				new SimpleViewDelegate() {
					@Override
					public void initialization() {
						super.initialization();
					}
					
					@Override
					public void onPositiveButtonClick() {
						super.onPositiveButtonClick();
						AppCompatCheckBox checkBox = findViewById(R.id.checkbox);
						// Allow records false and forbid records true with setRefuseOpenPage under
						// the same package key; with the box unticked nothing is stored for this
						// choice.
						if (checkBox.isChecked()) {
							// 取消了提示需要记录
							AppSettings.setRefuseOpenPage(checkBox.getContext(), pk, false);
						}
						if (callback != null) {
							callback.handleMessage(Message.obtain(null, 1));
						}
					}
					
					@Override
					public void onNegativeButtonClick() {
						super.onNegativeButtonClick();
						AppCompatCheckBox checkBox = findViewById(R.id.checkbox);
						if (checkBox.isChecked()) {
							// 取消了提示需要记录
							AppSettings.setRefuseOpenPage(checkBox.getContext(), pk, true);
						}
						if (callback != null) {
							callback.handleMessage(Message.obtain(null, -1));
						}
					}
				}
		);
		((BaseActivity) context).showMyDialogFragment(builder.create(),"open_page_prompt");
	}
}
