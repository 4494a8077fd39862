/*
 * Stores one text label placed on a sticker in the labels table: its text, position, scale,
 * rotation, a vertical flip flag and the screen width recorded with it. stickerId links the label
 * to its Sticker row, and exists identifies a label by labelId.
 */
package me.obnolio.uuchat.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name = "labels")
public class Label extends Model implements IModel {

	private static final long serialVersionUID = 1L;
	
	@Column(index = true)
	private String labelId;
	
	// 屏幕宽度
	@Column
	private float screenWidth;

	@Column
	private boolean isYFliped;
	
	@Column
	private String text;
	
	@Column(index = true)
	private String stickerCommentId;
	
	/**
	 * An unset label keeps 0 here, and getSticker then looks up stickerId 0.
	 */
	@Column(index = true)
	private int stickerId;
	
	// 位置
	@Column
	private float x;
	
	@Column
	private float y;

	// 缩放倍率
	@Column
	private float scale;
	
	// 角度
	@Column
	private float rotation;
	
	public float getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(float screenWidth) {
		this.screenWidth = screenWidth;
	}

	public boolean getIsYFliped() {
		return isYFliped;
	}

	public void setIsYFliped(boolean isYFliped) {
		this.isYFliped = isYFliped;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getStickerCommentId() {
		return stickerCommentId;
	}

	public void setStickerCommentId(String stickerCommentId) {
		this.stickerCommentId = stickerCommentId;
	}

	public int getStickerId() {
		return stickerId;
	}

	public void setStickerId(int stickerId) {
		this.stickerId = stickerId;
	}
	
	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public Sticker getSticker() {
		// Returns the first Sticker row with the same stickerId, or null when none matches.
		Sticker sticker = new Select().from(Sticker.class)
				.where("stickerId=?", stickerId)
				.executeSingle();
		return sticker;
	}
	
	/**
	 * A null labelId is swapped for an empty string before binding, so the query always has a
	 * string to compare against.
	 */
	public boolean exists() {
		return new Select().from(getClass())
				.where("labelId=?", labelId==null?"":labelId)
				.exists();
	}
}
