/*
 * Fragment for the logged-in user's profile page. initLayout first fills the name, credit, avatar
 * and the staff-dependent entry rows from the login JSON cached in shared preferences. The first
 * time the page becomes visible, a delayed task builds the location client and calls initData,
 * which fetches fresh user info, redraws the same views and writes the reply back to preferences.
 * For a user whose staff value is 3, the first load also starts periodic location. Each fix then
 * creates or updates a map point and stores its id as lbsid. The static v and badgeView let the
 * static setBadgeView refresh the unread badge from outside the fragment.
 */
package com.belnotec.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.belnotec.base.BaseFragment;
import com.belnotec.imagesome.ImageViewNetwork;
import com.belnotec.imagesome.NetworkPhotoTask;
import com.belnotec.lbs.SettingGPSActivity;
import com.belnotec.supplyAndbuy.CheckQuotationActivity;
import com.belnotec.supplyAndbuy.ShopActivity;
import com.belnotec.tools.CustomProgressDialog;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.LocationConn;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcIntent;
import com.belnotec.tools.WcToast;
import com.belnotec.vipcenter.AccountActivity;
import com.belnotec.vipcenter.CollectionActivity;
import com.belnotec.vipcenter.DealerRegisterAuditingActivity;
import com.belnotec.vipcenter.DealerRegisterStudyActivity;
import com.belnotec.vipcenter.DealerRegisterWelActivity;
import com.belnotec.vipcenter.InfoCenterActivity;
import com.belnotec.vipcenter.IntegralActivity;
import com.belnotec.vipcenter.MessengerReadingActivity;
import com.belnotec.vipcenter.MyEntrustInfoActivity;
import com.belnotec.vipcenter.ReportActivity;
import com.belnotec.widget.BadgeView;
import com.belnotec.widget.PullToRefreshView;
import com.belnotec.widget.PullToRefreshView.OnFooterRefreshListener;
import com.belnotec.widget.PullToRefreshView.OnHeaderRefreshListener;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第五个
 * */
public class FragmentFifth extends BaseFragment implements OnClickListener, OnHeaderRefreshListener, OnFooterRefreshListener {
	/**是否显示*/
	public static boolean isVisible = false;
	/**
	 * Reassigned on every setBadgeView call; the layout3 click handler uses it directly, relying
	 * on initLayout's setBadgeView call having set it.
	 */
	private static BadgeView badgeView;
	/**
	 * This is static because the static setBadgeView reads it. setBadgeView does nothing until
	 * onCreateView has inflated this view.
	 */
	public static View v;
	/**
	 * Context captured in onCreateView for intents, toasts, dialogs and the location client; it is
	 * null until the view has been created.
	 */
	public Activity instance;
	/**
	 * Gates the delayed client creation and first initData to the first visible hint after a view
	 * is built; onDestroyView sets it back to true so a rebuilt view loads again.
	 */
	private boolean isFirstIn = true;
	/**
	 * Lets the location client be started at most once per fragment instance, on the first load
	 * that reports staff 3; onDestroyView does not reset it.
	 */
	private boolean isFirstGet = true;
	public TextView truename;
	public TextView visitor;
	/**
	 * Both come from the latest user JSON and are handed to IntegralActivity on the currency
	 * click; money is only set by initData, so it is empty until a server load succeeds.
	 */
	private String credit = "";
	private String money = "";
	/**
	 * Holds the most recent UserInfo reply.
	 */
	private MsgTip mtp = null;
	private PullToRefreshView forthfragment_pull_refresh_listview;
	private ImageViewNetwork head;
	private ProgressBar progress;
	private RelativeLayout layout5;
	private View layout5_view;
	private RelativeLayout layout4;
    // 定位相关
	private LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	/**
	 * Coordinate type and location mode, applied to the client options in InitLocation.
	 */
	private String tempcoor="gcj02";
	private LocationMode tempMode = LocationMode.Hight_Accuracy;
	/**
	 * Both are overwritten on each location fix and read by CreateInfo, UpdateInfo and
	 * SendStaffInfo; they stay 0.0 until the first fix.
	 */
	private double longitude = 0.0;// 经度
	private double latitude = 0.0;// 纬度
	/**lbs账号ID*/
	private String mapID="";
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view goes into the static v, which setBadgeView also reads, and instance is
		// set before initLayout so the click handlers it installs have a context.
		v=inflater.inflate(R.layout.fragment_fifth, container, false);
		instance=getActivity();
		initLayout();
		return v;
	}
	
	/**
	 * Description:initData请求一次个人信息的数据
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The hint can arrive before onCreateView; setBadgeView tolerates that because it returns
		// while v is null.
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			isVisible = true;
			// The unread count is re-read from preferences each time the page is shown, so a count
			// stored elsewhere appears on the next visit.
			setBadgeView(getShared().getInt("infocenter_newmsg", 0));
			if(isFirstIn)
			{
				// The location client and its listener are only built inside this delayed task, so
				// mLocationClient stays null until 200 ms after the first time the page is shown.
				// initData also runs on pull-to-refresh and from HomepageActivity.setFifthData.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mLocationClient = new LocationClient(instance); // 声明LocationClient类
						mMyLocationListener = new MyLocationListener();
						mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
						initData();
					}
				}, 200);
				
				// Cleared immediately rather than inside the runnable, so a second visible hint
				// during the 200 ms delay does not schedule another client.
				isFirstIn=false;
			}	
		} else {
			isVisible = false;
		}
	}

	/**Description:setBadgeView显示消息数量*/
	public static void setBadgeView(int infocenter_newmsg) {
		// The badge is looked up on every call, so it follows the current v after the view is
		// inflated again. Before the first inflate there is none; initLayout shows the count.
		if (v == null)
			return;
		badgeView = (BadgeView) v.findViewById(R.id.badgeView);
		// Zero hides the badge; any other value is shown as text, e.g. 3 becomes "3".
		if (infocenter_newmsg != 0) {
			badgeView.setText("" + infocenter_newmsg);
			badgeView.setVisibility(View.VISIBLE);
		} else {
			badgeView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Description:initLayout页面布局初始化
	 */
	private void initLayout() {
		// Draws the initial badge; the remaining setup is click wiring plus a render of the cached
		// login JSON.
		setBadgeView(getShared().getInt("infocenter_newmsg", 0));
		progress = (ProgressBar) v.findViewById(R.id.progress);
		forthfragment_pull_refresh_listview = (PullToRefreshView) v
				.findViewById(R.id.forthfragment_pull_refresh_listview);
		forthfragment_pull_refresh_listview
				.setOnHeaderRefreshListener(this);
		forthfragment_pull_refresh_listview
				.setOnFooterRefreshListener(this);
		// Load-more is switched off; onFooterRefresh only closes the footer.
		forthfragment_pull_refresh_listview
				.setEnablePullLoadMoreDataStatus(false);

		v.findViewById(R.id.title).setOnClickListener(this);
		v.findViewById(R.id.currency).setOnClickListener(this); 
		v.findViewById(R.id.tomydetail).setOnClickListener(this); 
		v.findViewById(R.id.block1).setOnClickListener(this); 
		v.findViewById(R.id.block2).setOnClickListener(this); 
		v.findViewById(R.id.block3).setOnClickListener(this); 
		v.findViewById(R.id.layout1).setOnClickListener(this);
		v.findViewById(R.id.layout2).setOnClickListener(this);
		v.findViewById(R.id.layout3).setOnClickListener(this);
		layout5_view=v.findViewById(R.id.layout5_view);
		layout4=(RelativeLayout) v.findViewById(R.id.layout4);
		layout5 = (RelativeLayout) v.findViewById(R.id.layout5);
		layout5.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WcIntent.startActivity(instance,
						MessengerReadingActivity.class);
			}
		});
		v.findViewById(R.id.layout6).setOnClickListener(this);
		v.findViewById(R.id.layout7).setOnClickListener(this);
		v.findViewById(R.id.layout8).setOnClickListener(this);
		v.findViewById(R.id.layout9).setOnClickListener(this);
		v.findViewById(R.id.layout10).setOnClickListener(this);
		v.findViewById(R.id.layout11).setOnClickListener(this);

		truename = (TextView) v.findViewById(R.id.truename);
		visitor = (TextView) v.findViewById(R.id.visitor);
		head = (ImageViewNetwork) v.findViewById(R.id.head);
		// If no login JSON is cached, the views keep their layout defaults until initData gets a
		// reply.
		String strJson = getShared().getString("logininfo", "");
		if (Decidenull.decidenotnull(strJson)) {
			JSONObject jsonObject = Datalib.GetObjByJson(strJson);
			try {
				// Defaults to 1 when no staff value was saved, which falls into the default branch
				// and wires layout4 to the dealer welcome screen.
				int staff=getShared().getInt("staff", 1);
				/**判断lbs账号是否存在*/
				mapID = jsonObject.getString("is_maped");
				// Only a nonzero is_maped is stored as lbsid; a 0 leaves any earlier lbsid in
				// place.
				if (Integer.parseInt(mapID) != 0) {
					getShared().edit().putString("lbsid", mapID).commit();
				}
				// Staff mapping: 0 wires layout4 to the auditing screen, 2 to the study screen,
				// and 3 hides layout4 and shows layout5 (messenger reading); any other value wires
				// layout4 to the welcome screen. initData repeats the same mapping for server
				// data.
				switch (staff) {
				case 0:
					layout5_view.setVisibility(View.VISIBLE);
					layout5.setVisibility(View.GONE);
					layout4.setVisibility(View.VISIBLE);
					layout4.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							WcIntent.startActivity(instance,
									DealerRegisterAuditingActivity.class);
						}
					});
					break;
				case 2:
					layout5_view.setVisibility(View.VISIBLE);
					layout5.setVisibility(View.GONE);
					layout4.setVisibility(View.VISIBLE);
					layout4.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							WcIntent.startActivity(instance,
									DealerRegisterStudyActivity.class);
						}
					});
					break;
				case 3:
					layout4.setVisibility(View.GONE);
					layout5.setVisibility(View.VISIBLE);
					layout5_view.setVisibility(View.GONE);

					break;
				default:
					layout5_view.setVisibility(View.VISIBLE);
					layout5.setVisibility(View.GONE);
					layout4.setVisibility(View.VISIBLE);
					layout4.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							WcIntent.startActivity(getActivity(),
									DealerRegisterWelActivity.class);
						}
					});
					break;
				}
				truename.setText(jsonObject.getString("truename"));
				credit=jsonObject.getString("credit");
				// The credit value is placed inside a font tag and rendered through Html.fromHtml,
				// so it shows in white after the label.
				visitor.setText(Html.fromHtml("积分：<font color=\"#ffffff\">"+jsonObject.getString("credit")+"</font>"));
				// 头像，网络相关任务
				NetworkPhotoTask task = NetworkPhotoTask.build();
				task.startDrawId = R.drawable.badnetdefaultimg;// 加载中显示的图片
				task.erroDrawId = R.drawable.badnetdefaultimg;// 加载失败显示的图片
				final String avatar = jsonObject.getString("avatar");
				task.url = avatar;// 图片路径
				task.isSetRounded = true;
				// The avatar is loaded asynchronously and rounded, with the same drawable used
				// while loading and on failure.
				head.setImageTask(task);
				// Tapping the avatar opens the picture viewer on a one-item list, starting at
				// index 0.
				head.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ArrayList<String> imagelist=new ArrayList<String>();
						imagelist.add(avatar);
						WcIntent.startPicture(instance, 0, imagelist);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Description:initData获取个人信息的基本数据
	 */
	public void initData() {
		// Shows the progress bar and requests user info for the stored username. The anonymous
		// Handler binds to the calling thread's looper, so the reply is handled on that thread.
		progress.setVisibility(View.VISIBLE);
		Datalib.getInstance().UserInfo(instance,
				getShared().getString("username", ""), new Handler() {
					@Override
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						mtp = (MsgTip) msg.obj;
						// A code of 0 means a network failure. Otherwise, flag 0 carries a message
						// to toast, and flag 1 carries the user JSON in msg.
						if(mtp.code!=0)
						{
							switch (mtp.flag) {
							case 0:
								WcToast.Longshow(instance, mtp.msg);
								break;
							case 1:
								JSONObject jsonObject = Datalib
										.GetObjByJson(mtp.msg);
								// The reply is cached before any field is read, so a JSONException
								// further down still leaves the new JSON stored for the next
								// initLayout.
								getShared().edit()
										.putString("logininfo", mtp.msg)
										.commit();
								try {
									/**判断lbs中是否存在信息*/
									mapID = jsonObject.getString("is_maped");
									if (Integer.parseInt(mapID) != 0) {
										getShared().edit()
												.putString("lbsid", mapID)
												.commit();
									}

									
									// Staff is taken from the server reply here and saved to
									// preferences below, so the next initLayout uses this value.
									int staff=jsonObject.getInt("staff");
									switch (staff) {
									case 0:
										layout5.setVisibility(View.GONE);
										layout5_view.setVisibility(View.VISIBLE);
										layout4.setVisibility(View.VISIBLE);
										layout4.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												WcIntent.startActivity(instance,
														DealerRegisterAuditingActivity.class);
											}
										});
										break;
									case 2:
										layout5.setVisibility(View.GONE);
										layout5_view.setVisibility(View.VISIBLE);
										layout4.setVisibility(View.VISIBLE);
										layout4.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												WcIntent.startActivity(instance,
														DealerRegisterStudyActivity.class);
											}
										});
										break;
									case 3:
										layout4.setVisibility(View.GONE);
										layout5.setVisibility(View.VISIBLE);
										layout5_view.setVisibility(View.GONE);
										// 第一次拿到值: start locating, so the messenger's position is
										// uploaded. A load before the client exists leaves it to the next.
										if (isFirstGet && mLocationClient != null) {
											isFirstGet = false;
											// The options must be applied before start so the scan
											// span and address settings take effect for the first
											// request.
											InitLocation();
											mLocationClient.start();
										}
										break;
									default:
										layout5.setVisibility(View.GONE);
										layout5_view.setVisibility(View.VISIBLE);
										layout4.setVisibility(View.VISIBLE);
										layout4.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												WcIntent.startActivity(getActivity(),
														DealerRegisterWelActivity.class);
											}
										});
										break;
									}
									
									truename.setText(jsonObject
											.getString("truename"));
									credit=jsonObject.getString("credit");
									// Set only here, so IntegralActivity receives an empty money
									// value until a load succeeds.
									money=jsonObject.getString("money");
									visitor.setText(Html.fromHtml("积分：<font color=\"#ffffff\">"+jsonObject.getString("credit")+"</font>"));
									// 头像，网络相关任务
									NetworkPhotoTask task = NetworkPhotoTask
											.build();
									task.startDrawId = R.drawable.badnetdefaultimg;// 加载中显示的图片
									task.erroDrawId = R.drawable.badnetdefaultimg;// 加载失败显示的图片
									final String avatar = jsonObject.getString("avatar");
									task.url = avatar;// 图片路径
									task.isSetRounded = true;
									head.setImageTask(task);
									head.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											ArrayList<String> imagelist=new ArrayList<String>();
											imagelist.add(avatar);
											WcIntent.startPicture(instance, 0, imagelist);
										}
									});
									getShared().edit()
											.putString("logininfo", mtp.msg)
											.commit();
									// The stored mobile number is what the layout11 click later
									// uses to open the user's shop.
									getShared()
											.edit()
											.putString("username",
													jsonObject.getString("username"))
											.commit();
									getShared()
											.edit()
											.putString("mobilenumber",
													jsonObject.getString("mobile"))
											.commit();
									getShared()
											.edit()
											.putInt("staff",
													jsonObject.getInt("staff"))
											.commit();
								} catch (JSONException e) {
									e.printStackTrace();
								}

								break;
							}
						}
						else
						{
							WcToast.Shortshow(instance, R.string.net_error);
						}
						// Runs after every branch, including failure, so the progress bar never
						// stays visible after a reply.
						progress.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Description:AskDialog判断身份弹出提示上传位置信息
	 */
	@SuppressLint("NewApi")
	private void AskDialog() {
		AlertDialog.Builder builder;
		if (Integer.parseInt(android.os.Build.VERSION.SDK) < android.os.Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(instance);
		} else {
			builder = new AlertDialog.Builder(instance,
					AlertDialog.THEME_HOLO_LIGHT);
		}
		builder.setMessage("检测到您身份为信息员，是否上传您的经纬度信息？");
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Description:InitLocation百度地图初始化
	 */
	private void InitLocation() {
		// A scan span of 600000 ms means a new fix, and with it a map upload, about every ten
		// minutes while the client runs.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode); // 设置定位模式
		option.setCoorType(tempcoor); // 设置返回的定位结果坐标类型
		try {
			option.setScanSpan(600000); // 设置发起定位请求的间隔时间为600000ms
		} catch (Exception e) {
			option.setScanSpan(1000);
		}
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}

	/**
	 * Description:CreateInfo创建position的地图信息
	 */
	private void CreateInfo() {
		// Reads the login JSON that initData cached before location started. It sends msID,
		// username, the latest latitude and longitude, and goodAt plus a role suffix as the title.
		// Any exception is only printed.
		String strJson = getShared().getString("logininfo", "");
		JSONObject jsonObject = Datalib.GetObjByJson(strJson);
		progress.setVisibility(View.VISIBLE);
		try {
			final String username = jsonObject.getString("username");
			LocationConn.getInstance().PoiCreate(jsonObject.getString("msID"),
					"", username, latitude, longitude, "104246",
					jsonObject.getString("username"),
					jsonObject.getString("goodAt") + "信息员",
					new Handler() {
						@Override
						public void handleMessage(android.os.Message msg) {
							super.handleMessage(msg);
							MsgTip mtp = (MsgTip) msg.obj;
							// On flag 0, mtp.code holds the new point id; storing it as lbsid
							// makes later fixes take the update path, and SendStaffInfo then
							// reports the position.
							if (mtp.flag == 0) {

								getShared().edit()
										.putString("lbsid", mtp.code + "")
										.commit();
								SendStaffInfo(username);
							}
							progress.setVisibility(View.GONE);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Description:SendStaffInfo发送信息员的地位置信息
	 * 
	 * @param username
	 *            信息员id
	 */
	private void SendStaffInfo(String username) {
		// Shows a modal progress dialog that is stopped in every reply branch. Coordinates go as
		// strings, longitude then latitude, the reverse of PoiCreate's argument order.
		CustomProgressDialog.startProgressDialog(instance);
		Datalib.getInstance().SendStaffInfo(
				getShared().getString("lbsid", ""), username, longitude + "",
				latitude + "", new Handler() {
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						MsgTip mtp = (MsgTip) msg.obj;
						// Both flags just toast the server message; a code of 0 shows the generic
						// network error.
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
	}

	/**
	 * Description:UpdateInfo更新信息员的位置信息
	 */
	private void UpdateInfo() {

		// Updates the point named by the stored lbsid using the newest fix, and stores the
		// returned code as lbsid again on flag 0; unlike CreateInfo, it does not call
		// SendStaffInfo.
		String strJson = getShared().getString("logininfo", "");
		JSONObject jsonObject = Datalib.GetObjByJson(strJson);
		progress.setVisibility(View.VISIBLE);
		try {
			LocationConn.getInstance().PoiUpdate(
					getShared().getString("lbsid", ""),
					jsonObject.getString("msID"), "",
					jsonObject.getString("username"), latitude, longitude,
					"104246", jsonObject.getString("msID"),
					jsonObject.getString("goodAt") + "信息员",
					new Handler() {
						@Override
						public void handleMessage(android.os.Message msg) {
							super.handleMessage(msg);
							MsgTip mtp = (MsgTip) msg.obj;
							if (mtp.flag == 0) {
								getShared().edit()
										.putString("lbsid", mtp.code + "")
										.commit();
							}
							progress.setVisibility(View.GONE);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
		// Lets the next visible hint on a rebuilt view schedule client creation and initData
		// again.
		isFirstIn = true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.layout1:
			WcIntent.startActivity(getActivity(), MyEntrustInfoActivity.class);
			break;
		case R.id.layout2:
			WcIntent.startActivity(getActivity(), CollectionActivity.class);
			break;
		case R.id.tomydetail: 
			WcIntent.startActivity(getActivity(), EditorSelfActivity.class); 
			break;
		case R.id.currency: 
			// Passes the cached credit and money strings to the points screen.
			WcIntent.startActivityForResult(instance, IntegralActivity.class, credit,money);
			break;
		case R.id.block1: 
			// block1, block2, block3 and layout9 all open CheckQuotationActivity and differ only
			// in the Type extra, 1 to 4.
			Intent intent = new Intent(instance, CheckQuotationActivity.class);
			intent.putExtra("Type", 1);
			startActivity(intent);
			break;
		case R.id.block2: 
			Intent intent2 = new Intent(instance, CheckQuotationActivity.class);
			intent2.putExtra("Type", 2);
			startActivity(intent2);
			break;
		case R.id.block3: 
			Intent intent3 = new Intent(instance, CheckQuotationActivity.class);
			intent3.putExtra("Type", 3);
			startActivity(intent3);
			break;
		case R.id.layout9:
			Intent intent4 = new Intent(instance, CheckQuotationActivity.class);
			intent4.putExtra("Type", 4);
			startActivity(intent4);
			break;
		case R.id.layout10:
			// The chat list opens only when the application reports the chat service as
			// initialized; otherwise the user is told to restart.
			if (BelnoTecApplication.isInit) {
				RongIM.getInstance().startConversationList(instance);
			} else {
				WcToast.Longshow(instance, "聊天服务注册失败，请重启后再试");
			}
			break;
		case R.id.layout11:
			// The user's own shop, opened as SupplyInfoActivity opens a seller's.
			WcIntent.startActivityForResult(instance, ShopActivity.class,
					getShared().getString("mobilenumber", ""), "775m");
			break;
		case R.id.layout3:
			WcIntent.startActivity(getActivity(), InfoCenterActivity.class);
			// Opening the info center clears both the badge and the stored count, so later
			// setBadgeView calls keep it hidden until the count is set again.
			badgeView.setVisibility(View.GONE);
			getShared().edit().putInt("infocenter_newmsg", 0).commit();
			break;
		case R.id.layout8:
			WcIntent.startActivity(getActivity(), ReportActivity.class);
			break;
		case R.id.layout6:
			WcIntent.startActivity(getActivity(), AccountActivity.class);
			break;
		case R.id.layout7:
			WcIntent.startActivity(getActivity(), SettingGPSActivity.class);
			break;
		default:
			break;
		}
	}

	/** 定位SDK监听函数 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Builds a log string from the fix. Latitude and longitude are copied into the fields
			// before the upload below, so CreateInfo or UpdateInfo sends this fix.
			StringBuffer sb = new StringBuffer(256);
			sb.append("time : ");
			sb.append(location.getTime());
			sb.append("\nerror code : ");
			sb.append(location.getLocType());
			sb.append("\nlatitude : ");
			sb.append(location.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(location.getLongitude());
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			sb.append("\nradius : ");
			sb.append(location.getRadius());

			// Speed, satellites, direction and address are added only for GPS fixes, and address
			// and operators only for network fixes; other fix types log just the common fields.
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				sb.append("\nspeed : ");
				sb.append(location.getSpeed());
				sb.append("\nsatellite : ");
				sb.append(location.getSatelliteNumber());
				sb.append("\ndirection : ");
				sb.append("\naddr : ");
				sb.append(location.getAddrStr());
				sb.append(location.getDirection());
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				sb.append("\naddr : ");
				sb.append(location.getAddrStr());
				sb.append("\noperationers : ");
				sb.append(location.getOperators());
			}
			// With no stored lbsid, or 0 (login saves is_maped 0 for a user without a point), the
			// first fix creates the map entry. Once lbsid is saved, later fixes update that entry.
			String lbsid = getShared().getString("lbsid", "");
			if(Decidenull.decidenotnull(lbsid) && !"0".equals(lbsid))
			{
				UpdateInfo();
			}
			else
			{
				CreateInfo();
			}
			// Logged after the upload has been started, so the log line does not wait for the
			// server reply.
			Log.i("BaiduLocationApiDem", sb.toString());
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After 200 ms, reloads the user info and marks the header done with the current local
		// time; the header closes without waiting for initData's reply.
		forthfragment_pull_refresh_listview.postDelayed(new Runnable() {

			@Override
			public void run() {
				initData();
				forthfragment_pull_refresh_listview
						.onHeaderRefreshComplete("更新于:"
								+ new Date().toLocaleString());
			}
		}, 200);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Closes the footer after 200 ms without loading anything, matching the load-more setting
		// in initLayout.
		forthfragment_pull_refresh_listview.postDelayed(new Runnable() {

			@Override
			public void run() {
				forthfragment_pull_refresh_listview.onFooterRefreshComplete();
			}
		}, 200);
	}
}
