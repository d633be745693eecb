/*
 * Lists the user's delivery addresses, or shows an empty state when the user is not logged in or
 * has none saved. onResume reloads the list each time the screen returns, so changes made in
 * AddressEditActivity appear. With the "intent_name" extra set to "location", the screen also
 * shows a location row and keeps the edit button hidden. The title bar's right button toggles the
 * adapter between normal and edit mode.
 */
package com.melvibex.YSMall.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.adapter.AddressAdapter;
import com.melvibex.YSMall.bean.Address;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.YSMall.util.HomeTabState;
import com.melvibex.YSMall.util.JsonUtils;
import com.melvibex.YSMall.util.PrefsHelper;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description
 * Used 收件地址列表
 */
public class AddressActivity extends BaseActivity implements View.OnClickListener {

    private AddressAdapter addressAdapter;
    private ListView addressListView;
    private TextView addAddressText;
    private RelativeLayout noAddressLayout;
    private RelativeLayout addressLayout;
    /**
     * Passed through to AddressAdapter as well. The value "location" turns on the location row and
     * keeps the edit button hidden.
     */
    String intentName;

    private RelativeLayout locationLayout;

    private TextView noAddressAddText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        initViews();
    }

    /**
     * Runs on first display and again after every return from another screen, so the list always
     * reflects the server's current addresses.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A non-empty saved "username" is treated as being logged in. Without it, the empty state
        // is shown and no request is sent.
        String username = PrefsHelper.getInstance(this).getString("username","");
        if(!TextUtils.isEmpty(username)){
            loadAddresses();
            // Resets the label to "编辑" before the list reloads, so a label left as "完成" from a
            // previous visit does not carry over.
            rightView.setText("编辑");
        }else{
            noAddressLayout.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.GONE);
            rightView.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        initTitleBar("地址管理","编辑");
        addressListView = findViewById(R.id.lv_address);
        addAddressText = findViewById(R.id.tv_add_address);
        noAddressAddText = findViewById(R.id.tv_no_address_add);
        locationLayout = findViewById(R.id.relay_location);
        noAddressLayout = findViewById(R.id.relay_no_address);
        addressLayout = findViewById(R.id.relay_address);

        addAddressText.setOnClickListener(this);
        noAddressAddText.setOnClickListener(this);
        rightView.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        noAddressLayout.setOnClickListener(this);

        intentName = getIntent().getStringExtra("intent_name");
        if(!TextUtils.isEmpty(intentName) && "location".equals(intentName)){
            locationLayout.setVisibility(View.VISIBLE);
            if(rightView!=null){
                rightView.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.relay_location:
                // Sets the shared HomeTabState.homeVisible flag before this screen closes.
                HomeTabState.homeVisible = true;
                closeWithAnim();
                break;

            case R.id.tv_add_address:
                pushActivity(AddressEditActivity.class);
                break;

            case R.id.tv_no_address_add:
                // Only the empty-state add button checks login. The list's add button is visible
                // only after a logged-in load has filled the list.
                if(checkLogin()){
                    pushActivity(AddressEditActivity.class);
                }
                break;

            // Before the list has loaded, addressAdapter is null and the tap does nothing. After
            // that, each tap flips edit mode and swaps the label between "编辑" and "完成".
            case R.id.tv_right:
                if(addressAdapter != null){
                    if(!addressAdapter.isEditMode()){
                        addressAdapter.setEditMode(true);
                        rightView.setText("完成");
                    }else{
                        addressAdapter.setEditMode(false);
                        rightView.setText("编辑");
                    }
                    addressAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    private void loadAddresses() {
        showLoadingDialog();

        RequestParams params = new RequestParams("User@userAddresses");
        PostRequest<String> request = OkGo.<String>post("https://api.shop.example/gateway.api")
                .tag(this)
                .upString(params.build(this));
        request.execute(new JsonCallback<String>(this) {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject data = parseResponse(response);
                if (data != null) {
                    JSONArray addresses = data.optJSONArray("addresses");

                    if(addresses!=null && addresses.length()>0){
                        noAddressLayout.setVisibility(View.GONE);
                        addressLayout.setVisibility(View.VISIBLE);
                        ArrayList<Address> datas = (ArrayList<Address>) JsonUtils.fromJsonArray(addresses, Address.class);
                        addressAdapter = new AddressAdapter(AddressActivity.this,datas,intentName);
                        addressListView.setAdapter(addressAdapter);
                        // In location mode the edit button stays hidden even when there are
                        // addresses.
                        if(!"location".equals(intentName)){
                            rightView.setVisibility(View.VISIBLE);
                        }
                        // The add button hides once 20 or more addresses are returned: 20 hides
                        // it, while 19 keeps it visible.
                        if(addresses.length()>=20){
                            addAddressText.setVisibility(View.GONE);
                        }else{
                            addAddressText.setVisibility(View.VISIBLE);
                        }
                    }else{
                        noAddressLayout.setVisibility(View.VISIBLE);
                        addressLayout.setVisibility(View.GONE);
                        rightView.setVisibility(View.GONE);
                    }

                }
                // The dialog is dismissed whether or not parseResponse returned data.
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
