package me.obnolio.uuchat.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * Which tags a user has: one row per user and tag.
 */
@Table(name = "tag_user_relations")
public class Tag_User_Relation extends Model implements IModel {

	private static final long serialVersionUID = 1L;

	@Column(index = true)
	private String userId;

	@Column
	private String tagId;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	/**
	 * The stored tags of the user, in no set order.
	 */
	public static List<Tag> getTagsByUserId(String userId) {
		return new Select().from(Tag.class)
				.innerJoin(Tag_User_Relation.class).on("tags.tagId=tag_user_relations.tagId")
				.where("tag_user_relations.userId=?", userId)
				.execute();
	}
}
