/*
 * Activity that lists story titles from a local SQLite database, filtered by a category spinner,
 * and opens Story for a tapped row. Picking a category sets the sql where-clause field and starts
 * LongOperation. LongOperation prepares the database and queries id and title, sorted by title,
 * into the shared cursor c on a background thread. Then loadTitles copies the rows into maps for a
 * SimpleAdapter. Before Story starts, the tapped row's id goes to G.setRowID. Banner ads use the
 * Amazon-then-Millennial Media fallback, and a handler reloads the Amazon ad every 20 s between
 * onResume and onStop.
 */
package com.Evritix.CreepyHouse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FrontDoorMain extends Activity implements AdListener {
	DataBaseHelper myDbHelper;
	Cursor c;
	ListView lv;
	SimpleAdapter sa;
	Spinner sprCategory;
	/**
	 * A where clause without the WHERE keyword, for example categoryid='2'. Null means no filter,
	 * so every story is listed.
	 */
	String sql;
	ProgressDialog pDialog;
	private MMAdView adViewMM;
	AdLayout adViewAmazon;
	MMRequest mmRequest;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		adViewAmazon = (AdLayout) findViewById(R.id.adViewAmazon);
		adViewAmazon.setListener(this);
		AmazonAd();
		adViewMM = (MMAdView) findViewById(R.id.adViewMM);
		myDbHelper = new DataBaseHelper(this);
		sprCategory = (Spinner) findViewById(R.id.sprCategories);
		// No load starts here. The list fills only when the spinner's selection listener calls
		// refreshListView.
		setupCategory();
		setupListView();
	}
	private void refreshListView() {
		LongOperation task = new LongOperation();
		task.execute("Timer");
	}
	private void setupListView() {
		lv = (ListView) findViewById(R.id.listView);
		lv.setClickable(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	@Override
	    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	// Each row is a HashMap built by loadTitles, so the "id" key holds the story id as
		    	// a String.
		    	String rowID = (String) ((HashMap<?, ?>)
		    			lv.getItemAtPosition(position)).get("id");
		    	G.setRowID(rowID);
		    	Intent i = new Intent (getBaseContext(),  Story.class);
	    	    startActivity(i); 
	    	}
	    });		
	}
	/**
	 * Does the database work off the UI thread. Its only output is the field c, which
	 * onPostExecute hands to loadTitles.
	 */
	private class LongOperation extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
    		try {
    			// If createDataBase throws IOException, the trace is printed and c keeps its
    			// previous value. loadTitles still runs afterwards.
    			myDbHelper.createDataBase();
            	SQLiteDatabase db = myDbHelper.getReadableDatabase();
            	String [] col = {"id", "title"};
            	// Reads table story with the current sql as the selection, no selection args, no
            	// grouping and ordering by title. For "Urban Legends" this selects the rows where
            	// categoryid='2'.
            	c = db.query("story", col, sql , null, null, null, "title");

    		} catch (IOException e) {
    			e.printStackTrace();
    		} 
    		return null;
        }
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected void onPostExecute(String result) {
    		// Runs on the UI thread, where the ListView may be updated. Any exception from
    		// loadTitles is printed rather than thrown.
    		try {
				loadTitles();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
     }
	private void loadTitles() throws Exception {
	    String [] from = {"id", "title"};
	    // Positional with from: id goes to item0 and title goes to item1.
	    int [] to = {R.id.item0, R.id.item1};	
	    List<HashMap<String,String>> fillMaps = new ArrayList<HashMap<String,String>>();
	    c.moveToFirst();
	    // Iterates getCount times from the first row. With zero rows the loop is skipped and an
	    // empty list is shown.
	    for (int i=0; i<c.getCount(); i++) {
	    	HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", c.getString(0));
			map.put("title", c.getString(1));
			fillMaps.add(map);
	    	c.moveToNext();
	    }
	    // The cursor is closed once its rows are copied into fillMaps, so each load needs a fresh
	    // query.
	    c.close();
	    sa = new SimpleAdapter(FrontDoorMain.this, fillMaps, R.layout.list_items, from, to);
	    lv.setAdapter(sa);
	}	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Finishes the activity and still passes the key to super.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
        }
    	return super.onKeyDown(keyCode, event);
    }	
	private void setupCategory() {
	    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.select_category, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sprCategory.setAdapter(adapter);
        sprCategory.setSelection(0);
        sprCategory.setOnItemSelectedListener(
        		new AdapterView.OnItemSelectedListener () {
		            @Override
		            public void onItemSelected(AdapterView <?> parentView,
		                                       View selectedItemView, int position, long id) {
		                String thisCategory = parentView.getItemAtPosition(position).toString();
		                // Matches the displayed text from R.array.select_category. Any unlisted
		                // label falls back to null, just like "All".
		                if (thisCategory.equals("All")) {
		                	sql = null;
		                } else if (thisCategory.equals("Personal Experiences")) {
		                	sql = "categoryid='1'";
		                } else if (thisCategory.equals("Urban Legends")) {
		                	sql = "categoryid='2'";
		                } else if (thisCategory.equals("Short Stories")) {
		                	sql = "categoryid='3'";
		                } else {
		                	sql = null;
		                }
		                // Every selection, including re-picking the same category, starts a new
		                // background load.
		                refreshListView();
		            }
		            @Override
		            public void onNothingSelected(AdapterView<?> parentView) {
		            }
		        }
        );
	}
	public void AmazonAd() {
		// Shared with FontColor's copy: it shows the Amazon view, hides Millennial Media when
		// present, and requests a new ad.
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
	public void onAdCollapsed(AdLayout arg0) {
	}
	@Override
	public void onAdFailedToLoad(AdLayout arg0, AdError arg1) {
		// On an Amazon failure, control moves to the Millennial Media request below.
		MillenialMediaAd();
	}
	@Override
	public void onAdLoaded(AdLayout arg0, AdProperties adProperties) {
			adViewAmazon.setVisibility(View.VISIBLE);
			adViewMM.setVisibility(View.INVISIBLE);
	}
	@Override
	public void onAdExpanded(AdLayout arg0) {
	}
	public void MillenialMediaAd() {
		adViewAmazon.setVisibility(View.INVISIBLE);
		adViewMM.setVisibility(View.VISIBLE);
	    // A new MMRequest is built for every fallback.
	    mmRequest = new MMRequest();
	    adViewMM.setMMRequest(mmRequest);
	    adViewMM.getAd();
	}
	/**
	 * This runnable reposts itself every 20000 ms (20 s) and reloads the Amazon ad; onResume
	 * starts it and onStop removes it.
	 */
	private Handler adHandler = new Handler();
    private Runnable adUpdateTimeTask = new Runnable() {
    	public void run() {
    		adHandler.postDelayed(adUpdateTimeTask, 20000);
    		AmazonAd();
	    }
    };
	@Override
	protected void onResume() {
		// The first reload comes 20 s after resuming, not immediately.
		adHandler.postDelayed(adUpdateTimeTask, 20000);
		super.onResume();
	}
	@Override
	protected void onStop() {
		// Removing the callback stops the reload loop while the activity is not visible.
		adHandler.removeCallbacks(adUpdateTimeTask);
		super.onStop();
	}

}
