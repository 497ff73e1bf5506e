/*
 * Drives the guestbook screens against the local server that AppTest starts: choosing a channel,
 * posting through the message field, the screen's repeated refresh, and the Options dialog on a
 * tapped row. Each test either calls registered or walks through Splash, so G.tag and the nickname
 * are set before Guestbook opens. Tests that launch Guestbook directly set G.guestbookChannel
 * first. Rows are read back from the list adapter as nickname, message and tag, with row 0 holding
 * the newest post.
 */
package com.Evritix.CreepyHouse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** The guestbook's channels, posting and reading, and the message options. */
public class GuestbookTest extends AppTest {
	/**
	 * The four buttons map in order to channels 002, 003, 007 and 008, and the channel must
	 * already be in G.guestbookChannel when the click returns. next takes the last started intent,
	 * so each click is checked before the following one.
	 */
	@Test
	public void eachChannelButtonOpensTheGuestbookOnItsChannel() throws Exception {
		registered("X1", "Ann");
		GuestbookSelect select = launch(GuestbookSelect.class);
		int[] buttons = {R.id.btnGuestbookBH, R.id.btnGuestbookCH, R.id.btnGuestbookSH, R.id.btnGuestbookNM};
		String[] channels = {"002", "003", "007", "008"};
		for (int i = 0; i < buttons.length; i++) {
			click(select, buttons[i]);
			assertEquals(channels[i], G.guestbookChannel);
			assertTrue(next(select) instanceof Guestbook);
		}
	}

	/**
	 * Follows a new user from the splash: after 2000 ms a nickname dialog appears. The first tag
	 * the server gives out is X1, which is the tag Ann's row shows.
	 */
	@Test
	public void newUserPostsAndThePollBringsInOtherPostsNewestFirstAndAFailedPostIsKept() throws Exception {
		Splash splash = launch(Splash.class);
		idleFor(2000);
		type(dialog().findViewById(R.id.extNickname), "Ann");
		dialog().findViewById(R.id.btnEnter).performClick();
		idle();
		Activity main = next(splash);
		click(main, R.id.btnBackDoor);
		Activity lobby = next(main);
		click(lobby, R.id.btnGuestbook);
		Activity select = next(lobby);
		click(select, R.id.btnGuestbookBH);
		Guestbook guestbook = (Guestbook) next(select);

		// The line break and the doubled spaces are expected to fold to single spaces in the row,
		// as G.clean does.
		post(guestbook, "Is anyone\n  here?");
		assertArrayEquals(new String[] {"Ann", "Is anyone here?", "X1"}, row(guestbook, 0));

		// Bob posts straight to the server rather than through the screen, so only the refresh can
		// bring the post in. Idling 5000 ms lets that refresh run and put Bob above Ann.
		G.executeHttpGet(app, "add-chat", "M8OPs", "002", "0", "Bob", "Right behind you", "3", "X2");
		idleFor(5000);
		assertArrayEquals(new String[] {"Bob", "Right behind you", "X2"}, row(guestbook, 0));
		assertArrayEquals(new String[] {"Ann", "Is anyone here?", "X1"}, row(guestbook, 1));

		// With the server gone the post must fail with the connection toast and leave the text in
		// the field for another try.
		server.stop();
		post(guestbook, "Hello?");
		assertEquals("No internet connection.", toast());
		assertEquals("Hello?", ((EditText) guestbook.findViewById(R.id.extMsg)).getText().toString());
	}

	@Test
	public void emptyMessageIsRefusedAndWithoutAutoNicknameThePostAsksForOne() {
		registered("X1", "Ann");
		// registered loaded the preferences before this value was saved, so they are loaded again
		// for G.autoPopulateNickname to read N.
		save("AutoPopulateNickname", "N");
		G.loadPreferences(app);
		G.guestbookChannel = "003";
		Guestbook guestbook = launch(Guestbook.class);

		// A message of spaces only must be refused with a toast before any nickname dialog opens.
		post(guestbook, "   ");
		assertEquals("You need to write a message.", toast());

		post(guestbook, "Boo");
		Dialog ask = dialog();
		type(ask.findViewById(R.id.extNickname), "Bob");
		ask.findViewById(R.id.btnOk).performClick();
		idle();
		assertArrayEquals(new String[] {"Bob", "Boo", "X1"}, row(guestbook, 0));
		// After a single post the adapter still gives a second row, whose three fields are
		// expected to be empty.
		assertArrayEquals(new String[] {"", "", ""}, row(guestbook, 1));
	}

	@Test
	public void messageOptionsCopyReportBlockAndUnblock() throws Exception {
		registered("X1", "Ann");
		G.guestbookChannel = "007";
		// Bob's post is on the server before the screen opens, so it loads at once; after Ann
		// posts, Bob's row sits at position 1.
		G.executeHttpGet(app, "add-chat", "M8OPs", "007", "0", "Bob", "Boo!", "3", "X2");
		Guestbook guestbook = launch(Guestbook.class);
		post(guestbook, "Hi Bob");

		// OK with the dialog's initial choice copies the tapped message to the clipboard.
		options(guestbook, 1).findViewById(R.id.btnOK).performClick();
		assertEquals("Boo!", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		Dialog report = options(guestbook, 1);
		report.findViewById(R.id.radioReport).performClick();
		// The report preview is nickname, message, a date line of any form, and the tag after
		// tag#, each on its own line.
		assertTrue(((TextView) report.findViewById(R.id.txtReport)).getText().toString().matches("Bob\nBoo!\n.+\ntag#X2"));
		// Trimmed, this reason is four letters long; it must be refused, the dialog must stay
		// open, and the server must store no report.
		type(report.findViewById(R.id.extReason), " rude ");
		report.findViewById(R.id.btnOK).performClick();
		assertEquals("Reason is too short.", toast());
		assertTrue(report.isShowing());
		assertTrue(server.reports().isEmpty());
		type(report.findViewById(R.id.extReason), "Scares the kids");
		report.findViewById(R.id.btnOK).performClick();
		idle();
		assertEquals("Message reported.", toast());
		String[] stored = server.reports().get(0);
		// Of the stored report, index 0 must hold 1, index 1 the reporter's tag X1 and index 3 the
		// reason as typed; index 2 is left unchecked.
		assertArrayEquals(new String[] {"1", "X1", "Scares the kids"}, new String[] {stored[0], stored[1], stored[3]});

		Dialog block = options(guestbook, 1);
		block.findViewById(R.id.radioInstantBlock).performClick();
		block.findViewById(R.id.btnOK).performClick();
		assertEquals("tag#X2 is blocked.", toast());
		// Once the next refresh has run, the blocked row keeps its tag but shows the blocked text
		// with an empty nickname, and Ann's own row is unchanged.
		idleFor(5000);
		assertArrayEquals(new String[] {"", "*** Message Blocked ***", "X2"}, row(guestbook, 1));
		assertArrayEquals(new String[] {"Ann", "Hi Bob", "X1"}, row(guestbook, 0));

		Dialog unblock = options(guestbook, 1);
		unblock.findViewById(R.id.radioUnblock).performClick();
		unblock.findViewById(R.id.btnOK).performClick();
		assertEquals("tag#X2 is unblocked.", toast());
		idleFor(5000);
		assertArrayEquals(new String[] {"Bob", "Boo!", "X2"}, row(guestbook, 1));
	}

	private static void post(Guestbook guestbook, String message) {
		EditText field = guestbook.findViewById(R.id.extMsg);
		type(field, message);
		// The post is sent by an Enter key-down on the field. The idle lets the reply, which comes
		// back through the main looper, reach the screen.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
	}

	private static Dialog options(Guestbook guestbook, int position) {
		ListView list = guestbook.findViewById(R.id.lvMessage);
		// Passes position as the id too, then checks that the latest dialog is titled Options
		// before returning it.
		list.performItemClick(null, position, position);
		idle();
		assertEquals("Options", shadowOf(dialog()).getTitle());
		return dialog();
	}

	/** The nickname, message and tag that a row of the list shows. */
	private static String[] row(Guestbook guestbook, int position) {
		ListView list = guestbook.findViewById(R.id.lvMessage);
		// Each row view is built fresh from the adapter, so the check does not depend on what the
		// ListView has laid out. item2 is the nickname, item1 the message and item4 the tag.
		View row = list.getAdapter().getView(position, null, list);
		return new String[] {text(row, R.id.item2), text(row, R.id.item1), text(row, R.id.item4)};
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
