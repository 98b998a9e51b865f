package com.belnotec.vipcenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.belnotec.activity.R;
import com.belnotec.base.BaseActivity;
import com.belnotec.tools.CustomProgressDialog;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcToast;

/**
 * Base of the member-centre pages: a title bar over one text, given by the page or fetched from
 * the server.
 */
public abstract class MemberPageActivity extends BaseActivity {

	protected Activity instance;
	protected TextView title;
	protected TextView info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memberpage);
		instance = this;
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.title);
		info = (TextView) findViewById(R.id.info);
	}

	/**
	 * Shows the server page named by key as formatted text, as FragmentIntegralThird shows
	 * "MScredits".
	 */
	protected void showPage(String key) {
		CustomProgressDialog.startProgressDialog(instance);
		Datalib.getInstance().Page(instance, key, new Handler() {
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
						// The message is HTML; Html.fromHtml turns its basic tags into styled text.
						info.setText(Html.fromHtml(mtp.msg));
						break;
					}
				} else {
					WcToast.Shortshow(instance, R.string.net_error);
				}
				CustomProgressDialog.stopProgressDialog();
			}
		});
	}
}
