/*
 * Lets a logged-in user submit a price quote for the item whose id arrives with the launching
 * intent. The user enters price, quantity and a note and attaches a picture from the gallery or
 * the camera. onActivityResult hands the chosen file to uploadFile, which compresses and posts it
 * and keeps the server's reply in img. Submit is reached only through a confirmation dialog; it
 * sends every field plus img and, on success, opens a full-screen popup that offers a jump to the
 * homepage.
 */
package com.belnotec.supplyAndbuy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.belnotec.activity.HomepageActivity;
import com.belnotec.activity.R;
import com.belnotec.activity.RegisterLoginActivity;
import com.belnotec.base.BaseActivity;
import com.belnotec.tools.CustomProgressDialog;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.HttpMultipartPost;
import com.belnotec.tools.ImageUtil;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.UploadFileUtils;
import com.belnotec.tools.WcIntent;
import com.belnotec.tools.WcToast;

import java.io.File;

public class QuoteActivity extends BaseActivity implements View.OnClickListener {
	private Activity instance;
	/**
	 * The item being quoted; read from the launching intent in onCreate and sent with the quote.
	 */
	private String itemid = "";
	private HttpMultipartPost post = null;
	/**
	 * Request codes that tell gallery results apart from camera results in onActivityResult.
	 */
	private final int RESULT_LOAD_IMAGE = 0x0101;
	private final int RESULT_LOAD_CAPTURE = 0x0102;
	/**
	 * Directory for camera captures; it is created on demand before either picker starts.
	 */
	private final static String POSTING_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/MyTradeApplication/upload/";
	private Button contract;
	private EditText price, numbers, note;
	private ImageButton addpic;
	/**
	 * Value returned by a successful upload; it goes through the same field check as the text
	 * inputs before submitting.
	 */
	private String img = "";
	/**
	 * File URI handed to the camera in photo(); the capture is read back from it rather than from
	 * the result intent.
	 */
	private Uri capture_uri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quote);
		instance = this;
		itemid = WcIntent.getStringInfo(instance);
		initLayout();
	}

	private void initLayout() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		findViewById(R.id.contract).setOnClickListener(this);
		addpic = (ImageButton) findViewById(R.id.addpic);
		addpic.setOnClickListener(this);
		contract = (Button) findViewById(R.id.contract);
		contract.setText("联系交易员 JR17 ");
		contract.setOnClickListener(this);
		price = (EditText) findViewById(R.id.price);
		numbers = (EditText) findViewById(R.id.numbers);
		note = (EditText) findViewById(R.id.note);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			// Login is judged only by a non-empty username in shared preferences; without one the
			// user is sent to the login screen instead.
			String username = getShared().getString("username", "");
			if (Decidenull.decidenotnull(username)) {
				// The checks are joined with short-circuit &&, so checking stops at the first
				// field that fails (price, quantity, note, then image), and the dialog opens only
				// when all four pass.
				if (Decidenull.decidenotnull(instance,
						price.getText().toString(), price, "单价")
						&& Decidenull.decidenotnull(instance, numbers.getText()
								.toString(), numbers, "报价数量")
						&& Decidenull.decidenotnull(instance, note.getText()
								.toString(), note, "备注")
						&& Decidenull.decidenotnull(instance, img, addpic,
								"上传图片")) {
					startDialog(username);
				}
			} else {
				WcToast.Shortshow(instance, getString(R.string.login));
				WcIntent.startActivity(instance, RegisterLoginActivity.class);
			}
			break;
		case R.id.contract:
			WcIntent.startCallActivity(instance, getString(R.string.boss_mobile));
			break;
		case R.id.addpic:
			startPhotoDialog();
			break;
		}
	}

	@SuppressLint("NewApi")
	private void startPhotoDialog() {
		AlertDialog.Builder builder;
		// The themed builder constructor is unavailable before Honeycomb, so the default theme is
		// used there; Build.VERSION.SDK is the API level as a string.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(this);
		} else {
			builder = new AlertDialog.Builder(this,
					AlertDialog.THEME_HOLO_LIGHT);
		}
		builder.setPositiveButton("相册", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The upload directory is created for gallery picks too, although only the camera
				// path writes into it.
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
			public void onClick(DialogInterface dialog, int id) {
				photo();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void photo() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		File dirFile = new File(POSTING_PATH);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		// A millisecond-based name gives each capture its own file.
		File file = new File(POSTING_PATH, String.valueOf(System.currentTimeMillis())
				+ ".JPEG");
		// Kept in a field because onActivityResult needs this URI after the camera returns.
		capture_uri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, capture_uri);
		startActivityForResult(openCameraIntent, RESULT_LOAD_CAPTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed picks are ignored entirely.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RESULT_LOAD_IMAGE:
				Uri uri = data.getData();
				// The path resolved from the picker's URI is what both the image-type check and
				// uploadFile work with.
				String image_url = UploadFileUtils.getPath(instance, uri);
				boolean isimage = ImageUtil.IsImageType(image_url);
				if (isimage) {
					String username = getShared().getString("username", "");
					// The upload is attempted only for a logged-in user; otherwise the login
					// screen opens and the pick is dropped.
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
			case RESULT_LOAD_CAPTURE:

				// Unlike the gallery branch, a non-image result here shows nothing, and any
				// exception while resolving the capture is reported as a save error.
				try {
					String image_url1 = UploadFileUtils.getPath(instance,
							capture_uri);
					boolean isimage1 = ImageUtil.IsImageType(image_url1);
					if (isimage1) {
						String username = getShared()
								.getString("username", "");
						if (Decidenull.decidenotnull(username)) {
							uploadFile(image_url1);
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

			default:
				break;
			}
		}

	}

	@SuppressLint("NewApi")
	private void startDialog(final String username) {
		AlertDialog.Builder builder;
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(instance);
		} else {
			builder = new AlertDialog.Builder(instance,
					AlertDialog.THEME_HOLO_LIGHT);
		}
		builder.setTitle("系统提示");
		builder.setMessage("报价提交后不能修改，是否确定提交？");
		// The positive button only closes the dialog; the negative button is the one that calls
		// Submit.
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Submit(username);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void uploadFile(String url) {
		// The progress dialog is stopped in both branches below: in the handler once the upload
		// answers, or at once when the file is missing.
		CustomProgressDialog.startProgressDialog(instance);
		ImageUtil imageUtil = new ImageUtil();
		String compressionpath = url;
		boolean isimage = ImageUtil.IsImageType(url);
		if (isimage) {
			// Compression may return a different path, and that path is what gets uploaded, while
			// the preview below decodes the original url.
			compressionpath = imageUtil.compressImageFromFile(url);
		}
		File file = new File(compressionpath);
		// The upload runs only when the file exists, so a failed compression or an unresolved path
		// ends with a message instead.
		if (file.exists()) {
			post = new HttpMultipartPost(instance, compressionpath, true, "",
					new Handler() {
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							MsgTip mtp = (MsgTip) msg.obj;
							// A zero code is treated as a network error; otherwise flag 0 shows
							// the server message, flag 1 marks success, and any other flag only
							// stops the progress dialog.
							if (mtp.code != 0) {
								switch (mtp.flag) {
								case 0:
									WcToast.Longshow(instance, mtp.msg);
									break;
								case 1:
									WcToast.Shortshow(instance, "上传图片成功");
									BitmapFactory.Options option = new BitmapFactory.Options();
									// Decodes at a reduced size: the decoder rounds 10 down to a
									// power of two, so 3000x2000 becomes 375x250.
									option.inSampleSize = 10;
									Bitmap bm = BitmapFactory.decodeFile(url,
											option);
									Drawable bd = new BitmapDrawable(
											getResources(), bm);
									addpic.setImageDrawable(bd);
									// Saving the returned value marks the picture as attached for
									// the submit checks; a later upload replaces it.
									img = mtp.msg;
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
			CustomProgressDialog.stopProgressDialog();
		}
	}

	/**
	 * 报价提交
	 * @param username 用户名
	 */
	private void Submit(String username) {
		// Sends the raw texts of the three fields along with img; the handler follows the same
		// code and flag scheme as the upload.
		CustomProgressDialog.startProgressDialog(instance);
		Datalib.getInstance().DoQuote(username, itemid,
				price.getText().toString(), numbers.getText().toString(),
				note.getText().toString(), img, new Handler() {
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						MsgTip mtp = (MsgTip) msg.obj;
						if (mtp.code != 0) {
							switch (mtp.flag) {
							case 0:
								WcToast.Longshow(instance, mtp.msg);
								break;
							case 1:
								// The popup shows itself from its constructor, anchored to addpic,
								// so no reference to it is kept.
								new PopupWindows(instance, addpic);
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
	 * Full-screen confirmation shown after a quote succeeds; go dismisses it and opens the
	 * homepage, and back only dismisses it.
	 */
	public class PopupWindows extends PopupWindow {
		public PopupWindows(Context mContext, View parent) {
			super(mContext);
			View view = View.inflate(mContext,
					R.layout.popupwindow_activity_quote, null);
			view.findViewById(R.id.go).setOnClickListener(
					new View.OnClickListener() {

						public void onClick(View v) {
							dismiss();
							WcIntent.startActivity(instance,
									HomepageActivity.class);
						}
					});
			view.findViewById(R.id.back).setOnClickListener(
					new View.OnClickListener() {

						public void onClick(View v) {
							dismiss();
						}
					});
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			// A background drawable, together with focusable and outside-touchable, lets outside
			// touches and the back key dismiss the popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			// Shown right away, so constructing the object is all a caller has to do.
			showAtLocation(parent, Gravity.CENTER, 0, 0);
			update();
		}
	}
}
