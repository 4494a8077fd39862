/*
 * Holds one image folder's path, display name, first image path and image count. The name is
 * derived only in setFloderPath.
 */
package me.obnolio.uuchat.image.selector;

public class ImageFloder {

	private String floderName;

	private String floderPath;

	private String firstImagePath;

	private int imageSize;

	public String getFloderName() {
		return floderName;
	}

	public String getFloderPath() {
		return floderPath;
	}

	public void setFloderPath(String floderPath) {
		this.floderPath = floderPath;
		int index = floderPath.lastIndexOf("/");
		// The substring starts at the last slash, so the name keeps it. For example,
		// "/sdcard/DCIM" gives "/DCIM", and a path with no slash gives index -1 and the whole
		// path.
		this.floderName = floderPath.substring(index);
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public int getImageSize() {
		return imageSize;
	}

	public void setImageSize(int imageSize) {
		this.imageSize = imageSize;
	}
}
