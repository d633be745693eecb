/*
 * Credit activation screen. On creation, loadUserInfo fills in the identity fields, and if the
 * account already has a service code it locks that code in. The product list is fetched on the
 * first tap of the product row and then kept, and a wheel dialog records the chosen product id. A
 * service code lookup reveals the service person's name, and activation needs the protocol
 * checkbox before it posts the product id and service code. Protocol links read their URLs from
 * static info that is fetched once and then opened in APPwebActivity. Every request is a POST to
 * the same gateway, tagged with this activity.
 */
package com.melvibex.YSMall.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melvibex.YSMall.R;
import com.melvibex.YSMall.bean.FinancialProduct;
import com.melvibex.YSMall.bean.UserInfo;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.YSMall.util.CircleBitmapTransformation;
import com.melvibex.YSMall.util.JsonUtils;
import com.melvibex.YSMall.widget.ClearEditText;
import com.melvibex.YSMall.widget.ProductWheelDialog;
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
 * Used 信用激活
 */
public class ActivationCreditActivity extends BaseActivity implements View.OnClickListener {

    private ImageView productSelectIcon;
    private TextView activeButton;
    private TextView productNameText;
    private ClearEditText serviceCodeEdit;
    private TextView idNumText;
    private TextView nameText;
    private ImageView headImage;
    private TextView phoneText;
    private TextView servicePersonText;
    private RelativeLayout productNameLayout;
    private TextView getServicePersonButton;
    private RelativeLayout servicePersonLayout;
    private CheckBox serviceProtocolCheck;
    private TextView serviceProtocolText;
    private TextView riskProtocolText;
    private TextView authorizationProtocolText;

    /**
     * Comes from the "head_url" extra; used for the avatar here and forwarded to the review screen
     * after a successful activation.
     */
    private String headUrl;
    /**
     * Null until the first product fetch succeeds; after that it is reused, so later taps open the
     * wheel without a network call.
     */
    private ArrayList<FinancialProduct> productList;
    /**
     * Set only when the user picks a product in the wheel; activate sends it as "pid".
     */
    private String selectedProductId;

    /**
     * Static info keyed by protocol name, cached after the first successful fetch in openProtocol.
     */
    JSONObject staticInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation_credit);

        initViews();

        loadUserInfo();
    }

    private void initViews() {
        initTitleBar("信用激活", "");
        productSelectIcon = findViewById(R.id.img_select_use);
        activeButton = findViewById(R.id.tv_active);
        productNameText = findViewById(R.id.tv_product_name);
        serviceCodeEdit = findViewById(R.id.et_service_code);
        idNumText = findViewById(R.id.tv_id_num);
        nameText = findViewById(R.id.tv_name);
        headImage = findViewById(R.id.img_head);
        phoneText = findViewById(R.id.tv_phone_num);
        servicePersonText = findViewById(R.id.tv_service_person);
        productNameLayout = findViewById(R.id.relay_product_name);
        getServicePersonButton = findViewById(R.id.tv_get_service_person);
        servicePersonLayout = findViewById(R.id.relay_service_person);
        serviceProtocolCheck = findViewById(R.id.chk_service_protocol);
        serviceProtocolText = findViewById(R.id.tv_service_protocol);
        riskProtocolText = findViewById(R.id.tv_risk_protocol);
        authorizationProtocolText = findViewById(R.id.tv_authorization_protocol);

        activeButton.setOnClickListener(this);
        productNameLayout.setOnClickListener(this);
        getServicePersonButton.setOnClickListener(this);
        serviceProtocolText.setOnClickListener(this);
        riskProtocolText.setOnClickListener(this);
        authorizationProtocolText.setOnClickListener(this);

        headUrl = getIntent().getStringExtra("head_url");
        // The avatar is loaded only when a URL was passed, and it is cropped to a circle before
        // being shown.
        if(!TextUtils.isEmpty(headUrl)){
            Glide.with(this)
                    .load(headUrl)
                    .asBitmap()
                    .transform(new CircleBitmapTransformation(this))
                    .into(headImage);
        }
    }

    /**
     * Opens the product picker. It uses the cached list when one exists and otherwise fetches the
     * list first, then opens the wheel from the success callback.
     */
    public void selectProduct() {
        // An empty list counts as not loaded, so a zero-product answer sends a new request on the
        // next tap.
        if(productList!=null && productList.size()>0){
            showProductWheel();
        }else{
            showLoadingDialog();

            // The action string in RequestParams names the server call. The URL is the same
            // gateway for every request on this screen.
            RequestParams params = new RequestParams("Goods@goodsProducts");
            PostRequest<String> request = OkGo.<String>post("https://api.shop.example/gateway.api")
                    .tag(this)
                    .upString(params.build(this));
            request.execute(new JsonCallback<String>(this) {
                @Override
                public void onSuccess(Response<String> response) {
                    dismissLoadingDialog();
                    // The dialog is dismissed before parsing, so when parseResponse yields null
                    // the screen simply stays as it was.
                    JSONObject data = parseResponse(response);
                    if (data != null) {
                        JSONArray products = data.optJSONArray("data");
                        productList = (ArrayList<FinancialProduct>) JsonUtils.fromJsonArray(products, FinancialProduct.class);
                        showProductWheel();
                    }
                }
                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    dismissLoadingDialog();
                }
            });
        }
    }

    /**
     * Swaps the selector icon, then shows the wheel over productList. A choice updates the product
     * name label and selectedProductId, and a null choice leaves both unchanged.
     */
    private void showProductWheel() {
        productSelectIcon.setBackground(getResources().getDrawable(R.mipmap.form_input_down));
        new ProductWheelDialog(ActivationCreditActivity.this, productSelectIcon, productList, new ProductWheelDialog.ItemClickListener() {
            @Override
            public void clickItem(FinancialProduct financialProduct) {
                if(financialProduct != null){
                    productNameText.setText(financialProduct.getP_name());
                    selectedProductId = financialProduct.getP_id();
                }
            }
        }).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.relay_product_name:
                selectProduct();
                break;

            case R.id.tv_get_service_person:
                checkServiceCode();
                break;

            case R.id.tv_active:
                activate();
                break;

            case R.id.tv_service_protocol:
                openProtocol("loan_agreement");
                break;

            case R.id.tv_risk_protocol:
                openProtocol("risk_hints");
                break;

            case R.id.tv_authorization_protocol:
                openProtocol("user_agreement");
                break;
        }
    }

    /**
     * Looks up the person behind the typed service code, trimmed of surrounding spaces. Empty
     * input shows a 2000 ms toast and sends nothing.
     */
    private void checkServiceCode() {
        String code = serviceCodeEdit.getText().toString().trim();
        if(TextUtils.isEmpty(code)){
            showToast("请输入邀请码",2000);
        }else{
            showLoadingDialog();

            RequestParams params = new RequestParams("User@checkServiceCode");
            params.with("service_code",code);
            PostRequest<String> request = OkGo.<String>post("https://api.shop.example/gateway.api")
                    .tag(this)
                    .upString(params.build(this));
            request.execute(new JsonCallback<String>(this) {
                @Override
                public void onSuccess(Response<String> response) {
                    dismissLoadingDialog();
                    JSONObject data = parseResponse(response);
                    if (data != null) {
                        // The service person row is revealed only after the server returns data
                        // for the code, and it shows that data's "truename" field.
                        servicePersonLayout.setVisibility(View.VISIBLE);
                        String truename = data.optString("truename");
                        servicePersonText.setText(truename);
                    }
                }
                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    dismissLoadingDialog();
                }
            });
        }
    }

    /**
     * The protocol checkbox is the only check made here before the activation request is sent with
     * the chosen product id and the service code text.
     */
    public void activate() {
        boolean check = serviceProtocolCheck.isChecked();
        if(!check){
            showToast("请先同意服务协议",2000);
        }else{
            showLoadingDialog();

            RequestParams params = new RequestParams("Product@activationCredit");
            params.with("pid",selectedProductId);
            params.with("service_code",serviceCodeEdit.getText().toString());
            PostRequest<String> request = OkGo.<String>post("https://api.shop.example/gateway.api")
                    .tag(this)
                    .upString(params.build(this));
            request.execute(new JsonCallback<String>(this) {
                @Override
                public void onSuccess(Response<String> response) {
                    dismissLoadingDialog();
                    JSONObject data = parseResponse(response);
                    if (data != null) {
                        // On success, the review schedule screen opens with "viewSelect" set to
                        // "1" and the avatar URL passed along.
                        Bundle bundle = new Bundle();
                        bundle.putString("viewSelect","1");
                        bundle.putString("head_url",headUrl);
                        pushActivityWithBundle(CreditReviewScheduleActivity.class,bundle);

                    }
                }
                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    dismissLoadingDialog();
                }
            });
        }
    }

    /**
     * Fetches the user profile to fill in the ID number, real name and masked phone. If the
     * account already has a service code, it also locks that code in.
     */
    private void loadUserInfo() {
        showLoadingDialog();

        RequestParams params = new RequestParams("User@userInfo");
        PostRequest<String> request = OkGo.<String>post("https://api.shop.example/gateway.api")
                .tag(this)
                .upString(params.build(this));
        request.execute(new JsonCallback<String>(this) {
            @Override
            public void onSuccess(Response<String> response) {
                dismissLoadingDialog();
                JSONObject data = parseResponse(response);
                if (data != null) {
                    UserInfo userInfo = JsonUtils.fromJson(data.toString(),UserInfo.class);
                    idNumText.setText(userInfo.getUi_ident_no());
                    nameText.setText(userInfo.getUi_true_name());
                    String phone = userInfo.getUi_phone();
                    if(!TextUtils.isEmpty(phone)){
                        // Keeps the first three and the last digits and masks four in between, so
                        // 13812345678 becomes "138" + "****" + "5678".
                        phoneText.setText(phone.substring(0,3)+"****"+phone.substring(7,phone.length()));
                    }
                    // An account that already has a service code gets the field fixed to that code
                    // and disabled, with its clear icon hidden. The lookup row and button are also
                    // hidden, so the code cannot be changed here.
                    if(!TextUtils.isEmpty(userInfo.getU_service_code())){
                        serviceCodeEdit.setText(userInfo.getU_service_code());
                        serviceCodeEdit.setEnabled(false);
                        serviceCodeEdit.setClearIconVisible(false);
                        servicePersonLayout.setVisibility(View.GONE);
                        getServicePersonButton.setVisibility(View.GONE);
                    }
                }
            }
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
            }
        });
    }

    /**
     * The parameter named url is a key such as "loan_agreement" into staticInfo, not an address.
     * The first call fetches staticInfo and opens the page from the callback, and later calls open
     * the page directly.
     */
    public void openProtocol(final String url) {
        if(staticInfo==null){
            RequestParams params = new RequestParams("System@staticInfo");
            PostRequest<String> request = OkGo.<String>post("https://api.shop.example/gateway.api")
                    .tag(this)
                    .upString(params.build(this));
            request.execute(new JsonCallback<String>(this) {
                @Override
                public void onSuccess(Response<String> response) {
                    // A null result is stored as null, so the next tap fetches the static info
                    // again.
                    staticInfo = parseResponse(response);
                    if(staticInfo!=null){
                        openWebPage(url);
                    }
                }
                @Override
                public void onError(Response<String> response) {
                    // On failure no page opens, and staticInfo stays null, so the next tap retries
                    // the fetch.
                    super.onError(response);
                }
            });
        }else{
            openWebPage(url);
        }
    }

    /**
     * Looks up the key in staticInfo and passes the value as the "url" extra. No "layout_type"
     * extra is passed, so APPwebActivity falls back to layout 0 with its title bar.
     */
    private void openWebPage(String url){
        Bundle bundle = new Bundle();
        bundle.putString("url",staticInfo.optString(url));
        pushActivityWithBundle(APPwebActivity.class,bundle);
    }
}
