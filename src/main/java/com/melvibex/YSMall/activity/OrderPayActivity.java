/*
 * Fetches the payment channels available for an order and lists them, passing the order id and an
 * incoming error message on to the adapter. The intent is read inside loadPayList, which runs
 * after initViews so the list view exists before the callback sets its adapter.
 */
package com.melvibex.YSMall.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ListView;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.adapter.OrderPayAdapter;
import com.melvibex.YSMall.bean.OrderPay;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.YSMall.util.JsonUtils;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderPayActivity extends BaseActivity {
	private ListView payListView;
	private OrderPayAdapter payAdapter;
	private String orderId;
	/**
	 * Replaced in loadPayList by the error_msg extra, which is null when the intent lacks it.
	 */
	private String errorMsg = "";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pay);
		initViews();
		loadPayList();
	}
	// 初始化
	private void initViews() {
		// 标题设置
		initTitleBar("支付订单", "");
		payListView = (ListView)findViewById(R.id.lv_order);
	}

	// 加载支付通道
	private void loadPayList() {
		orderId = getIntent().getStringExtra("order_id");
		errorMsg = getIntent().getStringExtra("error_msg");
		// Without an order id no request is made and the list stays empty.
		if (!TextUtils.isEmpty(orderId)) {
			RequestParams params = new RequestParams("Order@payList");
			params.with("order_id", orderId);
			OkGo.<String>post("https://api.example/service")
					.tag(this)
					.upString(params.build(context))
					.execute(new JsonCallback<String>(this) {
						@Override
						public void onSuccess(Response<String> response) {

							JSONObject content = parseResponse(response);

							if (null != content) {
								JSONArray dataArr = content.optJSONArray("data");
								// A missing or empty data array leaves the list without an
								// adapter.
								if (null != dataArr && dataArr.length() > 0) {
									ArrayList<OrderPay> payList = (ArrayList<OrderPay>) JsonUtils.fromJsonArray(dataArr, OrderPay.class);
									// The adapter receives orderId and errorMsg alongside the
									// channels.
									payAdapter = new OrderPayAdapter(OrderPayActivity.this, payList, orderId, errorMsg);

									payListView.setAdapter(payAdapter);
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
}
