/*
 * Reply whose body lists Tag objects under results; getResults returns the list itself, not a
 * copy.
 */
package me.obnolio.uuchat.api.response;

import java.util.ArrayList;

import me.obnolio.uuchat.model.Tag;

public class TagListResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private ArrayList<Tag> results;

        public ArrayList<Tag> getResults() {
            return results;
        }
    }
}
