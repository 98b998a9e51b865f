package com.belnotec.vipcenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belnotec.activity.R;
import com.belnotec.activity.ResetMobileActivity;
import com.belnotec.base.BaseActivity;
import com.belnotec.tools.WcIntent;

/**
 * 账户: the username and the login mobile saved at login, with the change-password and
 * change-mobile screens.
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {
	private Activity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		instance = this;
		initLayout();
	}

	private void initLayout() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.resetpassword).setOnClickListener(this);
		findViewById(R.id.resetmobile).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("账户");
		((TextView) findViewById(R.id.username)).setText("用户名：" + getShared().getString("username", ""));
		((TextView) findViewById(R.id.mobile)).setText("手机号：" + getShared().getString("mobilenumber", ""));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.resetpassword:
			WcIntent.startActivity(instance, ResetPasswordActivity.class);
			break;
		case R.id.resetmobile:
			WcIntent.startActivity(instance, ResetMobileActivity.class);
			break;
		}
	}
}
