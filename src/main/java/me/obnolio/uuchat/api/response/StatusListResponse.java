/*
 * Reply whose body lists Status objects under results; StatusResponse is the single-item form.
 */
package me.obnolio.uuchat.api.response;

import java.util.ArrayList;

import me.obnolio.uuchat.model.Status;

public class StatusListResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private ArrayList<Status> results;

        public ArrayList<Status> getResults() {
            return results;
        }
    }
}
