/*
 * Runs the second step of publishing a supply item: the seller fills in model, spec, material,
 * color and note, adds up to three pictures, and submits them together with the first step's
 * values, which arrive as intent extras. Each picture is picked from the gallery or taken with the
 * camera, then compressed and uploaded at once. The thumbnail created after the upload carries the
 * server's reply as its tag, and get() joins these tags into the image string sent on submit.
 * image_number counts thumbnails and hides the add button at three. After every answered submit
 * the fields, image tags and itemid are saved as JSON in shared preferences, and restore() reads
 * them back in onCreate.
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belnotec.activity.R;
import com.belnotec.activity.RegisterLoginActivity;
import com.belnotec.base.BaseActivity;
import com.belnotec.supplyAndbuy.SupplyInfoActivity;
import com.belnotec.tools.CustomProgressDialog;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.HttpMultipartPost;
import com.belnotec.tools.ImageUtil;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.SetAnimation;
import com.belnotec.tools.UploadFileUtils;
import com.belnotec.tools.WcIntent;
import com.belnotec.tools.WcToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卖家发布第二步：填写产品详情并上传图片（最多3张）。
 * 提交后把填写内容和图片url以key "sellernextinfo" 存到本地，下次打开时取出并显示。
 */
public class SellerNextActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Folder under external storage where camera shots are written; both dialog buttons create it
	 * if it is missing.
	 */
	private static final String POSTING_PATH = Environment.getExternalStorageDirectory() + "/MyTradeApplication/upload/";
	private Activity instance;
	/**
	 * The two request codes must differ so onActivityResult can tell a gallery pick from a camera
	 * shot.
	 */
	private final int RESULT_LOAD_IMAGE = 257;
	private final int RESULT_LOAD_CAPTURE = 258;
	private Bundle bundle = null;
	private EditText model;
	private EditText spec;
	private EditText material;
	private EditText color;
	private EditText note;
	private LinearLayout bottomlayout2_view;
	private RelativeLayout addimage;
	private ImageView addpic,delete;
	/**
	 * Number of thumbnails in the row; it rises in setPostingImage and setNetImage and falls when
	 * a delete button is tapped.
	 */
	private int image_number = 0;
	/**
	 * Local paths of pictures uploaded in this session; deleteimage removes an entry by its path.
	 */
	private ArrayList<String> posting_image_arraylist = new ArrayList<String>(3);
	private HttpMultipartPost post;
	/**
	 * itemid is null until restore() reads a saved one or a successful submit returns it. It is
	 * then passed back on later submits.
	 */
	private String imagepath = null,itemid = null;
	/**
	 * Set by photo() before the camera opens; the camera branch of onActivityResult reads the file
	 * from this field, not from the returned intent.
	 */
	private Uri capture_uri = null;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sellernext);
		this.instance = this;
		Intent intent = getIntent();
		// Extras from the previous step; Submit() reads its seller fields from this bundle.
		bundle = intent.getExtras();
		initLayout();
		// Must follow initLayout(), since restore() writes into the edit texts and adds thumbnails
		// to bottomlayout2_view.
		restore();
	}

	private void initLayout() {
		findViewById(R.id.back).setOnClickListener(this);//返回按钮
		findViewById(R.id.submit).setOnClickListener(this);//提交供应信息
		model = (EditText) findViewById(R.id.model);
		spec = (EditText) findViewById(R.id.spec);
		material = (EditText) findViewById(R.id.material);
		color = (EditText) findViewById(R.id.color);
		note = (EditText) findViewById(R.id.note);
		bottomlayout2_view = (LinearLayout)findViewById(R.id.bottomlayout2_view);
		addpic = (ImageView)findViewById(R.id.addimage);
		addpic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDialog(); 
			}
		});
	}
	
	/**
	 * 获取ViewGroup中各图片子布局的tag，返回 图片|图片2| 形式的字符串
	 * 
	 * @param mainview
	 * @return
	 */
	private String get(LinearLayout mainview){
		int count = mainview.getChildCount();
		String path = "";
		for (int i = 0; i < count; i++) {
			  // 获得第i个组件  
            View b = mainview.getChildAt(i);
            // Only RelativeLayout children, which are the thumbnails, are counted; other children
            // are skipped. Example: tags "a" and "b" give "a|b|", and no thumbnails give "".
            if(mainview.getChildAt(i) instanceof RelativeLayout){
            	path += b.getTag()+"|";
            }
		}
		return path;
	}

	/**
	 *  为Addwidget动态加入图片张数
	 *  子布局画面 父布局加入 RelativeLayout【ImageView FIT_XY】
	 *  @param pathname 
	 */
	private void setPostingImage(String pathname){
		Bitmap bitmap; 
		BitmapFactory.Options option = new BitmapFactory.Options();
		// A sample size of 5 decodes at one fifth of the width and height, so a 4000x3000 photo
		// becomes 800x600 in memory.
		option.inSampleSize = 5; 
		bitmap = BitmapFactory.decodeFile(pathname,option);
		@SuppressWarnings("deprecation")
		Drawable bd = new BitmapDrawable(getResources(),bitmap);  
        // Each thumbnail is a square whose side is a quarter of getTH(1), with 10 pixels of margin
        // on the left and right.
        int stand = (getTH(1)/4);
        //图片
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(stand,stand);
		lp.setMargins(10, 0, 10, 0);
		//删除按钮
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(50,50);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Assigns the shared field addimage; uploadFile sets the tag on addimage right after this
		// method returns, so the field must still point at this new thumbnail then.
		addimage = new RelativeLayout(instance);
		addimage.setLayoutParams(lp);
		addimage.setBackgroundDrawable(bd);
		delete = new ImageView(instance);
		delete.setScaleType(ImageView.ScaleType.FIT_XY);//拉伸到ImageView的大小，不保持原图比例
		delete.setBackgroundResource(R.drawable.icon_error);
		delete.setLayoutParams(lp2);
		addimage.addView(delete);
		bottomlayout2_view.addView(addimage);
		deleteimage(bottomlayout2_view,delete,addimage,pathname);
		image_number++;
		// Reaching three hides the add button, which keeps the count at most three through this
		// path.
		if(image_number == 3){
			addpic.setVisibility(View.GONE);
		}
	}

	/**
	 *  为Addwidget动态加入图片张数
	 *  子布局画面 网络url
	 *  @param pathname 
	 */
	private void setNetImage(final String pathname){
        int stand = (getTH(1)/4);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(stand,stand);
		lp.setMargins(10, 0, 10, 0);
		//删除按钮
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(50,50);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// A final local copy lets the asynchronous listener paint this thumbnail even after a
		// later call reassigns addimage.
		final RelativeLayout thumb = new RelativeLayout(instance);
		addimage = thumb;
		addimage.setLayoutParams(lp);
		// The tag that get() collects is the url, set at once; loading only paints the thumbnail.
		thumb.setTag(pathname);
		// If loading fails, the thumbnail stays without a picture but is still tagged and counted.
		ImageLoader.getInstance().loadImage(pathname, new ImageLoadingListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			@Override
			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
			}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				Drawable bd = new BitmapDrawable(getResources(),loadedImage);  
				thumb.setBackgroundDrawable(bd);
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		
		delete = new ImageView(instance);
		delete.setScaleType(ImageView.ScaleType.FIT_XY);//拉伸到ImageView的大小，不保持原图比例
		delete.setBackgroundResource(R.drawable.icon_error);
		delete.setLayoutParams(lp2);
		addimage.addView(delete);
		bottomlayout2_view.addView(addimage);
		deleteimage(bottomlayout2_view,delete,addimage,pathname);
		image_number++;
		if(image_number == 3){
			addpic.setVisibility(View.GONE);
		}
	}

	/**
	 * 选择相册或拍照的对话框，低版本不带主题
	 */
	@SuppressLint("NewApi") 
	private void startDialog() {
		AlertDialog.Builder builder;
		// Parses the SDK level string; below API 11 (Honeycomb) the themed builder constructor
		// does not exist, so the plain one is used.
		if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB){
		   builder = new AlertDialog.Builder(instance);
		}else{
		   builder = new AlertDialog.Builder(instance, AlertDialog.THEME_HOLO_LIGHT);
		}
		builder.setPositiveButton("相册", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						File dirFile = new File(POSTING_PATH);
			            if (!dirFile.exists()) {
			                dirFile.mkdirs();
			            }
						Intent i = new Intent(android.content.Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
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
	
	/**
	 * 调用相机并返回图片存储空间
	 */
	private void photo(){
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //创建文件夹
        File dirFile = new File(POSTING_PATH);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // The name is the current time in milliseconds plus ".JPEG", so each shot gets a fresh
        // file.
        File file=new File(POSTING_PATH,String.valueOf(System.currentTimeMillis())+".JPEG");  
        capture_uri = android.net.Uri.fromFile(file);  
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,  
        		capture_uri);  
        startActivityForResult(openCameraIntent,RESULT_LOAD_CAPTURE);
	}

	/**
	 *  现在可以选取3张；图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled results are ignored for both sources, so no upload starts.
		if (resultCode == RESULT_OK){
			switch (requestCode) {
			//打开相册调用
			case RESULT_LOAD_IMAGE:
				  Uri uri = data.getData();
				  String image_url = UploadFileUtils.getPath(instance,uri);
	              if(ImageUtil.IsImageType(image_url)) {
	            	  // Uploading needs a stored username; without one the login screen opens and
	            	  // the chosen picture is dropped.
	            	  String username = getShared().getString("username", "");
	      			  if(!Decidenull.decidenotnull(username)){
	      				  WcIntent.startActivity(instance,RegisterLoginActivity.class);
	      				  return;
	      			  }
	              		uploadFile(image_url);
	                } else {
	                	WcToast.Shortshow(instance, "选择图片发生错误");
	                }
			    break;
			//启用拍照调用
		    case RESULT_LOAD_CAPTURE:
				// Any exception while reading the camera file ends in a toast instead of a crash.
				try {
					String image_url1 = UploadFileUtils.getPath(instance,capture_uri);
		            if(ImageUtil.IsImageType(image_url1)) {
		            	String username = getShared().getString("username", "");
		      			  if(!Decidenull.decidenotnull(username)){
		      				  WcIntent.startActivity(instance,RegisterLoginActivity.class);
		      				  return;
		      			  }
	              		uploadFile(image_url1);
		            } else {
		            	WcToast.Shortshow(instance, "选择图片发生错误");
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
	

	/**
	 * 上传文件，如果是图片先压缩再上传
	 * @param url 
	 */
	private void uploadFile(final String url){
		ImageUtil imageUtil = new ImageUtil();
		String path = url;
		// Only image types are compressed; path then points at the compressed file, and that file
		// is the one checked for existence and posted.
		if(ImageUtil.IsImageType(path)) {
			path = imageUtil.compressImageFromFile(path);
        }
		File file = new File(path);
		if (file.exists())
		{
			post = new HttpMultipartPost(instance,path, true,"", new Handler(){
				public void handleMessage(Message msg){
					super.handleMessage(msg);
					MsgTip mtp = (MsgTip) msg.obj;
					// Code 0 means a network error; otherwise flag 0 shows the server message and
					// flag 1 marks a successful upload.
					if(mtp.code != 0){
						switch(mtp.flag){
				          	case 0:
				          		WcToast.Longshow(instance,mtp.msg);
				          		break;
				          	case 1:
								WcToast.Shortshow(instance,"上传图片成功");
								// The order matters: setPostingImage makes addimage the new
								// thumbnail, and the next line tags it with the server reply that
								// get() later collects. Display and the list use the local path.
								setPostingImage(url);
								addimage.setTag(mtp.msg);
								posting_image_arraylist.add(url);
				          		break;
					 }
				  }else{
					  WcToast.Shortshow(instance,R.string.net_error);
				  }
				}  
			});
			post.execute();
		}
		else{
			Toast.makeText(instance, "file not exists", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 *  删除Addwidget动态加入图片的张数
	 *  
	 *  动画结束后移除子布局，并按路径从arraylist中删除
	 */
	private void deleteimage(final LinearLayout mainview,ImageView delete,final RelativeLayout deleview,final String pathname){
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count drops at once, but the view stays until the animation ends, so get()
				// during the animation still includes it. A second tap does nothing.
				v.setOnClickListener(null);
				image_number--;
				// Going from three pictures to two brings the add button back.
				if(image_number == 2){
					addpic.setVisibility(View.VISIBLE);
				}
				SetAnimation.setTranslateAnimation(deleview, new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						mainview.removeView(deleview);
						// Removes the first list entry equal to pathname; for thumbnails made by
						// restore() there is no such entry, so the list is unchanged.
						posting_image_arraylist.remove(pathname);
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
			case R.id.back:
				finish();
				break;
			case R.id.submit:
				// The image string is rebuilt from the current thumbnails on every submit.
				imagepath = get(bottomlayout2_view);
				//validate
				if(Decidenull.decidenotnull(instance, model.getText().toString(), model, "产品型号")){
				   if(Decidenull.decidenotnull(instance, imagepath, addpic, "上传图片")){
					// If any of the four optional fields is empty, a popup asks first and can
					// still submit.
					if(!(Decidenull.decidenotnull(spec.getText().toString()) 
					 && Decidenull.decidenotnull(material.getText().toString())
					 && Decidenull.decidenotnull(color.getText().toString())
					 && Decidenull.decidenotnull(note.getText().toString())))
					{
						new NotCompletePopupWindows(instance, addpic);
					}
					else{
						Submit();
					}
				}
				}
				break;
		}
	}
	
	private void Submit(){
		// The handler stops this dialog on every kind of answer.
		CustomProgressDialog.startProgressDialog(instance);
		// itemid is null (or "", restored after a failed submit) until an item exists.
		Datalib.getInstance().Seller(instance, itemid, bundle.getString("username"),bundle.getString("typeid"),bundle.getString("catid"), bundle.getString("brand"), bundle.getString("title"),
				bundle.getString("origin"),bundle.getString("price1"), bundle.getString("price2"), bundle.getString("moq"), bundle.getString("unit"), bundle.getString("stock"),
				bundle.getString("sample"), bundle.getString("truename"), bundle.getString("mobile"), imagepath, model.getText().toString(), spec.getText().toString(),
				material.getText().toString(),color.getText().toString(), note.getText().toString(), new Handler(){
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				MsgTip mtp = (MsgTip) msg.obj;
				// Same code and flag convention as the upload handler.
				if(mtp.code != 0){
					switch(mtp.flag){
			          	case 0:
			          		WcToast.Longshow(instance,mtp.msg);
			          		break;
			          	case 1:
			          		new SuccessPopupWindows(instance, addpic,mtp.msg);
			          		// Keeping the returned id means a later submit from this screen sends
			          		// it back with the item.
			          		itemid = mtp.msg;
			          		break;
				 }
			  }else{
				  WcToast.Shortshow(instance,R.string.net_error);
			  }
			  // The local save below runs after success, server error and network error alike.
			  CustomProgressDialog.stopProgressDialog();	
			  //存储提交内容
			  JSONObject headParam = new JSONObject();
			  try {
			  // split drops trailing empty strings, so "a|b|" gives ["a","b"], length 2, and only
			  // imageurl2 is padded.
			  String[] imageurl = imagepath.split("\\|");
			  WcToast.l("救命啊"+imagepath+","+imageurl[0]);
			  for(int i =0;i< imageurl.length;i++){
				  headParam.put("imageurl"+i, imageurl[i]);
			  }
			  // Missing slots are padded with "" so restore can read imageurl0 to imageurl2
			  // without getString throwing.
			  if(imageurl.length == 0){
				  headParam.put("imageurl0","");
				  headParam.put("imageurl1","");
				  headParam.put("imageurl2","");
			  }
			  else if(imageurl.length == 1){
				  headParam.put("imageurl1","");
				  headParam.put("imageurl2","");
			  }
			  else if(imageurl.length == 2){
				  headParam.put("imageurl2","");
			  }
			  // Putting a null value removes the key from a JSONObject, so a null itemid is saved
			  // as no entry at all.
			  headParam.put("itemid", itemid);
			  headParam.put("model", model.getText().toString());
			  headParam.put("spec", spec.getText().toString());
			  headParam.put("material", material.getText().toString());
			  headParam.put("color", color.getText().toString());
			  headParam.put("note", note.getText().toString());
			  WcToast.l("存到本地"+headParam.toString());
			  // commit() writes the preferences synchronously, and restore() reads this key when
			  // the screen next opens.
			  getShared().edit().putString("sellernextinfo", headParam.toString()).commit();
			  } catch (JSONException e1) {
					e1.printStackTrace();
			  }catch (NullPointerException e2) {
					e2.printStackTrace();
			  }
			}
		});
	}
	
	/**
	 * 页面打开的时候，解析本地存储值
	 *  
	 *  存储内容：
	 *  itemid、model、spec、color、material、note填回输入框
	 *  以http开头的图片url用网络图片显示
	 */
	private void restore(){
		// This runs once, when the screen opens, filling the fields and pictures from the last
		// saved submit.
		if(!getShared().getString("sellernextinfo", "").equals("")){
			JSONObject strJson = Datalib.GetObjByJson(getShared().getString("sellernextinfo", ""));
			try {
			  // A first submit that failed saved no itemid: the next one creates the item.
			  itemid = strJson.optString("itemid");
			  // getString throws on a missing key and jumps to the catch, so the fields after it
			  // keep their current contents and no pictures are shown.
			  model.setText(strJson.getString("model"));
			  spec.setText(strJson.getString("spec"));
			  material.setText(strJson.getString("material"));
			  color.setText(strJson.getString("color"));
			  note.setText(strJson.getString("note"));
			  // Restored urls are shown but not added to posting_image_arraylist.
			  final String[] imageurls ={strJson.getString("imageurl0"),strJson.getString("imageurl1"),strJson.getString("imageurl2")};
			  for(int i=0;i<imageurls.length;i++){
		      		// Padded empty slots and values not starting with "http" are skipped; each
		      		// shown url goes through setNetImage, which raises image_number.
		      		if(imageurls[i].startsWith("http")
		      				&& Decidenull.decidenotnull(imageurls[i])){
		      			setNetImage(imageurls[i]);
		      		}
			  }
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
	}

	/*
	 * 信息未填写完整弹窗
	 */
	public class NotCompletePopupWindows extends PopupWindow{
		public NotCompletePopupWindows(Context mContext, View parent) {
			super(mContext);
				View view = View.inflate(mContext, R.layout.popupwindow_seller_notcomplete, null);
				setAnimationStyle(R.style.scrshot_dlg_style); // 设置动画效果
				setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹出窗口的宽
				setHeight(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹出窗口的高 
				setBackgroundDrawable(new BitmapDrawable()); // 让popupwindow点击外部空間可以隱藏很重要
				setFocusable(true);// 设置弹出窗口可点击
				setOutsideTouchable(true);// 点击窗口外边窗口消失 
				setContentView(view);
				showAtLocation(parent, Gravity.CENTER, 0, 0);
				update();
				view.findViewById(R.id.returnback).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dismiss();
							}
						});
				view.findViewById(R.id.check).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Submits with the optional fields left empty, then closes the
								// popup.
								Submit();
								dismiss();
							}
						});
		}
	}
	
	/*
	 * 发布成功弹窗
	 */
	public class SuccessPopupWindows extends PopupWindow{
		public SuccessPopupWindows(Context mContext, View parent,final String item) {
			super(mContext);
			View view = View.inflate(mContext, R.layout.popupwindow_seller_success, null);
			setAnimationStyle(R.style.scrshot_dlg_style); // 设置动画效果
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹出窗口的宽
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹出窗口的高 
			setBackgroundDrawable(new BitmapDrawable()); // 让popupwindow点击外部空間可以隱藏很重要
			setFocusable(true);// 设置弹出窗口可点击
			setOutsideTouchable(true);// 点击窗口外边窗口消失 
			setContentView(view);
			showAtLocation(parent, Gravity.CENTER, 0, 0);
			update();
			view.findViewById(R.id.next).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
							// Closes this screen and the first step's screen held in
							// SellerActivity.instance, clears itemid here, and starts the first
							// step anew.
							SellerActivity.instance.finish();
							itemid = "";
							dismiss();
							WcIntent.startActivity(instance, SellerActivity.class);
						}
					});
			view.findViewById(R.id.look).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens SupplyInfoActivity with "self" and the item id returned by the
							// submit, then closes this screen.
							WcIntent.startActivityForResult(instance, SupplyInfoActivity.class, "self", item);
							dismiss();
							finish();
						}
					});
		
		}
	}
}
