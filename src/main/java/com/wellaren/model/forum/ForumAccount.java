/*
 * Holds one module's state as the account store fills it. forum and user stay null until the
 * matching load succeeds, so each check tests forum for null before comparing config strings.
 */
package com.wellaren.model.forum;

/**
 * A forum module's account: the loaded forum config and the signed-in user. The flags are the config's "1"
 * values, false while the forum is not loaded.
 */
public final class ForumAccount {
	public long moduleId;
	public ForumConfig forum;
	public ForumUser user;

	public boolean isSignedIn() {
		return user != null;
	}

	public boolean isSearchEnabled() {
		return forum != null && "1".equals(forum.searchEnabled);
	}

	public boolean isPrivate() {
		return forum != null && "1".equals(forum.privateForum);
	}

	public boolean canMessage() {
		return forum != null && "1".equals(forum.messageEnabled);
	}

	public boolean canConversation() {
		return forum != null && "1".equals(forum.conversationEnabled);
	}
}
