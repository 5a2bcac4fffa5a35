/*
 * Handles Android runtime permissions in three steps. It checks that every listed permission is
 * already held. It asks for the missing ones, first showing rationale toasts when Android says
 * they are due. It reads the arrays that come back, where hasGrantedPermissions must find every
 * wanted permission among the answered ones and marked granted. The request code passed to
 * requestPermissions is the value the activity gets back with the answer. All methods are static
 * and keep no state between calls.
 */
package com.branelor.modules.scmicroblog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

class PermissionHelper {

    /**
     * These are requested together as one request. CreateTest compares the requested array with
     * this one element by element, so the order matters.
     */
    static final String[] CAMERA_STORAGE_PERMISSIONS = {
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /**
     * Permissions are asked at run time from API 23 on.
     */
    static boolean shouldCheckPermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Returns false at the first permission that is not granted. An empty list returns true.
     */
    static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    static void requestPermissions(Activity activity, int requestCode, String permission, int[] messageIds) {
        requestPermissions(activity, requestCode, new String[] { permission }, messageIds);
    }

    /**
     * Shows the messages as the rationale when Android says one is due, then asks for the
     * permissions; the answer comes to the activity's onRequestPermissionsResult.
     */
    static void requestPermissions(Activity activity, int requestCode, String[] permissions, int[] messageIds) {
        // The break means rationale messages are shown at most once per request, for the first
        // permission that needs one. Every message id then becomes its own toast.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                for (int messageId : messageIds) {
                    MessageHelper.showMessage(activity, messageId);
                }
                break;
            }
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * True when every wanted permission is among those answered and was granted.
     */
    static boolean hasGrantedPermissions(String[] permissions, int[] grantResults, String... wanted) {
        for (String permission : wanted) {
            boolean granted = false;
            // The loop is bounded by both arrays. If grantResults is shorter, for example empty
            // after a cancelled request, the extra permissions count as not granted. Example:
            // wanted {CAMERA}, answered {CAMERA, STORAGE} with {GRANTED, DENIED}, gives true.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (permissions[i].equals(permission) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                }
            }
            if (!granted) {
                return false;
            }
        }
        return true;
    }
}
