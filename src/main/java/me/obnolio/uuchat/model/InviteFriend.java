/*
 * User subtype whose response reuses the new-friend response shape unchanged.
 */
package me.obnolio.uuchat.model;

public class InviteFriend extends User {

	public static class InviteFriendResponse extends NewFriend.NewFriendResponse {

	}
}
