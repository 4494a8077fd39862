/*
 * Reply used by getUserList, getHotUserList and searchUser: a body with an ArrayList of User under
 * results.
 */
package me.obnolio.uuchat.api.response;

import java.util.ArrayList;

import me.obnolio.uuchat.model.User;

public class UserListResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private ArrayList<User> results;

        public ArrayList<User> getResults() {
            return results;
        }
    }
}
