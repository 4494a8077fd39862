/*
 * Notification record read from JSON with Gson, either from a string or from the json column of a
 * cursor row. The response body holds either a page (results, hasNext, count) or one result.
 */
package me.obnolio.uuchat.model;

import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;

public class Notification extends BaseModel {
	public long time;
	public String fromUserAvatar;
	public String notificationId;
	public String commentContent;
	public int type;
	/**
	 * Because a no-arg constructor exists, Gson runs it and keeps this 1 when the JSON omits
	 * count.
	 */
	public int count = 1;
	public String statusId;
	public String statusContent;

	public Notification() {

	}

	public static Notification fromJson(String json) {
		return new Gson().fromJson(json, Notification.class);
	}

	/**
	 * Reads only the json column of the current row and ignores all other columns.
	 */
	public static Notification fromCursor(Cursor cursor) {
		int index = cursor.getColumnIndex("json");
		String json = cursor.getString(index);
		return fromJson(json);
	}

	public static class Body extends BaseModel {

		public ArrayList<Notification> results;
		public String hasNext;
		public Notification result;
		public int count;
	}

	public static class NotificationResponse extends BaseResponse {
		public Body body;
	}

}
