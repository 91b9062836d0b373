/*
 * Answers runtime-permission and draw-over-other-apps questions for the app and prompts the user
 * for overlay access. One instance is created on first use and keeps the controller it was given
 * as the Context for all later checks. Permission groups are plain String arrays, and isAllGranted
 * evaluates an array of grant results. Overlay access is checked with Settings.canDrawOverlays on
 * Marshmallow and later, with a reflective AppOps query used only if that call throws.
 */
package com.peltelix.helper;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.provider.Settings;
import android.util.Log;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.peltelix.AppPreferences;
import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;

import java.lang.reflect.Method;

public class PermissionHelper {
    private static final String logTag = "h";

    private static PermissionHelper instance;
    private ApplicationController controller;

    /**
     * Once the instance exists, the controller passed on later calls is ignored.
     */
    public static synchronized PermissionHelper getInstance(ApplicationController controller) {
        if (instance == null) {
            instance = new PermissionHelper(controller);
        }
        return instance;
    }

    private PermissionHelper(ApplicationController controller) {
        this.controller = controller;
    }

    // true when the permission check does not return granted; always false before runtime permissions
    public boolean lacksPermission(String key) {
        if (DeviceHelper.isMarshmallowOrAbove()) {
            return android.support.v4.content.ContextCompat.checkSelfPermission(this.controller, key) != PackageManager.PERMISSION_GRANTED;
        } else {
            return false;
        }
    }

    /**
     * Each call builds a new array, so a caller can change it without affecting other callers.
     */
    public static String[] contactsPermissions() {
        return new String[]{android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS};
    }

    public static String[] phonePermissions() {
        return new String[]{android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.READ_CALL_LOG, android.Manifest.permission.PROCESS_OUTGOING_CALLS};
    }

    public static String[] smsPermissions() {
        return new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.CALL_PHONE};
    }

    public static String[] smsAndContactsPermissions() {
        return new String[]{
                Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CONTACTS
        };
    }

    /**
     * An empty result array counts as not granted. Otherwise a single non-granted entry is enough
     * to return false.
     */
    public static boolean isAllGranted(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }

        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @TargetApi(23)
    public void requestOverlayPermission(final BaseActivity activity, final BaseFragment fragment, final int reqCode, boolean isFromHome) {
        // return if the device or the app does not support the overlay
        if (!DeviceHelper.isMarshmallowOrAbove() || !this.controller.isOverlayEnabled()) return;

        // From home, the dialog appears at most once: the first home call stores
        // pref_show_request_draw_overlay_1 as true before showing it, and each later home call
        // returns early. Calls with isFromHome false never touch that preference and show the
        // dialog every time access is missing. activity is only the dialog's context, and the
        // settings result returns to fragment's onActivityResult with reqCode.
        if (!canDrawOverlay()) {
            if (isFromHome && AppPreferences.getInstance(this.controller).getBoolean("pref_show_request_draw_overlay_1", false)) {
                Log.d(logTag, "from home and requested permission -> return");
                return;
            } else if (isFromHome) {
                AppPreferences.getInstance(this.controller).putBoolean("pref_show_request_draw_overlay_1", true);
            }

            new MaterialDialog.Builder(activity)
                .title(R.string.title_notify)
                .content(R.string.msg_permission_overlay)
                .negativeText(R.string.cancel)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        try {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                            intent.setData(Uri.parse("package:com.peltelix"));
                            fragment.startActivityForResult(intent, reqCode);
                        } catch (Exception e) {
                            // A failure to open the overlay settings screen is only printed; the
                            // dialog has already closed.
                            e.printStackTrace();
                        }
                    }
                })
                .build().show();
        }
    }

    public boolean canDrawOverlay() {
        // Below Marshmallow both branches report true, since no runtime grant exists there. On
        // Marshmallow and later the AppOps check runs only if canDrawOverlays throws.
        if (DeviceHelper.isLollipopOrAbove()) {
            if (DeviceHelper.isMarshmallowOrAbove()) {
                try {
                    return Settings.canDrawOverlays(this.controller);
                } catch (Exception e) {
                    e.printStackTrace();
                    return this.checkOverlayAppOps();
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    @TargetApi(19)
    public boolean checkOverlayAppOps() {
        boolean result = true;
        try {
            AppOpsManager systemService = (AppOpsManager) this.controller.getSystemService(Context.APP_OPS_SERVICE);
            Method method = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            int ret = (Integer) method.invoke(
                    systemService,
                    24, // AppOpsManager.OP_SYSTEM_ALERT_WINDOW
                    Binder.getCallingUid(),
                    this.controller.getPackageName()
            );
            if (ret != 0) { // AppOpsManager.MODE_ALLOWED
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
}
