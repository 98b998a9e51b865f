/*
 * Shows a paged list of buy requests. The list is loaded either by category and time window or by
 * keyword search, and the user picks the category from popup windows. initLayout wires the views
 * and listeners once per view, and the first time the fragment becomes visible, initData requests
 * page 1. Every loader appends parsed rows to the shared listItems, so any fresh start sets
 * currentPage to 1 and clears the list first. The type field records which loader filled the list,
 * so onLoadMore asks that same loader for the next page, while catid and the time spinner supply
 * the category filters.
 */
package com.belnotec.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.belnotec.adapter.ClassificationLeftAdapter;
import com.belnotec.adapter.ClassificationRightAdapter;
import com.belnotec.adapter.ThirdFragmentListViewAdapter;
import com.belnotec.base.BaseFragment;
import com.belnotec.supplyAndbuy.BuyInfoActivity;
import com.belnotec.tools.CustomProgressDialog;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.DensityUtil;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.SpinnerData;
import com.belnotec.tools.WcIntent;
import com.belnotec.tools.WcToast;
import com.belnotec.widget.XListView;
import com.belnotec.widget.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentThird extends BaseFragment implements OnClickListener,
		IXListViewListener {
	/**
	 * Screen size in pixels, refreshed on each onCreateView; initPopuWindow sizes its popup to
	 * half of screen_h. Being static, the values are shared by all instances.
	 */
	public static int screen_w = 0, screen_h = 0;
	private Button spinner;
	private Activity instance;
	/**
	 * Lets setUserVisibleHint load data only the first time the page becomes visible.
	 */
	public boolean isFirstIn = true;
	/**
	 * Cleared by the first time-spinner selection callback, which only resets state so it does not
	 * start a second load.
	 */
	public boolean isFirstSelect = true;
	private XListView mListView;

	private View v;
	/**
	 * Rows shown by the adapter, each a map with the keys itemid, text1 to text4 and thumb. It is
	 * handed to the adapter once in initLayout and afterwards only cleared and appended to, each
	 * time followed by notifyDataSetChanged.
	 */
	private ArrayList<Map<String, Object>> listItems;
	/**
	 * Scratch reference; every parsed row gets a fresh HashMap here before it is added to
	 * listItems.
	 */
	private Map<String, Object> map;
	/**
	 * Category filter sent by initData; it is set when a category button is picked and emptied
	 * again by the 全部 option.
	 */
	private String catid = "";

	private ThirdFragmentListViewAdapter adapter = null;
	/**
	 * 1-based page number sent to the server; onLoadMore increments it and every fresh start sets
	 * it back to 1.
	 */
	private int currentPage = 1;
	/**
	 * Which loader produced the current list: 1 for category lists from initData, 2 for keyword
	 * search from Search.
	 */
	private int type = 1;

	private Spinner time;

	private AutoCompleteTextView autoCompleteTextView;
	private TextView search;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initLayout must run after inflation and after instance is set, because it looks up views
		// in v and builds the adapter with the activity.
		v = inflater.inflate(R.layout.fragment_third, container, false);
		instance = getActivity();

		initLayout();
		DisplayMetrics dm = new DisplayMetrics();
		instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen_w = dm.widthPixels;
		screen_h = dm.heightPixels;
		return v;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only the first visible call loads page 1; later reloads come from pull-to-refresh, the
		// filters or the search box.
		if (isVisibleToUser && isFirstIn) {
			initData();
			isFirstIn = false;
		}
	}
	/**
	 * Puts the keyword in the box before searching, so later load-more calls, which read the box,
	 * page through the same keyword.
	 */
	protected void FirstSearch(String keyword) {
		autoCompleteTextView.setText(keyword);
		currentPage = 1;
		listItems.clear();
		adapter.notifyDataSetChanged();
		Search(keyword);
	}
	private void initLayout() {

		spinner = (Button) v.findViewById(R.id.spinner);
		spinner.setOnClickListener(this);
		time = (Spinner) v.findViewById(R.id.time);
		// The two arrays are parallel by index, and initData sends the key of the selected entry
		// as the end date; for example, 七天 sends 7.
		String[] timeId = { "", "1", "3", "7" };
		String[] timeInfo = { "全部", "一天", "三天", "七天" };
		Bind(timeId, timeInfo, time);
		// Every selection restarts a category list at page 1 and sets type back to 1, which ends
		// any keyword paging.
		time.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				currentPage = 1;
				type = 1;
				listItems.clear();
				adapter.notifyDataSetChanged();
				// Spinner reports its initial selection once after setup, and that first call is
				// skipped so it does not load alongside setUserVisibleHint.
				if (isFirstSelect) {
					isFirstSelect = false;
				} else {
					initData();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		autoCompleteTextView = (AutoCompleteTextView) v
				.findViewById(R.id.autoCompleteTextView);

		search = (TextView) v.findViewById(R.id.search);

		// Hides the keyboard and starts a keyword search at page 1 with whatever text is in the
		// box.
		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setSoftInput(false);
				currentPage = 1;
				listItems.clear();
				adapter.notifyDataSetChanged();
				Search(autoCompleteTextView.getText().toString());
			}
		});

		autoCompleteTextView
				.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the IME search action runs a search; returning false leaves the
						// editor's default handling of the action in place.
						switch (actionId) {
						case EditorInfo.IME_ACTION_SEARCH:
							setSoftInput(false);
							currentPage = 1;
							listItems.clear();
							adapter.notifyDataSetChanged();
							Search(autoCompleteTextView.getText().toString());
						}
						return false;
					}
				});

		// Pulling down reloads the category list from page 1, and pulling up asks for the next
		// page.
		mListView = (XListView) v.findViewById(R.id.fragment_third_listview);
		mListView.setHeader();
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		listItems = new ArrayList<Map<String, Object>>();

		adapter = new ThirdFragmentListViewAdapter(instance, listItems);
		mListView.setAdapter(adapter);
		// Opens BuyInfoActivity for the tapped row, passing others and that row's itemid.
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position counts the list header
				WcIntent.startActivityForResult(instance,
						BuyInfoActivity.class, "others", listItems
								.get(position - 1).get("itemid").toString());
			}
		});
	}

	/**
	 * Requests one page of the category list for currentPage, catid and the selected time key,
	 * then appends the returned rows. Pull-to-load is turned back on for page 1 because a flag-0
	 * reply may have turned it off.
	 */
	private void initData() {
		if (currentPage == 1) mListView.setPullLoadEnable(true);
		CustomProgressDialog.startProgressDialog(instance);
		String endDate = ((SpinnerData) time.getSelectedItem()).getKey();
		Datalib.getInstance().Lists(instance, "buyInfo",
				currentPage + "", catid, endDate, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						MsgTip mtp = (MsgTip) msg.obj;
						// A zero code is shown as a network error. With flag 0 the server message
						// is shown and pull-to-load is turned off until a list starts again at
						// page 1.
						if (mtp.code != 0) {
							switch (mtp.flag) {
							case 0:
								WcToast.Longshow(instance, mtp.msg);
								mListView.setPullLoadEnable(false);
								break;
							case 1:
								try {
									// Each element becomes one row. title goes to text1, and
									// amount, totime and applyNumber are wrapped in the labels
									// 采购量：, 有效期： and 已有…人报价; for example, applyNumber 3 gives
									// 已有3人报价.
									JSONArray jsonArray = Datalib.GetArrByJson(mtp.msg);
									int length = jsonArray.length();
									for (int i = 0; i < length; i++) {
										JSONObject item = jsonArray
												.getJSONObject(i);
										map = new HashMap<String, Object>();
										map.put("itemid",
												item.getString("itemid"));
										map.put("text1",
												item.getString("title"));
										map.put("text2",
												"采购量：" + item.getString("amount"));
										map.put("text3",
												"有效期：" + item.getString("totime"));
										map.put("text4",
												"已有" + item.getString("applyNumber")
														+ "人报价");
										map.put("thumb",
												item.getString("thumb"));
										// Rows are appended rather than replaced, so page 2 lands
										// after page 1.
										listItems.add(map);
									}
									adapter.notifyDataSetChanged();
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							}
						} else {
							WcToast.Shortshow(instance, R.string.net_error);
						}
						// Every reply path reaches this line, including unknown flags and caught
						// parse errors, so the dialog started above is always stopped.
						CustomProgressDialog.stopProgressDialog();
					}
				});
	}

	/**
	 * Requests one page of keyword results of kind buy for currentPage and appends them. Setting
	 * type to 2 makes onLoadMore continue with this search, reading the keyword from the box
	 * again.
	 */
	protected void Search(String keyword) {
		type = 2;
		if (currentPage == 1) mListView.setPullLoadEnable(true);
		CustomProgressDialog.startProgressDialog(instance);
		Datalib.getInstance().Search(instance, keyword, "buy",
				currentPage + "", new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						MsgTip mtp = (MsgTip) msg.obj;
						// Reply codes and flags are handled as in initData.
						if (mtp.code != 0) {
							switch (mtp.flag) {
							case 0:
								WcToast.Longshow(instance, mtp.msg);
								mListView.setPullLoadEnable(false);
								break;
							case 1:
								try {
									// Rows use the same keys and labels as initData, so the
									// adapter shows both sources the same way.
									JSONArray jsonArray = Datalib.GetArrByJson(mtp.msg);
									int length = jsonArray.length();
									for (int i = 0; i < length; i++) {
										JSONObject item = jsonArray
												.getJSONObject(i);
										map = new HashMap<String, Object>();
										map.put("itemid",
												item.getString("itemid"));
										map.put("text1",
												item.getString("title"));
										map.put("text2",
												"采购量：" + item.getString("amount"));
										map.put("text3",
												"有效期：" + item.getString("totime"));
										map.put("text4",
												"已有" + item.getString("applyNumber")
														+ "人报价");
										map.put("thumb",
												item.getString("thumb"));
										listItems.add(map);
									}
									adapter.notifyDataSetChanged();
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

	/**
	 * Fetches the category tree for the given kind and, on success, opens
	 * ClassificationPopupWindows with the raw reply. The parameter shadows the type field, which
	 * this method leaves unchanged.
	 */
	private void getClassification(final String type) {
		CustomProgressDialog.startProgressDialog(instance);
		Datalib.getInstance().Cat(instance, type, new Handler() {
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
						new ClassificationPopupWindows(instance, search, mtp.msg);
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
	 * Ends both the refresh and load-more indicators of the list.
	 */
	private void onStopLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		currentPage = 1;
		type = 1;
		listItems.clear();
		adapter.notifyDataSetChanged();
		initData();
		// The indicators stop as soon as the request is sent, while the progress dialog started by
		// initData stays up until the reply.
		onStopLoad();
	}

	@Override
	public void onLoadMore() {
		// Advances the page before dispatching. For example, after page 1 of a search, type 2
		// makes this call Search for page 2 with the box text.
		currentPage++;
		switch (type) {
		case 1:
			initData();
			break;
		case 2:
			Search(autoCompleteTextView.getText().toString());
			break;
		}
		onStopLoad();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Only the category button is routed here; the search view, the spinner and the list have
		// their own listeners.
		case R.id.spinner:
			new DownPopupWindows(instance, spinner);
			break;
		default:
			break;
		}
	}

	/**
	 * Full-screen popup that renders the category reply: each top-level entry gets a gray title,
	 * followed by its subCat entries as buttons three to a row. Tapping a button shows its name on
	 * the category button, stores its catid and reloads the category list from page 1.
	 */
	public class ClassificationPopupWindows extends PopupWindow {
		public ClassificationPopupWindows(Context mContext, View parent,
				String strJson) {
			super(mContext);
			View view = View.inflate(mContext,
					R.layout.popupwindow_classification, null);
			view.findViewById(R.id.back).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
			// An empty BitmapDrawable background together with outside touch lets a tap outside
			// the content dismiss the popup.
			this.setAnimationStyle(R.style.ScaleInOutAnimation);
			this.setWidth(LayoutParams.FILL_PARENT);
			this.setHeight(LayoutParams.FILL_PARENT);
			this.setBackgroundDrawable(new BitmapDrawable());
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.setContentView(view);
			// The popup is already showing when the rows below are built, so they are added to an
			// attached layout.
			showAtLocation(parent, Gravity.CENTER, 0, 0);
			this.update();
			LinearLayout layout = (LinearLayout) view
					.findViewById(R.id.classification);
			LinearLayout row_layout = null;

			// Titles span the full width with 5dp above and below, and buttons share each row
			// equally through width 0 and weight 1.
			LayoutParams titleParams = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			titleParams.setMargins(0, DensityUtil.dip2px(instance, 5), 0,
					DensityUtil.dip2px(instance, 5));
			LayoutParams infoParams = new LayoutParams(0,
					LayoutParams.WRAP_CONTENT, 1);
			infoParams.setMargins(1, 1, 1, 1);
			try {
				JSONArray jsonArray = Datalib.GetArrByJson(strJson);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					TextView text = new TextView(instance);
					// Horizontal padding is converted from dp, while vertical padding is 20 raw
					// pixels.
					text.setPadding(DensityUtil.dip2px(instance, 20), 20,
							DensityUtil.dip2px(instance, 20), 20);
					text.setTextSize(20);
					text.setTextColor(getResources().getColor(
							R.color.titlebar_color));
					text.setBackgroundResource(R.color.gray);
					text.setText(item.getString("catname"));
					layout.addView(text, titleParams);
					JSONArray jsonArray1 = Datalib.GetArrByJson(item
							.getString("subCat"));
					int number = jsonArray1.length();
					WcToast.l("number" + number);
					// three buttons per row; the last row is padded with empty views
					for (int j = 0; j < number; j++) {
						JSONObject item1 = jsonArray1.getJSONObject(j);
						// A row starts at every index divisible by three and is added when it
						// holds three items or the last one. Empty views keep the last row three
						// cells wide: with 4 entries, index 3 sits alone and gets two fillers;
						// with 5, index 4 ends a two-button row and gets one filler.
						if (j % 3 == 0) {
							row_layout = new LinearLayout(instance);
							row_layout.setOrientation(LinearLayout.HORIZONTAL);
							Button info = new Button(instance);
							info.setBackgroundResource(R.drawable.layout_onclick_classification_style);
							final String classifyId = item1.getString("catid");
							final String classifyName = item1.getString("catname");
							info.setText(classifyName);
							info.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									spinner.setText(classifyName);
									catid = classifyId;
									currentPage = 1;
									type = 1;
									listItems.clear();
									adapter.notifyDataSetChanged();
									initData();
									dismiss();
								}
							});
							row_layout.addView(info, infoParams);
							// With no subCat entries the loop never runs, so only the title is
							// shown.
							if (j == number - 1) {
								for (int k = 0; k < 2; k++) {
									View fill_view = new View(instance);
									row_layout.addView(fill_view, infoParams);
								}
								layout.addView(row_layout);
							}
						} else {
							Button info = new Button(instance);
							info.setBackgroundResource(R.drawable.layout_onclick_classification_style);
							final String classifyId = item1.getString("catid");
							final String classifyName = item1.getString("catname");
							info.setText(classifyName);
							info.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									spinner.setText(classifyName);
									catid = classifyId;
									currentPage = 1;
									type = 1;
									listItems.clear();
									adapter.notifyDataSetChanged();
									initData();
									dismiss();
								}
							});
							row_layout.addView(info, infoParams);
							// Indexes 2, 5 and 8 close a full row; a last item at index 1, 4 or 7
							// leaves the row one short, which (j + 1) % 3 == 2 detects.
							if ((j + 1) % 3 == 0 || j == number - 1) {
								if ((j + 1) % 3 == 2) {
									View fill_view = new View(instance);
									row_layout.addView(fill_view, infoParams);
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
	 * Small dropdown under the category button with two choices: 全部 clears the category and
	 * reloads, and the other fetches the buyer category tree for the full-screen picker.
	 */
	public class DownPopupWindows extends PopupWindow  {
		public DownPopupWindows(Context mContext, View parent) {
			super(mContext);
			View view = View.inflate(mContext,
					R.layout.layout_spinner2_popupwindow, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));

			// Unspecified measure specs let spinner1 report its natural width before the popup is
			// shown, and the popup is made 50 pixels wider than that.
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);

			TextView spinnerall = (TextView) view
					.findViewById(R.id.spinnerall);
			TextView spinner1 = (TextView) view
					.findViewById(R.id.spinner1);
			spinner1.measure(w, h);
			int width = spinner1.getMeasuredWidth();

			this.setWidth(width + 50);
			this.setHeight(LayoutParams.WRAP_CONTENT);
			this.setBackgroundDrawable(new BitmapDrawable());
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.setContentView(view);
			// Offsets shift the dropdown 2dp right and 3dp up from its default spot below the
			// button.
			showAsDropDown(parent, DensityUtil.dip2px(instance, 2),
					-DensityUtil.dip2px(instance, 3));
			spinnerall.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					currentPage = 1;
					type = 1;
					listItems.clear();
					adapter.notifyDataSetChanged();
					// Clearing catid lists all categories.
					catid = "";
					spinner.setText("全部");
					initData();
					dismiss();
				}
			});
			spinner1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dropdown closes at once, and the picker appears later, only when the
					// reply arrives.
					getClassification("buyer");
					dismiss();
				}
			});
			update();
		}
	}
	
	/**
	 * Fields below serve the two-column picker in showQuyuPop. leftStrings and rightString are
	 * parallel by index, so left row i shows rightString[i] on the right, and index 0 has no
	 * entries.
	 */
	ListView listView = null;  
    // 用于创建视图
    LayoutInflater inflater = null;  
    View view1 = null;
    
    // 左边的列表内容   
    String[] leftStrings = {"全城", "中原区", "二七区", };  

    // 右边的列表内容   
    String [][] rightString = {   
            {},  
            {"中原1", "中原2", "中原3", "中原4", "中原5", "中原6", "中原7", "中原8", "中原9", "中原10", "中原11", "中原12", "中原13", "中原14", "中原15"},  
            {"二七1", "二七2", "二七3", "二七4", "二七5", "二七6", "二七7", "二七8", "二七9", "二七10", "二七11", "二七12", "二七13", "二七14", "二七15"}  
    };  
     
    ListView listViewLeft = null;           // 左边listView   
    ListView listViewRight = null;          // 右边listView   
    ClassificationLeftAdapter mClassificationLeftAdapter = null;             // 左边的适配器   
    ClassificationRightAdapter mClassificationRightAdapter = null;            // 右边的适配器  
    
	private TranslateAnimation animationDown;	
	private PopupWindow mPopupWindow = null;
    /**
     * Message 20 carries the tapped left position in arg1. The right adapter gets that row's
     * entries and both lists redraw, so for position 1 the right side shows 中原1 to 中原15, while
     * position 0 shows an empty list.
     */
    Handler handler = new Handler() {  
        public void handleMessage(Message msg) {  
        	switch(msg.what)
        	{
        	case 20:
        		mClassificationRightAdapter.setDatas(rightString[msg.arg1]);
               
        		mClassificationRightAdapter.notifyDataSetChanged();

            	mClassificationLeftAdapter.notifyDataSetChanged();
                break;
        	}
        };  
    };
    
	/**
	 * Slides the picker down from 700 pixels above to the category button's screen y over 200 ms
	 * and shows it under that button. The popup, its views and the left adapter are built only on
	 * the first call; later calls reuse them and only set the listeners again.
	 */
	private void showQuyuPop() {
		int location[] = new int[2];
		spinner.getLocationOnScreen(location);
		animationDown = new TranslateAnimation(0, 0, -700, location[1]);
		animationDown.setDuration(200);
		if (mPopupWindow == null) {  
            inflater = (LayoutInflater) instance.getSystemService(instance.LAYOUT_INFLATER_SERVICE);  
            // 指定要使用那个视图   
            view1 = LayoutInflater.from(instance).inflate(R.layout.layout_classification, null);  
            
            initPopuWindow(view1);
            
           
            // 获取左边ListView实例   
            listViewLeft = (ListView) view1.findViewById(R.id.listView1);   
            // 获取右边ListView实例   
            listViewRight = (ListView) view1.findViewById(R.id.listView2);   
              
            // 实例化左边适配器   
            mClassificationLeftAdapter = new ClassificationLeftAdapter(instance, leftStrings);    
            // 将左边适配器加载到左边的ListView中   
            listViewLeft.setAdapter(mClassificationLeftAdapter);    
        }  
        	
		view1.setAnimation(animationDown);
		view1.startAnimation(animationDown);
		 // 显示listView 第一个参数是参照的控件，后面两个参数是xy上的偏移量   
		mPopupWindow.showAsDropDown(spinner, -5, 0);
		// 监听器的使用，左边的ListView再监听器里面进行右边适配器的加载   
        listViewLeft.setOnItemClickListener(new OnItemClickListener() {  
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
                // 设置左边列表被选中的项   
                mClassificationLeftAdapter.setSelectedPosition(position);      
                // 右边的适配器为空的时候，添加适配   
                if (mClassificationRightAdapter == null) {  
                    // 实例化右边的适配器   
                	mClassificationRightAdapter = new ClassificationRightAdapter(instance);  
                    // 加载到右边的ListView中   
                    listViewRight.setAdapter(mClassificationRightAdapter);     
                }  
                
                Message msg = new Message();
                msg.what = 20;
                msg.arg1 = position;
                handler.sendMessage(msg);
            }  
        });  
 
        // 右边ListView的监听器   
        listViewRight.setOnItemClickListener(new OnItemClickListener() {  
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {  
            	// A tap on the right list only closes the popup; the chosen entry is not stored
            	// anywhere.
            	mPopupWindow.dismiss();
            }

        });  
	}

	/**
	 * Builds a popup that spans the full width and half of screen_h, so onCreateView must have run
	 * first. A background drawable is set so that outside touches can dismiss it.
	 */
	public void initPopuWindow(View view) {
		mPopupWindow = new PopupWindow(
				view,
				LayoutParams.FILL_PARENT,
				screen_h / 2);
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pop_bg));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		view.setFocusableInTouchMode(true);
	}

}
