/*
 * Reply whose body wraps one Space as result; fields have no setters and are filled only by
 * parsing.
 */
package me.obnolio.uuchat.api.response;

import me.obnolio.uuchat.model.Space;

public class AgreeSpaceResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private Space result;

        public Space getResult() {
            return result;
        }
    }
}
