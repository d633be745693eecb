/*
 * Receives WeChat's reply to a payment: onCreate and onNewIntent hand each launch intent to the
 * SDK, which calls back onReq or onResp on this activity. A pay response opens
 * WXPayResultActivity; the activity finishes after any response or when the SDK cannot handle the
 * intent.
 */
package com.melvibex.YSMall.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melvibex.YSMall.activity.WXPayResultActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调：WeChat starts this screen with the pay result; it is handed to
 * WXPayResultActivity as payStatus (0 成功, 1 失败) and errorMsg.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same app id as FullPaymentPayOrderActivity.requestWechatPay.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new launch rather than the first.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // False means the SDK found nothing in the intent to dispatch, so no callback will come.
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent(this, WXPayResultActivity.class);
            // Only ERR_OK becomes 0; cancellation and every other error code become 1.
            intent.putExtra("payStatus", resp.errCode == BaseResp.ErrCode.ERR_OK ? 0 : 1);
            intent.putExtra("errorMsg", resp.errStr);
            startActivity(intent);
        }
        finish();
    }
}
