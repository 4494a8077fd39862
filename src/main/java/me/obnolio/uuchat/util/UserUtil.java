/*
 * Finds the first user in the list whose userId matches, returning null when none does.
 */
package me.obnolio.uuchat.util;

import java.util.List;

import me.obnolio.uuchat.model.User;

public class UserUtil {
    private UserUtil() {
    }

    public static User findById(List<User> users, int userId) {
        for (User user : users) {
            if (user.userId == userId) {
                return user;
            }
        }
        return null;
    }
    
}
