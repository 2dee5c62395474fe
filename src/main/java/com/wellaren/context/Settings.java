/*
 * Gson fills these public fields by name from the JSON, so renaming a field changes which key it
 * reads.
 */
package com.wellaren.context;

import java.util.List;

/**
 * The app's settings as res/raw/settings.json gives them: the theme and the forum modules.
 */
public final class Settings {
	public Theme theme;
	public List<Module> modules;

	/**
	 * Searches the list in order by id; the first match wins, and an unknown id throws rather than
	 * returning null.
	 */
	public Module module(long id) {
		for (Module module : modules) {
			if (module.id == id) {
				return module;
			}
		}
		throw new IllegalArgumentException("No forum module " + id);
	}

	public static final class Theme {
		/** "DARK" selects the dark layouts, anything else the light ones. */
		public String PrimaryBgColor;
		public String ActionBarBgColor;
	}

	/** A forum module: its id and the url of its forum server. */
	public static final class Module {
		public long id;
		public String url;
	}
}
