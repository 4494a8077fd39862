package me.obnolio.uuchat.model;

/**
 * A picture (贴图) bundled with the app: its name and drawable resource id.
 */
public class Chartlet implements IModel {

	private static final long serialVersionUID = 1L;

	private String name;
	private int image;

	public Chartlet(String name, int image) {
		this.name = name;
		this.image = image;
	}

	public String getName() {
		return name;
	}

	/**
	 * The drawable resource id; 0 when there is none.
	 */
	public int getImage() {
		return image;
	}
}
