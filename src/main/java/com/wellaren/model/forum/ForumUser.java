/*
 * Gson fills it from the server's reply to a sign-in request.
 */
package com.wellaren.model.forum;

/** The signed-in member. */
public final class ForumUser {
	public long userId;
	public String userName;
	public String avatarUrl;
}
