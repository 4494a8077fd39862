/*
 * Reply whose body holds one boolean result, which reads false when never set.
 */
package me.obnolio.uuchat.api.response;

public class BooleanResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private boolean result;

        public boolean getResult() {
            return result;
        }
    }
}
