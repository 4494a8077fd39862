/*
 * Reply whose body wraps one Sharing as result; like the others, it has getters only and no
 * setters.
 */
package me.obnolio.uuchat.api.response;

import me.obnolio.uuchat.model.Sharing;

public class SharingResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private Sharing result;

        public Sharing getResult() {
            return result;
        }
    }
}
