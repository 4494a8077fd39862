/*
 * Reply whose body wraps one Member as result, the single-item form of MemberListResponse.
 */
package me.obnolio.uuchat.api.response;

import me.obnolio.uuchat.model.Member;

public class MemberResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private Member result;

        public Member getResult() {
            return result;
        }
    }
}
