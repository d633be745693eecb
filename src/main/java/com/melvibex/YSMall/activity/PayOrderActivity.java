/*
 * Shows the confirmation details of a credit purchase, counts down the time left to pay, and
 * submits the order on confirmation. loadOrderInfo fills the text fields and, when the response
 * carries a remaining time, starts a one-second Timer whose ticks run on the UI thread. When the
 * count runs out, the countdown is hidden and a dialog offers a return to the main screen to order
 * again. The pay button asks for confirmation through a dialog before confirmPayment posts the
 * order. Both the back button and the back key lead to MainActivity instead of the previous
 * screen.
 */
package com.melvibex.YSMall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.YSMall.widget.CommonDialog;
import com.melvibex.YSMall.widget.TipsDialog;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 支付按钮 确认支付
 */
public class PayOrderActivity extends BaseActivity implements View.OnClickListener {
	private TextView remainingTimeText;
	private TextView orderMoneyText;
	private TextView orderCodeText;
	private TextView orderTimeText;
	private TextView productNameText;
	private TextView loanScoreText;
	private TextView useScoreText;
	private TextView payButton;
	private ImageView backImage;
	private Timer countdownTimer;
	/**
	 * Milliseconds left to pay; only written on the UI thread by the Runnable the timer posts.
	 */
	private long remainingMillis;

	String orderId;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_order);
		orderId = getIntent().getStringExtra("order_id");
		initViews();
		loadOrderInfo();
	}

	// 初始化
	private void initViews() {
		// 标题设置
		initTitleBar("支付订单", "");
		// 剩余支付时间
		remainingTimeText = (TextView)findViewById(R.id.tv_remaining_time);
		// 支付金额
		orderMoneyText = (TextView)findViewById(R.id.tv_order_money);
		// 订单号
		orderCodeText = (TextView)findViewById(R.id.tv_order_code);
		// 下单时间
		orderTimeText = (TextView)findViewById(R.id.tv_order_time);
		// 贷款店名
		productNameText = (TextView)findViewById(R.id.tv_product_name);
		// 剩余额度
		loanScoreText = (TextView)findViewById(R.id.tv_loan_score);
		// 使用额度
		useScoreText = (TextView)findViewById(R.id.tv_use_score);
		backImage = (ImageView)findViewById(R.id.img_back);
		backImage.setOnClickListener(this);
		payButton = (TextView)findViewById(R.id.tv_pay);
		payButton.setOnClickListener(this);
	}

	// 加载支付订单确认信息
	private void loadOrderInfo() {
		RequestParams params = new RequestParams("Order@getConfirmOrderInfo");
		params.with("order_id", orderId);

		OkGo.<String>post("https://api.example/service")
				.tag(this)
				.upString(params.build(context))
				.execute(new JsonCallback<String>(this) {
					@Override
					public void onSuccess(Response<String> response) {
						JSONObject content = parseResponse(response);
						if (null != content) {
							JSONObject data = content.optJSONObject("data");
							// order_rest holds whole seconds; optString returns an empty string
							// when the key is absent, which skips the countdown.
							String leftTime = data.optString("order_rest");
							if (!TextUtils.isEmpty(leftTime)) {
								// 倒计时
								long millis = Long.valueOf(leftTime) * 1000;
								// A value of 90 becomes 90000 ms before the countdown starts.
								startCountdown(millis);
							}
							orderMoneyText.setText(data.optString("order_fat_pay_amount"));
							orderCodeText.setText(data.optString("order_no"));
							orderTimeText.setText(data.optString("order_add_time"));
							productNameText.setText(data.optString("partner_name"));
							loanScoreText.setText(data.optString("surplus_limit"));
							// The pay amount is shown twice: as the order money and as the credit
							// used.
							useScoreText.setText(data.optString("order_fat_pay_amount"));
						}
					}

					@Override
					public void onError(Response<String> response) {
						super.onError(response);
					}
				});
	}

	// 确认支付
	private void confirmPayment() {
		RequestParams params = new RequestParams("Order@confirm");

		params.with("order_id", orderId);

		OkGo.<String>post("https://api.example/service")
				.tag(this)
				.upString(params.build(context))
				.execute(new JsonCallback<String>(this) {
					@Override
					public void onSuccess(Response<String> response) {

						JSONObject content = parseResponse(response);

						if (null != content) {
							// Success is any non-null parsed response; the user then goes back to
							// the main screen.
							showToast("支付成功", 2000);
							returnToMain();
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
			// 返回主页
			case R.id.img_back:
				returnToMain();
				break;
			case R.id.tv_pay:
				// confirmPayment runs only from the dialog's ok button; cancel does nothing here.
				CommonDialog dialog = new CommonDialog(PayOrderActivity.this, "确认提交赊购申请", "取消", "确定", new CommonDialog.OnButtonListener() {
					@Override
					public void ok() {
						confirmPayment();
					}

					@Override
					public void cancel() {

					}
				});
				dialog.show();
				break;
		}
	}

	// 按返回键返回主页
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key skips super.onKeyDown, so the default finish-and-return does not happen;
		// returnToMain navigates instead and false is returned.
		boolean result = false;
		// 返回操作
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnToMain();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	// 跳到主页
	private void returnToMain() {
		Intent intent = new Intent();
		intent.setClass(PayOrderActivity.this, MainActivity.class);
		// page 2 is passed to MainActivity as an int extra; the timeout dialog passes page 0
		// instead.
		intent.putExtra("page", 2);
		startActivity(intent);
		finish();
		// Called after finish so the closing uses the left_in and right_out animations.
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	// 开始倒计时显示剩余支付时间
	private void startCountdown(long millis) {
		countdownTimer = new Timer();
		remainingMillis = millis;
		TimerTask countdownTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Decrements before drawing, so a start of 90000 first shows 0 days 0
						// hours 1 min 29 sec one second after scheduling.
						remainingMillis -= 1000;
						// Each unit is taken from whole seconds; days wrap at 365.
						int day = (int)(remainingMillis / 1000) / 60 / 60 / 24 % 365;
						int hour = (int)(remainingMillis / 1000) / 60 / 60 % 24;
						int min = (int)(remainingMillis / 1000) / 60 % 60;
						int sec = (int)(remainingMillis / 1000) % 60;
						remainingTimeText.setText("支付剩余时间： " + day + " 天 " + hour + " 小时 " + min + " 分 " + sec + " 秒");
						// The check follows the redraw: at 0 the text still shows 0 seconds, and
						// the next tick drops to -1000, cancels the timer and hides the text.
						if (remainingMillis < 0) {
							countdownTimer.cancel();
							remainingTimeText.setVisibility(View.GONE);
								TipsDialog dialog = new TipsDialog(PayOrderActivity.this, "支付超时，请重新下单", "重新下单", new TipsDialog.OnButtonListener() {

								@Override
								public void ok() {
									// Unlike returnToMain, this opens MainActivity with page 0
									// through a Bundle.
									Bundle bundle = new Bundle();
									bundle.putInt("page", 0);
									pushActivityWithBundle(MainActivity.class, bundle);
									finish();
								}
							});
							dialog.show();
						}
					}
				});
			}
		};
		// First tick after one second, then every second.
		countdownTimer.schedule(countdownTask, 1000, 1000);
	}

	// 销毁倒计时
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer exists only if order_rest was non-empty, hence the null check.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
	}

}
