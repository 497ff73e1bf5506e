/*
 * Activity that lists 81 numbered colour rows and, on a tap, stores the row index as the FontColor
 * preference and closes. onCreate fills colorNumbers with G.cStr of 0 to 80 and hands them to
 * CustomAdapter4, which renders and tints each row. A banner tries an Amazon ad first. If that
 * fails to load, the listener hides it and requests a Millennial Media ad instead. onResume closes
 * the screen whenever G.tag is null.
 */
package com.Evritix.CreepyHouse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;

public class FontColor extends Activity implements AdListener {
	SQLiteDatabase db;
	Cursor cursor;
	ListView lvFontColor;
	Button btnBack;
	TextView txtTitleItem1;
	int listViewPos;
	CustomAdapter4 ca;
	ProgressDialog pDialog;
	private MMAdView adViewMM;
	AdLayout adViewAmazon;
	MMRequest mmRequest;
	/**
	 * 81 entries give indices 0 through 80. Both the fill loop and the adapter's row count follow
	 * this size.
	 */
	final int totalArraySize = 81;
	String[] colorNumbers = new String[totalArraySize];
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.font_color_list);	
		btnBack = (Button) findViewById(R.id.btnBack);	
		adViewAmazon = (AdLayout) findViewById(R.id.adViewAmazon);
		adViewAmazon.setListener(this);
		// AmazonAd runs before adViewMM is assigned, so its null check skips hiding the Millennial
		// Media view on this first call.
		AmazonAd();
		adViewMM = (MMAdView) findViewById(R.id.adViewMM);
		txtTitleItem1 = (TextView) findViewById(R.id.txtTitleItem1);
		txtTitleItem1.setText("Font Color");
		lvFontColor = (ListView) findViewById(R.id.lvMenu);
		lvFontColor.setClickable(false);
		lvFontColor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	@Override
	    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    		// Rows hold the indices in order, so the position stored equals the colour number
	    		// shown. For example, tapping the fourth row saves G.cStr(3).
	    		SavePreferences("FontColor", G.cStr(position));
	    		finish();
	    	}
	    });
		for (int i = 0; i <= totalArraySize-1; i++) {
			colorNumbers[i] = G.cStr(i);
		}
	    ca = new CustomAdapter4(this, R.layout.font_color_grid_item, colorNumbers);
	    lvFontColor.setAdapter(ca);
	}
	private void SavePreferences(String key, String value){
	    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    SharedPreferences.Editor editor = sharedPreferences.edit();
	    editor.putString(key, value);
	    // commit writes synchronously, so the value is stored before finish runs.
	    editor.commit();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * Takes a View so it can serve as a click handler. It just closes the screen without saving.
	 */
	public void btnBack(View v) {
		finish();
	}
	@Override
	public void onResume() {
	   // The check runs before super.onResume, and super.onResume is still called after finish.
	   if (G.tag == null) {
		   finish();
	   }	   
	   super.onResume();
	}
	@Override
	protected void onStop() {
	   super.onStop();
	}
	public void AmazonAd() {
		AdRegistration.setAppKey(G.amazonID);
		if (adViewAmazon != null) {
			adViewAmazon.setVisibility(View.VISIBLE);
		}
		if (adViewMM != null) {
			adViewMM.setVisibility(View.INVISIBLE);
		}
		// A new, empty targeting options object is used on each request.
		adViewAmazon.loadAd(new AdTargetingOptions());
	}
	@Override
	public void onAdCollapsed(AdLayout arg0) {
	}
	@Override
	public void onAdFailedToLoad(AdLayout arg0, AdError arg1) {
		// Switches the banner to Millennial Media only after Amazon reports a failure.
		MillenialMediaAd();
	}
	@Override
	public void onAdLoaded(AdLayout arg0, AdProperties adProperties) {
			// Restores the Amazon view and hides the Millennial Media view. This covers a later
			// Amazon reload succeeding after a fallback.
			adViewAmazon.setVisibility(View.VISIBLE);
			adViewMM.setVisibility(View.INVISIBLE);
	}
	@Override
	public void onAdExpanded(AdLayout arg0) {
	}
	public void MillenialMediaAd() {
		adViewAmazon.setVisibility(View.INVISIBLE);
		adViewMM.setVisibility(View.VISIBLE);
	    mmRequest = new MMRequest();
	    adViewMM.setMMRequest(mmRequest);
	    adViewMM.getAd();
	}
}
