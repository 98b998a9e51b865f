/*
 * Runs a two-step application form: it first asks the server for the top-level categories and only
 * shows the layout when that request succeeds, then fills two linked category spinners and two
 * linked area spinners from further server lookups. Two identity photos are picked from the
 * gallery or taken with the camera. Each photo is compressed and uploaded straight away, and the
 * string the server returns is kept. Submit checks the text fields and both uploaded photos, then
 * sends everything together with the stored username. On success it moves to the auditing screen.
 */
package com.belnotec.vipcenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belnotec.activity.R;
import com.belnotec.activity.RegisterLoginActivity;
import com.belnotec.base.BaseActivity;
import com.belnotec.base.WebViewActivity;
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
 * 招商开店申请身份证
 */
public class DealerRegisterFirstActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Camera captures are written under this external-storage folder, which is created on demand
	 * before picking or capturing.
	 */
	private static final String POSTING_PATH = Environment
			.getExternalStorageDirectory().getPath()
			+ "/MyTradeApplication/upload/"; // 最终存放目录

	/**
	 * Request codes let onActivityResult tell a gallery pick from a camera capture; they only need
	 * to differ from each other.
	 */
	private final int RESULT_LOAD_IMAGE = 0x101;

	private final int RESULT_LOAD_CAPTURE = 0x102;

	/**
	 * Held so the anonymous handlers and listeners can reach the activity as a Context, since
	 * inside them `this` is the handler.
	 */
	private Activity instance;

	/**
	 * Last response of a category lookup; initData parses its msg, so it must still hold getData's
	 * result when initLayout runs, and getSpinnerData2 overwrites it later.
	 */
	private MsgTip mtp;

	private TextView text2, msprotocol;

	private Spinner classification, classification2;// 上下两个

	private Spinner address1, address2;// 上下两个

	private ScrollView activity_dealregister_scrollview;

	/**
	 * 1 means the front photo slot and 2 the back one; startDialog sets it, and the upload
	 * response reads it to decide which preview and path field to fill.
	 */
	private int type = 0;

	private Button white, black;

	/**
	 * Hold the strings the server returns after each successful upload, not local file paths;
	 * submit joins them with "|".
	 */
	private String whitePath, blackPath;

	private ImageView demofront, demoback;

	private EditText truename, IDcard, workYear;

	private HttpMultipartPost post;

	/**
	 * Category key sent on submit; the top spinner sets it first and a second-level selection then
	 * overwrites it.
	 */
	private String catidclassfy;

	/**
	 * Area key sent on submit, set by the top area spinner and overwritten by a second-level
	 * choice.
	 */
	private String nativePlace;

	private String img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;
		// The layout is not set here; it is inflated only after the category request succeeds, so
		// the view fields stay null until then.
		getData();
	}

	private void getData() {
		CustomProgressDialog.startProgressDialog(instance);
		Datalib.getInstance().CatLink(instance, "buy", "0", "", new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mtp = (MsgTip) msg.obj;
				// A code of 0 is treated as a network failure; flag 0 shows the server message and
				// closes the activity, and flag 1 builds the form.
				if (mtp.code != 0) {
					switch (mtp.flag) {
					case 0:
						WcToast.Shortshow(instance, mtp.msg);
						finish();
						break;
					case 1:
						setContentView(R.layout.activity_dealregisterfirst);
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
		findViewById(R.id.test).setOnClickListener(this);
		findViewById(R.id.msprotocol).setOnClickListener(this);
		text2 = (TextView) findViewById(R.id.text2);
		// Html.fromHtml turns the font and B tags into coloured bold spans, and br into line
		// breaks.
		text2.setText(Html
				.fromHtml("1. 建议使用二代身份证。<br>2. 请上传"
						+ "<font color=\"#EA5307\"><B>身份证正面照</B></font>"
						+ "和"
						+ "<font color=\"#EA5307\"><B>手持身份证正面照</B></font>各一张，照片必须看清证件号且证件完整。<br>3. 照片大小不超过2MB，支持 <font color=\"#FF0000\"><B>jpg/jpeg/png/bmp</B></font>格式。<br>4. 照片不能经过"
						+ "任何软件编辑修改。<br>5. 您提供的照片信息家具专搜予以保护，不会作为他用，详见家具专搜"
						+ "<font color=\"#FF0000\"><B>《隐私权政策》</B></font>"));
		// The whole hint text is clickable and opens the privacy page in the WebView activity.
		text2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WcIntent.startActivity(instance, WebViewActivity.class,
						"http://xz.furniture-search.example/weixin/page/index.html?type=MSprivacy");
			}
		});
		classification = (Spinner) findViewById(R.id.classification);
		classification2 = (Spinner) findViewById(R.id.classification2);
		address1 = (Spinner) findViewById(R.id.address1);
		address2 = (Spinner) findViewById(R.id.address2);
		activity_dealregister_scrollview = (ScrollView) findViewById(R.id.activity_dealregister_scrollview);

		white = (Button) findViewById(R.id.white);
		white.setOnClickListener(this);
		black = (Button) findViewById(R.id.black);
		black.setOnClickListener(this);

		demofront = (ImageView) findViewById(R.id.demofront);
		demoback = (ImageView) findViewById(R.id.demoback);

		truename = (EditText) findViewById(R.id.truename);
		IDcard = (EditText) findViewById(R.id.IDcard);
		workYear = (EditText) findViewById(R.id.workYear);
		// initData must run before getSpinnerData, because it reads the mtp field and the area
		// lookups use their own local MsgTip.
		initData();
		getSpinnerData();
	}

	private void initData() {
		// The response is split into parallel arrays, so catid[i] is the key for the label
		// catname[i].
		JSONArray jsonArray = Datalib.GetArrByJson(mtp.msg);
		int len = jsonArray.length();

		String[] catid = new String[len];
		String[] catname = new String[len];
		try {
			for (int i = 0; i < len; i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				catid[i] = json.getString("catid");
				catname[i] = json.getString("catname");

				Bind(catid, catname, classification);
			}
			// A Spinner reports its initial selection as well, so the second-level lookup starts
			// for the first category without any user action.
			classification
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							String classificationinfo = ((SpinnerData) classification
									.getSelectedItem()).getKey();
							// The top-level key is stored first, so if the chosen category has no
							// children (flag 0 hides the second spinner) this key is the one
							// submitted.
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

	/**
	 * Looks up the child categories of parentId. Flag 0 hides the second spinner, and flag 1
	 * passes the response to mHandler in a new Message. This method overwrites the mtp field.
	 */
	private void getSpinnerData2(String parentId) {
		CustomProgressDialog.startProgressDialog(instance);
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

	/**
	 * Loads the root areas with parent "0" and binds them to address1; choosing an area starts
	 * getSpinnerData3 for its children.
	 */
	private void getSpinnerData() {
		CustomProgressDialog.startProgressDialog(instance);
		Datalib.getInstance().AreaLink(instance, "0", new Handler() {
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
						JSONArray jsonArray = Datalib.GetArrByJson(mtp.msg);
						int len = jsonArray.length();

						String[] catid = new String[len];
						String[] catname = new String[len];
						try {
							for (int i = 0; i < len; i++) {
								JSONObject json = jsonArray.getJSONObject(i);
								catid[i] = json.getString("areaid");
								catname[i] = json.getString("areaname");

								Bind(catid, catname, address1);
							}
							address1
									.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

										@Override
										public void onItemSelected(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											String classificationinfo = ((SpinnerData) address1
													.getSelectedItem()).getKey();
											// Stored before the child lookup so that an area
											// without children still leaves a value to submit.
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
	 * Looks up the sub-areas of parentId; flag 0 hides address2 and flag 1 passes the response to
	 * xHandler.
	 */
	private void getSpinnerData3(String parentId) {
		CustomProgressDialog.startProgressDialog(instance);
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
	 * Fills the second category spinner from the relayed response; any choice there replaces
	 * catidclassfy with the child key.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MsgTip mtp = (MsgTip) msg.obj;
			JSONArray jsonArray = Datalib.GetArrByJson(mtp.msg);
			int len = jsonArray.length();

			String[] catid = new String[len];
			String[] catname = new String[len];
			try {
				for (int i = 0; i < len; i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					catid[i] = json.getString("catid");
					catname[i] = json.getString("catname");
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
			// The spinner is made visible again even if parsing threw, undoing an earlier hide
			// from a category that had no children.
			classification2.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Does for address2 what mHandler does for classification2, with areaid and areaname keys and
	 * nativePlace as the target field.
	 */
	private Handler xHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MsgTip mtp = (MsgTip) msg.obj;
			JSONArray jsonArray = Datalib.GetArrByJson(mtp.msg);
			int len = jsonArray.length();

			String[] catid = new String[len];
			String[] catname = new String[len];
			try {
				for (int i = 0; i < len; i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					catid[i] = json.getString("areaid");
					catname[i] = json.getString("areaname");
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
			// The && chain stops at the first failing check, so only one field is reported per
			// tap; both photo checks test the server strings, so a photo counts only once its
			// upload has succeeded.
			if (Decidenull.decidenotnull(instance,
					activity_dealregister_scrollview, truename.getText()
							.toString(), truename, "真实姓名")
					&& Decidenull.decidenotnull(instance,
							activity_dealregister_scrollview, IDcard.getText()
									.toString(), IDcard, "身份证号")
					&& Decidenull.decidenotnull(instance,
							activity_dealregister_scrollview, workYear.getText()
									.toString(), workYear, "工作年限")
					&& Decidenull.decidenotnull(instance, whitePath,
							demofront, "正面照")
					&& Decidenull.decidenotnull(instance, blackPath,
							demoback, "反面照")) {
				// Only the character count is checked, from 15 to 18 inclusive: an 18-character
				// entry passes and a 14-character one gets the warning.
				if (IDcard.length()>=15&&IDcard.length()<=18) {
					CustomProgressDialog.startProgressDialog(instance);
					// With server strings "a.jpg" and "b.jpg" this gives "a.jpg|b.jpg".
					img = whitePath+"|"+blackPath;
					// Missing preferences give an empty username, which is still sent.
					String username=getShared().getString("username", "");
					Datalib.getInstance().MarketingStaff(instance, username,truename.getText().toString(), nativePlace, IDcard.getText().toString(), workYear.getText().toString(), catidclassfy,img, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							MsgTip mtp=(MsgTip)msg.obj;
							if (mtp.code!=0) {
								switch (mtp.flag) {
								case 0:
									WcToast.Longshow(instance, mtp.msg);
									break;
								// On success the auditing screen opens and this activity closes,
								// so back does not return to the filled form.
								case 1:
									WcToast.Shortshow(instance, mtp.msg);
									WcIntent.startActivity(instance, DealerRegisterAuditingActivity.class);
									finish();
									break;
								}
							}else {
								WcToast.Shortshow(instance, R.string.net_error);
							}
							CustomProgressDialog.stopProgressDialog();
						}
					});
				}else {
					Decidenull.showWarningToast(instance, IDcard, "你输入的身份证号格式错误", activity_dealregister_scrollview);
				}
			}
			break;
		// Opens the auditing screen directly, without validating or submitting anything.
		case R.id.test:
			WcIntent.startActivity(instance, DealerRegisterAuditingActivity.class);
			break;
		case R.id.white:
			startDialog(1);
			break;
		case R.id.black:
			startDialog(2);
			break;
		case R.id.msprotocol:
			WcIntent.startActivity(instance, WebViewActivity.class, "http://xz.furniture-search.example/weixin/page/index.html?type=MSprotocol");
			break;
		}
	}

	@SuppressLint({ "NewApi", "NewApi" })
	private void startDialog(int type) {
		// The field is set before the dialog appears because the slot is only read after the
		// picker or camera returns and the upload finishes.
		this.type = type;
		AlertDialog.Builder builder;
		// Build.VERSION.SDK is a string and must be parsed; below Honeycomb the builder that takes
		// a theme is not available, so the default theme is used.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(this);
		} else {
			builder = new AlertDialog.Builder(this,
					AlertDialog.THEME_HOLO_LIGHT);
		}
		builder.setPositiveButton("相册", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {// 跳转到相册
				File dirFile = new File(POSTING_PATH);
				WcToast.l("new File" + dirFile.toString());
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
				Intent i = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, RESULT_LOAD_IMAGE);
			}
		}).setNegativeButton("拍照", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {

				photo();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private Uri capture_uri = null;

	private void photo() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		File dirFile = new File(POSTING_PATH);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		// The file is named after the current milliseconds, for example "12345.JPEG", so
		// successive captures do not collide.
		File file = new File(POSTING_PATH, String.valueOf(System
				.currentTimeMillis())
				+ ".JPEG");
		// Kept in a field because, when EXTRA_OUTPUT is set, the camera may return no data Intent,
		// and onActivityResult needs the location.
		capture_uri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, capture_uri);
		startActivityForResult(openCameraIntent, RESULT_LOAD_CAPTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as a cancel, is ignored and leaves the current photo in place.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RESULT_LOAD_IMAGE:
				// The picked content URI is turned into a file path, which IsImageType then
				// checks.
				Uri uri = data.getData();
				String image_url = UploadFileUtils.getPath(instance, uri);
				if (ImageUtil.IsImageType(image_url)) {
					String username=getShared().getString("username", "");
					// Without a stored username nothing is uploaded and the login screen opens
					// instead.
					if (Decidenull.decidenotnull(username)) {
						uploadFile(image_url);
					}else {
						WcIntent.startActivity(instance, RegisterLoginActivity.class);
					}
				} else {
					WcToast.Shortshow(instance, "选择图片发生错误");
				}
				break;
			// A capture that is not an image type is ignored without a message; any exception
			// during the steps shows the save-error toast.
			case RESULT_LOAD_CAPTURE:
				try {

					String imagePath = UploadFileUtils
							.getPath(instance, capture_uri);
					if (ImageUtil.IsImageType(imagePath)) {
						String username=getShared().getString("username", "");
						if (Decidenull.decidenotnull(username)) {
							uploadFile(imagePath);
						}else {
							WcIntent.startActivity(instance, RegisterLoginActivity.class);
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
	 * The compressed copy is what gets uploaded, while the preview is decoded from the original
	 * path in url.
	 */
	private void uploadFile(final String url) {
		String compressionpath = url;
		File file;
		ImageUtil imageUtil = new ImageUtil();
		if (ImageUtil.IsImageType(compressionpath)) {
			compressionpath = imageUtil.compressImageFromFile(compressionpath);
		}
		file = new File(compressionpath);
		if (file.exists()) {
			// The handler passed here receives the upload result, and the activity state changes
			// only inside it.
			post = new HttpMultipartPost(instance, compressionpath, true, "",
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							MsgTip mtp = (MsgTip) msg.obj;
							if (mtp.code != 0) {
								switch (mtp.flag) {
								case 0:
									// An upload refused by the server shows its message in a popup
									// anchored to the hint text.
									new PopupWindows(instance, text2, mtp.msg);
									break;
								case 1:
									WcToast.Shortshow(instance, "上传图片成功");
									BitmapFactory.Options option = new BitmapFactory.Options();
									// The decoder rounds inSampleSize down to a power of two, so 5
									// acts as 4: a 4000x3000 photo decodes at about 1000x750.
									option.inSampleSize = 5;
									Bitmap bm = BitmapFactory.decodeFile(url,
											option);
									Drawable bd = new BitmapDrawable(
											getResources(), bm);
									// The type value chosen when the dialog opened decides which
									// preview and path are replaced; any other value changes
									// neither.
									switch (type) {
									case 1:
										demofront.setImageDrawable(bd);
										whitePath = mtp.msg;
										break;
									case 2:
										demoback.setImageDrawable(bd);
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
			// Nothing is uploaded until execute is called, after the handler is in place.
			post.execute();
		} else {
			// Shown when the compressed or original file cannot be found, in which case no upload
			// is attempted.
			Toast.makeText(instance, "file not exists", Toast.LENGTH_LONG)
					.show();
		}
	}

}
