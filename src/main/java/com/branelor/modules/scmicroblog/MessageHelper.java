/*
 * Shows a message as a long toast, given either as text or as a string resource id that is
 * resolved through the context.
 */
package com.branelor.modules.scmicroblog;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages to the user.
 */
class MessageHelper {

    static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    static void showMessage(Context context, int messageId) {
        showMessage(context, context.getString(messageId));
    }
}
