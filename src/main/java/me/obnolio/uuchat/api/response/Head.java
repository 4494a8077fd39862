/*
 * Status part of every reply: an int retCode and a retMessage, readable but with no setters.
 */
package me.obnolio.uuchat.api.response;

public class Head {
    private int retCode;
    private String retMessage;

    public int getRetCode() {
        return retCode;
    }

    public String getRetMessage() {
        return retMessage;
    }
}
