package me.obnolio.uuchat.service;

/**
 * Failure posted on the EventBus; receivers tell requests apart by requestId or by extendedId,
 * as with SuccessEvent, and read the server's or the client's code and message.
 */
public class ErrorEvent {

    /**
     * Codes the service itself reports, beside the network and server codes of
     * api.resource.Error.
     */
    public enum Error {
        /** 没有处理该请求的处理器 */
        PROCESSOR_ERROR(8192, "无法处理该请求");

        private int code;

        private String msg;

        private Error(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int code() {
            return this.code;
        }

        public String msg() {
            return this.msg;
        }
    }

    private long requestId;
    private String extendedId;
    private int code;
    private String msg;

    public ErrorEvent(long requestId, String extendedId, int code, String msg) {
        this.requestId = requestId;
        this.extendedId = extendedId;
        this.code = code;
        this.msg = msg;
    }

    public long getRequestId() {
        return requestId;
    }

    public String getExtendedId() {
        return extendedId;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "ErrorEvent [requestId=" + requestId + ", extendedId="
                + extendedId + ", code=" + code + ", msg=" + msg + "]";
    }

}
