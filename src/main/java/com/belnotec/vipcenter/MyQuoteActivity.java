/*
 * Displays the quote screen: onCreate inflates the activity_myquote layout and adds no other
 * behaviour or listeners.
 */
package com.belnotec.vipcenter;

import android.os.Bundle;

import com.belnotec.activity.R;
import com.belnotec.base.BaseActivity;

/**
 * 我的报价
 * 
 */
public class MyQuoteActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myquote);
	}
}
