/*
 * ActiveAndroid row in the favorites table recording that a user favorited a resource, keyed by
 * the indexed favoriteId. A cancelled favorite is marked by isActive false, so getFavoriteStatuses
 * filters on it. Only resource type 1, a status, is resolved: getStatus and the static queries
 * match resourceId against statusId in the statuses table.
 */
package me.obnolio.uuchat.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import java.util.List;

@Table(name = "favorites")
public class Favorites extends Model implements IModel {

	private static final long serialVersionUID = 1L;
	public static final int FAVORITE_RESOURCE_TYPE_STATUS = 1;
	/**
	 * 收藏ID
	 */
	@Column(index = true)
	private String favoriteId;
	/**
	 * 用户ID
	 */
	@Column
	private String uid;
	/**
	 * 创建时间(收藏时间)
	 */
	@Column
	private long createdAt;
	/**
	 * 更新时间（取消收藏或者恢复时间）
	 */
	@Column
	private long updatedAt;
	/**
	 * 状态或者聚会ID
	 */
	@Column
	private String resourceId;
	/**
	 * 是否有效（是否已取消收藏）
	 */
	@Column
	private boolean isActive;
	/**
	 * 收藏的资源类型(1:表示动态)
	 */
	@Column
	private int resourceType;

	private Status statusInfo;

	public String getFavoriteId() {
		return favoriteId;
	}

	public void setFavoriteId(String favoriteId) {
		this.favoriteId = favoriteId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public long getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(long updatedAt) {
		this.updatedAt = updatedAt;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public Status getStatusInfo() {
		return statusInfo;
	}

	public void setStatusInfo(Status statusInfo) {
		this.statusInfo = statusInfo;
	}

	/**
	 * 取得此收藏记录关联的动态信息，资源类型不是动态时返回null
	 * 
	 * @return
	 */
	public Status getStatus() {
		// Null is returned when resourceId is null, when the type is not a status, or when no
		// status row matches.
		Status status = null;
		if (resourceId != null) {
			if (FAVORITE_RESOURCE_TYPE_STATUS == resourceType) {
				status = new Select().from(Status.class)
						.where("statusId=?", resourceId).executeSingle();
			}
		}
		return status;
	}
	
	public boolean exists() {
		return new Select().from(getClass()).where("favoriteId=?", favoriteId).exists();
	}
	
	public void update(String key, Object... obj) {
		// key is a SET clause with ? placeholders filled from obj, applied to every row with this
		// favoriteId.
		new Update(getClass()).set(key, obj).where("favoriteId=?", favoriteId).execute();
	}
	
	public static List<Status> getFavoriteStatuses(int limit) {
		// Only active favorites are included. Newest favorite comes
		// first, and at most limit rows are returned.
		return new Select().from(Status.class).innerJoin(Favorites.class)
				.on("statuses.statusId=favorites.resourceId")
				.where("favorites.resourceType=? and favorites.isActive=?", FAVORITE_RESOURCE_TYPE_STATUS, true)
				.orderBy("favorites.createdAt desc").limit(limit).execute();
	}

	/**
	 * Matches regardless of isActive, so a cancelled favorite can be returned; when several rows
	 * share the status, only the first found comes back.
	 */
	public static Favorites getFavoriteByStatuses(String statusId) {
		return (Favorites) new Select().from(Favorites.class)
				.where("resourceType=? and resourceId=?", FAVORITE_RESOURCE_TYPE_STATUS, statusId).executeSingle();
	}
}
