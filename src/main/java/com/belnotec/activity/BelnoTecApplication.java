/*
 * Sets up, at process start, the shared state that every screen reads: the image loader, a device
 * id kept across runs, the login flag and the chat connection. onCreate runs these steps in order
 * from the preferences file. connect either opens chat with a saved token or, for a logged-in user
 * without one, fetches a token, saves it and calls itself again.
 */
package com.belnotec.activity;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.belnotec.activity.rong.RongCloudEvent;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.MsgTip;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import org.json.JSONObject;

import java.util.UUID;

/**
 * The application: the login and chat state the screens share, and the set-up done once at start.
 */
public class BelnoTecApplication extends Application {
	/** 是否登录: true while a user is saved; login and registration set it, logout clears it. */
	public static boolean LoginStatus = false;
	/** 融云是否连接成功: chat screens open only when this is true. */
	public static boolean isInit = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Initialised here, before any screen or list adapter calls
		// ImageLoader.getInstance().displayImage.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		SharedPreferences shared = getSharedPreferences("家具专搜", Context.MODE_PRIVATE);
		// 设备号: made once, then sent with every login and registration.
		if (!Decidenull.decidenotnull(shared.getString("deviceID", ""))) {
			// commit writes synchronously, so the id is stored before any login screen reads it.
			shared.edit().putString("deviceID", UUID.randomUUID().toString()).commit();
		}
		// A non-empty saved username counts as logged in; no server check is made at start.
		LoginStatus = Decidenull.decidenotnull(shared.getString("username", ""));
		// init must come before connect, because a successful connect calls
		// RongCloudEvent.getInstance(), which is null until init runs.
		RongCloudEvent.init(this);
		connect(shared);
	}

	/**
	 * Connects chat with the saved token, at start and after registration. A logged-in user without
	 * a token first gets one from the server, as LoginActivity does after login.
	 */
	public static void connect(final SharedPreferences shared) {
		String rytoken = shared.getString("rytoken", "");
		// With neither a token nor a login, nothing connects and isInit stays false.
		if (Decidenull.decidenotnull(rytoken)) {
			RongIM.connect(rytoken, new RongIMClient.ConnectCallback() {

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					// isInit stays false; LoginActivity renews a token that fails at the next login.
				}

				@Override
				public void onSuccess(String userId) {
					RongIM.getInstance().setUserInfoAttachedState(true);
					RongIM.getInstance().setCurrentUserInfo(new UserInfo(userId, null, null));
					RongCloudEvent.getInstance().setOtherListener();
					isInit = true;
				}
			});
		} else if (LoginStatus) {
			JSONObject info = Datalib.GetObjByJson(shared.getString("logininfo", ""));
			// The saved username is passed as both the first and the second argument, with the
			// saved avatar third.
			String username = info.optString("username");
			Datalib.getInstance().RYchat(username, username, info.optString("avatar"), new Handler() {
				@Override
				public void handleMessage(Message msg) {
					MsgTip mtp = (MsgTip) msg.obj;
					JSONObject json = Datalib.GetObjByJson(mtp.msg);
					// All three must hold: a reply arrived (code not 0), the server reported
					// success (flag 1) and its JSON code is 200. Any other answer leaves the token
					// empty and chat unconnected.
					if (mtp.code != 0 && mtp.flag == 1 && json.optInt("code") == 200) {
						shared.edit().putString("rytoken", json.optString("token")).commit();
						// When the saved token is non-empty, this second call takes the
						// RongIM.connect branch.
						connect(shared);
					}
				}
			});
		}
	}
}
