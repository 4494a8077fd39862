package me.obnolio.uuchat.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * A user as the server describes it, persisted by ActiveAndroid into the users table and keyed by
 * uid. username is the 16-char MD5 of the phone number, which is how address-book contacts find
 * their users. The public fields userId, contactName, phone, type, isReal and realAvatar are the
 * ones the content-provider daos and older screens read; they are not columns.
 */
@Table(name = "users")
public class User extends Model implements IModel {

	private static final long serialVersionUID = 1L;

	@Column(index = true)
	private String uid;

	@Column(index = true)
	public String username;

	@Column
	public String nickname;

	@Column
	public String avatar;

	/** 1 男, 2 女 */
	@Column
	public int sex;

	/** epoch milliseconds */
	@Column
	private long birthday;

	@Column
	private String city;

	@Column
	private String college;

	@Column
	private String desc;

	@Column
	private int version;

	@Column
	private int likedNum;

	@Column
	private int disLikedNum;

	/** 头像认证状态 1, 2 or 3 */
	@Column
	private int avatarVerifyState;

	@Column
	private boolean isVerified;

	@Column
	private boolean isFriend;

	/** 备注名 */
	@Column
	private String alias;

	/** 1 hides this friend's moments from the status lists, 2 (or 0, unset) shows them */
	@Column
	private int hideTargetMoments;

	/** first letter of the shown name, for ordering contacts */
	@Column
	private String sortKey;

	private ArrayList<Tag> tagList;

	public int userId;
	public String contactName;
	public String phone;
	public String type;
	public int isReal;
	public String realAvatar;

	public User() {
	}

	public User(Account account) {
		uid = account.getUid();
		username = account.getUsername();
		nickname = account.getNickname();
		avatar = account.getAvatar();
		sex = account.getSex();
		birthday = account.getBirthday();
		city = account.getCity();
		college = account.getCollege();
		desc = account.getDesc();
		version = account.getVersion();
		likedNum = account.getLikedNum();
		disLikedNum = account.getDisLikedNum();
		avatarVerifyState = account.getAvatarVerifyState();
		isVerified = account.isVerified();
	}

	/**
	 * The user part of a contact-list row, for opening the profile; the profile screen reads the
	 * rest by uid. Rows in states 0 and 1 are friends, which the profile needs from the start for
	 * its buttons and its menu (delete).
	 */
	public User(UIFriend friend) {
		uid = friend.getUid();
		isFriend = friend.getState() == 0 || friend.getState() == 1;
		username = friend.getUsername();
		nickname = friend.getNickname();
		alias = friend.getAlias();
		avatar = friend.getAvatar();
		sortKey = friend.getSortKey();
	}

	public static User getUser(String uid) {
		return new Select().from(User.class).where("uid=?", uid).executeSingle();
	}

	public static List<User> getFriends() {
		return new Select().from(User.class).where("isFriend=?", true).execute();
	}

	/**
	 * The friends whose moments are not to be seen (hideTargetMoments 1), whose statuses the
	 * status lists leave out.
	 */
	public static List<User> getNothideFriends() {
		return new Select().from(User.class)
				.where("isFriend=? and hideTargetMoments=?", true, 1)
				.execute();
	}

	/**
	 * Rebuilds the user from the JSON stored in the "json" column of a provider table.
	 */
	public static User fromCursor(Cursor cursor) {
		return new Gson().fromJson(cursor.getString(cursor.getColumnIndex("json")), User.class);
	}

	public String toJson() {
		return new Gson().toJson(this);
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

	public boolean isFriend() {
		return isFriend;
	}

	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * The alias when the user was given one, else the nickname.
	 */
	public String getRealName() {
		return TextUtils.isEmpty(alias) ? nickname : alias;
	}

	public int getHideTargetMoments() {
		return hideTargetMoments;
	}

	public void setHideTargetMoments(Integer hideTargetMoments) {
		this.hideTargetMoments = hideTargetMoments;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	/**
	 * Null when the reply carried no tag list.
	 */
	public ArrayList<Tag> getTagList() {
		return tagList;
	}

	/**
	 * Updates every row with this uid.
	 */
	public void update(String what, Object... how) {
		new Update(User.class)
			.set(what, how)
			.where("uid=?", uid)
			.execute();
	}

	public boolean exists() {
		return new Select().from(User.class)
				.where("uid=?", uid)
				.exists();
	}

	/**
	 * Either one user (result) or a list (results).
	 */
	public static class Body extends BaseModel {
		public User result;
		public ArrayList<User> results;
	}

	public static class UserResponse extends BaseResponse {
		public Body body;
	}
}
