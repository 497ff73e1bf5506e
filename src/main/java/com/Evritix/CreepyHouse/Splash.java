/*
 * Startup screen that waits 2000 ms and then routes the user. If G has a stored tag after
 * G.loadPreferences, it goes straight to Main. Otherwise it shows a name dialog; Enter saves the
 * nickname and runs LongOperation, which requests a tag through G.executeHttpGet with "add-tag1",
 * the device ID and an os code. A nonempty reply is stored as the tag and leads to Main, while an
 * empty or failed reply keeps the user in the dialog.
 */
package com.Evritix.CreepyHouse;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class Splash extends Activity {
	String nickName;
	Dialog dialog;
	TextView txtLoad;
	ProgressDialog progressDialog;
	Handler handler = new Handler();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        // Shows the splash for 2000 ms, then either asks for a name when no tag is stored or goes
        // straight to Main; onDestroy drops it when the user leaves first.
        handler.postDelayed(new Runnable() { 
             public void run(){ 
         		G.loadPreferences(Splash.this);

         		// G.tag is checked after G.loadPreferences, so a tag saved on an earlier run skips
         		// registration.
         		if (G.tag==null || G.tag=="") {
					diaglogRegister();
         		} else {
                    // Calling finish() takes Splash off the back stack, so back from Main does not
                    // return here.
                    finish();
                    Intent i = new Intent(getBaseContext(), Main.class);
                    startActivity(i);         			
         		}
             } 
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

	private void diaglogRegister() {
		dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_register);
		dialog.setTitle("What's your name...");
		dialog.setCancelable(true); 
		dialog.show();

        final EditText eTxtNickname = (EditText)dialog.findViewById(R.id.extNickname);
		Button btnEnter = (Button)dialog.findViewById(R.id.btnEnter);				
		btnEnter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	        	// The nickname is trimmed and saved before the network call, so it is kept even
	        	// when the tag request fails; each tap of Enter starts a new request.
	        	nickName=eTxtNickname.getText().toString().trim();
				SavePreferences("Nickname", nickName);
				G.nickname=nickName;
				LongOperation task = new LongOperation();
				task.execute("Timer");
			}
		});
	}

    private void SavePreferences(String key, String value) {
	    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    SharedPreferences.Editor editor = sharedPreferences.edit();
	    editor.putString(key, value);
	    editor.commit();
	}


	
    // CALL ADD-TAG1 TO GET A NEW TAG FOR THE USER
	private class LongOperation extends AsyncTask<String, Void, String> {

		/**
		 * os is set in onPreExecute on the UI thread and read by doInBackground: "AD" when
		 * G.isGooglePlayStore is true, otherwise "AM".
		 */
		String result, os;

		@Override
		protected void onPreExecute() {
			if (G.isGooglePlayStore) {
				os="AD";
			} else {
				os="AM";			
			}
			progressDialog = ProgressDialog.show(Splash.this, "",
					"Processing...please wait.", true);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Any exception is swallowed and leaves result null, which onPostExecute treats as a
			// failure.
			try {
				result = G.executeHttpGet(Splash.this, "add-tag1", "REG_CODE_PLACEHOLDER", G.getDeviceID(Splash.this), os, "", "", "", "");
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.cancel();
			// The name dialog closes only when a tag came back, so a failed request can be retried.
			if (result!=null && !result.equals("")) {
				dialog.cancel();
				// The stored tag is "X" followed by the reply, so a reply of "123" gives "X123".
				// This nonempty value makes the next launch skip the dialog.
				G.tag = "X" + result;
				SavePreferences("tag", G.tag);
				finish();
				Intent i = new Intent(getBaseContext(), Main.class);
				startActivity(i);
			} else {
				G.msgbox(Splash.this, "Error. Make sure you have strong internet signal.");
			}
		}
	}	
}
