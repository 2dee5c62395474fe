/*
 * Each test gets the Robolectric application, module 1's account and a fresh copy of the server's
 * JSON data. config edits that data. startServer then writes it to a temp file, starts ForumServer
 * and points the first module's url at it, so edits made after startServer do not reach the
 * running server.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.stub.ForumServer;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the app against the forum stand-in, started on a free port with data made for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
	protected ApplicationContext app;
	protected ForumAccount account;
	protected JsonObject data;
	private ForumServer server;

	@Before
	public void readData() throws Exception {
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		// getAccount creates the account if needed, and tests pass this same instance to the
		// credential store.
		account = app.forumAccountStore.getAccount(1);
		// The path is relative, so it resolves against the test's working directory.
		data = JsonParser.parseString(Files.readString(Paths.get("stubs/forum/forum.json"))).getAsJsonObject();
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	protected void config(String flag, String value) {
		data.getAsJsonObject("config").addProperty(flag, value);
	}

	/** Starts the stand-in with this test's data and points the forum module at it. */
	protected void startServer() throws Exception {
		Path file = Files.createTempFile("forum", ".json");
		Files.writeString(file, data.toString());
		server = new ForumServer(0, file);
		// start returns the port, which replaces the first module's url in the shared settings.
		app.settings.modules.get(0).url = "http://localhost:" + server.start();
	}

	protected void stopServerNow() {
		server.stop();
	}

	protected void storeCredentials(String userName, String password) {
		// Goes to the persistent credential store only, not to the account store's in-memory
		// credentials.
		app.credentialStore.setUsername(account, userName);
		app.credentialStore.setPassword(account, password);
	}

	/** Runs the main looper until the condition holds, while the tasks work off it. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Runs at most 200 rounds with a 25 ms sleep each, roughly five seconds, before the test
		// fails.
		for (int i = 0; i < 200; i++) {
			// Runs the main-thread work posted so far, such as a task's onPostExecute, before
			// checking the condition.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("timed out");
	}

	protected static boolean shown(View view) {
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	/** The non-empty texts that show under the view, in order. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// A hidden view hides its whole subtree, so none of its texts are collected.
		if (!shown(view)) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** Taps the card row that shows the label. */
	protected static void click(View root, String label) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		// findViewsWithText matches any text containing the label, ignoring case, so only exact
		// matches are kept; with none, get(0) below throws.
		found.removeIf(view -> !((TextView) view).getText().toString().equals(label));
		View row = found.get(0);
		// Climbs to the view directly under the card, which is the row that takes the click.
		while (!(row.getParent() instanceof CardViewNative)) {
			row = (View) row.getParent();
		}
		row.performClick();
	}
}
