/*
 * Reply used by getUser and updateUser: a body holding a User as result plus a token, like
 * AccountResponse.
 */
package me.obnolio.uuchat.api.response;

import me.obnolio.uuchat.model.User;

public class UserResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private String token;
        private User result;

        public String getToken() {
            return token;
        }

        public User getResult() {
            return result;
        }
    }
}
