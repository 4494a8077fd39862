/*
 * Reply whose body wraps one GroupParty as result, next to the head inherited from BaseResponse.
 */
package me.obnolio.uuchat.api.response;

import me.obnolio.uuchat.model.GroupParty;

public class GroupPartyResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private GroupParty result;

        public GroupParty getResult() {
            return result;
        }
    }
}
