/*
 * Collects the SMS code that completes either a card binding or a payment, chosen by the
 * intentName extra. A 60-second countdown starts on the send button as soon as the page opens.
 * initData reads trxid, phone and amount, and sets tradeType to "2" only for the payment caller.
 * The next button calls finalPay in payment mode and confirmBankBind otherwise; both send trxid as
 * up_trxid with the typed code. Resending posts System@sendThirdPartySmsCode and restarts the
 * countdown only on success. In payment mode the back key opens a dialog instead of closing.
 */
package com.melvibex.YSMall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.YSMall.util.ClickUtils;
import com.melvibex.YSMall.widget.CommonDialog;
import com.melvibex.YSMall.widget.CountDownTimerUtils;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入验证码界面
 */
public class BankCardSMSActivity extends BaseActivity implements View.OnClickListener {

	private TextView nextButton;
	private TextView tipsView;
	private TextView sendCodeButton;
	private EditText codeEdit;  // 验证码输入框

	private CountDownTimerUtils countDownTimer;
	private String phoneNum;    // 手机号
	/**
	 * Transaction id from the previous screen, sent as up_trxid by all three requests.
	 */
	private String trxid;
	private String orderId;     // 订单号
	/**
	 * Only the exact value "FullPaymentPayOrderActivity" selects payment mode; null or any other
	 * value means binding.
	 */
	private String intentName = "";
	/**
	 * Passed unchanged to the result or wait page in finalPay.
	 */
	private String payMoney;
	private String tradeType = "1"; // 短信类型-1:绑定银行卡，2:支付

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_card_sms);
		initViews();
		initData();
	}

	private void initViews() {
		nextButton = (TextView) findViewById(R.id.tv_next);
		tipsView = (TextView) findViewById(R.id.tv_tips);
		sendCodeButton = (TextView) findViewById(R.id.tv_verification_code);
		codeEdit = (EditText) findViewById(R.id.et_verification_code);

		nextButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);

		// 进入页面即开始倒计时
		countDownTimer = new CountDownTimerUtils(sendCodeButton, 60000, 1000);
		// The countdown is bound to sendCodeButton and runs 60000 ms in 1000 ms steps.
		countDownTimer.start();
	}

	private void initData() {
		trxid = getIntent().getStringExtra("trxid");
		orderId = getIntent().getStringExtra("order_id");
		intentName = getIntent().getStringExtra("intentName");
		// Payment mode changes the title, the button text and tradeType; the send request then
		// carries trade_type "2" instead of "1".
		if ("FullPaymentPayOrderActivity".equals(intentName)) {
			initTitleBar("确定支付", "");
			tradeType = "2";
			nextButton.setText("确定支付");
		} else {
			initTitleBar("确定绑定", "");
		}
		phoneNum = getIntent().getStringExtra("phone_num");
		if (!TextUtils.isEmpty(phoneNum)) {
			// The masked hint keeps the first three characters and everything from index 7 on, so
			// 13812345678 shows as 138****5678.
			tipsView.setText("验证码已发送至" + phoneNum.substring(0, 3) + "****" + phoneNum.substring(7, phoneNum.length()) + "请查收");
		}
		payMoney = getIntent().getStringExtra("payMoney");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_verification_code:
				// 发送验证码
				sendSmsCode();
				break;
			case R.id.tv_next:
				// Proceeds only when ClickUtils.isFastClick() returns true; otherwise the
				// repeat-submit toast is shown.
				if (ClickUtils.isFastClick()) {
					// 下一步
					if ("FullPaymentPayOrderActivity".equals(intentName)) {
						// The same mode check as in initData routes the tap, so binding never
						// calls Order@finalPay.
						finalPay();
					} else {
						confirmBankBind();
					}
				} else {
					showToast("请勿重复提交", 2000);
				}

				break;
			default:
				break;
		}
	}

	/**
	 * 确定绑定
	 */
	public void confirmBankBind() {
		// An empty code shows a toast and returns before any request.
		String code = codeEdit.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			showToast("请输入验证码", 2000);
			return;
		}

		RequestParams params = new RequestParams("User@comfirmBankBind");
		params.with("up_trxid", trxid);
		params.with("sms_code", code);
		PostRequest<String> request = OkGo.<String>post("https://shop.example/service.api").tag(this);
		request.upString(params.build(this)).execute(new JsonCallback<String>(this) {
			@Override
			public void onSuccess(Response<String> response) {
				JSONObject result = parseResponse(response);
				// On success the confirmation page opens and this page finishes, so it leaves the
				// back stack; a null result keeps the user here to retry.
				if (result != null) {
					pushActivity(BankCardAddScuccessActivity.class);
					finish();
				}
			}

			@Override
			public void onError(Response<String> response) {
				super.onError(response);
			}
		});
	}

	/**
	 * 发送验证码
	 */
	public void sendSmsCode() {
		RequestParams params = new RequestParams("System@sendThirdPartySmsCode");
		params.with("up_trxid", trxid);
		params.with("trade_type", tradeType);
		PostRequest<String> request = OkGo.<String>post("https://shop.example/service.api").tag(this);
		request.upString(params.build(this)).execute(new JsonCallback<String>(this) {
			@Override
			public void onSuccess(Response<String> response) {
				JSONObject result = parseResponse(response);
				if (result != null) {
					// The countdown restarts only after a successful resend; a null result leaves
					// the button as it was.
					countDownTimer.start();
				}
			}

			@Override
			public void onError(Response<String> response) {
				super.onError(response);
			}
		});
	}

	/**
	 * 最终支付
	 */
	public void finalPay() {
		String code = codeEdit.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			showToast("请输入验证码", 2000);
			return;
		}

		RequestParams params = new RequestParams("Order@finalPay");
		params.with("up_trxid", trxid);
		params.with("sms_code", code);
		PostRequest<String> request = OkGo.<String>post("https://shop.example/service.api").tag(this);
		request.upString(params.build(this)).execute(new JsonCallback<String>(this) {
			@Override
			public void onSuccess(Response<String> response) {
				try {
					// The raw body is parsed here instead of through parseResponse, so each status
					// code can be inspected.
					String responseStr = response.body();
					JSONObject jsonObject = new JSONObject(responseStr);
					Logger.d("支付短信页面: " + jsonObject);
					String status = jsonObject.optString("status");
					// Status 5000 shows the server's msg and keeps this page open, so the user can
					// enter the code again.
					if ("5000".equals(status)) {
						String msg = jsonObject.optString("msg");
						showToast(msg, 2000);
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("payMoney", payMoney);
						// 2000 and 2200 both open PayResultActivity, with payStatus 0 and 1. 2100
						// opens PayWaitActivity with the payment's serial number, which it queries.
						// Any other status still finishes this page without opening another.
						if ("2000".equals(status)) {
							bundle.putInt("payStatus", 0);
							pushActivityWithBundle(PayResultActivity.class, bundle);
						} else if ("2100".equals(status)) {
							// The serial number is read directly from this page's intent; it is
							// not kept in a field.
							bundle.putString("order_serial_num", getIntent().getStringExtra("order_serial_num"));
							pushActivityWithBundle(PayWaitActivity.class, bundle);
						} else if ("2200".equals(status)) {
							bundle.putInt("payStatus", 1);
							pushActivityWithBundle(PayResultActivity.class, bundle);
						}
						finish();
					}
				} catch (JSONException e) {
					// A body that is not valid JSON is only printed; no toast or navigation
					// follows.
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("FullPaymentPayOrderActivity".equals(intentName)) {
				// Only in payment mode; the dialog takes a message and two button labels and
				// reports taps through ok() and cancel().
				CommonDialog dialog = new CommonDialog(this, "确定要放弃付款么", "确定离开", "继续支付", new CommonDialog.OnButtonListener() {
					// ok() is empty, so it leaves the user on this page.
					@Override
					public void ok() {
					}

					@Override
					public void cancel() {
						// 全款
						Intent intent = new Intent();
						// cancel() starts MainActivity with page extra 2 and plays the
						// left-in/right-out animation; this page does not call finish here.
						intent.setClass(BankCardSMSActivity.this, MainActivity.class);
						intent.putExtra("page", 2);
						startActivity(intent);
						overridePendingTransition(R.anim.left_in, R.anim.right_out);
					}
				});
				dialog.show();
			} else {
				// In binding mode the back key just closes with closeWithAnim.
				closeWithAnim();
			}
			// Returning true consumes the back key in both modes, so the default handling never
			// runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
