/*
 * Stand-in for the GuoHead ad SDK's GHView, which can't be had here. It is not the ad SDK: there
 * is no ad server, so it loads nothing and only draws a plain grey strip labelled 广告位.
 */
package com.guohead.sdk;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class GHView extends TextView {
	public GHView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.DKGRAY);
		setGravity(Gravity.CENTER);
		setText("广告位");
	}

	/** No ad server: the unit id has nothing to name, and the placeholder strip stays as it is. */
	public void setAdUnitId(String adUnitId) {
	}

	public void startLoadAd() {
	}

	public void destroy() {
	}
}
