/*
 * Holds the user on a waiting screen for about four seconds, then asks the server for the order's
 * payment status and hands the outcome to PayResultActivity. A background thread drives the
 * countdown by posting messages to CountdownHandler. The handler updates the round progress bar on
 * the thread that created it, and on the final message it calls queryPayStatus. Each path out of
 * queryPayStatus that reaches the result screen also finishes this activity, and the back key is
 * swallowed in the meantime.
 */
package com.melvibex.YSMall.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.YSMall.widget.RoundProgressBar;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PayWaitActivity extends BaseActivity {

    private RoundProgressBar progressBar;

    /**
     * Created in initViews on the UI thread, so its messages are handled there even though the
     * countdown thread sends them.
     */
    CountdownHandler messageHandler;

    private ImageView successImage;

    private TextView moneyText;

    private String payMoney, orderSerialNum;

    private String buyType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_wait);
        initViews();
    }

    private void initViews() {

        payMoney = getIntent().getStringExtra("payMoney");
        buyType = getIntent().getStringExtra("buyType");
        moneyText = (TextView) findViewById(R.id.tv_money);
        moneyText.setText("￥" + payMoney);

        messageHandler = new CountdownHandler();
        successImage = (ImageView) findViewById(R.id.img_pay_success);

        progressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
        // Called from onCreate, so the countdown begins as soon as the screen is built.
        startCountdown();

    }

    private void startCountdown() {

        new Thread() {
            @Override
            public void run() {
                super.run();

                // Sends progress values 3, 2, 1 and 0 and sleeps one second after each, so the
                // finish message follows about four seconds after the start.
                for (int i = 3; i >= 0; i--) {

                    Message message = messageHandler.obtainMessage();
                    message.arg1 = i;
                    message.what = 10001;
                    messageHandler.sendMessage(message);
                    try {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Sent once the loop ends; an interrupted sleep is only printed, so the loop
                // always runs to completion before this.
                Message message = messageHandler.obtainMessage();
                message.what = 10002;
                messageHandler.sendMessage(message);

            }
        }.start();

    }

    private class CountdownHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int what = msg.what;
            switch (what) {
            // 10001 carries the remaining count in arg1; 10002 marks the end of the countdown.
            case 10001:
                progressBar.setProgress(msg.arg1);
                break;
            case 10002:
                // The success image is shown before the status is known; the query's outcome
                // decides which result screen follows.
                successImage.setVisibility(View.VISIBLE);
                queryPayStatus();
                break;
            }

        }
    }

    public void queryPayStatus() {

        // The serial number is read from the launching intent on each call. Without one, the
        // result screen opens in the processing state and no request is sent.
        orderSerialNum = getIntent().getStringExtra("order_serial_num");

        if (TextUtils.isEmpty(orderSerialNum)) {
            openPendingResult();
        }
        else {

            RequestParams params = new RequestParams("Order@searchPayStatus");
            params.with("order_serial_num", orderSerialNum);

            PostRequest<String> request = OkGo.<String>post("https://api.mall.example/ys.api").tag(this);
            request.upString(params.build(this)).execute(new JsonCallback<String>(this) {

                @Override
                public void onSuccess(Response<String> response) {

                    try {
                        String jsonStr = response.body();
                        JSONObject json = new JSONObject(jsonStr);

                        String resultCode = json.optString("status");
                        Bundle bundle = new Bundle();
                        bundle.putString("payMoney", payMoney);
                        // Maps the server status to PayResultActivity's codes: 5000 is a failure
                        // with the server message, 2000 success, 2100 still processing, and 2200 a
                        // failure without a message. Any other status puts no payStatus in the
                        // bundle.
                        if ("5000".equals(resultCode)) {
                            bundle.putString("errorMsg", json.optString("msg"));
                            bundle.putInt("payStatus", 1);
                        }
                        else if ("2000".equals(resultCode)) {
                            bundle.putInt("payStatus", 0);
                        }
                        else if ("2100".equals(resultCode)) {
                            bundle.putInt("payStatus", 2);
                        }
                        else if ("2200".equals(resultCode)) {
                            bundle.putInt("payStatus", 1);
                        }

                        // buyType is forwarded so a VIP purchase keeps its member-page route on
                        // the result screen.
                        bundle.putString("buyType", buyType);

                        pushActivityWithBundle(PayResultActivity.class, bundle);
                        finish();
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    // A failed request still leaves this screen and shows the result as
                    // processing.
                    openPendingResult();
                }
            });
        }

    }

    private void openPendingResult() {

        // Only the amount and the processing code are passed; no errorMsg is set, so the result
        // screen keeps its error line hidden.
        Bundle bundle = new Bundle();
        bundle.putString("payMoney", payMoney);
        bundle.putInt("payStatus", 2);
        pushActivityWithBundle(PayResultActivity.class, bundle);
        finish();

    }

    // 等待支付结果期间屏蔽返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }
}
