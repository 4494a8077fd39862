/*
 * Reply whose body carries an ArrayList of Participant under results; the list is handed back as
 * held.
 */
package me.obnolio.uuchat.api.response;

import java.util.ArrayList;

import me.obnolio.uuchat.model.Participant;

public class ParticipantListResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private ArrayList<Participant> results;

        public ArrayList<Participant> getResults() {
            return results;
        }
    }
}
