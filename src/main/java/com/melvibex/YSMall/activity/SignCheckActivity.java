/*
 * Shows a handwritten signature passed in as a Bitmap and uploads it to sign a contract. When the
 * screen is created, loadSignature reads the contract id b_id and the bitmap from the intent
 * extras. The button encodes the bitmap as PNG and then as Base64, and posts both values to
 * Product@signContract. On success a SignSuccessDialog is shown; its button opens MainActivity
 * with page 2 in the bundle and finishes this screen.
 */
package com.melvibex.YSMall.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.util.ClickUtils;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.YSMall.widget.SignSuccessDialog;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

/**
 * 描述：签字页面
 */
public class SignCheckActivity extends BaseActivity implements View.OnClickListener {

    private ImageView signImage;
    private Button contactButton;
    private Bitmap signBitmap;

    /**
     * Contract id read from the b_id extra and sent back with the signature under the same key.
     */
    private String contractId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_check);
        initViews();
        loadSignature();
    }

    private void initViews() {
        initTitleBar("线上签约","");
        signImage = findViewById(R.id.img_sign);
        contactButton = findViewById(R.id.btn_sign_contact);
        contactButton.setOnClickListener(this);
    }

    /**
     * 加载签名
     */
    private void loadSignature() {
        Bundle bundle =  this.getIntent().getExtras();
        contractId = bundle.getString("b_id");
        // Handwrite_PNGData must hold a Parcelable Bitmap. When it is missing, signBitmap is null
        // and submitSignature shows an error toast and does not post.
        signBitmap =  bundle.getParcelable("Handwrite_PNGData");
        signImage.setImageBitmap(signBitmap);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sign_contact:
                // Submits only when ClickUtils.isFastClick() returns true; otherwise it shows a
                // do-not-resubmit toast.
                if (ClickUtils.isFastClick()) {
                    submitSignature();
                } else {
                    showToast("请勿重复提交",2000);
                }
                break;
        }
    }

    private void submitSignature() {
        if (signBitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            signBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] ImageData = baos.toByteArray();
            String ImageString = Base64.encodeToString(ImageData, 0);
            ImageString = ImageString.replace("\n", "").replace("\\u003d", "=");
            showLoadingDialog();
            RequestParams params = new RequestParams("Product@signContract");
            params.with("b_id", contractId);
            params.with("imageData", ImageString);
            OkGo.<String>post("https://api.mall.example/ys.api").tag(this).upString(params.build(this))
                    .execute(new JsonCallback<String>(this) {
                        @Override
                        public void onSuccess(Response<String> response) {
                            JSONObject resultJSON = parseResponse(response);
                            // When parseResponse returns null, no dialog appears and only the
                            // loading dialog is dismissed.
                            if (resultJSON != null) {
                                SignSuccessDialog signSuccessDialog = new SignSuccessDialog(SignCheckActivity.this, new SignSuccessDialog.OnButtonListener() {
                                    @Override
                                    public void ok() {
                                        Bundle orderBundle = new Bundle();
                                        orderBundle.putInt("page",2);
                                        pushActivityWithBundle(MainActivity.class, orderBundle);
                                        finish();
                                    }
                                });
                                signSuccessDialog.show();
                            }
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            dismissLoadingDialog();
                        }
                    });
            // 签名 b_id imageData [Base64编码]              ---->  Product@signContract
        } else {
            showToast("签名异常,请稍后重试",2000);
        }
    }
}
