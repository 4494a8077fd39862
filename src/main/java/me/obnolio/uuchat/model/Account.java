package me.obnolio.uuchat.model;

import java.util.ArrayList;

/**
 * The signed-in user as the server returns it on register and login; DBUtil.saveAccount stores it
 * as a User with its tags.
 */
public class Account implements IModel {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String username;
	private String nickname;
	private String avatar;
	private int sex;
	private long birthday;
	private String city;
	private String college;
	private String desc;
	private int version;
	private int likedNum;
	private int disLikedNum;
	private int avatarVerifyState;
	private boolean isVerified;
	private ArrayList<Tag> tagList;

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getSex() {
		return sex;
	}

	public long getBirthday() {
		return birthday;
	}

	public String getCity() {
		return city;
	}

	public String getCollege() {
		return college;
	}

	public String getDesc() {
		return desc;
	}

	public int getVersion() {
		return version;
	}

	public int getLikedNum() {
		return likedNum;
	}

	public int getDisLikedNum() {
		return disLikedNum;
	}

	public int getAvatarVerifyState() {
		return avatarVerifyState;
	}

	public boolean isVerified() {
		return isVerified;
	}

	/**
	 * Null when the reply carried no tag list.
	 */
	public ArrayList<Tag> getTagList() {
		return tagList;
	}

	/**
	 * A tag of the account as the server sends it.
	 */
	public static class Tag implements IModel {

		private static final long serialVersionUID = 1L;

		private String tagId;
		private String name;

		public String getTagId() {
			return tagId;
		}

		public String getName() {
			return name;
		}
	}
}
