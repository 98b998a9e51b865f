/*
 * Entry screen for users without a login. The register button requests an SMS code for the entered
 * number and passes that number on to RegisterNextActivity. The login button opens LoginActivity,
 * and back just closes the screen. The screen finishes whenever it hands off, so it never stays on
 * the back stack.
 */
package com.belnotec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.belnotec.base.BaseActivity;
import com.belnotec.tools.CustomProgressDialog;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcIntent;
import com.belnotec.tools.WcToast;

/**
 * 注册/登录: where every screen sends a user who is not logged in. 注册 sends an SMS code to the
 * mobile number and goes on to RegisterNextActivity; 登录 goes on to LoginActivity. It finishes on
 * hand-off, so that login or registration returns the user to the screen that sent them.
 */
public class RegisterLoginActivity extends BaseActivity implements View.OnClickListener {
	private Activity instance;
	private EditText mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registerlogin);
		instance = this;
		mobile = (EditText) findViewById(R.id.mobile);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.register:
			Register();
			break;
		case R.id.login:
			WcIntent.startActivity(instance, LoginActivity.class);
			// Finishing here means back from LoginActivity returns to the screen that opened this
			// one.
			finish();
			break;
		default:
			break;
		}
	}

	// 获取验证码，进入注册第二步
	private void Register() {
		// Final so the handler can pass the same number to the next screen.
		final String number = mobile.getText().toString();
		// Nothing is sent and no dialog opens unless this check passes.
		if (Decidenull.decidenotnull(instance, number, mobile, "手机号")) {
			setSoftInput(false);
			CustomProgressDialog.startProgressDialog(instance);
			Datalib.getInstance().Sms(instance, number, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					MsgTip mtp = (MsgTip) msg.obj;
					// code 0 means no reply; flag 0 shows the server's message and keeps this
					// screen open.
					if (mtp.code != 0) {
						switch (mtp.flag) {
						case 0:
							WcToast.Shortshow(instance, mtp.msg);
							break;
						case 1:
							WcToast.Longshow(instance, "获取成功，请稍等");
							// The number goes along as the next screen's extra, then this screen
							// closes.
							WcIntent.startActivity(instance, RegisterNextActivity.class, number);
							finish();
							break;
						}
					} else {
						WcToast.Shortshow(instance, R.string.net_error);
					}
					// Runs on every path, closing the dialog opened before the request.
					CustomProgressDialog.stopProgressDialog();
				}
			});
		}
	}
}
