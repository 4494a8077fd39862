/*
 * Holds the user's matching sex setting as a plain int, with a getter and setter.
 */
package me.obnolio.uuchat.model;

public class UserSetting implements IModel {

	private int matchingSex;

	public int getMatchingSex() {
		return matchingSex;
	}

	public void setMatchingSex(int matchingSex) {
		this.matchingSex = matchingSex;
	}

}
