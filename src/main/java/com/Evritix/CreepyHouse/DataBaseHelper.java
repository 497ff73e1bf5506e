package com.Evritix.CreepyHouse;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The story database. Its rows ship as assets/stories.tsv (a header line, then one story a line:
 * id, title, author, submitter, categoryid, story; an empty author or submitter is NULL).
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "stories.db";
	private final Context myContext;

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
		myContext = context;
	}

	/** Fills the story table from the assets the first time; once filled it is left as it is. */
	public void createDataBase() throws IOException {
		SQLiteDatabase db = getWritableDatabase();
		// Any row at all counts as filled, so the asset is read only into an empty table.
		if (DatabaseUtils.queryNumEntries(db, "story") > 0) {
			return;
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(myContext.getAssets().open("stories.tsv"), "UTF-8"));
		// One transaction for the whole file. A line with fewer than six fields throws, and every
		// insert is rolled back, so the table is never left half filled and the next call starts
		// again.
		db.beginTransaction();
		try {
			// Skips the header line.
			in.readLine();
			for (String line; (line = in.readLine()) != null; ) {
				// A limit of -1 keeps trailing empty fields, so a line whose last fields are empty
				// still splits into six.
				String[] f = line.split("\t", -1);
				db.execSQL("INSERT INTO story (id, title, author, submitter, categoryid, story) VALUES (?, ?, ?, ?, ?, ?)",
						new Object[] {f[0], f[1], f[2].isEmpty() ? null : f[2], f[3].isEmpty() ? null : f[3], f[4], f[5]});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			in.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column order differs from the file's. The insert names its columns, so the order
		// here does not matter to it.
		db.execSQL("CREATE TABLE story (id INTEGER PRIMARY KEY, title TEXT, author TEXT, submitter TEXT, story TEXT, categoryid TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// There is only version 1.
	}
}
