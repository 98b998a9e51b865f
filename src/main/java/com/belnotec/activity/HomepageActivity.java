/*
 * Main screen: a pager of five fragments under five tab buttons. setSelectedTitle keeps them in
 * step and is called both from a tab click and from the pager's page listener. Static references
 * to the pager and to pages 2 and 4 let other classes switch pages, give page 2 a search and
 * reload page 4.
 */
package com.belnotec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.belnotec.base.BaseActivity;
import com.belnotec.tools.WcIntent;

/**
 * 首页, the launcher: five pages under a row of tab buttons. 0 home, 1 supplies, 2 buy requests,
 * 3 price market, 4 member centre.
 */
public class HomepageActivity extends BaseActivity {
	private Activity instance;
	/**
	 * Static so other screens, such as FragmentFirst, can change the page.
	 */
	public static ViewPager viewPager;
	/** Page 2, which the home page's search fills. */
	static FragmentThird fragmentThird;
	/** Page 4, which setFifthData reloads. */
	private static FragmentFifth fragmentFifth;

	private Button[] button_list;
	/**
	 * Index of the highlighted tab; a click on that tab does nothing.
	 */
	private int selectID = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage);
		instance = this;
		initLayout();
	}

	private void initLayout() {
		viewPager = (ViewPager) findViewById(R.id.activity_homepage_viewpager);

		/* 按钮列表 */
		button_list = new Button[] { (Button) findViewById(R.id.tab0),
				(Button) findViewById(R.id.tab1), (Button) findViewById(R.id.tab2),
				(Button) findViewById(R.id.tab3), (Button) findViewById(R.id.tab4) };

		/* 按钮点击监听 */
		for (int i = 0; i < button_list.length; i++) {
			// Copied into a final local so each listener keeps its own index.
			final int position = i;
			button_list[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectID != position) {
						// The tab is highlighted before the page moves; onPageSelected then calls
						// setSelectedTitle again with the same index.
						setSelectedTitle(position);
						viewPager.setCurrentItem(position);
					}
				}
			});
		}
		// The pager starts on page 0 and the listener is added later, so no page event highlights
		// the first tab.
		setSelectedTitle(0);

		// Every page stays alive: FragmentThird loads only once, and the static view of
		// FragmentFifth must stay valid for its badge.
		viewPager.setOffscreenPageLimit(4);
		/* 设置适配器 */
		viewPager.setAdapter(adapter);
		/* 换页监听 */
		viewPager.setOnPageChangeListener(changeListener);
	}

	/** Reloads the profile on page 4 once its view exists (after login or a profile edit). */
	public static void setFifthData() {
		// getView is null until page 4 has built its view, so an early call does nothing.
		if (fragmentFifth != null && fragmentFifth.getView() != null) {
			fragmentFifth.initData();
		}
	}

	/**
	 * Built in a field initialiser; its methods run only once setAdapter is called.
	 */
	private FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

		@Override
		public int getCount() {
			return button_list.length;
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				return new FragmentFirst();
			case 1:
				return new FragmentSecond();
			case 2:
				// The assignment keeps a static reference to the page it creates; default covers
				// position 4.
				return fragmentThird = new FragmentThird();
			case 3:
				return new Fragmentfourth();
			default:
				return fragmentFifth = new FragmentFifth();
			}
		}
	};

	/* ViewPager换页监听 */
	private ViewPager.SimpleOnPageChangeListener changeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			setSelectedTitle(position);
			// E.g. swiping to page 4 while logged out leaves page 4 selected and opens
			// RegisterLoginActivity over it.
			if (position == 4) {
				// Checked after a post, because the login screens select page 4 just before they
				// set LoginStatus.
				viewPager.post(new Runnable() {
					@Override
					public void run() {
						if (!BelnoTecApplication.LoginStatus) {
							WcIntent.startActivity(instance, RegisterLoginActivity.class);
						}
					}
				});
			}
		}
	};

	/* 按钮设置: the selected tab in the title bar colour with white text, the others the reverse */
	private void setSelectedTitle(int position) {
		for (int i = 0; i < button_list.length; i++) {
			// E.g. position 2 gives button 2 the title-bar background with white text, and the
			// other four a white background with title-bar text.
			button_list[i].setBackgroundResource(i == position ? R.color.titlebar_color : R.color.white);
			button_list[i].setTextColor(getResources().getColor(
					i == position ? R.color.white : R.color.titlebar_color));
		}
		selectID = position;
	}
}
