/*
 * Reply whose body holds an ArrayList of plain String values under results, returned as held.
 */
package me.obnolio.uuchat.api.response;

import java.util.ArrayList;

public class StringsResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private ArrayList<String> results;

        public ArrayList<String> getResults() {
            return results;
        }
    }
}
