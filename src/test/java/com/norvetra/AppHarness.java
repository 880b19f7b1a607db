package com.norvetra;

import android.os.Looper;

import com.norvetra.login.SignInStandIn;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import server.ChatServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the chat server stand-in, signing in, and waiting on the main looper.
 */
public class AppHarness {

	public static final String USERS = "stubs/server/users.txt";

	/** Starts the chat server stand-in on a free port and points the app's requests at it. */
	public static ChatServer startServer() throws Exception {
		ChatServer server = ChatServer.start(0, USERS);
		System.setProperty("norvetra.api", "http://127.0.0.1:" + server.port());
		return server;
	}

	/** Signs in the user of the users file with this key, e.g. key-1001. */
	public static void signIn(String key) throws Exception {
		SignInStandIn.signIn(RuntimeEnvironment.getApplication(), USERS, key);
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}
}
