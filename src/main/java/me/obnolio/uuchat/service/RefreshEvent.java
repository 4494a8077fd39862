package me.obnolio.uuchat.service;

/**
 * Posted on the EventBus after a local change that other screens must show: tag is the ordinal
 * of the RequestKey that made the change, id the status, space, session or party it touched.
 */
public class RefreshEvent {
    private int tag;
    private String id;

    public RefreshEvent(int tag, String id) {
        this.tag = tag;
        this.id = id;
    }

    public int getTag() {
        return tag;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "RefreshEvent [tag=" + tag + ", id=" + id + "]";
    }

}
