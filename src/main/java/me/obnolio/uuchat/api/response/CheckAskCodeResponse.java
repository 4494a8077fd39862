package me.obnolio.uuchat.api.response;

/**
 * Reply to an ask-code check: the result is the phone number the code was issued for, as the
 * AskCode body carries it.
 */
public class CheckAskCodeResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {

        private String result;

        public String getResult() {
            return result;
        }
    }
}
