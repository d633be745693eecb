/*
 * Runs the forgot-payment-password screen. On create and on every resume it asks the server for
 * the user's default bank card. It then shows a masked phone and the card's last four digits, or
 * prompts the user to add a card. The phone kept from that response is what the code request
 * sends, so sending a code depends on a bank load having finished. Next checks the typed code with
 * the server and, on success, opens SetPayPasswordActivity with that code and finishes. Each
 * request posts to one endpoint tagged with this activity.
 */
package com.melvibex.YSMall.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.YSMall.widget.ClearEditText;
import com.melvibex.YSMall.widget.CommonDialog;
import com.melvibex.YSMall.widget.CountDownTimerUtils;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记支付密码
 */

public class ForgetPayPasswordActivity extends BaseActivity implements View.OnClickListener {
    private TextView phoneView;
    private TextView bankNumView;
    private TextView nextView;
    private ClearEditText codeInput;
    private TextView getCodeView;

    /**
     * Built in initViews on the code button and started only after a code request's reply parses,
     * so it is null before initViews runs.
     */
    private CountDownTimerUtils codeTimer;
    private String phone;

    /**
     * Keeps the latest add-card prompt so a later load can dismiss it once a card appears, and so
     * showAddBankDialog does not open a second one.
     */
    private CommonDialog bankDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pay_password);
        initViews();
        loadDefaultBank();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here picks up a card added in BankCardAddActivity after the user comes back.
        // On first launch onResume follows onCreate, so the request is sent twice.
        loadDefaultBank();
    }

    private void initViews() {
        initTitleBar("忘记支付密码", "");
        phoneView = (TextView) findViewById(R.id.tv_phone_num);
        bankNumView = (TextView) findViewById(R.id.tv_bank_num);
        nextView = (TextView) findViewById(R.id.tv_next);
        codeInput = (ClearEditText) findViewById(R.id.et_verification_code);
        getCodeView = (TextView) findViewById(R.id.tv_get_verification_code);

        nextView.setOnClickListener(this);
        getCodeView.setOnClickListener(this);

        // 60000 ms total with 1000 ms ticks gives a 60-step, one-second countdown on the get-code
        // button.
        codeTimer = new CountDownTimerUtils(getCodeView, 60000L, 1000L);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_get_verification_code:
                // sendCaptcha sends the verification code.
                sendCaptcha();
                break;
            case R.id.tv_next:
                checkCaptcha();
                break;
        }
    }

    /**
     * Set by checkCaptcha from the trimmed input and read again inside its success callback, which
     * passes it on to the next screen.
     */
    String captcha;
    /**
     * 发送验证码
     */
    public void sendCaptcha() {
        RequestParams params = new RequestParams("User@sendCaptcha");
        params.with("phone", phone);
        params.with("type", "4");
        OkGo.<String>post("https://api.mall.example/ys.api")
                .tag(this)
                .upString(params.build(this))
                .execute(new JsonCallback<String>(this) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject obj = new JSONObject(response.body());
                            if (obj != null) {
                                // The timer and the server's msg toast run only when the body
                                // parses as JSON. A JSONException is printed and neither happens.
                                codeTimer.start();
                                String msg = obj.optString("msg");
                                showToast(msg, 2000);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * 校验验证码
     */
    public void checkCaptcha() {
        // Trimming makes an all-space entry count as empty, so it gets the prompt toast and no
        // request.
        captcha = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(captcha)) {
            showToast("请输入验证码", 2000);
        } else {
            RequestParams params = new RequestParams("User@findPayPwdCheckCode");
            params.with("tel_captcha", captcha);
            OkGo.<String>post("https://api.mall.example/ys.api")
                    .tag(this)
                    .upString(params.build(this))
                    .execute(new JsonCallback<String>(this) {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // Only a non-null result from parseResponse moves on to the next
                            // screen. Otherwise the user stays here.
                            JSONObject obj = parseResponse(response);
                            if (obj != null) {
                                Bundle bundle = new Bundle();
                                // SetPayPasswordActivity receives the title and the verified code
                                // under these keys. finish() then takes this screen off the back
                                // stack.
                                bundle.putString("title_name", "忘记支付密码");
                                bundle.putString("tel_captcha", captcha);
                                pushActivityWithBundle(SetPayPasswordActivity.class, bundle);
                                finish();
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                        }
                    });
        }
    }

    /**
     * 加载默认的银行卡
     */
    private void loadDefaultBank() {
        RequestParams params = new RequestParams("User@defaultBank");
        OkGo.<String>post("https://api.mall.example/ys.api")
                .tag(this)
                .upString(params.build(this))
                .execute(new JsonCallback<String>(this) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject obj = parseResponse(response);
                        if (obj != null) {
                            JSONObject data = obj.optJSONObject("data");
                            if (data != null) {
                                // Stored for sendCaptcha, which sends this value as the phone, so
                                // it stays null until a default bank response arrives.
                                phone = data.optString("ub_phone");
                                String name = data.optString("name");
                                String numbers = data.optString("ub_card_no");
                                if (!TextUtils.isEmpty(phone)) {
                                    // Keeps the first three and everything from index 7 on. For
                                    // example, 13812345678 becomes 138 + **** + 5678, giving
                                    // 138****5678.
                                    phoneView.setText(phone.substring(0, 3) + "****"
                                            + phone.substring(7, phone.length()));
                                }
                                if (!TextUtils.isEmpty(numbers)) {
                                    // Takes the last four characters. For example, card
                                    // 6222020200001234 with name X shows as X(1234).
                                    String num = numbers.substring(numbers.length() - 4, numbers.length());
                                    bankNumView.setText(name + "(" + num + ")");
                                    // A card now exists, so any prompt left open by an earlier
                                    // empty load is closed.
                                    if (bankDialog != null && bankDialog.isShowing()) {
                                        bankDialog.dismiss();
                                    }
                                } else {
                                    // A load without a card number shows the dialog unless an
                                    // earlier load's dialog is still open.
                                    showAddBankDialog();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Runs the base class's error handling first, then adds a fixed toast of
                        // its own.
                        showToast("接口返回异常", 2000);
                    }
                });
    }

    private void showAddBankDialog() {
        // Returning early keeps one prompt on screen even when onCreate and onResume both report
        // no card.
        if (bankDialog != null && bankDialog.isShowing()) {
            return;
        }
        bankDialog = new CommonDialog(this, "请先添加默认银行卡", "取消", "添加", new CommonDialog.OnButtonListener() {
            @Override
            public void ok() {
                // When the user returns from adding a card, onResume's reload dismisses this
                // prompt if it is still showing and a card number now comes back.
                pushActivity(BankCardAddActivity.class);
            }

            @Override
            public void cancel() {
                // Cancel calls the base class's closeWithAnim rather than only closing the dialog,
                // so declining to add a card leaves this flow.
                closeWithAnim();
            }
        });
        bankDialog.show();
    }
}
