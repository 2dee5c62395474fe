/*
 * Runs once per process before any screen: it initialises Fresco, parses the bundled settings with
 * Gson, and builds the two stores that screens reach by casting getApplicationContext(). The
 * settings object is shared and mutable, and the account store reads a module's url on every
 * request, so a url changed here is used by the next call.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.Yalla.mary.sport.Shoot.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumAccountStore;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The application: reads res/raw/settings.json and holds the stores every screen shares.
 */
public class ApplicationContext extends Application {
	public Settings settings;
	public ForumAccountStore forumAccountStore;
	public CredentialStore credentialStore;

	@Override
	public void onCreate() {
		super.onCreate();
		Fresco.initialize(this);

		try (Reader reader = new InputStreamReader(getResources().openRawResource(R.raw.settings),
				StandardCharsets.UTF_8)) {
			settings = new Gson().fromJson(reader, Settings.class);
		} catch (IOException ex) {
			// An unreadable settings resource stops the app from starting rather than leaving
			// settings null.
			throw new IllegalStateException(ex);
		}

		forumAccountStore = new ForumAccountStore(settings);
		credentialStore = new CredentialStore(this);
	}

	/**
	 * Screens are started from this context, outside any activity's task, so they need a new task.
	 */
	@Override
	public void startActivity(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		super.startActivity(intent);
	}
}
