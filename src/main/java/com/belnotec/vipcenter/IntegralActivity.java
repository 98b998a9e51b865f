/*
 * Hosts the three points tabs in a ViewPager, with three buttons acting as the tab bar. The "Info"
 * and "Info2" intent extras are read before the adapter is attached, and the first tab receives
 * them as its "credit" and "money" arguments. Button clicks and page swipes both go through
 * setSelectedTitle, which keeps selectList, the button backgrounds and selectID in step.
 */
package com.belnotec.vipcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.belnotec.activity.R;
import com.belnotec.base.BaseActivity;

/**
 * 积分
 *
 */
public class IntegralActivity extends BaseActivity implements View.OnClickListener{
	private Activity instance;
	
	private Button button_left;
	private Button button_center;
	private Button button_right;
	public ViewPager viewPager;
	
	/**
	 * One entry per tab: 0 marks the selected tab and 1 an unselected one. Its length also sets
	 * the page count.
	 */
	private int[] selectList;
	private Button[] button_list;
	/**
	 * Index of the selected tab; the click handler skips a button whose tab is already selected.
	 */
	private int selectID=0;
	private String credit="";
	private String money="";
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intergral);
		instance = this;
		
		Intent intent=getIntent();
		// getStringExtra gives null for a missing extra, and the null is passed on unchanged to
		// the first tab, whose parse step catches it.
		credit=intent.getStringExtra("Info");
		money=intent.getStringExtra("Info2");
		
		initLayout();
	}
	
	private void initLayout() {
		findViewById(R.id.back).setOnClickListener(this);

		button_left = (Button) findViewById(R.id.button_left);
		button_center = (Button) findViewById(R.id.button_center);
		button_right = (Button) findViewById(R.id.button_right);

		viewPager = (ViewPager) findViewById(R.id.activity_intergral_viewpager);
		
		/* 按钮选中情况 */
		selectList = new int[] { 0, 1, 1 };

		/* 按钮列表 */
		button_list = new Button[] { button_left, button_center, button_right };

		/* 按钮点击监听 */
		for (int i = 0; i < button_list.length; i++) {
			button_list[i].setOnClickListener(listener);
		}

		/* 设置适配器 */
		viewPager.setAdapter(adapter);
		/* 换页监听 */
		viewPager.setOnPageChangeListener(changeListener);
		// With three pages, a limit of 2 keeps every page attached once it has been created, so
		// pages are not rebuilt as the user moves between them.
		viewPager.setOffscreenPageLimit(2);
		
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_left:
				if (selectID != 0) {
				
					// setCurrentItem also fires onPageSelected, which calls setSelectedTitle again
					// with the same index.
					setSelectedTitle(0);
					viewPager.setCurrentItem(0);
				}
				break;

			case R.id.button_center:
				if (selectID != 1) {
					setSelectedTitle(1);
					viewPager.setCurrentItem(1);
				}
				break;

			case R.id.button_right:
				if (selectID != 2) {
					setSelectedTitle(2);
					viewPager.setCurrentItem(2);
				}
				break;
			}
		}
	};
	
	/**
	 * getItem reads credit and money when the pager asks for a page, which happens after onCreate
	 * has set them because the adapter is attached in initLayout.
	 */
	private FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

		@Override
		public int getCount() {
			return selectList.length;
		}

		@Override
		public Fragment getItem(int position) {

			// Stays null for any position above 2, which getCount (3) keeps the pager from
			// requesting.
			Fragment fragment = null;

			switch (position) {
			case 0:
				fragment = new FragmentIntegralFirst();
				Bundle bundle=new Bundle();
				bundle.putString("credit", credit);
				bundle.putString("money", money);
				fragment.setArguments(bundle);
				break;

			case 1:
				fragment = new FragmentIntegralSecond();
				break;
				
			case 2:
				fragment = new FragmentIntegralThird();
				break;
			}

			return fragment;
		}
	};

	/* ViewPager换页监听 */
	private ViewPager.SimpleOnPageChangeListener changeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			setSelectedTitle(position);
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		}

	}
	
	/* 按钮设置*/
	private void setSelectedTitle(int position) {
		// Resets whichever entry was selected and then marks the new one: from {0,1,1}, position 2
		// gives {1,1,0}, with the left button normal and the right one pressed.
		for (int i = 0; i < selectList.length; i++) {
			if (selectList[i] == 0) {
				selectList[i] = 1;
				button_list[i]
						.setBackgroundResource(R.drawable.button_activity_intergral_normalstyle);
			}
		}

		selectList[position] = 0;
		button_list[position]
				.setBackgroundResource(R.drawable.button_activity_intergral_pressedstyle);
		selectID = position;

	}

}
