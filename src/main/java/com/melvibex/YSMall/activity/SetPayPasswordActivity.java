/*
 * Takes a six-digit pay password twice through PassWordEditText and submits it once both entries
 * match. step tracks progress: 0 waits for the first entry, 1 waits for the confirmation, and 2
 * means both were taken, so further full entries are ignored until resetInput sets it back to 0. A
 * tel_captcha extra picks User@findPayPwd instead of User@setPayPwd, and a title_name extra
 * switches the texts to the new-password wording. Leaving with the back key or the title back
 * button first asks for confirmation.
 */
package com.melvibex.YSMall.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.util.PrefsHelper;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.YSMall.widget.CommonDialog;
import com.melvibex.YSMall.widget.PassWordEditText;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.json.JSONObject;

/**
 * 描述：设置支付密码
 */
public class SetPayPasswordActivity extends BaseActivity implements PassWordEditText.OnTextEndListener {

    PassWordEditText passwordInput;
    private TextView tipsText;

    private String titleName;                           // 标题
    private String firstPassword = "";                // 第一次输入的密码
    private String secondPassword = "";               // 第二次输入的密码
    /**
     * 0 = first entry, 1 = confirmation, 2 = both entries taken; only 0 and 1 react to input.
     */
    private int step = 0;                               // 当前输入步骤

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_password);
        initViews();
    }

    private void initViews() {
        titleName = getIntent().getStringExtra("title_name");
        tipsText = findViewById(R.id.tv_password_tips);
        // A non-empty title_name means a new password is being set, which changes the title and
        // every prompt.
        if (!TextUtils.isEmpty(titleName)) {
            initTitleBar(titleName, "");
            tipsText.setText("请输入新支付密码");
        } else {
            initTitleBar("设置支付密码", "");
            tipsText.setText("请输入支付密码");
        }
        passwordInput = findViewById(R.id.et_transaction_password);
        passwordInput.setOnTextEndListener(this);
        if (backView != null) {
            // The title back button opens the same abandon dialog as the back key.
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAbandonDialog();
                }
            });
        }
    }

    @Override
    public void onTextChangeListener(int l) {
        handlePasswordInput(l);
    }

    private void handlePasswordInput(int length) {
        // Only a complete six-character entry moves the step forward; shorter lengths do nothing.
        if (6 == length) {
            if (step == 0) {
                step = 1;
                firstPassword = passwordInput.getText().toString();
                // Clearing the field lets the same widget take the confirmation entry.
                passwordInput.setText("");
                if (TextUtils.isEmpty(titleName)) {
                    tipsText.setText("请再次输入支付密码");
                } else {
                    tipsText.setText("请再次输入新支付密码");
                }
            } else if (1 == step) {
                // step becomes 2 before the comparison, so later full entries reach neither branch
                // until resetInput runs.
                step = 2;
                secondPassword = passwordInput.getText().toString();
                if (firstPassword.equals(secondPassword)) {
                    submitPassword();                       // 两次密码一致 请求接口
                } else {
                    // On a mismatch, the confirm button restarts both entries and the cancel
                    // button closes the screen.
                    CommonDialog commonDialog = new CommonDialog(this, "两次密码不一致", "取消", "重新设置", new CommonDialog.OnButtonListener() {
                        @Override
                        public void ok() {
                            resetInput();
                        }

                        @Override
                        public void cancel() {
                            closeWithAnim();
                        }
                    });
                    commonDialog.show();
                }
            }
        }
    }

    /**
     * 两次密码不一致 重新输入
     */
    private void resetInput() {
        step = 0;
        if (TextUtils.isEmpty(titleName)) {
            tipsText.setText("请输入支付密码");
        } else {
            tipsText.setText("请输入新支付密码");
        }
        passwordInput.setText("");
        firstPassword = "";
        secondPassword = "";
    }

    /**
     * 设置支付密码
     */
    private void submitPassword() {
        showLoadingDialog();
        String tel_captcha = getIntent().getStringExtra("tel_captcha");
        RequestParams params;
        // With a phone captcha the request is the recover-password call and carries that captcha.
        if (!TextUtils.isEmpty(tel_captcha)) {
            params = new RequestParams("User@findPayPwd");
            params.with("tel_captcha", tel_captcha);
        } else {
            params = new RequestParams("User@setPayPwd");
        }
        // Both entries are sent; they are equal at this point.
        params.with("upwd", firstPassword);
        params.with("urepeat_pwd", secondPassword);
        OkGo.<String>post("https://api.mall.example/ys.api").tag(this).upString(params.build(this))
                .execute(new JsonCallback<String>(this) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject resultJSON = parseResponse(response);
                        if (resultJSON != null) {
                            // 设置支付密码成功
                            PrefsHelper.getInstance(SetPayPasswordActivity.this).putBoolean("is_pay_pwd",true);
                            showToast("设置成功", 2000);
                            // If PayPasswordActivity.instance is set, that screen is also finished
                            // before this one closes.
                            if (PayPasswordActivity.instance != null) {
                                PayPasswordActivity.instance.finish();
                            }
                            closeWithAnim();
                        } else {
                            // When parseResponse rejects the reply, entry restarts from the first
                            // password.
                            resetInput();
                        }
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A failed request restarts from the first entry too.
                        resetInput();
                        dismissLoadingDialog();
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the screen closes only through the dialog's
        // abandon button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {      // 监听返回键
            showAbandonDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 放弃设置
     */
    private void showAbandonDialog() {
        CommonDialog commonDialog = new CommonDialog(this, "放弃设置支付密码", "取消", "放弃", new CommonDialog.OnButtonListener() {
            @Override
            public void ok() {
                closeWithAnim();
            }

            @Override
            public void cancel() {
            }
        });
        commonDialog.show();
    }
}
