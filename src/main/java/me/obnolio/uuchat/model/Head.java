/*
 * Shared response header holding a numeric return code and a message.
 */
package me.obnolio.uuchat.model;

import java.io.Serializable;

public class Head implements Serializable {
	public int retCode;
	public String retMessage;
}
