/*
 * Runs a single JUnit test method, Session.launch, from a plain main method so the Robolectric
 * runner provides the Android environment without a device. launch can sign a user in first, then
 * finds the launcher activity through the package manager, builds it, and keeps the main looper
 * running so posted work completes. It then prints the window's view tree and can also save a PNG
 * of it. main prints the stack trace of each failure and exits with 0 on success and 1 otherwise.
 */
package com.norvetra.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvetra.login.SignInStandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here: MyApplication, then the manifest's launcher
 * activity, whose screen is printed as a view tree. -Dlaunch.key=KEY first signs in that user of
 * stubs/server/users.txt (or -Dlaunch.users=FILE); -Dlaunch.screenshot=FILE.png also draws the
 * screen; -Dnorvetra.api=http://127.0.0.1:PORT points the app at a running chat server stand-in.
 */
public class AppLauncher {

	public static void main(String[] args) {
		// Request.method selects only the launch test, so the runner declared on Session sets up
		// the application before launch runs.
		Result result = new JUnitCore().run(Request.method(Session.class, "launch"));
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Session {

		@Test
		public void launch() throws Exception {
			Application app = RuntimeEnvironment.getApplication();
			System.out.println("Started " + app.getClass().getName());
			String key = System.getProperty("launch.key");
			if (key != null) {
				SignInStandIn.signIn(app, System.getProperty("launch.users", "stubs/server/users.txt"), key);
				System.out.println("Signed in " + key);
			}
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			if (intent == null) {
				System.out.println("The manifest names no launcher activity.");
				return;
			}
			// The launch intent names the activity only by its class name, so the class is loaded
			// by reflection and checked to be an Activity before Robolectric builds it.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() takes the activity through create, start and resume, and makes it visible.
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			// Twenty rounds of idling the main looper, each followed by a 100 ms sleep, take about
			// two seconds. This gives work from other threads time to post back to the main thread
			// before the tree is read.
			for (int i = 0; i < 20; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			View decor = activity.getWindow().getDecorView();
			print(decor, "");
			String screenshot = System.getProperty("launch.screenshot");
			if (screenshot != null) {
				// Draws the decor view at its laid-out size into a new bitmap; the NATIVE graphics
				// mode declared on Session is what makes the drawing produce real pixels.
				Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
				decor.draw(new Canvas(bitmap));
				try (FileOutputStream out = new FileOutputStream(screenshot)) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("Screenshot " + screenshot);
			}
		}

		private void print(View view, String indent) {
			StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
			// Looks up a name only for ids whose top byte, the package part, is nonzero. Ids
			// assigned in code have a zero top byte and no resource entry to look up.
			if (view.getId() != View.NO_ID && (view.getId() >>> 24) != 0) {
				line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			}
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				line.append(" \"").append(((TextView) view).getText()).append('"');
			}
			if (view.getVisibility() != View.VISIBLE) {
				line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
			}
			System.out.println(line);
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					print(group.getChildAt(i), indent + "  ");
				}
			}
		}
	}
}
