/*
 * Stores a tag with its tagId and name in the tags table. createdAt, isTheSameWithMe and userId
 * are not columns, so they are kept only in memory. TagResponse wraps a list of tags in the body
 * of a response.
 */
package me.obnolio.uuchat.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

@Table(name = "tags")
public class Tag extends Model implements IModel {

	@Column(index = true)
	private String tagId;

	@Column
	private String name;

	/**
	 * Not a column: setCreatedAt changes only this object, and the value is not stored.
	 */
	private long createdAt;

	/**
	 * Has no setter, so it can only get a value from outside the class, such as when a response is
	 * deserialized.
	 */
	private boolean isTheSameWithMe;

	/**
	 * The user behind the tag in a constellation-friends reply; not a column either.
	 */
	public int userId;

	public void setName(String name) {
		this.name = name;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getTagId() {
		return tagId;
	}

	public String getName() {
		return name;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public boolean isTheSameWithMe() {
		return isTheSameWithMe;
	}

	public boolean exists() {
		return new Select().from(getClass()).where("tagId=?", tagId).exists();
	}
	
	/**
	 * Returns every stored tag, in no set order.
	 */
	public static List<Tag> getTags() {
		return new Select().from(Tag.class).execute();
	}

	/**
	 * Reply of the older constellation-friends endpoint (UUChatApi): the tags in body.results.
	 */
	public static class TagResponse extends BaseResponse {
		public Body body;

		public static class Body extends BaseModel {
			public ArrayList<Tag> results;
		}
	}
}
