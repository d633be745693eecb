/*
 * Offers the payment password actions that fit the account: setting one when none exists, or
 * changing and recovering one when the is_pay_pwd extra says it exists. Setting and changing open
 * their screens directly. Recovery first needs a bank card number, fetched from the service and
 * kept in bankCardNo for later clicks.
 */
package com.melvibex.YSMall.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.json.JSONObject;

/**
 * 支付密码界面
 */
public class PayPasswordActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout forgetPwdLayout;
	private RelativeLayout setPwdLayout;
	private RelativeLayout updatePwdLayout;

	/**
	 * Empty until the default-bank call returns a card number; once filled, later recovery clicks
	 * skip the request.
	 */
	String bankCardNo = "";
	/**
	 * Set to the latest created instance in onCreate.
	 */
	public static PayPasswordActivity instance;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_password);
		instance = this;
		initViews();
	}

	// 初始化
	private void initViews() {
		// 设置标题文字
		initTitleBar("支付密码", "");
		// 忘记密码
		forgetPwdLayout = (RelativeLayout)findViewById(R.id.relay_forget_password);
		// 设置支付密码
		setPwdLayout = (RelativeLayout)findViewById(R.id.relay_set_pay_password);
		// 修改支付密码
		updatePwdLayout = (RelativeLayout)findViewById(R.id.relay_update_pay_password);
		forgetPwdLayout.setOnClickListener(this);
		setPwdLayout.setOnClickListener(this);
		updatePwdLayout.setOnClickListener(this);
		// 控制显示页面类型
		// 是否已设置密码
		Boolean isPwd = getIntent().getBooleanExtra("is_pay_pwd", false);

		if (isPwd) {
			setPwdLayout.setVisibility(View.GONE);
			updatePwdLayout.setVisibility(View.VISIBLE);
			forgetPwdLayout.setVisibility(View.VISIBLE);
		} else {
			setPwdLayout.setVisibility(View.VISIBLE);
			updatePwdLayout.setVisibility(View.GONE);
			forgetPwdLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 忘记支付密码
			case R.id.relay_forget_password:
				// Recovery goes through the bank card check, while setting goes straight to its
				// screen.
				verifyBankAndNavigate(2);
				break;
			// 设置支付密码
			case R.id.relay_set_pay_password:
				navigatePayPage(1);
				break;
			// 修改支付密码
			case R.id.relay_update_pay_password:
				pushActivity(UpdatePayPasswordActivity.class);
				break;
		}
	}

	// 跳转到相应页面
	private void navigatePayPage(int page) {
		// 1 opens the set screen and 2 the recovery screen; any other value does nothing.
		if (1 == page) {
			pushActivity(SetPayPasswordActivity.class);
		} else if (2 == page) {
			pushActivity(ForgetPayPasswordActivity.class);
		}
	}

	// 验证银行卡并跳转
	private void verifyBankAndNavigate(int page) {
		if (!TextUtils.isEmpty(bankCardNo)) {
			navigatePayPage(page);
		} else {
			RequestParams params = new RequestParams("User@defaultBank");
			OkGo.<String>post("https://api.example/service")
					.tag(this)
					.upString(params.build(this))
					.execute(new JsonCallback<String>(this) {
						@Override
						public void onSuccess(Response<String> response) {
							JSONObject content = parseResponse(response);
							if (content != null) {
								JSONObject jsonObject = content.optJSONObject("data");
								if (jsonObject != null) {
									// optString returns an empty string for a missing key, which
									// lands in the toast branch.
									bankCardNo = jsonObject.optString("ub_card_no");
									if (!TextUtils.isEmpty(bankCardNo)) {
										navigatePayPage(page);
									} else {
										// The same prompt covers an empty card number, a missing
										// data object and a null parsed response.
										showToast("请先添加银行卡并激活", 2000);
									}
								} else {
									showToast("请先添加银行卡并激活", 2000);
								}
							} else {
								showToast("请先添加银行卡并激活", 2000);
							}
						}

						@Override
						public void onError(Response<String> response) {
							super.onError(response);
							// Shows its own toast after the inherited error handling.
							showToast("接口返回异常", 2000);
						}
					});
		}
	}
}
