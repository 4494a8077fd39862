/*
 * Reply whose body holds results as a List of Card, not the ArrayList the other list replies use.
 */
package me.obnolio.uuchat.api.response;

import java.util.List;

import me.obnolio.uuchat.model.Card;

public class CardResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private List<Card> results;

        public List<Card> getResults() {
            return results;
        }
    }
}
