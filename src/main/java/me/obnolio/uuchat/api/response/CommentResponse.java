/*
 * Reply whose body wraps one Comment as result; getBody returns null until parsing fills it.
 */
package me.obnolio.uuchat.api.response;

import me.obnolio.uuchat.model.Comment;

public class CommentResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private Comment result;

        public Comment getResult() {
            return result;
        }
    }
}
