/*
 * Reply whose body holds an ArrayList of Alias; getResults hands back that list itself, so caller
 * edits change it.
 */
package me.obnolio.uuchat.api.response;

import java.util.ArrayList;

import me.obnolio.uuchat.model.Alias;

public class AliasListResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private ArrayList<Alias> results;

        public ArrayList<Alias> getResults() {
            return results;
        }
    }
}
