/*
 * Reply whose body lists StickerComment objects; StickerCommentResponse is the matching
 * single-item form using result.
 */
package me.obnolio.uuchat.api.response;

import java.util.ArrayList;

import me.obnolio.uuchat.model.StickerComment;

public class StickerCommentListResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private ArrayList<StickerComment> results;

        public ArrayList<StickerComment> getResults() {
            return results;
        }
    }
}
