/*
 * Reply whose body wraps one Sticker as result; getBody is null when nothing filled it.
 */
package me.obnolio.uuchat.api.response;

import me.obnolio.uuchat.model.Sticker;

public class StickerResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private Sticker result;

        public Sticker getResult() {
            return result;
        }
    }
}
