package me.obnolio.uuchat.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.google.gson.annotations.Expose;

import java.util.List;

import me.obnolio.uuchat.util.MD5Util;

/**
 * An address-book contact, keyed by username, which is the 16-char MD5 of the phone number as a
 * user's username is. Only username and name are uploaded (@Expose), so the phone number itself
 * does not leave the device. state tells how far the contact got with the user: 0 read from the
 * address book, 1 invited, 2 registered, 3 applied to, 4 applicant, 5 agreed, 6 friend.
 */
@Table(name = "contacts")
public class Contact extends Model implements IModel {

	private static final long serialVersionUID = 1L;

	@Expose
	@Column(index = true)
	private String username;

	@Expose
	@Column
	private String name;

	@Column
	private String phone;

	@Column
	private String sortKey;

	@Column
	private String uid;

	@Column
	private int state;

	public Contact() {
	}

	/**
	 * A handle for the stored contact with this username, for exists and update.
	 */
	public Contact(String username) {
		this.username = username;
	}

	public Contact(String name, String phone, String sortKey) {
		this.username = MD5Util.toMd5_16(phone);
		this.name = name;
		this.phone = phone;
		this.sortKey = sortKey;
	}

	/**
	 * All stored contacts in sort-key order.
	 */
	public static List<Contact> getContacts() {
		return new Select().from(Contact.class).orderBy("sortKey asc").execute();
	}

	public String getUsername() {
		return username;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getSortKey() {
		return sortKey;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Updates every row with this username.
	 */
	public void update(String what, Object... how) {
		new Update(Contact.class)
			.set(what, how)
			.where("username=?", username)
			.execute();
	}

	public boolean exists() {
		return new Select().from(Contact.class)
				.where("username=?", username)
				.exists();
	}
}
