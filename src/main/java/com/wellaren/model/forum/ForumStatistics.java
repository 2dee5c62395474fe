/*
 * The counts are Integer rather than int, so a count missing from the JSON stays null instead of
 * zero.
 */
package com.wellaren.model.forum;

/** A forum's counts; null where the server gives none. */
public final class ForumStatistics {
	public Integer totalThreads;
	public Integer totalPosts;
	public Integer totalMembers;
	public Integer activeMembers;
	public Integer totalOnline;
	public Integer guestOnline;
}
