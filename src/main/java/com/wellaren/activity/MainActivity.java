/*
 * Hosts the account fragment for the first configured forum module in the activity's content view.
 * It rebuilds that fragment whenever refresh runs, including after a sign-in or sign-up screen
 * returns a successful result.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/** The start: the account screen of the forum module that settings.json names. */
public final class MainActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refresh();
	}

	/** Puts a new account fragment in place of the shown one. */
	public void refresh() {
		Bundle arguments = new Bundle();
		// Only the first entry of modules is used; an empty list throws here.
		arguments.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplicationContext()).settings.modules.get(0).id);
		ForumAccountFragment fragment = new ForumAccountFragment();
		fragment.setArguments(arguments);

		// The old fragment's views go first: the new one looks its cards up by id in the activity.
		FragmentManager manager = getSupportFragmentManager();
		Fragment old = manager.findFragmentById(android.R.id.content);
		if (old != null) {
			// commitNow finishes the removal before this method queues the add with a plain
			// commit.
			manager.beginTransaction().remove(old).commitNow();
		}
		manager.beginTransaction().add(android.R.id.content, fragment).commit();
	}

	/** Sign in (3) and sign up (7) refresh the account screen when they succeed. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code, or a cancelled result, leaves the current fragment in place.
		if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK) {
			refresh();
		}
	}
}
