/*
 * Plain JUnit test of how NoticeUtil.divide merges and orders notifications, which n builds from
 * an id, a status, a type and a time.
 */
package me.obnolio.uuchat.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import me.obnolio.uuchat.model.Notification;

import org.junit.Test;

public class NoticeUtilTest {

    private static Notification n(String id, String statusId, int type, long time) {
        Notification n = new Notification();
        n.notificationId = id;
        n.statusId = statusId;
        n.type = type;
        n.time = time;
        return n;
    }

    @Test
    public void likesOfOneStatusMergeAndNewestComesFirst() {
        // Ids 1 and 2, both type 4 on s1, merge into one entry that keeps id 1, takes the newer
        // time 300 and has count 2. The type 6 pair on s2 stays apart, and id 5 of type 9 is
        // absent, which leaves 3 entries ordered by time 300, 200, 50.
        List<Notification> out = NoticeUtil.divide(Arrays.asList(
                n("1", "s1", 4, 100), n("2", "s1", 4, 300), n("3", "s2", 6, 200),
                n("4", "s2", 6, 50), n("5", "s1", 9, 400)));
        assertEquals(3, out.size());
        assertEquals("1", out.get(0).notificationId);
        assertEquals(300, out.get(0).time);
        assertEquals(2, out.get(0).count);
        assertEquals("3", out.get(1).notificationId);
        assertEquals("4", out.get(2).notificationId);
    }
}
