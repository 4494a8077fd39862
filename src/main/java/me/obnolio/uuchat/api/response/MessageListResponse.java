/*
 * Reply whose body carries an ArrayList of Message; getResults returns the held list, not a copy.
 */
package me.obnolio.uuchat.api.response;

import java.util.ArrayList;

import me.obnolio.uuchat.model.Message;

public class MessageListResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private ArrayList<Message> results;

        public ArrayList<Message> getResults() {
            return results;
        }
    }
}
