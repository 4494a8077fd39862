/*
 * Reply carrying an ArrayList of Banner in its body; results stays null unless parsing set it.
 */
package me.obnolio.uuchat.api.response;

import java.util.ArrayList;

import me.obnolio.uuchat.model.Banner;

public class BannerListResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private ArrayList<Banner> results;

        public ArrayList<Banner> getResults() {
            return results;
        }
    }
}
