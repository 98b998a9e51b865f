/*
 * Runs the form for a sell offer. When the starting intent carries an item id, the saved offer is
 * fetched and the form is filled from it. The rest of its details go to shared preferences as JSON
 * under "sellernextinfo", and onDestroy blanks that entry. A category is picked in two steps: a
 * dropdown chooses a type, the server sends that type's categories, and a grid popup sets the
 * button text and catidclassfy. The next button needs a saved username and valid fields, then
 * hands every value as strings in a Bundle to SellerNextActivity.
 */
package com.belnotec.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belnotec.activity.R;
import com.belnotec.activity.RegisterLoginActivity;
import com.belnotec.base.BaseActivity;
import com.belnotec.tools.CustomProgressDialog;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.DensityUtil;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcIntent;
import com.belnotec.tools.WcToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerActivity extends BaseActivity implements OnClickListener {
	/**
	 * Set in onCreate to the newest instance. The popups and network handlers use it as their
	 * context.
	 */
	public static Activity instance;
	private RadioGroup stock_radiogroup, sample_radiogroup;
	private EditText brand, title, origin, price1, price2, moq, unit, truename, mobile;
	private Button spinner;
	/**
	 * catidclassfy stays empty until a category is picked or loaded, so the next-button check
	 * catches a missing category. typeid is sent as "1" unchanged. itemid comes from the intent,
	 * and empty means a new offer.
	 */
	private String catidclassfy="", typeid="1", itemid="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller);
		instance=this;
		
		itemid=WcIntent.getStringInfo(instance);
		
		initLayout();
		// The saved offer is loaded only when an item id came in, so this screen both creates and
		// edits offers.
		if(Decidenull.decidenotnull(itemid)){
			initOthersData();
		}
	}
	
	private void initLayout(){
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		
		brand=(EditText) findViewById(R.id.brand);
		title=(EditText) findViewById(R.id.title);
		origin=(EditText) findViewById(R.id.origin);
		price1=(EditText) findViewById(R.id.price1);
		price2=(EditText) findViewById(R.id.price2);
		moq=(EditText) findViewById(R.id.moq);
		unit=(EditText) findViewById(R.id.unit);
		truename=(EditText) findViewById(R.id.truename);
		mobile=(EditText) findViewById(R.id.mobile);
		stock_radiogroup=(RadioGroup) findViewById(R.id.stock_radiogroup);
		sample_radiogroup=(RadioGroup) findViewById(R.id.sample_radiogroup);
		spinner=(Button) findViewById(R.id.spinner);
		
		spinner.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.spinner:
			new DownPopupWindows(instance, spinner);
			break;
		case R.id.next:
			// An empty saved username counts as logged out, which leads to the login screen
			// instead of the checks.
			String username=getShared().getString("username", "");
			if(Decidenull.decidenotnull(username)){
				// Each check gets the value, the view it belongs to and a label. && stops at the
				// first failing check, so this order decides which field is checked first. Brand,
				// real name and mobile are not checked here.
				if(Decidenull.decidenotnull(instance, catidclassfy, spinner, "分类")
						&& Decidenull.decidenotnull(instance, title.getText().toString(), title, "供应品名")
						&& Decidenull.decidenotnull(instance, origin.getText().toString(), origin, "产地")
						&& Decidenull.decidenotnull(instance, price1.getText().toString(), price1, "最低价")
						&& Decidenull.decidenotnull(instance, price2.getText().toString(), price2, "最高价")
						&& Decidenull.decidenotnull(instance, moq.getText().toString(), moq, "起订数量")
						&& Decidenull.decidenotnull(instance, unit.getText().toString(), unit, "单位")){
					// A price that is no number, such as ".", is rejected first. Then only a
					// maximum below the minimum is rejected. For example, 3 against 5 fails, while
					// 5 against 5 passes.
					float low, high;
					try {
						low = Float.parseFloat(price1.getText().toString());
						high = Float.parseFloat(price2.getText().toString());
					} catch (NumberFormatException e) {
						Decidenull.showWarningToast(instance, price1, "请输入正确的价格", null);
						// break leaves the switch, so nothing is sent when a price fails to parse.
						break;
					}
					if(high<low){
						Decidenull.showWarningToast(instance, price2, "最高价不能低于最低价", null);
					}else{
						// Prices go on as the typed strings; the parsed floats serve only for the
						// comparison.
						final Intent intent=new Intent(instance, SellerNextActivity.class);
						final Bundle bundle=new Bundle();
						bundle.putString("username", username);
						bundle.putString("typeid", typeid);
						bundle.putString("catid", catidclassfy);
						bundle.putString("brand", brand.getText().toString());
						bundle.putString("title", title.getText().toString());
						bundle.putString("origin", origin.getText().toString());
						bundle.putString("price1", price1.getText().toString());
						bundle.putString("price2", price2.getText().toString());
						bundle.putString("moq", moq.getText().toString());
						bundle.putString("unit", unit.getText().toString());
						// "1" only when the first button of the group is checked. Any other state,
						// including none checked, gives "0". The same holds for sample.
						bundle.putString("stock", stock_radiogroup.getCheckedRadioButtonId()==R.id.stock1?"1":"0");
						bundle.putString("sample", sample_radiogroup.getCheckedRadioButtonId()==R.id.sample1?"1":"0");
						bundle.putString("truename", truename.getText().toString());
						bundle.putString("mobile", mobile.getText().toString());
						
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}else{
				WcToast.Shortshow(instance, getString(R.string.login));
				WcIntent.startActivity(instance, RegisterLoginActivity.class);
			}
			break;
		default:
			break;
		}
		
	}
	
	public class DownPopupWindows extends PopupWindow {

		/**
		 * Measuring the first option with UNSPECIFIED specs gives its natural width, and the popup
		 * is 50 pixels wider than that. The dropdown sits under the anchor, moved 2dp right and
		 * 3dp up.
		 */
		public DownPopupWindows(Context mContext, View parent) {
			super(mContext);
			View view = View.inflate(mContext, R.layout.layout_sellerspinner_popupwindow, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.fade_ins));
			
			int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			
			final TextView spinner1=(TextView) view.findViewById(R.id.spinner1);
			TextView spinner2=(TextView) view.findViewById(R.id.spinner2);
			
			spinner1.measure(w, h);
			int width = spinner1.getMeasuredWidth();
			
			// 设置高、宽
			setWidth(width+50);
			setHeight(LayoutParams.WRAP_CONTENT);
			// 设置是否可以获取焦点
			setFocusable(true);
			setOutsideTouchable(true);
			// 设置弹窗内可点击
			setBackgroundDrawable(new BitmapDrawable());
			// 设置弹窗内容view
			setContentView(view);
			// 设置弹窗位置
			showAsDropDown(parent, DensityUtil.dip2px(instance, 2f), -DensityUtil.dip2px(instance, 3f));
			
			spinner1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The popup closes at once while the request runs. The category grid opens
					// later from the request's handler.
					getClassification("material");
					dismiss();
				}
			});
			spinner2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getClassification("seller");
					dismiss();
				}
			});
			
			update();
		}
	}
	
	/**
	 * Shows a progress dialog, then asks the server for the categories of type. In the handler,
	 * code 0 means a network error. Otherwise flag 0 shows the server's message and flag 1 treats
	 * the message as the category JSON for the grid popup. The dialog is stopped after any of
	 * these branches.
	 */
	private void getClassification(final String type) {
		CustomProgressDialog.startProgressDialog(instance);
		Datalib.getInstance().Cat(instance, type, new Handler(){
			
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				MsgTip mtp=(MsgTip) msg.obj;
				if(mtp.code!=0){
					switch (mtp.flag) {
					case 0:
						WcToast.Longshow(instance, mtp.msg);
						break;
					case 1:
						new ClassificationPopupWindows(instance, spinner, mtp.msg, type);
						
						break;
					default:
						break;
					}
				}else{
					WcToast.Shortshow(instance, R.string.net_error);
				}
				

				CustomProgressDialog.stopProgressDialog();
			};
		});
		
	}
	
	/**
	 * strJson is read as an array of groups, each with "catname" and a "subCat" array of items
	 * that have "catid" and "catname". Each group gets a header, then its items fill rows of three
	 * equal-weight buttons. The popup is shown before the grid is built.
	 */
	public class ClassificationPopupWindows extends PopupWindow {
		
		public ClassificationPopupWindows(Context mContext,
				View parent, String strJson, final String type) {
			super(mContext);
			
			View view = View.inflate(mContext, R.layout.popupwindow_classification, null);
			view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			setAnimationStyle(R.style.ScaleInOutAnimation);
			// 设置高、宽
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			// 设置是否可以获取焦点
			setFocusable(true);
			setOutsideTouchable(true);
			// 设置弹窗内可点击
			setBackgroundDrawable(new BitmapDrawable());
			// 设置弹窗内容view
			setContentView(view);
			// 设置弹窗位置
			showAtLocation(parent, Gravity.CENTER, 0, 0);
			update();
			
			LinearLayout layout=(LinearLayout) view.findViewById(R.id.classification);
			LinearLayout row_layout = null;
			
			
			LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			titleParams.setMargins(0, DensityUtil.dip2px(instance, 5f), 0, DensityUtil.dip2px(instance, 5f));

			LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			infoParams.setMargins(1, 1, 1, 1);
			
			try {
				JSONArray jsonArray = Datalib.GetArrByJson(strJson);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					
					TextView text = new TextView(instance);
					// The side padding is converted from dp, while the top and bottom padding of
					// 20 stays in raw pixels.
					text.setPadding(DensityUtil.dip2px(instance, 20f), 20, DensityUtil.dip2px(instance, 20f), 20);
					text.setTextSize(20f);
					text.setTextColor(getResources().getColor(R.color.titlebar_color));
					text.setBackgroundResource(R.color.gray);
					
					text.setText(item.getString("catname"));
					layout.addView(text, titleParams);
					
					JSONArray jsonArray1 = Datalib.GetArrByJson(item.getString("subCat"));
					int number = jsonArray1.length();
					WcToast.l("number"+number);
					for (int j = 0; j < number; j++) {
						JSONObject item1 = jsonArray1.getJSONObject(j);
						
						// Every third item starts a new row. The last row is padded with empty
						// views to three slots, so its buttons keep the width of full rows.
						// Example with 4 items: items 0 to 2 fill a row, which is added at item 2.
						// Item 3 starts a row, is last, and gets two fillers. With 5 items, item 4
						// gives (4+1)%3 = 2 and one filler. A group with no items adds no rows.
						if (j % 3 == 0) {
							row_layout = new LinearLayout(instance);
							row_layout.setOrientation(LinearLayout.HORIZONTAL);
							
							final Button info = new  Button(instance);
							info.setBackgroundResource(R.drawable.layout_onclick_classification_style);
							
							final String classifyId=item1.getString("catid");
							final String classifyName=item1.getString("catname");
							info.setTag(classifyId);
							info.setText(classifyName);
							
							
							// A tap shows the name on the category button and stores the id that
							// the next-button check and the Bundle use.
							info.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									spinner.setText(classifyName);
									catidclassfy=classifyId;
									dismiss();
								}
							});
							row_layout.addView(info, infoParams);
							if (j == number - 1) {
								for (int k = 0; k < 2; k++) {
									View fill_view = new View(instance);
									row_layout.addView(fill_view, infoParams);
								}
								layout.addView(row_layout);
							}
						} else{
							final Button info = new  Button(instance);
							info.setBackgroundResource(R.drawable.layout_onclick_classification_style);
							
							final String classifyId=item1.getString("catid");
							final String classifyName=item1.getString("catname");
							info.setTag(classifyId);
							info.setText(classifyName);
							
							info.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									spinner.setText(classifyName);
									catidclassfy=classifyId;
									dismiss();
								}
							});
							row_layout.addView(info, infoParams);
							// A row is added to the layout only when it is full or holds the
							// group's last item, so the filler logic above is the only padding.
							if ((j + 1) % 3 == 0 || j == number - 1) {
								if ((j + 1) % 3 == 2) {
									View fill_view = new View(instance);
									row_layout.addView(fill_view,infoParams);
								}
								layout.addView(row_layout);
							}
						}
					}
				}
			} catch (JSONException e) {
				// A JSON error stops the build. Headers and rows already added stay in the open
				// popup.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Fetches the saved offer of type "seller" by itemid, under the same code and flag rules as
	 * getClassification. Flag 1 fills the form and the radio buttons. A stock or sample value
	 * other than "1" checks the second button.
	 */
	private void initOthersData() {
		String username=getShared().getString("username", "");
		CustomProgressDialog.startProgressDialog(instance);
		Datalib.getInstance().MyDetails(instance, username, "seller", itemid, new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				MsgTip mtp=(MsgTip) msg.obj;
				if(mtp.code!=0){
					switch (mtp.flag) {
					case 0:
						WcToast.Longshow(instance, mtp.msg);
						break;
					case 1:
						try {
							JSONObject jsonObject = Datalib.GetObjByJson(mtp.msg);
							brand.setText(jsonObject.getString("brand"));
							title.setText(jsonObject.getString("title"));
							origin.setText(jsonObject.getString("origin"));
							price1.setText(jsonObject.getString("price1"));
							price2.setText(jsonObject.getString("price2"));
							moq.setText(jsonObject.getString("moq"));
							unit.setText(jsonObject.getString("unit"));
							
							RadioButton stock1=(RadioButton) findViewById(R.id.stock1);
							RadioButton stock2=(RadioButton) findViewById(R.id.stock2);
							if(jsonObject.getString("stock").equals("1")){
								stock1.setChecked(true);
							}else{
								stock2.setChecked(true);
							}
							RadioButton sample1=(RadioButton) findViewById(R.id.sample1);
							RadioButton sample2=(RadioButton) findViewById(R.id.sample2);
							if(jsonObject.getString("sample").equals("1")){
								sample1.setChecked(true);
							}else{
								sample2.setChecked(true);
							}
							
							// Restoring the category id lets an edited offer pass the category
							// check without picking a category again.
							catidclassfy=jsonObject.getString("catid");
							String catname=jsonObject.getString("catname");
							spinner.setText(catname);
							// The image and detail fields have no input on this screen. They are
							// stored as a JSON string under "sellernextinfo", which onDestroy
							// blanks.
							JSONObject headParam=new JSONObject();
							try {
								headParam.put("itemid", jsonObject.getString("itemid"));
								headParam.put("imageurl0", jsonObject.getString("thumb"));
								headParam.put("imageurl1", jsonObject.getString("thumb1"));
								headParam.put("imageurl2", jsonObject.getString("thumb2"));
								headParam.put("model", jsonObject.getString("model"));
								headParam.put("spec", jsonObject.getString("spec"));
								headParam.put("material", jsonObject.getString("material"));
								headParam.put("color", jsonObject.getString("color"));
								headParam.put("note", jsonObject.getString("note"));
								
								getShared().edit().putString("sellernextinfo", headParam.toString()).commit();
								
							} catch (JSONException e) {
								e.printStackTrace();
							}catch (NullPointerException e) {
								e.printStackTrace();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						break;
					}
				}else{
					WcToast.Shortshow(instance, R.string.net_error);
				}

				CustomProgressDialog.stopProgressDialog();
			};
		});
	}

	@Override
	public void onResume() {
        super.onResume();
        // Runs on every resume; the saved login info fills the name and mobile only while they
        // are empty, so edits stay.
        if (!getShared().getString("logininfo", "").equals("")) {
        	// GetObjByJson parses the saved login JSON. A missing "truename" or "mobile" key
        	// throws and is only logged, which skips any field not filled yet.
        	JSONObject strJson = Datalib.GetObjByJson(getShared().getString("logininfo", ""));
        	try {
        		if (truename.length() == 0)
        			truename.setText(strJson.getString("truename"));
        		if (mobile.length() == 0)
        			mobile.setText(strJson.getString("mobile"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
    }
	
	 @Override
	public void onDestroy() {
		super.onDestroy();
		//清除sharedpref中下一步(......) 保存的信息
		getShared().edit().putString("sellernextinfo", "").commit();
	 }
}
