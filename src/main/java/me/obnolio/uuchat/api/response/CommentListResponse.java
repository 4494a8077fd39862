/*
 * Reply whose body lists Comment objects; CommentResponse is the single-item counterpart with
 * result instead of results.
 */
package me.obnolio.uuchat.api.response;

import java.util.ArrayList;

import me.obnolio.uuchat.model.Comment;

public class CommentListResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private ArrayList<Comment> results;

        public ArrayList<Comment> getResults() {
            return results;
        }
    }
}
