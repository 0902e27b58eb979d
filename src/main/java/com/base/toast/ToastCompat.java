package com.base.toast;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * Toasts that do not crash the app on Android 7.1 (API 25), where showing a toast whose
 * window token has already expired (the app was busy for longer than the toast's duration)
 * throws WindowManager.BadTokenException on the main thread. Everything else is the system
 * toast's behaviour.
 */
public class ToastCompat {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            guardHandler(toast);
        }
        return toast;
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
}
