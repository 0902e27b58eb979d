// Stand-in for AgentWeb (com.just.agentweb): small working replacement on Android's WebView, only the members this project calls.
package com.just.agentweb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

/**
 * An invisible activity that asks for the permissions of an Action, hands the answer to the
 * listener set before start, and finishes.
 */
public class ActionActivity extends Activity {

    private static final String KEY_ACTION = "KEY_ACTION";
    private static final int REQUEST_CODE = 0x18;
    private static PermissionListener sPermissionListener;

    public interface PermissionListener {
        void onRequestPermissionsResult(@NonNull String[] permissions, @NonNull int[] grantResults, Bundle extras);
    }

    public static void setPermissionListener(PermissionListener listener) {
        sPermissionListener = listener;
    }

    public static void start(Activity activity, Action action) {
        Intent intent = new Intent(activity, ActionActivity.class);
        intent.putExtra(KEY_ACTION, action);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Action action = (Action) getIntent().getSerializableExtra(KEY_ACTION);
        if (action == null || action.getPermissions() == null || action.getPermissions().length == 0) {
            sPermissionListener = null;
            finish();
            return;
        }
        ActivityCompat.requestPermissions(this, action.getPermissions(), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionListener listener = sPermissionListener;
        sPermissionListener = null;
        if (listener != null) {
            listener.onRequestPermissionsResult(permissions, grantResults, getIntent().getExtras());
        }
        finish();
    }
}
