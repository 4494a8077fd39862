/*
 * Shared reply envelope; each response type here extends it to get the status Head.
 */
package me.obnolio.uuchat.api.response;

public class BaseResponse {

    private Head head;

    public Head getHead() {
        return head;
    }
}
