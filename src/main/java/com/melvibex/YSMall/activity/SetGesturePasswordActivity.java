/*
 * Settings screen for the gesture password. It shows a switch image that follows
 * GestureUtils.isGestureOpen, and a row for changing the password that appears only when a
 * password is stored. Turning the switch off, or turning it on with no stored password, opens
 * GesturePasswordActivity with a gesture_intent extra that names the action. Turning it on with a
 * stored password enables the gesture lock directly. onResume reads both settings again, so the
 * screen shows whatever the opened screen stored.
 */
package com.melvibex.YSMall.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.util.GestureUtils;
import com.melvibex.YSMall.common.BaseActivity;

/**
 * 描述：手势密码设置页面
 */
public class SetGesturePasswordActivity extends BaseActivity implements View.OnClickListener {

    RelativeLayout passwordLayout;
    ImageView gestureImage;

    /**
     * Local copy of the switch state. onResume overwrites it from GestureUtils, so a toggle that
     * the opened screen does not store is replaced on return.
     */
    boolean gestureEnabled = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_gesture_password);
        initViews();
    }

    private void initViews() {
        initTitleBar("手势密码", "");
        passwordLayout = findViewById(R.id.relay_set_gesture_password);
        gestureImage = findViewById(R.id.img_gesture);
        gestureImage.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the screen, including after GesturePasswordActivity closes.
        if (GestureUtils.isGestureOpen(this)) {
            gestureImage.setBackground(getResources().getDrawable(R.mipmap.gesture_password_checked));
            gestureEnabled = true;
        } else {
            gestureImage.setBackground(getResources().getDrawable(R.mipmap.gesture_password_uncheck));
            gestureEnabled = false;
        }
        // The modify row is offered only when a password is already stored.
        if (TextUtils.isEmpty(GestureUtils.getPassword(this))) {
            passwordLayout.setVisibility(View.GONE);
        } else {
            passwordLayout.setVisibility(View.VISIBLE);
        }
    }


    public void toggleGesture() {
        // The flag and image change at once. The stored setting changes only through the opened
        // screen or GestureUtils.enableGesture.
        if (gestureEnabled) { //open
            gestureEnabled = false;
            gestureImage.setBackground(getResources().getDrawable(R.mipmap.gesture_password_uncheck));
            Bundle bundle = new Bundle();
            bundle.putString("gesture_intent", "closeGestrue");
            pushActivityWithBundle(GesturePasswordActivity.class, bundle);
        } else {
            gestureEnabled = true;
            gestureImage.setBackground(getResources().getDrawable(R.mipmap.gesture_password_checked));
            if (TextUtils.isEmpty(GestureUtils.getPassword(this))) {
                //No password, new open
                Bundle bundle = new Bundle();
                bundle.putString("gesture_intent", "OpenGesture");
                pushActivityWithBundle(GesturePasswordActivity.class, bundle);
            } else {
                //have password, open
                GestureUtils.enableGesture(this);
            }
        }
    }

    public void openModifyGesture() {
        // Modifying always goes through GesturePasswordActivity, with the ModifyGesture action.
        Bundle bundle = new Bundle();
        bundle.putString("gesture_intent", "ModifyGesture");
        pushActivityWithBundle(GesturePasswordActivity.class, bundle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_gesture:
                toggleGesture();
                break;
            case R.id.relay_set_gesture_password:
                openModifyGesture();
                break;
        }
    }
}
