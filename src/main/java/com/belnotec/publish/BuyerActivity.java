/*
 * Runs a form for posting a purchase request: category, title, amount, unit, validity period,
 * contact details, a note and photo tiles, with the add button hidden once three tiles are
 * counted. When the launching screen passes an item id, the stored record is fetched through
 * Datalib and its fields and thumbnails are filled in, so the form edits that record. Photos come
 * from the gallery or camera through onActivityResult, and each one is compressed and uploaded.
 * Each successful upload adds a tile to bottomlayout2_view whose tag holds the server's reply. On
 * submit, get() joins those tags, and the result is posted with the form values through
 * Datalib.Buyer. The addimage, delete, image_number and catidclassfy fields are shared by the tile
 * builders, the delete handlers and the popups, so a tile must be tagged right after it is built.
 */
package com.belnotec.publish;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belnotec.activity.R;
import com.belnotec.activity.RegisterLoginActivity;
import com.belnotec.base.BaseActivity;
import com.belnotec.supplyAndbuy.BuyInfoActivity;
import com.belnotec.tools.CustomProgressDialog;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.DensityUtil;
import com.belnotec.tools.HttpMultipartPost;
import com.belnotec.tools.ImageUtil;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.SetAnimation;
import com.belnotec.tools.SpinnerData;
import com.belnotec.tools.UploadFileUtils;
import com.belnotec.tools.WcIntent;
import com.belnotec.tools.WcToast;
import com.belnotec.widget.DropEditText;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyerActivity extends BaseActivity implements OnClickListener{
	private Activity instance;
	
	/**
	 * Folder on external storage where camera shots are written; the gallery and camera handlers
	 * create it with mkdirs when it is absent, before launching their intents.
	 */
	private static final String POSTING_PATH = Environment.getExternalStorageDirectory().getPath() + "/MyTradeApplication/upload/";
	
	/**
	 * Category id sent with the post. It stays empty until a button in ClassificationPopupWindows
	 * is tapped or an existing record is loaded, and the submit checks refuse an empty value.
	 */
	private String catidclassfy = "";
	/**
	 * Request codes that let onActivityResult tell a gallery pick (RESULT_LOAD_IMAGE) from a
	 * camera capture (RESULT_LOAD_CAPTURE).
	 */
	private final int RESULT_LOAD_IMAGE = 0X101;
	private final int RESULT_LOAD_CAPTURE = 0X102;
	/**
	 * Count of thumbnail tiles, raised by setNetImage and setPostingImage and lowered on a delete
	 * tap; reaching exactly 3 hides addpic.
	 */
	private int image_number = 0;
	
	private EditText title, amount, note, truename, mobile;
	private DropEditText unit_drop;
	private Button spinner;
	private Spinner time;
	
	private LinearLayout bottomlayout2_view;
	/**
	 * addimage and delete point at the tile most recently built by setNetImage or setPostingImage,
	 * and are replaced on every such call.
	 */
	private ImageView addpic, delete;
	private RelativeLayout addimage;
	
	/**
	 * Local file paths of images uploaded on this screen, added in uploadFile and removed by
	 * deleteimage under the same string; the 3 is only an initial capacity.
	 */
	private ArrayList<String> posting_image_arraylist = new ArrayList<String>(3);
	
	private HttpMultipartPost post;
	
	/**
	 * Id of the record being edited; empty means a new post. It is passed to Datalib.Buyer on
	 * submit and replaced by the id the server returns after a successful submit.
	 */
	private String itemid = "";
	
	/**
	 * Target file URI set in photo() just before the camera starts; onActivityResult resolves the
	 * captured file from this field, not from the result intent.
	 */
	private Uri capture_uri = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buyer);
		instance = BuyerActivity.this;
		
		// A non-empty value switches the screen to edit mode below.
		itemid = WcIntent.getStringInfo(instance);
		
		// Views must exist before initOthersData runs, because its response handler writes
		// straight into them.
		initLayout();
		if (Decidenull.decidenotnull(itemid)) {
			initOthersData();
		}
	}

	private void initLayout() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		
		title = (EditText) findViewById(R.id.title);
		amount = (EditText) findViewById(R.id.amount);
		unit_drop = (DropEditText) findViewById(R.id.unit_drop);
		// Fixed list of four unit choices for the drop-down; getView builds a new TextView for
		// every row, with 20/10 px padding and 15sp text.
		unit_drop.setAdapter(new BaseAdapter() {
			private List<String> mList = new ArrayList<String>() {{
				add("个");add("吨");add("斤");add("把");
			}};
			
			@Override
			public int getCount() {
				return mList.size();
			}

			@Override
			public Object getItem(int position) {
				return mList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = new TextView(instance);
				tv.setPadding(20, 10, 20, 10);
				tv.setTextSize(15);
				tv.setText(mList.get(position));
				return tv;
			}
		});
		note = (EditText) findViewById(R.id.note);
		truename = (EditText) findViewById(R.id.truename);
		mobile = (EditText) findViewById(R.id.mobile);
		
		spinner = (Button) findViewById(R.id.spinner);
		spinner.setOnClickListener(this);
		
		//设置数组内容
		String timeId[] = {"1", "3", "7"};
		String timeTime[] = {"1天", "3天", "7天"};
		//下拉选择框
		time = (Spinner) findViewById(R.id.totime);
		// Ids and labels are paired by index; Submit later casts the selected item to SpinnerData
		// and sends its key, so the ids are what the server receives.
		Bind(timeId, timeTime, time);
		// Index 2 is the third pair, "7" with label "7天", used as the default period.
		time.setSelection(2);
		
		bottomlayout2_view = (LinearLayout) findViewById(R.id.bottomlayout2_view);
		addpic = (ImageView) findViewById(R.id.addimage);
		//不为空，表示修改信息时，需要显示原有的数据
		for (String imagePath : posting_image_arraylist) {
			setPostingImage(imagePath);
		}
		
		// Every tap on the add tile opens the gallery-or-camera chooser.
		addpic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startDialog();
			}
		});
	}
	
	/**
	 * Fetches the stored record for itemid as the "buyer" type and fills the form. The Datalib and
	 * upload callbacks in this class share one pattern: code 0x00 means a network error; otherwise
	 * flag 0 carries a message for the user and flag 1 carries the payload. Any other flag only
	 * closes the progress dialog.
	 */
	private void initOthersData() {
		final String username = getShared().getString("username", ""); 
		CustomProgressDialog.startProgressDialog(instance);
		Datalib.getInstance().MyDetails(instance, username, "buyer", itemid, new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				MsgTip mtp = (MsgTip) msg.obj;
				if (mtp.code != 0x00) {
					switch (mtp.flag) {
					case 0:
						WcToast.Longshow(instance, mtp.msg);
						break;
					case 1:
						try {
							// getString throws on any missing key, which jumps to the catch below:
							// fields already filled keep their values, and the remaining fields
							// and images are skipped.
							JSONObject jsonObject = Datalib.GetObjByJson(mtp.msg);
							catidclassfy = jsonObject.getString("catid");
							spinner.setText(jsonObject.getString("catname"));
							title.setText(jsonObject.getString("title"));
							amount.setText(jsonObject.getString("amount"));
							unit_drop.setText(jsonObject.getString("unit"));
							note.setText(jsonObject.getString("note"));
							truename.setText(jsonObject.getString("truename"));
							mobile.setText(jsonObject.getString("mobile"));
							
							// Three stored image slots. Values starting with "http" are fetched
							// remotely, anything else is decoded as a local file path, and empty
							// entries are skipped.
							String imgpath[] = {jsonObject.getString("thumb"), jsonObject.getString("thumb1"), jsonObject.getString("thumb2")};
							
							for (String pathname : imgpath) {
								if (Decidenull.decidenotnull(pathname)) {
									if (pathname.startsWith("http")) {
										setNetImage(pathname);
									}else {
										setPostingImage(pathname);
									}
									// Set after the call because setNetImage and setPostingImage
									// replace addimage with the new tile; the tag is the stored
									// path, which get() later sends back unchanged.
									addimage.setTag(pathname);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
				}else {
					WcToast.Shortshow(instance, R.string.net_error);
				}
				CustomProgressDialog.stopProgressDialog();
			}
		});
	}

	/**
	 * Builds a square tile for a remote image, adds it to the thumbnail row with a delete icon and
	 * counts it. The side is a quarter of getTH(1), with 10 px left and right margins, and the
	 * 50x50 delete icon sits on the tile's right edge.
	 */
	private void setNetImage(String pathname) {
		int stand = getTH(1)/4;//控制间隔及长度
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(stand, stand);
		lp.setMargins(10, 0, 10, 0);
		
		LayoutParams lp2 = new LayoutParams(50, 50);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		// Held in a final local so the loading callback paints this tile, even if addimage already
		// points at a newer tile when the download finishes.
		final RelativeLayout thumb = new RelativeLayout(instance);
		addimage = thumb;
		addimage.setLayoutParams(lp);
		// The background of this thumbnail is set only when loading completes. On failure it
		// stays blank but keeps its delete button and its slot in the count.
		ImageLoader.getInstance().loadImage(pathname, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				Drawable bd = new BitmapDrawable(getResources(), loadedImage);
				thumb.setBackgroundDrawable(bd);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		
		delete = new ImageView(instance);
		delete.setScaleType(ScaleType.FIT_XY);
		delete.setBackgroundResource(R.drawable.icon_error);
		delete.setLayoutParams(lp2);
		addimage.addView(delete);
		bottomlayout2_view.addView(addimage);
		
		deleteimage(bottomlayout2_view, delete, addimage, pathname);
		
		// Example: a record with thumb, thumb1 and thumb2 all set makes three calls, and the third
		// raises image_number to 3 and hides addpic.
		image_number++;
		if (image_number == 3) {
			addpic.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Loads the category tree for type and, on success, opens ClassificationPopupWindows over the
	 * category button with the raw JSON.
	 */
	private void getClassification(String type) {
		CustomProgressDialog.startProgressDialog(instance);
		Datalib.getInstance().Cat(instance, type, new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				MsgTip mtp = (MsgTip) msg.obj;
				if (mtp.code != 0x00) {
					switch (mtp.flag) {
					case 0:
						WcToast.Longshow(instance, mtp.msg);
						break;
					case 1:
						new ClassificationPopupWindows(instance, spinner, mtp.msg);
						break;
					}
				}else {
					WcToast.Shortshow(instance, R.string.net_error);
				}
				CustomProgressDialog.stopProgressDialog();
			}
		});
	}
	
	/**
	 * Joins the tag of each RelativeLayout child with a trailing "|"; for example, tags a.jpg and
	 * b.jpg give "a.jpg|b.jpg|". Other children are ignored and an empty row gives "", which fails
	 * the image check on submit. A tile whose delete animation is still running is still counted.
	 */
	private String get(LinearLayout layout) {
        String path = "";
        int count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
			View child = layout.getChildAt(i);
			if (layout.getChildAt(i) instanceof RelativeLayout) {
				path += child.getTag()+"|";
			}
		}
        return path;
    }

	/** 显示本地图片的缩略图 **/
	private void setPostingImage(String pathname) {
		//下面是对图片的处理
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inSampleSize = 5;
		// inSampleSize 5 asks the decoder for a subsampled bitmap, keeping the memory for a small
		// tile low.
		Bitmap bm = BitmapFactory.decodeFile(pathname,option);
		Drawable bd = new BitmapDrawable(getResources(), bm);
		
		int stand = getTH(1)/4;//控制间隔及长度
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(stand, stand);
		lp.setMargins(10, 0, 10, 0);
		
		LayoutParams lp2 = new LayoutParams(50, 50);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		addimage = new RelativeLayout(instance);
		addimage.setLayoutParams(lp);
		// Unlike setNetImage, the background is set at once, because the bitmap was decoded
		// synchronously above.
		addimage.setBackgroundDrawable(bd);
		
		delete = new ImageView(instance);
		delete.setScaleType(ScaleType.FIT_XY);
		delete.setBackgroundResource(R.drawable.icon_error);
		delete.setLayoutParams(lp2);
		addimage.addView(delete);
		bottomlayout2_view.addView(addimage);
		
		// pathname becomes the key that deleteimage removes from posting_image_arraylist.
		deleteimage(bottomlayout2_view, delete, addimage, pathname);
		
		image_number++;
		if (image_number == 3) {
			addpic.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows a two-button chooser: the positive button opens the gallery and the negative one
	 * starts the camera. The Holo light theme constructor is used only from API level HONEYCOMB
	 * up; older levels get the plain builder.
	 */
	@SuppressLint("NewApi") private void startDialog() {
		AlertDialog.Builder builder = null;
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(instance);
		}else {
			builder = new AlertDialog.Builder(instance, AlertDialog.THEME_HOLO_LIGHT);
		}
		builder.setPositiveButton("相册", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int id) {
				File dirFile = new File(POSTING_PATH);
				WcToast.l("new File"+dirFile.toString());
				if (!dirFile.exists()) {
					dirFile.mkdirs();// 创建文件夹
				}
				// The result arrives in onActivityResult under RESULT_LOAD_IMAGE, carrying the
				// picked image's URI.
				Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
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
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File dirFile = new File(POSTING_PATH);
		if (!dirFile.exists()) {
			dirFile.mkdirs();// 创建文件夹
		}
		// The name is the current time in milliseconds, so each shot gets a new file unless two
		// start in the same millisecond.
		File file = new File(POSTING_PATH, System.currentTimeMillis()+".JPEG");
        capture_uri = Uri.fromFile(file);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, capture_uri);
        startActivityForResult(openCameraIntent, RESULT_LOAD_CAPTURE);
    }
	
	/**************************
	 * 返回获取图片结果
	 ***************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			
			switch (requestCode) {
			case RESULT_LOAD_IMAGE:
				Uri uri = data.getData();
	        	String image_url = UploadFileUtils.getPath(instance, uri);
	            if (ImageUtil.IsImageType(image_url)) {
	            	final String username = getShared().getString("username", ""); 
	            	if (Decidenull.decidenotnull(username)) {
	            		uploadFile(image_url);
					}else {
						WcIntent.startActivity(instance, RegisterLoginActivity.class);
					}
	            }else {
	            	// A non-image from the gallery shows an error toast, while a non-image capture
	            	// below is passed over without a message.
	            	WcToast.Shortshow(instance, "选择图片发生错误");
	            }
				break;
			case RESULT_LOAD_CAPTURE:
				// Any exception while resolving the captured file is caught here and reported with
				// a toast.
				try {
					image_url = UploadFileUtils.getPath(instance, capture_uri);
		            if (ImageUtil.IsImageType(image_url)) {
		            	final String username = getShared().getString("username", ""); 
		            	if (Decidenull.decidenotnull(username)) {
		            		uploadFile(image_url);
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
	 * Compresses the chosen image and uploads the compressed file. On flag 1 the tile is drawn
	 * from the original file, but its tag is the server's reply, which is what get() sends on
	 * submit; the original path goes into posting_image_arraylist.
	 */
	private void uploadFile(final String url) {
		ImageUtil imageUtil = new ImageUtil();
		final String compressionpath;
		// Callers have already checked the type, so this branch compresses for them; the else
		// keeps the path as it is.
		if (ImageUtil.IsImageType(url)) {
			compressionpath = imageUtil.compressImageFromFile(url);
		}else {
			compressionpath = url;
		}
		
		File file = new File(compressionpath);
		
		// When the compressed file is absent, nothing is uploaded and a long toast is shown.
		if(file.exists()){
			post = new HttpMultipartPost(instance,compressionpath,true,"",new Handler(){
								   
				public void handleMessage(Message msg) { 
					super.handleMessage(msg);
					MsgTip mtp = (MsgTip) msg.obj;
					if (mtp.code != 0x00) {
						switch (mtp.flag) {
						case 0:
							new PopupWindows(instance, mobile, mtp.msg);
							break;
						case 1:
							WcToast.Shortshow(instance, "上传图片成功");
							setPostingImage(url);
							// Must follow setPostingImage, which has just made addimage the new
							// tile.
							addimage.setTag(mtp.msg);
							posting_image_arraylist.add(url);
							break;
						}
					}else {
						WcToast.Shortshow(instance, R.string.net_error);
					}
					CustomProgressDialog.stopProgressDialog();
				}
								   
			});
								
			post.execute();
		}else{
			Toast.makeText(instance, "file not exists", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 编辑界面的缩略图的删除事件
	 * @param mainview
	 * @param delete
	 * @param deleview
	 * @param pathname
	 */
	private void deleteimage(final LinearLayout mainview, ImageView delete, final RelativeLayout deleview, final String pathname) {
		// Wires one tile's delete icon. pathname must match the string stored in
		// posting_image_arraylist for the removal to find it; for tiles loaded from a record the
		// removal finds nothing and the list is unchanged.
		delete.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// The count drops as soon as delete is tapped, but the view is removed only when
				// the animation ends; a second tap on the same button does nothing.
				v.setOnClickListener(null);
				image_number--;
				SetAnimation.setTranslateAnimation(deleview, new Animation.AnimationListener() {
					
					public void onAnimationStart(Animation animation) {
					}
					
					public void onAnimationRepeat(Animation animation) {
					}
					
					public void onAnimationEnd(Animation animation) {
						mainview.removeView(deleview);
						posting_image_arraylist.remove(pathname);
						// The add button comes back once the count is below the cap of 3.
						if (image_number < 3) {
							addpic.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		});
	}
	
	/**
	 * back closes the screen, spinner loads the buyer categories, and submit validates the form
	 * before posting.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
            final String username = getShared().getString("username", ""); 
            String path = get(bottomlayout2_view);
            if (Decidenull.decidenotnull(username)) {
            	// Checks run left to right and && stops at the first failure: category, title,
            	// amount, unit, then a non-empty image path string. Contact fields and the note
            	// are not checked here.
            	if (Decidenull.decidenotnull(instance, catidclassfy, spinner,"分类") 
    				&& Decidenull.decidenotnull(instance, title.getText().toString(),title,"求购品名") 
    				&& Decidenull.decidenotnull(instance, amount.getText().toString(),amount,"求购数量") 
    				&& Decidenull.decidenotnull(instance, unit_drop.getText().toString(),unit_drop, "单位")
    				&& Decidenull.decidenotnull(instance, path, addpic, "上传图片")) {
    				// An empty note does not block posting: NotCompletePopupWindows asks first and
    				// can still call Submit.
    				if (!Decidenull.decidenotnull(note.getText().toString())) {
    					new NotCompletePopupWindows(instance, addpic);
    				}else {
    					Submit(username);
    				}
    			}
    		}else {
    			WcToast.Shortshow(instance, getString(R.string.login));
    			WcIntent.startActivity(instance, RegisterLoginActivity.class);
    		}
			break;
		case R.id.spinner:
			getClassification("buyer");
			break;
		}
	}

	/**
	 * Rebuilds the image path string and reads the period key at call time, because the note
	 * confirmation popup may call this after the tile row has changed.
	 */
	private void Submit(String username) {
		CustomProgressDialog.startProgressDialog(instance);
		String path = get(bottomlayout2_view);
		String timeinfo = ((SpinnerData) time.getSelectedItem()).getKey();

		Datalib.getInstance().Buyer(instance, itemid, username, path,
				catidclassfy, title.getText().toString(), amount.getText()
						.toString(), unit_drop.getText().toString(), timeinfo,
				truename.getText().toString(), mobile.getText().toString(),
				 note.getText().toString(), new Handler() {
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						MsgTip mtp = (MsgTip) msg.obj;
						if (mtp.code != 0x00) {
							switch (mtp.flag) {
							case 0:
								WcToast.Longshow(instance, mtp.msg);
								break;
							case 1:
								new SuccessPopupWindows(instance, addpic,
										mtp.msg);
								// After success the screen holds the new record id, so a later
								// submit from this screen passes it to Datalib.Buyer as itemid.
								itemid = mtp.msg;
								break;
							}
						} else {
							WcToast.Shortshow(instance, R.string.net_error);
						}
						CustomProgressDialog.stopProgressDialog();
					}
				});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//获取当前登录用户信息,展示到内容中: only into empty fields, so typed or loaded contacts stay
		if (!getShared().getString("logininfo", "").equals("")) {
			JSONObject strJson = Datalib.GetObjByJson(getShared().getString("logininfo", ""));
			try {
				// A missing key throws JSONException; because truename is read first, a missing
				// truename also leaves mobile untouched.
				if (truename.length() == 0)
					truename.setText(strJson.getString("truename"));
				if (mobile.length() == 0)
					mobile.setText(strJson.getString("mobile"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Full-screen category picker: back closes it, submit is hidden, and each top-level category
	 * gets a header followed by its sub-categories in rows of three. Tapping a button stores its
	 * id in catidclassfy, shows its name on the category button and closes the popup.
	 */
	public class ClassificationPopupWindows extends PopupWindow {

		@SuppressLint("NewApi") public ClassificationPopupWindows(final Context mContext, View parent, String strJson) {
			super(mContext);
			//获取滑动下拉view内容，用于设置数据
			View view = View.inflate(mContext,
					R.layout.popupwindow_classification, null);
			view.findViewById(R.id.back).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
			view.findViewById(R.id.submit).setVisibility(View.GONE);
			
			// 设置弹出窗体的View
			this.setContentView(view);
			// 设置弹出窗体动画效果
			this.setAnimationStyle(R.style.ScaleInOutAnimation);
			// 设置弹出窗体的宽
			this.setWidth(LayoutParams.MATCH_PARENT);
			// 设置弹出窗体的高
			this.setHeight(LayoutParams.MATCH_PARENT);
			// 设置弹出窗体可点击
			this.setBackgroundDrawable(new BitmapDrawable());
			// 设置弹出窗体可聚焦
			this.setFocusable(true);
			// 设置弹出窗体可点击以外区域消失
			this.setOutsideTouchable(true);

			showAtLocation(parent, Gravity.CENTER, 0, 0);
			// 刷新状态
			this.update();
			
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.classification);
			LinearLayout row_layout = null;
			//标题参数设置
			LinearLayout.LayoutParams style = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			style.setMargins(0, DensityUtil.dip2px(instance, 5), 0, DensityUtil.dip2px(instance, 5));
			//分类info按钮参数设置（按钮块间隔）
			LinearLayout.LayoutParams style_info = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			style_info.setMargins(1, 1, 1, 1);
			try {
				JSONArray jsonArray = Datalib.GetArrByJson(strJson);
				//标题分类
				for (int i = 0; i < jsonArray.length(); i++) {
					final JSONObject item = jsonArray.getJSONObject(i);
					TextView text = new TextView(instance);
					text.setPadding(DensityUtil.dip2px(instance, 20), 20, DensityUtil.dip2px(instance, 20), 20);
					text.setTextSize(20);
					text.setTextColor(getResources().getColor(R.color.titlebar_color));
					text.setBackgroundResource(R.color.gray);
					text.setText(item.getString("catname"));
					layout.addView(text, style);
					
					//子分类
					final JSONArray jsonArray_classify = Datalib.GetArrByJson(item.getString("subCat"));
					int number = jsonArray_classify.length();
					WcToast.l("number"+number);
					for (int j = 0; j < number; j++) {
						final JSONObject item_classify = jsonArray_classify.getJSONObject(j);
						// Example with 5 sub-categories: j 0 to 2 fill the first row, which is
						// added at j = 2; j = 3 starts a second row. j = 4 is last with (j+1)%3 =
						// 2, so one filler is added, giving two buttons and one blank. With 4
						// sub-categories, the row started at j = 3 is also the last and gets two
						// fillers.
						if (j%3 == 0) {
							//分行
							row_layout = new LinearLayout(instance);
							row_layout.setOrientation(LinearLayout.HORIZONTAL);
							//分类按钮
							Button info = new Button(instance);
							info.setBackgroundResource(R.drawable.layout_onclick_classification_style);
							final String classifyId = item_classify.getString("catid");
							final String classifyName = item_classify.getString("catname");
							info.setText(classifyName);
							info.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									spinner.setText(classifyName);
									catidclassfy = classifyId;
									dismiss();
								}
							});
							row_layout.addView(info, style_info);
							if (j == number-1) {
								for (int k = 0; k < 2; k++) {
									View fill_view = new View(instance);
									row_layout.addView(fill_view, style_info);
								}
								layout.addView(row_layout);
							}
						}else {
							//分类按钮
							Button info = new Button(instance);
							info.setBackgroundResource(R.drawable.layout_onclick_classification_style);
							final String classifyId = item_classify.getString("catid");
							final String classifyName = item_classify.getString("catname");
							info.setText(classifyName);
							info.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									spinner.setText(classifyName);
									catidclassfy = classifyId;
									dismiss();
								}
							});
							row_layout.addView(info, style_info);
							if ((j+1)%3 == 0) {
								layout.addView(row_layout);
							}else if (j == number-1) {
								if ((j+1)%3 == 2) {
									View fill_view = new View(instance);
									row_layout.addView(fill_view, style_info);
								}
								layout.addView(row_layout);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shown after a successful submit, holding the id the server returned.
	 */
	public class SuccessPopupWindows extends PopupWindow {

		@SuppressLint("NewApi") public SuccessPopupWindows(Context mContext, View parent, final String item) {
			super(mContext);
			
			// 获取自定义布局文件的视图
			View view = View.inflate(mContext,
					R.layout.popupwindow_seller_success, null);

			// 设置弹出窗体的View
			this.setContentView(view);
			// 设置弹出窗体的宽度
			this.setWidth(LayoutParams.MATCH_PARENT);
			// 设置弹出窗体的高度
			this.setHeight(LayoutParams.MATCH_PARENT);
			// 设置弹出窗体可点击
			this.setBackgroundDrawable(new BitmapDrawable());
			// 设置弹出窗体可聚焦
			this.setFocusable(true);
			// 设置弹出窗体可点击以外区域消失
			this.setOutsideTouchable(true);

			showAtLocation(parent, Gravity.CENTER, 0, 0);
			// 刷新状态
			this.update();
			
			//继续发布
			view.findViewById(R.id.next).setOnClickListener(new OnClickListener() {
				// Posts another request: this screen finishes and a new BuyerActivity starts;
				// clearing itemid affects only the finishing instance.
				public void onClick(View v) {
					finish();
					itemid = "";
					dismiss();
					WcIntent.startActivity(instance, BuyerActivity.class);
				}
			});
			//查看此记录
			view.findViewById(R.id.look).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Opens BuyInfoActivity for the new record, passing "self" and its id.
					WcIntent.startActivityForResult(instance, BuyInfoActivity.class, "self", item);
					dismiss();
				}
			});
		}
	}
	
	/**
	 * Asks for confirmation when the note is empty: returnback closes it so the user can fill in
	 * more, and check submits anyway with the stored username.
	 */
	public class NotCompletePopupWindows extends PopupWindow {

		@SuppressLint("NewApi") public NotCompletePopupWindows(Context mContext, View parent) {
			super(mContext);
			
			// 获取自定义布局文件的视图
			View view = View.inflate(mContext,
					R.layout.popupwindow_seller_notcomplete, null);

			// 设置弹出窗体的View
			this.setContentView(view);
			// 设置弹出窗体的宽度
			this.setWidth(LayoutParams.MATCH_PARENT);
			// 设置弹出窗体的高度
			this.setHeight(LayoutParams.MATCH_PARENT);
			// 设置弹出窗体可点击
			this.setBackgroundDrawable(new BitmapDrawable());
			// 设置弹出窗体可聚焦
			this.setFocusable(true);
			// 设置弹出窗体可点击以外区域消失
			this.setOutsideTouchable(true);

			showAtLocation(parent, Gravity.CENTER, 0, 0);
			// 刷新状态
			this.update();
			
			//返回按钮，继续完善信息
			view.findViewById(R.id.returnback).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
			//提交
			view.findViewById(R.id.check).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
		    		final String username = getShared().getString("username", "");
		    		Submit(username);
		    		dismiss();
				}
			});
		}
	}
}
