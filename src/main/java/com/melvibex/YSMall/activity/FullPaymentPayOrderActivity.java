/*
 * Shows the payment page for one order, lets the user choose balance, bank-card or WeChat payment,
 * and submits the order. Start-up runs as a chain: onCreate clears the cached order values and
 * loads the order, and the order callback sets payAmount and then loads the payment methods, which
 * depend on that amount. The pay button checks the chosen type and the payment password setting,
 * opens a password dialog for balance or card, checks the password on the server and then calls
 * confirmOrder. confirmOrder either launches the WeChat SDK or moves on to the SMS or waiting
 * screen. The check box listeners, payType and selectedBankCard hold the shared selection state.
 */
package com.melvibex.YSMall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.util.JsonUtils;
import com.melvibex.YSMall.util.PrefsHelper;
import com.melvibex.YSMall.bean.BankCardInfo;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.YSMall.widget.CommonDialog;
import com.melvibex.YSMall.widget.PassWordEditText;
import com.melvibex.YSMall.widget.PayDialog;
import com.melvibex.YSMall.widget.SelectBankCardDialog;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 付款订单页面
 */
public class FullPaymentPayOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra from the launching intent; the value "OrderPayAdapter" hides the countdown and shows a
     * fixed prompt instead.
     */
    private String intentName;

    /**1 余额支付  2 银行卡支付  4 微信支付* */
    private String payType = "4"; //默认微信支付
    /**
     * Amount text from the order response, kept as a string and parsed with Double.valueOf
     * wherever it is compared; it stays null until loadConfirmOrderInfo succeeds, and every check
     * treats empty as "no limit".
     */
    private String payAmount;
    /**
     * Order id from the intent, sent with the order, confirm and SMS requests.
     */
    String orderId;
    /**
     * The "data" object of the order response; it is read again at payment time for the amount
     * shown in the password dialog.
     */
    private JSONObject orderData;
    /**
     * Payment entries from loadPayTypes; once loading finishes, the balance entry has been
     * removed, so this list feeds only the card selector.
     */
    ArrayList<BankCardInfo> bankCards;
    /**
     * The entry whose pay_type is "1"; it holds the available balance, status and single-payment
     * limit used by the balance checks.
     */
    BankCardInfo balanceCard;
    /**
     * The card used for bank payment; its ub_id goes into the confirm request and its phone number
     * goes to the SMS screen.
     */
    private BankCardInfo selectedBankCard;
    /**
     * Kept so that setSelectedBankCard can dismiss the selector after a card is picked.
     */
    private SelectBankCardDialog bankCardDialog;
    /**
     * Only the Runnable posted to the UI thread reads or changes it, so each tick's decrement runs
     * on one thread.
     */
    private long remainingMillis;
    /**
     * Cancelled when the time runs out and in onDestroy, so ticks do not keep touching views after
     * the screen is gone.
     */
    private Timer countDownTimer;
    private TextView remainingTimeText;//剩余时间
    private TextView orderMoneyText;//订单金额
    private TextView productNameText;//商品名称
    private ImageView backImage;
    private TextView payButton;//支付
    private LinearLayout selectBankLayout;//选择银行布局
    private TextView bankNameText;//银行名称
    private TextView bankInfoText;//单笔限额，单日限额
    private ImageView balanceImage;//余额支付图标
    private TextView balanceText;//余额支付
    private CheckBox balanceCheckBox;//余额支付选择框
    private CheckBox wechatPayCheckBox;//微信支付选择框
    private CheckBox bankPayCheckBox;//银行卡支付选择框
    private RelativeLayout balanceLayout;//余额支付布局
    private RelativeLayout bankInfoLayout;//银行卡支付布局
    private RelativeLayout wechatPayLayout;//微信支付布局
    private RelativeLayout addBankLayout;//添加银行卡布局
    private ImageView wechatPayIcon;//微信支付图标
    private TextView wechatPayText;//微信支付名称
    private TextView bankPayTipsText;//银行卡支付名称
    private ImageView bankPayIcon;//银行卡支付图标
    private TextView orderMoneyTipsText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The views must be bound before loadConfirmOrderInfo, because its callback writes into
        // them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_payment_pay_order);

        orderId= getIntent().getStringExtra("order_id");
        intentName = getIntent().getStringExtra("intentName");
        initViews();
        // Clears the two cached values before loading, so other screens never read the amount or
        // serial number of an earlier order; this screen writes them back later.
        clearOrderCache();
        loadConfirmOrderInfo();
    }

    /**
     * Set when the add-card screen is opened, so the pay types are loaded again on return.
     */
    private boolean addingBankCard;

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only a return from the add-card screen triggers a reload; the flag is reset first, so a
        // later pause and resume does not reload again.
        if (addingBankCard) {
            addingBankCard = false;
            loadPayTypes();
        }
    }

     private void clearOrderCache() {
         //清空订单缓存数据
         PrefsHelper.getInstance(this).putString("order_serial_num","");
         // order_money is written again once the order loads, and order_serial_num once the order
         // is confirmed.
         PrefsHelper.getInstance(this).putString("order_money","");
     }

    private void initViews() {
        initTitleBar("支付订单","");
        remainingTimeText = (TextView) findViewById(R.id.tv_remaining_time);
        orderMoneyText = (TextView) findViewById(R.id.tv_order_money);
        productNameText = (TextView) findViewById(R.id.tv_product_name);
        balanceLayout = (RelativeLayout) findViewById(R.id.relay_balance);
        balanceCheckBox = (CheckBox) findViewById(R.id.rbt_balance);
        wechatPayCheckBox = (CheckBox) findViewById(R.id.rbt_wechatpay);
        orderMoneyTipsText = (TextView) findViewById(R.id.tv_order_money_tips);
        selectBankLayout = (LinearLayout) findViewById(R.id.linear_select_bank);
        bankNameText = (TextView) findViewById(R.id.tv_bank_name);
        bankPayCheckBox=(CheckBox) findViewById(R.id.rbt_pay_bank);
        bankInfoLayout = (RelativeLayout) findViewById(R.id.relay_bank_info);
        wechatPayLayout = (RelativeLayout) findViewById(R.id.relay_wechatpay);
        addBankLayout = (RelativeLayout) findViewById(R.id.relay_add_bank);
        wechatPayIcon = (ImageView) findViewById(R.id.img_relay_wechatpay);
        wechatPayText = (TextView) findViewById(R.id.tv_relay_wechatpay);
        bankPayTipsText = (TextView) findViewById(R.id.tv_tips_bankpay);
        bankPayIcon = (ImageView) findViewById(R.id.img_pay_bank);

        backImage = (ImageView) findViewById(R.id.img_back);
        bankInfoText = (TextView) findViewById(R.id.tv_bank_info);
        balanceText = (TextView) findViewById(R.id.tv_balance);
        balanceImage = (ImageView) findViewById(R.id.img_balance);

        // The pay button and both bank rows share the click handler in onClick, which switches on
        // the view id.
        backImage.setOnClickListener(this);
        payButton = (TextView) findViewById(R.id.tv_pay);
        payButton.setOnClickListener(this);
        selectBankLayout.setOnClickListener(this);
        bankInfoLayout.setOnClickListener(this);
        //银行卡支付
        bankPayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    //选中银行卡支付 取消其他支付
                    balanceCheckBox.setChecked(false);
                    wechatPayCheckBox.setChecked(false);
                    // This assignment must come after the two setChecked(false) calls, because
                    // unchecking a box that was checked runs its listener and sets payType to "".
                    // For example, going from balance to card first clears payType, then sets it
                    // to "2".
                    payType = "2";
                }else{
                    // Unchecking the only checked box leaves payType empty, so the pay button
                    // shows the "choose a method" toast until another box is checked.
                    payType = "";
                }
            }
        });
        //余额支付
        balanceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    //选中余额支付 取消其他支付
                    bankPayCheckBox.setChecked(false);
                    wechatPayCheckBox.setChecked(false);
                    // Same order as the card listener: the others are cleared first, then "1" is
                    // set.
                    payType = "1";
                }else{
                    payType = "";
                }
            }
        });
        //微信支付
        wechatPayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    //选中微信支付 取消其他支付
                    bankPayCheckBox.setChecked(false);
                    balanceCheckBox.setChecked(false);
                    // Same order again: after this, "4" routes the pay button straight to
                    // confirmOrder with no password.
                    payType = "4";
                }else{
                    payType = "";
                }
            }
        });
    }

    private void loadConfirmOrderInfo() {
        // Network calls go through the shared endpoint, with the action name carried in
        // RequestParams; tag(this) groups the requests under this activity.
        RequestParams params = new RequestParams("Order@getConfirmOrderInfo");
        params.with("order_id", orderId);
        PostRequest<String> request = OkGo.<String>post("https://api.example/mall.api")
                .tag(this)
                .upString(params.build(context));
        request.execute(new JsonCallback<String>(this) {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject data = parseResponse(response);
                if (data != null) {

                    orderData = data.optJSONObject("data");
                    // Opened from the order list adapter, the page skips the countdown entirely
                    // and only asks the user to pay soon.
                    if(!TextUtils.isEmpty(intentName)&&"OrderPayAdapter".equals(intentName)){
                        //隐藏付款时间
                        remainingTimeText.setVisibility(View.GONE);
                        orderMoneyTipsText.setText("请尽快完成支付");
                    }else{
                        // order_rest is in seconds and is converted to milliseconds for the timer;
                        // for example "900" becomes 900000, which shows as 14 min 59 s on the
                        // first tick.
                        String orderRest = orderData.optString("order_rest");
                        if(!TextUtils.isEmpty(orderRest)){
                            //订单剩余时间 秒
                            long order_rest = (Long.valueOf(orderRest))*1000;
                            //开始倒计时
                            startCountDown(order_rest);
                        }
                    }

                    //订单金额
                    payAmount = orderData.optString("order_fat_pay_amount");
                    //机构名称
                    productNameText.setText(orderData.optString("partner_name"));
                    // Cached for other screens, matching the key cleared in clearOrderCache.
                    PrefsHelper.getInstance(FullPaymentPayOrderActivity.this).putString("order_money",payAmount);
                    orderMoneyText.setText(payAmount);

                    // Called only after payAmount is set, because isBalancePayable and
                    // disableBalanceIfZero compare against it.
                    loadPayTypes();

                }
            }
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                showToast("接口返回异常",2000);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                returnToMain();
                break;
            case R.id.tv_pay:
                // The checks run in order: no type, then zero amount, then WeChat, then the
                // password setting, then card or balance.
                if(TextUtils.isEmpty(payType)){
                    showToast("请先选择支付方式",2000);
                    return;
                }

                //订单金额为0时只能余额支付
                if(!TextUtils.isEmpty(payAmount)&&Double.valueOf(payAmount)<=0){
                    if(!"1".equals(payType)){
                        showToast("订单金额为0只支持余额支付",2000);
                        return;
                    }
                }
                //微信支付
                if("4".equals(payType)){
                    confirmOrder("");
                    return;
                }

                //检验是否先设置交易密码
                boolean is_pay_pwd = PrefsHelper.getInstance(this).getBoolean("is_pay_pwd", false);
                if(!is_pay_pwd){
                    new CommonDialog(this, "请先设置交易密码", "取消", "去设置", new CommonDialog.OnButtonListener() {
                        @Override
                        public void ok() {
                           pushActivity(PayPasswordActivity.class);
                        }
                        @Override
                        public void cancel() {
                        }
                    }).show();
                    return;
                }

                if(TextUtils.isEmpty(payType)){
                    showToast("请先选择付款方式",2000);
                    return;
                }
                String order_fat_pay_amount="";
                //支付金额
                String cardDetails="";
                // The amount shown in the password dialog is read from orderData, not from
                // payAmount; both come from the same response field.
                if(orderData!=null){
                    order_fat_pay_amount= orderData.optString("order_fat_pay_amount");
                }
                //选择支付方式
                if("2".equals(payType)){
                    //银行卡支付
                    if(selectedBankCard!=null){
                        //图标
                        String icon = selectedBankCard.getIcon();
                        //银行卡号
                        String ub_card_no = selectedBankCard.getUb_card_no();
                        // The card is shown as its name plus the last four digits; for a number
                        // ending in 1234 the label reads "name(1234)".
                        if(!TextUtils.isEmpty(ub_card_no)) {
                            //显示后4位数
                            ub_card_no = ub_card_no.substring(ub_card_no.length() - 4, ub_card_no.length());
                            //银行卡号为后4位
                            cardDetails = selectedBankCard.getName()+"(" + ub_card_no + ")";
                            //银行卡预留手机号
                            String ub_phone = selectedBankCard.getUb_phone();
                        }
                        //显示输入支付密码信息
                        new PayDialog(this, order_fat_pay_amount, icon, 0, cardDetails, new PayDialog.InputCompleteListener() {
                            @Override
                            public void endInput(PassWordEditText edit, String password) {
                                // Each dialog sends the typed password and its input field to
                                // verifyPayPassword, so a wrong password can clear that field.
                                verifyPayPassword(edit,password);
                            }
                        }).show();
                    }else{
                        showToast("请选择支付银行卡",2000);
                        return;
                    }
                }
                //余额支付
                if("1".equals(payType)){
                    //显示输入支付密码信息
                    new PayDialog(this, order_fat_pay_amount, "", R.mipmap.balance_used, "余额支付",new PayDialog.InputCompleteListener() {
                        @Override
                        public void endInput(PassWordEditText edit, String password) {
                            verifyPayPassword(edit,password);
                        }
                    }).show();
                }
                break;
            case R.id.linear_select_bank:
                // Both the "select bank" row and the row of the selected card open the same
                // selector.
                showBankCardSelector();
                break;
            case R.id.relay_bank_info:
                showBankCardSelector();
                break;
        }
    }

    private void showBankCardSelector(){
        if(bankCards!=null&&bankCards.size()>0){
            // The selector opens on the first card unless the current card's number matches an
            // entry; for example, with cards A, B, C and B selected, it opens at index 1.
            int currentIndex = 0;
            if(selectedBankCard!=null){
               //银行卡号
                String ub_card_no = selectedBankCard.getUb_card_no();
                 if(!TextUtils.isEmpty(ub_card_no)) {
                      //切换银行卡时 定位到选中的卡
                       for (int i = 0; i < bankCards.size(); i++) {
                            String cardNo = bankCards.get(i).getUb_card_no();
                            if(!TextUtils.isEmpty(cardNo)&&cardNo.equals(ub_card_no)){
                                currentIndex = i;
                                break;
                            }
                       }
                 }
            }
            // The dialog either returns a chosen card, which is shown and checked, or asks to add
            // a card, which sets addingBankCard so onRestart reloads the list.
            bankCardDialog = new SelectBankCardDialog(this, currentIndex, bankCards, new SelectBankCardDialog.BankCardListener() {
                @Override
                public void select(BankCardInfo bankCardInfo) {
                    showSelectedBankCard(bankCardInfo,true);
                }

                @Override
                public void addBankCard() {
                    addingBankCard = true;
                    pushActivity(BankCardAddActivity.class);
                }
            });
            bankCardDialog.show();
        }else{
            // With no cards loaded, the page offers the add-card screen, and the same flag sets up
            // a reload on return.
            new CommonDialog(this,"请先添加银行卡","取消","去添加",new CommonDialog.OnButtonListener(){

                @Override
                public void ok() {
                    addingBankCard = true;
                    pushActivity(BankCardAddActivity.class);
                }

                @Override
                public void cancel() {
                }
            }).show();
        }
    }

    //选择银行卡
    private void showSelectedBankCard(BankCardInfo bankCardInfo,boolean isChanged){
        // Shows the selected card row in place of the "select bank" row.
        bankInfoLayout.setVisibility(View.VISIBLE);
        bankPayCheckBox.setVisibility(View.VISIBLE);
        // true comes from a user choice and checks the bank box, which through its listener makes
        // payType "2"; false comes from the default card at load time and sets the box unchecked,
        // so it does not select bank payment by itself.
        bankPayCheckBox.setChecked(isChanged);
        selectBankLayout.setVisibility(View.GONE);
        setSelectedBankCard(bankCardInfo);
    }

    //选择银行卡回调显示
    public void setSelectedBankCard(BankCardInfo bankCardInfo) {
        // Also called directly as a public callback, so it dismisses the selector itself when one
        // was created.
        selectedBankCard = bankCardInfo;
        if(bankCardDialog != null){
            bankCardDialog.dismiss();
        }
        //银行卡号
        String ub_card_no = bankCardInfo.getUb_card_no();
        if(!TextUtils.isEmpty(ub_card_no)) {
            //显示后4位数
            ub_card_no = ub_card_no.substring(ub_card_no.length() - 4, ub_card_no.length());
            //银行卡号为后4位
            bankNameText.setText(bankCardInfo.getName()+"(" + ub_card_no + ")");
        }
        // The limits are shown as the server strings and are not checked here; balance limits are
        // checked in isBalancePayable.
        bankInfoText.setText("单笔限额: "+bankCardInfo.getSingle_limit()+"  单日限额: "+bankCardInfo.getDay_limit());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back goes through returnToMain, the same as the back arrow, and the key is reported as
        // not handled after the screen is replaced.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnToMain();
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    private void returnToMain() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        // page 2 is passed to MainActivity, and finish removes this screen so it cannot be reached
        // with back.
        intent.putExtra("page", 2);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }


    private void startCountDown(long millis){
        countDownTimer = new Timer();
        remainingMillis = millis;
        // The Timer thread only posts work; the views and remainingMillis change on the UI thread.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                //每秒在主线程刷新剩余时间
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        remainingMillis = remainingMillis - 1000;
                        // Minutes and seconds come from the remaining whole seconds; for example
                        // 124000 ms is 124 s, which is 2 min 4 s.
                        int minute = (int)(remainingMillis/1000)/60%60;
                        int second = (int)(remainingMillis/1000)%60;

                        remainingTimeText.setText("支付剩余时间： "+minute+" 分 "+second+" 秒");
                        // The timer stops, and the text is hidden, on the first tick after the
                        // count passes zero.
                        if(remainingMillis<0){
                            countDownTimer.cancel();
                            remainingTimeText.setVisibility(View.GONE);
                        }
                    }
                });
            }
        };
        // The first tick comes one second after start, then one every second.
        countDownTimer.schedule(timerTask,1000,1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is only created when the order response carries order_rest, so it can be null
        // here.
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
    }

    private void verifyPayPassword(final PassWordEditText Edit,final String pay_pwd){
        // The loading dialog stays up through confirmOrder on success; confirmOrder's callbacks
        // dismiss it, so this method dismisses it only on failure.
        showLoadingDialog();
        RequestParams params=new RequestParams("User@checkPayPwd");
        // The typed password is sent as old_pay_pwd only to check it; the same value is then sent
        // again as pay_pwd to confirm the order.
        params.with("old_pay_pwd",pay_pwd);
        PostRequest<String> request= OkGo. <String>post("https://api.example/mall.api")
                .tag(this)
                .upString(params.build(this));
        request.execute(new JsonCallback<String>(this) {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject res= parseResponse(response);
                // A null result from parseResponse counts as a rejected password: the input is
                // cleared for a new attempt and the order is not submitted.
                if(res!=null) {
                    confirmOrder(pay_pwd);
                }else{
                    if(Edit!=null){
                        Edit.setText("");
                    }
                    dismissLoadingDialog();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
                if(Edit!=null){
                    Edit.setText("");
                }
            }
        });
    }

    /**
     * 确认提交订单
     *  @param pay_pwd 支付密码
     */
    private void confirmOrder(String pay_pwd) {
        // This repeats the pay button's check, because this method is also reached from the
        // password callback.
        if(TextUtils.isEmpty(payType)){
            showToast("请先选择付款方式",2000);
            return;
        }
        RequestParams params = new RequestParams("Order@confirm");
        params.with("order_id",orderId);
        // The card id is sent only for card payment, so a card selected earlier is ignored when
        // balance or WeChat is chosen.
        if(selectedBankCard!=null&&"2".equals(payType)){
            params.with("ub_id",selectedBankCard.getUb_id());
        }
        params.with("pay_type",payType);
        //支付密码
        if(!TextUtils.isEmpty(pay_pwd)){
            params.with("pay_pwd",pay_pwd);
        }
        PostRequest<String> request = OkGo.<String>post("https://api.example/mall.api")
                .tag(this)
                .upString(params.build(context));
        request.execute(new JsonCallback<String>(this) {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject data = parseResponse(response);
                if (data != null) {
                    //保存订单流水号
                    String order_serial_num = data.optString("order_serial_num");
                    // The serial number is cached before branching, so whichever screen handles
                    // the result can read it.
                    PrefsHelper.getInstance(FullPaymentPayOrderActivity.this).putString("order_serial_num",order_serial_num);
                    // payType is read again when the response arrives, so it is the type at reply
                    // time that picks the branch.
                    if("4".equals(payType)){
                        //微信支付参数
                        JSONObject payInfo = data.optJSONObject("payInfo");
                        if(payInfo!=null){
                            //调起微信支付APP
                            requestWechatPay(payInfo);
                            finish();
                        }else{
                            showToast("服务器微信数据异常",2000);
                        }
                    }else{
                        Bundle bundle = new Bundle();
                        bundle.putString("order_serial_num", order_serial_num);
                        // The amount is taken from the text shown on screen, which was set from
                        // payAmount.
                        bundle.putString("payMoney", orderMoneyText.getText().toString());
                        if("2".equals(payType)){
                            // 银行卡支付：银行发出的短信验证码在BankCardSMSActivity中确认（Order@finalPay）
                            bundle.putString("intentName", "FullPaymentPayOrderActivity");
                            bundle.putString("order_id", orderId);
                            bundle.putString("trxid", data.optString("up_trxid"));
                            bundle.putString("phone_num", selectedBankCard.getUb_phone());
                            pushActivityWithBundle(BankCardSMSActivity.class, bundle);
                        }else
                        pushActivityWithBundle(PayWaitActivity.class, bundle);
                        finish();
                    }
                }
                // Runs on every success path, including a rejected confirm where parseResponse
                // gives null.
                dismissLoadingDialog();
            }
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
            }
        });
    }

    private void requestWechatPay(JSONObject payResponse){
        // The same app id string is used to create the API, to register it and in the request
        // itself.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        PayReq req = new PayReq();
        req.appId = "YOUR_WECHAT_APP_ID";
        // All fields except the fixed package value come from the server's payInfo; the sign was
        // made over these values, so they are passed unchanged.
        req.partnerId = payResponse.optString("partnerid");
        req.prepayId = payResponse.optString("prepayid");
        req.nonceStr = payResponse.optString("noncestr");
        req.timeStamp = payResponse.optString("timestamp");
        req.packageValue = "Sign=WXPay";
        req.sign = payResponse.optString("sign");
        api.sendReq(req);
    }

    /**
     * 请求支付方式列表
     */
    private void loadPayTypes() {
        RequestParams params = new RequestParams("User@payType");
        //获取可用的支付方式
        params.with("pay_type", "1");
        PostRequest<String> request = OkGo.<String>post("https://api.example/mall.api")
                .tag(this)
                .upString(params.build(context));
        request.execute(new JsonCallback<String>(this) {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject data = parseResponse(response);
                if (data != null) {
                    //支付方式列表
                    JSONArray array = data.optJSONArray("pay_list");
                    bankCards = (ArrayList<BankCardInfo>) JsonUtils.fromJsonArray(array, BankCardInfo.class);
                    if(bankCards!=null&&bankCards.size()>0){
                        // If more than one entry has pay_type "1", the last one wins as
                        // balanceCard, and only that one is removed.
                        int balanceIndex = -1;
                        for (int i = 0; i < bankCards.size(); i++) {
                            BankCardInfo card = bankCards.get(i);
                            String pay_type = card.getPay_type(); //1 余额支付  2 银行卡支付
                            if (!TextUtils.isEmpty(pay_type)&&"1".equals(pay_type)) {
                                balanceCard = card;
                                balanceIndex = i;
                            }

                            //默认银行卡 显示已选卡
                            if ("2".equals(pay_type)&&"1".equals(card.getUb_is_default())) {
                                // A card marked ub_is_default "1" is shown but not checked; if
                                // several are marked, the last one shown stays selected.
                                showSelectedBankCard(card,false);
                            }
                        }
                        // The removal happens after the loop, so the indices the loop walks
                        // through are not shifted while it runs.
                        if (-1 != balanceIndex) {
                            bankCards.remove(balanceIndex);
                        }
                        // Both updates run only when the list is non-empty; an empty or failed
                        // response leaves the balance row as it was.
                        updateBalanceView();
                        disableBalanceIfZero();
                    }
                }
                // This matches the loading dialog left open by the calls that lead here;
                // dismissing it when none is shown is expected.
                dismissLoadingDialog();
            }
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
            }
        });
    }

    private void updateBalanceView(){
        if(balanceCard!=null) {
            //余额
            balanceText.setText("余额支付(可用余额: ￥" + balanceCard.getTotal_cash_balance() + ")");
            //正常状态
            String status = balanceCard.getStatus();
            if("1".equals(status)){
                // The catch covers Double.valueOf inside isBalancePayable when the amount, balance
                // or limit strings are not numbers; in that case the row is left in its unusable
                // state.
                try{
                    if (isBalancePayable()) {
                        balanceCheckBox.setVisibility(View.VISIBLE);
                        balanceImage.setBackground(getResources().getDrawable(R.mipmap.balance_used));
                        balanceText.setTextColor(getResources().getColor(R.color.color_font));
                    }
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }

            }
        }else{
            // INVISIBLE keeps the row's space in the layout, so the other payment rows do not
            // move.
            balanceLayout.setVisibility(View.INVISIBLE);
        }

    }
    //判断 订单支付金额 如果不能大于余额且不能大于单笔支付限额
    private boolean isBalancePayable() {
        if(balanceCard != null){
            String availableBalance = balanceCard.getTotal_cash_balance();
            if(!TextUtils.isEmpty(payAmount)){
                double amount =  Double.valueOf(payAmount);
                if(!TextUtils.isEmpty(availableBalance) && amount > Double.valueOf(availableBalance))
                    return false;
                String singleLimit = balanceCard.getSingle_limit();
                if(!TextUtils.isEmpty(singleLimit) && amount > Double.valueOf(singleLimit))
                    return false;
            }
            return true;
        }
        return false;
    }


    /*如果是零元商品*/
    private void disableBalanceIfZero() {
        // For a zero or negative amount, this selects balance payment and takes WeChat and card
        // payment out of use, matching the rule enforced in onClick.
        if (!TextUtils.isEmpty(payAmount)&&Double.valueOf(payAmount)<=0) {
          //默认选择余额支付
            balanceCheckBox.setChecked(true);
            payType = "1";
            //禁用微信支付
            wechatPayIcon.getBackground().mutate().setAlpha(128);
            wechatPayCheckBox.setVisibility(View.INVISIBLE);
            wechatPayText.setTextColor(getResources().getColor(R.color.font_50));
            //禁用银行卡支付
            selectBankLayout.setClickable(false);
            bankPayIcon.getBackground().mutate().setAlpha(128);
            bankPayTipsText.setTextColor(getResources().getColor(R.color.font_50));
            bankInfoLayout.setVisibility(View.GONE);
        }

    }

}
