/*
 * Checks the front-door reading path on the stories shipped with the app. FrontDoorMain lists
 * titles in order and filters them with its category spinner, and a tapped title opens Story with
 * its bylines and text. Saved font style and sizes must reach Story's text views, and the first
 * menu item opens Settings.
 */
package com.Evritix.CreepyHouse;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Menu;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The story list with its filter, and reading a story. */
public class StoryTest extends AppTest {
	@Test
	public void listShowsAllStoriesByTitleAndEachCategoryOnlyItsOwn() throws Exception {
		Main main = launch(Main.class);
		click(main, R.id.btnFrontDoor);
		FrontDoorMain list = (FrontDoorMain) next(main);
		// Position 0 of the spinner shows all nine titles. Positions 1 to 3 each narrow the list
		// to three of them, so every story falls in exactly one category.
		assertEquals(asList("Grandmother's Chair", "Hide and Seek", "Liar, Liar", "The Favored Son", "The Hitchhiker on Route 9",
				"The Knocking Upstairs", "The Last Tram", "The Mirror Game", "The Night Shift"), titles(list));

		Spinner category = list.findViewById(R.id.sprCategories);
		category.setSelection(1);
		idle();
		assertEquals(asList("Grandmother's Chair", "The Knocking Upstairs", "The Night Shift"), titles(list));
		category.setSelection(2);
		idle();
		assertEquals(asList("The Hitchhiker on Route 9", "The Last Tram", "The Mirror Game"), titles(list));
		category.setSelection(3);
		idle();
		assertEquals(asList("Hide and Seek", "Liar, Liar", "The Favored Son"), titles(list));
	}

	@Test
	public void tappedStoryOpensWithItsBylinesAnonymousWhenUnknown() throws Exception {
		FrontDoorMain list = launch(FrontDoorMain.class);
		// Row 0 has no author and row 8 no submitter. DataBaseHelper stores each empty field as
		// NULL, and the screen must show it as anonymous.
		Story story = open(list, 0);
		assertEquals("Grandmother's Chair", text(story, R.id.textView01));
		assertEquals("written by anonymous", text(story, R.id.textView02));
		assertEquals("submitted by Marco T.", text(story, R.id.textView03));
		assertTrue(text(story, R.id.textView04).startsWith("After the funeral we kept her rocking chair"));

		story = open(list, 8);
		assertEquals("The Night Shift", text(story, R.id.textView01));
		assertEquals("written by Priya S.", text(story, R.id.textView02));
		assertEquals("submitted by anonymous", text(story, R.id.textView03));
	}

	@Test
	public void savedFontStyleAndSizesAreAppliedAndTheMenuOpensSettings() throws Exception {
		// These are saved to the preferences only, without a call to G.loadPreferences.
		save("FontStyle", "Droid Sans Mono");
		save("Heading1", "30");
		save("Heading2", "17");
		save("Paragraph", "24");
		Story story = open(launch(FrontDoorMain.class), 4);
		for (int id : new int[] {R.id.textView01, R.id.textView02, R.id.textView03, R.id.textView04}) {
			// Droid Sans Mono must give Typeface.MONOSPACE on all four text views.
			assertEquals(Typeface.MONOSPACE, ((TextView) story.findViewById(id)).getTypeface());
		}
		// Sizes are compared in pixels, with each saved number converted as dp, to within 0.01.
		assertEquals(dp(30), ((TextView) story.findViewById(R.id.textView01)).getTextSize(), 0.01);
		assertEquals(dp(17), ((TextView) story.findViewById(R.id.textView03)).getTextSize(), 0.01);
		assertEquals(dp(24), ((TextView) story.findViewById(R.id.textView04)).getTextSize(), 0.01);

		// The menu item at Menu.FIRST must open Settings.
		shadowOf(story).clickMenuItem(Menu.FIRST);
		assertTrue(next(story) instanceof Settings);
	}

	private Story open(FrontDoorMain list, int position) throws Exception {
		ListView titles = list.findViewById(R.id.listView);
		// Passes position as the id too, then returns the Story that the tap started.
		titles.performItemClick(null, position, position);
		return (Story) next(list);
	}

	private static List<String> titles(FrontDoorMain list) {
		ListView titles = list.findViewById(R.id.listView);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < titles.getAdapter().getCount(); i++) {
			// Builds each row's view from the adapter and reads its item1, so the order checked is
			// the adapter's own.
			shown.add(((TextView) titles.getAdapter().getView(i, null, titles).findViewById(R.id.item1)).getText().toString());
		}
		return shown;
	}

	private static String text(Story story, int id) {
		return ((TextView) story.findViewById(id)).getText().toString();
	}

	private float dp(int size) {
		// Converts a dp size to pixels with the test device's display metrics, the unit
		// getTextSize reports.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, app.getResources().getDisplayMetrics());
	}
}
