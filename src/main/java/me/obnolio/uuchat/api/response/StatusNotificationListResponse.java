/*
 * Reply whose body carries an ArrayList of StatusNotification under results; getResults returns
 * that list itself, so edits show through.
 */
package me.obnolio.uuchat.api.response;

import java.util.ArrayList;

import me.obnolio.uuchat.model.StatusNotification;

public class StatusNotificationListResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private ArrayList<StatusNotification> results;

        public ArrayList<StatusNotification> getResults() {
            return results;
        }
    }
}
