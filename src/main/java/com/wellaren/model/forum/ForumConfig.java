/*
 * Gson fills these fields from JSON keys of the same name; a key absent from the JSON leaves its
 * field null.
 */
package com.wellaren.model.forum;

/** A forum's config as its server gives it; each flag is "1" when on. */
public final class ForumConfig {
	public String signUpEnabled;
	public String peopleEnabled;
	public String searchEnabled;
	public String privateForum;
	public String messageEnabled;
	public String conversationEnabled;
}
