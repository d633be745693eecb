/*
 * Drives the screen that either binds a new bank card or activates an existing one, then hands off
 * to SMS verification. An optional serialized "bankCardInfo" extra picks the mode. With it, the
 * card number is fixed and the stored bank name and limits are shown. Without it, leaving the card
 * field looks up the bank. Meanwhile the user's real name and ID number are fetched for display.
 * The next button validates the checkbox, phone and card number before posting User@addBankCard,
 * and the returned trxid and phone go to BankCardSMSActivity. Both protocol links share two cached
 * URLs, fetched together on demand.
 */
package com.melvibex.YSMall.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.bean.BankCardInfo;
import com.melvibex.YSMall.bean.UserInfo;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.YSMall.util.ClickUtils;
import com.melvibex.YSMall.util.JsonUtils;
import com.melvibex.YSMall.widget.ClearEditText;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import org.json.JSONObject;

/**
 * 添加银行卡页面
 */
public class BankCardAddActivity extends BaseActivity implements View.OnClickListener {

	private TextView bankName;
	private TextView userName;
	private CheckBox protocolCheck;
	private TextView bankLimit;
	private TextView idCard;
	private TextView authorization;
	private ClearEditText phoneEdit;
	private TextView serviceProtocol;
	private TextView nextButton;
	private ClearEditText bankCardEdit;
	private LinearLayout bankTypeLayout;

	/**
	 * Non-null only in activation mode: initData sets it from the intent, and addBankCard reads it
	 * to add ub_id.
	 */
	private BankCardInfo bankCardInfo;
	/**
	 * Both URLs start empty and are filled together by openProtocol's first successful fetch;
	 * until both are non-empty, every tap on either link sends the fetch again.
	 */
	String bankProtocolUrl = "";
	String paymentAgreementUrl = "";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_card_add);

		// initViews must run first, because loadUserInfo's callback and initData both write into
		// the views it looks up.
		initViews();
		loadUserInfo();
		initData();
	}

	private void initViews() {
		bankName = (TextView) findViewById(R.id.tv_bank_name);
		userName = (TextView) findViewById(R.id.tv_user_name);
		protocolCheck = (CheckBox) findViewById(R.id.chk_protocol);
		bankLimit = (TextView) findViewById(R.id.tv_bank_limit);
		idCard = (TextView) findViewById(R.id.tv_id_card);
		authorization = (TextView) findViewById(R.id.tv_authorization);
		phoneEdit = (ClearEditText) findViewById(R.id.et_phone_num);
		serviceProtocol = (TextView) findViewById(R.id.tv_service_protocol);
		nextButton = (TextView) findViewById(R.id.tv_next);
		bankCardEdit = (ClearEditText) findViewById(R.id.et_bank_card_code);
		bankTypeLayout = (LinearLayout) findViewById(R.id.linear_bank_type);

		nextButton.setOnClickListener(this);
		authorization.setOnClickListener(this);
		serviceProtocol.setOnClickListener(this);
	}


	private void initData() {
		// getSerializableExtra yields null when the caller passed no card, as the management
		// screen's add and bind buttons do, which selects add mode.
		bankCardInfo = (BankCardInfo) getIntent().getSerializableExtra("bankCardInfo");
		if (bankCardInfo != null) {
			initTitleBar("激活银行卡", "");
			bankCardEdit.setText(bankCardInfo.getUb_card_no());
			// In activation mode the number comes from the stored card. The field is disabled,
			// unfocusable and has no clear icon, and no focus listener is registered, so no bank
			// lookup runs.
			bankCardEdit.setEnabled(false);
			bankCardEdit.setFocusable(false);
			bankCardEdit.setClearIconVisible(false);
			bankLimit.setText("单笔限额：" + bankCardInfo.getSingle_limit() + " " + "单日限额：" + bankCardInfo.getDay_limit());
			bankLimit.setVisibility(View.VISIBLE);
			bankTypeLayout.setVisibility(View.VISIBLE);
			bankName.setText(bankCardInfo.getName());
		} else {
			initTitleBar("添加银行卡", "");
			// Only in add mode: each time the card field loses focus, queryBankType runs again, so
			// editing the number and leaving refreshes the bank name and limits.
			bankCardEdit.setCTxtFoucusChangeListener(new ClearEditText.CTxtFoucusChangeListener() {
				@Override
				public void onFoucusChange(boolean focus) {
					if (!focus) {
						// 查询卡类型
						queryBankType();
					}
				}
			});
		}
	}

	/**
	 * 下一步
	 */
	public void addBankCard() {
		// Checks run in the order agreement, phone, card number; the first failure shows a toast
		// and returns before any loading dialog or request.
		boolean checked = protocolCheck.isChecked();
		if (!checked) {
			showToast("请先同意服务协议", 2000);
			return;
		}
		String phoneNum = phoneEdit.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNum)) {
			showToast("请输入手机号", 2000);
			return;
		}
		String bankCardNum = bankCardEdit.getText().toString().trim();
		if (TextUtils.isEmpty(bankCardNum)) {
			showToast("请输入银行卡号", 2000);
			return;
		}

		// The dialog is dismissed in both callbacks, including when parseResponse returns null.
		showLoadingDialog();

		RequestParams requestParams = new RequestParams("User@addBankCard");
		// 是否激活操作
		if (bankCardInfo != null) {
			// ub_id is added only in activation mode; a fresh add sends just card_no and phone.
			requestParams.with("ub_id", bankCardInfo.getUb_id());
		}
		// The card text is read and trimmed again here, giving the same value as bankCardNum.
		requestParams.with("card_no", bankCardEdit.getText().toString().trim());
		requestParams.with("phone", phoneNum);
		PostRequest<String> request = OkGo.<String>post("https://shop.example/service.api").tag(this);
		request.upString(requestParams.build(this)).execute(new JsonCallback<String>(this) {
			@Override
			public void onSuccess(Response<String> response) {
				// A null result from parseResponse skips navigation but still dismisses the
				// dialog, leaving the user on this page.
				JSONObject result = parseResponse(response);
				if (result != null) {
					String trxid = result.optString("trxid");
					Bundle bundle = new Bundle();
					// The SMS page uses trxid for its send and confirm requests, and the phone
					// only for its masked hint.
					bundle.putString("phone_num", phoneEdit.getText().toString().trim());
					bundle.putString("trxid", trxid);
					pushActivityWithBundle(BankCardSMSActivity.class, bundle);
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


	/**
	 * 获取个人信息
	 */
	private void loadUserInfo() {
		RequestParams params = new RequestParams("User@userInfo");
		PostRequest<String> request = OkGo.<String>post("https://shop.example/service.api").tag(this);
		request.upString(params.build(this)).execute(new JsonCallback<String>(this) {
			@Override
			public void onSuccess(Response<String> response) {
				JSONObject result = parseResponse(response);
				if (result != null) {
					// The parsed object is turned back into a string so JsonUtils can map it to
					// UserInfo; the name and ID are shown only as text.
					UserInfo info = JsonUtils.fromJson(result.toString(), UserInfo.class);
					userName.setText(info.getUi_true_name());
					idCard.setText(info.getUi_ident_no());
				}
			}

			@Override
			public void onError(Response<String> response) {
				super.onError(response);
			}
		});
	}

	private void queryBankType() {
		String bankcard = bankCardEdit.getText().toString();
		// Queries only from 16 characters up; a 15-digit entry sends nothing and leaves any
		// earlier bank name and limits on screen. Unlike addBankCard, this text is not trimmed.
		if (!TextUtils.isEmpty(bankcard) && bankcard.length() >= 16) {
			RequestParams requestParams = new RequestParams("System@bankType");
			requestParams.with("bankcard", bankcard);

			PostRequest<String> request = OkGo.<String>post("https://shop.example/service.api").tag(this);
			request.upString(requestParams.build(this)).execute(new JsonCallback<String>(this) {
				@Override
				public void onSuccess(Response<String> response) {
					JSONObject result = parseResponse(response);
					if (result != null) {
						// The bank row and limit line appear only after a successful lookup; in
						// add mode they stay hidden until then.
						bankTypeLayout.setVisibility(View.VISIBLE);
						String bankname = result.optString("bankname");
						String day_limit = result.optString("day_limit");
						String single_limit = result.optString("single_limit");
						bankName.setText(bankname);
						bankLimit.setText("单笔限额：" + single_limit + " " + "单日限额：" + day_limit);
						bankLimit.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onError(Response<String> response) {
					super.onError(response);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_authorization:
				// 支付协议
				openProtocol("payment_agreement");
				break;
			case R.id.tv_next:
				// 下一步
				if (ClickUtils.isFastClick()) {
					// Reached only when ClickUtils.isFastClick() returns true; otherwise the
					// repeat-submit toast is shown and nothing is sent.
					addBankCard();
				} else {
					showToast("请勿重复提交", 2000);
				}

				break;
			case R.id.tv_service_protocol:
				// 银行卡服务协议
				openProtocol("bank_protocol_url");
				break;
			default:
				break;
		}
	}

	/**
	 * flag must be "bank_protocol_url" or "payment_agreement"; any other value opens nothing,
	 * though it can still trigger the fetch.
	 */
	public void openProtocol(String flag) {
		// 两个地址都已加载时直接打开，否则先请求
		if (!TextUtils.isEmpty(bankProtocolUrl) && !TextUtils.isEmpty(paymentAgreementUrl)) {
			// Cache hit: both URLs are known, so the page opens without a request.
			if ("bank_protocol_url".equals(flag)) {
				openWebPage(bankProtocolUrl);
			} else if ("payment_agreement".equals(flag)) {
				openWebPage(paymentAgreementUrl);
			}
		} else {
			RequestParams requestParams = new RequestParams("System@shopStaticInfoInfo");
			PostRequest<String> request = OkGo.<String>post("https://shop.example/service.api").tag(this);
			request.upString(requestParams.build(this)).execute(new JsonCallback<String>(this) {
				@Override
				public void onSuccess(Response<String> response) {
					JSONObject result = parseResponse(response);
					if (result != null) {
						// One response refreshes both cached URLs, so later taps on either link
						// open directly. The bank protocol URL is read from the wxnz_pay_agreement
						// key.
						bankProtocolUrl = result.optString("wxnz_pay_agreement");
						paymentAgreementUrl = result.optString("payment_agreement");
						// The anonymous callback captures flag, so when the response arrives, the
						// page opens for the link that was tapped.
						if ("bank_protocol_url".equals(flag)) {
							openWebPage(bankProtocolUrl);
						} else if ("payment_agreement".equals(flag)) {
							openWebPage(paymentAgreementUrl);
						}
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
	 * Despite the parameter name, any URL passes through here; APPwebActivity receives it under
	 * "url".
	 */
	private void openWebPage(String bankProtocolUrl) {
		Bundle bundle = new Bundle();
		bundle.putString("url", bankProtocolUrl);
		pushActivityWithBundle(APPwebActivity.class, bundle);
	}
}
