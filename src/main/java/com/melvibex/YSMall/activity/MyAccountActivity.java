/*
 * Account settings screen. Each of seven rows opens its own screen, found by pairing the tapped
 * view's id with the class at the same index in a second array. Only the pay-password row carries
 * an extra, read from the saved is_pay_pwd flag.
 */
package com.melvibex.YSMall.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.YSMall.util.PrefsHelper;

/**
 * 账户设置（我的页面头像栏进入）：个人信息、昵称、手机号、手势密码、登录密码、支付密码、APP介绍。
 */
public class MyAccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Must stay index-aligned with TARGETS, since the row at index i opens TARGETS[i]; for example
     * tv_pay_password at index 5 opens PayPasswordActivity.
     */
    private static final int[] ROWS = {R.id.tv_user_info, R.id.tv_nickname, R.id.tv_phone_num,
            R.id.tv_gesture_password, R.id.tv_login_password, R.id.tv_pay_password, R.id.tv_app_introduction};
    private static final Class<?>[] TARGETS = {UserInfoActivity.class, NicknameSetActivity.class,
            UpdatePhoneNumActivity.class, SetGesturePasswordActivity.class,
            FixLoginPasswordActivity.class, PayPasswordActivity.class, AppIntroductionActivity.class};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        initTitleBar("账户设置", "");
        for (int id : ROWS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The tapped id is matched against ROWS in a linear scan; every row other than the
        // pay-password one gets an empty Bundle.
        for (int i = 0; i < ROWS.length; i++) {
            if (ROWS[i] == v.getId()) {
                Bundle extras = new Bundle();
                if (TARGETS[i] == PayPasswordActivity.class) {
                    // The pay-password menu offers change and forgotten once one is set (saved at
                    // login and by SetPayPasswordActivity), else only setting one.
                    extras.putBoolean("is_pay_pwd", PrefsHelper.getInstance(this).getBoolean("is_pay_pwd", false));
                }
                pushActivityWithBundle(TARGETS[i], extras);
            }
        }
    }
}
