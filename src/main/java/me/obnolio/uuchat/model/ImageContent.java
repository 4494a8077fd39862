/*
 * Holds one image message payload: full image, thumbnail and ratio, built directly or filled by
 * Gson from a message's JSON content.
 */
package me.obnolio.uuchat.model;

public class ImageContent extends Content {

	private String image;
	/**
	 * Gson fills fields by name, so the JSON key is thumbnailImage even though the getter is
	 * getThumbnail.
	 */
	private String thumbnailImage;
	private float ratio;
	
	public ImageContent(String image, String thumbnail, float ratio) {
		super();
		this.image = image;
		this.thumbnailImage = thumbnail;
		this.ratio = ratio;
	}
	
	public String getImage() {
		return image;
	}

	public String getThumbnail() {
		return thumbnailImage;
	}

	public float getRatio() {
		return ratio;
	}

	@Override
	public String toString() {
		return "ImageContent [image=" + image + ", thumbnail=" + thumbnailImage
				+ ", ratio=" + ratio + "]";
	}
	
}
