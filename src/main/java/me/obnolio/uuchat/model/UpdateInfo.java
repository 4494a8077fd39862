/*
 * Update description, including version, size, download link and a forced flag kept as a string,
 * wrapped in a response whose body holds one result.
 */
package me.obnolio.uuchat.model;

public class UpdateInfo extends BaseModel {
	public String versionName;
	public int versionCode;
	public String description;
	public String isForced;
	public long fileSize;
	public String downloadUrl;

	public static class UpdateInfoResponse extends BaseResponse {
		public Body body;
	}

	public static class Body extends BaseModel {
		public UpdateInfo result;
	}
}
