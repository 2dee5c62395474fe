/*
 * Sets its title to the query string that the starting intent carries; it lays out no content of
 * its own.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import com.wellaren.activity.BaseActivity;

/** A plain screen titled with its ARG_SEARCH_QUERY. */
public final class ForumSearchActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("ARG_SEARCH_QUERY"));
	}
}
