/*
 * Shows the user's bank cards and routes to the add, activate and limit screens. Cards reload in
 * onResume, so coming back from adding or activating refreshes the list. The response switches
 * between the card-list scroll and an empty-state scroll with a bind button, and the add icon is
 * hidden when there are no cards. onItemClick reads the bankCards list that each load fills. Only
 * cards whose ub_is_bind is "0" open BankCardAddActivity in activation mode, with the card passed
 * as bankCardInfo.
 */
package com.melvibex.YSMall.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.adapter.BankCardAdapter;
import com.melvibex.YSMall.bean.BankCardInfo;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.YSMall.util.JsonUtils;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 银行卡管理界面
 */
public class BankcardManagementActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView bindButton;    // 立即绑卡按钮
	private ImageView addButton;    // 添加按钮
	private ListView cardListView;  // 银行卡列表
	private ScrollView bankScroll;
	private TextView limitView;     // 卡限额
	private ScrollView noBankScroll;
	private TextView amountInquiryView;  // 卡限额

	private BankCardAdapter cardAdapter;
	/**
	 * The same list the adapter shows, so a tapped list position indexes it directly.
	 */
	ArrayList<BankCardInfo> bankCards;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bankcard_management);
		initViews();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Loading in onResume rather than onCreate fetches on first display and again each time
		// the user returns.
		loadBankCards();
	}

	private void initViews() {
		initTitleBar("银行卡管理", "");
		bindButton = (TextView) findViewById(R.id.tv_bind_immediately);
		addButton = (ImageView) findViewById(R.id.img_right);
		// The title bar's right image is reused as the add icon; loadBankCards hides it again when
		// there are no cards.
		addButton.setVisibility(View.VISIBLE);
		addButton.setBackground(getResources().getDrawable(R.mipmap.icon_add_bankcard));
		cardListView = (ListView) findViewById(R.id.lv_card_list);
		bankScroll = (ScrollView) findViewById(R.id.scroll_bank);
		limitView = (TextView) findViewById(R.id.tv_bank_card_limit);
		noBankScroll = (ScrollView) findViewById(R.id.scroll_no_bank);
		amountInquiryView = (TextView) findViewById(R.id.tv_amount_inquiry);

		bindButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		amountInquiryView.setOnClickListener(this);
		cardListView.setOnItemClickListener(this);
		limitView.setOnClickListener(this);
	}

	/**
	 * 加载银行卡列表
	 */
	private void loadBankCards() {
		showLoadingDialog();

		RequestParams requestParams = new RequestParams("User@bankcards");
		PostRequest<String> request = OkGo.<String>post("https://shop.example/service.api").tag(this);
		request.upString(requestParams.build(this)).execute(new JsonCallback<String>(this) {
			@Override
			public void onSuccess(Response<String> response) {
				JSONObject result = parseResponse(response);
				if (result != null) {
					JSONArray arr = result.optJSONArray("bankcards");
					// A non-empty array shows the list scroll. An absent or empty array takes the
					// else branch, which shows the empty-state scroll and hides the add icon.
					if (arr != null && arr.length() > 0) {
						bankScroll.setVisibility(View.VISIBLE);
						noBankScroll.setVisibility(View.GONE);
						// The array is turned back into a string so JsonUtils can map each element
						// to BankCardInfo.
						bankCards = (ArrayList<BankCardInfo>) JsonUtils.fromJsonList(arr.toString(), BankCardInfo.class);
						if (bankCards != null && bankCards.size() > 0) {
							cardAdapter = new BankCardAdapter(BankcardManagementActivity.this, bankCards);
							cardListView.setAdapter(cardAdapter);
							addButton.setVisibility(View.VISIBLE);
						}
					} else {
						bankScroll.setVisibility(View.GONE);
						noBankScroll.setVisibility(View.VISIBLE);
						addButton.setVisibility(View.GONE);
					}
				}
				// Runs on every success, including a null result, so the dialog never stays open
				// after a response.
				dismissLoadingDialog();
			}

			@Override
			public void onError(Response<String> response) {
				super.onError(response);
				dismissLoadingDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The bind button and the add icon both open BankCardAddActivity without an extra,
			// which selects add mode there.
			case R.id.tv_bind_immediately:
				// 立即绑卡
				pushActivity(BankCardAddActivity.class);
				break;
			case R.id.img_right:
				// 添加按钮
				pushActivity(BankCardAddActivity.class);
				break;
			// The limit line and the amount-inquiry text share one target, the bank limit list.
			case R.id.tv_amount_inquiry:
			case R.id.tv_bank_card_limit:
				// 银行卡限额查询
				pushActivity(BankCardAmountActivity.class);
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 已激活，不能再跳转了
		// 0:未激活
		if (bankCards != null && bankCards.size() > 0) {
			// position comes from the adapter built over this same list, so it is within range.
			BankCardInfo bankCardInfo = bankCards.get(position);
			// Only "0" opens activation; any other value, including null, ignores the tap. The
			// card goes as a Serializable under "bankCardInfo", the key BankCardAddActivity reads.
			if ("0".equals(bankCardInfo.getUb_is_bind())) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("bankCardInfo", bankCardInfo);
				pushActivityWithBundle(BankCardAddActivity.class, bundle);
			}
		}

	}
}
