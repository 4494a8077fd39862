package me.obnolio.uuchat.service;

/**
 * Intent extra keys shared by callers and CoreService; note EXTRA_REQUEST_KEY uses the string
 * "EXTRA_REQUEST_CODE".
 */
public interface ServiceContract {
    String EXTRA_EXTENDED_ID = "EXTRA_EXTENDED_ID";
    String EXTRA_REQUEST_KEY = "EXTRA_REQUEST_CODE";
    String EXTRA_REQUEST_ID = "EXTRA_REQUEST_ID";
    String EXTRA_REQUEST_PARAMS = "EXTRA_REQUEST_PARAMS";

    /**
     * Result code DispatchTaskService sends itself when it cannot run a request; the same value as
     * the processors' ResourceProcessorCallback.ResultCode.ERROR, so receivers treat both alike.
     */
    enum ResultCode {
        ERROR(-20000);

        public int mValue;

        ResultCode(int value) {
            mValue = value;
        }
    }
}
