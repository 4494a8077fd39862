/*
 * Response shape whose body carries a single long time value.
 */
package me.obnolio.uuchat.model;

public class Time extends BaseModel {

	public static class TimeResponse extends BaseResponse {

		public Body body;
	}

	public static class Body extends BaseModel {
		public long time;
	}

}
