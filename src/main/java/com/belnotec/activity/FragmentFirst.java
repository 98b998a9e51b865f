/*
 * Home page: a keyword search that hands its text to page 2 and switches to it, plus buttons that
 * open BuyerActivity, SellerActivity and ArtificialFindGoodsActivity. It reaches page 2 only
 * through the static references HomepageActivity keeps, so it works only inside that activity's
 * pager.
 */
package com.belnotec.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belnotec.base.BaseFragment;
import com.belnotec.publish.ArtificialFindGoodsActivity;
import com.belnotec.publish.BuyerActivity;
import com.belnotec.publish.SellerActivity;
import com.belnotec.tools.WcIntent;

/**
 * 第一个: the home page. A search of the buy requests, shown on page 2, and the entries to
 * publishing and to 人工找货.
 */
public class FragmentFirst extends BaseFragment implements OnClickListener {
	private View v;
	private EditText keyword;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_first, container, false);
		keyword = (EditText) v.findViewById(R.id.keyword);
		v.findViewById(R.id.search).setOnClickListener(this);
		v.findViewById(R.id.buyer).setOnClickListener(this);
		v.findViewById(R.id.seller).setOnClickListener(this);
		v.findViewById(R.id.artificial).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search:
			// The keyboard is hidden first so it does not cover the results page.
			setSoftInput(false);
			// The search takes the place of page 2's first load.
			HomepageActivity.fragmentThird.isFirstIn = false;
			// fragmentThird is set because the pager's offscreen limit of 4 makes it create all
			// five pages; an empty keyword is passed on unchanged.
			HomepageActivity.fragmentThird.FirstSearch(keyword.getText().toString());
			// Switching the page also fires HomepageActivity's page listener, which highlights tab
			// 2.
			HomepageActivity.viewPager.setCurrentItem(2);
			break;
		case R.id.buyer:
			WcIntent.startActivity(getActivity(), BuyerActivity.class);
			break;
		case R.id.seller:
			WcIntent.startActivity(getActivity(), SellerActivity.class);
			break;
		case R.id.artificial:
			WcIntent.startActivity(getActivity(), ArtificialFindGoodsActivity.class);
			break;
		default:
			break;
		}
	}
}
