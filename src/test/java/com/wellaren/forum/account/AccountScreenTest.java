/*
 * Drives the account screen end to end against ForumServer. Each test shapes the forum config or
 * the stored credentials, starts MainActivity, and waits for background loads. It then compares
 * the visible texts, the menu icons or the intents the screen starts. Sign-in, sign-out and search
 * are followed into the screens they open.
 */
package com.wellaren.forum.account;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.Yalla.mary.sport.Shoot.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.model.forum.ForumStatistics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class AccountScreenTest extends ScreenTestBase {
	private MainActivity startMain() throws InterruptedException {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Returns only after the account card is visible, polling the looper for up to about five
		// seconds.
		waitFor(() -> shown(activity.findViewById(R.id.card_account)));
		return activity;
	}

	private static List<String> screen(Activity activity) {
		return texts(activity.findViewById(android.R.id.content));
	}

	private static Menu menu(Activity activity) {
		// AppCompat's action bar is a Toolbar with the appcompat action_bar id, so its menu holds
		// the screen's items.
		return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
	}

	private static int icon(Menu menu, int item) {
		return shadowOf(menu.findItem(item).getIcon()).getCreatedFromResId();
	}

	/** Checks that the last screen started from the application context is the class, for module 1. */
	private Intent opened(Class<?> screen) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	private static IntentForResult openedForResult(Activity activity, Class<?> screen, int requestCode) {
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(screen.getName(), request.intent.getComponent().getClassName());
		// 3 and 7 are the codes MainActivity.onActivityResult reacts to; any other code would not
		// refresh the screen.
		assertEquals(requestCode, request.requestCode);
		return request;
	}

	@Test
	public void openShowsTheAccountAndForumCardsOfAGuest() throws Exception {
		startServer();
		// A guest on the default config sees both account actions and both forum rows.
		assertEquals(asList("Account", "Sign in", "Sign up", "Forum", "People", "Statistics"), screen(startMain()));
	}

	@Test
	public void openShowsTheSignedInMemberAndTheRowsTheForumAllows() throws Exception {
		// Config edits must come before startServer, which writes the data the server then serves.
		config("messageEnabled", "0");
		config("peopleEnabled", "0");
		startServer();
		storeCredentials("alice", "wonderland");
		// The member's name replaces the Account title, and member rows replace Sign in and Sign
		// up. With messages off there is no Messages row, yet People stays for a member even with
		// the people flag off, unlike for a guest.
		assertEquals(asList("alice", "Conversations", "Profile", "Sign out", "Forum", "People", "Statistics"),
				screen(startMain()));
	}

	@Test
	public void guestRowsFollowTheSignUpAndPeopleFlags() throws Exception {
		config("signUpEnabled", "0");
		config("peopleEnabled", "0");
		startServer();
		// Both rows disappear for a guest when their flags are 0.
		assertEquals(asList("Account", "Sign in", "Forum", "Statistics"), screen(startMain()));
	}

	@Test
	public void aPrivateForumListsNoPeopleEvenForMembers() throws Exception {
		config("privateForum", "1");
		startServer();
		storeCredentials("alice", "wonderland");
		// The private flag outweighs membership: People is absent for a signed-in user.
		assertFalse(screen(startMain()).contains("People"));
	}

	@Test
	public void aStoppedServerLeavesTheGuestRows() throws Exception {
		startServer();
		// With the server already stopped, neither the config nor the stored member loads, and the
		// expected list equals a guest's with every config flag off.
		stopServerNow();
		storeCredentials("alice", "wonderland");
		assertEquals(asList("Account", "Sign in", "Forum", "Statistics"), screen(startMain()));
	}

	@Test
	public void theDarkThemeTakesTheDarkLayouts() throws Exception {
		// Set before startMain, so the screen is built with the dark value.
		app.settings.theme.PrimaryBgColor = "DARK";
		startServer();
		View root = startMain().getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
		assertEquals(app.getColor(R.color.theme_dark_bg), ((ColorDrawable) root.getBackground()).getColor());
		assertEquals(app.getColor(R.color.theme_dark_title),
				((TextView) root.findViewById(R.id.card_header_title)).getCurrentTextColor());
	}

	@Test
	public void refreshLoadsTheMemberStoredSince() throws Exception {
		startServer();
		MainActivity activity = startMain();
		// Stored after the first load, so only the refresh can pick up the member.
		storeCredentials("alice", "wonderland");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitFor(() -> screen(activity).contains("alice"));
	}

	@Test
	public void menuIconsContrastWithTheActionBar() throws Exception {
		startServer();
		// The action bar colour from settings.json is expected to be dark, which gives white
		// icons.
		Menu onDarkBar = menu(startMain());
		assertEquals(R.drawable.ic_refresh_white_24dp, icon(onDarkBar, R.id.menu_refresh));
		assertEquals(R.drawable.ic_search_white_24dp, icon(onDarkBar, R.id.menu_search));

		// This colour's weighted luminance is about 0.87, above 0.5, so the next screen's icons
		// are expected in black.
		app.settings.theme.ActionBarBgColor = "#FFEB3B";
		Menu onLightBar = menu(startMain());
		assertEquals(R.drawable.ic_refresh_black_24dp, icon(onLightBar, R.id.menu_refresh));
		assertEquals(R.drawable.ic_search_black_24dp, icon(onLightBar, R.id.menu_search));
	}

	@Test
	public void aSubmittedQueryOpensTheSearchScreenTitledWithIt() throws Exception {
		startServer();
		// Stopping the server first makes the initial load fail, so the search item starts hidden.
		stopServerNow();
		MainActivity activity = startMain();
		// The forum loads on the refresh, after the menu was built: the menu follows it.
		startServer();
		// The restarted server listens on a new port, and startServer has already moved the module
		// url to it, so this refresh reaches it.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitFor(() -> menu(activity).findItem(R.id.menu_search).isVisible());
		((SearchView) menu(activity).findItem(R.id.menu_search).getActionView()).setQuery("match day", true);
		Intent intent = opened(ForumSearchActivity.class);
		// Building the search screen from the captured intent checks that the query arrived as its
		// title.
		assertEquals("match day", Robolectric.buildActivity(ForumSearchActivity.class, intent).setup().get().getTitle());
	}

	@Test
	public void searchIsHiddenFromGuestsWhenTheForumDisallowsIt() throws Exception {
		config("searchEnabled", "0");
		startServer();
		// With the flag at 0 and no member signed in, the search item must stay hidden.
		assertFalse(menu(startMain()).findItem(R.id.menu_search).isVisible());
	}

	@Test
	public void rowsOpenTheirScreens() throws Exception {
		startServer();
		MainActivity activity = startMain();
		click(activity.getWindow().getDecorView(), "Sign in");
		// Sign in and Sign up are started for a result from the activity; the other rows start
		// their screens through the application.
		openedForResult(activity, ForumSignInActivity.class, 3);
		click(activity.getWindow().getDecorView(), "Sign up");
		openedForResult(activity, ForumSignUpActivity.class, 7);
		click(activity.getWindow().getDecorView(), "People");
		opened(ForumPeopleActivity.class);
		click(activity.getWindow().getDecorView(), "Statistics");
		opened(ForumStatisticsActivity.class);

		storeCredentials("alice", "wonderland");
		activity.refresh();
		waitFor(() -> screen(activity).contains("alice"));
		click(activity.getWindow().getDecorView(), "Messages");
		opened(ForumMessageActivity.class);
		click(activity.getWindow().getDecorView(), "Conversations");
		opened(ForumConversationActivity.class);
		click(activity.getWindow().getDecorView(), "Profile");
		Intent profile = opened(ForumProfileActivity.class);
		// The profile intent carries the member's id from the server's login reply, expected to be
		// 1, and the member's name becomes the profile screen's title.
		assertEquals(1L, profile.getLongExtra("ARG_USER_ID", 0));
		assertEquals("alice", Robolectric.buildActivity(ForumProfileActivity.class, profile).setup().get().getTitle());
	}

	private ForumSignInActivity signIn(IntentForResult request, String userName, String password) {
		// Built from the request's own intent, so it carries the module id that the account screen
		// put in.
		ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, request.intent).setup().get();
		((TextView) signIn.findViewById(R.id.user_name)).setText(userName);
		((TextView) signIn.findViewById(R.id.password)).setText(password);
		signIn.findViewById(R.id.sign_in).performClick();
		return signIn;
	}

	@Test
	public void signingInReturnsToTheAccountScreenSignedIn() throws Exception {
		startServer();
		MainActivity activity = startMain();
		click(activity.getWindow().getDecorView(), "Sign in");
		IntentForResult request = openedForResult(activity, ForumSignInActivity.class, 3);
		ForumSignInActivity signIn = signIn(request, "alice", "wonderland");
		waitFor(signIn::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
		// Only a successful sign-in writes the credentials to the persistent store.
		assertEquals("wonderland", app.credentialStore.getPassword(account));

		// Hands RESULT_OK back as if the sign-in screen had returned, which makes MainActivity
		// refresh.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		waitFor(() -> screen(activity).contains("alice"));
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndStays() throws Exception {
		startServer();
		MainActivity activity = startMain();
		click(activity.getWindow().getDecorView(), "Sign in");
		ForumSignInActivity signIn = signIn(openedForResult(activity, ForumSignInActivity.class, 3), "alice", "rabbit");
		// The toast comes from onPostExecute, so the looper must run before it appears.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The text is the RefusedException message, taken from the server's error body.
		assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
		assertFalse(signIn.isFinishing());
		assertNull(app.credentialStore.getUsername(account));
	}

	@Test
	public void signingOutForgetsTheMemberHereAndOnTheServer() throws Exception {
		startServer();
		storeCredentials("alice", "wonderland");
		MainActivity activity = startMain();
		// Sign out asks for confirmation; the dialog's positive button confirms it.
		click(activity.getWindow().getDecorView(), "Sign out");
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> screen(activity).contains("Sign in"));
		assertNull(app.credentialStore.getUsername(account));
		ForumStatistics statistics = app.forumAccountStore.getStatistics(1).data;
		// Asked directly from the test thread; equal totals are expected once no member is left
		// online on the server.
		assertEquals(statistics.totalOnline, statistics.guestOnline);
	}

	@Test
	public void signingOutUnderAnotherHostReloadsTheScreen() throws Exception {
		startServer();
		storeCredentials("alice", "wonderland");
		// Hosting the fragment outside MainActivity checks that sign-out updates the screen
		// without MainActivity's refresh.
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		Bundle arguments = new Bundle();
		arguments.putLong("ARG_MODULE_ID", 1);
		ForumAccountFragment fragment = new ForumAccountFragment();
		fragment.setArguments(arguments);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		waitFor(() -> screen(host).contains("Sign out"));
		click(host.getWindow().getDecorView(), "Sign out");
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> screen(host).contains("Sign in"));
	}
}
