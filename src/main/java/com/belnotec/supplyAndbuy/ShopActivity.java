/*
 * Shows one shop, either the 775m kind or the default kind chosen by the "Info2" extra, as a
 * header and a two-page pager, and lets the user share the shop or open its detail screen.
 * onCreate wires the views and starts one of two loads. Their Handler callback fills the header,
 * stores a JSON string for each page and one for the shop detail, and only then attaches the pager
 * adapter and page listener. The two title buttons, the page listener and setSelectedTitle keep
 * the shown page and the button styles in step through selectID and selectList. The share button
 * builds its content from the avatar URL kept in the head view's tag, the shop name and shareUrl,
 * all set by that callback.
 */
package com.belnotec.supplyAndbuy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnotec.activity.R;
import com.belnotec.base.BaseActivity;
import com.belnotec.imagesome.ImageViewNetwork;
import com.belnotec.imagesome.NetworkPhotoTask;
import com.belnotec.tools.CustomProgressDialog;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcIntent;
import com.belnotec.tools.WcToast;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺分享页面
 */
public class ShopActivity extends BaseActivity implements View.OnClickListener {
	private Activity instance;// 上下文

	private ImageViewNetwork head;// 头像
	private TextView name;// 企业名称
	private ImageView vip_auth, realname_auth;// 从上到下依次为 VIP认真  实名认证
	private Button button_left, button_center, button_right;//左 中 右
	/**
	 * Buttons indexed like the pages: index 0 is the left button for page 0 and index 1 the center
	 * button for page 1. The pressed and normal drawable arrays use the same indexes.
	 */
	private Button[] button_list;

	// 按钮-点击-图
	private int[] button_pressed = new int[] {
			R.drawable.button_circle_supplyinfoleft_pressedstyle,
			R.drawable.button_circle_supplyinfocenter_pressedstyle};

	// 按钮-未点击-图
	private int[] button_normal = new int[] {
			R.drawable.button_circle_supplyinfoleft_normalstyle,
			R.drawable.button_circle_supplyinfocenter_normalstyle };

	// 默认选中第一页
	private int selectID = 0;
	/**
	 * One flag per page, 0 for the selected page and 1 for the others; its length of 2 also sets
	 * the adapter's page count.
	 */
	private int[] selectList;
	/**
	 * The shop id; it is sent to both fragments and to ShopInfoActivity.
	 */
	private String username = "";
	/**
	 * The shop kind; "775m" picks the 775 load and layout, and any other value picks the default
	 * load.
	 */
	private String type = "";
	/**
	 * JSON strings taken from the load response: page 0's list, page 1's list, and the shop's
	 * company object passed on to ShopInfoActivity.
	 */
	private String fragment1info = "", fragment2info = "",
			fragment3info = "";


	public ViewPager viewPager;

	private Button button1, button2;

	//分享相关
	private String shareUrl = "";
	/**
	 * 友盟 分享组件通用
	 */
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	private SHARE_MEDIA mPlatform = SHARE_MEDIA.SINA;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		this.instance = this;
		// initLayout reads type straight away, so both extras must be stored before it runs.
		username = getIntent().getStringExtra("Info");
		type = getIntent().getStringExtra("Info2");

		initLayout();

		configPlatforms();

	}

	private void initLayout() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);
		this.head = (ImageViewNetwork) findViewById(R.id.head);
		this.name = (TextView) findViewById(R.id.name);
		this.vip_auth = (ImageView) findViewById(R.id.vip_auth);
		this.realname_auth = (ImageView) findViewById(R.id.realname_auth);

		this.button_left = (Button) findViewById(R.id.button_left);
		this.button_center = (Button) findViewById(R.id.button_center);
		this.button_right = (Button) findViewById(R.id.button_right);
		// Only the right button goes to this activity's onClick; the left and center buttons use
		// the title listener below.
		this.button_right.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.activity_shop_viewpager);

		// Button 0 starts out marked selected, which matches selectID 0.
		this.selectList = new int[] { 0, 1 };
		this.button_list=new Button[]{button_left,button_center};
		for (int i = 0; i < this.button_list.length; i++) {
			this.button_list[i].setOnClickListener(this.listener);
		}
		/**
		 * 如果是775则需要隐藏 商家产品
		 */
		if (this.type.equals("775m")) {// 775

			// The left button is hidden, so the center button takes the left rounded style. Both
			// entries of each style array point to the left style, so setSelectedTitle(1) keeps
			// that shape.
			this.button_left.setVisibility(View.GONE);
			this.button_center
					.setBackgroundResource(R.drawable.button_circle_supplyinfoleft_normalstyle);
			this.button_pressed = new int[] {
					R.drawable.button_circle_supplyinfoleft_pressedstyle,
					R.drawable.button_circle_supplyinfoleft_pressedstyle
					 };
			this.button_normal = new int[] {
					R.drawable.button_circle_supplyinfoleft_normalstyle,
					R.drawable.button_circle_supplyinfoleft_normalstyle,
					 };
			// The 775m load moves the pager to page 1 itself; the default load leaves it on page
			// 0.
			get775mInfo();
		} else {// 9jurenshop
			get9jurenInfo();
		}

	}

	/**
	 * 获取775店铺信息
	 */
	private void get775mInfo() {
		// The progress dialog is closed at the end of the callback on every path, including a
		// caught JSONException.
		CustomProgressDialog.startProgressDialog(instance);
		Datalib.getInstance().Com775(username, "1", new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				MsgTip mtp = (MsgTip) msg.obj;
				// A code of 0 means no response and shows a network error. Otherwise flag 0
				// carries a server message to show and flag 1 carries the shop JSON.
				if (mtp.code != 0) {
					switch (mtp.flag) {
					case 0:
						WcToast.Longshow(instance, mtp.msg);
						break;
					case 1:
						JSONObject jsonObject = Datalib.GetObjByJson(mtp.msg);
						try {
							// The "com" field is itself a JSON string holding the shop's avatar,
							// company, shareUrl, vip and validated values.
							JSONObject infoObject = Datalib
									.GetObjByJson(jsonObject.getString("com"));

							NetworkPhotoTask task = NetworkPhotoTask.build();
							task.startDrawId = R.drawable.badnetdefaultimg;

							task.erroDrawId = R.drawable.badnetdefaultimg;
							String avatar = infoObject.getString("avatar");
							task.url = avatar;

							task.isSetRounded = true;
							head.setImageTask(task);
							// The tag keeps the avatar URL so onClick can use it as the share
							// image.
							head.setTag(avatar);
							name.setText(infoObject.getString("company"));
							shareUrl = infoObject.getString("shareUrl");
							//判断是否VIP 0为非会员 (a value that is no number counts as 0)
							if (infoObject.optInt("vip") == 0) {
								vip_auth.setImageResource(R.drawable.activity_shop1_no);
							} else {
								vip_auth.setImageResource(R.drawable.activity_shop1);
							}

							//判断是否实名0无认证1为实名认证
							if (infoObject.optInt("validated") == 0) {
								realname_auth
										.setImageResource(R.drawable.activity_shop2_no);

							} else {
								realname_auth.setImageResource(R.drawable.activity_shop2);
							}

							// Page 0 gets no data in this mode. Page 1 gets "list", and the detail
							// screen gets the raw "com" string.
							fragment1info = "";
							fragment2info = jsonObject.getString("list");
							fragment3info = jsonObject.getString("com");

							// The adapter is attached only here, after the page strings are set,
							// because getItem copies them into each fragment's arguments when it
							// builds the page.
							viewPager.setAdapter(adapter);
							viewPager.setOnPageChangeListener(changeListener);
							viewPager.setOffscreenPageLimit(1);
							// Moving to page 1 fires onPageSelected(1), which styles the center
							// button as selected.
							viewPager.setCurrentItem(1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					default:
						break;
					}
				} else {
					WcToast.Shortshow(instance, R.string.net_error);
				}
				CustomProgressDialog.stopProgressDialog();

			}
		});

	}

	/**
	 * 获取9juren店铺信息
	 */
	private void get9jurenInfo() {
		// Handles the response as get775mInfo does, except that page 0 gets "list" and page 1
		// picks its own source.
		CustomProgressDialog.startProgressDialog(instance);
		Datalib.getInstance().Com9juren(username, "9juren", "1", new Handler() {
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
						JSONObject jsonObject = Datalib.GetObjByJson(mtp.msg);
						try {
							JSONObject infoObject = Datalib
									.GetObjByJson(jsonObject.getString("com"));

							NetworkPhotoTask task = NetworkPhotoTask.build();
							task.startDrawId = R.drawable.badnetdefaultimg;
							task.erroDrawId = R.drawable.badnetdefaultimg;
							task.url = infoObject.getString("avatar");
							task.isSetRounded = true;
							head.setImageTask(task);
							head.setTag(infoObject.getString("avatar"));
							name.setText(infoObject.getString("company"));
							shareUrl = infoObject.getString("shareUrl");
							fragment1info = jsonObject.getString("list");
							// Example: a "list775" array of 3 items makes page 1 show it with
							// source "list775"; an empty array falls back to "recommend". The
							// source string tells FragmentShopSecond which list it holds.
							if(Datalib.GetArrByJson(jsonObject.getString("list775")).length()>0){//为0的话 不是775内容  
								fragment2info = jsonObject.getString("list775");
								source = "list775";
							}else {
								fragment2info = jsonObject.getString("recommend");
								source = "recommend";
							}
							fragment3info = jsonObject.getString("com");
							// No setCurrentItem here, so the pager stays on page 0.
							viewPager.setAdapter(adapter);
							viewPager.setOnPageChangeListener(changeListener);
							viewPager.setOffscreenPageLimit(1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					default:
						break;
					}
				} else {
					WcToast.Shortshow(instance, R.string.net_error);
				}
				CustomProgressDialog.stopProgressDialog();

			}
		});

	}

	// 页面变化时，设置背景图
	private void setSelectedTitle(int position) {
		// Every selected entry is reset to the normal style and text color before the new one is
		// marked. Example: selectList {0,1} with position 1 becomes {1,1} after the loop, then
		// {1,0}, with button 1 pressed and its text white.
		for (int i = 0; i < this.selectList.length; i++) {
			if (this.selectList[i] == 0) {
				this.selectList[i] = 1;
				this.button_list[i]
						.setBackgroundResource(this.button_normal[i]);
				this.button_list[i].setTextColor(getResources().getColor(
						R.color.titlebar_color));
			}
		}
		this.selectList[position] = 0;
		this.button_list[position]
				.setBackgroundResource(this.button_pressed[position]);
		this.button_list[position].setTextColor(getResources().getColor(
				R.color.white));

		// selectID lets the button listener skip clicks on the page that is already shown.
		this.selectID = position;
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		// 设置两个按钮的监听状态
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_left:
				if (selectID != 0) {
					// setCurrentItem also fires onPageSelected, which calls setSelectedTitle again
					// with the same position; the second call leaves the state unchanged.
					setSelectedTitle(0);
					viewPager.setCurrentItem(0);
				}
				break;
			case R.id.button_center:
				if (selectID != 1) {
					setSelectedTitle(1);
					viewPager.setCurrentItem(1);
				}
				break;
			}
		}
	};

	//第二页数据来源：list775 或 recommend
	private String source = "";
	private FragmentPagerAdapter adapter = new FragmentPagerAdapter(
			getSupportFragmentManager()) {

		@Override
		public int getCount() {

			// There are two pages even in 775m mode, where page 0 can only be reached by a swipe
			// and is then bounced back.
			return selectList.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Both fragments receive the shop id as "Info", their JSON list as "Info2" and the
			// shop kind as "type", and page 1 also gets "source". Any other position returns null.
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = new FragmentShopFirst();
				Bundle bundle0 = new Bundle();
				bundle0.putString("Info", username);
				bundle0.putString("Info2", fragment1info);
				bundle0.putString("type", type);
				fragment.setArguments(bundle0);
				break;
			case 1:
				fragment = new FragmentShopSecond();
				Bundle bundle1 = new Bundle();
				bundle1.putString("Info", username);
				bundle1.putString("Info2", fragment2info);
				bundle1.putString("type", type);
				bundle1.putString("source", source);
				fragment.setArguments(bundle1);
				break;
			}

			return fragment;
		}

	};

	// 页面变化时，设置标题
	private ViewPager.SimpleOnPageChangeListener changeListener = new ViewPager.SimpleOnPageChangeListener() {
		public void onPageSelected(int position) {
			// In 775 mode page 0 is hidden, so a swipe to it goes back to page 1.
			if (position == 0 && type.equals("775m")) {
				// This call fires onPageSelected(1), which then styles the buttons.
				viewPager.setCurrentItem(1);
				return;
			}
			setSelectedTitle(position);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.share://友盟分享

			// 参数1为图片网址,参数2为标题,参数3为内容,参数4为分享链接. Before the shop has
			// loaded, or when it failed, the image url is "", as the other screens share.
			setShareContent(head.getTag() == null ? "" : head.getTag().toString(), name.getText()
					.toString(), "家具专搜店铺分享", shareUrl);
			// Only these four platforms appear in the share panel, although a Sina SSO handler is
			// also registered.
			mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,// 微信
					SHARE_MEDIA.WEIXIN_CIRCLE,// 微信朋友圈
					SHARE_MEDIA.QQ,// QQ
					SHARE_MEDIA.QZONE// QQ空间
					);
			mController.openShare(instance, false);

			break;
		case R.id.button_right://店铺跳转

			// Passes the shop id and the "com" JSON, which ShopInfoActivity reads back as its
			// "Info" and "Info2" extras. Before a successful load, fragment3info is still "".
			WcIntent.startActivityForResult(instance, ShopInfoActivity.class,
					username, fragment3info);

			break;
		}
	}

	// //////////////////// 友盟分享配置的内容 //////////////////////////////////////////////////

	/**
	 * 配置分享平台参数</br>
	 */
	private void configPlatforms() {
		// 添加新浪SSO授权
		mController.getConfig().setSsoHandler(new SinaSsoHandler());


		// 添加QQ、QZone平台
		addQQQZonePlatform();

		// 添加微信、微信朋友圈平台
		addWXPlatform();
	}

	/**
	 * @功能描述 : 添加QQ、QZone平台支持
	 */
	private void addQQQZonePlatform() {
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		// 添加QQ支持, 并且设置QQ分享内容的target url
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(instance, appId, appKey);

		// Uses whatever shareUrl holds when onCreate calls this; setShareContent sets the QQ
		// target URL again for each share.
		qqSsoHandler.setTargetUrl(shareUrl);

		qqSsoHandler.addToSocialSDK();
		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(instance, appId,
				appKey);
		qZoneSsoHandler.addToSocialSDK();
	}

	/**
	 * @功能描述 : 添加微信平台分享
	 */
	private void addWXPlatform() {

		// 注意：在微信授权的时候，必须传递appSecret
		String appId = "YOUR_WX_APP_ID";
		String appSecret = "YOUR_WX_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(instance, appId, appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(instance, appId,
				appSecret);
		// This flag makes the second handler, built with the same credentials, serve the WeChat
		// circle while the first serves friend chats.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	/**
	 * 配置分项平台分享内容 参数说明 : head : 图片地址 . title : 要分享标题 .
	 * content : 要分享的文字概述 . targetUrl : 用户点击该分享时跳转到的目标地址
	 */
	private void setShareContent(String head, String title, String content,
			String targetUrl) {
		// 设置新浪SSO handler
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// The Sina and QZone handlers are registered again on each share, as configPlatforms did
		// at start.
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(instance,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();

		// The text uses the shareUrl field rather than targetUrl; onClick passes the same value
		// for both.
		String shareContent="家具专搜分享店铺。" + shareUrl;
		mController.setShareContent(shareContent);

		// One image object built from the head URL is shared by all four content objects.
		UMImage urlImage = new UMImage(instance, head);

		// 设置微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// 设置分享文字
		weixinContent.setShareContent(shareContent);
		// 设置title
		weixinContent.setTitle(title);
		// 设置分享内容跳转URL
		weixinContent.setTargetUrl(targetUrl);
		// 设置分享图片
		weixinContent.setShareMedia(urlImage);
		// Each of the four content objects carries the same text, title, link and image in its own
		// platform's type, and each is handed to the controller in turn.
		mController.setShareMedia(weixinContent);

		// 设置微信朋友圈分享内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(shareContent);
		// 设置朋友圈title
		circleMedia.setTitle(title);
		circleMedia.setShareMedia(urlImage);
		// 设置朋友圈分享的内容跳转url
		circleMedia.setTargetUrl(targetUrl);
		mController.setShareMedia(circleMedia);

		// QQ空间分享新闻

		QZoneShareContent qzone = new QZoneShareContent();
		// 设置分享文字
		qzone.setShareContent(shareContent);
		// 设置点击消息的跳转URL
		qzone.setTargetUrl(targetUrl);
		// 设置分享内容的标题
		qzone.setTitle(title);
		// 设置分享图片
		qzone.setShareMedia(urlImage);
		mController.setShareMedia(qzone);

		// QQ好友
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setTitle(title);
		qqShareContent.setShareContent(shareContent);
		qqShareContent.setShareMedia(urlImage);
		qqShareContent.setTargetUrl(targetUrl);
		mController.setShareMedia(qqShareContent);
	}
}
