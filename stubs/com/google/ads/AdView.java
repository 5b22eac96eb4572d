// Stands in for the ad service's AdView: no network, a plain "Ad" box of the banner's size once an ad is loaded.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView
{
	/**
	 * The ad unit id is ignored here, whereas the real AdView requests ads for it.
	 */
	public AdView(Activity activity, AdSize size, String adUnitId)
	{
		super(activity);
		float d = getResources().getDisplayMetrics().density;
		setLayoutParams(new android.view.ViewGroup.LayoutParams((int) (size.width*d), (int) (size.height*d)));
		setGravity(Gravity.CENTER);
	}
	public void loadAd(AdRequest request)
	{
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
		setText("Ad");
	}
}
