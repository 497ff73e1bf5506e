/*
 * Start screen with two buttons, each opening one reading mode and showing a pop-up that describes
 * it.
 */
package com.Evritix.CreepyHouse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class Main extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}

	public void btnFrontDoor(View v) {
		Intent i = new Intent(getBaseContext(), FrontDoorMain.class);
		startActivity(i);
		// The pop-up is shown after startActivity is called, so it explains the mode as the new
		// screen opens.
		G.msgbox(this, "This mode is for pure classic reading without any sounds or interactions.", 2);//show pop out message
	}

	public void btnSideDoor(View v) {
		Intent i = new Intent(getBaseContext(), SideDoorMain.class);
		startActivity(i);
		G.msgbox(this, "This mode gives you more than just reading. Your device may vibrate or play sounds.", 2);//show pop out message
	}
}
