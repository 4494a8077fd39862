/*
 * Reply whose body wraps a single Like as result, null until parsing sets it.
 */
package me.obnolio.uuchat.api.response;

import me.obnolio.uuchat.model.Like;

public class LikeResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private Like result;

        public Like getResult() {
            return result;
        }
    }
}
