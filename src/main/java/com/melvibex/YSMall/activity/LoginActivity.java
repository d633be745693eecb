/*
 * Login screen with two modes, password and SMS code, switched by two tabs that set loginMode and
 * swap which input row is visible. login() dispatches on loginMode. Both paths post to the same
 * endpoint and pass a non-null parsed response to handleLoginResult, which stores the token and
 * user fields in PrefsHelper, opens either the gesture-password screen or the main screen, and
 * finishes. The SMS path needs sendSmsCode to have succeeded first, which sets codeSent and starts
 * a 60-second countdown on the send button. The phone saved at login is read back to prefill the
 * username field and to pick which field gets focus.
 */
package com.melvibex.YSMall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.util.DeviceUtils;
import com.melvibex.YSMall.util.PrefsHelper;
import com.melvibex.YSMall.util.StatusBarHelper;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.YSMall.constant.API;
import com.melvibex.YSMall.widget.ClearEditText;
import com.melvibex.YSMall.widget.SMSLoginCountDownTimerUtils;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.json.JSONObject;

/**
 * Listens to its own inputs through TextWatcher and to all of its clickable views through one
 * onClick switch on view id.
 */
public class LoginActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    // UI references
    private ClearEditText usernameInput;
    private ClearEditText passwordInput;
    private ClearEditText verificationCodeInput;
    private TextView sendCodeButton;
    private CheckBox passwordToggle; // 是否显示密码
    private TextView loginButton;

    private TextView accountLoginTab; // 账号登录
    private TextView smsLoginTab; // 验证码登录
    private TextView forgetPasswordView;// 忘记密码
    private TextView registerView;//快速注册

    private RelativeLayout passwordLayout; // 密码布局
    private RelativeLayout verificationLayout; // 验证码布局

    /**
     * Created once in initViews, it runs on the send-code button for 60000 ms in 1000 ms ticks,
     * and sendSmsCode only starts it after the server accepts a send.
     */
    private SMSLoginCountDownTimerUtils countDownTimer;
    /**
     * Set true after a successful send and never reset in this class, so after one send the SMS
     * path stops asking for a code to be requested, even if the phone number is changed.
     */
    private boolean codeSent = false;
    /**
     * Comes from the INTENTNAME extra and is null when that extra is absent; the back-key check
     * tests it with TextUtils.isEmpty.
     */
    private String intentName="";//获取从哪个页面跳转过来的

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
    }

    @Override
    protected void initStatusBar() {
        StatusBarHelper.setStatusBar(this);
    }

    private void initViews() {
        accountLoginTab = (TextView) findViewById(R.id.tv_account_login);
        usernameInput = (ClearEditText) findViewById(R.id.et_username);
        passwordInput = (ClearEditText) findViewById(R.id.et_password);
        verificationCodeInput = (ClearEditText) findViewById(R.id.et_verification_code);
        sendCodeButton = (TextView) findViewById(R.id.tv_verification_code);
        passwordToggle = (CheckBox) findViewById(R.id.chk_password);
        loginButton = (TextView) findViewById(R.id.btn_login);
        smsLoginTab = (TextView) findViewById(R.id.tv_sms_login);
        forgetPasswordView = (TextView) findViewById(R.id.tv_forget_password);
        passwordLayout = (RelativeLayout) findViewById(R.id.relay_password);
        verificationLayout = (RelativeLayout) findViewById(R.id.relay_verification_code);
        registerView=(TextView) findViewById(R.id.tv_register);

        registerView.setOnClickListener(this);
        accountLoginTab.setOnClickListener(this);
        smsLoginTab.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);

        intentName = getIntent().getStringExtra("INTENTNAME");
        countDownTimer = new SMSLoginCountDownTimerUtils(sendCodeButton, 60000, 1000);
        // All three inputs share afterTextChanged, which refreshes the username, password and
        // verificationCode fields on any edit.
        usernameInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
        verificationCodeInput.addTextChangedListener(this);

        passwordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                // Puts the cursor back at the end of the text after the transformation method
                // changes.
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });
        loginButton.setOnClickListener(this);

        //读取本地缓存的手机号,自动填充
        String lastPhone = PrefsHelper.getInstance(this).getString("last_login_phone", "");
        if (!TextUtils.isEmpty(lastPhone)){
            usernameInput.setText(lastPhone);
            passwordInput.requestFocus();
        }
    }

    // 请求服务器向手机号发送短信验证码
    public void sendSmsCode(){
          // The phone must be non-blank after trimming, and the same trimmed text is what gets
          // sent.
          if (TextUtils.isEmpty(usernameInput.getText().toString().trim())){
                showToast("请输入手机号", 2000);
                return;
        }

        RequestParams params = new RequestParams("User@sendCaptcha");
        params.with("phone", usernameInput.getText().toString().trim());
        params.with("type", "2");
        OkGo.<String>post("https://uapi.shop.example/ys.api")
                .tag(this)
                .upString(params.build(this))
                .execute(new JsonCallback<String>(this) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject object = parseResponse(response);
                        // A send counts only when the parsed response is non-null; then codeSent
                        // is set and the countdown starts, and on any other outcome the button
                        // stays usable.
                        if (object != null) {
                            codeSent = true;
                            showToast("验证码已发送", 2000);
                            countDownTimer.start();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here but ret stays false, so the event is not reported as consumed;
        // other keys return the base class result.
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://如果返回的事件时后退键
                // Opened with intentName 3002, back first starts MainActivity with page 0 and then
                // closes; any other value, or no extra at all, just closes.
                if (!TextUtils.isEmpty(intentName)&&("3002").equals(intentName)){
                    Intent intent = new Intent();
                    intent.putExtra("page", 0);//页面参数
                    intent.setClass(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    closeWithAnim();//退出Activity
                }else {
                    closeWithAnim();//退出Activity
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    /**
     * 0 means password login and 1 means SMS login; only the two tab methods set it, and login()
     * reads it.
     */
    private int loginMode = 0;

    /**
     * Restyles both tabs, shows the password row and the forgot-password link, and hides the code
     * row; focus moves to the password field only if a phone was saved earlier.
     */
    public void showPasswordLogin() {
        loginMode = 0;
        accountLoginTab.setTextColor(getResources().getColor(R.color.white));
        smsLoginTab.setTextColor(getResources().getColor(R.color.color_tips));
        accountLoginTab.setBackground(getResources().getDrawable(R.drawable.login_tab));
        smsLoginTab.setBackground(getResources().getDrawable(R.drawable.login_tab_no_bg));
        forgetPasswordView.setVisibility(View.VISIBLE);
        passwordLayout.setVisibility(View.VISIBLE);
        verificationLayout.setVisibility(View.GONE);
        String username = PrefsHelper.getInstance(this).getString("last_login_phone", "");
        if (!TextUtils.isEmpty(username)){
            passwordInput.requestFocus();
        }

    }

    public void showSmsLogin() {
        loginMode = 1;
        accountLoginTab.setTextColor(getResources().getColor(R.color.color_tips));
        smsLoginTab.setTextColor(getResources().getColor(R.color.white));
        accountLoginTab.setBackground(getResources().getDrawable(R.drawable.login_tab_no_bg));
        smsLoginTab.setBackground(getResources().getDrawable(R.drawable.login_tab));
        // The forgot-password link becomes INVISIBLE rather than GONE, so it keeps its space in
        // the layout.
        forgetPasswordView.setVisibility(View.INVISIBLE);
        passwordLayout.setVisibility(View.GONE);
        verificationLayout.setVisibility(View.VISIBLE);
        String username = PrefsHelper.getInstance(this).getString("last_login_phone", "");
        if (!TextUtils.isEmpty(username)){
            verificationCodeInput.requestFocus();
        }
    }


    /**
     * Kept current by afterTextChanged; the login methods read the inputs directly instead of
     * these fields.
     */
    String username;
    String password;
    String verificationCode;

    public void login() {
        // Any loginMode other than 0 or 1 does nothing.
        if (loginMode == 0) {
            loginWithPassword();
        } else if (1 == loginMode) {
            loginWithSmsCode();
        }
    }

    /**
     * Unlike the SMS path, no local checks run: the trimmed phone and password are sent along with
     * the JPush registration id, a device id and the login source.
     */
    private void loginWithPassword() {
        showLoadingDialog();
        String push_id = JPushInterface.getRegistrationID(getApplicationContext());
        RequestParams params = new RequestParams("User@login");
        params.with("uname", usernameInput.getText().toString().trim());
        params.with("upwd", passwordInput.getText().toString().trim());
        params.with("push_id", push_id);
        params.with("app_device", DeviceUtils.getUniqueId(this));
        params.with("login_source", "android");
        OkGo.<String>post("https://uapi.shop.example/ys.api")
                .tag(this)
                .upString(params.build(this))
                .execute(new JsonCallback<String>(this) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject object = parseResponse(response);
                        if (object != null) {
                            handleLoginResult(object);
                        }
                        // The loading dialog is closed whether or not the response parsed, and
                        // after handleLoginResult has already called finish.
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                    }
                });
    }


    /**
     * Checks run in the order phone, sent code, entered code, and each one shows its own toast and
     * stops; for example, a typed phone and code with codeSent still false shows the "get the code
     * first" toast and sends no request.
     */
    private void loginWithSmsCode() {
        if (TextUtils.isEmpty(usernameInput.getText().toString().trim())){
            showToast("请输入手机号", 2000);
        }else {
            if (!codeSent){
                showToast("请先获取验证码", 2000);
            }else {
                if (TextUtils.isEmpty(verificationCodeInput.getText().toString().trim())){
                     showToast("请输入验证码", 2000);
                }else {
                    showLoadingDialog();
                    RequestParams params = new RequestParams("User@telLogin");
                    params.with("uname", usernameInput.getText().toString().trim());
                    params.with("tel_captcha", verificationCodeInput.getText().toString().trim());
                    params.with("app_device", DeviceUtils.getUniqueId(this));
                    OkGo.<String>post("https://uapi.shop.example/ys.api")
                            .tag(this)
                            .upString(params.build(this))
                            .execute(new JsonCallback<String>(this) {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    JSONObject object = parseResponse(response);
                                    if (object != null) {
                                        handleLoginResult(object);
                                    }
                                    dismissLoadingDialog();
                                }

                                @Override
                                public void onError(Response<String> response) {
                                    super.onError(response);
                                    dismissLoadingDialog();
                                }
                            });
                }
            }
        }
    }

    // 登录成功后保存用户信息，并做页面跳转
    private void handleLoginResult(JSONObject object) {
        // optString returns an empty string for a missing key, so a response without token_id
        // skips all of the saving below.
        String userType = object.optString("u_type");
        String token = object.optString("token_id");
        String userName = object.optString("u_name");
        String isAuth = object.optString("is_auth");
        boolean isPayPwd = object.optBoolean("is_pay_pwd",false);
        // A non-empty token saves the token and user fields and resets is_get_activity_coupon to
        // false for this login.
        if (!TextUtils.isEmpty(token)) {
            API.setToken(this, token);
            PrefsHelper.getInstance(this).putString("username", userName);
            PrefsHelper.getInstance(this).putString("last_login_phone", userName);
            PrefsHelper.getInstance(this).putString("auth", isAuth);
            PrefsHelper.getInstance(this).putString("user_type", userType);
            PrefsHelper.getInstance(this).putBoolean("is_pay_pwd", isPayPwd);
            PrefsHelper.getInstance(this).putBoolean("is_get_activity_coupon", false);
        }
        // 判断该用户是否开启手势密码
        boolean isOpen = PrefsHelper.getInstance(this).getBoolean("is_open_gestrue"+userName, true);

        //登陆成功后判断用户是否开启了手势密码,如果开启了就跳到手势密码页面
        if (isOpen) {
            Bundle bundle = new Bundle();
            bundle.putString("gesture_intent","LoginIntent");
            pushActivityWithBundle(GesturePasswordActivity.class,bundle);
        } else {
            pushActivity(MainActivity.class);
        }
        // Finishing removes the login screen, so going back from the next screen does not return
        // here.
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads all three inputs on any edit, whichever field changed.
        username = usernameInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        verificationCode = verificationCodeInput.getText().toString().trim();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login: { // 登录
                login();
                break;
            }
            case R.id.tv_verification_code: { // 获取验证码
                sendSmsCode();
                break;
            }
            case R.id.tv_account_login: { // 密码登录
                showPasswordLogin();
                break;
            }
            case R.id.tv_sms_login: { // 验证码登录
                showSmsLogin();
                break;
            }
            case R.id.tv_forget_password: { // 忘记密码
                pushActivity(UpdateLoginPasswordActivity.class);
                break;
            }
            case R.id.tv_register: { // 快速注册
                pushActivity(RegisterActivity.class);
                // Opening registration also finishes this screen, unlike forgot-password, which
                // leaves it on the stack.
                finish();
                break;
            }
            default:
                break;
        }
    }
}
