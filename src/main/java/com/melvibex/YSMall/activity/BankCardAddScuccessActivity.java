/*
 * Shows the confirmation after a card is bound; the complete button and the back key both open
 * BankcardManagementActivity and finish this page.
 */
package com.melvibex.YSMall.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.common.BaseActivity;

public class BankCardAddScuccessActivity extends BaseActivity implements View.OnClickListener {

	private TextView completeButton;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_card_add_scuccess);
		initViews();
	}

	private void initViews() {
		completeButton = (TextView) findViewById(R.id.tv_complete);

		completeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Opening the management screen first and then finishing means this page leaves the
			// back stack.
			case R.id.tv_complete:
				// 完成
				pushActivity(BankcardManagementActivity.class);
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the complete button instead of just closing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			pushActivity(BankcardManagementActivity.class);
			finish();
			// Returning true consumes the key so the default back handling does not also run;
			// other keys go to the superclass.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
