package me.obnolio.uuchat.util;

import java.util.ArrayList;
import java.util.List;

import me.obnolio.uuchat.model.Member;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.User;

/**
 * Helpers over sessions and their members: the two sides of a private chat, the rows of the
 * session list, and uid lists for requests.
 */
public class SessionUtils {

    private SessionUtils() {
    }

    /**
     * Index 0 holds the member whose uid is uid (the applicant), index 1 the first other member
     * (the target); either stays null when the list has no such member.
     */
    public static Member[] getApplyAndTarget(List<Member> members, String uid) {
        Member[] result = new Member[2];
        if (members == null) {
            return result;
        }
        for (Member member : members) {
            if (uid != null && uid.equals(member.getUid())) {
                if (result[0] == null) {
                    result[0] = member;
                }
            } else if (result[1] == null) {
                result[1] = member;
            }
        }
        return result;
    }

    /**
     * Rows of the session list, in the given order. A private chat with a real target is paired
     * with the next private chat with the same real target in which uid shows the other face
     * (real in one, anonymous in the other), so one row holds both; every other session is a row
     * of its own. The given list is left unchanged.
     */
    public static List<ArrayList<Session>> group(List<Session> sessions, String uid) {
        List<ArrayList<Session>> rows = new ArrayList<ArrayList<Session>>();
        if (sessions == null) {
            return rows;
        }
        // The sides of each session are read from the database once, up front.
        List<Session> rest = new ArrayList<Session>(sessions);
        List<Member[]> restSides = new ArrayList<Member[]>();
        for (Session session : rest) {
            restSides.add(getPrivateSides(session, uid));
        }
        while (!rest.isEmpty()) {
            Session session = rest.remove(0);
            Member[] sides = restSides.remove(0);
            ArrayList<Session> row = new ArrayList<Session>();
            row.add(session);
            if (sides != null && sides[1].isReal()) {
                for (int i = 0; i < rest.size(); i++) {
                    Member[] otherSides = restSides.get(i);
                    if (otherSides != null && otherSides[1].isReal()
                            && sides[1].getUid().equals(otherSides[1].getUid())
                            && sides[0].isReal() != otherSides[0].isReal()) {
                        row.add(rest.remove(i));
                        restSides.remove(i);
                        break;
                    }
                }
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * Comma-joined uids, e.g. "u1,u2"; empty for a null or empty list.
     */
    public static String convertToUids(List<User> users) {
        StringBuilder sb = new StringBuilder();
        if (users != null) {
            for (User user : users) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(user.getUid());
            }
        }
        return sb.toString();
    }

    /**
     * Applicant and target of a private chat between uid and one other member; null for other
     * sessions.
     */
    private static Member[] getPrivateSides(Session session, String uid) {
        if (session.getType() != Session.TYPE_NORMAL) {
            return null;
        }
        List<Member> members = session.getMembersFromDB();
        if (members == null || members.size() != 2) {
            return null;
        }
        Member[] sides = getApplyAndTarget(members, uid);
        return sides[0] == null || sides[1] == null || sides[1].getUid() == null ? null : sides;
    }
}
