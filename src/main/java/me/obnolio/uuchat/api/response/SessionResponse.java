/*
 * Reply whose body wraps one Session as result, beside the inherited Head with retCode.
 */
package me.obnolio.uuchat.api.response;

import me.obnolio.uuchat.model.Session;

public class SessionResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private Session result;

        public Session getResult() {
            return result;
        }
    }
}
