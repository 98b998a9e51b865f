/*
 * Shows and edits the logged-in merchant's personal and company profile, starting from the
 * "logininfo" JSON kept in shared preferences. onCreate binds the views, and initData fills them
 * before any user action. Submit checks the required fields and sends them through Datalib, with a
 * Handler that receives a MsgTip reply. Changing the avatar goes through a dialog, then the
 * gallery or the camera, then onActivityResult, then uploadFile. Picking an address on the map
 * runs getInfo, which looks up the user's location entry and then calls UpdateInfo or CreateInfo.
 * The shared state is capture_uri, which photo sets and onActivityResult reads.
 */
package com.belnotec.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnotec.base.BaseActivity;
import com.belnotec.imagesome.ImageViewNetwork;
import com.belnotec.imagesome.NetworkPhotoTask;
import com.belnotec.lbs.SelectCityMapViewActivity;
import com.belnotec.tools.CustomProgressDialog;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.HttpMultipartPost;
import com.belnotec.tools.ImageUtil;
import com.belnotec.tools.LocationConn;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.UploadFileUtils;
import com.belnotec.tools.WcToast;
import com.belnotec.widget.ColorTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商户管理（修改公司资料）<br/>
 * 修改公司资料
 * 
 */
public class EditorSelfActivity extends BaseActivity implements OnClickListener {

	/**
	 * 上下文对象
	 */
	private Activity instance;
	/**
	 * 滚动布局
	 */
	private ScrollView activity_editorself_scrollview;
	/**
	 * 真实姓名输入框
	 */
	private EditText truename;
	/**
	 * 职位输入框
	 */
	private EditText position;
	/**
	 * 邮箱输入框
	 */
	private EditText email;
	/**
	 * QQ输入框
	 */
	private EditText qq;
	/**
	 * 微信输入框
	 */
	private EditText weixin;
	/**
	 * 公司名称输入框
	 */
	private EditText company;
	/**
	 * 公司地址输入框
	 */
	private EditText address;
	/**
	 * 电话输入框
	 */
	private EditText telephone;
	/**
	 * 传真输入框
	 */
	private EditText fax;
	/**
	 * 主营产品输入框
	 */
	private EditText business;
	/**
	 * 实名认证
	 */
	private RelativeLayout realname_auth;
	/**
	 * vip认证
	 */
	private RelativeLayout vip_auth;
	/**
	 * 实名认证状态
	 */
	private TextView realname_status;
	/**
	 * vip认证状态
	 */
	private TextView vip_status;
	/**
	 * 头像
	 */
	private ImageViewNetwork head;
	/**
	 * 更换头像
	 */
	private RelativeLayout changeAvatar;
	/**
	 * Label rows for the real-name and VIP lines; initData gives them their text and icon.
	 */
	private ColorTextView text7;
	private ColorTextView text8;
	/**
	 * 上传图片目录
	 */
	private final static String POSTING_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/MyTradeApplication/upload/";

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, so each must
	 * stay distinct.
	 */
	private final int RESULT_LOAD_IMAGE = 0x101;// 读取相册
	private final int RESULT_LOAD_CAPTURE = 0x102;// 读取相机拍的照片
	private final int RESULT_ADDRESS = 0x106;// 地图的小地址
	/**
	 * Set by photo() just before the camera starts and read back in onActivityResult, because the
	 * camera writes to this file given through EXTRA_OUTPUT instead of returning the image path.
	 */
	private Uri capture_uri = null;
	/**
	 * Holds the most recently started avatar upload task.
	 */
	private HttpMultipartPost post;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editorself);
		// Kept so the anonymous listeners and Handlers below can use the activity as their
		// Context.
		instance = this;
		initLayout();
	}

	/**
	 * 初始化布局
	 */
	private void initLayout() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
		findViewById(R.id.saveButton).setOnClickListener(this);
		findViewById(R.id.selectAddress).setOnClickListener(this);

		activity_editorself_scrollview = (ScrollView) findViewById(R.id.activity_editorself_scrollview);
		// Touching the scroll area hides the soft keyboard; returning false leaves the touch
		// unconsumed so scrolling still works.
		activity_editorself_scrollview.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setSoftInput(false);
				return false;
			}
		});
		truename = (EditText) findViewById(R.id.truename);
		position = (EditText) findViewById(R.id.position);
		email = (EditText) findViewById(R.id.email);
		qq = (EditText) findViewById(R.id.qq);
		weixin = (EditText) findViewById(R.id.weixin);
		company = (EditText) findViewById(R.id.company);
		address = (EditText) findViewById(R.id.address);
		telephone = (EditText) findViewById(R.id.telephone);
		fax = (EditText) findViewById(R.id.fax);
		business = (EditText) findViewById(R.id.business);
		text7 = (ColorTextView) findViewById(R.id.text7);
		text8 = (ColorTextView) findViewById(R.id.text8);
		realname_auth = (RelativeLayout) findViewById(R.id.realname_auth);
		vip_auth = (RelativeLayout) findViewById(R.id.vip_auth);
		realname_status = (TextView) findViewById(R.id.realname_status);
		vip_status = (TextView) findViewById(R.id.vip_status);
		head = (ImageViewNetwork) findViewById(R.id.head);
		changeAvatar = (RelativeLayout) findViewById(R.id.changeAvatar);
		changeAvatar.setOnClickListener(this);
		// Must run after every findViewById above, since initData writes into these views.
		initData();
	}

	/**
	 * 初始数据
	 */
	private void initData() {
		// Every getString below throws if its key is absent; the catch then skips all later
		// fields, so one missing key leaves the rest of the form, the badges and the avatar unset.
		JSONObject strJson = Datalib.GetObjByJson(getShared().getString(
				"logininfo", ""));
		try {
			truename.setText(strJson.getString("truename"));
			position.setText(strJson.getString("position"));
			email.setText(strJson.getString("email"));
			qq.setText(strJson.getString("qq"));
			weixin.setText(strJson.getString("weixin"));
			company.setText(strJson.getString("company"));
			address.setText(strJson.getString("address"));
			telephone.setText(strJson.getString("telephone"));
			fax.setText(strJson.getString("fax"));
			business.setText(strJson.getString("business"));

			text7.setMidColor("   实名认证", "", "", 0, 0, 0);
			text7.setTextImage(1, R.drawable.activity_shop_realname);

			text8.setMidColor("   VIP会员", "", "", 0, 0, 0);
			text8.setTextImage(1, R.drawable.activity_shop_vip);

			// A value of 0 means not verified; only in that case is the row given a click
			// listener, and a non-numeric value throws and falls into the catch.
			if (Integer.parseInt(strJson.getString("validated")) == 0) {
				realname_status.setText("未认证");
				realname_auth.setOnClickListener(this);
			} else {
				realname_status.setTextColor(getResources().getColor(
						R.color.titlebar_color));
				realname_status.setText("已认证");
			}

			if (Integer.parseInt(strJson.getString("vip")) == 0) {
				vip_status.setText("未开通");
				vip_auth.setOnClickListener(this);
			} else {
				vip_status.setTextColor(getResources().getColor(
						R.color.titlebar_color));
				vip_status.setText("已开通");
			}

			// The same placeholder is shown while loading and on failure, and the avatar is drawn
			// rounded.
			NetworkPhotoTask task = NetworkPhotoTask.build();
			task.startDrawId = R.drawable.badnetdefaultimg;
			task.erroDrawId = R.drawable.badnetdefaultimg;
			task.url = strJson.getString("avatar");
			task.isSetRounded = true;
			head.setImageTask(task);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The title-bar save and the bottom saveButton both lead to Submit.
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.save:
			Submit();
			break;
		case R.id.changeAvatar:
			startDialog();
			break;
		case R.id.selectAddress:
			Intent intent = new Intent(instance, SelectCityMapViewActivity.class);
			startActivityForResult(intent, RESULT_ADDRESS);
			break;
		case R.id.saveButton:
			Submit();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交修改
	 */
	private void Submit() {
		// The && chain short-circuits, so checking stops at the first empty field; each check gets
		// the field and its label. Fax is not checked, so it may be empty but is still sent.
		if (Decidenull.decidenotnull(instance, truename.getText().toString(),
				truename, "真实姓名")
				&& Decidenull.decidenotnull(instance, position.getText()
						.toString(), position, "职位")
				&& Decidenull
						.decidenotnull(instance, email.getText().toString(),
								email, "邮箱")
				&& Decidenull.decidenotnull(instance, qq.getText().toString(),
						qq, "QQ")
				&& Decidenull.decidenotnull(instance, weixin.getText()
						.toString(), weixin, "微信")
				&& Decidenull.decidenotnull(instance, company.getText()
						.toString(), company, "公司名称")
				&& Decidenull.decidenotnull(instance, address.getText()
						.toString(), address, "地址")
				&& Decidenull.decidenotnull(instance, telephone.getText()
						.toString(), telephone, "电话")
				&& Decidenull.decidenotnull(instance, business.getText()
						.toString(), business, "主营产品")) {
			setSoftInput(false);
			CustomProgressDialog.startProgressDialog(instance);
			// Arguments are positional: fax comes third, between truename and position, and the
			// order must match ChangeUserInfo's parameters.
			Datalib.getInstance().ChangeUserInfo(
					instance,
					getShared().getString("username", ""),
					truename.getText().toString(),
					fax.getText().toString(),
					position.getText().toString(),
					email.getText().toString(),
					qq.getText().toString(),
					weixin.getText().toString(),
					company.getText().toString(),
					address.getText().toString(),
					telephone.getText().toString(),
					business.getText().toString(),
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							MsgTip mtp = (MsgTip) msg.obj;
							// A code of 0 is treated as a network failure. Otherwise flag 0 shows
							// the server's message in a popup anchored to truename, and flag 1
							// means success.
							if (mtp.code != 0) {
								switch (mtp.flag) {
								case 0:
									new PopupWindows(instance, truename,
											mtp.msg);
									break;
								case 1:
									WcToast.Shortshow(instance, "提交成功");
									finish();
									// Runs after finish() so the home page shows the new profile
									// data when it reappears.
									HomepageActivity.setFifthData();
									break;
								default:
									break;
								}
							} else {
								WcToast.Shortshow(instance, R.string.net_error);
							}
							// Reached on every reply path, so the progress dialog started above
							// always closes.
							CustomProgressDialog.stopProgressDialog();
						}
					});

		}
	}

	/**
	 * 選擇處理窗口
	 */
	@SuppressLint({ "NewApi", "NewApi" })
	private void startDialog() {
		AlertDialog.Builder builder;
		// The SDK string is parsed into a number; below Honeycomb (API 11) the themed Builder
		// constructor is not available, so the plain one is used.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(instance);
		} else {
			builder = new AlertDialog.Builder(instance,
					AlertDialog.THEME_HOLO_LIGHT);
		}
		// The gallery option first makes sure the upload directory exists, then opens the system
		// image picker on external media.
		builder.setPositiveButton("相册", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				File dirFile = new File(POSTING_PATH);
				WcToast.l("new File" + dirFile.toString());
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
				Intent i = new Intent(
						Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, RESULT_LOAD_IMAGE);
			}
		}).setNegativeButton("拍照", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				photo();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * 拍照
	 */
	private void photo() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		File dirFile = new File(POSTING_PATH);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		// The file is named after the current time in milliseconds; for example, 123456 gives
		// POSTING_PATH + "123456.JPEG", so each capture gets a new file.
		File file = new File(POSTING_PATH, String.valueOf(System
				.currentTimeMillis())
				+ ".JPEG");
		capture_uri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, capture_uri);
		startActivityForResult(openCameraIntent, RESULT_LOAD_CAPTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for all three request codes.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case RESULT_LOAD_IMAGE: {
				// The picker returns a content URI; UploadFileUtils.getPath turns it into a file
				// path, which is then checked to be an image before upload.
				Uri uri = data.getData();

				String image_url = UploadFileUtils.getPath(instance, uri);
				if (ImageUtil.IsImageType(image_url)) {
					uploadFile(image_url);
				} else {
					WcToast.Shortshow(instance, "选择图片发生错误");
				}
				break;
			}
			case RESULT_LOAD_CAPTURE: {
				try {
					// A path that is not an image is dropped without a message here, while an
					// exception shows the save-error toast.
					String image_url = UploadFileUtils.getPath(instance,
							capture_uri);
					if (ImageUtil.IsImageType(image_url)) {
						uploadFile(image_url);
					}
				} catch (Exception e) {
					e.printStackTrace();
					WcToast.Shortshow(instance, "拍照保存图片发生错误");
				}

				break;
			}
			case RESULT_ADDRESS:
				String addressinfo = data.getStringExtra("address");
				// The coordinates default to 0.0 when the map screen leaves them out.
				double longitude = data.getDoubleExtra("longitude", 0.0);
				double latitude = data.getDoubleExtra("latitude", 0.0);
				address.setText(addressinfo);
				// Depends on the address field being set first, since CreateInfo and UpdateInfo
				// read it back from the view.
				getInfo(longitude, latitude);

				break;
			default:
				break;
			}
		}
	}

	/**
	 * 获取信息
	 */
	private void getInfo(final double longitude, final double latitude) {
		// Searches the location service in table "106667" for the key "编号" + userid + "编号". For
		// userid 42 the key is "编号42编号", which matches the tag that CreateInfo and UpdateInfo put
		// in the description.
		String strJson = getShared().getString("logininfo", "");
		JSONObject object = Datalib.GetObjByJson(strJson);
		try {
			String userid = object.getString("userid");
			LocationConn.getInstance().PoiSearchList("106667",
					"编号" + userid + "编号", new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							MsgTip mtp = (MsgTip) msg.obj;
							// Only flag 0 is handled; other replies are ignored without a message.
							switch (mtp.flag) {
							case 0:
								WcToast.l(mtp.msg);
								// A non-empty reply means an entry already exists and gets
								// updated; an empty one means none exists and one is created.
								if (Decidenull.decidenotnull(mtp.msg)) {
									WcToast.Shortshow(instance, "修改");
									JSONArray jsonArray = Datalib
											.GetArrByJson(mtp.msg);
									// only the first result is updated
									for (int i = 0; i < 1; i++) {
										try {
											String uid = jsonArray
													.getJSONObject(i)
													.getString("uid");
											UpdateInfo(uid, longitude, latitude);
										} catch (Exception e) {
											e.printStackTrace();
											break;
										}
									}
								} else {
									WcToast.Shortshow(instance, "创建");
									CreateInfo(longitude, latitude);
								}
								break;
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 创建信息
	 * 
	 * @param longitude
	 * @param latitude
	 */
	private void CreateInfo(final double longitude, final double latitude) {
		String strJson = getShared().getString("logininfo", "");
		JSONObject jsonObject = Datalib.GetObjByJson(strJson);
		try {
			String username = jsonObject.getString("username");
			String userid = jsonObject.getString("userid");
			// Latitude is passed before longitude, the reverse of this method's own parameter
			// order. The description ends with "__编号" + userid + "编号__", so getInfo's key search
			// finds this entry later.
			LocationConn.getInstance().PoiCreate(company.getText().toString(),
					address.getText().toString(), username, latitude,
					longitude, "106667", jsonObject.getString("msID"),
					jsonObject.getString("goodAt") + "供应商|||__编号" + userid
							+ "编号__", new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							MsgTip mtp = (MsgTip) msg.obj;
							switch (mtp.flag) {
							case 0:
								WcToast.Shortshow(instance, "位置修改成功");
								break;
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改信息
	 * 
	 * @param longitude
	 * @param latitude
	 */
	private void UpdateInfo(String uid, final double longitude,
			final double latitude) {
		String strJson = getShared().getString("logininfo", "");
		JSONObject jsonObject = Datalib.GetObjByJson(strJson);
		try {
			String username = jsonObject.getString("username");
			String userid = jsonObject.getString("userid");
			// Sends the same payload as CreateInfo, plus the uid found by getInfo, so the existing
			// entry is overwritten rather than duplicated.
			LocationConn.getInstance().PoiUpdate(uid,
					company.getText().toString(),
					address.getText().toString(), username, latitude,
					longitude, "106667", jsonObject.getString("msID"),
					jsonObject.getString("goodAt") + "供应商|||__编号" + userid
							+ "编号__", new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							MsgTip mtp = (MsgTip) msg.obj;
							switch (mtp.flag) {
							case 0:
								WcToast.Shortshow(instance, "位置修改成功");
								break;
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 上传文件的方法
	 * 
	 * @param pathfile
	 */
	private void uploadFile(String pathfile) {
		// Image files are compressed first and the compressed copy is uploaded, while url keeps
		// the original path for local use.
		ImageUtil imageUtil = new ImageUtil();
		String compressionpath = pathfile;
		if (ImageUtil.IsImageType(pathfile)) {
			compressionpath = imageUtil.compressImageFromFile(pathfile);
		}
		final String url = pathfile;
		File file = new File(compressionpath);
		// The existence check is made on the compressed path, so a failed compression shows "file
		// not exists" and nothing is uploaded.
		if (file.exists()) {
			post = new HttpMultipartPost(instance, compressionpath, true,
					getShared().getString("username", ""), new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							MsgTip mtp = (MsgTip) msg.obj;
							// Same reply convention as Submit: code 0 means network failure, flag
							// 0 is a server message and flag 1 is success.
							if (mtp.code != 0) {
								switch (mtp.flag) {
								case 0:
									new PopupWindows(instance, truename,
											mtp.msg);
									break;
								case 1:
									WcToast.Shortshow(instance, "上传图片成功");
									BitmapFactory.Options option = new BitmapFactory.Options();
									// The decoder rounds inSampleSize down to a power of two, so 5
									// acts as 4, giving a quarter of the width and height.
									option.inSampleSize = 5;
									Bitmap bm = BitmapFactory.decodeFile(url,
											option);
									BitmapDrawable drawable = new BitmapDrawable(
											getResources(), bm);
									// On success mtp.msg holds the uploaded image's address, which
									// ImageLoader loads into the avatar view.
									ImageLoader.getInstance().displayImage(
											mtp.msg, head);
									HomepageActivity.setFifthData();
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
			post.execute();
		} else {
			Toast.makeText(instance, "file not exists", Toast.LENGTH_LONG)
					.show();
		}
	}
}
