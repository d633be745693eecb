/*
 * Warns that the network is down; cancelling just closes the dialog, while the positive button
 * opens the system wireless settings from the context it was built with.
 */
package com.melvibex.YSMall.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * 无网络提示：可去系统网络设置，或关闭。
 */
public class NetErrorDialog extends AlertDialog {

    public NetErrorDialog(final Context context) {
        super(context);
        setTitle("网络异常");
        setMessage("当前网络不可用，请检查网络设置");
        // A null listener means the button only dismisses.
        setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
        setButton(BUTTON_POSITIVE, "去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });
    }
}
