/*
 * Reply for createUser and login: BaseResponse's head plus a body with a token and an Account;
 * getBody is null when nothing filled it.
 */
package me.obnolio.uuchat.api.response;

import me.obnolio.uuchat.model.Account;

public class AccountResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private String token;
        private Account result;

        public String getToken() {
            return token;
        }

        public Account getResult() {
            return result;
        }
    }
}
