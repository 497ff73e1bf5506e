package com.Evritix.CreepyHouse;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.GuestbookServer;

/** Each test gets a fresh app, with the guestbook server stand-in running on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	Context app;
	GuestbookServer server;

	@Before
	public void startApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Port 0 lets the server take a free port. start() returns that port, and G.server must
		// point at it before any screen calls out.
		server = new GuestbookServer(0);
		G.server = "http://localhost:" + server.start() + "/";
		// Background work runs as soon as it is asked for; its answer still comes through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Loads the stored preferences into G before any screen starts.
		G.loadPreferences(app);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** A user who registered before: what Splash loads on its next start. */
	void registered(String tag, String nickname) {
		save("tag", tag);
		save("Nickname", nickname);
		// G reads preferences only in loadPreferences, so the saved values need a reload before
		// they take effect.
		G.loadPreferences(app);
	}

	void save(String key, String value) {
		// commit writes synchronously, so the value is there for the very next read.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
	}

	String pref(String key) {
		return PreferenceManager.getDefaultSharedPreferences(app).getString(key, null);
	}

	static <T extends Activity> T launch(Class<T> screen) {
		T activity = Robolectric.buildActivity(screen).setup().get();
		// Runs the work the screen posted while starting up.
		idle();
		return activity;
	}

	/** Opens the screen that from asked for last, as the system would. */
	static Activity next(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was asked for", intent);
		// The intent is passed along so the new screen sees its extras.
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		idle();
		return activity;
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** Types into a field; Robolectric answers getCurrentFocus() only with what it is told, so an activity's field typed in has the focus. */
	static void type(View field, String text) {
		field.requestFocus();
		if (field.getContext() instanceof Activity) {
			shadowOf((Activity) field.getContext()).setCurrentFocus(field);
		}
		((EditText) field).setText(text);
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void idle() {
		// idle runs only what is due now. idleFor also moves the clock on, so delayed work runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
