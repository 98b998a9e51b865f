/*
 * Embeds an inflated flipper layout in this linear layout and starts it cycling children, sliding
 * each new child in from the right and the old one out to the left. Both constructors run that
 * setup, so bindNotices can be called right after construction to fill the flipper with item views
 * showing one caller-supplied text.
 */
package com.belnotec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.belnotec.activity.R;

public class MarqueeRollingView extends LinearLayout
{
	private ViewFlipper viewFlipper;
	private View scrollTitleView;
	private Context mContext;
	
	public MarqueeRollingView(Context context)
	{
		super(context);
		mContext = context;
		bindLinearLayout();
	}
	
	public MarqueeRollingView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		bindLinearLayout();
	}
	
	public void bindNotices(String what)
	{
		// Clears earlier items so repeated calls replace the notices instead of adding more;
		// flipping keeps running because only bindLinearLayout starts it.
		viewFlipper.removeAllViews();
		
		// Two identical copies give the flipper a second child to animate to.
		for (int i = 0; i < 2; i++) 
		{
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			View view = View.inflate(mContext, R.layout.layout_marqueerollingview_item, null);
			
			final TextView textview1 = (TextView)view.findViewById(R.id.textview);
			textview1.setText(what);
			
			viewFlipper.addView(view, lp);
		}
	}
	
	public void bindLinearLayout() 
	{
		scrollTitleView = LayoutInflater.from(mContext).inflate(R.layout.layout_marqueerollingview,null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);

		addView(scrollTitleView, layoutParams);
		
		viewFlipper = (ViewFlipper) scrollTitleView.findViewById(R.id.flipper_scrollTitle);
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.side_right_in));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.side_left_out));
		// The interval is in milliseconds, so each item stays on screen for five seconds.
		viewFlipper.setFlipInterval(5000);
		viewFlipper.startFlipping();
	}
	
	/**
	 * Shows its stored text as a short toast when clicked; nothing in this class attaches it.
	 */
	class NoticeTitleOnClickListener implements OnClickListener 
	{
		private String titleid;
		private Context context;

		public NoticeTitleOnClickListener(Context context, String whichText) 
		{
			this.context = context;
			titleid = whichText;
		}

		@Override
		public void onClick(View v) 
		{
			Toast.makeText(context, titleid, Toast.LENGTH_SHORT).show();
		}
	};
	
	public void getPublicNotices() 
	{}; 
}
