/*
 * Second step of registration. It takes the mobile number from the launching intent and lets the
 * user ask for an SMS code. The user then fills in the code, password, confirmation, real name and
 * company, which are sent with the stored device ID through Datalib.Register. Focus listeners warn
 * about badly formed fields when the user leaves them, but the done button only runs the
 * Decidenull checks. TimeCount starts as soon as the layout is built and again on each code
 * request, and it locks the code button for 60 seconds. On success the login data are stored, the
 * home pager moves to page 4 and the screen closes through mHandler.
 */
package com.belnotec.activity;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;

import com.belnotec.base.BaseActivity;
import com.belnotec.tools.CustomProgressDialog;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcIntent;
import com.belnotec.tools.WcToast;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterNextActivity extends BaseActivity implements OnClickListener {
	private Activity			instance;
	private EditText			code, password, checkpassword, truename, company;
	private String				mobile;
	private TimeCount			time;
	private Button				getcode;
	/**
	 * Finishes the activity on any message. The success path posts to it 350 ms after the delayed
	 * login step, so this screen closes only after that step has run.
	 */
	private Handler				mHandler			= new Handler() {
														@Override
														public void handleMessage(Message msg) {
															super.handleMessage(msg);
															finish();
														}

													};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registernext);
		instance = this;
		// The mobile number is not entered on this screen. The value from the intent is used for
		// both the SMS request and the registration call.
		mobile = WcIntent.getStringInfo(instance);
		initLayout();
	}

	private void initLayout() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.done).setOnClickListener(this);
		/* 注册过程输入框的焦点监听 */
		code = (EditText) findViewById(R.id.code);
		// Runs when focus is lost. A code of any length other than 6 (for example 5 or 7
		// characters) only shows a warning and does not block submission.
		code.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (code.getText().toString().length() != 6) {
						Decidenull.showWarningToast(instance, code, "请输入6位验证码", null);
					}
				}
			}
		});
		password = (EditText) findViewById(R.id.password);
		password.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Lengths 6 through 20 pass. Five or 21 characters show the warning.
					if (password.getText().toString().length() < 6 || password.getText().toString().length() > 20) {
						Decidenull.showWarningToast(instance, password, "请输入6-20位字符", null);
					}

				}

			}
		});
		checkpassword = (EditText) findViewById(R.id.checkpassword);
		checkpassword.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Compares with the password text as it is now. If the password is edited
					// later, the two are not compared again unless this field loses focus again.
					if (!checkpassword.getText().toString().equals(password.getText().toString())) {
						Decidenull.showWarningToast(instance, checkpassword, "您两次输入的密码不相同", null);
					}
				}
			}
		});
		truename = (EditText) findViewById(R.id.truename);
		company = (EditText) findViewById(R.id.company);
		getcode = (Button) findViewById(R.id.getcode);
		getcode.setOnClickListener(this);
		/* 验证码超时重发 */
		time = new TimeCount(60000, 1000);
		time.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.getcode:
				/* 可以获取验证码 */
				time.start();
				getCode();
				break;
			case R.id.done:
				// The five checks run in nesting order: code, password, confirmation, real name,
				// company. The request is sent only when every one returns true. The length and
				// match rules from the focus listeners are not applied again here.
				if (Decidenull.decidenotnull(instance, code.getText().toString(), code, "验证码")) {
					if (Decidenull.decidenotnull(instance, password.getText().toString(), password, "密码")) {
						if (Decidenull.decidenotnull(instance, checkpassword.getText().toString(), checkpassword, "确认密码")) {
							if (Decidenull.decidenotnull(instance, truename.getText().toString(), truename, "真实姓名")) {
								if (Decidenull.decidenotnull(instance, company.getText().toString(), company, "公司名称")) {
									CustomProgressDialog.startProgressDialog(instance);
									// Reads the stored device ID, or an empty string when none has
									// been saved.
									String UUID = getSharedPreferences("家具专搜", Activity.MODE_PRIVATE).getString(
											"deviceID", "");
									Datalib.getInstance().Register(instance, mobile, code.getText().toString(),
											password.getText().toString(), checkpassword.getText().toString(), truename.getText().toString(),
											company.getText().toString(), UUID, new Handler() {
												@Override
												public void handleMessage(Message msg) {
													super.handleMessage(msg);
													final MsgTip mtp = (MsgTip) msg.obj;
													// A code of 0 is shown as a network error. Otherwise
													// flag 0 shows the server text in a popup at the
													// code field and flag 1 is success. Any other flag
													// only closes the progress dialog.
													if (mtp.code != 0) {
														switch (mtp.flag) {
															case 0:
																new PopupWindows(instance, code, mtp.msg);
																break;
															case 1:
																WcToast.Longshow(instance, "注册成功，正在登陆...");
																// The raw login response and mobile are written
																// before, and independently of, the JSON parsing in
																// the delayed step. The password is not kept.
																getShared().edit().putString("logininfo", mtp.msg).commit();
																// Parsed here so that the delayed Runnable can read
																// the fields through this final local.
																final JSONObject jsonObject = Datalib.GetObjByJson(mtp.msg);
																getShared().edit().putString("mobile", mobile).commit();
																getShared().edit().remove("password").commit();
																// After 500 ms this copies the profile fields,
																// selects and reloads home page 4, marks the user
																// logged in, connects chat, then finishes via
																// mHandler 350 ms later (about 850 ms after success).
																new Handler().postDelayed(new Runnable() {

																	@Override
																	public void run() {
																		try {
																			getShared().edit().putString("username", jsonObject.getString("username"))
																					.commit();
																			getShared().edit().putString("mobilenumber", jsonObject.getString("mobile")).commit(); // 写入登录电话
																			getShared().edit().putInt("staff", jsonObject.getInt("staff")).commit();
																			getShared().edit().putString("lbsid", jsonObject.getString("is_maped")).commit();
																		} catch (JSONException e) {
																			e.printStackTrace();
																		}
																		// Changes the home screen through HomepageActivity's
																		// static viewPager and static setFifthData, not
																		// through an intent.
																		HomepageActivity.viewPager.setCurrentItem(4);
																		HomepageActivity.setFifthData();
																		BelnoTecApplication.LoginStatus = true;
																		BelnoTecApplication.connect(getShared());
																		mHandler.sendEmptyMessageDelayed(0, 350);
																	}
																}, 500);
																break;
														}
													} else {
														WcToast.Shortshow(instance, R.string.net_error);
													}
													// Runs after every outcome, so the progress dialog
													// closes even for an unrecognised flag.
													CustomProgressDialog.stopProgressDialog();
												}
											});
								}
							}
						}
					}
				}
				break;
		}
	}

	/**
	 * Requests an SMS code for the mobile number from the intent. Flag 0 toasts the server text,
	 * flag 1 toasts success and code 0 toasts a network error. The countdown is started by the
	 * caller, not here.
	 */
	private void getCode() {
		CustomProgressDialog.startProgressDialog(instance);
		Datalib.getInstance().Sms(instance, mobile, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				MsgTip mtp = (MsgTip) msg.obj;
				if (mtp.code != 0) {
					switch (mtp.flag) {
						case 0:
							WcToast.Shortshow(instance, mtp.msg);
							break;
						case 1:
							WcToast.Longshow(instance, "获取成功，请稍等");
							break;
					}
				} else {
					WcToast.Shortshow(instance, R.string.net_error);
				}
				CustomProgressDialog.stopProgressDialog();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 离开页面时停止倒计时，不再改动已关闭页面的按钮
		time.cancel();
	}

	/**
	 * Restyles getcode directly from its callbacks. CountDownTimer calls these on the thread that
	 * created it, here the UI thread. onTick disables the button and onFinish enables it again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getcode.setText("获取验证码");
			getcode.setClickable(true);
			getcode.setBackgroundResource(R.drawable.circle_layout_onclick_redtowhite);
			// The colour resource is a selector XML, so it is parsed into a ColorStateList rather
			// than read with getColor.
			XmlResourceParser xrp = getResources().getXml(R.color.text_color_whitetoblue);
			try {
				ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
				getcode.setTextColor(csl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Closed after the try, so the parser is released whether the parse worked or the
			// exception was caught.
			xrp.close();
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			getcode.setClickable(false);
			getcode.setBackgroundResource(R.drawable.button_circle_white_style);
			getcode.setTextColor(getResources().getColor(R.color.blue));
			// Integer division drops the fraction: 59 999 ms left shows as 59.
			getcode.setText("获取验证码(" + millisUntilFinished / 1000 + "秒)");
		}

	}
}
