/*
 * Shows a message on the mirror screen that is chosen by the current hour of day, and runs a
 * banner ad slot that tries Amazon first and falls back to Millennial Media. onCreate sets this
 * activity as the Amazon listener, starts an Amazon load, then reads the hour once. A failed
 * Amazon load calls MillenialMediaAd, which swaps which banner is visible, and a successful load
 * swaps them back. While the activity is resumed, a Handler retries the Amazon ad every 20
 * seconds, and onStop cancels that cycle.
 */
package com.Evritix.CreepyHouse;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;

import java.util.Calendar;

public class Mirror extends Activity implements AdListener {
	/**
	 * Created with the looper of the thread that builds the activity, so the refresh task posted
	 * here runs on that thread and may touch views.
	 */
	private Handler adHandler = new Handler();
	ImageView imgV;
	TextView txtV;
	
	//Amazon ad
	AdLayout adViewAmazon;
	
	private MMAdView adViewMM; // Millennial Media Ad
	MMRequest mmRequest;       // Millennial Media Ad
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mirror);
		
		// Load Banners
		adViewAmazon = (AdLayout) findViewById(R.id.adViewAmazon);
		adViewAmazon.setListener(this); // Listens for Ad callbacks (e.g. success, failure)
		// AmazonAd runs before adViewMM is looked up, so its null check on adViewMM is what lets
		// this first call pass.
		AmazonAd();
		adViewMM = (MMAdView) findViewById(R.id.adViewMM);
		
		txtV = (TextView) findViewById(R.id.txtMirror);
		imgV = (ImageView) findViewById(R.id.imgView02);
		
		displayMessageOnMirror();
		
	}
	
	/**
	 * Reads HOUR_OF_DAY once per onCreate, so the message stays fixed while the screen is open.
	 * For example, at 14:30 the hour is 14 and the text becomes the run-away line. Hours 3, 5, 7,
	 * 9 and 11 make the image visible instead and leave the text as the layout set it.
	 */
	private void displayMessageOnMirror() {
		Calendar c = Calendar.getInstance();
		int h = c.get(Calendar.HOUR_OF_DAY);
		switch (h) {
		case 0:
			txtV.setText("LIAR, LIAR - The friend's name.");
			break;
		case 1:
			txtV.setText("CINDY'S REVENGE - Moved to this town in Texas.");
			break;
		case 2:
			txtV.setText("The number associated with the devil.");
			break;
		case 3:
			imgV.setVisibility(View.VISIBLE);
			break;
		case 4:
			txtV.setText("She comes out when you say her name multiple times.");
			break;
		case 5:
			imgV.setVisibility(View.VISIBLE);
			break;
		case 6:
			txtV.setText("HIDE AND SEEK - Eldest daughter's name.");
			break;
		case 7:
			imgV.setVisibility(View.VISIBLE);
			break;
		case 8:
			txtV.setText("LIAR, LIAR - The friend's name.");
			break;
		case 9:
			imgV.setVisibility(View.VISIBLE);
			break;
		case 10:
			txtV.setText("Don't run away...every hour is different.");
			break;
		case 11:
			imgV.setVisibility(View.VISIBLE);
			break;
		case 12:
			txtV.setText("THE FAVORED SON - Brian's brother.");
			break;
		case 13:
			txtV.setText("CINDY'S REVENGE - Moved to this town in Texas.");
			break;
		case 14:
			txtV.setText("Don't run away...every hour is different.");
			break;
		case 15:
			txtV.setText("The number associated with the devil.");
			break;
		case 16:
			txtV.setText("HIDE AND SEEK - Eldest daughter's name.");
			break;
		case 17:
			txtV.setText("LIAR, LIAR - The friend's name.");
			break;
		case 18:
			txtV.setText("I see you...");
			break;
		case 19:
			txtV.setText("The number associated with the devil.");
			break;
		case 20:
			txtV.setText("THE FAVORED SON - Brian's brother.");
			break;
		case 21:
			txtV.setText("CINDY'S REVENGE - Moved to this town in Texas.");
			break;
		case 22:
			txtV.setText("HIDE AND SEEK - Eldest daughter's name.");
			break;
		case 23:
			txtV.setText("The number associated with the devil.");
			break;
		case 24:
			txtV.setText("She comes out when you say her name multiple times.");
			break;
		default:
			txtV.setText("");
			break;
		}			
	}
	
	/**
	 * Registers the app key before each load and makes the Amazon banner the visible one. The
	 * result arrives later through onAdLoaded or onAdFailedToLoad on this activity, which onCreate
	 * set as the listener.
	 */
	public void AmazonAd() {
		AdRegistration.setAppKey(G.amazonID);
		if (adViewAmazon != null) {
			adViewAmazon.setVisibility(View.VISIBLE);
		}
		if (adViewMM != null) {
			adViewMM.setVisibility(View.INVISIBLE);
		}
		adViewAmazon.loadAd(new AdTargetingOptions());		
	}
	
	@Override
	public void onAdCollapsed(AdLayout view) {
	}

	@Override
	public void onAdFailedToLoad(AdLayout view, AdError status) {
		// Any Amazon failure falls back to a Millennial Media request, and the next timed refresh
		// tries Amazon again.
		MillenialMediaAd();
	}

	@Override
	public void onAdLoaded(AdLayout view, AdProperties adProp) { 
		adViewAmazon.setVisibility(View.VISIBLE);
		adViewMM.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAdExpanded(AdLayout view) {
	}

	
	/**
	 * Hides the Amazon slot, shows the Millennial Media view and requests an ad with a new
	 * MMRequest on every fallback.
	 */
	public void MillenialMediaAd() {
		adViewAmazon.setVisibility(View.INVISIBLE);
		adViewMM.setVisibility(View.VISIBLE);
		// create MMRequest to send to the ad
		mmRequest = new MMRequest();
		adViewMM.setMMRequest(mmRequest);
		adViewMM.getAd();	
	}

	private Runnable adUpdateTimeTask = new Runnable() { 
		   public void run() { 		
			// Reposts itself before loading, so the 20 s cycle keeps going until onStop removes
			// it.
			adHandler.postDelayed(adUpdateTimeTask, 20000L); // 20 seconds
			AmazonAd();
		   }
	};
	
	@Override
	protected void onResume() {
		adHandler.postDelayed(adUpdateTimeTask, 20000L); // first refresh 20 s after showing
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		// Removes the pending refresh, so no ad loads start while the activity is stopped.
		adHandler.removeCallbacks(adUpdateTimeTask);
		super.onStop();
	}
		
}
