package me.obnolio.uuchat.model;

/**
 * One user's place in a group party; state 1 means taking part.
 */
public class Participant implements IModel {

	private static final long serialVersionUID = 1L;

	private String uid;
	private int state;

	public String getUid() {
		return uid;
	}

	public int getState() {
		return state;
	}
}
