/*
 * Shows a sign-success dialog as soon as the screen is created. Confirming it opens MainActivity
 * with page 2 in the bundle and then finishes this activity, so going back later does not return
 * to this screen.
 */
package com.melvibex.YSMall.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.YSMall.widget.SignSuccessDialog;

public class CompanySignSuccessActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_sign_success);
        showSignSuccess();
    }

    private void showSignSuccess() {
        initTitleBar("签约完成", "");

        new SignSuccessDialog(this, new SignSuccessDialog.OnButtonListener() {
            @Override
            public void ok() {
                Bundle bundle = new Bundle();
                bundle.putInt("page", 2);
                pushActivityWithBundle(MainActivity.class, bundle);
                finish();
            }
        }).show();

    }
}
