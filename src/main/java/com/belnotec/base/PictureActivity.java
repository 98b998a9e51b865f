/*
 * Full-screen image pager: it reads the URL list and starting index from its intent, builds one
 * ImageView per page on demand and keeps the title at position/count as pages change.
 */
package com.belnotec.base;

import java.util.ArrayList;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnotec.activity.R;
import com.belnotec.tools.WcIntent;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Picture viewer opened by WcIntent.startPicture: swipes through the image URLs, starting at the
 * given index; the title shows "position/count".
 */
public class PictureActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.core_picture);
		// May be null; getCount then returns 0 and the title stays empty.
		final ArrayList<String> urls = getIntent().getStringArrayListExtra(WcIntent.PICTURE_URLS);
		final TextView title = (TextView) findViewById(R.id.title);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ViewPager pager = (ViewPager) findViewById(R.id.core_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls == null ? 0 : urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the view itself as the page key, so identity decides the
				// match.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(PictureActivity.this);
				// The image loads through the loader that BelnoTecApplication initialises.
				ImageLoader.getInstance().displayImage(urls.get(position), image);
				container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages the pager drops are removed, so the container holds only the pages the
				// pager keeps.
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// E.g. the third of five pictures shows 3/5.
				title.setText((position + 1) + "/" + urls.size());
			}
		});
		int index = getIntent().getIntExtra(WcIntent.PICTURE_INDEX, 0);
		pager.setCurrentItem(index);
		// Set here because the starting page may fire no page change; e.g. index 1 of 4 shows 2/4,
		// and a null or empty list shows nothing.
		title.setText(urls == null || urls.isEmpty() ? "" : (index + 1) + "/" + urls.size());
	}
}
