/*
 * Response shape whose body carries a single string result.
 */
package me.obnolio.uuchat.model;

public class StringModel extends BaseModel {

	public static class StringResponse extends BaseResponse {
		public Body body;
	}

	public static class Body extends BaseModel {
		public String result;
	}
}
