/*
 * Keeps at most one horizontal progress dialog in a static field: a new show dismisses the old one
 * first, setProgress updates the one showing, and cancel dismisses and forgets it.
 */
package com.melvibex.YSMall.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 水平进度条弹窗（0-100），同一时间只有一个。
 */
public class HProgressDialogUtils {

    private static ProgressDialog progressDialog;

    public static void showHorizontalProgressDialog(Context context, String title, boolean cancelable) {
        cancel();
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(title);
        // With a maximum of 100, setProgress values read as percentages.
        progressDialog.setMax(100);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public static void setProgress(int progress) {
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    public static void cancel() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field turns later setProgress and cancel calls into no-ops until the
            // next show.
            progressDialog = null;
        }
    }
}
