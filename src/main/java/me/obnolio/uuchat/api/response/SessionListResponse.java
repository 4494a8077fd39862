/*
 * Reply whose body lists Session objects; SessionResponse is the one-item shape using result.
 */
package me.obnolio.uuchat.api.response;

import java.util.ArrayList;

import me.obnolio.uuchat.model.Session;

public class SessionListResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private ArrayList<Session> results;

        public ArrayList<Session> getResults() {
            return results;
        }
    }
}
