/*
 * Sets its title from the user name that the starting intent carries; it lays out no content of
 * its own.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import com.wellaren.activity.BaseActivity;

/** A plain screen titled with its ARG_USER_NAME. */
public final class ForumProfileActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("ARG_USER_NAME"));
	}
}
