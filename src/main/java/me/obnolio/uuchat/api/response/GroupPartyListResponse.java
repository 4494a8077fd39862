/*
 * Reply whose body lists GroupParty items under results; GroupPartyResponse is the matching
 * single-item shape.
 */
package me.obnolio.uuchat.api.response;

import java.util.ArrayList;

import me.obnolio.uuchat.model.GroupParty;

public class GroupPartyListResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private ArrayList<GroupParty> results;

        public ArrayList<GroupParty> getResults() {
            return results;
        }
    }
}
