/*
 * Covers the start of the app. Splash waits 2000 ms and then either opens Main for a stored tag or
 * asks a new user for a name and registers it with the server; a failed or abandoned start must
 * store no tag. The tests also cover the two doors on Main and check that every listed screen
 * hides its first ad banner and shows its second.
 */
package com.Evritix.CreepyHouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The splash, registering, the two doors, and the ad banners. */
public class StartTest extends AppTest {
	@Test
	public void storedTagGoesStraightToMainAfterTheSplash() throws Exception {
		registered("X5", "Ann");
		Splash splash = launch(Splash.class);
		// At 1900 ms nothing has been started; at 2000 ms Splash finishes and opens Main with the
		// stored tag already in G.tag.
		idleFor(1900);
		assertNull(shadowOf(splash).peekNextStartedActivity());

		idleFor(100);
		assertTrue(splash.isFinishing());
		assertTrue(next(splash) instanceof Main);
		assertEquals("X5", G.tag);
	}

	@Test
	public void newUserGivesANameAndGetsATagFromTheServer() throws Exception {
		ActivityController<Splash> left = Robolectric.buildActivity(Splash.class).setup();
		idleFor(1000);
		// This splash is destroyed at 1000 ms. When its 2000 ms point passes, it must have opened
		// no dialog.
		left.pause().stop().destroy();
		idleFor(1000);
		assertNull("a splash left early asks nothing", dialog());

		Splash splash = launch(Splash.class);
		idleFor(2000);
		Dialog register = dialog();
		assertTrue(register.isShowing());
		assertEquals("What's your name...", shadowOf(register).getTitle());

		// The name is stored trimmed, and the server's first tag, X1, lands in both the
		// preferences and G.tag.
		type(register.findViewById(R.id.extNickname), "  Ann ");
		register.findViewById(R.id.btnEnter).performClick();
		idle();

		assertEquals("Ann", pref("Nickname"));
		assertEquals("X1", pref("tag"));
		assertEquals("X1", G.tag);
		assertFalse(register.isShowing());
		assertTrue(next(splash) instanceof Main);
	}

	@Test
	public void unreachableServerShowsTheConnectionErrorAndStoresNoTag() throws Exception {
		// With the server down the nickname is still saved, but no tag is stored and no screen is
		// opened.
		server.stop();
		Splash splash = launch(Splash.class);
		idleFor(2000);
		type(dialog().findViewById(R.id.extNickname), "Ann");
		dialog().findViewById(R.id.btnEnter).performClick();
		idle();

		assertEquals("Error. Make sure you have strong internet signal.", toast());
		assertNull(pref("tag"));
		assertEquals("Ann", pref("Nickname"));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void everyScreenFallsBackToTheSecondBannerWhenTheFirstFails() {
		registered("X1", "Ann");
		// Story and Guestbook are built here without the screens that normally open them, so the
		// row id and channel are set first.
		G.setRowID("1");
		G.guestbookChannel = "002";
		Class<?>[] screens = {FrontDoorMain.class, Story.class, SideDoorMain.class, Mirror.class, GuestbookSelect.class,
				Guestbook.class, Settings.class, FontColor.class};
		for (Class<?> screen : screens) {
			Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
			assertEquals(screen.getSimpleName(), View.INVISIBLE, activity.findViewById(R.id.adViewAmazon).getVisibility());
			assertEquals(screen.getSimpleName(), View.VISIBLE, activity.findViewById(R.id.adViewMM).getVisibility());
		}
	}

	@Test
	public void eachDoorOpensItsScreenWithItsMessage() throws Exception {
		Main main = launch(Main.class);
		// Each door must show its own mode toast before its screen opens.
		click(main, R.id.btnFrontDoor);
		assertEquals("This mode is for pure classic reading without any sounds or interactions.", toast());
		Activity front = next(main);
		assertTrue(front instanceof FrontDoorMain);

		click(main, R.id.btnBackDoor);
		assertEquals("This mode gives you more than just reading. Your device may vibrate or play sounds.", toast());
		assertTrue(next(main) instanceof SideDoorMain);
	}
}
