/*
 * The start. Robolectric is this app's host here: this launches the launcher activity that the
 * manifest names, as a phone would, with the guestbook server stand-in running on this machine,
 * and prints the screens it reaches. Given -Dname=..., it also answers the name dialog.
 * Run: mvn -q test -Dtest=PhoneStart [-Dname=Ann]
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.Evritix.CreepyHouse.G;
import com.Evritix.CreepyHouse.R;
import com.amazon.device.ads.AdLayout;
import com.millennialmedia.android.MMAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.GuestbookServer;

@RunWith(RobolectricTestRunner.class)
public class PhoneStart {
	@Test
	public void launch() throws Exception {
		// Port 0 lets the system pick a free port, and start() returns the one actually bound, so
		// the base URL below always points at this run's server.
		GuestbookServer server = new GuestbookServer(0);
		G.server = "http://localhost:" + server.start() + "/";
		Context app = RuntimeEnvironment.getApplication();
		// The package manager's launch intent names the manifest's launcher activity, which open()
		// then builds and brings up.
		Activity activity = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		print("At launch", activity, null);

		// Advancing the main looper by two simulated seconds runs every task posted to it within
		// that time, so delayed work such as a splash can finish before the dialog is looked for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Dialog dialog = ShadowDialog.getLatestDialog();
		String name = System.getProperty("name");
		// The name dialog is filled in only when a name was given and a dialog is still showing;
		// otherwise the run skips straight to reporting.
		if (name != null && dialog != null && dialog.isShowing()) {
			print("After the splash", activity, dialog);
			((EditText) dialog.findViewById(R.id.extNickname)).setText(name);
			dialog.findViewById(R.id.btnEnter).performClick();
			// Polls for up to 15 real seconds and stops early once an activity has been started or
			// a toast shown. The sleep lets real time pass for work outside the looper, and idle()
			// then runs whatever it posted back.
			for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end
					&& shadowOf(activity).peekNextStartedActivity() == null && ShadowToast.getLatestToast() == null; ) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		// Only the first started activity is followed.
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null) {
			activity = open(next);
		}
		// The dialog is read again because the new screen may have opened its own.
		dialog = ShadowDialog.getLatestDialog();
		print("Reached", activity, dialog != null && dialog.isShowing() ? dialog : null);
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		server.stop();
	}

	private static Activity open(Intent intent) throws ClassNotFoundException {
		// asSubclass throws ClassCastException if the named class is not an Activity.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() drives the activity through create, start and resume, so its layout is in place
		// before print() reads it.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void print(String when, Activity activity, Dialog dialog) {
		System.out.println(when + ": " + activity.getClass().getSimpleName() + ", titled " + activity.getTitle());
		// android.R.id.content holds the activity's own layout, without the window decor.
		describe(activity.findViewById(android.R.id.content), "  ");
		if (dialog != null) {
			System.out.println("  dialog:");
			describe(dialog.getWindow().getDecorView(), "    ");
		}
	}

	private static void describe(View view, String indent) {
		// A view that is not visible is skipped along with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// EditText and Button are TextView subclasses, so they must be tested before the plain
		// TextView branch. An empty field prints its hint instead.
		if (view instanceof EditText) {
			EditText field = (EditText) view;
			System.out.println(indent + "[field: " + (field.length() > 0 ? field.getText() : field.getHint()) + "]");
		} else if (view instanceof Button) {
			System.out.println(indent + "[button: " + ((Button) view).getText() + "]");
		} else if (view instanceof TextView && ((TextView) view).length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof AdLayout || view instanceof MMAdView) {
			System.out.println(indent + "(ad banner: " + view.getClass().getSimpleName() + ")");
		} else if (view.getClass() == android.widget.ImageView.class) {
			System.out.println(indent + "(picture)");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Children keep the parent's indent, so the output lists the tree flat.
				describe(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
