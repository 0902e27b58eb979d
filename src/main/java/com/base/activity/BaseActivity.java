/*
 * Common base activity that sets up the status bar and builds the content view from a layout id
 * supplied by a subclass. Subclass hooks let a subclass customise the screen without overriding
 * lifecycle methods: createLayoutId, isLightStatus, getActionBarToppadding,
 * onSetActionBarCustomView and the soft keyboard callbacks. The activity holds one reference each
 * to the last Dialog, DialogFragment, system receiver and local receiver it was given, and
 * onDestroy releases whatever those fields hold. listenSoftboard picks a keyboard detector by the
 * window's adjust mode. In adjust-nothing mode it uses a zero-width popup window; otherwise it
 * uses a global layout listener on the content frame.
 */
package com.base.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.base.utils.DebugLog;
import com.base.utils.DeviceUtils;
import com.belnenex.browser.BuildConfig;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity {

    /**
     * Set again in onCreate and used for system service lookups in the keyboard and inflater
     * helpers.
     */
    protected Context mContext = this;
    /**
     * Lifecycle flags for subclasses. isActivityPause is true between onPause and onResume, and
     * isDestroy becomes true in onDestroy after the receivers are released.
     */
    protected boolean isActivityPause = false;
    protected boolean isDestroy = false;
    protected boolean isCreated = false;
    /**
     * onDestroy unregisters only the receiver each of these fields holds at that time.
     */
    protected BroadcastReceiver mReceiver;
    protected BroadcastReceiver mLocalReceiver;
    /**
     * Set by showMyDialog and showMyDialogFragment, and closed by dismissMyDialog and onDestroy.
     */
    protected Dialog mDialog;
    protected DialogFragment mDialogFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("BaseActivity", "onCreate: ");

        mContext = this;
        //4.4以上支持状态栏修改
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //5.0以上支持修改statusBarColor
            if(Build.VERSION.SDK_INT >= 21) {
                // From API 21 the window can paint the status bar itself, so it is made
                // transparent to show the content drawn beneath it.
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
            //EMUI 6.0以下使用半透明状态栏
            if (DeviceUtils.isEMUI() && Build.VERSION.SDK_INT < 23) {
                // EMUI below API 23 gets the translucent-status flag; on API 21 and 22 this is
                // added on top of the transparent colour.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            // Both flag sets lay content out behind the status bar. The light variant also asks
            // for dark status icons, which the platform honours only from API 23.
            if(isLightStatus()){
                //适配6.0修改状态栏字体
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
        // Runs after the window flags are set. A subclass whose createLayoutId returns 0 must set
        // its own content view.
        createContentView();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {

        //4.4以上设置actionbar的padding
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Because onCreate lets content draw under the status bar, the toolbar is made taller
            // by the padding and pushed down by it. For example, a 168px toolbar with a 72px
            // status bar becomes 240px with 72px top padding. The toolbar must be non-null and
            // already have layout params.
            int h = getActionBarToppadding();
            toolbar.getLayoutParams().height += h;
            toolbar.setPadding(0, h, 0, 0);
        }

        super.setSupportActionBar(toolbar);
    }

    /**生成content view*/
    protected void createContentView(){

        int layoutId = createLayoutId();
        // Only a positive id is applied, so the default 0 leaves the content view unset.
        if(layoutId > 0){
            setContentView(layoutId);
        }

    }

    /**获取layoutid*/
    @LayoutRes
    protected int createLayoutId(){
        // Override to return a layout resource; 0 means none.
        return 0;
    }

    /**状态栏是否为浅色*/
    protected boolean isLightStatus(){
        // Override to return true to request dark status bar icons.
        return false;
    }

    /**获取toolbar的toppadding*/
    protected int getActionBarToppadding(){
        // Defaults to the status bar height from DeviceUtils; override to change the toolbar's top
        // padding.
        return DeviceUtils.getStatusHeight(this);
    }

    /**
     * 设置actionbar的自定义视图
     * @param layRes 自定义视图的布局
     * */
    public void setActionBarCustomView(int layRes){
        LayoutInflater inflater = (LayoutInflater) getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout's root params are dropped; the other overload
        // gives the view MATCH_PARENT params instead.
        View view = inflater.inflate(layRes, null);
        setActionBarCustomView(view);
    }

    /**
     * 设置actionbar的自定义视图
     * @param view 自定义视图
     * */
    public void setActionBarCustomView(View view){
        ActionBar bar = getSupportActionBar();
        // Does nothing when there is no support action bar yet, for example before
        // setSupportActionBar, or when the view is null.
        if(bar != null && view != null){
            bar.setDisplayShowHomeEnabled(false); //不使用默认图标
            bar.setDisplayShowCustomEnabled(true); //能自定义显示内容
            bar.setDisplayShowTitleEnabled(false); //不显示默认文字
            bar.setDisplayUseLogoEnabled(false); //隐藏掉系统默认的logo；(根据自身选择)
            // setDisplayOptions replaces every option flag at once, so only the custom view stays
            // shown whatever the setters above did.
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            bar.setCustomView(view, params);

            // Called after the view is attached to the bar, so a subclass can look up its child
            // views here.
            onSetActionBarCustomView(view);
        }
    }

    /**当actionbar设置了自定义view时会回调这个方法*/
    protected void onSetActionBarCustomView(View view){}

    /**隐藏软键盘*/
    protected void hideSoftInput(View v){
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
        // The view's window token tells the input method which window's keyboard to hide.
        if(imm != null)imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**显示软键盘*/
    protected void showSoftInput(View v){
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
        if(imm != null)imm.showSoftInput(v, 0);
    }

    /**显示dialog*/
    public void showMyDialog(Dialog dialog){

        // A null dialog is ignored and the current one stays tracked.
        if(dialog == null)return;

        // The previous dialog is dismissed first, so only the newest one is on screen and
        // referenced.
        if(mDialog != null)mDialog.dismiss();
        mDialog = dialog;
        if(dialog != null)dialog.show();
    }

    /**隐藏dialog*/
    public void dismissMyDialog(){
        if(mDialog != null)mDialog.dismiss();
        try{
            // DialogFragment.dismiss commits a fragment transaction, which can throw after the
            // activity state is saved; the exception is only printed.
            if(mDialogFragment != null)mDialogFragment.dismiss();
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**显示Dialog*/
    public void showMyDialogFragment(DialogFragment dialogFragment, String tag){

        DebugLog.i("升级测试", "showMyDialogFragment isPause "+isActivityPause);
        try{
            // With a non-empty tag, a fragment already registered under that tag stops the show,
            // so repeated calls with the same tag show one dialog. A null or empty tag skips this
            // check.
            if(!TextUtils.isEmpty(tag)){
                FragmentManager manager = getSupportFragmentManager();
                Fragment dialog = manager.findFragmentByTag(tag);
                if(dialog != null){
                    DebugLog.i("升级测试", "oready has dialogfragment");
                    return;
                }
            }
            DebugLog.i("升级测试", "showMyDialogFragment");
            // Replaced before show so that dismissMyDialog targets the newest fragment. Any
            // exception from show, such as one after the state is saved, is swallowed silently.
            mDialogFragment = dialogFragment;
            if(dialogFragment != null)dialogFragment.show(getSupportFragmentManager(), tag);

        }catch(Exception e){
        }

    }

    /**注册广播*/
    protected void registBroadcastReceiver(BroadcastReceiver receiver, String... actions){
        // Nothing is registered for a null receiver or an empty action list. Otherwise every
        // action goes into one filter, and the receiver becomes mReceiver for onDestroy to
        // unregister.
        if(receiver == null || actions == null || actions.length == 0)return;
        if(receiver != null)mReceiver = receiver;

        IntentFilter filter = new IntentFilter();
        for(int i=0; i<actions.length; i++){
            filter.addAction(actions[i]);
        }
        registerReceiver(mReceiver, filter);
    }

    /**注册本地广播*/
    protected void registLocalBroadcastReceiver(BroadcastReceiver receiver, String... actions){
        // Same as the system version, but through LocalBroadcastManager, so only in-process
        // broadcasts sent through it arrive.
        if(receiver == null || actions == null || actions.length == 0)return;
        if(receiver != null)mLocalReceiver = receiver;

        IntentFilter filter = new IntentFilter();
        for(int i=0; i<actions.length; i++){
            filter.addAction(actions[i]);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalReceiver, filter);
    }

    @Deprecated
    /**处理广播*/
    protected void onMyReceive(Context context, Intent intent){}

    /**设置fragment*/
    protected void setFragment(@IdRes int layContainer, Fragment fragment, String tag){
        // Skipped when the container id is 0, the fragment is null or the tag is empty. replace
        // removes whatever fragment the container held, and commit throws if it is called after
        // the state is saved.
        if(layContainer == 0 || fragment == null || TextUtils.isEmpty(tag))return;
        getSupportFragmentManager().beginTransaction().replace(layContainer, fragment, tag).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.i("升级测试", "BaseActivity, onResume ");
        isActivityPause = false;
        // The analytics session is reported only when BuildConfig.isNezha is false; onPause
        // mirrors this check so each resume pairs with a pause.
        if(!BuildConfig.isNezha){
            MobclickAgent.onResume(this);
        }
        // The observer is attached on resume and detached on pause, so keyboard callbacks reach
        // the subclass only while it is in the foreground.
        if(keyboardHeightProvider != null)keyboardHeightProvider.setKeyboardHeightObserver(keyboardHeightObserver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DebugLog.i("升级测试", "BaseActivity, onPause ");
        isActivityPause = true;
        if(!BuildConfig.isNezha){
            MobclickAgent.onPause(this);
        }
        if(keyboardHeightProvider != null)keyboardHeightProvider.setKeyboardHeightObserver(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver is nulled after it is unregistered, so a second pass skips it.
        if(mReceiver != null){
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        if(mLocalReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalReceiver);
            mLocalReceiver = null;
        }
        isDestroy = true;
        // close drops the popup's observer and dismisses its window so it does not outlive the
        // activity.
        if(keyboardHeightProvider != null)keyboardHeightProvider.close();

        // Closes both the dialog and the dialog fragment; the block below then drops the Dialog
        // reference.
        dismissMyDialog();
        if(mDialog != null){
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Hook called with the keyboard height in pixels when the keyboard appears or changes height;
     * it does nothing by default.
     */
    protected void onSoftKeyboardShow(int height){

    }

    /**
     * Hook called when the keyboard is detected as hidden; it does nothing by default.
     */
    protected void onSoftKeyboardHide(){

    }

    /**
     * Last positive visible height seen by the layout listener. 0 means there has been no reading
     * yet, so the first layout never fires a callback.
     */
    protected int lastVisibleHeight = 0;
    protected void listenSoftboard(){

        // Call after the content view is set: both branches need the content frame, and the popup
        // branch needs its first child.
        final FrameLayout content = (FrameLayout)findViewById(android.R.id.content);
        // In adjust-nothing mode the window never shrinks for the keyboard, so the content frame
        // cannot show it, and a separate popup window measures it instead.
        if((getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST) == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING){
            keyboardHeightObserver = new KeyboardHeightObserver() {
                @Override
                public void onKeyboardHeightChanged(int height, int orientation) {
                    if(height > 0){
                        onSoftKeyboardShow(height);
                    }else {
                        onSoftKeyboardHide();
                    }
                }
            };
            keyboardHeightProvider = new KeyboardHeightProvider(this);
            // start is posted to a view so it runs after the activity window has a token, because
            // a popup cannot be shown before that.
            content.getChildAt(0).post(new Runnable() {
                @Override
                public void run() {
                    keyboardHeightProvider.start();
                }
            });
        }else {
            content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    //计算出可视区域的高度
                    Rect r = new Rect();

                    FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
                    int mode = getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
                    // In adjust-resize mode getLocalVisibleRect overwrites the frame, so the
                    // height is the content's own visible height, which shrinks as the window is
                    // resized. In adjust-pan mode it is the window's visible frame. Any other mode
                    // leaves r empty, with height 0, so no callback fires.
                    if (mode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
                        content.getWindowVisibleDisplayFrame(r);
                        content.getLocalVisibleRect(r);
                    } else if (mode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) {
                        content.getWindowVisibleDisplayFrame(r);
                    }
                    int visibleHeight = r.height();

                    // Example: a last height of 1800 followed by 1000 calls
                    // onSoftKeyboardShow(800), and a return to 1800 calls onSoftKeyboardHide.
                    // Equal heights fire nothing.
                    if (lastVisibleHeight != 0 && visibleHeight > 0) {
                        if (lastVisibleHeight > visibleHeight) {
                            onSoftKeyboardShow(lastVisibleHeight - visibleHeight);
                        } else if (lastVisibleHeight < visibleHeight) {
                            onSoftKeyboardHide();
                        }
                    }

                    if (visibleHeight > 0) {
                        lastVisibleHeight = visibleHeight;
                    }
                }
            });
        }
    }


    /**
     * Set only in the adjust-nothing branch and null otherwise, which is why the lifecycle methods
     * check it.
     */
    protected KeyboardHeightProvider keyboardHeightProvider;
    protected KeyboardHeightObserver keyboardHeightObserver;

    /**
     * Receives the keyboard height in pixels (0 when hidden) and a Configuration orientation
     * constant.
     */
    interface KeyboardHeightObserver {
        void onKeyboardHeightChanged(int height, int orientation);
    }

    /**
     * Zero-wide, full-height popup window that resizes above the keyboard even when the activity
     * does not. The gap between the screen height and the popup's visible bottom gives the
     * keyboard height.
     */
    class KeyboardHeightProvider extends PopupWindow {

        private static final String TAG = "sample_KeyboardHeightProvider";

        /** The view that is used to calculate the keyboard height */
        private View popupView;

        /** The parent view */
        private View parentView;

        /** The keyboard height observer */
        private KeyboardHeightObserver observer;

        /** The cached landscape height of the keyboard */
        private int keyboardLandscapeHeight;

        /** The cached portrait height of the keyboard */
        private int keyboardPortraitHeight;

        /**
         * Construct a new KeyboardHeightProvider
         *
         * @param activity The parent activity
         */
        public KeyboardHeightProvider(Activity activity) {
            super(activity);

            // configure the popup
            this.popupView = new LinearLayout(activity);
            this.popupView.setBackgroundColor(0);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.popupView.setLayoutParams(params);
            setContentView(this.popupView);

            // configure the popup window
            //设置处理软键盘,使popupwindow的位置不会被软键盘遮挡
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // INPUT_METHOD_NEEDED together with ADJUST_RESIZE makes the popup's window shrink to
            // sit above the keyboard, which handleOnGlobalLayout then measures.
            setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

            this.parentView = activity.findViewById(android.R.id.content);
            // Zero width keeps the popup from covering the activity, while full height lets its
            // visible frame track the keyboard's top.
            setWidth(0);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            popupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (popupView != null) {
                        handleOnGlobalLayout();
                    }
                }
            });

        }

        /**
         * Start the KeyboardHeightProvider, this must be called after the onResume of the Activity.
         * PopupWindows are not allowed to be registered before the onResume has finished
         * of the Activity.
         */
        public void start() {

            // Shows the popup only if it is not showing and the content view is attached to a
            // window; otherwise the call does nothing and is not retried.
            if (!isShowing() && parentView.getWindowToken() != null) {
                setBackgroundDrawable(new ColorDrawable(Color.parseColor("#5a000000")));
                showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
            }
        }

        /**
         * Close the keyboard height provider,
         * this provider will not be used anymore.
         */
        public void close() {
            // The observer is cleared first, so layout passes triggered while dismissing report
            // nothing.
            this.observer = null;
            dismiss();
        }

        /**
         * Set the keyboard height observer to this provider. The
         * observer will be notified when the keyboard height has changed.
         * For example when the keyboard is opened or closed.
         *
         * @param observer The observer to be added to this provider.
         */
        public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
            this.observer = observer;
        }

        /**
         * Get the screen orientation
         *
         * @return the screen orientation
         */
        private int getScreenOrientation() {
            return getResources().getConfiguration().orientation;
        }

        /**
         * Popup window itself is as big as the window of the Activity.
         * The keyboard can then be calculated by extracting the popup view bottom
         * from the activity window height.
         */
        private void handleOnGlobalLayout() {

            Point screenSize = new Point();
            // Example: a screen height of 1920 and a visible frame bottom of 1100 give a keyboard
            // height of 820.
            getWindowManager().getDefaultDisplay().getSize(screenSize);

            Rect rect = new Rect();
            popupView.getWindowVisibleDisplayFrame(rect);

            int orientation = getScreenOrientation();
            //得到的键盘高度
            int keyboardHeight = screenSize.y - rect.bottom;

            // A height of 0 reports the keyboard as hidden. Otherwise the height is cached for the
            // current orientation and reported.
            if (keyboardHeight == 0) {
                notifyKeyboardHeightChanged(0, orientation);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.keyboardPortraitHeight = keyboardHeight;
                notifyKeyboardHeightChanged(keyboardPortraitHeight, orientation);
            } else {
                this.keyboardLandscapeHeight = keyboardHeight;
                notifyKeyboardHeightChanged(keyboardLandscapeHeight, orientation);
            }
        }

        private void notifyKeyboardHeightChanged(int height, int orientation) {
            if (this.observer != null) {
                this.observer.onKeyboardHeightChanged(height, orientation);
            }
        }
    }

}
