/*
 * Stand-in for the Millennial Media SDK's banner view, which no registry here serves. There is no
 * ad service on this machine, so a request finds nothing and the view keeps its placeholder.
 */
package com.millennialmedia.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MMAdView extends FrameLayout {
	private MMRequest request;

	public MMAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMMRequest(MMRequest request) {
		this.request = request;
	}

	public void getAd() {
		// No ad service answers here, so the request finds nothing and the placeholder stays.
	}
}
