/*
 * Stand-in for grantap's com.example.captain_miao.grantap.CheckPermission (not served by any registry here). A small
 * working replacement: check() looks at each permission; all granted calls permissionGranted(). Otherwise it asks
 * the system for the missing ones through a headless support fragment of the FragmentActivity (the system's answer
 * comes back through the activity's onRequestPermissionsResult to that fragment), then checks again: still missing
 * shows the denied message (with a settings button when asked for and the close button text) and calls
 * permissionDenied().
 */
package com.example.captain_miao.grantap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.example.captain_miao.grantap.listeners.PermissionListener;

import java.util.ArrayList;
import java.util.List;

public class CheckPermission {
    private static final String FRAGMENT_TAG = "grantap_permission_request";

    private final Context mContext;
    private String[] mPermissions = new String[0];
    private String mDeniedMsg;
    private boolean mGotoSettingButton;
    private int mDeniedCloseButtonText;
    private PermissionListener mListener;

    private CheckPermission(Context context) {
        mContext = context;
    }

    public static CheckPermission from(Context context) {
        return new CheckPermission(context);
    }

    public CheckPermission setPermissions(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    /** The confirm button of a rationale dialog, which needs a rationale message no caller sets. */
    public CheckPermission setRationaleConfirmText(String text) {
        return this;
    }

    public CheckPermission setDeniedMsg(String deniedMsg) {
        mDeniedMsg = deniedMsg;
        return this;
    }

    public CheckPermission setGotoSettingButton(boolean show) {
        mGotoSettingButton = show;
        return this;
    }

    public CheckPermission setDeniedCloseButtonText(int resId) {
        mDeniedCloseButtonText = resId;
        return this;
    }

    public CheckPermission setPermissionListener(PermissionListener listener) {
        mListener = listener;
        return this;
    }

    public void check() {
        List<String> missing = missingPermissions();
        if (missing.isEmpty()) {
            if (mListener != null) {
                mListener.permissionGranted();
            }
            return;
        }
        if (!(mContext instanceof FragmentActivity)) {
            // Only an activity can ask the system; without one the permissions stay denied.
            onDenied();
            return;
        }
        PermissionRequestFragment fragment = new PermissionRequestFragment();
        fragment.mRequest = this;
        fragment.mPermissions = missing.toArray(new String[missing.size()]);
        ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction()
                .add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    private List<String> missingPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    void onRequestAnswered() {
        if (missingPermissions().isEmpty()) {
            if (mListener != null) {
                mListener.permissionGranted();
            }
        } else {
            onDenied();
        }
    }

    private void onDenied() {
        if (mContext instanceof Activity && !((Activity) mContext).isFinishing() && !TextUtils.isEmpty(mDeniedMsg)) {
            final Activity activity = (Activity) mContext;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setMessage(mDeniedMsg)
                    .setCancelable(false);
            if (mDeniedCloseButtonText != 0) {
                builder.setNegativeButton(mDeniedCloseButtonText, null);
            } else {
                builder.setNegativeButton("关闭", null);
            }
            if (mGotoSettingButton) {
                builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                });
            }
            builder.show();
        }
        if (mListener != null) {
            mListener.permissionDenied();
        }
    }

    /** Asks the system for the missing permissions and hands the answer back to its CheckPermission. */
    public static class PermissionRequestFragment extends Fragment {
        private static final int REQUEST_CODE = 42;
        CheckPermission mRequest;
        String[] mPermissions;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mRequest == null) {
                // Restored with a re-created activity: the request it served is gone.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(mPermissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || mRequest == null) {
                return;
            }
            CheckPermission request = mRequest;
            mRequest = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            request.onRequestAnswered();
        }
    }
}
