/*
 * Shows the user's profile page: one cached root view whose header and menu rows all report taps
 * to onClick, which opens the matching activity. On resume, and only when the home tab state names
 * this fragment, it masks the stored username into the phone field, reads the stored auth flag and
 * posts two requests, one to switch the message icon between read and unread and one to fill in
 * the nickname and avatar. authStatus, userInfo and userInfoJson are shared between those
 * callbacks and the click handling: onClick reads the auth flag to choose screens, and openWallet
 * reuses the cached JSON or fetches it again. The scan icon requests the camera permission first
 * and falls back to prompt dialogs when it is refused.
 */
package com.melvibex.YSMall.fragment;

import io.reactivex.functions.Consumer;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melvibex.YSMall.R;
import com.melvibex.YSMall.activity.AddressActivity;
import com.melvibex.YSMall.activity.AuthPersonSuccessActivity;
import com.melvibex.YSMall.activity.AuthenticationActivity;
import com.melvibex.YSMall.activity.BankcardManagementActivity;
import com.melvibex.YSMall.activity.CollectionActivity;
import com.melvibex.YSMall.activity.FeedbackActivity;
import com.melvibex.YSMall.activity.InviteFriendsActivity;
import com.melvibex.YSMall.activity.MessageActivity;
import com.melvibex.YSMall.activity.MyAccountActivity;
import com.melvibex.YSMall.activity.MyCouponsActivity;
import com.melvibex.YSMall.activity.MyCreditActivity;
import com.melvibex.YSMall.activity.MyWalletActivity;
import com.melvibex.YSMall.util.CircleBitmapTransformation;
import com.melvibex.YSMall.util.JsonUtils;
import com.melvibex.YSMall.util.AppSettingsHelper;
import com.melvibex.YSMall.util.PrefsHelper;
import com.melvibex.YSMall.util.HomeTabState;
import com.melvibex.YSMall.bean.UserInfo;
import com.melvibex.YSMall.common.BaseFragment;
import com.melvibex.YSMall.widget.PermissionPromptDialog;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import google.zxing.CaptureActivity;

import org.json.JSONObject;

/**
 * 我的页面
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Kept across view recreations so the layout is inflated and its listeners are wired only
     * once.
     */
    private View rootView;
    private ImageView scanButton, messageButton;
    private RelativeLayout headLayout, creditCertLayout, myCreditLayout, addressLayout, collectionLayout,
            bankCardLayout, feedbackLayout, walletLayout, memberLayout, inviteLayout, couponLayout;
    private TextView nicknameText, phoneText;
    private ImageView avatarImage;
    /**
     * Reloaded from the "auth" preference on each qualifying onResume; onClick treats only the
     * exact value "1" as verified, so null, "" or any other value counts as unverified.
     */
    private String authStatus;//实名认证状态
    /**
     * Raw reply of the user info request, null until one succeeds; loadUserInfo and openWallet
     * both write it, and openWallet hands its string form to the wallet screen.
     */
    private JSONObject userInfoJson = null;
    /**
     * Parsed from userInfoJson by loadUserInfo only, so it can still be null when onClick passes
     * it on.
     */
    private UserInfo userInfo;//用户信息

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A reused view must first be removed from its old parent, because a view can have only
        // one parent and the fragment system adds the returned view to the new container.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // attachToRoot is false because the fragment system attaches the returned view itself.
            rootView = inflater.inflate(R.layout.fragment_mine, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming while another tab is current sends no requests and leaves the shown data as it
        // was.
        if (HomeTabState.homeTag.equals("MineFragment")) {
            String userName = PrefsHelper.getInstance(getActivity()).getString("username");
            if (!TextUtils.isEmpty(userName)) {
                // Keeps the first three characters and everything from the eighth on, with four
                // stars between: "12345678901" becomes "123****8901".
                phoneText.setText(userName.substring(0, 3) + "****" + userName.substring(7, userName.length()));
            }
            authStatus = PrefsHelper.getInstance(getActivity()).getString("auth", "");
            //刷新未读消息状态
            loadUnreadMessages();
            //刷新用户信息
            loadUserInfo();
        }
    }

    /**
     * Looks up every view and registers this fragment as the listener of each clickable one, so
     * all taps land in onClick; the nickname, phone and avatar views are only displayed.
     */
    private void initViews(View view) {
        scanButton = (ImageView) view.findViewById(R.id.img_scan);
        messageButton = (ImageView) view.findViewById(R.id.img_message);
        headLayout = (RelativeLayout) view.findViewById(R.id.relay_head);
        memberLayout = (RelativeLayout) view.findViewById(R.id.relay_member);
        creditCertLayout = (RelativeLayout) view.findViewById(R.id.relay_credit_certification);
        myCreditLayout = (RelativeLayout) view.findViewById(R.id.relay_my_credit);
        walletLayout = (RelativeLayout) view.findViewById(R.id.relay_wallet);
        addressLayout = (RelativeLayout) view.findViewById(R.id.relay_my_address);
        collectionLayout = (RelativeLayout) view.findViewById(R.id.relay_my_collection);
        feedbackLayout = (RelativeLayout) view.findViewById(R.id.relay_feedback);
        nicknameText = (TextView) view.findViewById(R.id.tv_nickname);
        bankCardLayout = (RelativeLayout) view.findViewById(R.id.relay_bank_card);
        couponLayout = (RelativeLayout) view.findViewById(R.id.relay_coupon);
        inviteLayout = (RelativeLayout) view.findViewById(R.id.relay_invite_friends);
        phoneText = (TextView) view.findViewById(R.id.tv_phone_num);
        avatarImage = (ImageView) view.findViewById(R.id.img_head);
        scanButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        headLayout.setOnClickListener(this);
        creditCertLayout.setOnClickListener(this);
        myCreditLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);
        bankCardLayout.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        memberLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; the invite, wallet, bank card and member rows open nothing
        // unless checkAuth() returns true.
        switch (v.getId()) {
            case R.id.relay_head:
                openActivity(MyAccountActivity.class);
                break;
            case R.id.relay_credit_certification:
                // Unverified users get the authentication screen; verified users get the success
                // screen with the last loaded UserInfo, which is null if loadUserInfo has not
                // succeeded yet.
                if (TextUtils.isEmpty(authStatus) || !"1".equals(authStatus)) {
                    openActivity(AuthenticationActivity.class);//实名认证
                } else {
                    Bundle authBundle = new Bundle();
                    authBundle.putSerializable("userInfo", userInfo);
                    openActivity(AuthPersonSuccessActivity.class, authBundle);//已实名认证信息
                }
                break;
            case R.id.relay_my_credit:
                // Unverified users only get a two-second toast; for verified users the avatar URL
                // is added only when user info is loaded, so the credit screen may receive an
                // empty bundle.
                if (TextUtils.isEmpty(authStatus) || !"1".equals(authStatus)) {
                    showToast("请先实名认证", 2000);
                } else {
                    Bundle authBundle = new Bundle();
                    if (userInfo != null) {
                        authBundle.putString("head_url", userInfo.getUi_avatar());
                    }
                    openActivity(MyCreditActivity.class, authBundle);//我的征信
                }
                break;
            case R.id.img_scan:
                openScanner();
                break;
            case R.id.img_message://消息页面
                openActivity(MessageActivity.class);
                break;
            case R.id.relay_my_address:
                openActivity(AddressActivity.class);
                break;
            case R.id.relay_my_collection:
                openActivity(CollectionActivity.class);
                break;
            case R.id.relay_feedback:
                openActivity(FeedbackActivity.class);
                break;
            case R.id.relay_invite_friends:
                if (checkAuth())
                    openActivity(InviteFriendsActivity.class);//邀请好友
                break;
            case R.id.relay_wallet:
                if (checkAuth()) {
                    openWallet();
                }
                break;
            case R.id.relay_bank_card:
                if (checkAuth())//银行卡管理
                    openActivity(BankcardManagementActivity.class);
                break;
            case R.id.relay_coupon:
                openActivity(MyCouponsActivity.class);//优惠券
                break;
            case R.id.relay_member:
                // The two checks run in sequence: checkLoginAndAuth is called only after checkAuth
                // returns true.
                if (checkAuth()) {
                    checkLoginAndAuth();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 申请相机权限后打开扫码页面
     */
    private void openScanner() {
        // requestEach emits one Permission per requested permission, so with only CAMERA the
        // consumer runs once per call, with three outcomes: granted, refused but askable again, or
        // refused with no rationale to show.
        RxPermissions requester = new RxPermissions(getActivity());
        requester
                .requestEach(android.Manifest.permission.CAMERA)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permissionResult) {
                        if (permissionResult.granted) {
                            Intent intent = new Intent(getActivity(), CaptureActivity.class);
                            // Started for a result through the fragment, so the scan comes back to
                            // this fragment's onActivityResult; the transition override slides the
                            // scanner in from the right.
                            startActivityForResult(intent, pageIndex);
                            getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        } else if (permissionResult.shouldShowRequestPermissionRationale) {
                            // Refused this time but the system may still ask: confirming calls
                            // openScanner again, which repeats the request, while declining does
                            // nothing.
                            new PermissionPromptDialog(getActivity(), "返回", "该权限拒绝将无法使用相机", new PermissionPromptDialog.PermissionPromptListerner() {
                                @Override
                                public void permissionGranted() {
                                    openScanner();
                                }

                                @Override
                                public void permissionDenied() {

                                }
                            }).show();
                        } else {
                            // A refusal with no rationale is what Android reports once the user
                            // chose not to be asked again, so the system dialog would not appear;
                            // confirming opens the app's settings page instead.
                            new PermissionPromptDialog(getActivity(), "返回", "您拒绝了相机扫描的相关权限", new PermissionPromptDialog.PermissionPromptListerner() {
                                @Override
                                public void permissionGranted() {
                                    openAppSettings();
                                }

                                @Override
                                public void permissionDenied() {

                                }
                            }).show();
                        }
                    }
                });
    }

    /**
     * 打开应用权限配置界面
     */
    private void openAppSettings() {
        AppSettingsHelper mHelper= new AppSettingsHelper(getActivity());
        mHelper.openSettings();
    }

    /**
     * 获取是否有未读消息
     */
    private void loadUnreadMessages() {
        // The request is tagged with this fragment, so OkGo can cancel it by that tag.
        RequestParams params = new RequestParams("User@hasMessages");
        OkGo.<String>post("https://api.mall.example/app.api")
                .tag(this)
                .upString(params.build(getActivity()))
                .execute(new JsonCallback<String>(getActivity()) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject resultJson = parseResponse(response);
                        if (resultJson != null) {
                            // "total" is read as a string: only exactly "0" shows the plain icon,
                            // and any other value, including "" for a missing field, shows the
                            // unread icon.
                            String hasMessages = resultJson.optString("total");
                            if ("0".equals(hasMessages)) {
                                messageButton.setBackground(getActivity().getResources().getDrawable(R.mipmap.icon_message));
                            } else {
                                messageButton.setBackground(getActivity().getResources().getDrawable(R.mipmap.icon_unread_message));
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });

    }

    /**
     * 获取用户的信息
     */
    private void loadUserInfo() {
        RequestParams params = new RequestParams("User@userInfo");
        OkGo.<String>post("https://api.mall.example/app.api")
                .tag(this)
                .upString(params.build(getActivity()))
                .execute(new JsonCallback<String>(getActivity()) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Overwritten on every success, so a reply that fails to parse also clears
                        // the copy openWallet would reuse.
                        userInfoJson = parseResponse(response);
                        if (userInfoJson != null) {
                            // The JSONObject is turned back into a string so JsonUtils can map it
                            // onto UserInfo.
                            userInfo = JsonUtils.fromJson(userInfoJson.toString(), UserInfo.class);
                            String userName = userInfo.getUi_nike_name();
                            // A null or empty nickname shows the default "商城用户" label.
                            if (!TextUtils.isEmpty(userName))
                                nicknameText.setText(userName);
                            else {
                                nicknameText.setText("商城用户");
                            }
                            // Loads the avatar URL as a bitmap through CircleBitmapTransformation
                            // into the header image.
                            Glide.with(getActivity()).load(userInfo.getUi_avatar()).asBitmap()
                                    .transform(new CircleBitmapTransformation(getActivity()))
                                    .into(avatarImage);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * 打开钱包
     */
    private void openWallet() {
        // Uses the cached reply when present, so the wallet opens without a request; otherwise it
        // fetches "User@userInfo" once and opens the wallet only if that reply parses. The fetched
        // JSON is cached for later taps, but userInfo and the nickname are not updated here.
        if (userInfoJson != null) {
            Bundle authBundle = new Bundle();
            authBundle.putString("userInfo", userInfoJson.toString());
            openActivity(MyWalletActivity.class, authBundle);//打开我的钱包
        } else {
            RequestParams params = new RequestParams("User@userInfo");
            OkGo.<String>post("https://api.mall.example/app.api")
                    .tag(this)
                    .upString(params.build(getActivity()))
                    .execute(new JsonCallback<String>(getActivity()) {
                        @Override
                        public void onSuccess(Response<String> response) {
                            userInfoJson = parseResponse(response);
                            if (userInfoJson != null) {
                                Bundle authBundle = new Bundle();
                                authBundle.putString("userInfo", userInfoJson.toString());
                                openActivity(MyWalletActivity.class, authBundle);//打开我的钱包
                            } else
                                showToast("个人信息获取异常", 2000);

                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            // The toast follows the base error handling, so the user sees why the
                            // wallet did not open.
                            showToast("个人信息获取异常", 2000);
                        }
                    });
        }
    }
}
