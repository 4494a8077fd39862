/*
 * Posts a status as a single user, likes it and comments on it through the service helper. After
 * each answer it checks the stored status row, the Like row and the Comment row. Counts are read
 * from the stored status, so the like and comment steps must update the status as well as store
 * their own row.
 */
package me.obnolio.uuchat.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.activeandroid.query.Select;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.obnolio.uuchat.model.Comment;
import me.obnolio.uuchat.model.Like;
import me.obnolio.uuchat.model.Status;

/**
 * A status, a like and a comment, each stored locally as the server answers them.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusChainTest {

    private Chain mChain;

    @Before
    public void setUp() throws Exception {
        mChain = new Chain();
    }

    @After
    public void tearDown() {
        mChain.close();
    }

    @Test
    public void postedStatusCountsItsLikeAndComment() throws Exception {
        Chain.Login me = mChain.join("阿花");

        Status posted = mChain.ok(mChain.helper.createStatus(
                mChain.withToken("type", Status.TYPE_REALNAME, "content", "今天天气好")));
        String statusId = posted.getStatusId();
        Status stored = Status.getStatus(statusId);
        assertEquals("今天天气好", stored.getContent());
        // The stored status is marked POST_SUCCESS once the server answers.
        assertEquals(Status.POST_SUCCESS, stored.getState());

        Status liked = mChain.ok(mChain.helper.likeStatus(mChain.withToken("statusId", statusId)));
        // The like count must be 1 in the returned status and in the stored one.
        assertEquals(1, liked.getLikedNum());
        assertTrue(Status.getStatus(statusId).isLiked());
        assertEquals(1, Status.getStatus(statusId).getLikedNum());
        // There is one Like row for the status, holding the poster's own uid.
        List<Like> likes = new Select().from(Like.class).where("statusId=?", statusId).execute();
        assertEquals(1, likes.size());
        assertEquals(me.uid(), likes.get(0).getUid());

        Comment comment = mChain.ok(mChain.helper.createComment(
                mChain.withToken("statusId", statusId, "content", "沙发")));
        assertEquals("沙发", comment.getContent());
        // The comment answer is a Comment, yet the stored status's comment count must also have
        // risen to 1.
        assertEquals(1, Status.getStatus(statusId).getCommentNum());
        List<Comment> comments = new Select().from(Comment.class).where("statusId=?", statusId).execute();
        assertEquals(1, comments.size());
        assertEquals(comment.getCommentId(), comments.get(0).getCommentId());
    }
}
