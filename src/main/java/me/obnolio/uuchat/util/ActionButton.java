/*
 * Plain serializable holder for a button's id, color, click count and description, all public
 * fields set directly or through the full constructor.
 */
package me.obnolio.uuchat.util;

import java.io.Serializable;

public class ActionButton implements Serializable {

	public int id;
	public int color;
	public int clicks;
	public String desc;

	public ActionButton() {
	}

	public ActionButton(int id, int color, int clicks, String desc) {
		this.id = id;
		this.color = color;
		this.clicks = clicks;
		this.desc = desc;
	}

}
