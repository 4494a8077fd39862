/*
 * Response shape whose body carries a single phone string.
 */
package me.obnolio.uuchat.model;

public class AskCode extends BaseModel {

	public static class AskCodeResponse extends BaseResponse {
		public Body body;
	}

	public static class Body extends BaseModel {
		public String phone;
	}

}
