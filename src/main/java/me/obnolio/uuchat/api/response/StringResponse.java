/*
 * Reply whose body holds one String result, null when the reply did not set it.
 */
package me.obnolio.uuchat.api.response;

public class StringResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private String result;

        public String getResult() {
            return result;
        }
    }
}
