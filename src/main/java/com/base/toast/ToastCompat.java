package com.base.toast;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * A Toast that does not crash the app on Android 7.1 (API 25), where showing a toast whose
 * window token has already expired (the app was busy for longer than the toast's duration)
 * throws WindowManager.BadTokenException on the main thread. Everything else is the system
 * toast's behaviour: this class hands every call to it.
 */
public class ToastCompat extends Toast {

    private final Toast mToast;

    private ToastCompat(Context context, Toast base) {
        super(context);
        mToast = base;
    }

    public static ToastCompat makeText(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            guardHandler(toast);
        }
        return new ToastCompat(context, toast);
    }

    /** Wraps the handler of the toast's TN so that a BadTokenException is dropped. */
    private static void guardHandler(Toast toast) {
        try {
            Field tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            Object tn = tnField.get(toast);
            Field handlerField = tn.getClass().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
            Handler origin = (Handler) handlerField.get(tn);
            handlerField.set(tn, new SafeHandler(origin));
        } catch (Throwable ignored) {
            // Another system layout: the toast keeps its own handler.
        }
    }

    private static class SafeHandler extends Handler {
        private final Handler origin;

        SafeHandler(Handler origin) {
            this.origin = origin;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (WindowManager.BadTokenException ignored) {
                // The window token expired: the toast is not shown.
            }
        }

        @Override
        public void handleMessage(Message msg) {
            origin.handleMessage(msg);
        }
    }

    public Toast getBaseToast() {
        return mToast;
    }

    @Override
    public void show() {
        mToast.show();
    }

    @Override
    public void cancel() {
        mToast.cancel();
    }

    @Override
    public void setView(View view) {
        mToast.setView(view);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            guardHandler(mToast);
        }
    }

    @Override
    public View getView() {
        return mToast.getView();
    }

    @Override
    public void setDuration(int duration) {
        mToast.setDuration(duration);
    }

    @Override
    public int getDuration() {
        return mToast.getDuration();
    }

    @Override
    public void setMargin(float horizontalMargin, float verticalMargin) {
        mToast.setMargin(horizontalMargin, verticalMargin);
    }

    @Override
    public float getHorizontalMargin() {
        return mToast.getHorizontalMargin();
    }

    @Override
    public float getVerticalMargin() {
        return mToast.getVerticalMargin();
    }

    @Override
    public void setGravity(int gravity, int xOffset, int yOffset) {
        mToast.setGravity(gravity, xOffset, yOffset);
    }

    @Override
    public int getGravity() {
        return mToast.getGravity();
    }

    @Override
    public int getXOffset() {
        return mToast.getXOffset();
    }

    @Override
    public int getYOffset() {
        return mToast.getYOffset();
    }

    @Override
    public void setText(int resId) {
        mToast.setText(resId);
    }

    @Override
    public void setText(CharSequence s) {
        mToast.setText(s);
    }
}
