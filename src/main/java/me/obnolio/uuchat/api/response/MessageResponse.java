/*
 * Reply whose body wraps one Message as result; getBody is null when the body was never filled.
 */
package me.obnolio.uuchat.api.response;

import me.obnolio.uuchat.model.Message;

public class MessageResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private Message result;

        public Message getResult() {
            return result;
        }
    }
}
