/*
 * Shows banks and their limits. onCreate sets the title and finds the list view, then loadBankList
 * posts System@bankList once and binds the returned bank_list array to a BankInfoAdapter. The
 * loading dialog is shown before the request and dismissed in both the success and the error
 * callback.
 */
package com.melvibex.YSMall.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ListView;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.adapter.BankInfoAdapter;
import com.melvibex.YSMall.bean.BankInfo;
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
 * 卡限额查询界面
 */
public class BankCardAmountActivity extends BaseActivity {

	private ListView bankListView;

	private BankInfoAdapter adapter;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_card_amount);
		initViews();
		loadBankList();
	}

	private void initViews() {
		initTitleBar("银行卡限额查询", "");
		bankListView = (ListView) findViewById(R.id.lv_bank_card_list);
	}

	/**
	 * Called once from onCreate; the list is not refreshed on resume.
	 */
	public void loadBankList() {
		showLoadingDialog();
		RequestParams params = new RequestParams("System@bankList");
		PostRequest<String> request = OkGo.<String>post("https://shop.example/service.api").tag(this);
		request.upString(params.build(this)).execute(new JsonCallback<String>(this) {
			@Override
			public void onSuccess(Response<String> response) {
				JSONObject result = parseResponse(response);
				if (result != null) {
					JSONArray arr = result.optJSONArray("bank_list");
					// A missing or empty bank_list skips adapter creation, so the list stays
					// blank.
					if (arr != null && arr.length() > 0) {
						// The array is turned back into a string so JsonUtils can map each element
						// to BankInfo; the cast throws ClassCastException if fromJsonList returns
						// any other List type.
						ArrayList<BankInfo> data = (ArrayList<BankInfo>) JsonUtils.fromJsonList(arr.toString(), BankInfo.class);
						adapter = new BankInfoAdapter(BankCardAmountActivity.this, data);
						bankListView.setAdapter(adapter);
					}
				}
				// Runs whether or not a list was bound, so the dialog also closes on an empty or
				// null result.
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
