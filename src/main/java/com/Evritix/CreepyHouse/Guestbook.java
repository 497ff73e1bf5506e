/*
 * Runs a chat-style message board for the channel code held in G.guestbookChannel. A repeating
 * timer downloads the latest posts, getPost parses the JSON into parallel arrays, and
 * CustomAdapter shows them, with posts whose tag is in the local "block" table masked. Sending
 * goes through sendMsg, which posts at once or first asks for a nickname, then reloads and jumps
 * to the top. Tapping a post opens an options dialog to copy, block, unblock or report it. The
 * runTimer flag, written by the scroll listener, the dialog and the lifecycle methods, decides
 * whether a timer tick downloads. A banner ad reloads every 20 seconds and falls back to the
 * second ad view when the first fails.
 */
package com.Evritix.CreepyHouse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class Guestbook extends Activity implements AdListener {
	AdLayout adViewAmazon;
	private MMAdView adViewMM;
	ProgressDialog pDialog;
	private EditText eTxtMessage;
	private EditText eTxtReason;
	private RadioGroup radioGroup;
	private RadioButton radioCopy;
	private RadioButton radioInstantBlock;
	private RadioButton radioUnblock;
	private RadioButton radioReport;
	private Button btnOK;
	private Button btnCancel;
	Cursor cursor;
	ListView lv;
	SimpleAdapter sa;
	CustomAdapter ca;
	ArrayAdapter<String> spinnerArrayAdapter;
	SQLiteDatabase db;
	private TextView txtSpace;
	private TextView txtReport;
	JSONArray nickName, message, date;
	//Guest book message amount: 20 messages.
	final int totalArraySize = 20;
	/**
	 * Parallel arrays: slot i of each holds one field of the post at list position i; getPost
	 * fills them and onItemClick reads them back by the tapped position.
	 */
	String[] ids = new String[totalArraySize];
	String[] messages = new String[totalArraySize];
	String[] nicknames = new String[totalArraySize];
	String[] fontColors = new String[totalArraySize];
	String[] tags = new String[totalArraySize];
	String[] dates = new String[totalArraySize];
	/**
	 * Fields of the message the options dialog acts on: [0] is sent as the report's id, [2] is
	 * copied, and [4] carries the "tag#" text that block and unblock strip.
	 */
	String[] selectedPost = new String[5];
	/**
	 * runTimer is checked on every timer tick, and a tick that finds it false skips the download.
	 * sentMsg makes the next getPost scroll to the top.
	 */
	Boolean firstTime = true, endScrolling = false, sentMsg = false, runTimer = true;
	/**
	 * True only when the block table had rows at the last refreshBlocktag; getPost skips the
	 * masking loop when it is false.
	 */
	boolean checkBlockedtag;
	String postMsg, postNickname, reportMsg;
	String[] blockedtag;
	MMRequest mmRequest;
	int pageCount = 1, listViewPos;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guestbook);

		adViewAmazon = (AdLayout)findViewById(R.id.adViewAmazon);
		adViewAmazon.setListener(this);
		AmazonAd();

		adViewMM = (MMAdView)findViewById(R.id.adViewMM);

		eTxtMessage = (EditText)findViewById(R.id.extMsg);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		eTxtMessage.setImeActionLabel("send", KeyEvent.KEYCODE_ENTER);
		// Drops any pending tick before scheduling, so this handler has a single first poll
		// queued, 3 seconds out.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, 3 * 1000L);//First loading time
		// Starts a download before lv is assigned; this works because onPostExecute, which uses
		// lv, runs on the main thread only after onCreate has returned.
		refresh();
		lv = (ListView)findViewById(R.id.lvMessage);
		lv.setClickable(false);
		lv.setOnScrollListener(onLstScroll);//run when scrolling, using to stop the timer when Guestbook is scrolling
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Example: if tags[3] is "abc", a tap on row 3 gives selectedPost[4] = "tag#abc".
				selectedPost = new String[] {ids[position], nicknames[position], messages[position], dates[position], "tag#" + tags[position]};
				runTimer = false;//hold polling while the options dialog is up
				diaglogGuestbook(position);
			}
		});

		eTxtMessage.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
					// Only key-down is checked, so one Enter press sends once and its key-up is
					// ignored.
					switch (keyCode)
					{
					case KeyEvent.KEYCODE_ENTER:
						sendMsg();
						return true;
					default:
						break;
					}
				}
				// Returning false lets every other key reach the EditText as normal typing.
				return false;
			}
		});

		// Every editor action sends, whatever actionId is.
		eTxtMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				sendMsg();
				return true;
			}
		});

		// Loads the block list on the main thread before any download result can be handled, so
		// the first getPost already masks blocked tags.
		db = G.getMyAccountDB(this);
		refreshBlocktag();
	}

	/**
	 * Reads every row's "tag" column from the "block" table into blockedtag, sized to the row
	 * count, and sets checkBlockedtag. An empty table gives a zero-length array and turns masking
	 * off.
	 */
	private void refreshBlocktag() {
		String[] col = new String[] {"tag"};
		cursor = db.query("block", col, null, null, null, null, null);
		blockedtag = new String[cursor.getCount()];
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				blockedtag[i] = cursor.getString(0);
				cursor.moveToNext();
			}
			checkBlockedtag = true;
		} else checkBlockedtag = false;
		cursor.close();
	}

	/**
	 * Builds the per-post options dialog. It cannot be cancelled by Back or an outside touch, so
	 * only OK or Cancel close it, and both set runTimer back to true. txtSpace holds a one-letter
	 * mode that the radio group writes and OK reads, starting in copy mode.
	 */
	private void diaglogGuestbook(final int position) {//Show dialog
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_guestbook);
		dialog.setTitle("Options");
		dialog.setCancelable(false);
		dialog.show();
		txtReport = (TextView)dialog.findViewById(R.id.txtReport);
		eTxtReason = (EditText)dialog.findViewById(R.id.extReason);
		radioGroup = (RadioGroup)dialog.findViewById(R.id.radioGroup);
		radioCopy = (RadioButton)dialog.findViewById(R.id.radioCopy);
		radioInstantBlock = (RadioButton)dialog.findViewById(R.id.radioInstantBlock);
		radioUnblock = (RadioButton)dialog.findViewById(R.id.radioUnblock);
		radioReport = (RadioButton)dialog.findViewById(R.id.radioReport);
		txtSpace = (TextView)dialog.findViewById(R.id.txtSpace);
		txtSpace.setText("C");//C = copy's state
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup rg, int checkedId) {
				for (int i = 0; i < rg.getChildCount(); i++) {
					if (radioReport.getId() == checkedId) {
						// Report mode shows the nickname, message, date and tag on separate lines
						// so the user sees what is being reported, plus the reason box.
						txtSpace.setText("R");//R = report's state
						txtReport.setVisibility(View.VISIBLE);
						eTxtReason.setVisibility(View.VISIBLE);
						txtReport.setText(selectedPost[1] + "\n" + selectedPost[2] + "\n" + selectedPost[3] + "\n" + selectedPost[4]);
						break;
					}
					if (radioInstantBlock.getId() == checkedId) {
						txtSpace.setText("B");//B = Block's state
						txtReport.setVisibility(View.GONE);
						eTxtReason.setVisibility(View.GONE);
						break;
					}
					if (radioUnblock.getId() == checkedId) {
						txtSpace.setText("U");//U = Unblock's state
						txtReport.setVisibility(View.GONE);
						eTxtReason.setVisibility(View.GONE);
						break;
					}
					if (radioCopy.getId() == checkedId) {
						txtSpace.setText("C");//C = copy's state
						txtReport.setVisibility(View.GONE);
						eTxtReason.setVisibility(View.GONE);
						break;
					}
				}
			}
		});

		btnOK = (Button)dialog.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Chooses the action from the mode letter in txtSpace, not from the radio buttons
				// directly.
				if (txtSpace.getText().equals("C")) {
					ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE); 
					clipboard.setText(selectedPost[2]);
					dialog.cancel();
					dialog.dismiss();
				} else if (txtSpace.getText().equals("R")) {
					reportMsg = eTxtReason.getText().toString().trim();
					// The reason is trimmed first, so "spam!" (5 characters) is rejected and the
					// dialog stays open for another try.
					if (reportMsg.length() < 6)
						G.msgbox(Guestbook.this, "Reason is too short.");
					else {
						sendReport task = new sendReport();
						task.execute();
						dialog.cancel();
						dialog.dismiss();
					}
				} else if (txtSpace.getText().equals("B")) {
					// Strips the prefix added in onItemClick, so "tag#abc" is stored as "abc";
					// getPost compares the stored value with tags[i] exactly.
					String blocktag = selectedPost[4].replace("tag#", "").trim();
					G.sqlInsert(Guestbook.this, "block", "tag", blocktag);
					G.msgbox(Guestbook.this, selectedPost[4] + " is blocked.");
					// Reloads blockedtag so the next download applies the change; rows already
					// shown keep their text until then.
					refreshBlocktag();
					dialog.cancel();
					dialog.dismiss();
				} else if (txtSpace.getText().equals("U")) {
					String blocktag = selectedPost[4].replace("tag#", "").trim();
					G.sqlDelete(Guestbook.this, "block", "tag", blocktag);
					G.msgbox(Guestbook.this, selectedPost[4] + " is unblocked.");
					refreshBlocktag();
					dialog.cancel();
					dialog.dismiss();
				}
				// Runs for every mode, including a rejected report, so polling resumes even while
				// the dialog is still open.
				runTimer = true;//allow to grab the post from server continuously again
			}
		});

		btnCancel = (Button)dialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				dialog.dismiss();
				runTimer = true;//allow to grab the post from server continuously again
			}
		});
	}

	@Override
	public void onResume() {
		// Without G.tag the screen closes; only a resume with a tag starts the timers.
		// super.onResume is called either way.
		if (G.tag == null)
			finish();
		else {
			runTimer = true;
			// run() schedules its own next tick, so calling it here downloads at once, when
			// runTimer is true, and keeps the 5 second cycle going.
			mUpdateTimeTask.run();//Start checking for new message in Guestbook
			adUpdateTimeTask.run();//Start changing ads
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Removing the callbacks stops both cycles; onPause only clears runTimer, so ticks
		// continue but skip downloads until onResume.
		mHandler.removeCallbacks(mUpdateTimeTask);//Stop checking for new message in Guestbook
		adHandler.removeCallbacks(adUpdateTimeTask);
		super.onStop();
	}

	@Override
	protected void onPause() {
		runTimer = false;//Stop grabbing chat from the server while the activity is paused
		super.onPause();
	}

	private void refresh() {
		downloadPost task = new downloadPost();
		task.execute();
	}

	/**
	 * Cleans the nickname and message through G. A message that is empty after cleaning is
	 * rejected. With autoPopulateNickname "Y" the post uses G.nickname, otherwise diaglogNickname
	 * asks for one first.
	 */
	public void sendMsg() {
		postNickname = G.cleanNickname(G.nickname);
		postMsg = G.clean(eTxtMessage.getText().toString());
		if (postMsg.length() < 1) 
			G.msgbox(this, "You need to write a message.");
		else {
			if (G.autoPopulateNickname.equalsIgnoreCase("Y")) {
				sendNewPost task = new sendNewPost();
				task.execute();
			} else
				diaglogNickname();
		}
	}

	/**
	 * This dialog can be cancelled; closing it without OK sends nothing and leaves the message in
	 * the input box.
	 */
	private void diaglogNickname() {//Show dialog
		final Dialog dialog = new Dialog(Guestbook.this);
		dialog.setContentView(R.layout.dialog_nickname);
		dialog.setTitle("Type a nickname");
		dialog.setCancelable(true);
		dialog.show();
		final EditText dialogNickname = (EditText)dialog.findViewById(R.id.extNickname);
		Button dialogOk = (Button)dialog.findViewById(R.id.btnOk);
		dialogOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postNickname = dialogNickname.getText().toString().trim();
				postNickname = G.cleanNickname(postNickname);
				dialog.dismiss();
				sendNewPost task = new sendNewPost();
				task.execute("Timer");
			}
		});
	}

	/**
	 * Polls only while the first row is visible, since each download rebuilds the adapter.
	 * Example: firstVisibleItem 0 turns polling on; 4 turns it off.
	 */
	AbsListView.OnScrollListener onLstScroll = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}

		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (firstVisibleItem == 0) {
				runTimer = true;//For timer to get the message from server
			} else
				runTimer = false;//To stop the timer while scrolling
		}
	};

	/**
	 * Sends a report holding the post id (selectedPost[0]), G.tag, the device id and the reason in
	 * reportMsg, with a progress dialog shown from start to end.
	 */
	private class sendReport extends AsyncTask<String, Void, String> {
		String result;

		@Override
		protected void onPreExecute() {
			pDialog = ProgressDialog.show(Guestbook.this, "", "Sending...", true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// An exception leaves result null, which onPostExecute reports as no connection.
				result = G.executeHttpGet(Guestbook.this, "add-guestbook-report", selectedPost[0], G.tag, G.getDeviceID(Guestbook.this), reportMsg, "", "", "");
			} catch (Exception e) {}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.cancel();
			if (result != null && !result.equals("ERROR"))
				G.msgbox(Guestbook.this, "Message reported.");
			else
				G.msgbox(Guestbook.this, "No internet connection.");
		}
	}

	/**
	 * Posts postNickname and postMsg with G.fontColor and G.tag. The endpoint is picked on the
	 * main thread in onPreExecute, "add-chat-mod" for the channel set to "008" and "add-chat"
	 * otherwise.
	 */
	private class sendNewPost extends AsyncTask<String, Void, String> {
		String result, addChatURL;

		@Override
		protected void onPreExecute() {
			pDialog = ProgressDialog.show(Guestbook.this, "", "Sending...", true);
			pDialog.show();
			if (G.guestbookChannel == "008")
				addChatURL = "add-chat-mod";
			else
				addChatURL = "add-chat";
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				result = G.executeHttpGet(Guestbook.this, addChatURL, "M8OPs", G.guestbookChannel, "0", postNickname, postMsg, G.fontColor, G.tag);
			} catch (Exception e) {}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(Guestbook.this.getCurrentFocus().getWindowToken(), 0); // 0 alt. InputMethodManager.HIDE_IMPLICIT_ONLY
			pDialog.cancel();
			// On success the input is cleared, paging resets and sentMsg is set, so the immediate
			// refresh shows the new post at the top instead of waiting for the next tick.
			if (result != null && !result.equals("ERROR")) {
				eTxtMessage.setText("");
				endScrolling = false;
				pageCount = 1;
				sentMsg = true;
				refresh();
			} else
				G.msgbox(Guestbook.this, "No internet connection.");
		}
	}

	/**
	 * Downloads the channel's posts. A null or "ERROR" reply shows the no-connection message,
	 * which repeats on each failed tick while offline. A parse error is printed and the adapter is
	 * not rebuilt.
	 */
	private class downloadPost extends AsyncTask<String, Void, String> {
		String result;

		@Override
		protected void onPreExecute() {}

		@Override
		protected String doInBackground(String... params) {
			try {
				result = G.executeHttpGet(Guestbook.this, "get-chat", "r1zY6", G.guestbookChannel, "", "", "", "", "");
			} catch (Exception e) {}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !result.equals("ERROR")) {
				try {
					getPost(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else
				G.msgbox(Guestbook.this, "No internet connection.");
		}
	}

	/**
	 * Parses the six parallel JSON arrays a1 to a6 into ids, messages, nicknames, fontColors, tags
	 * and dates, and rebuilds the adapter. A reply with more than totalArraySize (20) entries
	 * overflows the arrays and throws, which is caught by the caller. With fewer, entries from
	 * earlier loads stay in the tail slots.
	 */
	private void getPost(final String json) throws Exception {
		// Each of "a1" to "a6" must be present, or getJSONObject throws before any slot is
		// written.
		JSONObject jObject = new JSONObject(json);
		JSONArray jIds = jObject.getJSONArray("a1");
		JSONArray jMessages = jObject.getJSONArray("a2");
		JSONArray jNicknames = jObject.getJSONArray("a3");
		JSONArray jFontColors = jObject.getJSONArray("a4");
		JSONArray jTags = jObject.getJSONArray("a5");
		JSONArray jDates = jObject.getJSONArray("a6");

		for (int i = 0; i < jIds.length(); i++) {
			ids[i] = jIds.getString(i);
			messages[i] = jMessages.getString(i).replaceAll("\\n", "").replaceAll("\\r", "");//remove line breaks
			nicknames[i] = jNicknames.getString(i).replaceAll("\\n", "").replaceAll("\\r", "");//remove line breaks
			fontColors[i] = jFontColors.getString(i);
			tags[i] = jTags.getString(i);
			dates[i] = G.cleanDate(jDates.getString(i));
			//to mask the message if there is blocktag
			if (checkBlockedtag) {
				for (int j = 0; j < cursor.getCount(); j++) {
					if (blockedtag[j] != null) {
						// Blocked tags are compared exactly to the tag as sent, so the "tag#"
						// prefix must match how the server sends it.
						if (blockedtag[j].equals(tags[i])) {
							messages[i] = "*** Message Blocked ***";
							nicknames[i] = "";
						}
					}
				}
			}
		}
		ca = new CustomAdapter(this, R.layout.message_grid_item, ids, messages, nicknames, fontColors, tags, dates);
		// Read before setAdapter, since setting a new adapter moves the list back to the top;
		// restoring it keeps the reader's place.
		int savedPosition = lv.getFirstVisiblePosition();
		lv.setAdapter(ca);
		if (sentMsg) {
			sentMsg = false;
			lv.setSelection(0);
		} else
			lv.setSelection(savedPosition);
	}

	private Handler mHandler = new Handler();
	private Runnable mUpdateTimeTask = new Runnable() {//Grab chat automatically every 5 sec when runTimer = true 
		@Override
		public void run() {
			// Reposts before the runTimer check, so the 5 second cycle keeps going while downloads
			// are paused.
			mHandler.postDelayed(mUpdateTimeTask, 5 * 1000L);
			if (runTimer) {
				downloadPost task = new downloadPost();
				task.execute();
			}
		}
	};

	private Handler adHandler = new Handler();
	private Runnable adUpdateTimeTask = new Runnable() {//Change ad automatically every 20 sec
		@Override
		public void run() {
			// Reposts first, so a failing load still leaves the next refresh 20 seconds out.
			adHandler.postDelayed(adUpdateTimeTask, 20 * 1000L);
			AmazonAd();
		}
	};

	/**
	 * Sets the app key, shows the first banner, hides the second and requests an ad. The call from
	 * onCreate comes before adViewMM is assigned, which the null check handles.
	 */
	public void AmazonAd() {
		AdRegistration.setAppKey(G.amazonID);
		if (adViewAmazon != null)
			adViewAmazon.setVisibility(View.VISIBLE);
		if (adViewMM != null)
			adViewMM.setVisibility(View.INVISIBLE);
		adViewAmazon.loadAd(new AdTargetingOptions());
	}

	@Override
	public void onAdCollapsed(AdLayout view) {}

	@Override
	public void onAdFailedToLoad(AdLayout view, AdError error) {
		MillenialMediaAd();
	}

	@Override
	public void onAdLoaded(AdLayout view, AdProperties adProperties) {
		adViewAmazon.setVisibility(View.VISIBLE);
		adViewMM.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAdExpanded(AdLayout view) {}

	/**
	 * Hides the first banner, shows the second and asks it for an ad with a new MMRequest each
	 * time.
	 */
	public void MillenialMediaAd() {
		adViewAmazon.setVisibility(View.INVISIBLE);
		adViewMM.setVisibility(View.VISIBLE);
		mmRequest = new MMRequest();
		adViewMM.setMMRequest(mmRequest);
		adViewMM.getAd();
	}
}
