/*
 * Status entry holding an id and an image, parsed from JSON with Gson. Its response body holds
 * either a page of results with hasNext and count, or one result.
 */
package me.obnolio.uuchat.model;

import com.google.gson.Gson;

import java.util.ArrayList;

public class StatusModel extends BaseModel {

	public String modelId;
	public String image;

	public StatusModel() {

	}

	public static StatusModel fromJson(String json) {
		return new Gson().fromJson(json, StatusModel.class);
	}

	public static class Body extends BaseModel {

		public ArrayList<StatusModel> results;
		public String hasNext;
		public StatusModel result;
		public int count;
	}

	public static class StatusModelResponse extends BaseResponse {
		public Body body;
	}
}
