/*
 * Shows one supply listing's details in a pager of two or three tabs, with action buttons that
 * change with who is viewing it. onCreate reads the intent extras and chooses the request source,
 * then initLayout wires the tab buttons and the action buttons for the "others", "self" or any
 * other viewer type and ends by calling initOthersData. That method sends the details request, and
 * its Handler stores the reply and contact fields in shared fields. Only then does it attach the
 * pager adapter, so each fragment is built from the filled strJson. Tab taps and page swipes both
 * go through setSelectedTitle, which keeps selectlist, selectID and the button styles in step, and
 * the share button builds per-platform content from the fetched title, thumb and link.
 */
package com.belnotec.supplyAndbuy;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.belnotec.activity.BelnoTecApplication;
import com.belnotec.activity.R;
import com.belnotec.activity.RegisterLoginActivity;
import com.belnotec.base.BaseActivity;
import com.belnotec.publish.SellerActivity;
import com.belnotec.tools.CustomProgressDialog;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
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

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import org.json.JSONObject;

public class SupplyInfoActivity extends BaseActivity implements OnClickListener{
	private Activity instance;
	/**
	 * Static, so every instance of this activity shares it and it holds the pager from whichever
	 * instance last ran initLayout.
	 */
	public static ViewPager viewPager;
	private Button button_left ;
	private Button button_center ;
	private Button button_right ;
	private Button button1;
	private Button button2;
	private Button button3;
	/**
	 * type chooses which button set initLayout wires, and itemid is the listing id sent to the
	 * details request and to the edit screen; strJson, mobile and susername stay empty until the
	 * details reply fills them.
	 */
	private String type = "" , itemid = "" , strJson = "" , elseInfo = "" ,mobile = "" ,juren = "" , source = "" ,susername = "";//juren非空时来源为9juren，否则为sell
	private int [] selectlist;
	private Button[] button_list;
	/**
	 * Indexed in parallel with button_list and selectlist; initLayout swaps both arrays to two
	 * entries when the right tab is hidden, so the center button takes the right-edge shapes.
	 */
	private int [] button_pressed = {R.drawable.button_circle_supplyinfoleft_pressedstyle,R.drawable.button_circle_supplyinfocenter_pressedstyle,R.drawable.button_circle_supplyinforight_pressedstyle};
	private int [] button_normal = {R.drawable.button_circle_supplyinfoleft_normalstyle,R.drawable.button_circle_supplyinfocenter_normalstyle,R.drawable.button_circle_supplyinforight_normalstyle};
	/**
	 * Index of the current tab, starting at 0 to match the leading 0 in selectlist.
	 */
	private int selectID = 0;
	/**
	 * One social service, given its platform handlers by configPlatforms at creation and its
	 * content again on each share tap.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private SHARE_MEDIA mPlatform = SHARE_MEDIA.SINA;
	private String shareUrl = "" ,thumb = "" ,title ="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supplyinfo);
		instance = this;
		Intent intent = getIntent();
		type = intent.getStringExtra("Info"); 	
		itemid = intent.getStringExtra("Info2");
		elseInfo = intent.getStringExtra("elseInfo");
		juren = intent.getStringExtra("type"); 
		if(Decidenull.decidenotnull(juren)){
			this.source = "9juren";
		}else{
			this.source = "sell";
		}
		// initLayout also starts the network request through initOthersData, so the share
		// platforms are configured while that request is pending.
		initLayout();
		configPlatforms();
	}
	
	private void initLayout(){
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);
		button_left = (Button) findViewById(R.id.button_left);
		button_center = (Button) findViewById(R.id.button_center);
		button_right = (Button) findViewById(R.id.button_right);
		viewPager = (ViewPager) findViewById(R.id.activity_supplyinfo_viewpager);
		// 0 marks the selected tab and 1 the others. Its length is also the page count: two when
		// button_right is hidden.
		selectlist = new int []{0,1,1};
		button_list = new Button[]{button_left,button_center,button_right};
		for(int i=0;i<button_list.length;i++){
			button_list[i].setOnClickListener(listener);
		}
		button1 =(Button) findViewById(R.id.button1);
		button2 =(Button) findViewById(R.id.button2);
		button3 =(Button) findViewById(R.id.button3);
		// For the "others" viewer, button1 opens EntrustActivity with the listing id and "company
		// title" read from strJson; getString throws unless the parsed reply holds both keys, and
		// the exception is only printed, so no screen opens.
		if(type.equals("others")){
			button1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						JSONObject jsonObject = Datalib.GetObjByJson(strJson);
						String title = jsonObject.getString("title");
						String company = jsonObject.getString("company");
						Intent intent = new Intent(instance , EntrustActivity.class);
						intent.putExtra("Info","sell");
						intent.putExtra("Info2",itemid);
						intent.putExtra("Index",company+" "+title);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// With elseInfo present the layout drops to two tabs: the right tab is hidden,
			// selectlist shrinks so the adapter reports two pages, and button2 and button3 become
			// call and chat buttons.
			if(Decidenull.decidenotnull(elseInfo)){
				button_right.setVisibility(View.GONE);
				selectlist = new int []{0,1};
				button_center.setBackgroundResource(R.drawable.button_circle_supplyinforight_normalstyle);
				button_pressed = new int []{R.drawable.button_circle_supplyinfoleft_pressedstyle,R.drawable.button_circle_supplyinforight_pressedstyle};
				button_normal = new int []{R.drawable.button_circle_supplyinfoleft_normalstyle,R.drawable.button_circle_supplyinforight_normalstyle};
				button2.setBackgroundResource(R.drawable.circle_layout_onclick_redtowhite);
				button2.setText("拨打电话");
				// If the color state list cannot be built, the exception is swallowed and button2
				// keeps its default text color.
				XmlResourceParser xrp = getResources().getXml(R.color.text_color_whitetored);
				try { 
			        ColorStateList csl =ColorStateList.createFromXml(getResources(), xrp);
			        button2.setTextColor(csl); 
			    } catch (Exception e) { 
			    } 
					button2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// mobile is filled only by the details reply, so the number dialed is
						// whatever the last successful reply held.
						WcIntent.startCallActivity(instance,mobile);
					}
				});
					button3.setVisibility(View.VISIBLE);
					button3.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Chat opens only when a user is logged in, the chat service is marked
							// initialised, the seller's username is known and differs from the
							// viewer's; each failed check shows its own toast, and a missing login
							// also opens RegisterLoginActivity.
							String username = getShared().getString("username","");
							if(Decidenull.decidenotnull(username)){//自己登陆了
								if(BelnoTecApplication.isInit){//连接了融云
									if(Decidenull.decidenotnull(susername)){
										if(!username.equals(susername)){
											 // The seller's username serves as both the
											 // conversation target id and its title.
											 RongIM.getInstance().startConversation(instance, Conversation.ConversationType.PRIVATE,susername,susername);											
										}else{
											WcToast.Longshow(instance, "不可以跟自己聊天哦你造吗？");
										}
									}else{
										WcToast.Longshow(instance, "获取聊天ID失败");
									}
								}else{
									WcToast.Longshow(instance, "聊天服务注册失败，请重启后再试");
								}
							}else{
								WcToast.Shortshow(instance, "请先登陆");
								WcIntent.startActivity(instance, RegisterLoginActivity.class);
							}
							
						}
					});
			}else{
				// Without elseInfo, button2 opens ShopActivity for a result, passing the seller's
				// mobile and a fixed string.
				button2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						WcIntent.startActivityForResult(instance,ShopActivity.class,mobile,"775m");
					}
				});
			}
		}else if(type.equals("self")){
			button1.setText("继续发布");
			button1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(instance , SellerActivity.class);
					// With FLAG_ACTIVITY_CLEAR_TOP, a SellerActivity already in the task is
					// brought forward with the activities above it removed; finish then also
					// closes this screen.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			});
			button2.setText("点击修改");
			button2.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View arg0) {
					WcIntent.startActivity(instance, SellerActivity.class,itemid);
					finish();
				}
			});
		}else{
			button1.setText("点击修改");
			button1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					WcIntent.startActivity(instance, SellerActivity.class,itemid);
					finish();
				}
			});
			button2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					WcIntent.startActivityForResult(instance,ShopActivity.class,mobile,"775m");
				}
			});
		}
		// Called last so that the reply handler, which may replace button1's listener, runs after
		// every listener above is set.
		initOthersData();
	}

	private void initOthersData(){
		// Empty when no one is logged in, and sent to the details request as-is.
		String myusername = getShared().getString("username", "");
		// Created on the main thread from onCreate, so handleMessage runs on the UI thread and may
		// update views directly.
		final Handler handler = new Handler(){   
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                MsgTip mtp = (MsgTip)msg.obj;
                // Code 0 means the request failed; otherwise flag 0 carries a server message to
                // show and flag 1 carries the details JSON.
                if(mtp.code!=0){
                	switch(mtp.flag){
                	case 0:
                		WcToast.Longshow(instance, mtp.msg);
					break;
                	case 1:
                		try{
                			JSONObject jsonObject = Datalib.GetObjByJson(mtp.msg);
                			susername = jsonObject.getString("username");
                			mobile = jsonObject.getString("mobile");
                			thumb = jsonObject.getString("thumb");
                			title = jsonObject.getString("title");
                			shareUrl = jsonObject.getString("shareUrl");
                			// A logged-in owner opening their own listing through the "others"
                			// path gets button1 switched to edit once the seller name matches.
                			if(type.equals("others")){
                				String username = getShared().getString("username","");
                    			if(Decidenull.decidenotnull(username)&&(susername.equals(username))){
                    				button1.setText("点击修改");
                    				button1.setOnClickListener(new OnClickListener() {
        								@Override
        								public void onClick(View arg0) {
        									WcIntent.startActivity(instance, SellerActivity.class,itemid);
        									finish();
        								}
        							});
                    			}
                			}
        				// Set before the adapter is attached, so every fragment built by getItem
        				// receives the reply; on any error the pager keeps no adapter and stays
        				// empty.
        				strJson = mtp.msg;
        				viewPager.setAdapter(adapter);		
        				viewPager.setOnPageChangeListener(changeListener);
        				// A limit of 2 keeps every page (two or three) alive, so switching tabs
        				// does not rebuild them.
        				viewPager.setOffscreenPageLimit(2);
                		}catch(Exception e){
                			e.printStackTrace();
                		}
                	break;
                	default:
                	break;
                	}
                }else{
                	WcToast.Shortshow(instance, R.string.net_error);
                }
                // Runs after every branch, closing the dialog opened before the request.
                CustomProgressDialog.stopProgressDialog();

            }  
        };  
		// The handler closes this dialog when the reply arrives.
		CustomProgressDialog.startProgressDialog(instance);
		Datalib.getInstance().Details(instance,myusername, itemid , source , handler);
	
	}
	/**
	 * A tap on the tab already selected does nothing; otherwise the style is updated first, and
	 * the resulting onPageSelected call repeats setSelectedTitle with the same index, leaving the
	 * same state.
	 */
	private OnClickListener listener = new OnClickListener() {
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.button_left :
				if(selectID!=0){
					setSelectedTitle(0);
					viewPager.setCurrentItem(0);
				}
				break;
			case R.id.button_center :
				if(selectID!=1){
					setSelectedTitle(1);
					viewPager.setCurrentItem(1);
				}
				break;
			case R.id.button_right :
				if(selectID!=2){
					setSelectedTitle(2);
					viewPager.setCurrentItem(2);
				}
				break;
			}
		}
	};
	/**
	 * Resets whichever entry is marked 0 to its normal shape and title-bar text color, then marks
	 * position. Example: tab 0 selected, center tapped, so entry 0 gets the normal left shape,
	 * entry 1 the pressed shape with white text, and selectID becomes 1. position must be below
	 * selectlist.length.
	 */
	private void setSelectedTitle(int position) {
		for(int i=0;i<selectlist.length;i++){
			if(selectlist[i]==0){
				selectlist[i]=1;
				button_list[i].setBackgroundResource(button_normal[i]);
				button_list[i].setTextColor(getResources().getColor(R.color.titlebar_color));
			}
		}
		selectlist[position]=0;
		button_list[position].setBackgroundResource(button_pressed[position]);
		button_list[position].setTextColor(getResources().getColor(R.color.white));
		selectID = position;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.share:
			// thumb, title and shareUrl come from the details reply and are still empty strings if
			// it has not arrived; the share panel is limited to four platforms.
			setShareContent(thumb, title, "家具专搜分享供应", shareUrl);
			mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
			mController.openShare(instance, false);
			break;
		default:
			break;
		}
	}
	/**
	 * Registers Sina, QQ, QZone and the two WeChat handlers with mController once, at creation.
	 */
	private void configPlatforms() {
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		addQQQZonePlatform();
		addWXPlatform();
	}

	private void addQQQZonePlatform() {
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(instance, appId,appKey);
		qqSsoHandler.setTargetUrl(shareUrl);
		qqSsoHandler.addToSocialSDK();
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(instance, appId, appKey);
		qZoneSsoHandler.addToSocialSDK();
	}

	private void addWXPlatform() {
		String appId = "YOUR_WX_APP_ID";
		String appSecret = "YOUR_WX_APP_SECRET";
		UMWXHandler wxHandler = new UMWXHandler(instance, appId, appSecret);
		wxHandler.addToSocialSDK();
		UMWXHandler wxCircleHandler = new UMWXHandler(instance, appId, appSecret);
		// A second WeChat handler with setToCircle(true) registers the moments target apart from
		// chat sharing.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}
	/**
	 * Gives each of WeChat, moments, QZone and QQ the same text, title, link and image,
	 * registering each with mController; the text joins a fixed phrase with the shareUrl field.
	 */
	private void setShareContent(String head, String title, String content,
			String targetUrl) {
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(instance, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();
		String shareContent = "家具专搜分享供应。"+shareUrl;
		
		mController.setShareContent(shareContent);
	
		// head is the thumb value from the reply, used as the shared image.
		UMImage urlImage = new UMImage(instance, head);
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(shareContent);
		weixinContent.setTitle(title);
		weixinContent.setTargetUrl(targetUrl);
		weixinContent.setShareMedia(urlImage);
		mController.setShareMedia(weixinContent);

		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(shareContent);
		circleMedia.setTitle(title);
		circleMedia.setShareMedia(urlImage);
		circleMedia.setTargetUrl(targetUrl);
		mController.setShareMedia(circleMedia);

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
	
	/**
	 * Attached only after a successful reply; position 0 gets the JSON, juren and itemid, position
	 * 1 the JSON alone, and position 2 the JSON and juren.
	 */
	private FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

		@Override
		public int getCount() {
			// selectlist is fixed by initLayout before the adapter is attached, so the count is 3,
			// or 2 when the right tab is hidden.
			return selectlist.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = new FragmentSupplyLeft();
				Bundle bundle = new Bundle();
				bundle.putString("info", strJson);
				bundle.putString("type", juren);
				bundle.putString("itemid", itemid);
				fragment.setArguments(bundle);
				break;
			case 1:
				fragment = new FragmentSupplyCenter();
				Bundle bundle2 = new Bundle();
				bundle2.putString("info", strJson);
				fragment.setArguments(bundle2);
				break;
			case 2:
				fragment = new FragmentSupplyRight();
				Bundle bundle3 = new Bundle();
				bundle3.putString("info", strJson);
				bundle3.putString("type", juren);
				fragment.setArguments(bundle3);
				break;
			default:
				break;
			}
			return fragment;
		}
	};
	/**
	 * Keeps the tab buttons in step when the user swipes between pages.
	 */
	private ViewPager.SimpleOnPageChangeListener changeListener = new ViewPager.SimpleOnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			setSelectedTitle(position);
		}
	};

}
