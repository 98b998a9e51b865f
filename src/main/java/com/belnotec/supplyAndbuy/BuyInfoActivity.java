/*
 * Shows one buy request fetched from the server and offers actions that depend on the viewer's
 * role. onCreate reads a role string from extra "Info" and the item id from extra "Info2".
 * initLayout wires the two bottom buttons by role and then starts the details request. When the
 * reply arrives, the Handler callback fills the text views, the poster's card button, the
 * favourite button and up to three thumbnails. That same callback stores susername, shareUrl and
 * thumb, which the notify and share actions read later, so using them before the reply arrives
 * sends empty strings.
 */
package com.belnotec.supplyAndbuy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnotec.activity.R;
import com.belnotec.activity.RegisterLoginActivity;
import com.belnotec.base.BaseActivity;
import com.belnotec.publish.BuyerActivity;
import com.belnotec.tools.CustomProgressDialog;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.DensityUtil;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcIntent;
import com.belnotec.tools.WcToast;
import com.belnotec.widget.ColorTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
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

import java.util.ArrayList;

import org.json.JSONObject;

// 求购详情
public class BuyInfoActivity extends BaseActivity implements OnClickListener {

	private Activity instance;

	private TextView text1;
	private ColorTextView text2;
	private ColorTextView text3;
	private ColorTextView text4;
	private TextView time;
	private TextView text5;
	/**
	 * Buy request id from extra "Info2"; sent with every server call here and forwarded to the
	 * quote, edit and quotation screens.
	 */
	private String itemid = "";
	private Button button1;
	private Button button2;
	private LinearLayout image_layout;

	/**
	 * Role selector from extra "Info". "others" wires quote and notify, "self" wires two
	 * BuyerActivity launches, and any other value wires edit and check-quotations; initLayout
	 * calls equals on it, so it must be non-null.
	 */
	private String type = "";

	private ImageButton vcard;
	private Button shoucang;

	private ImageView vcard_xuxian;
	private ImageView shoucang_xuxian;

	/**
	 * Poster's username from the details reply; it stays empty until that reply succeeds, and it
	 * drives the card button, the owner check and the DoNotification request.
	 */
	private String susername = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buyinfo);
		// Kept as the Context for the anonymous listeners and handlers below, where "this" would
		// mean the inner class.
		instance = this;
		Intent intent = getIntent();
		type = intent.getStringExtra("Info");
		itemid = intent.getStringExtra("Info2");
		// initLayout ends by calling initData, which starts the network request, so every view
		// must be found before it; the share handlers are registered afterwards.
		initLayout();
		configPlatforms();
	}

	
	private void initLayout() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);
		vcard = (ImageButton) findViewById(R.id.vcard);
		shoucang = (Button) findViewById(R.id.shoucang);

		vcard_xuxian = (ImageView) findViewById(R.id.vcard_xuxian);
		shoucang_xuxian = (ImageView) findViewById(R.id.shoucang_xuxian);

		image_layout = (LinearLayout) findViewById(R.id.image_layout);
		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);
		// These role-based bindings are provisional: for "others", the details reply replaces both
		// listeners when the poster turns out to be the logged-in user.
		if (type.equals("others")) {
			button1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					WcIntent.startActivity(instance, QuoteActivity.class,
							itemid);
				}
			});
			button2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					DoNotification();

				}
			});
		} else if (type.equals("self")) {
			// Both buttons open BuyerActivity and close this screen; button1 passes no id while
			// button2 passes itemid.
			button1.setText("继续发布");
			button1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					WcIntent.startActivity(instance, BuyerActivity.class);
					finish();
				}
			});
			button2.setText("点击修改");
			button2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					WcIntent.startActivity(instance, BuyerActivity.class,
							itemid);
					finish();
				}
			});

		} else {
			// Fallback for any other role value; the owner override in initData installs the same
			// two actions, so keep both copies in step.
			button1.setText("点击修改");
			button1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					WcIntent.startActivity(instance, BuyerActivity.class,
							itemid);
					finish();
				}
			});
			button2.setText("查看报价");
			button2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(instance,
							CheckQuotationActivity.class);
					// These extras match the ones the owner override in initData sends to
					// CheckQuotationActivity.
					intent.putExtra("Type", 1);
					intent.putExtra("Info", itemid);
					startActivity(intent);
				}
			});
		}
		text1 = (TextView) findViewById(R.id.text1);
		time = (TextView) findViewById(R.id.time);
		text2 = (ColorTextView) findViewById(R.id.text2);
		text3 = (ColorTextView) findViewById(R.id.text3);
		text4 = (ColorTextView) findViewById(R.id.text4);
		text5 = (TextView) findViewById(R.id.text5);
		initData();
	}

	/**
	 * 获取求购详情
	 */
	private void initData() {
		// The stored login name is empty when nobody is logged in, and it is still sent with the
		// details request.
		String username = getShared().getString("username", "");
		// The dialog is stopped at the end of handleMessage on both the success and the
		// network-error path.
		CustomProgressDialog.startProgressDialog(instance);
		Datalib.getInstance().Details(instance,username, itemid, "buy",new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				MsgTip mtp = (MsgTip) msg.obj;
				// Code 0 means the request failed and shows net_error. Otherwise flag 0 shows the
				// server message, flag 1 carries the JSON details in mtp.msg, and any other flag
				// only stops the dialog.
				if (mtp.code != 0) {
					switch (mtp.flag) {
					case 0:
						WcToast.Longshow(instance, mtp.msg);
						break;
					case 1:
						try {
							JSONObject json = Datalib.GetObjByJson(mtp.msg);
							susername = json.getString("username");
							// The card button opens CardActivity for the poster; with an empty
							// poster name the button and its divider are hidden instead.
							if (Decidenull.decidenotnull(susername)) {
								vcard.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										WcIntent.startActivity(instance,
												CardActivity.class, susername);
									}
								});
							} else {
								vcard.setVisibility(View.GONE);
								vcard_xuxian.setVisibility(View.GONE);
							}

							String isFavorite = json.getString("isFavorite");
							// parseInt throws on a non-numeric value, and the outer catch then
							// skips every field below. A value of 1 only changes the label and
							// leaves the button without a listener.
							if (Integer.parseInt(isFavorite) == 1) {
								shoucang.setText("已收藏");
							} else {
								shoucang.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										addfavorite();
									}
								});
							}
							// Owner override: viewing as "others" while logged in as the poster
							// switches both buttons to edit and check-quotations, matching the
							// fallback branch of initLayout.
							if (type.equals("others")) {
								String username = getShared().getString("username", "");
								if (Decidenull.decidenotnull(username)
										&& susername.equals(username)) {
									button1.setText("点击修改");
									button1.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View arg0) {
											WcIntent.startActivity(instance,
													BuyerActivity.class, itemid);
											finish();
										}
									});
									button2.setText("查看报价");
									button2.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View arg0) {
											Intent intent = new Intent(
													instance,
													CheckQuotationActivity.class);
											intent.putExtra("Type", 1);
											intent.putExtra("Info", itemid);
											startActivity(intent);
										}
									});
								}
							}

							text1.setText(json.getString("title"));
							text2.setMidColor("采购数量：", json.getString("amount"),
									"", 0, 0, 0);
							text3.setMidColor("交易状态：", json.getString("payStatus"),
									"", 0, 0, 0);
							text4.setMidColor("有  效  期：", json.getString("totime"),
									"", 0, 0, 0);
							time.setText(json.getString("adddate"));
							text5.setText("详情：" + json.getString("note"));
							// Saved for the share button in onClick; thumb below doubles as the
							// share image.
							shareUrl = json.getString("shareUrl");
							ArrayList<String> imagelist = new ArrayList<String>();
							// A missing key throws JSONException here. For example, if "thumb"
							// exists but "thumb1" does not, only one image is listed, "thumb2" is
							// never checked, and rendering still continues.
							try {
								thumb = json.getString("thumb");
								if (Decidenull.decidenotnull(json
										.getString("thumb"))) {
									imagelist.add(json.getString("thumb"));
								}
								if (Decidenull.decidenotnull(json
										.getString("thumb1"))) {
									imagelist.add(json.getString("thumb1"));
								}
								if (Decidenull.decidenotnull(json
										.getString("thumb2"))) {
									imagelist.add(json.getString("thumb2"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							LinearLayout first_row = new LinearLayout(instance);
							first_row.setOrientation(LinearLayout.HORIZONTAL);
							// Cell height is a third of getTH(1) minus 40dp. For example, with
							// getTH(1) returning 1080 and dip2px giving 120, width is 960 and each
							// cell is 320px tall.
							int width = getTH(1)
									- DensityUtil.dip2px(instance, 40);
							// Zero width with weight 1 splits the row equally among the images
							// present, so a single image spans the whole row and two images get
							// half each.
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									0, width / 3, 1f);
							params.setMargins(5, 5, 5, 5);
							DisplayImageOptions options = new DisplayImageOptions.Builder()
									.displayer(new RoundedBitmapDisplayer(20))
									.build();
							// Every image goes into the same single row; the list holds at most
							// three entries.
							for (int i = 0; i < imagelist.size(); i++) {
								// The anonymous listener needs a final copy so each image opens
								// the viewer at its own index.
								final int position = i;
								ImageView image = new ImageView(instance);
								ImageLoader.getInstance().displayImage(
										imagelist.get(i), image, options);
								image.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										// The viewer receives the whole list plus the tapped
										// index, so it can page through all the thumbnails.
										WcIntent.startPicture(instance,
												position, imagelist);
									}
								});
								first_row.addView(image, params);
							}
							// The row is appended without clearing image_layout, so each
							// successful reply adds another row.
							image_layout.addView(first_row);

						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
				} else {
					WcToast.Shortshow(instance, R.string.net_error);
				}
				CustomProgressDialog.stopProgressDialog();
			}

		});
	}
	//收藏求购
	private void addfavorite() {
		// Favouriting needs a login: with an empty name the code shows the login prompt and opens
		// RegisterLoginActivity without sending any request.
		String username = getShared().getString("username", "");
		if (Decidenull.decidenotnull(username)) {
			CustomProgressDialog.startProgressDialog(instance);
			Datalib.getInstance().AddFavorite(instance,username, "buy", itemid,
					new Handler() {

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
									WcToast.Shortshow(instance, mtp.msg);
									// On success only the label changes; the click listener stays
									// attached.
									shoucang.setText("已收藏");
									break;
								}
							} else {
								WcToast.Shortshow(instance, R.string.net_error);
							}
							CustomProgressDialog.stopProgressDialog();
						}

					});
		} else {
			WcToast.Shortshow(instance, getString(R.string.login));
			WcIntent.startActivity(instance, RegisterLoginActivity.class);
		}

	}

	// 推送
	private void DoNotification() {
		String username = getShared().getString("username", "");
		// Same login gate as addfavorite.
		if (Decidenull.decidenotnull(username)) {
			CustomProgressDialog.startProgressDialog(instance);
			// susername is still empty if the details reply has not been handled yet.
			Datalib.getInstance().DoNotification(username, susername, itemid,
					new Handler() {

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
									WcToast.Shortshow(instance, mtp.msg);
									break;
								}
							} else {
								WcToast.Shortshow(instance, R.string.net_error);
							}
							CustomProgressDialog.stopProgressDialog();
						}

					});
		} else {
			WcToast.Shortshow(instance, getString(R.string.login));
			WcIntent.startActivity(instance, RegisterLoginActivity.class);
		}

	}

	// 分享  供求相关
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	private SHARE_MEDIA mPlatform = SHARE_MEDIA.SINA;
	/**
	 * Empty until the details reply; it becomes the share target URL and is appended to the share
	 * text.
	 */
	private String shareUrl="";
	private String thumb="";

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		// The share title is read from the title view at click time, so before the reply it is
		// whatever text the layout holds.
		case R.id.share:
			setShareContent(thumb,
					text1.getText().toString(),
					"家具专搜分享求购",
					shareUrl);
			// The menu is limited to WeChat, WeChat Moments, QQ and QZone, although
			// configPlatforms also registers a Sina SSO handler.
			mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE);
			// 打开分享菜单分享(弹除平面窗口)
			mController.openShare(instance, false);
			break;
		}
	}
	
	/**
	 * @功能描述 : 配置平台所需参数
	 */
	private void configPlatforms() {
		// 添加新浪微博SSO授权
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
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(instance, appId,appKey);
		// This runs from onCreate, before the details reply, so shareUrl still holds its initial
		// empty string; the per-platform contents built in setShareContent carry the target URL
		// used when sharing.
		qqSsoHandler.setTargetUrl(shareUrl);
		qqSsoHandler.addToSocialSDK();

		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(instance,appId, appKey);
		// QZone is registered with the same id and key pair as QQ.
		qZoneSsoHandler.addToSocialSDK();
	}
	
		/**
		 * @功能描述 : 添加微信平台分享
		 */
		private void addWXPlatform() {
			// 添加微信平台
			String appId = "YOUR_WX_APP_ID";
			String appSecret = "YOUR_WX_APP_SECRET";
			UMWXHandler wxHandler = new UMWXHandler(instance, appId, appSecret);
			wxHandler.addToSocialSDK();
			// 支持微信朋友圈
			UMWXHandler wxCircleHandler = new UMWXHandler(instance, appId, appSecret);
			// This second handler, built from the same id and secret, is flagged to post to
			// Moments rather than to a chat.
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();
		}
		
		/**
		 * @param head 分享显示的图片
		 * @param title 分享显示的标题
		 * @param targetUrl 跳转的页面
		 */
		private void setShareContent(String head,String title,String content,String targetUrl){
			// 设置新浪SSO handler
			mController.getConfig().setSsoHandler(new SinaSsoHandler());

			// The Sina and QZone handlers are registered again on every share click, before the
			// content is set.
			QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(instance,"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
			qZoneSsoHandler.addToSocialSDK();
			// The body text appends the shareUrl field, not the targetUrl parameter; onClick
			// passes the same value for both.
			String shareContent = "家具专搜分享求购。"+shareUrl;
			// 设置分享内容
			mController.setShareContent(shareContent);

			// 设置分享图片, 参数2为图片的url地址
			UMImage urlImage = new UMImage(instance, head);

			// 配置微信分享
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.setShareContent(shareContent);
			weixinContent.setTitle(title);
			weixinContent.setTargetUrl(targetUrl);
			weixinContent.setShareMedia(urlImage);
			// Each platform gets its own content object carrying the same text, title, image and
			// target URL, registered in turn on the shared controller.
			mController.setShareMedia(weixinContent);

			// 配置朋友圈分享
			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setShareContent(shareContent);
			circleMedia.setTitle(title);
			circleMedia.setShareMedia(urlImage);
			circleMedia.setTargetUrl(targetUrl);
			mController.setShareMedia(circleMedia);

			// 配置QQ空间分享
			QZoneShareContent qzone = new QZoneShareContent();
			qzone.setShareContent(shareContent);
			qzone.setTargetUrl(targetUrl);
			qzone.setTitle(title);
			qzone.setShareMedia(urlImage);
			mController.setShareMedia(qzone);

			QQShareContent qqShareContent = new QQShareContent();
			qqShareContent.setTitle(title);
			qqShareContent.setShareContent(shareContent);
			qqShareContent.setShareMedia(urlImage);
			qqShareContent.setTargetUrl(targetUrl);
			mController.setShareMedia(qqShareContent);
		}

}
