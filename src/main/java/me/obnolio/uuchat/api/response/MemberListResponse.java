/*
 * Reply whose body lists Member items along with pageNum, an int that reads 0 when not set; it is
 * the only list reply here with a page field.
 */
package me.obnolio.uuchat.api.response;

import java.util.ArrayList;

import me.obnolio.uuchat.model.Member;

public class MemberListResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private int pageNum;
        private ArrayList<Member> results;

        public int getPageNum() {
            return pageNum;
        }

        public ArrayList<Member> getResults() {
            return results;
        }
    }
}
