/*
 * Runs a marketing-staff registration form. onCreate first fetches the top-level "buy" categories,
 * and the layout is shown only if that request succeeds. The category spinners and the area
 * spinners each load their second level from the key picked in the first. Front and back ID photos
 * come from the gallery or the camera and are compressed and uploaded. The server's reply for each
 * upload is kept and sent with the form on submit. The fields catidclassfy, nativePlace, type,
 * whitePath and blackPath carry state between the callbacks.
 */
package com.belnotec.vipcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belnotec.activity.R;
import com.belnotec.activity.RegisterLoginActivity;
import com.belnotec.base.BaseActivity;
import com.belnotec.tools.CustomProgressDialog;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.HttpMultipartPost;
import com.belnotec.tools.ImageUtil;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.SpinnerData;
import com.belnotec.tools.UploadFileUtils;
import com.belnotec.tools.WcIntent;
import com.belnotec.tools.WcToast;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 营销人员注册
 * 
 */
public class DealerRegisterActivity extends BaseActivity implements
		View.OnClickListener {

	private Spinner classification, classification2, address1, address2;
	private TextView text1, text2;
	private EditText truename, IDcard, workYear;
	private ImageButton white, black;
	/**
	 * Key of the chosen category; set by the first spinner, then replaced by the second spinner's
	 * key once a sub-category is picked, and sent on submit.
	 */
	private String catidclassfy;
	/**
	 * Holds the reply from getData, which initData reads; replies from getSpinnerData2 overwrite
	 * it later.
	 */
	private MsgTip mtp;
	private Activity instance;
	private HttpMultipartPost post;
	private String img;
	private final int RESULT_LOAD_IMAGE = 0x101;// 相册部分
	private final int RESULT_LOAD_CAPTURE = 0x102;// 照相部分
	/**
	 * Set by startDialog before a picture is chosen and read when the upload finishes, so the
	 * result goes to the right button and path field.
	 */
	private int type = 0;// 1代表身份证正面，2代表身份证反面
	/**
	 * Holds the message string the upload server returned, not the local file; stays null until an
	 * upload succeeds, and submit refuses to send while it is null.
	 */
	private String whitePath;
	private String blackPath;
	/**
	 * Directory that is created before both the gallery pick and the camera capture; camera shots
	 * are written here.
	 */
	private static final String POSTING_PATH = Environment
			.getExternalStorageDirectory().getPath()
			+ "/MyTradeApplication/upload/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// The content view is set only inside getData's reply handler, so no view exists until the
		// category request returns.
		getData();
	}

	private void getData() {
		CustomProgressDialog.startProgressDialog(instance);
		// Parent "0" asks for top-level categories. A non-zero code with flag 1 builds the form;
		// flag 0 shows the server message and closes; code 0 means a network error and also
		// closes.
		Datalib.getInstance().CatLink(instance, "buy", "0", "",
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						mtp = (MsgTip) msg.obj;
						if (mtp.code != 0) {
							switch (mtp.flag) {
							case 0:
								WcToast.Shortshow(instance, mtp.msg);
								finish();
								break;
							case 1:
								// Must come before initLayout, whose findViewById calls need this
								// layout; initLayout then parses the mtp just stored.
								setContentView(R.layout.activity_dealregister);
								initLayout();
								break;

							}
						} else {
							WcToast.Shortshow(instance, R.string.net_error);
							finish();
						}
						CustomProgressDialog.stopProgressDialog();
					}
				});
	}

	private void initLayout() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		text1 = (TextView) findViewById(R.id.text1);
		text1.setText(Html
				.fromHtml("上传证件照认证"
						+ "<font color=\"#FF0000\"><B>(身份证)</B></font>"));
		text2 = (TextView) findViewById(R.id.text2);
		text2.setText(Html.fromHtml("1. 建议使用二代身份证。"
				+ "<br>2. 上传正、反面各一张，照片必须看清证件号且证件完整。"
				+ "<br>3. 照片大小不超过2MB，支持 <font color=\"#FF0000\"><B>jpg/jpeg/png/bmp</B></font>格式。"
				+ "<br>4. 照片不能经过任何软件编辑修改。"
				+ "<br>5. 您提供的照片信息交易集市予以保护，不会作为他用，详见交易集市<font color=\"#FF0000\"><B>《交易权政策》</B></font>"));
		classification = (Spinner) findViewById(R.id.classification);
		classification2 = (Spinner) findViewById(R.id.classification2);
		address1 = (Spinner) findViewById(R.id.address1);
		address2 = (Spinner) findViewById(R.id.address2);
		// Each ID button is a square a quarter of getTH(1); for example 720 gives 180 by 180.
		int width = getTH(1);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 4, width / 4);
		white = (ImageButton) findViewById(R.id.white);
		white.setLayoutParams(params);
		white.setOnClickListener(this);
		black = (ImageButton) findViewById(R.id.black);
		black.setOnClickListener(this);
		black.setLayoutParams(params);
		truename = (EditText) findViewById(R.id.truename);
		IDcard = (EditText) findViewById(R.id.IDcard);
		workYear = (EditText) findViewById(R.id.workYear);
		// initData fills the category spinner from the reply already received, while
		// getSpinnerData starts a separate request for areas.
		initData();
		getSpinnerData();// 地址
	}

	private void initData() {
		// catid and catname are filled in parallel, so index i pairs an item's key with its label.
		JSONArray jsonArray = Datalib.GetArrByJson(mtp.msg);
		String[] catid = new String[jsonArray.length()];// 母id
		String[] catname = new String[jsonArray.length()];// 内容
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				catid[i] = item.getString("catid");
				catname[i] = item.getString("catname");
				Bind(catid, catname, classification);
			}
			// Picking a category stores its key and requests its sub-categories, which replaces
			// the contents of classification2.
			classification
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							String classificationinfo = ((SpinnerData) classification
									.getSelectedItem()).getKey();
							catidclassfy = classificationinfo;
							getSpinnerData2(classificationinfo);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getSpinnerData2(String parentId) {
		CustomProgressDialog.startProgressDialog(instance);
		// Flag 0 means no sub-categories: classification2 is hidden and catidclassfy keeps the
		// parent key. Flag 1 passes the reply to mHandler, which fills the second spinner.
		Datalib.getInstance().CatLink(instance, "buy", parentId, "",
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						mtp = (MsgTip) msg.obj;
						if (mtp.code != 0) {
							switch (mtp.flag) {
							case 0:
								classification2.setVisibility(View.INVISIBLE);
								break;
							case 1:
								Message meg = new Message();
								meg.obj = mtp;
								mHandler.sendMessage(meg);
								break;
							}
						} else {
							WcToast.Shortshow(instance, R.string.net_error);
						}
						CustomProgressDialog.stopProgressDialog();
					}
				});

	}

	private void getSpinnerData() {
		CustomProgressDialog.startProgressDialog(instance);
		// Parent "0" requests the top-level areas for address1.
		Datalib.getInstance().AreaLink(instance, "0", new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A local variable here, so area replies leave the field mtp untouched.
				MsgTip mtp = (MsgTip) msg.obj;
				if (mtp.code != 0) {
					switch (mtp.flag) {
					case 0:
						WcToast.Shortshow(instance, mtp.msg);
						break;
					case 1:
						JSONArray jsonArray = Datalib.GetArrByJson(mtp.msg);
						String[] catid = new String[jsonArray.length()];// 区id
						String[] catname = new String[jsonArray.length()];// 内容
						try {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject item = jsonArray.getJSONObject(i);
								catid[i] = item.getString("areaid");
								catname[i] = item.getString("areaname");
								Bind(catid, catname, address1);
							}
							address1
									.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

										@Override
										public void onItemSelected(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											// Choosing an area makes it the submitted place and
											// loads its sub-areas into address2 through
											// getSpinnerData3.
											String classificationinfo = ((SpinnerData) address1
													.getSelectedItem()).getKey();
											nativePlace = classificationinfo;
											getSpinnerData3(nativePlace);
										}

										@Override
										public void onNothingSelected(
												AdapterView<?> parent) {

										}
									});
						} catch (JSONException e) {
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

	/**
	 * Fills classification2 from a sub-category reply. Choosing one of its items overrides
	 * catidclassfy. The spinner is made visible even when parsing failed.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MsgTip mtp = (MsgTip) msg.obj;
			JSONArray jsonArray = Datalib.GetArrByJson(mtp.msg);
			String[] catid = new String[jsonArray.length()];// 母id
			String[] catname = new String[jsonArray.length()];// 内容
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					catid[i] = item.getString("catid");
					catname[i] = item.getString("catname");
					Bind(catid, catname, classification2);
				}
				classification2
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								String classificationinfo = ((SpinnerData) classification2
										.getSelectedItem()).getKey();
								catidclassfy = classificationinfo;
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {

							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			classification2.setVisibility(View.VISIBLE);
		}

	};
	/**
	 * Area key sent as the place; set from address1 and replaced by the address2 choice once
	 * second-level areas exist, and null until any area is selected.
	 */
	private String nativePlace;

	private void getSpinnerData3(String parentId) {
		CustomProgressDialog.startProgressDialog(instance);
		// Same pattern as getSpinnerData2, for areas: flag 0 hides address2, and flag 1 passes the
		// reply to xHandler.
		Datalib.getInstance().AreaLink(instance, parentId, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				MsgTip mtp = (MsgTip) msg.obj;
				if (mtp.code != 0) {
					switch (mtp.flag) {
					case 0:
						address2.setVisibility(View.INVISIBLE);
						break;
					case 1:
						Message meg = new Message();
						meg.obj = mtp;
						xHandler.sendMessage(meg);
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
	 * Fills address2 from a sub-area reply; picking an item overwrites nativePlace with the finer
	 * area key.
	 */
	private Handler xHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MsgTip mtp = (MsgTip) msg.obj;
			JSONArray jsonArray = Datalib.GetArrByJson(mtp.msg);
			String[] catid = new String[jsonArray.length()];// 区id
			String[] catname = new String[jsonArray.length()];// 内容
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					catid[i] = item.getString("areaid");
					catname[i] = item.getString("areaname");
					Bind(catid, catname, address2);
				}
				address2
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								String classificationinfo = ((SpinnerData) address2
										.getSelectedItem()).getKey();
								nativePlace = classificationinfo;
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {

							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			address2.setVisibility(View.VISIBLE);
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			// The && chain checks name, work years, front photo and back photo in that order, and
			// stops at the first that fails.
			if (Decidenull.decidenotnull(instance, truename.getText()
					.toString(), truename, "真实姓名")
					&& Decidenull.decidenotnull(instance, workYear.getText()
							.toString(), workYear, "工作年限")
					&& Decidenull.decidenotnull(instance, whitePath, white,
							"正面照")
					&& Decidenull
							.decidenotnull(instance, blackPath, black, "反面照")) {
				// Only the length is checked: 17 or 19 characters show the warning and nothing is
				// sent.
				if (IDcard.getText().toString().length() == 18) {
					CustomProgressDialog.startProgressDialog(instance);
					// The two upload results are joined with a bar, e.g. "a.jpg" and "b.jpg" give
					// "a.jpg|b.jpg".
					img = whitePath + "|" + blackPath;
					String username = getShared().getString("username", "");
					Datalib.getInstance().MarketingStaff(instance, username,
							truename.getText().toString(), nativePlace,
							IDcard.getText().toString(), workYear.getText()
									.toString(), catidclassfy,
							img, new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									MsgTip mtp = (MsgTip) msg.obj;
									if (mtp.code != 0) {
										// Flag 0 shows the server message longer and stays on the
										// form so the user can correct it; flag 1 confirms and
										// closes.
										switch (mtp.flag) {
										case 0:
											WcToast.Longshow(instance, mtp.msg);
											break;
										case 1:
											WcToast.Shortshow(instance, mtp.msg);
											finish();
											break;
										}
									} else {
										WcToast.Shortshow(instance,
												R.string.net_error);
									}
									CustomProgressDialog.stopProgressDialog();
								}
							});
				} else {
					Decidenull.showWarningToast(instance, IDcard,
							"您的身份证号格式不正确！");
				}
			}
			break;
		case R.id.white:
			startDialog(1);
			break;
		case R.id.black:
			startDialog(2);
			break;
		}
	}

	private void startDialog(int type) {
		// Stored before the dialog, because the gallery or camera result returns later through
		// onActivityResult and the upload callback.
		this.type = type;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("相册",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						File dirFile = new File(POSTING_PATH);
						WcToast.l("new File" + dirFile.toString());
						if (!dirFile.exists()) {
							dirFile.mkdirs();
						}
						Intent i = new Intent(Intent.ACTION_PICK,
								android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(i, RESULT_LOAD_IMAGE);
					}
				})
				.setNegativeButton("拍照",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								photo();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();

	}

	private Uri capture_uri = null;

	private void photo() {
		// The camera writes to capture_uri, a new file under POSTING_PATH named by the current
		// milliseconds plus ".JPEG". The URI is kept in a field because the result intent need not
		// carry it.
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		File dirFile = new File(POSTING_PATH);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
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
		// Cancelled picks are ignored. Both branches upload only an image path and only when a
		// username is stored; otherwise they open the login screen.
		if (resultCode == RESULT_OK) {
			String image_url = null;
			switch (requestCode) {
			case RESULT_LOAD_IMAGE:
				Uri uri = data.getData();
				image_url = UploadFileUtils.getPath(instance, uri);
				if (ImageUtil.IsImageType(image_url)) {
					String username = getShared().getString("username", "");
					if (Decidenull.decidenotnull(username)) {
						uploadFile(image_url);
					} else {
						WcIntent.startActivity(instance,
								RegisterLoginActivity.class);
					}
				} else {
					WcToast.Shortshow(instance, "选择图片发生错误");
				}
				break;
			// Errors while reading the captured file are caught and shown as a save error.
			case RESULT_LOAD_CAPTURE:
				try {
					image_url = UploadFileUtils.getPath(instance, capture_uri);
					if (ImageUtil.IsImageType(image_url)) {
						String username = getShared().getString("username", "");
						if (Decidenull.decidenotnull(username)) {
							uploadFile(image_url);
						} else {
							WcIntent.startActivity(instance,
									RegisterLoginActivity.class);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					WcToast.Shortshow(instance, "拍照保存图片发生错误");
				}

				break;
			}
		}
	}

	/**
	 * Compresses image files before posting and sends the compressed file. On success the server
	 * message becomes whitePath or blackPath, chosen by type, and the button shows a preview
	 * decoded from the original file.
	 */
	private void uploadFile(final String url) {
		ImageUtil imageUtil = new ImageUtil();
		String compressionpath = "";
		if (ImageUtil.IsImageType(url)) {
			compressionpath = imageUtil.compressImageFromFile(url);
		} else {
			compressionpath = url;
		}
		File file = new File(compressionpath);
		if (file.exists()) {
			post = new HttpMultipartPost(instance, compressionpath, true, "",
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							MsgTip mtp = (MsgTip) msg.obj;
							if (mtp.code != 0) {
								switch (mtp.flag) {
								case 0:
									new PopupWindows(instance, text1, mtp.msg);
									break;
								case 1:
									WcToast.Shortshow(instance, "上传图片成功");
									BitmapFactory.Options option = new BitmapFactory.Options();
									// Downsampling keeps the preview bitmap small; the full-size
									// photo is only on disk.
									option.inSampleSize = 5;
									Bitmap bm = BitmapFactory.decodeFile(url,
											option);
									Drawable bd = new BitmapDrawable(
											getResources(), bm);
									// type is 1 or 2 from startDialog; any other value shows the
									// toast but stores no path.
									switch (type) {
									case 1:
										white.setImageDrawable(bd);
										whitePath = mtp.msg;
										break;
									case 2:
										black.setImageDrawable(bd);
										blackPath = mtp.msg;
										break;
									}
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
			// Reached when compression yields no file on disk; nothing is uploaded.
			Toast.makeText(instance, "file not exists", Toast.LENGTH_LONG)
					.show();
		}
	}

}
