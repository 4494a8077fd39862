/*
 * Serializable base whose toJson writes the runtime subclass's fields with Gson.
 */
package me.obnolio.uuchat.model;

import com.google.gson.Gson;

import java.io.Serializable;

public class BaseModel implements Serializable {
	public String toJson() {
		return new Gson().toJson(this);
	}
}
