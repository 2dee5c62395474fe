/*
 * Tests the forum statistics screen end to end against the local forum server. Each test shapes
 * the served data or config before starting the server, so the changes are in place before any
 * request. open() then starts ForumStatisticsActivity for module 1 and waits until the card or the
 * empty view shows. Cards are read as flat text lists: the title, then each row's label and value.
 */
package com.wellaren.forum.account;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.Yalla.mary.sport.Shoot.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.model.StatisticsItem;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StatisticsScreenTest extends ScreenTestBase {
	private ForumStatisticsActivity activity;

	private void open() throws InterruptedException {
		activity = Robolectric.buildActivity(ForumStatisticsActivity.class,
				new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L)).setup().get();
		waitFor(() -> shown(card()) || shown(activity.findViewById(R.id.empty)));
	}

	private CardViewNative card() {
		return activity.findViewById(R.id.card_statistics_stats);
	}

	@Test
	public void openShowsTheCountsComputedFromTheForum() throws Exception {
		startServer();
		open();
		// Active members 2 of 3 means one member has no post. Online 1 with Guests online 1 is the
		// app's single session, not signed in.
		assertEquals(asList("Statistics", "Threads", "2", "Posts", "3", "Members", "3", "Active members", "2",
				"Online", "1", "Guests online", "1"), texts(card()));
	}

	@Test
	public void absentCountsAreLeftOut() throws Exception {
		// Without threads the server sends no thread, post or active-member counts, so those three
		// rows drop out.
		data.remove("threads");
		startServer();
		open();
		assertEquals(asList("Statistics", "Members", "3", "Online", "1", "Guests online", "1"), texts(card()));
	}

	@Test
	public void aRefusalShowsTheEmptyViewAndTheServersMessage() throws Exception {
		// With privateForum set to 1 and no member in the session, the server answers 403 with its
		// message, which the screen shows as a toast.
		config("privateForum", "1");
		startServer();
		open();
		assertFalse(shown(card()));
		assertEquals("This forum is private: sign in to see it", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aStoppedServerShowsTheEmptyViewAlone() throws Exception {
		startServer();
		// The server is stopped before open, so the request fails with no server message to show.
		stopServerNow();
		open();
		assertTrue(shown(activity.findViewById(R.id.empty)));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingARowShowsItsValue() throws Exception {
		startServer();
		open();
		click(card(), "Posts");
		assertEquals("3", ShadowToast.getTextOfLatestToast());
	}

	private static StatisticsItem item(String label, String value) {
		StatisticsItem item = new StatisticsItem();
		item.label = label;
		item.value = value;
		return item;
	}

	@Test
	public void aValueOverTwentyCharactersIsCutInTheRowButWholeOnTap() throws Exception {
		startServer();
		open();
		ForumStatisticsFragment fragment = (ForumStatisticsFragment) activity.getSupportFragmentManager()
				.findFragmentById(android.R.id.content);
		// A hand-built card bypasses the server so that values of chosen lengths can be shown: 21
		// characters become the first 19 plus "...", while exactly 20 stay whole.
		ForumStatisticsFragment.StatisticsCard statistics = fragment.new StatisticsCard(activity);
		statistics.items = asList(item("Posts", "123456789012345678901"), item("Threads", "12345678901234567890"));
		statistics.init();
		card().replaceCard(statistics);
		assertEquals(asList("Statistics", "Posts", "1234567890123456789...", "Threads", "12345678901234567890"),
				texts(card()));
		click(card(), "Posts");
		assertEquals("123456789012345678901", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshReloadsTheCounts() throws Exception {
		startServer();
		open();
		app.forumAccountStore.saveCredentials("alice", "wonderland");
		app.forumAccountStore.loadUser(1);
		// After alice signs in, the app's session has a member, so the reload shows Guests online
		// 0 with Online still 1. waitFor polls because the reload does not finish at once.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitFor(() -> texts(card()).equals(asList("Statistics", "Threads", "2", "Posts", "3", "Members", "3",
				"Active members", "2", "Online", "1", "Guests online", "0")));
	}
}
