package me.obnolio.uuchat.model;

/**
 * What the server gives for sharing a resource: the title, text, picture and link of the share.
 */
public class Sharing implements IModel {

	private static final long serialVersionUID = 1L;

	private String title;
	private String desc;
	private String imgUrl;
	private String shareUrl;

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}
}
