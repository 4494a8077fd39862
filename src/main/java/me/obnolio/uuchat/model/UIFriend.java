package me.obnolio.uuchat.model;

import android.text.TextUtils;

/**
 * One row of the contact lists, made from a friend or registered user and/or an address-book
 * contact. state says what was found: 0 a friend with a matching contact, 1 a friend without one,
 * 2 a contact whose user is not a friend, 3 a contact with no user. Section headers are plain
 * UIFriends with only a nickname and a sort key.
 */
public class UIFriend implements IModel {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String username;
	private String nickname;
	private String alias;
	private String avatar;
	private String realName;
	private String name;
	private String phone;
	private String sortKey;
	private int state;

	public UIFriend() {
	}

	/**
	 * The user's values win over the contact's. A non-null prefix goes before the sort key, so
	 * that "!" puts the row into the frequent-contacts section at the top. A missing sort key
	 * counts as "#".
	 */
	public UIFriend(Contact contact, User user, int state, String prefix) {
		this.state = state;
		String key = null;
		if (contact != null) {
			username = contact.getUsername();
			name = contact.getName();
			phone = contact.getPhone();
			key = contact.getSortKey();
		}
		if (user != null) {
			uid = user.getUid();
			username = user.getUsername();
			nickname = user.getNickname();
			alias = user.getAlias();
			avatar = user.getAvatar();
			realName = user.getRealName();
			if (!TextUtils.isEmpty(user.getSortKey())) {
				key = user.getSortKey();
			}
		}
		if (TextUtils.isEmpty(key)) {
			key = "#";
		}
		sortKey = prefix == null ? key : prefix + key;
	}

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAlias() {
		return alias;
	}

	public String getAvatar() {
		return avatar;
	}

	/**
	 * The user's alias or else nickname.
	 */
	public String getRealName() {
		return realName;
	}

	/**
	 * The name in the address book.
	 */
	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public int getState() {
		return state;
	}
}
