/*
 * Reply whose body carries an ArrayList of Favorites under results; getResults returns that list
 * itself, not a copy.
 */
package me.obnolio.uuchat.api.response;

import java.util.ArrayList;

import me.obnolio.uuchat.model.Favorites;

public class FavoritesListResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private ArrayList<Favorites> results;

        public ArrayList<Favorites> getResults() {
            return results;
        }
    }
}
