/*
 * Reply whose body carries an ArrayList of Space, the list form of SpaceResponse and
 * AgreeSpaceResponse.
 */
package me.obnolio.uuchat.api.response;

import java.util.ArrayList;

import me.obnolio.uuchat.model.Space;

public class SpaceListResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private ArrayList<Space> results;

        public ArrayList<Space> getResults() {
            return results;
        }
    }
}
