/*
 * Before each test this class starts a QuabenorServer and publishes its address in the system
 * property quabenor.server, and after each test it stops the server. Subclasses use the static
 * helpers to open activities, click views and read their text and intents. Background work reports
 * back through the main looper, so results only show once that looper is idled.
 */
package com.quabenor.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.quabenor.android.util.UserUtils;
import com.quabenor.server.QuabenorServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Starts the replacement server for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected QuabenorServer server;

	@Before
	public void startServer() throws Exception {
		// The URL below is built from server.port(), not from this argument.
		server = QuabenorServer.start(0);
		// StartScreenTest points this at an unreachable port, and the next @Before resets it.
		System.setProperty("quabenor.server", "http://localhost:" + server.port() + "/");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Signs in as a seeded user (uid n, token token-n). */
	protected static void signIn(int uid) {
		UserUtils.saveToken(RuntimeEnvironment.getApplication(), "token-" + uid);
		UserUtils.saveUid(RuntimeEnvironment.getApplication(), uid);
	}

	/** Runs the main looper until the condition holds (background tasks call back through it). */
	protected static void await(BooleanSupplier condition) {
		// The ten-second deadline uses wall-clock time because the server and the worker threads
		// run in real time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// This runs every runnable already posted to the main looper, so callbacks from
			// finished tasks land before the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// This gives the worker threads real time to finish; idle() does not run them.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views can be clicked at once.
		return controller.setup().get();
	}

	protected static void awaitToast(String text) {
		// It passes at once if the latest toast already has this text, even one shown before the
		// call.
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static Intent next(Activity activity) {
		// Each call removes the next recorded started intent, so repeated calls return later
		// intents and then null.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The view of a list's row, as its adapter builds it. */
	protected static View row(AbsListView list, int position) {
		// With a null convertView the adapter builds a fresh row, apart from the list's own
		// recycling.
		return list.getAdapter().getView(position, null, list);
	}

	/** Lets the lists' delayed refresh and load-more runnables run. */
	protected static void pass(int millis) {
		// Unlike idle(), idleFor moves the looper clock forward and runs runnables that come due
		// in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// performClick returns false when the view has no click listener, so this fails on an
		// unwired view.
		assertTrue(view.performClick());
	}
}
