/*
 * User subtype whose response adds nothing to the user response.
 */
package me.obnolio.uuchat.model;

public class NewFriend extends User {
	public static class NewFriendResponse extends UserResponse {

	}
}
