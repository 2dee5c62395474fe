/*
 * Keys each value by the account's module id in one private preferences file named credentials;
 * for module 1 the keys are username_1 and password_1. apply writes to disk asynchronously, but
 * reads through the same SharedPreferences see the new value at once.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumAccount;

/**
 * Keeps each forum module's user name and password in SharedPreferences; null removes them.
 */
public final class CredentialStore {
	private final SharedPreferences preferences;

	public CredentialStore(Context context) {
		preferences = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
	}

	public String getUsername(ForumAccount account) {
		// Returns null when nothing is stored for that module.
		return preferences.getString("username_" + account.moduleId, null);
	}

	public void setUsername(ForumAccount account, String userName) {
		preferences.edit().putString("username_" + account.moduleId, userName).apply();
	}

	public String getPassword(ForumAccount account) {
		return preferences.getString("password_" + account.moduleId, null);
	}

	public void setPassword(ForumAccount account, String password) {
		preferences.edit().putString("password_" + account.moduleId, password).apply();
	}
}
