/*
 * Drives registration by phone number through three POST requests to one endpoint: a lookup of the
 * number when the phone field loses focus, a request for a verification code, and the final
 * submit. Shared fields carry state between these steps. sendVerificationCode reads
 * phoneRegistered and phoneErrorMessage, which checkUsername sets, and register refuses to submit
 * until codeSent is true. A 60-second resend countdown outlives the screen: onDestroy saves the
 * send time and phone number to PrefsHelper, and restoreCountdown resumes the timer with the
 * remaining time on the next onCreate. A successful registration clears those saved values and
 * moves on to LoginActivity.
 */
package com.melvibex.YSMall.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.util.PrefsHelper;
import com.melvibex.YSMall.util.StatusBarHelper;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.YSMall.widget.ClearEditText;
import com.melvibex.YSMall.widget.RegisterDownTimerUtils;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener, ClearEditText.CTxtFoucusChangeListener {

    /**
     * Tapping this label requests a code, and RegisterDownTimerUtils drives its text while the
     * countdown runs.
     */
    private TextView verificationCodeText;  //发送验证码按键
    private ClearEditText passwordEdit;   //密码输入框
    private ClearEditText repeatPasswordEdit;   //重复密码输入框
    private ClearEditText verificationCodeEdit;    //验证码输入框
    private CheckBox passwordCheckBox;  //密码可见性选择框
    private ClearEditText phoneEdit;
    private CheckBox repeatPasswordCheckBox;
    private CheckBox protocolCheckBox;
    private TextView registerButton;
    private TextView loginText;
    private TextView protocolImage;
    private ClearEditText serviceCodeEdit;
    /**
     * A new instance is created on every successful send and on every restore, and the field then
     * points to it.
     */
    private RegisterDownTimerUtils countDownTimer;
    /**
     * Becomes true only after a send answered with status "2000", or when a saved countdown is
     * resumed. register() refuses to submit while it is false, and onDestroy saves the countdown
     * only when it is true.
     */
    private boolean codeSent = false;   //验证码是否已发送
    /**
     * Wall-clock milliseconds of the last successful send. onDestroy stores this value, not the
     * current time, so the remaining time keeps shrinking while the screen is closed.
     */
    private long codeSentTime;   //验证码发送时间
    /**
     * Empty until openProtocol fetches it. Once it holds a non-empty value, later taps reuse it
     * without a request.
     */
    String protocolUrl = "";  //注册协议URL
    /**
     * Written only by checkUsername's response: false after status "5000", true after any other
     * status. It starts false before any lookup finishes.
     */
    private boolean phoneRegistered = false;
    /**
     * Holds the msg of the last "5000" lookup answer. While it is empty, sendVerificationCode
     * sends anyway. Nothing here resets it, but a later non-"5000" answer sets phoneRegistered,
     * which also lets sending go ahead.
     */
    private String phoneErrorMessage = "";

    /**
     * bindViews must run first, because fillInvitationCode and restoreCountdown write into the
     * views it looks up.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        bindViews();
        fillInvitationCode();
        restoreCountdown();
    }

    @Override
    protected void initStatusBar() {
        // Applies the shared StatusBarHelper styling to this screen.
        StatusBarHelper.setStatusBar(this);
    }

    /**
     * 恢复验证码倒计时
     */
    private void restoreCountdown() {
        // A missing key reads as 0, and register() also stores 0 after success; either way
        // restTime becomes very negative and the else branch runs.
        long timeStart = PrefsHelper.getInstance(this).getLong("register_countdown_time", 0);
        long mil = System.currentTimeMillis();
        // Remaining part of the 60,000 ms window. Example: a code sent 45,000 ms ago leaves 60,000
        // - 45,000 = 15,000 ms.
        long restTime = 60 * 1000 - (mil - timeStart);
        Log.i("TAG", "" + restTime);
        // A remainder of 2,000 ms or less counts as expired, so a countdown with at most two ticks
        // left is not resumed.
        if (restTime > 2000) {
            // The code sent before still counts, and so does its start time.
            codeSent = true;
            codeSentTime = timeStart;
            // Counts down only the remaining time in 1,000 ms steps, e.g. 15,000 ms left gives
            // about 15 ticks.
            countDownTimer = new RegisterDownTimerUtils(verificationCodeText, restTime, 1000);
            countDownTimer.start();
            // The saved phone number is restored with the timer; if none was saved, the field's
            // current text is the fallback.
            String phone = PrefsHelper.getInstance(this).getString("register_username", phoneEdit.getText().toString());
            if (!TextUtils.isEmpty(phone)) {
                phoneEdit.setText(phone);
                phoneEdit.setSelection(phone.length());
            }
        } else {
            PrefsHelper.getInstance(this).getString("register_username", "");
        }
    }


    /**
     * 绑定视图
     */
    private void bindViews() {
        // Every view is taken from activity_register, and the fields are used below and in other
        // methods with no null checks.
        phoneEdit = (ClearEditText) findViewById(R.id.et_phone_num);
        passwordEdit = (ClearEditText) findViewById(R.id.et_password);
        repeatPasswordEdit = (ClearEditText) findViewById(R.id.et_repeat_password);
        verificationCodeEdit = (ClearEditText) findViewById(R.id.et_verification_code);
        passwordCheckBox = (CheckBox) findViewById(R.id.chk_password);
        serviceCodeEdit = (ClearEditText) findViewById(R.id.et_service_code);
        repeatPasswordCheckBox = (CheckBox) findViewById(R.id.chk_repeat_password);
        verificationCodeText = (TextView) findViewById(R.id.tv_verification_code);
        protocolCheckBox = (CheckBox) findViewById(R.id.chk_protocol);
        registerButton = (TextView) findViewById(R.id.btn_register);
        protocolImage = (TextView) findViewById(R.id.img_protocol_register);
        loginText = (TextView) findViewById(R.id.tv_login);

        // These three views and registerButton share onClick, which dispatches by view id.
        loginText.setOnClickListener(this);
        verificationCodeText.setOnClickListener(this);
        protocolImage.setOnClickListener(this);
        // When the phone field loses focus, onFoucusChange runs the registration lookup.
        phoneEdit.setCTxtFoucusChangeListener(this);

        //密码可见选择
        passwordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //如果选中，显示密码
                if (isChecked) {
                    // HideReturnsTransformationMethod shows the typed characters;
                    // PasswordTransformationMethod masks them again.
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                //设置游标(保证不隐藏密码的时候密码的个数不受影响)
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
        });


        //密码可见选择
        repeatPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //如果选中，显示密码
                if (isChecked) {
                    // Same show/hide toggle as above, applied to the repeat field.
                    repeatPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    repeatPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                //设置游标(保证不隐藏密码的时候密码的个数不受影响)
                repeatPasswordEdit.setSelection(repeatPasswordEdit.getText().length());
            }
        });


        //协议选择
        protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // The box's state is read only at submit time by register(), so nothing happens on
            // change.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

        registerButton.setOnClickListener(this);
    }

    /**
     * 自动填充邀请码
     */
    private void fillInvitationCode() {
        // An invitation code saved under "invitation_code" is prefilled into the service code
        // field, and register() sends it only when non-empty.
        String invitationCode = PrefsHelper.getInstance(this).getString("invitation_code", "");
        if (!TextUtils.isEmpty(invitationCode)) {
            serviceCodeEdit.setText(invitationCode);
        }
    }

    /**
     * 发送验证码
     */
    public void sendVerificationCode() {
        // Stops with a toast unless the trimmed phone number has exactly 11 characters.
        if (!checkPhoneInput()) {
            return;
        }
        // Sends when the last lookup returned a status other than "5000", or when no "5000"
        // message has been stored yet, which includes the time before any lookup finishes.
        // Otherwise it shows the stored message.
        if (phoneRegistered || TextUtils.isEmpty(phoneErrorMessage)) {
            // Action "User@sendCaptcha" with type "1"; params.build turns these values into the
            // string body posted below.
            RequestParams params = new RequestParams("User@sendCaptcha");
            params.with("phone", phoneEdit.getText().toString());
            params.with("type", "1");

            // The request is tagged with this activity, so OkGo can find it by that tag.
            OkGo.<String>post("https://api.shop.example/ys.api")
                    .tag(this)
                    .upString(params.build(this))
                    .execute(new JsonCallback<String>(this) {
                        @Override
                        public void onSuccess(Response<String> response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                if (jsonObject != null) {
                                    // Only status "2000" records the send and starts the
                                    // countdown; the server's msg is shown for every status.
                                    if ("2000".equals(jsonObject.optString("status"))) {
                                        codeSent = true;
                                        codeSentTime = System.currentTimeMillis();
                                        // The full 60,000 ms window, the same length
                                        // restoreCountdown measures against.
                                        countDownTimer = new RegisterDownTimerUtils(verificationCodeText, 60 * 1000, 1000);
                                        countDownTimer.start();
                                    }
                                    String message = jsonObject.optString("msg");
                                    showToast(message, 2000);
                                }
                            } catch (JSONException e) {
                                // A body that is not JSON is only logged, and no state changes.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            // Failures are left to JsonCallback's own handling.
                            super.onError(response);
                        }
                    });
        } else {
            showToast(phoneErrorMessage, 2000);
        }
    }

    /**
     * 注册
     */
    public void register() {
        // Checks run in this order, and each failure stops with its own toast: phone, password,
        // repeat password, code requested, code entered, agreement ticked.
        if (!checkPhoneInput()) {
            return;
        }

        String password = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            showToast("请输入密码", 2000);
            return;
        }

        // The two passwords are sent as separate fields, upwd and urepeat_pwd, and are not
        // compared here.
        String repeat_password = repeatPasswordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(repeat_password)) {
            showToast("请再次输入密码", 2000);
            return;
        }
        // The user must have had a successful send, either on this screen or in a countdown still
        // running from before.
        if (!codeSent) {
            showToast("请先获取验证码", 2000);
            return;
        }

        String verificationCode = verificationCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(verificationCode)) {
            showToast("请输入验证码", 2000);
            return;
        }
        if (!protocolCheckBox.isChecked()) {
            showToast("请先同意注册协议", 2000);
            return;
        }

        // Action "User@reg"; every value is trimmed before it goes into the request.
        RequestParams params = new RequestParams("User@reg");
        params.with("uname", phoneEdit.getText().toString().trim());
        params.with("upwd", passwordEdit.getText().toString().trim());
        params.with("urepeat_pwd", repeatPasswordEdit.getText().toString().trim());
        params.with("tel_captcha", verificationCodeEdit.getText().toString().trim());
        String service_code = serviceCodeEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(service_code)) {
            params.with("service_code", service_code);
        }

        OkGo.<String>post("https://api.shop.example/ys.api")
                .tag(this)
                .upString(params.build(this))
                .execute(new JsonCallback<String>(this) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // parseResponse comes from BaseActivity, and the success path runs only
                        // when it returns non-null.
                        JSONObject jsonObject = parseResponse(response);
                        if (jsonObject != null) {
                            //清除倒数计时记录
                            PrefsHelper.getInstance(RegisterActivity.this).putLong("register_countdown_time", 0);
                            PrefsHelper.getInstance(RegisterActivity.this).putString("register_username", "");
                            showToast("注册成功！", 2000);
                            // finish() removes this screen, so going back from login does not
                            // return to the filled form.
                            pushActivity(LoginActivity.class);
                            finish();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_verification_code:   //发送验证码
                // Phone length and the lookup result are checked inside sendVerificationCode
                // before any request is made.
                sendVerificationCode();
                break;
            case R.id.btn_register:  //注册
                register();
                break;
            case R.id.tv_login:  //登录
                pushActivity(LoginActivity.class);
                // Same move as after a successful registration: open login and close this screen.
                finish();
                break;
            case R.id.img_protocol_register:   //注册协议
                openProtocol();
                break;
        }
    }

    /**
     * 打开注册协议
     */
    public void openProtocol() {
        // A URL fetched earlier opens directly; otherwise it is fetched first with
        // "System@shopStaticInfoInfo".
        if (!TextUtils.isEmpty(protocolUrl)) {
            openProtocolWeb();
        } else {
            RequestParams params = new RequestParams("System@shopStaticInfoInfo");

            OkGo.<String>post("https://api.shop.example/ys.api")
                    .tag(this)
                    .upString(params.build(this))
                    .execute(new JsonCallback<String>(this) {
                        @Override
                        public void onSuccess(Response<String> response) {
                            JSONObject jsonObject = parseResponse(response);
                            if (jsonObject != null) {
                                // optString gives "" for a missing key, which leaves protocolUrl
                                // empty, so the next tap fetches it again.
                                protocolUrl = jsonObject.optString("wxnz_app_agreement");
                                openProtocolWeb();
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
     * 打开协议网页
     */
    private void openProtocolWeb() {
        Bundle bundle = new Bundle();
        // APPwebActivity receives the agreement address under the "url" key.
        bundle.putString("url", protocolUrl);
        pushActivityWithBundle(APPwebActivity.class, bundle);
    }

    /**
     * 检查手机号输入是否符合规则
     */
    private boolean checkPhoneInput() {
        // Only the length is checked: any 11 characters pass after trimming, while 10 or 12 fail.
        String phoneNum = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            showToast("请输入手机号", 2000);
            return false;
        } else if (phoneNum.length() != 11) {
            showToast("手机号格式错误", 2000);
            // The field turns the error colour here; only a non-"5000" answer in checkUsername
            // sets it back to font_100.
            phoneEdit.setTextColor(getResources().getColor(R.color.error));
            return false;
        }
        return true;
    }

    @Override
    public void onFoucusChange(boolean hasFocus) {
        // A lookup starts only when the field loses focus.
        if (!hasFocus) {
            checkUsername();
        }
    }

    /**
     * 检查用户名是否存在
     */
    public void checkUsername() {
        // A number of the wrong length stops before any request, with checkPhoneInput's toast.
        if (!checkPhoneInput()) {
            return;
        }
        RequestParams params = new RequestParams("User@checkUname");
        params.with("uname", phoneEdit.getText().toString().trim());

        OkGo.<String>post("https://api.shop.example/ys.api")
                .tag(this)
                .upString(params.build(this))
                .execute(new JsonCallback<String>(this) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (jsonObject != null) {
                                // Status "5000" stores and shows the server message and colours
                                // the field as an error. Any other status sets phoneRegistered
                                // true and restores the normal colour.
                                if ("5000".equals(jsonObject.optString("status"))) {
                                    phoneErrorMessage = jsonObject.optString("msg");
                                    showToast(phoneErrorMessage, 2000);
                                    phoneEdit.setTextColor(getResources().getColor(R.color.error));
                                    phoneRegistered = false;
                                } else {
                                    phoneRegistered = true;
                                    phoneEdit.setTextColor(getResources().getColor(R.color.font_100));
                                }
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON is only logged, so phoneRegistered and
                            // phoneErrorMessage keep their earlier values.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Example: the screen closes 20 s after a send and reopens 30 s later; restoreCountdown
        // then computes 60,000 - 50,000 = 10,000 ms left.
        if (codeSent) {   //保存验证码发送状态
            //保存开始时间
            PrefsHelper.getInstance(this).putLong("register_countdown_time", codeSentTime);
            // The phone number is saved next to the time, so restoreCountdown can refill the field
            // with the resumed timer.
            PrefsHelper.getInstance(this).putString("register_username", phoneEdit.getText().toString());
        }
    }
}
