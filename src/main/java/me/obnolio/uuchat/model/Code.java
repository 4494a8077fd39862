/*
 * Response shape whose body carries a single code string.
 */
package me.obnolio.uuchat.model;

public class Code extends BaseModel {

	public static class CodeResponse extends BaseResponse {
		public Body body;
	}

	public static class Body extends BaseModel {
		public String code;
	}

}
