/*
 * Handles phone-and-password sign-in and then connects the user to RongIM chat. On success it
 * saves the raw login JSON and the mobile number. After 500ms it copies profile fields into
 * preferences, switches the home pager, sets the global login flag, schedules finish() through
 * mHandler and starts getting a RongIM token. A cached token is used directly. Otherwise one is
 * requested with RYchat after 2s, cached, and then used to connect. If the connect attempt reports
 * an invalid token, the cache is cleared and a new token is requested.
 */
package com.belnotec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.belnotec.activity.rong.RongCloudEvent;
import com.belnotec.base.BaseActivity;
import com.belnotec.tools.CustomProgressDialog;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcIntent;
import com.belnotec.tools.WcToast;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText mobile, password;
    private Activity instance;

    /**
     * Any message sent here closes the activity. The login flow posts one with a 350ms delay after
     * navigating home.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        instance = this;
        initLayout();
    }

    private void initLayout() {
        mobile = (EditText) findViewById(R.id.mobile);
        password = (EditText) findViewById(R.id.password);

        // 得到已经登录成功保存在SharedPreferences的用户名; a password is there only if an older version saved it
        String username = getShared().getString("mobile", "");
        // Fields are pre-filled only when a mobile number was saved by an earlier successful
        // login.
        if (!username.equals("")) {
            mobile.setText(username);
            password.setText(getShared().getString("password", ""));
        }
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.resetpassword).setOnClickListener(this);
        findViewById(R.id.login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                finish();
                break;
            case R.id.resetpassword:
                WcIntent.startActivity(instance, ResetPasswordActivity.class);
                break;
            case R.id.login:
                Login();
                break;

            default:
                break;
        }
    }

    // 登录验证
    private void Login() {
        // Both fields must pass Decidenull. The && means the password is checked only when the
        // mobile field passes.
        if (Decidenull.decidenotnull(instance, mobile.getText().toString(), mobile, "手机号")
                && Decidenull.decidenotnull(instance, password.getText().toString(), password, "密码")) {
            setSoftInput(false);
            CustomProgressDialog.startProgressDialog(instance);
            // The device ID is read from a separately named preferences file and is sent as an
            // empty string when it was never stored.
            String id = getSharedPreferences("家具专搜", Activity.MODE_PRIVATE).getString("deviceID", "");
            Datalib.getInstance()
                    .Login(instance, mobile.getText().toString(), id, password.getText().toString(), new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            MsgTip mtp = (MsgTip) msg.obj;
                            // A code of 0 means a network error. Flag 0 shows the server message
                            // in a PopupWindows anchored to the mobile field.
                            if (mtp.code != 0) {
                                switch (mtp.flag) {
                                    case 0:
                                        new PopupWindows(instance, mobile, mtp.msg);
                                        break;

                                    case 1:
                                        // 登录成功
                                        WcToast.Shortshow(instance, "登录成功");
                                        // 个人信息
                                        getShared().edit().putString("logininfo", mtp.msg).commit();
                                        final JSONObject jsonObject = Datalib.GetObjByJson(mtp.msg);

                                        // 存储用户名; the password is not kept, and one kept before is dropped
                                        getShared().edit().putString("mobile", mobile.getText().toString()).commit();
                                        getShared().edit().remove("password").commit();
                                        // The profile copy, navigation and closing happen 500ms
                                        // after the success toast, not inside this callback.
                                        new Handler().postDelayed((new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // Each field is committed on its own. A missing key
                                                    // throws JSONException, which skips the remaining
                                                    // puts, but the navigation below the catch still
                                                    // runs.
                                                    getShared().edit().putString("username", jsonObject.getString("username"))
                                                            .commit();
                                                    getShared().edit().putString("mobilenumber", jsonObject.getString("mobile"))
                                                            .commit();
                                                    getShared().edit().putInt("staff", jsonObject.getInt("staff")).commit();
                                                    getShared().edit().putString("lbsid", jsonObject.getString("is_maped"))
                                                            .commit();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // Switches the static pager on HomepageActivity to
                                                // index 4 and calls its setFifthData before this
                                                // activity closes.
                                                HomepageActivity.viewPager.setCurrentItem(4);
                                                HomepageActivity.setFifthData();
                                                BelnoTecApplication.LoginStatus = true;
                                                mHandler.sendEmptyMessageDelayed(0, 350);
                                                getRYtoken();
                                            }
                                        }), 500);

                                        break;
                                }
                            } else {
                                WcToast.Shortshow(instance, R.string.net_error);
                            }
                            // Runs for every response, so the progress dialog closes whether login
                            // succeeds, fails or the network errors.
                            CustomProgressDialog.stopProgressDialog();
                        }
                    });
        }
    }

    /**
     * Kept as fields so the delayed Runnable in getRYtoken can read the values parsed from
     * logininfo.
     */
    String username = "";
    String avatar = "";

    private void getRYtoken() {
        String rytoken = getShared().getString("rytoken", "");
        // A non-empty cached token connects right away. Otherwise a new token is requested, using
        // the username as both user id and display name.
        if (Decidenull.decidenotnull(rytoken)) {
            // 融云token是有效期的如果过期会出现错误类型，这时候要重新申请token
            initRongIM(rytoken);
            WcToast.l("获取融云账号1");
        } else {
            try {
                String strJson = getShared().getString("logininfo", "");
                JSONObject jsonObject = Datalib.GetObjByJson(strJson);
                username = jsonObject.getString("username");
                avatar = jsonObject.getString("avatar");
                WcToast.l("获取融云账号2");
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Datalib.getInstance().RYchat(username, username, avatar, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                MsgTip mtp = (MsgTip) msg.obj;
                                if (mtp.code != 0) {
                                    switch (mtp.flag) {
                                        case 0:
                                            WcToast.Longshow(instance, mtp.msg);
                                            break;
                                        case 1:
                                            JSONObject json = null;
                                            try {
                                                json = Datalib.GetObjByJson(mtp.msg);
                                                // The response body has its own code, and the token
                                                // is kept and used only when that code is 200.
                                                if (json.getInt("code") == 200) {
                                                    String token = json.getString("token");
                                                    getShared().edit().putString("rytoken", token).commit();
                                                    // 融云账户登录
                                                    initRongIM(token);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            break;
                                    }
                                } else {
                                    WcToast.Shortshow(instance, R.string.net_error);
                                }
                            }
                        });

                    }
                }, 2000);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 融云即时账户登录
    private void initRongIM(String token) {
        RongIM.connect(token, new RongIMClient.ConnectCallback() {

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // Only TOKEN_INCORRECT triggers recovery. Removing the cached token makes
                // getRYtoken take the request path; other errors are ignored.
                if (errorCode.getMessage().equals("TOKEN_INCORRECT")) {
                    // 丢弃失效的token，重新申请
                    getShared().edit().remove("rytoken").commit();
                    getRYtoken();
                }
            }

            @Override
            public void onSuccess(String userId) {
                // The current user is set with only the connected id (name and portrait null),
                // listeners are registered through RongCloudEvent, and the application-wide isInit
                // flag is set.
                RongIM.getInstance().setUserInfoAttachedState(true);
                RongIM.getInstance().setCurrentUserInfo(new UserInfo(userId, null, null));
                RongCloudEvent.getInstance().setOtherListener();
                BelnoTecApplication.isInit = true;
            }
        });
    }

}
