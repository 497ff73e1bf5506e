package com.Evritix.CreepyHouse;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The app's globals: the preferences as last loaded, what one screen hands the next, and the
 * helpers the screens share.
 */
public class G {
	/** The guestbook server, on this machine: each page is asked for under this address. */
	public static String server = "http://localhost:8080/";

	public static String tag;
	public static String nickname;
	public static String autoPopulateNickname = "Y";
	public static String fontColor = "0";
	public static String guestbookChannel;
	public static String amazonID = "AMAZON_APP_KEY_PLACEHOLDER";
	public static boolean isGooglePlayStore = true;
	public static MediaPlayer mPlayer;

	public static final String defaultFontStyle = "Droid Sans";
	public static final String defaultHeading1FontSize = "26";
	public static final String defaultHeading2FontSize = "18";
	public static final String defaultParagraphFontSize = "20";

	private static String fontStyle = defaultFontStyle;
	private static String heading1FontSize = defaultHeading1FontSize;
	private static String heading2FontSize = defaultHeading2FontSize;
	private static String paragraphFontSize = defaultParagraphFontSize;
	private static String rowID;
	private static String passcode;

	private static final int[] sounds = {R.raw.sound1, R.raw.sound2, R.raw.sound3, R.raw.sound4, R.raw.sound5};

	/** Reads back every value the screens save, under the keys they save it with. */
	public static void loadPreferences(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
		// There is no tag until one is stored, so this stays null for a user who has not
		// registered.
		tag = prefs.getString("tag", null);
		nickname = prefs.getString("Nickname", "");
		autoPopulateNickname = prefs.getString("AutoPopulateNickname", "Y");
		fontColor = prefs.getString("FontColor", "0");
		fontStyle = prefs.getString("FontStyle", defaultFontStyle);
		heading1FontSize = prefs.getString("Heading1", defaultHeading1FontSize);
		heading2FontSize = prefs.getString("Heading2", defaultHeading2FontSize);
		paragraphFontSize = prefs.getString("Paragraph", defaultParagraphFontSize);
	}

	public static void msgbox(Context ctx, String msg) {
		msgbox(ctx, msg, 1);
	}

	/** Pops msg up as a long toast, shown the given number of times in a row to keep it up longer. */
	public static void msgbox(Context ctx, String msg, int times) {
		// A count of zero or less shows nothing.
		for (int i = 0; i < times; i++) {
			Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * GETs server + page with p1..p7 as URL-encoded query values and returns the reply's body.
	 * Throws when the server can't be reached or doesn't answer 200.
	 */
	public static String executeHttpGet(Context ctx, String page, String p1, String p2, String p3, String p4, String p5, String p6, String p7) throws Exception {
		String[] values = {p1, p2, p3, p4, p5, p6, p7};
		StringBuilder url = new StringBuilder(server).append(page);
		for (int i = 0; i < values.length; i++) {
			// All seven values are always sent, and a null one goes as empty. For page "add-chat"
			// with p1 "a b", the URL starts server + "add-chat?p1=a+b&p2=".
			url.append(i == 0 ? '?' : '&').append('p').append(i + 1).append('=');
			url.append(URLEncoder.encode(values[i] == null ? "" : values[i], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
		// Connecting and reading each give up after 15 s, so an unreachable server throws here
		// instead of hanging the caller.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(page + " answered " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				body.write(buffer, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the reply names.
			return body.toString("UTF-8");
		} finally {
			// Runs on the throw paths too, so a failed call still releases the connection.
			conn.disconnect();
		}
	}

	public static String getDeviceID(Context ctx) {
		return android.provider.Settings.Secure.getString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	}

	public static void setRowID(String id) {
		rowID = id;
	}

	public static String getRowID() {
		return rowID;
	}

	public static void setPasscode(String code) {
		passcode = code;
	}

	public static String getPasscode() {
		return passcode;
	}

	/** Plays raw/sound1..sound5 on the shared player, releasing the one before. */
	public static void playSound(Context ctx, int number) {
		if (mPlayer != null) {
			mPlayer.release();
		}
		// The number must be 1 to 5, which maps to sounds[0] to sounds[4]. Any other number throws
		// here.
		mPlayer = MediaPlayer.create(ctx, sounds[number - 1]);
		// MediaPlayer.create returns null when the sound cannot be set up, so mPlayer may be null
		// after this call.
		if (mPlayer != null) {
			mPlayer.start();
		}
	}

	@SuppressWarnings("deprecation")
	public static void vibrate(Context ctx) {
		((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000);
	}

	/** A message as it is posted: each run of white space, line breaks included, becomes one space. */
	public static String clean(String text) {
		// For example, "Is anyone\n  here?" gives "Is anyone here?", and null gives "".
		return text == null ? "" : text.replaceAll("\\s+", " ").trim();
	}

	/** A nickname as it is posted; an empty one posts as anonymous. */
	public static String cleanNickname(String name) {
		String cleaned = clean(name);
		// White space alone also cleans to empty, so it too posts as anonymous.
		return cleaned.length() == 0 ? "anonymous" : cleaned;
	}

	/** The server's UTC "yyyy-MM-dd HH:mm:ss" as local time, such as "Dec 12, 2026 5:10 AM". */
	public static String cleanDate(String date) {
		// The formatters are made on each call because a SimpleDateFormat keeps state while
		// parsing. The parse reads the text as UTC.
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			// Formats in the device's default time zone. Text that does not parse is returned
			// unchanged.
			return new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.US).format(utc.parse(date));
		} catch (ParseException e) {
			return date;
		}
	}

	/** The local account database, holding the tags the user has blocked. */
	public static SQLiteDatabase getMyAccountDB(Context ctx) {
		SQLiteDatabase db = ctx.openOrCreateDatabase("myaccount.db", Context.MODE_PRIVATE, null);
		// Runs on every open, so the block table exists on a fresh install before any read or
		// write.
		db.execSQL("CREATE TABLE IF NOT EXISTS block (tag TEXT)");
		return db;
	}

	public static void sqlInsert(Context ctx, String table, String column, String value) {
		SQLiteDatabase db = getMyAccountDB(ctx);
		ContentValues row = new ContentValues();
		row.put(column, value);
		db.insert(table, null, row);
		db.close();
	}

	public static void sqlDelete(Context ctx, String table, String column, String value) {
		SQLiteDatabase db = getMyAccountDB(ctx);
		// The value is bound as an argument, but the table and column go into the SQL as written,
		// so only fixed names belong there.
		db.delete(table, column + "=?", new String[] {value});
		db.close();
	}

	public static void sqlDeleteAll(Context ctx, String table) {
		SQLiteDatabase db = getMyAccountDB(ctx);
		db.delete(table, null, null);
		db.close();
	}

	public static String getAppVersion(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static void setFontStyle(String style) {
		fontStyle = style;
	}

	public static String getFontStyle() {
		return fontStyle;
	}

	public static void setHeading1FontSize(String size) {
		heading1FontSize = size;
	}

	public static String getHeading1FontSize() {
		return heading1FontSize;
	}

	public static void setHeading2FontSize(String size) {
		heading2FontSize = size;
	}

	public static String getHeading2FontSize() {
		return heading2FontSize;
	}

	public static void setParagraphFontSize(String size) {
		paragraphFontSize = size;
	}

	public static String getParagraphFontSize() {
		return paragraphFontSize;
	}

	public static String cStr(int number) {
		return Integer.toString(number);
	}

	/** The number in text; null or anything else that is not a number gives 0. */
	public static int cInt(String text) {
		try {
			// Null, text such as "12a", and numbers beyond int range all throw
			// NumberFormatException, so each gives 0.
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Gives the text colour number n of the font colour list's 81: 0 is white, then four rows of
	 * twenty hues, each row paler than the one before, so all stay readable on the dark screens.
	 */
	public static void getFontColor(TextView text, int n) {
		int color = Color.WHITE;
		// The hue steps 18° along a row of twenty, and saturation falls 0.25 per row. For n = 27:
		// (26 % 20) * 18 = 108° and 1 − 1 * 0.25 = 0.75. Any n outside 1..80 is white.
		if (n > 0 && n <= 80) {
			color = Color.HSVToColor(new float[] {((n - 1) % 20) * 18f, 1f - ((n - 1) / 20) * 0.25f, 1f});
		}
		text.setTextColor(color);
	}
}
