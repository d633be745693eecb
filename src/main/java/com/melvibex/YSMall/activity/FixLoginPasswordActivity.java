/*
 * Changes the login password. The screen shows the stored username partly masked and takes the old
 * password, the new one and its repeat, with check boxes that reveal the last two. When the title
 * bar's right-hand action is pressed, it posts all three values to the app API. The
 * forget-password link opens UpdateLoginPasswordActivity instead.
 */
package com.melvibex.YSMall.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.util.PrefsHelper;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.YSMall.widget.ClearEditText;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import org.json.JSONObject;

/**
 * 修改登录密码
 */

public class FixLoginPasswordActivity extends BaseActivity implements View.OnClickListener {

	private TextView    usernameText;
	private ClearEditText oldPasswordEdit;
	private ClearEditText newPasswordEdit;
	private ClearEditText confirmPasswordEdit;
	private CheckBox      showNewPasswordCheck;
	private CheckBox      showConfirmPasswordCheck;
	private TextView    forgetPasswordText;

	/**
	 * Read from PrefsHelper under the key username and used only for the masked label.
	 */
	String               username;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fix_login_password);

		initViews();
	}

	private void initViews() {
		initTitleBar("修改密码", "保存");

		usernameText = (TextView) findViewById(R.id.tv_username);
		oldPasswordEdit = (ClearEditText) findViewById(R.id.et_old_password);
		showNewPasswordCheck = (CheckBox) findViewById(R.id.chk_password);
		newPasswordEdit = (ClearEditText) findViewById(R.id.et_new_password);
		showConfirmPasswordCheck = (CheckBox) findViewById(R.id.chk_re_password);
		forgetPasswordText = (TextView) findViewById(R.id.tv_forget_password);
		confirmPasswordEdit = (ClearEditText) findViewById(R.id.et_re_new_password);

		// Clicks on rightView reach onClick as R.id.tv_right, which runs changePassword.
		rightView.setOnClickListener(this);
		forgetPasswordText.setOnClickListener(this);

		username = PrefsHelper.getInstance(this).getString("username");
		if (!TextUtils.isEmpty(username)) {
			// Keeps the first three characters and everything from index 7, replacing the four
			// between them. An 11-character name ABCDEFGHIJK shows as ABC****HIJK. A non-empty
			// name shorter than 7 characters makes substring throw
			// StringIndexOutOfBoundsException.
			usernameText.setText(username.substring(0, 3) + "****" + username.substring(7, username.length()));
		}

		showNewPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked shows the new password as plain text; unchecked restores the dot mask.
				// The old-password field has no such toggle.
				if (isChecked) {
					newPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					newPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});

		showConfirmPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					confirmPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					confirmPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_forget_password:
				pushActivity(UpdateLoginPasswordActivity.class);
				break;
			case R.id.tv_right:
				changePassword();
				break;
		}
	}

	public void changePassword() {
		// Each field is trimmed and must be non-empty, checked in the order old, new, repeat. The
		// first empty field shows its toast and stops the method. The new and repeated values are
		// sent without being compared here.
		String oldPsw = oldPasswordEdit.getText().toString().trim();
		if (TextUtils.isEmpty(oldPsw)) {
			showToast("请输入原始密码", 2000);
			return;
		}

		String newPsw = newPasswordEdit.getText().toString().trim();
		if (TextUtils.isEmpty(newPsw)) {
			showToast("请输入新密码", 2000);
			return;
		}

		String confirmPsw = confirmPasswordEdit.getText().toString().trim();
		if (TextUtils.isEmpty(confirmPsw)) {
			showToast("请再次输入密码", 2000);
			return;
		}

		final RequestParams params = new RequestParams("User@changeLoginPwd");
		params.with("old_pwd", oldPsw);
		params.with("upwd", newPsw);
		params.with("urepeat_pwd", confirmPsw);

		PostRequest<String> request = OkGo.<String>post("https://api.mall.example/app.api")
			.tag(this)
			.upString(params.build(this));

		request.execute(new JsonCallback<String>(this) {
			@Override
			public void onSuccess(Response<String> response) {
				JSONObject result = parseResponse(response);
				// Only a non-null result from parseResponse shows the success toast and closes the
				// screen; otherwise the screen stays open.
				if (result != null) {
					showToast("密码修改成功", 2000);
					closeWithAnim();
				}
			}

			@Override
			public void onError(Response<String> response) {
				super.onError(response);
			}
		});
	}
}
