/*
 * Keeps a single static progress dialog shared across the app.
 */
package com.synotor.myfreecash.ui.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress dialog at a time, shown while a request runs.
 */
public class ProgressIndicatorDialog {

    private static ProgressDialog dialog;

    public static void showDialog(Context context, boolean cancelable) {
        // Dismisses any dialog already shown first, so repeated calls never stack dialogs.
        hideDialog();
        dialog = new ProgressDialog(context);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The reference is cleared even when the dialog was already gone, so a second hide does
        // nothing.
        dialog = null;
    }
}
