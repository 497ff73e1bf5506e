/*
 * Settings screen where the user edits a nickname, an auto-populate flag and four font choices,
 * and sees the app version and tag. onCreate binds the views and sets each spinner to the position
 * that getFontStyle or getFontSize derive from the default SharedPreferences. The spinner
 * listeners copy the chosen item text into four fields. Pressing back runs saveSetting, which
 * writes those fields to preferences, mirrors them into G and closes the screen. Between onResume
 * and onStop a handler task reloads a banner every 20 s, and an Amazon failure falls back to the
 * Millennial Media view, with only one of the two made visible.
 */
package com.Evritix.CreepyHouse;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;

/**
 * Implements AdListener so the Amazon ad view reports each load result back here, where it decides
 * which of the two banners is visible.
 */
public class Settings extends Activity implements AdListener {
	
	// AMAZON AD
    AdLayout adViewAmazon;
    
    // MILLENIAL MEDIA AD
	private MMAdView adViewMM;
	MMRequest mmRequest;
	
    /**
     * The same handler and runnable instance are used by onResume, by the runnable itself and by
     * onStop, since removeCallbacks only cancels posts of that exact runnable.
     */
    private Handler adHandler = new Handler();
	/**
	 * Reposts itself every 20000 ms (20 seconds) before loading the next ad; onResume starts it
	 * and onStop removes any pending run.
	 */
	private Runnable adUpdateTimeTask = new Runnable() {
		public void run() {
			adHandler.postDelayed(this, 20000);
			AmazonAd();
		}
	};
    
    TextView txttag, tv1, tv2, tv3, tv4, tv5, tv6, txtAppVersion;
    EditText eTxtNickname;
    CheckBox chkBox;
	
	/**
	 * Item text last chosen in each spinner, such as a font name or a size like "20" rather than a
	 * position; written only by the MyOnItemSelectedListener classes and read only by saveSetting.
	 */
	String myFontStyle;
	String myHeading1FontSize;
	String myHeading2FontSize;
	String myParagraphFontSize;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);

        // AMAZON AD
		adViewAmazon=(AdLayout) findViewById(R.id.adViewAmazon);
		// The listener has to be set before the first load so that onAdLoaded or onAdFailedToLoad
		// reaches this activity.
		adViewAmazon.setListener(this);
        // Starts the first ad at once; every later load comes from adUpdateTimeTask.
        AmazonAd();
        
        // MILLENIAL AD
		adViewMM=(MMAdView) findViewById(R.id.adViewMM);	
		
        // Keeps the soft keyboard closed when the screen opens, even though the screen holds the
        // nickname EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        txtAppVersion=(TextView)findViewById(R.id.textViewAppVersion);

        txttag=(TextView)findViewById(R.id.textView02a);
        eTxtNickname=(EditText)findViewById(R.id.editText01);
        chkBox=(CheckBox)findViewById(R.id.checkBox01);

        tv2=(TextView)findViewById(R.id.textView2);
        tv3=(TextView)findViewById(R.id.textView3);
        tv4=(TextView)findViewById(R.id.textView4);
        tv5=(TextView)findViewById(R.id.textView5);
        tv6=(TextView)findViewById(R.id.textView6);

        Spinner sprFontStyle = (Spinner)findViewById(R.id.spinner1);
        Spinner sprHeading1FontSize = (Spinner)findViewById(R.id.spinner2);
        Spinner sprHeading2FontSize = (Spinner)findViewById(R.id.spinner3);
        Spinner sprParagraphFontSize = (Spinner)findViewById(R.id.spinner4);
       
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.font_style_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sprFontStyle.setAdapter(adapter);

        // One adapter backs all three size spinners, so an index from getFontSize points into the
        // same font_size_array list for each of them.
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this, R.array.font_size_array, android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sprHeading1FontSize.setAdapter(adapter2);
        sprHeading2FontSize.setAdapter(adapter2);
        sprParagraphFontSize.setAdapter(adapter2);

        // Each spinner gets its own listener class because each one writes a different field.
        sprFontStyle.setOnItemSelectedListener(new MyOnItemSelectedListener1());
        sprHeading1FontSize.setOnItemSelectedListener(new MyOnItemSelectedListener2());
        sprHeading2FontSize.setOnItemSelectedListener(new MyOnItemSelectedListener3());
        sprParagraphFontSize.setOnItemSelectedListener(new MyOnItemSelectedListener4());
        
        // Positions come from the saved preferences, so the spinners open on the stored choices;
        // the listeners copy the item text at the selected position into the my* fields.
        sprFontStyle.setSelection(getFontStyle());
        sprHeading1FontSize.setSelection(getFontSize("Heading1"));
        sprHeading2FontSize.setSelection(getFontSize("Heading2"));
        sprParagraphFontSize.setSelection(getFontSize("Paragraph"));

        txtAppVersion.setText("App Version " + G.getAppVersion(this));

        txttag.setText(G.tag);
        eTxtNickname.setText(G.nickname);
	    // Only "Y", in any letter case, ticks the box; "N" or any other value leaves it unticked.
	    if (G.autoPopulateNickname.equalsIgnoreCase("Y")) {
	    	chkBox.setChecked(true);
	    } else {
	    	chkBox.setChecked(false);	    	
	    }
	}

	@Override
	protected void onResume() {
        // G.loadPreferences runs on every return to this screen, for example after FontColor
        // closes, and not only on creation.
        G.loadPreferences(this);
        // The first refresh runs 20000 ms after resume; from then on the runnable reposts itself,
        // so this one post gives a load every 20 s until onStop.
        adHandler.postDelayed(adUpdateTimeTask, 20000);
		super.onResume();
    }
	
	/**
	 * Back is the save path: saveSetting writes every value and calls finish() before the default
	 * back handling runs.
	 */
	public void onBackPressed() {   
		saveSetting();
		 
		super.onBackPressed();
    }
	
	public void btnFontColor(View v) {
        Intent i = new Intent(getBaseContext(), FontColor.class);
        startActivity(i);
	}
	
	/**
	 * Passes the table name "block" to G.sqlDeleteAll, then passes the confirmation text to
	 * G.msgbox.
	 */
	public void btnClearAllInstantBlocks(View v) {
		G.sqlDeleteAll(this, "block");
		G.msgbox(this, "All tags are unblocked.");
	}

	/**
	 * Stores each value in the default SharedPreferences under the keys that getFontStyle and
	 * getFontSize read back (FontStyle, Heading1, Heading2, Paragraph), plus Nickname and
	 * AutoPopulateNickname. It then copies the same values into G's fields and setters and closes
	 * the screen.
	 */
	public void saveSetting() {
		String autoPopulateNicknamePref="";
		
		// The nickname is trimmed, so "  ghost " is stored as "ghost", and an entry of only spaces
		// is stored as an empty string.
		SavePreferences("Nickname", eTxtNickname.getText().toString().trim());
	    if (chkBox.isChecked()) {
	    	autoPopulateNicknamePref="Y";
		    SavePreferences("AutoPopulateNickname", "Y");
	    } else {
	    	autoPopulateNicknamePref="N";
		    SavePreferences("AutoPopulateNickname", "N");
	    }

	    // These four values are whatever the spinner listeners last wrote; each SavePreferences
	    // call commits on its own, so one save makes six commits.
	    SavePreferences("FontStyle", myFontStyle);
	    SavePreferences("Heading1", myHeading1FontSize);
	    SavePreferences("Heading2", myHeading2FontSize);
	    SavePreferences("Paragraph", myParagraphFontSize);
	    
	    G.nickname = eTxtNickname.getText().toString().trim();
	    G.autoPopulateNickname = autoPopulateNicknamePref;
	    
	    G.setFontStyle(myFontStyle);
	    G.setHeading1FontSize(myHeading1FontSize);
	    G.setHeading2FontSize(myHeading2FontSize);
	    G.setParagraphFontSize(myParagraphFontSize);
	    
		G.msgbox(this, "Saved.");
		finish();
	}

    /**
     * Copies the chosen font name, for example "Droid Sans Mono", into myFontStyle; nothing is
     * persisted until saveSetting runs.
     */
    public class MyOnItemSelectedListener1 implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        	myFontStyle = parent.getItemAtPosition(pos).toString();
        }

        public void onNothingSelected(AdapterView parent) {
          // Do nothing.
        }
    }

    /**
     * Same pattern for the Heading 1 size: it keeps the item text, for example "20", not the
     * position.
     */
    public class MyOnItemSelectedListener2 implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        	myHeading1FontSize = parent.getItemAtPosition(pos).toString();
        }

        public void onNothingSelected(AdapterView parent) {
          // Do nothing.
        }
    }

    public class MyOnItemSelectedListener3 implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        	myHeading2FontSize = parent.getItemAtPosition(pos).toString();
        }

        public void onNothingSelected(AdapterView parent) {
          // Do nothing.
        }
    }

    public class MyOnItemSelectedListener4 implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        	myParagraphFontSize = parent.getItemAtPosition(pos).toString();
        }

        public void onNothingSelected(AdapterView parent) {
          // Do nothing.
        }
    }
    
    /**
     * Maps the stored FontStyle string to its index in font_style_array by exact, case-sensitive
     * match: "Droid Sans" gives 0, "Droid Sans Serif" 1 and "Droid Sans Mono" 2. A missing key
     * reads G.defaultFontStyle, and any other text falls back to 0. The order here must match the
     * array resource, or the spinner opens on the wrong entry.
     */
    public Integer getFontStyle() {
    	Integer arrayPosition = 0;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String savedFontStyle = prefs.getString("FontStyle", G.defaultFontStyle);
		
		if (savedFontStyle.equals("Droid Sans")) {
			arrayPosition=0;
		} else if (savedFontStyle.equals("Droid Sans Serif")) {
			arrayPosition=1;
		} else if (savedFontStyle.equals("Droid Sans Mono")) {
			arrayPosition=2;
		}  else {
			arrayPosition=0;
		}
		
		return arrayPosition;
    }

    /**
     * Reads the size saved under the key equal to typeFontSize, using the matching G default when
     * the key is missing. It maps "16" to "36" to an index equal to the size minus 16, so "21"
     * gives 5. onCreate passes only "Heading1", "Heading2" and "Paragraph", the only values that
     * set savedFontSize.
     */
    public Integer getFontSize(String typeFontSize) {
    	Integer arrayPosition = 0;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String savedFontSize = null;
		
		if (typeFontSize.equals("Heading1")) {
			savedFontSize = prefs.getString("Heading1", G.defaultHeading1FontSize);
		}
		
		if (typeFontSize.equals("Heading2")) {
			savedFontSize = prefs.getString("Heading2", G.defaultHeading2FontSize);
		}

		if (typeFontSize.equals("Paragraph")) {
			savedFontSize = prefs.getString("Paragraph", G.defaultParagraphFontSize);
		}
		
		if (savedFontSize.equals("16")) {
			arrayPosition=0;
		} else if (savedFontSize.equals("17")) {
			arrayPosition=1;
		} else if (savedFontSize.equals("18")) {
			arrayPosition=2;
		} else if (savedFontSize.equals("19")) {
			arrayPosition=3;
		} else if (savedFontSize.equals("20")) {
			arrayPosition=4;
		} else if (savedFontSize.equals("21")) {
			arrayPosition=5;
		} else if (savedFontSize.equals("22")) {
			arrayPosition=6;
		} else if (savedFontSize.equals("23")) {
			arrayPosition=7;
		} else if (savedFontSize.equals("24")) {
			arrayPosition=8;
		} else if (savedFontSize.equals("25")) {
			arrayPosition=9;
		} else if (savedFontSize.equals("26")) {
			arrayPosition=10;
		} else if (savedFontSize.equals("27")) {
			arrayPosition=11;
		} else if (savedFontSize.equals("28")) {
			arrayPosition=12;
		} else if (savedFontSize.equals("29")) {
			arrayPosition=13;
		} else if (savedFontSize.equals("30")) {
			arrayPosition=14;
		} else if (savedFontSize.equals("31")) {
			arrayPosition=15;
		} else if (savedFontSize.equals("32")) {
			arrayPosition=16;
		} else if (savedFontSize.equals("33")) {
			arrayPosition=17;
		} else if (savedFontSize.equals("34")) {
			arrayPosition=18;
		} else if (savedFontSize.equals("35")) {
			arrayPosition=19;
		} else if (savedFontSize.equals("36")) {
			arrayPosition=20;
		} else {
			// Any unlisted value, such as "15" or "40", opens the spinner on index 10, the same
			// index that "26" maps to.
			arrayPosition=10;
		}
		
		return arrayPosition;
    }

    /**
     * Writes one string to the default SharedPreferences, the store that getFontStyle and
     * getFontSize read. commit() writes synchronously before returning, so the value is in place
     * before saveSetting calls finish().
     */
    private void SavePreferences(String key, String value) {
	    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    SharedPreferences.Editor editor = sharedPreferences.edit();
	    editor.putString(key, value);
	    editor.commit();
	}
	
	/**
	 * Cancels the pending refresh so no ad loads while the screen is hidden; onResume queues it
	 * again.
	 */
	@Override
	protected void onStop() {
		adHandler.removeCallbacks(adUpdateTimeTask);
		super.onStop();
	}
	
	// AMAZON
	public void AmazonAd() {
		// The app key is set before every load. The Amazon view is shown and the fallback hidden
		// before the result arrives, so only one banner is visible.
		AdRegistration.setAppKey(G.amazonID);

		if (adViewAmazon!=null)adViewAmazon.setVisibility(View.VISIBLE);
		// adViewMM can be null here because onCreate calls this method before it looks up that
		// view.
		if (adViewMM!=null)adViewMM.setVisibility(View.INVISIBLE);

		adViewAmazon.loadAd(new AdTargetingOptions());
	}

	@Override
	public void onAdCollapsed(AdLayout view) {
	}

	/**
	 * A failed Amazon load switches to the Millennial Media banner; the next timed refresh tries
	 * Amazon first again.
	 */
	@Override
	public void onAdFailedToLoad(AdLayout view, AdError error) {
		MillenialMediaAd();
	}
	
	/**
	 * Restores the Amazon banner and hides the fallback that an earlier failure may have shown.
	 */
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
		// Swaps visibility so only the fallback banner is on screen, then requests one ad with a
		// new MMRequest on each call.
		adViewAmazon.setVisibility(View.INVISIBLE);
		adViewMM.setVisibility(View.VISIBLE);
		mmRequest = new MMRequest();
		adViewMM.setMMRequest(mmRequest);
		
		adViewMM.getAd();
	}	
}
