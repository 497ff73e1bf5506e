/*
 * Checks the screens reached from SideDoorMain: where each lobby button leads, the hour-dependent
 * Mirror, what each Safebox passcode shows and plays, how Settings loads and saves, and the
 * FontColor list. Sound and vibration are read back through G.mPlayer and the shadowed Vibrator.
 * The clock is moved by changing the default time zone, and outside pages are checked as VIEW
 * intents.
 */
package com.Evritix.CreepyHouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Calendar;
import java.util.TimeZone;

/** The side door's lobby, mirror, safebox, settings and font colour. */
public class SideDoorTest extends AppTest {
	@Test
	public void lobbyButtonsOpenTheirScreensAndPages() throws Exception {
		Main main = launch(Main.class);
		click(main, R.id.btnBackDoor);
		SideDoorMain lobby = (SideDoorMain) next(main);
		click(lobby, R.id.btnStories);
		assertTrue(next(lobby) instanceof FrontDoorMain);
		// The mirror button must show its hint toast before Mirror opens. The safebox button opens
		// a dialog instead of a screen, so only the dialog's title is checked.
		click(lobby, R.id.btnMirror);
		assertEquals("May reveal messages for safebox.", toast());
		assertTrue(next(lobby) instanceof Mirror);
		click(lobby, R.id.btnGuestbook);
		assertTrue(next(lobby) instanceof GuestbookSelect);
		click(lobby, R.id.btnSettings);
		assertTrue(next(lobby) instanceof Settings);
		click(lobby, R.id.btnSafebox);
		assertTrue(dialog().isShowing());
		assertEquals("Beware of what's inside...", shadowOf(dialog()).getTitle());

		// The last three buttons open web pages, so each one is checked as the data of a VIEW
		// intent.
		click(lobby, R.id.btnSH);
		assertEquals("https://play.google.com/store/apps/details?id=com.evritix.paranormalhouse", viewed(lobby));
		click(lobby, R.id.btnMoreApps);
		assertEquals("https://play.google.com/store/apps/developer?id=Evritix", viewed(lobby));
		click(lobby, R.id.btnPrivacyPolicy);
		assertEquals("http://studio.example/privacy-policy.html", viewed(lobby));
	}

	@Test
	public void mirrorShowsTheHoursMessageOrItsHiddenPicture() {
		TimeZone zone = TimeZone.getDefault();
		try {
			// At 18:00 the mirror text shows and the picture is gone. At 03:00 the picture is
			// visible.
			atHour(18);
			Mirror mirror = launch(Mirror.class);
			assertEquals("I see you...", ((TextView) mirror.findViewById(R.id.txtMirror)).getText().toString());
			assertEquals(View.GONE, mirror.findViewById(R.id.imgView02).getVisibility());

			atHour(3);
			mirror = launch(Mirror.class);
			assertEquals(View.VISIBLE, mirror.findViewById(R.id.imgView02).getVisibility());
		} finally {
			// Restoring the zone keeps the shifted clock from leaking into later tests.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void knownPasscodesShowTheirPictureAndPlayTheirSound() throws Exception {
		// The shadow player needs media info for each source before create can succeed; this gives
		// every sound 500 ms of length and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		SideDoorMain lobby = launch(SideDoorMain.class);
		String[] codes = {"jacob", "666", "Bloody Mary", "SONORA"};
		int[] pictures = {R.drawable.pic1, R.drawable.pic2, R.drawable.pic3, R.drawable.pic4};
		int[] sounds = {R.raw.sound1, R.raw.sound2, R.raw.sound3, R.raw.sound4};
		for (int i = 0; i < codes.length; i++) {
			// Each known code must show its own picture and leave its own sound started on
			// G.mPlayer.
			Activity box = openSafebox(lobby, codes[i]);
			assertEquals(pictures[i], picture(box));
			assertPlaying(sounds[i]);
		}

		// felicity first shows pic5; after 10000 ms it changes to pic2 and starts sound2.
		Activity box = openSafebox(lobby, "felicity");
		assertEquals(R.drawable.pic5, picture(box));
		idleFor(10000);
		assertEquals(R.drawable.pic2, picture(box));
		assertPlaying(R.raw.sound2);

		// zac must vibrate the device as well as start sound5.
		openSafebox(lobby, "zac");
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertPlaying(R.raw.sound5);

		// G.mPlayer is cleared first so that a null afterwards proves the unknown code started no
		// sound.
		G.mPlayer = null;
		box = openSafebox(lobby, "casper");
		assertEquals("Nothing inside.", toast());
		assertNull(G.mPlayer);

		G.setPasscode("felicity");
		// This Safebox is destroyed right after setup. Its 10-second change must then never run,
		// and G.mPlayer must stay null.
		Robolectric.buildActivity(Safebox.class).setup().pause().stop().destroy();
		idleFor(10000);
		assertNull("a safebox left early plays nothing later", G.mPlayer);
	}

	@Test
	public void settingsRestoreSavedValuesSaveOnBackAndClearAllBlocks() throws Exception {
		// The saved values must come back on screen: Droid Sans Serif at spinner position 1,
		// Heading1 30 at position 14, and the unchanged default Heading2 of 18 at position 2.
		registered("X3", "Ann");
		save("AutoPopulateNickname", "N");
		save("FontStyle", "Droid Sans Serif");
		save("Heading1", "30");
		G.loadPreferences(app);
		Settings settings = launch(Settings.class);
		EditText nickname = settings.findViewById(R.id.editText01);
		CheckBox auto = settings.findViewById(R.id.checkBox01);
		assertEquals("Ann", nickname.getText().toString());
		assertFalse(auto.isChecked());
		assertEquals(1, ((Spinner) settings.findViewById(R.id.spinner1)).getSelectedItemPosition());
		assertEquals(14, ((Spinner) settings.findViewById(R.id.spinner2)).getSelectedItemPosition());
		assertEquals(2, ((Spinner) settings.findViewById(R.id.spinner3)).getSelectedItemPosition());
		assertEquals("X3", ((TextView) settings.findViewById(R.id.textView02a)).getText().toString());
		assertEquals("App Version 1.0", ((TextView) settings.findViewById(R.id.textViewAppVersion)).getText().toString());

		// A block row is inserted directly so that clearing has something to delete. The count
		// read back afterwards must be 0.
		G.sqlInsert(app, "block", "tag", "X7");
		click(settings, R.id.btnClearAllInstantBlock);
		assertEquals("All tags are unblocked.", toast());
		SQLiteDatabase db = G.getMyAccountDB(app);
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "block"));
		db.close();

		// Back press is what saves. The nickname is stored trimmed as Bea, and paragraph spinner
		// position 20 is stored as 36. Both G and the preferences must be updated, and the screen
		// must finish.
		type(nickname, " Bea ");
		auto.setChecked(true);
		((Spinner) settings.findViewById(R.id.spinner4)).setSelection(20);
		idle();
		settings.onBackPressed();
		assertEquals("Saved.", toast());
		assertTrue(settings.isFinishing());
		assertEquals("Bea", pref("Nickname"));
		assertEquals("Y", pref("AutoPopulateNickname"));
		assertEquals("36", pref("Paragraph"));
		assertEquals("Droid Sans Serif", pref("FontStyle"));
		assertEquals("Bea", G.nickname);
		assertEquals("36", G.getParagraphFontSize());
	}

	@Test
	public void tappedFontColorIsSavedAndSentWithTheNextPost() throws Exception {
		registered("X1", "Ann");
		Settings settings = launch(Settings.class);
		click(settings, R.id.btnFontColor);
		FontColor colors = (FontColor) next(settings);
		ListView list = colors.findViewById(R.id.lvMenu);
		// The 81 entries run from 0 to 80, the range G.getFontColor takes. By its formula 7 and 27
		// share hue (6 × 18 = 108°), but 27 is in the second row with saturation 0.75, so they
		// still differ.
		assertEquals(81, list.getAdapter().getCount());
		View row = list.getAdapter().getView(80, null, list);
		assertEquals("80", ((TextView) row.findViewById(R.id.item1)).getText().toString());
		assertNotEquals(color(list, 0), color(list, 7));
		assertNotEquals(color(list, 7), color(list, 27));

		list.performItemClick(null, 7, 7);
		assertEquals("7", pref("FontColor"));
		assertTrue(colors.isFinishing());

		// G is reloaded so that G.fontColor is 7 when Guestbook reads it. This time the post is
		// sent through onEditorAction.
		G.loadPreferences(app);
		G.guestbookChannel = "002";
		Guestbook guestbook = launch(Guestbook.class);
		EditText message = guestbook.findViewById(R.id.extMsg);
		type(message, "In color");
		message.onEditorAction(0);
		idle();
		String chat = G.executeHttpGet(app, "get-chat", "r1zY6", "002", "", "", "", "", "");
		// The stored post is read back from get-chat, and its a4 field must hold the saved colour
		// number.
		assertTrue(chat, chat.contains("\"a4\":[\"7\"]"));
		ListView posts = guestbook.findViewById(R.id.lvMessage);
		assertEquals(color(list, 7), ((TextView) posts.getAdapter().getView(0, null, posts).findViewById(R.id.item1)).getCurrentTextColor());
	}

	private static Activity openSafebox(SideDoorMain lobby, String passcode) throws Exception {
		click(lobby, R.id.btnSafebox);
		Dialog box = dialog();
		type(box.findViewById(R.id.extPasscode), passcode);
		// Types the passcode into the safebox dialog, opens it, and returns the screen that Open
		// started.
		box.findViewById(R.id.btnOpen).performClick();
		return next(lobby);
	}

	private static int picture(Activity box) {
		// The resource id that the picture view's background drawable was made from.
		return shadowOf(box.findViewById(R.id.imgView01).getBackground()).getCreatedFromResId();
	}

	private static void assertPlaying(int sound) {
		// Passes only if the shared player was made from this sound and is in the started state.
		assertEquals(sound, shadowOf(G.mPlayer).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(G.mPlayer).getState());
	}

	private static String viewed(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	private static int color(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.item2)).getCurrentTextColor();
	}

	/** Moves the default time zone so that the clock reads the given hour now. */
	private static void atHour(int hour) {
		// Gives an offset from -12 to 11 hours. For example, at 18 UTC with hour 3: floorMod(3 −
		// 18 + 12, 24) − 12 = 21 − 12 = 9, giving GMT+09:00, and 18 + 9 wraps to 3. The %+03d
		// format writes the sign and two digits, as in +09 or -05.
		int offset = Math.floorMod(hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 12, 24) - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
	}
}
