/*
 * Lets the user pick a message board channel: each button stores its code in the shared
 * G.guestbookChannel and opens Guestbook, which uses that code for every download and post. The
 * same two-banner ad handling as Guestbook runs here, with a 20 second refresh while the screen is
 * shown.
 */
package com.Evritix.CreepyHouse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;

public class GuestbookSelect extends Activity implements AdListener {
	AdLayout adViewAmazon;
	private MMAdView adViewMM;
	MMRequest mmRequest;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guestbook_select);

		adViewAmazon = (AdLayout)findViewById(R.id.adViewAmazon);
		adViewAmazon.setListener(this);
		AmazonAd();

		adViewMM = (MMAdView)findViewById(R.id.adViewMM);
	}

	/**
	 * The channel is written before startActivity because Guestbook reads G.guestbookChannel when
	 * it loads and posts.
	 */
	public void btnGuestbookBH(View v) {
		G.guestbookChannel = "002";
		Intent i = new Intent(getBaseContext(), Guestbook.class);
		startActivity(i);
	}

	public void btnGuestbookCH(View v) {
		G.guestbookChannel = "003";
		Intent i = new Intent(getBaseContext(), Guestbook.class);
		startActivity(i);
	}

	public void btnGuestbookSH(View v) {
		G.guestbookChannel = "007";
		Intent i = new Intent(getBaseContext(), Guestbook.class);
		startActivity(i);
	}

	public void btnGuestbookNM(View v) {
		G.guestbookChannel = "008";
		Intent i = new Intent(getBaseContext(), Guestbook.class);
		startActivity(i);
	}

	private Handler adHandler = new Handler();
	/**
	 * Ad refresh every 20 seconds. onResume starts it and onStop removes it.
	 */
	private Runnable adUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			adHandler.postDelayed(adUpdateTimeTask, 20 * 1000L);
			AmazonAd();
		}
	};

	/**
	 * Called from onCreate before adViewMM is assigned, which the null check handles.
	 */
	public void AmazonAd() {
		AdRegistration.setAppKey(G.amazonID);
		if (adViewAmazon != null)
			adViewAmazon.setVisibility(View.VISIBLE);
		if (adViewMM != null)
			adViewMM.setVisibility(View.INVISIBLE);
		adViewAmazon.loadAd(new AdTargetingOptions());
	}

	@Override
	public void onAdCollapsed(AdLayout view) {}

	@Override
	public void onAdFailedToLoad(AdLayout view, AdError error) {
		// A failed load switches to the second banner until the next refresh.
		MillenialMediaAd();
	}

	@Override
	public void onAdLoaded(AdLayout view, AdProperties adProperties) {
		adViewAmazon.setVisibility(View.VISIBLE);
		adViewMM.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAdExpanded(AdLayout view) {}

	public void MillenialMediaAd() {
		adViewAmazon.setVisibility(View.INVISIBLE);
		adViewMM.setVisibility(View.VISIBLE);
		mmRequest = new MMRequest();
		adViewMM.setMMRequest(mmRequest);
		adViewMM.getAd();
	}

	@Override
	protected void onResume() {
		// Waits 20 seconds instead of loading at once; onCreate has already requested an ad for
		// the first showing.
		adHandler.postDelayed(adUpdateTimeTask, 20 * 1000L);
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Removes the pending refresh so no ads load while hidden; the next onResume schedules it
		// again.
		adHandler.removeCallbacks(adUpdateTimeTask);
		super.onStop();
	}
}
