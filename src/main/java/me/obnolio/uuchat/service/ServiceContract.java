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
}
