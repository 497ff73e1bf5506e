/*
 * Stand-in for the Amazon Mobile Ads SDK's banner view, which no registry here serves. There is
 * no ad service on this machine, so every request fails; the failure reaches the listener later
 * on the main thread, as the service's answer would, and the app's fallback banner takes over.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private AdListener listener;

	public AdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdTargetingOptions options) {
		mainHandler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onAdFailedToLoad(AdLayout.this, new AdError());
				}
			}
		});
	}
}
