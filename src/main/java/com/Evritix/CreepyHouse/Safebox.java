/*
 * Shows a safebox screen whose picture and sound depend on the string returned by G.getPasscode(),
 * which is compared against six fixed words, with a message shown for anything else. The check
 * runs once, in onCreate. The felicity branch also schedules a delayed change on handler, which
 * onDestroy clears. G.mPlayer is reset, released and nulled whenever the screen pauses or back is
 * pressed.
 */
package com.Evritix.CreepyHouse;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

public class Safebox extends Activity {
	ImageView imgV;
	Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.safebox);
		
		imgV = (ImageView) findViewById(R.id.imgView01);
		
		checkPasscode();
	}
	
	/**
	 * Matching ignores case, so JACOB and Jacob both select pic1 and sound 1. The first matching
	 * branch wins.
	 */
	private void checkPasscode() {
		if (G.getPasscode().equalsIgnoreCase("jacob")) {
			imgV.setBackgroundResource(R.drawable.pic1);
			G.playSound(this, 1);
		}
		else if (G.getPasscode().equalsIgnoreCase("666")) {
			imgV.setBackgroundResource(R.drawable.pic2); 
			G.playSound(this, 2);
		}
		else if (G.getPasscode().equalsIgnoreCase("bloody mary")) {
			imgV.setBackgroundResource(R.drawable.pic3);
			G.playSound(this, 3);
		}
		else if (G.getPasscode().equalsIgnoreCase("sonora")) {
			imgV.setBackgroundResource(R.drawable.pic4);
			G.playSound(this, 4);
		}
		else if (G.getPasscode().equalsIgnoreCase("felicity")) {
			imgV.setBackgroundResource(R.drawable.pic5);
			// After 10000 ms (10 s) the image changes from pic5 to pic2 and sound 2 plays, unless
			// the screen is destroyed first.
			handler.postDelayed(new Runnable() {
				public void run() {
					imgV.setBackgroundResource(R.drawable.pic2);
					G.playSound(Safebox.this, 2);
				}
			}, 10000);
		}
		else if (G.getPasscode().equalsIgnoreCase("zac")) {
			// The only matching branch that sets no image; it calls G.vibrate before sound 5.
			G.vibrate(Safebox.this);
			G.playSound(this, 5);
		}
		else {
			G.msgbox(this, "Nothing inside.");
		}		
	}
	
	@Override
	public void onBackPressed() {
		// Pressing back finishes the activity, which then also runs onPause. Nulling the field
		// here makes that later check skip the player that was already released.
		if (G.mPlayer != null) {
			G.mPlayer.reset();
			G.mPlayer.release();
			G.mPlayer = null;			
		}
		super.onBackPressed();
	}
	
	@Override
	public void onPause() {
		if (G.mPlayer != null) {
			G.mPlayer.reset();
			G.mPlayer.release();
			G.mPlayer = null;			
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Passing null clears every pending runnable on this handler, including the felicity image
		// swap, so that swap cannot run after the screen is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
