package me.obnolio.uuchat.model;

/**
 * Built from the JSON stored in a user-card message's content field: the card of the user it
 * introduces.
 */
public class UserCardContent extends Content {

	private String nickname;
	private String avatar;
	private int age;
	private String collage;
	private String desc;
	private String distance;

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getAge() {
		return age;
	}

	public String getCollage() {
		return collage;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * In kilometres, as text.
	 */
	public String getDistance() {
		return distance;
	}
}
