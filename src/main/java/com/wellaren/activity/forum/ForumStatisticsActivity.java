/*
 * Adds the statistics fragment only on a fresh start and passes on the intent's extras, such as
 * the module id. After a recreation the fragment manager restores the existing fragment, so adding
 * another here would stack a second copy.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import com.wellaren.activity.BaseActivity;
import com.wellaren.forum.account.ForumStatisticsFragment;

/** Hosts the statistics screen, with the intent's extras as its arguments. */
public final class ForumStatisticsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			ForumStatisticsFragment fragment = new ForumStatisticsFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
