/*
 * Loads an order's tracking log from the service and shows each entry through
 * OrderTrackingAdapter. The order id comes from the intent inside the loader, and an empty id
 * suppresses the request entirely.
 */
package com.melvibex.YSMall.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ListView;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.adapter.OrderTrackingAdapter;
import com.melvibex.YSMall.util.JsonUtils;
import com.melvibex.YSMall.bean.OrderSchedule;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

import org.json.JSONObject;

public class OrderTrackingActivity extends BaseActivity {
	private ListView trackingListView;
	private OrderTrackingAdapter trackingAdapter;
	private String orderId;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_tracking);
		initViews();
		loadTracking();
	}
	// 初始化
	private void initViews() {
		// 标题
		initTitleBar("订单跟踪", "");
		trackingListView = (ListView)findViewById(R.id.lv_order_tracking);
	}

	// 加载订单跟踪日志
	private void loadTracking() {
		// getStringExtra gives null when order_id is missing, which the isEmpty check below treats
		// like an empty string.
		orderId = getIntent().getStringExtra("order_id");
		if (!TextUtils.isEmpty(orderId)) {
			RequestParams params = new RequestParams("Order@logs");
			params.with("order_id", orderId);
			OkGo.<String>post("https://api.example/service")
					.tag(this)
					.upString(params.build(context))
					.execute(new JsonCallback<String>(this) {
						@Override
						public void onSuccess(Response<String> response) {

							JSONObject content = parseResponse(response);
							if (null != content) {
								// The data array goes straight to fromJsonArray, and whatever list
								// it returns backs the new adapter.
								ArrayList<OrderSchedule> trackingList = (ArrayList<OrderSchedule>) JsonUtils.fromJsonArray(content.optJSONArray("data"), OrderSchedule.class);
								trackingAdapter = new OrderTrackingAdapter(OrderTrackingActivity.this, trackingList);
								// Each successful response installs a fresh adapter, replacing any
								// earlier one.
								trackingListView.setAdapter(trackingAdapter);
							}
						}

						@Override
						public void onError(Response<String> response) {
							// Errors only reach JsonCallback's default handling; the list keeps
							// its previous content.
							super.onError(response);
						}
					});
		}
	}
}
