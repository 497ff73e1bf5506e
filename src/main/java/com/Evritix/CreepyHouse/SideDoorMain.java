/*
 * Lobby screen whose button handlers start the stories, mirror, guestbook and settings screens,
 * open store or web pages, or show a passcode dialog that leads to Safebox. Store links take their
 * form from G.isGooglePlayStore. Banner ads follow the same cycle as Settings: one load in
 * onCreate, a self-reposting 20 s refresh between onResume and onStop, and a Millennial Media
 * fallback when the Amazon load fails.
 */
package com.Evritix.CreepyHouse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;

public class SideDoorMain extends Activity implements AdListener {
	
	Button btnOpen;
	EditText extPasscode;
	
	// AMAZON AD
    AdLayout adViewAmazon;
    
    // MILLENIAL MEDIA AD
	private MMAdView adViewMM;
	MMRequest mmRequest;
	
	/**
	 * onStop can only remove adUpdateTimeTask if it uses this same handler and runnable instance.
	 */
	private Handler adHandler = new Handler();
	/**
	 * Reposts itself every 20000 ms before loading an ad; onResume starts it and onStop cancels
	 * whatever is pending.
	 */
	private Runnable adUpdateTimeTask = new Runnable() {
		public void run() {
			adHandler.postDelayed(this, 20000);
			AmazonAd();
		}
	};
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.side_door_lobby);

        // AMAZON AD
		adViewAmazon=(AdLayout) findViewById(R.id.adViewAmazon);
		adViewAmazon.setListener(this);
        // adViewMM is looked up after this first AmazonAd call, which is why AmazonAd checks it
        // for null.
        AmazonAd();
        
        // MILLENIAL AD
		adViewMM=(MMAdView) findViewById(R.id.adViewMM);
	}

	public void btnStories(View v) {
        Intent i = new Intent(getBaseContext(), FrontDoorMain.class);
        startActivity(i);
	}

	/**
	 * The hint text is passed to G.msgbox right after Mirror is started.
	 */
	public void btnMirror(View v) {
		Intent i = new Intent(getBaseContext(), Mirror.class);
        startActivity(i);
		G.msgbox(this, "May reveal messages for safebox.");
	}
	
	public void btnSafebox(View v) {
		diaglogBox();
	}
	
	public void btnGuestbook(View v) {
        Intent i = new Intent(getBaseContext(), GuestbookSelect.class);
        startActivity(i);
	}
	
	public void btnSettings(View v) {
        Intent i = new Intent(getBaseContext(), Settings.class);
        startActivity(i);
	}

	/**
	 * Picks the link form by G.isGooglePlayStore: a Play web link when true, otherwise the other
	 * store's own URI scheme. The link is then handed to whichever app handles ACTION_VIEW for
	 * that URI.
	 */
	public void btnSH(View v) {
		String screamHouseAppURL;
		
		if (G.isGooglePlayStore) {
			screamHouseAppURL="https://play.google.com/store/apps/details?id=com.evritix.paranormalhouse";
		} else {
			screamHouseAppURL="amzn://apps/android?p=com.evritix.paranormalhouse";
		}
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(screamHouseAppURL));
		startActivity(intent);
	}
	
	/**
	 * Same choice as btnSH; the non-Play branch opens the listing with showAll=1 instead of a
	 * developer page.
	 */
	public void btnMoreApps(View v) {
		String moreAppsURL;
		
		if (G.isGooglePlayStore) {
			moreAppsURL="https://play.google.com/store/apps/developer?id=Evritix";
		} else {
			moreAppsURL="amzn://apps/android?p=com.evritix.paranormalhouse&showAll=1";
		}
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(moreAppsURL));
		startActivity(intent);
	}
	
	public void btnPrivacyPolicy(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://studio.example/privacy-policy.html"));
		startActivity(intent);
	}
	
	/**
	 * Builds a new dialog on each tap, and its EditText replaces extPasscode, so checkPasscode
	 * reads the field of the latest dialog. setCancelable(true) lets back close the dialog without
	 * opening the safebox.
	 */
	private void diaglogBox() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog);
		dialog.setTitle("Beware of what's inside...");
		dialog.setCancelable(true); 
		dialog.show();

        extPasscode = (EditText)dialog.findViewById(R.id.extPasscode);
        btnOpen = (Button)dialog.findViewById(R.id.btnOpen);        
		btnOpen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkPasscode(dialog);
			}
		});
	}
	
	/**
	 * Passes the typed text, untrimmed, to G.setPasscode before Safebox starts, so the value is
	 * set by then. Any text, including an empty one, opens Safebox from here.
	 */
	private void checkPasscode(Dialog d) {
		Intent i;
		G.setPasscode(extPasscode.getText().toString());
    	i = new Intent(getBaseContext(), Safebox.class);
    	startActivity(i);
	}
	

	// AMAZON
	public void AmazonAd() {
		AdRegistration.setAppKey(G.amazonID);
		if (adViewAmazon!=null)adViewAmazon.setVisibility(View.VISIBLE);
		if (adViewMM!=null)adViewMM.setVisibility(View.INVISIBLE);
		adViewAmazon.loadAd(new AdTargetingOptions());
	}

	@Override
	public void onAdCollapsed(AdLayout view) {
	}

	@Override
	public void onAdFailedToLoad(AdLayout view, AdError error) {
		MillenialMediaAd();
	}
	
	@Override
	public void onAdLoaded(AdLayout view, AdProperties adProperties) {
		adViewAmazon.setVisibility(View.VISIBLE);
		adViewMM.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onAdExpanded(AdLayout view) {
	}
	
	// MILLENIAL MEDIA
	public void MillenialMediaAd() {
		adViewAmazon.setVisibility(View.INVISIBLE);
		adViewMM.setVisibility(View.VISIBLE);
		mmRequest = new MMRequest();
		adViewMM.setMMRequest(mmRequest);
		
		adViewMM.getAd();
	}	
	
	@Override
	protected void onResume() {
		// Queues the first refresh 20000 ms after resume; the runnable then reposts itself until
		// onStop removes it.
		adHandler.postDelayed(adUpdateTimeTask, 20000);
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		adHandler.removeCallbacks(adUpdateTimeTask);
		super.onStop();
	}
}
