/*
 * Reply whose body wraps one Status as result; it is null until parsing sets it.
 */
package me.obnolio.uuchat.api.response;

import me.obnolio.uuchat.model.Status;

public class StatusResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private Status result;

        public Status getResult() {
            return result;
        }
    }
}
