/*
 * Reply used by checkVersion: a body wrapping one Version as result, beside the inherited Head.
 */
package me.obnolio.uuchat.api.response;

import me.obnolio.uuchat.model.Version;

public class VersionResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private Version result;

        public Version getResult() {
            return result;
        }
    }
}
