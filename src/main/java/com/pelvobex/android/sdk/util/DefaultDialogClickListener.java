/*
 * Dialog button listener that dismisses the dialog whichever button was pressed, and does nothing
 * else.
 */
package com.pelvobex.android.sdk.util;

import android.content.DialogInterface;

/**
 * 点击后关闭对话框
 */
final class DefaultDialogClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
