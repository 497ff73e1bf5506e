/*
 * Shows one story from a local SQLite database, styled by saved font preferences, with a banner ad
 * that reloads on a timer. onCreate wires the views and starts a background task that opens the
 * database and queries the row whose id G.getRowID() returns; the result comes back on the UI
 * thread to fill the four TextViews. onResume reapplies the font settings and starts the 20-second
 * ad reload cycle, which onStop cancels. Each reload shows the Amazon view and hides the
 * Millennial Media view, and an Amazon load failure swaps them and requests a Millennial Media ad
 * instead.
 */
package com.Evritix.CreepyHouse;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;

import java.io.IOException;

public class Story extends Activity implements AdListener{
	private TextView tvTitle;
	private TextView tvAuthor;
	private TextView tvSubmitter;
	private TextView tvStory;
	/**
	 * The background task writes this and onPostExecute reads it on the UI thread; loadStory
	 * closes it.
	 */
	Cursor cursor;
	DataBaseHelper myDbHelper;
	RelativeLayout adRelativeLayout;
	AdLayout adViewAmazon;
	private MMAdView adViewMM;
	MMRequest mmRequest;
    ViewGroup.LayoutParams layoutParams;
    private Handler adHandler = new Handler();

	// Reschedules itself every 20 seconds and reloads the Amazon ad
	private Runnable adUpdateTimeTask = new Runnable() {
        public void run() {
        	// Posting the next run before loading means a throw from AmazonAd() does not stop the
        	// cycle; onResume starts it and onStop removes it.
        	adHandler.postDelayed(adUpdateTimeTask,20000);
	    	AmazonAd();
        }
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.story);
		//Amazon Ad
		adViewAmazon = (AdLayout) findViewById(R.id.adViewAmazon);
		adViewAmazon.setListener(this);
		// adViewMM is still null at this point because it is looked up on the next lines, so
		// AmazonAd's null check on it is what keeps this first load from failing.
		AmazonAd();
		//MMAd
		adViewMM = (MMAdView) findViewById(R.id.adViewMM);

		// The helper must exist before the task starts, because doInBackground uses it.
		myDbHelper = new DataBaseHelper(this);
		
		tvTitle = (TextView) findViewById(R.id.textView01);
		tvAuthor = (TextView) findViewById(R.id.textView02);
		tvSubmitter = (TextView) findViewById(R.id.textView03);
		tvStory = (TextView) findViewById(R.id.textView04);

		// The "Timer" argument is never read by doInBackground; only the query's row id matters.
		LongOperation task = new LongOperation();
		task.execute("Timer");
	}
	
	protected void onResume() {
		G.loadPreferences(Story.this);
		setPreferences();
		// The first ad load already ran in onCreate, so the timer's first run comes 20 seconds
		// later.
		adHandler.postDelayed(adUpdateTimeTask, 20000);
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // The item id is Menu.FIRST, which is the case onOptionsItemSelected matches to open
	    // Settings.
	    menu.add(Menu.FIRST,Menu.FIRST,Menu.FIRST,"Settings").setIcon(android.R.drawable.ic_menu_preferences);
        return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case Menu.FIRST: {
            Intent i = new Intent(getBaseContext(), Settings.class);
            startActivity(i);
        	return true;
	    }
	 	default:
	  		return super.onOptionsItemSelected(item);
	    }
	}

	@SuppressWarnings("deprecation")
	private void setPreferences() {
		// "Droid Sans" and "Droid Sans Serif" both map to SANS_SERIF, matched without regard to
		// case, and any other stored value gives MONOSPACE.
		if (G.getFontStyle().equalsIgnoreCase("Droid Sans")) {
			tvTitle.setTypeface(Typeface.SANS_SERIF);
			tvAuthor.setTypeface(Typeface.SANS_SERIF);
			tvSubmitter.setTypeface(Typeface.SANS_SERIF);
			tvStory.setTypeface(Typeface.SANS_SERIF);
		} else if (G.getFontStyle().equalsIgnoreCase("Droid Sans Serif")) {
			tvTitle.setTypeface(Typeface.SANS_SERIF);
			tvAuthor.setTypeface(Typeface.SANS_SERIF);
			tvSubmitter.setTypeface(Typeface.SANS_SERIF);
			tvStory.setTypeface(Typeface.SANS_SERIF);
		} else {
			tvTitle.setTypeface(Typeface.MONOSPACE);
			tvAuthor.setTypeface(Typeface.MONOSPACE);
			tvSubmitter.setTypeface(Typeface.MONOSPACE);
			tvStory.setTypeface(Typeface.MONOSPACE);
		}
		
		// Sizes are stored as strings and parsed, so a non-numeric value throws
		// NumberFormatException; author and submitter share the heading 2 size, all in dip.
		Integer thisFontSize = Integer.parseInt(G.getHeading1FontSize());
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, thisFontSize);
		thisFontSize = Integer.parseInt(G.getHeading2FontSize());
		tvAuthor.setTextSize(TypedValue.COMPLEX_UNIT_DIP, thisFontSize);
		thisFontSize = Integer.parseInt(G.getHeading2FontSize());
		tvSubmitter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, thisFontSize);
		thisFontSize = Integer.parseInt(G.getParagraphFontSize());
		tvStory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, thisFontSize);
	}

	private class LongOperation extends AsyncTask<String, Void, String> {
	    protected void onPreExecute() {

		}
		@Override
		protected String doInBackground(String... params) {
        	try {
        		myDbHelper.createDataBase();
        		SQLiteDatabase db = myDbHelper.getReadableDatabase();
            	String[] col = new String[] {
            			"id", 
            			"title", 
            			"author", 
            			"submitter", 
            			"story"
            			};
                // The row id is bound as a parameter, and the column order in col fixes the
                // indexes loadStory reads: 1 is title, 2 is author, 3 is submitter and 4 is story.
                cursor = db.query("story", col, "id=?", new String[] { G.getRowID() }, null, null, null);
        	} catch (IOException ioe) {
        		ioe.printStackTrace();
        	}
			// onPostExecute ignores the returned value.
			return null;
       }
		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, so the TextViews can be set here rather than in
			// doInBackground. With no cursor (createDataBase threw) the screen stays empty.
			if (cursor != null)
				loadStory();
		}
	}
	
	private void loadStory() {
		// The reads below expect the id to have matched a row, and only the first row is shown.
		cursor.moveToFirst(); //just incase
		tvTitle.setText(cursor.getString(1));
		// A null author becomes "written by anonymous", and an author "Ann" becomes "written by
		// Ann"; the submitter follows the same rule.
		if (cursor.getString(2) != null) {
			tvAuthor.setText("written by " + cursor.getString(2));
		} else {
			tvAuthor.setText("written by anonymous");
		}
		if (cursor.getString(3) != null) {
			tvSubmitter.setText("submitted by " + cursor.getString(3));
		} else {
			tvSubmitter.setText("submitted by anonymous");
		}
		tvStory.setText(cursor.getString(4));
		// The TextViews already hold their text, so the cursor and the database can be closed
		// right after.
		cursor.close();
		myDbHelper.close();
	}	
	
	@Override
	protected void onStop() {
		// This stops the reload cycle while the screen is hidden, and onResume starts it again.
		adHandler.removeCallbacks(adUpdateTimeTask);
		super.onStop();
	}
	
    public void AmazonAd() {
    	// The app key is set on every call, before each load.
    	AdRegistration.setAppKey(G.amazonID);
        if(adViewAmazon != null) {
            adViewAmazon.setVisibility(View.VISIBLE);
        }
        if(adViewMM != null) {
        	adViewMM.setVisibility(View.INVISIBLE);
        }
    	adViewAmazon.loadAd(new AdTargetingOptions());		
	}

	@Override
	public void onAdCollapsed(AdLayout view) {}

	// Fall back to Millennial Media when the Amazon ad fails
	@Override
	public void onAdFailedToLoad(AdLayout view, AdError error) {
		// The next timed reload switches back to the Amazon view.
		MillenialMediaAd();
	}

	@Override
	public void onAdLoaded(AdLayout view, AdProperties adProperties) {
		// This hides the Millennial Media view again in case an earlier failure had shown it.
		adViewAmazon.setVisibility(View.VISIBLE);
		adViewMM.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onAdExpanded(AdLayout view) {}
	
	/**
	 * Each fallback builds a fresh MMRequest before asking for an ad.
	 */
	public void MillenialMediaAd() {
		adViewAmazon.setVisibility(View.INVISIBLE);
		adViewMM.setVisibility(View.VISIBLE);
		mmRequest = new MMRequest();
		adViewMM.setMMRequest(mmRequest);
		adViewMM.getAd();
	}
}
