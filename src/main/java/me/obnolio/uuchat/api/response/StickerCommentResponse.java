/*
 * Reply whose body wraps one StickerComment as result, beside the Head inherited from
 * BaseResponse.
 */
package me.obnolio.uuchat.api.response;

import me.obnolio.uuchat.model.StickerComment;

public class StickerCommentResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private StickerComment result;

        public StickerComment getResult() {
            return result;
        }
    }
}
