/*
 * Lets the user set, confirm, change or unlock with a gesture pattern, with the branch chosen by
 * the gesture_intent extra read at startup. Each finished drawing arrives through the
 * GestureContentView callback and goes to checkGestureInput for a length check. It then goes to
 * handleNewGesture while firstInput is true, or straight to verifyGesture. A match saves the
 * pattern through GestureUtils and finishes or navigates according to intentSource; a mismatch
 * either shows a mismatch message or spends one of five attempts, after which logOut calls the
 * server and opens login. firstInput, firstGesture, setupStep and remainingAttempts carry state
 * from one drawing to the next.
 */
package com.melvibex.YSMall.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.util.GestureUtils;
import com.melvibex.YSMall.util.PrefsHelper;
import com.melvibex.YSMall.util.StatusBarHelper;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.YSMall.constant.API;
import com.melvibex.YSMall.widget.CommonDialog;
import com.melvibex.YSMall.widget.gesture.GestureContentView;
import com.melvibex.YSMall.widget.gesture.GestureDrawline;
import com.melvibex.YSMall.widget.gesture.LockIndicator;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

/**
 * 手势密码
 * 1、点击设置进入后，输入手势密码
 * 2、再次输入相同手势密码
 * 3、设置成功
 */
public class GesturePasswordActivity extends BaseActivity implements View.OnClickListener {
    private TextView inputHintText;
    /**
     * True while the next drawing counts as a first entry; turned false after a new pattern is
     * recorded or after any mismatch, and back to true by the re-input link or once modify mode
     * has confirmed the old pattern.
     */
    private Boolean firstInput = true;    //判断是否是第一次输入手势密码
    /**
     * Pattern the next drawing is compared against: either the stored one loaded in
     * handleNewGesture or the user's first drawing of a new one.
     */
    private String firstGesture = "";    //第一次输入的手势密码
    /**
     * Every mode check below is written as constant.equals(intentSource), so a null value, from
     * extras lacking the key, simply matches no mode.
     */
    private String intentSource = "";    //GesturePasswordActivity 启动来源

    private ImageView closeImage;    //关闭当前界面
    private TextView errorText;    //错误提示
    private FrameLayout gestureContainer;    //手势密码显示区

    private TextView forgetPasswordText;    //忘记密码
    private TextView reInputText;    //重新绘制密码
    private LockIndicator lockIndicator;    //显示区
    private GestureContentView gestureContentView;    //手势监听类
    private TextView phoneNumText;    //用户手机号
    private LinearLayout gestureTipLayout;    //设置手势密码提示页面
    private RelativeLayout logoPhoneLayout;    //显示用户头像及手机号

    /**
     * Counts matches in modify mode: 0 while the old pattern is checked, 1 after it, and the next
     * match finishes the screen.
     */
    private int setupStep = 0;    //修改密码步骤
    /**
     * Read before any step can blank the store, so the close button can put the old pattern back
     * if modify mode is left midway.
     */
    private String savedGesture = "";    //修改手势密码页面，退出后重新进入这个页面时先判断本地有无手势密码

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_password);
        // initViews must run first because it loads intentSource and the views every later step
        // reads; initGestureTipState runs last, so in modify mode its visibility choices override
        // those made by initUserInfo.
        initViews();
        initGestureView();
        showSetGestureDialog();
        updateLockIndicator();
        initUserInfo();
        initGestureTipState();
    }

    @Override
    protected void initStatusBar() {
        StatusBarHelper.setTranslucent(this);
    }

    private void initViews() {
        savedGesture = GestureUtils.getPassword(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            intentSource = bundle.getString("gesture_intent");
        }
        // 提示文字
        inputHintText = findViewById(R.id.tv_input_gesture_password);
        errorText = findViewById(R.id.tv_password_error);
        gestureContainer = findViewById(R.id.gesture_container);
        closeImage = findViewById(R.id.img_close_gesture);
        lockIndicator = findViewById(R.id.lock_indicator);
        phoneNumText = findViewById(R.id.tv_phone_num);
        gestureTipLayout = findViewById(R.id.gesture_tip_layout);
        logoPhoneLayout = findViewById(R.id.relay_logo_phone);
        forgetPasswordText = findViewById(R.id.tv_forget_gesture_password);
        reInputText = findViewById(R.id.tv_re_input);
        forgetPasswordText.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        reInputText.setOnClickListener(this);
    }

    private void updateLockIndicator() {
        // For splash and base launches the indicator that mirrors the drawn path is hidden; every
        // other mode shows it.
        if ("BaseIntent".equals(intentSource) || "SplashIntent".equals(intentSource)) {
            lockIndicator.setVisibility(View.GONE);
        } else {
            lockIndicator.setVisibility(View.VISIBLE);
        }
    }

    private void initGestureTipState() {
        // Modify mode starts by asking for the old pattern and shows the tip layout instead of the
        // avatar and phone row; splash and base launches show the forgot link and, when a pattern
        // is stored, hide the close button.
        if (!TextUtils.isEmpty(intentSource)) {
            if ("ModifyGesture".equals(intentSource)) {
                gestureTipLayout.setVisibility(View.VISIBLE);
                logoPhoneLayout.setVisibility(View.GONE);
                inputHintText.setText("请输入原手势密码");
                forgetPasswordText.setVisibility(View.VISIBLE);
            } else if ("SplashIntent".equals(intentSource) || "BaseIntent".equals(intentSource)) {
                forgetPasswordText.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(GestureUtils.getPassword(this)))
                    closeImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 获取用户信息
     */
    private void initUserInfo() {
        // Nothing changes unless a pattern is stored. Close mode only changes the prompt; other
        // modes swap the tip layout for the masked user name, keeping characters 0-2 and 7-10, so
        // abcdefghijk shows as abc****hijk.
        if (!TextUtils.isEmpty(GestureUtils.getPassword(this))) {
            if ("closeGestrue".equals(intentSource)) {
                inputHintText.setText("请输入您的手势密码");
            } else {
                String phoneNumber = PrefsHelper.getInstance(this).getString("username", "");
                if (!TextUtils.isEmpty(phoneNumber)) {
                    gestureTipLayout.setVisibility(View.GONE);
                    logoPhoneLayout.setVisibility(View.VISIBLE);
                    phoneNumText.setText(phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7, 11));
                }
                if ("LoginIntent".equals(intentSource)) {
                    closeImage.setVisibility(View.INVISIBLE);
                    forgetPasswordText.setVisibility(View.VISIBLE);
                    lockIndicator.setVisibility(View.GONE);
                }
            }
        }
    }

    private void initGestureView() {
        // Each completed drawing reaches onGestureCodeInput as a string code, which is checked
        // first and then mirrored on the indicator; starting a new stroke clears the last error
        // text.
        gestureContentView = new GestureContentView(this, false, "", new GestureDrawline.GestureCallBack() {
            @Override
            public void onGestureCodeInput(String inputCode) {
                checkGestureInput(inputCode);
                lockIndicator.setPath(inputCode);
            }

            @Override
            public void checkedSuccess() {
            }

            @Override
            public void checkedFail() {
            }

            @Override
            public void onGestureStartSliding() {
                errorText.setText("");
            }
        });
        // 设置手势解锁显示到哪个布局里面
        gestureContentView.setParentView(gestureContainer);
    }

    private void checkGestureInput(String inputCode) {
        // Codes shorter than 6 characters are rejected before any state changes, so a short
        // drawing neither spends an attempt nor moves firstInput.
        if (!isValidGesture(inputCode)) {
            errorText.setText("最少连接6个点, 请重新输入");
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            errorText.startAnimation(shake);
            gestureContentView.clearDrawlineState(0L);
            return;
        }
        // 第一次输入手势密码
        if (firstInput) {
            handleNewGesture(inputCode);
        } else {
            verifyGesture(inputCode);
        }
    }

    /**
     * 第一次输入手势时的逻辑
     */
    private void handleNewGesture(String inputCode) {
        // With a pattern already stored, the first drawing is checked against it at once, so
        // unlocking needs one drawing. Otherwise the drawing is kept as firstGesture and
        // firstInput turns false, so the next drawing goes to verifyGesture as the confirmation.
        String password = GestureUtils.getPassword(this);
        // 应用中已有手势，确认旧手势
        if (!TextUtils.isEmpty(password)) {
            firstGesture = password;
            verifyGesture(inputCode);
        } else {
            inputHintText.setText("请确认您的手势密码");
            reInputText.setVisibility(View.VISIBLE);
            firstGesture = inputCode;
            gestureContentView.clearDrawlineState(0L);
            firstInput = false;
        }
    }

    /**
     * 确认手势时的逻辑
     */
    private void verifyGesture(String inputCode) {
        // An empty firstGesture never matches, so a confirmation with nothing recorded is treated
        // as a mismatch.
        if (!TextUtils.isEmpty(firstGesture) && inputCode.equals(firstGesture)) {
            onGestureMatched();
        } else {
            onGestureMismatch();
        }
    }

    /**
     * 手势匹配成功
     */
    private void onGestureMatched() {
        // Saved even when firstGesture was just read from storage; in modify mode's first match it
        // is blanked again by onModifyStepDone.
        GestureUtils.savePassword(this, firstGesture);
        gestureContentView.clearDrawlineState(0L);
        // Splash goes to main; login also enables the gesture lock before main; OpenGesture
        // enables and closes; closeGestrue disables and closes; an unknown or missing mode just
        // finishes.
        if ("ModifyGesture".equals(intentSource)) {
            onModifyStepDone();
        } else if ("SplashIntent".equals(intentSource)) {
            pushActivity(MainActivity.class);
            finish();
        } else if ("LoginIntent".equals(intentSource)) {
            GestureUtils.enableGesture(this);
            pushActivity(MainActivity.class);
            finish();
        } else if ("OpenGesture".equals(intentSource)) {
            GestureUtils.enableGesture(this);
            finish();
        } else if ("closeGestrue".equals(intentSource)) {
            GestureUtils.disableGesture(this);
            finish();
        } else {
            finish();
        }
    }

    private void onModifyStepDone() {
        // Trace: the old pattern matches, step becomes 1, and the store is blanked so the next
        // drawing takes handleNewGesture's new-pattern branch. That drawing is recorded, the one
        // after it confirms it, onGestureMatched saves it, step becomes 2 and the screen finishes.
        setupStep++;
        if (1 == setupStep) {
            GestureUtils.savePassword(this, "");
            inputHintText.setText("请输入新的手势密码");
            forgetPasswordText.setVisibility(View.INVISIBLE);
            firstInput = true;
        } else {
            finish();
        }
    }

    /**
     * 手势匹配失败
     */
    private void onGestureMismatch() {
        if ("ModifyGesture".equals(intentSource)) {
            // Before the old gesture is confirmed (step 0), a mismatch counts against remaining
            // attempts. After it, it is reported as a confirmation mismatch only.
            if (setupStep == 0)
                onPasswordWrong();
            else
                errorText.setText("两次密码不一致");
        } else if ("SplashIntent".equals(intentSource)
                || "BaseIntent".equals(intentSource)
                || "closeGestrue".equals(intentSource)) {
            onPasswordWrong();
        } else {
            errorText.setText("两次密码不一致");
        }
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        errorText.startAnimation(shake);
        gestureContentView.clearDrawlineState(1300L);
        // Keeping firstInput false sends the next drawing straight to verifyGesture against the
        // same firstGesture, so a failed unlock or confirmation can be retried directly.
        firstInput = false;
    }

    /**
     * Starts at 5, is shared by every mode that calls onPasswordWrong, and is not reset anywhere
     * on this screen.
     */
    private int remainingAttempts = 5;

    /**
     * 密码错误后的处理
     */
    private void onPasswordWrong() {
        remainingAttempts--;
        // The fifth wrong attempt logs the user out instead of showing another count, and so
        // does every later one while the logout has not gone through.
        if (remainingAttempts <= 0) {
            logOut();
        } else {
            // The first wrong attempt shows 4 tries left; the fourth shows 1.
            errorText.setText("密码输入错误  " + "还可以尝试" + remainingAttempts + "次");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed in every mode and never reaches the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close_gesture:
                // Login mode goes on to main instead of closing; modify mode first writes
                // savedGesture back if step 1 blanked the store and no new pattern was saved, so
                // leaving midway keeps the old pattern.
                if ("LoginIntent".equals(intentSource)) {
                    gotoMainActivity();
                } else if ("ModifyGesture".equals(intentSource)) {
                    if (TextUtils.isEmpty(GestureUtils.getPassword(this)) && !TextUtils.isEmpty(savedGesture)) {
                        GestureUtils.savePassword(this, savedGesture);
                    }
                    closeWithAnim();
                } else {
                    closeWithAnim();
                }
                break;
            case R.id.tv_forget_gesture_password:
                showForgetDialog();
                break;
            case R.id.tv_re_input:
                // Drops the first drawing of a new pattern: with firstInput true the next drawing
                // is recorded afresh, replacing firstGesture.
                firstInput = true;
                if ("ModifyGesture".equals(intentSource)) {
                    inputHintText.setText("请输入新的手势密码");
                } else {
                    inputHintText.setText("请设置手势密码");
                }
                reInputText.setVisibility(View.INVISIBLE);
                errorText.setText("");
                break;
            default:
                break;
        }
    }

    private boolean isValidGesture(String gesturePassword) {
        return !TextUtils.isEmpty(gesturePassword) && gesturePassword.length() >= 6;
    }

    private void showForgetDialog() {
        // Confirming calls logOut; the stored gesture and app info are cleared only if the server
        // call succeeds.
        CommonDialog commonDialog = new CommonDialog(this, "忘记手势密码，需重新登录", "取消",
                "确定", new CommonDialog.OnButtonListener() {
            @Override
            public void ok() {
                logOut();
            }

            @Override
            public void cancel() {

            }
        });
        commonDialog.show();
    }

    /**
     * 提示设置手势密码
     */
    private void showSetGestureDialog() {
        // Shown only when no pattern is stored, and it cannot be dismissed by back or an outside
        // touch. Its OK button does nothing, leaving the user on the screen to draw; cancel closes
        // for OpenGesture and goes to main for any other mode.
        if (TextUtils.isEmpty(GestureUtils.getPassword(this))) {
            CommonDialog commonDialog = new CommonDialog(this, "设置手势密码", "取消", "确定", new CommonDialog.OnButtonListener() {
                @Override
                public void ok() {
                }

                @Override
                public void cancel() {
                    if ("OpenGesture".equals(intentSource)) {
                        closeWithAnim();
                    } else {
                        gotoMainActivity();
                    }
                }
            });
            commonDialog.setCancelable(false);
            commonDialog.setCanceledOnTouchOutside(false);
            commonDialog.show();
        }
    }

    /**
     * 跳转主页面
     */
    private void gotoMainActivity() {
        pushActivity(MainActivity.class);
        finish();
    }


    /**
     * 退出登录
     */
    public void logOut() {
        // Posts the User@logOut request tagged with this activity. Only when parseResponse returns
        // non-null are the gesture and app info cleared and login opened; otherwise the screen
        // stays and a later wrong attempt calls logOut again.
        RequestParams parameter = new RequestParams("User@logOut");
        OkGo.<String>post("https://api.example/app.api")// 请求方式和请求url
                .tag(this)// 请求的 tag, 主要用于取消对应的请求
                .upString(parameter.build(this)).execute(new JsonCallback<String>(this) {
            @Override
            public void onSuccess(Response<String> response) {
                if (GesturePasswordActivity.this.parseResponse(response) != null) {
                    GestureUtils.clearGesture(GesturePasswordActivity.this);
                    API.clearAppInfo(GesturePasswordActivity.this);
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
    protected void onDestroy() {
        super.onDestroy();
    }
}
