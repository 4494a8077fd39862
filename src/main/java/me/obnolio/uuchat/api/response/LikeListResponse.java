/*
 * Reply whose body holds an ArrayList of Like; LikeResponse is the single-item form with result.
 */
package me.obnolio.uuchat.api.response;

import java.util.ArrayList;

import me.obnolio.uuchat.model.Like;

public class LikeListResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private ArrayList<Like> results;

        public ArrayList<Like> getResults() {
            return results;
        }
    }
}
