package me.obnolio.uuchat.model;

/**
 * The alias (备注名) the user gave a friend, keyed by the friend's uid.
 */
public class Alias implements IModel {

	private static final long serialVersionUID = 1L;

	private String targetUid;
	private String alias;

	public String getTargetUid() {
		return targetUid;
	}

	public String getAlias() {
		return alias;
	}
}
