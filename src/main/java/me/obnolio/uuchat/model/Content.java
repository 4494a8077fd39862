/*
 * Base for message content; toJson uses the runtime class, so subclass fields are serialized too.
 */
package me.obnolio.uuchat.model;

import com.google.gson.Gson;

public class Content implements IModel {

	public String toJson() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
