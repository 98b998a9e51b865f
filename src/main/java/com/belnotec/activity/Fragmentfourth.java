/*
 * Builds a price-quote screen in two requests and shows it in a pull-to-refresh scroll view. The
 * first time the fragment becomes visible after its view is created, initData fetches the category
 * list and writes each category's id and name into eight parallel slots (a button, a section label
 * and a content layout). setInfo then fetches the quote body and fills each slot's layout with
 * two-cell rows. After a short delay it measures each label's on-screen position so that tapping a
 * category button scrolls to that section. Pulling down clears all eight layouts and runs the same
 * two requests again.
 */
package com.belnotec.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.belnotec.base.BaseFragment;
import com.belnotec.tools.CustomProgressDialog;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.DensityUtil;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcToast;
import com.belnotec.widget.PullToRefreshView;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragmentfourth extends BaseFragment implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    private View v;
    /**
     * Makes initData run only on the first visible hint after the view is created; onDestroyView
     * sets it back to true so a rebuilt view is loaded again.
     */
    private boolean isFirstIn = true;
    private Activity instance;

    private PullToRefreshView forth_pull_refresh_listview;
    //定位
    private ScrollView fragment_forth_scrollview;
    private RelativeLayout title;
    private LinearLayout linear1, linear2;
    private LinearLayout layout1, layout2, layout3, layout4, layout5, layout6, layout7, layout8;
    private TextView text1_view, text2_view, text3_view, text4_view, text5_view, text6_view, text7_view, text8_view;
    /**
     * The three arrays (and positionLabels below) are parallel: index i in the server arrays
     * decides which button, label and layout a category uses.
     */
    private LinearLayout[] infoLayouts;
    private TextView[] positionLabels;
    private Button text1, text2, text3, text4, text5, text6, text7, text8;
    private Button[] titleListButtons;
    private LinearLayout row_layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_fourth, container, false);
        instance = getActivity();
        initLayout();
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isFirstIn) {
                initData();
                isFirstIn = false;
            }
        }
    }

    private void initLayout() {
        title = (RelativeLayout) v.findViewById(R.id.title);
        forth_pull_refresh_listview = (PullToRefreshView) v.findViewById(R.id.forth_pull_refresh_listview);
        forth_pull_refresh_listview.setOnHeaderRefreshListener(this);
        forth_pull_refresh_listview.setOnFooterRefreshListener(this);
        // Only pull-down refresh is used; onFooterRefresh just closes the footer.
        forth_pull_refresh_listview.setEnablePullLoadMoreDataStatus(false);
        fragment_forth_scrollview = (ScrollView) v.findViewById(R.id.fragment_forth_scrollview);
        linear1 = (LinearLayout) v.findViewById(R.id.linear1);
        linear2 = (LinearLayout) v.findViewById(R.id.linear2);

        layout1 = (LinearLayout) v.findViewById(R.id.layout1);
        layout2 = (LinearLayout) v.findViewById(R.id.layout2);
        layout3 = (LinearLayout) v.findViewById(R.id.layout3);
        layout4 = (LinearLayout) v.findViewById(R.id.layout4);
        layout5 = (LinearLayout) v.findViewById(R.id.layout5);
        layout6 = (LinearLayout) v.findViewById(R.id.layout6);
        layout7 = (LinearLayout) v.findViewById(R.id.layout7);
        layout8 = (LinearLayout) v.findViewById(R.id.layout8);
        infoLayouts = new LinearLayout[]{layout1, layout2, layout3, layout4, layout5, layout6, layout7, layout8};

        text1_view = (TextView) v.findViewById(R.id.text1_view);
        text2_view = (TextView) v.findViewById(R.id.text2_view);
        text3_view = (TextView) v.findViewById(R.id.text3_view);
        text4_view = (TextView) v.findViewById(R.id.text4_view);
        text5_view = (TextView) v.findViewById(R.id.text5_view);
        text6_view = (TextView) v.findViewById(R.id.text6_view);
        text7_view = (TextView) v.findViewById(R.id.text7_view);
        text8_view = (TextView) v.findViewById(R.id.text8_view);
        positionLabels = new TextView[]{text1_view, text2_view, text3_view, text4_view, text5_view, text6_view, text7_view, text8_view};

        text1 = (Button) v.findViewById(R.id.text1);
        text2 = (Button) v.findViewById(R.id.text2);
        text3 = (Button) v.findViewById(R.id.text3);
        text4 = (Button) v.findViewById(R.id.text4);
        text5 = (Button) v.findViewById(R.id.text5);
        text6 = (Button) v.findViewById(R.id.text6);
        text7 = (Button) v.findViewById(R.id.text7);
        text8 = (Button) v.findViewById(R.id.text8);
        titleListButtons = new Button[]{text1, text2, text3, text4, text5, text6, text7, text8};

        // The category buttons get no listener here; setInfo adds them once the section positions
        // are known.
        v.findViewById(R.id.returntotop).setOnClickListener(this);
    }

    private void initData() {
        CustomProgressDialog.startProgressDialog(instance);
        // A message code of 0 is treated as a network error. Otherwise flag 0 shows the server
        // text and flag 1 carries the JSON category array.
        Datalib.getInstance().QuotationCat(instance, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                MsgTip mtp = (MsgTip) msg.obj;
                if (mtp.code != 0) {
                    switch (mtp.flag) {
                        case 0:
                            WcToast.Shortshow(instance, mtp.msg);
                            CustomProgressDialog.stopProgressDialog();
                            break;
                        case 1:
                            JSONArray jsonArray;
                            try {
                                jsonArray = Datalib.GetArrByJson(mtp.msg);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject item = jsonArray.getJSONObject(i);
                                    // The tag keeps the category id, which setInfo compares
                                    // against the body entry at the same index.
                                    titleListButtons[i].setTag(item.getString("catid"));
                                    titleListButtons[i].setText(item.getString("catname"));
                                    positionLabels[i].setText(item.getString("catname"));
                                }

                                // The second request starts only after the tags are set, because
                                // setInfo reads them. It also owns stopping the progress dialog on
                                // this path.
                                setInfo();

                            } catch (Exception e) {
                                e.printStackTrace();
                                // setInfo, which stops the dialog, is not reached.
                                CustomProgressDialog.stopProgressDialog();
                            }
                            break;
                    }
                } else {
                    WcToast.Shortshow(instance, R.string.net_error);
                    CustomProgressDialog.stopProgressDialog();
                }
            }
        });
    }

    /**
     * Fetches the quote body and lays out each category's subCat items two per row inside the
     * matching infoLayouts entry. It stops the progress dialog started in initData on every
     * outcome.
     */
    private void setInfo() {
        Datalib.getInstance().QuotationBody(instance, new Handler() {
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
                            JSONArray jsonArray;
                            // 将LinearLayout.LayoutParams作为一个参数
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, DensityUtil.dip2px(instance, 50), 1);
                            try {
                                jsonArray = Datalib.GetArrByJson(mtp.msg);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject item = jsonArray.getJSONObject(i);
                                    WcToast.l(item.getString("catid") + "," + titleListButtons[i].getTag().toString());
                                    // A body entry is drawn only when its catid equals the tag on
                                    // the button at the same index. If they differ, that
                                    // category's layout stays empty.
                                    if (item.getString("catid").equals(titleListButtons[i].getTag().toString())) {
                                        JSONArray subCatArray = Datalib.GetArrByJson(item.getString("subCat"));
                                        int number = subCatArray.length();
                                        for (int j = 0; j < number; j++) {
                                            JSONObject item1 = subCatArray.getJSONObject(j);
                                            WcToast.l(item1);
                                            // An even j starts a new row with one cell and a 1px
                                            // vertical divider. The odd j that follows adds the
                                            // second cell and closes the row.
                                            if (j % 2 == 0) {
                                                row_layout = new LinearLayout(instance);
                                                row_layout.setOrientation(TableRow.HORIZONTAL);
                                                View infoview = View.inflate(instance, R.layout.forthfragment_layout_item,
                                                        null);
                                                TextView catname = (TextView) infoview.findViewById(R.id.catname);
                                                TextView price = (TextView) infoview.findViewById(R.id.price);
                                                catname.setText(item1.getString("catname"));
                                                // The price line is built as price, then "元/", then
                                                // unit from the item.
                                                price.setText(item1.getString("price") + "元/" + item1.getString("unit"));
                                                ImageView status = (ImageView) infoview.findViewById(R.id.status);
                                                status.setPadding(DensityUtil.dip2px(instance, 5), 0, 0, 0);
                                                // "up" and "down" pick their icons; any other status
                                                // value gets the flat icon.
                                                if (item1.getString("status").equals("up")) {
                                                    status.setBackgroundResource(R.drawable.icon_up);
                                                } else if (item1.getString("status").equals("down")) {
                                                    status.setBackgroundResource(R.drawable.icon_down);
                                                } else {
                                                    status.setBackgroundResource(R.drawable.icon_ping);
                                                }
                                                row_layout.addView(infoview, params);
                                                //加分割线
                                                View view = new View(instance);
                                                TableRow.LayoutParams params1 = new TableRow.LayoutParams(1, TableRow.LayoutParams.MATCH_PARENT);
                                                view.setBackgroundResource(R.color.gray_line);
                                                row_layout.addView(view, params1);
                                                // For an odd item count the last row holds a single
                                                // cell. An empty weighted view fills the second slot
                                                // so that cell keeps half the width. With 3 items,
                                                // j=2 starts a row, adds the filler and attaches it.
                                                if (j == number - 1) {
                                                    if ((j + 1) % 2 != 0) {
                                                        //需要插入一个空View
                                                        View fill_view = new View(instance);
                                                        row_layout.addView(fill_view, params);
                                                    }
                                                    infoLayouts[i].addView(row_layout);
                                                }
                                            } else {
                                                View infoview = View.inflate(instance, R.layout.forthfragment_layout_item,
                                                        null);
                                                TextView catname = (TextView) infoview.findViewById(R.id.catname);
                                                TextView price = (TextView) infoview.findViewById(R.id.price);
                                                catname.setText(item1.getString("catname"));
                                                price.setText(item1.getString("price") + "元/" + item1.getString("unit"));
                                                ImageView status = (ImageView) infoview.findViewById(R.id.status);
                                                status.setPadding(DensityUtil.dip2px(instance, 5), 0, 0, 0);
                                                if (item1.getString("status").equals("up")) {
                                                    status.setBackgroundResource(R.drawable.icon_up);
                                                } else if (item1.getString("status").equals("down")) {
                                                    status.setBackgroundResource(R.drawable.icon_down);
                                                } else {
                                                    status.setBackgroundResource(R.drawable.icon_ping);
                                                }
                                                row_layout.addView(infoview, params);
                                                // After the second cell the row is attached. A 1px
                                                // horizontal divider follows unless this was the
                                                // last item, so with 4 items the divider after j=1
                                                // is added but none after j=3.
                                                if ((j + 1) % 2 == 0) {
                                                    infoLayouts[i].addView(row_layout);

                                                    if (j + 1 != number) {
                                                        View view = new View(instance);
                                                        TableRow.LayoutParams params1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1);
                                                        view.setBackgroundResource(R.color.gray_line);
                                                        infoLayouts[i].addView(view, params1);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // The 100ms delay lets the newly added rows be laid out, so that
                                // getLocationOnScreen returns the labels' final positions.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        int y[] = new int[titleListButtons.length];
                                        for (int i = 0; i < titleListButtons.length; i++) {
                                            final int position = i;
                                            int[] location = new int[2];
                                            positionLabels[position].getLocationOnScreen(location);
                                            // Turns each label's screen y into a scroll offset by
                                            // subtracting the title bar, the status bar, linear1,
                                            // linear2 and another 50dp. For example, with a label
                                            // at 900px, title 100, status bar 50, linear1 80,
                                            // linear2 60 and 50dp = 150px, the offset is 460.
                                            y[i] = location[1] - title.getHeight() - getStatusBarHeight() - linear1.getHeight() - linear2.getHeight() - DensityUtil
                                                    .dip2px(instance, 50);
                                            // The listener captures position and the shared y
                                            // array, so each button scrolls to the offset measured
                                            // for its own label.
                                            titleListButtons[position].setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    fragment_forth_scrollview.smoothScrollTo(0,
                                                            y[position]);
                                                }
                                            });
                                        }
                                    }
                                }, 100);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                } else {
                    WcToast.Shortshow(instance, R.string.net_error);
                }
                // Runs after every branch, including parse failures, so the dialog from initData
                // is always closed here.
                CustomProgressDialog.stopProgressDialog();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 视图重建后再次可见时重新加载数据
        isFirstIn = true;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

            case R.id.returntotop:
                // 返回顶部
                fragment_forth_scrollview.smoothScrollTo(0, 0);
                break;

            default:
                break;
        }
    }

    private void initItemData() {

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        forth_pull_refresh_listview.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < infoLayouts.length; i++) {
                    infoLayouts[i].removeAllViews();
                }
                initData();
                forth_pull_refresh_listview.onHeaderRefreshComplete("更新于:" + new Date().toLocaleString());
            }
        }, 1000);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Only closes the footer after 200ms; loading more is disabled in initLayout.
        forth_pull_refresh_listview.postDelayed(new Runnable() {
            @Override
            public void run() {
                forth_pull_refresh_listview.onFooterRefreshComplete();
            }
        }, 200);
    }
}
