/*
 * Reply whose body holds a single long result, which reads 0 if never set.
 */
package me.obnolio.uuchat.api.response;

public class LongResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private long result;

        public long getResult() {
            return result;
        }
    }
}
