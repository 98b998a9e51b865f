/*
 * Shows a shop's details from the company JSON string passed as the "Info2" extra, with the shop
 * id as "Info", and offers call, message and chat actions. onCreate stores both extras, and
 * initLayout then finds the views and calls initData, so the JSON must be stored before the layout
 * step. The chat action checks the login, the chat service state and the shop id before it opens a
 * private conversation.
 */
package com.belnotec.supplyAndbuy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnotec.activity.BelnoTecApplication;
import com.belnotec.activity.R;
import com.belnotec.activity.RegisterLoginActivity;
import com.belnotec.base.BaseActivity;
import com.belnotec.publish.TempEntrustActivity;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.WcIntent;
import com.belnotec.tools.WcToast;
import com.belnotec.widget.BorderLinearLayout;
import com.belnotec.widget.ColorTextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺信息主页
 */
public class ShopInfoActivity extends BaseActivity implements View.OnClickListener {
	private Activity instance;// 上下文
	private LinearLayout call, leaveMessage, contact;// 打电话、留言、联系

	/**
	 * Stays "" if parsing fails before the telephone field is read, and a call then gets an empty
	 * number.
	 */
	private String telephone = "";// 电话
	private String mobile = "";

	// 公司信息
	private ColorTextView text1, text2, text3, text4, text5, text6, text7, text8;

	// 认证和VIP
	private TextView realname_status, vip_status;

	private View view5;

	private BorderLinearLayout view4;

	/**
	 * Shop id, used as both the chat target id and the conversation title.
	 */
	private String susername = "";

	// 传来的店铺信息
	private String strJson = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopinfo);
		this.instance = this;
		susername = getIntent().getStringExtra("Info");
		strJson = getIntent().getStringExtra("Info2");
		initLayout();
	}

	private void initLayout() {
		findViewById(R.id.back).setOnClickListener(this);

		// 公司信息值
		this.text1 = (ColorTextView) findViewById(R.id.text1);
		this.text2 = (ColorTextView) findViewById(R.id.text2);
		this.text3 = (ColorTextView) findViewById(R.id.text3);

		// 主营产品 如果不存在则隐藏 产品名称与数据值
		this.text4 = (ColorTextView) findViewById(R.id.text4);
		this.view4 = (BorderLinearLayout) findViewById(R.id.view4);
		this.text5 = (ColorTextView) findViewById(R.id.text5);
		this.view5 = findViewById(R.id.view5);

		// 认证详情 VIP会员 实名认证
		this.text6 = (ColorTextView) findViewById(R.id.text6);
		this.text7 = (ColorTextView) findViewById(R.id.text7);
		this.text8 = (ColorTextView) findViewById(R.id.text8);

		this.call = (LinearLayout) findViewById(R.id.call);
		this.call.setOnClickListener(this);

		this.leaveMessage = (LinearLayout) findViewById(R.id.leaveMessage);
		this.leaveMessage.setOnClickListener(this);

		this.contact = (LinearLayout) findViewById(R.id.contact);
		this.contact.setOnClickListener(this);

		this.realname_status = (TextView) findViewById(R.id.realname_status);
		this.vip_status = (TextView) findViewById(R.id.vip_status);

		initData();
	}

	private void initData() {
		JSONObject jsonObject = Datalib.GetObjByJson(strJson);
		try {
			// getString throws for a missing key, which skips every later field. For example, a
			// missing "address" leaves the company and phone filled, but the address, the business
			// block and both status texts stay unset.
			text1.setMidColor("名称：", jsonObject.getString("company"), "", 0, 0,
					0);

			telephone = jsonObject.getString("telephone");

			// Only the phone value is drawn in the blue color.
			text2.setMidColor("电话：", telephone, "", 0,
					getResources().getColor(R.color.blue), 2);
			text3.setMidColor("地址：", jsonObject.getString("address"), "", 0, 0,
					0);

			String business = jsonObject.getString("business");

			// When decidenotnull rejects the business text, the heading, the text and both divider
			// views are hidden.
			if (Decidenull.decidenotnull(business)) {
				text4.setMidColor("主营产品", "", "", 0, 0, 0);
				text5.setMidColor(business, "", "", 0, 0, 0);

			} else {
				// 隐藏主营产品
				text4.setVisibility(View.GONE);
				view4.setVisibility(View.GONE);
				text5.setVisibility(View.GONE);
				view5.setVisibility(View.GONE);
			}

			// 1 是 0为否
			text6.setMidColor("认证详情", "", "", 0, 0, 0);
			text7.setMidColor("   实名认证", "", "", 0, 0, 0);
			text7.setTextImage(1,R.drawable.activity_shop_realname );
			text8.setMidColor("   VIP会员", "", "", 0, 0, 0);
			text8.setTextImage(1,R.drawable.activity_shop_vip );

			// Only 0, or a value that is no number (null, ""), counts as not verified. Any other
			// number shows the verified text in the highlight color.
			if (jsonObject.optInt("validated") == 0) {
				realname_status.setText("未认证");
			} else {
				realname_status
						.setTextColor(getResources().getColor(R.color.titlebar_color));
				realname_status.setText("已认证");
			}

			// vip follows the same rule as validated: 0 or a value that is no number shows not
			// opened.
			if (jsonObject.optInt("vip") == 0) {
				vip_status.setText("未开通");
			} else {
				vip_status.setTextColor(getResources()
						.getColor(R.color.titlebar_color));
				vip_status.setText("已开通");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 返回键值
			finish();
			break;
		case R.id.call:
			WcIntent.startCallActivity(instance, telephone);
			break;// 呼叫方式
		case R.id.leaveMessage:
			WcIntent.startActivity(instance, TempEntrustActivity.class);
			break;// 留言
		case R.id.contact:
			//融云联系
			String username = getShared().getString("username", "");
			if (Decidenull.decidenotnull(username)) {
				// The checks run in order: chat service connected, shop id present, and the shop
				// not being the user's own account.
				if (BelnoTecApplication.isInit) {// 判断融云链接
					if (Decidenull.decidenotnull(susername)) {

						if (!username.equals(susername)) {

							// The shop id serves as both the conversation target and its title.
							RongIM.getInstance().startConversation(instance,
									Conversation.ConversationType.PRIVATE,
									susername, susername);// 与对方会话

						} else {
							WcToast.Longshow(instance, "不可以跟自己聊天哦你造吗？");
						}
					} else {
						WcToast.Longshow(instance, "获取聊天ID失败");
					}
				} else {
					WcToast.Longshow(instance, "聊天服务注册失败，请重启后再试");
				}

			} else {

				WcToast.Shortshow(instance, "请先登陆");
				WcIntent.startActivity(instance, RegisterLoginActivity.class);

			}
			break;// 联系
		}
	}
}
