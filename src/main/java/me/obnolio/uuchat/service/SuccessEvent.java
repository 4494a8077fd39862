/*
 * Immutable result posted on the EventBus when a request succeeds. It carries the request id, the
 * tag sent as EXTRA_EXTENDED_ID and the result object, so subscribers can match it to their own
 * request.
 */
package me.obnolio.uuchat.service;

public class SuccessEvent {
    private long requestId;
    private String extendedId;
    private Object obj;

    public SuccessEvent(String extendedId, Object obj) {
        // -1 marks an event that is not tied to a request id.
        this(-1, extendedId, obj);
    }

    public SuccessEvent(long requestId, String extendedId, Object obj) {
        this.requestId = requestId;
        this.extendedId = extendedId;
        this.obj = obj;
    }

    public long getRequestId() {
        return requestId;
    }

    public String getExtendedId() {
        return extendedId;
    }

    public Object getObj() {
        return obj;
    }

    @Override
    public String toString() {
        return "SuccessEvent [requestId=" + requestId + ", extendedId="
                + extendedId + ", obj=" + obj + "]";
    }

}
