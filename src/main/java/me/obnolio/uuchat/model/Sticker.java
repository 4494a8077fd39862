package me.obnolio.uuchat.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * A sticker of a sticker set (type): its frames (images) and, for stickers that hold a text, the
 * text box within the picture (tx, ty, tw, th). The frames come from the server as images and are
 * stored as JSON text in images_, which setImages_ fills before saving.
 */
@Table(name = "stickers")
public class Sticker extends Model implements IModel {

	private static final long serialVersionUID = 1L;

	@Column(index = true)
	private int stickerId;

	@Column
	private String name;

	/** 表情包 */
	@Column(index = true)
	private int type;

	@Column
	private int stickerType;

	@Column
	private boolean isActive;

	@Column
	private float tx;

	@Column
	private float ty;

	@Column
	private float tw;

	@Column
	private float th;

	@Column
	private String images_;

	private ArrayList<String> images;

	public int getStickerId() {
		return stickerId;
	}

	public String getName() {
		return name;
	}

	public int getStickerType() {
		return stickerType;
	}

	public float getTx() {
		return tx;
	}

	public float getTy() {
		return ty;
	}

	public float getTw() {
		return tw;
	}

	public float getTh() {
		return th;
	}

	/**
	 * The frames as the server sent them; null for a sticker read from the database.
	 */
	public ArrayList<String> getImages() {
		return images;
	}

	/**
	 * The stored frames; null when none were stored.
	 */
	public ArrayList<String> getImages_() {
		if (images_ == null) {
			return null;
		}
		return new Gson().fromJson(images_, new TypeToken<ArrayList<String>>() {}.getType());
	}

	public void setImages_(ArrayList<String> images) {
		this.images_ = images == null ? null : new Gson().toJson(images);
	}

	public boolean exists() {
		return new Select().from(Sticker.class)
				.where("stickerId=?", stickerId)
				.exists();
	}
}
