/*
 * Reply whose body carries an ArrayList of Sticker under results, the list form of
 * StickerResponse.
 */
package me.obnolio.uuchat.api.response;

import java.util.ArrayList;

import me.obnolio.uuchat.model.Sticker;

public class StickerListResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private ArrayList<Sticker> results;

        public ArrayList<Sticker> getResults() {
            return results;
        }
    }
}
