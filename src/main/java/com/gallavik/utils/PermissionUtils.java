package com.gallavik.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Runtime permission requests without AndroidX: a headless framework Fragment asks and reports
 * the answer.
 */
public class PermissionUtils {
    private static final String TAG = "PermissionUtils.";
    private static final String FRAGMENT_TAG = "xlab_permission";
    private static final int REQUEST_CODE = 1001;

    public interface Callback {
        void onResult(boolean granted);
    }

    /**
     * Calls back at once when nothing is asked or everything is already granted; otherwise the
     * system dialog is shown and granted is true only if every permission was granted.
     */
    public static void request(Activity activity, String[] permissions, Callback callback) {
        // An empty array passes this check, so no dialog is shown and the answer is true.
        if (isGranted(activity, permissions)) {
            LogUtils.d(TAG + "request.all granted");
            callback.onResult(true);
            return;
        }
        LogUtils.d(TAG + "request.ask");
        PermissionFragment fragment = new PermissionFragment();
        // Handed over in fields, not arguments, so they are gone if the system recreates the
        // fragment; onCreate covers that case.
        fragment.permissions = permissions;
        fragment.callback = callback;
        // commitAllowingStateLoss lets a request made after the activity saved its state go
        // through instead of throwing.
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    private static boolean isGranted(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static class PermissionFragment extends Fragment {
        private String[] permissions;
        private Callback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fragment restored by the system has lost its request, so it just goes away.
            if (savedInstanceState != null) {
                remove();
                return;
            }
            // Reached only by a fresh fragment, whose fields request has just set.
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Results for any other request code are ignored.
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // An empty result, as when the request is interrupted, counts as denied.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            LogUtils.d(TAG + "onRequestPermissionsResult,granted=" + granted);
            remove();
            if (callback != null) {
                callback.onResult(granted);
            }
        }

        private void remove() {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
