package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import me.obnolio.uuchat.Host;
import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Comment;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.service.Chain;

/**
 * The tree hole, the 树洞 tab of MainActivity's 发现: someone's anonymous post is listed; the
 * account posts one of its own from the main screen's pop menu (blank words can't be posted), and
 * opens the other one to comment on it.
 */
@RunWith(RobolectricTestRunner.class)
// A tall screen keeps a sent comment in view: the comment list's smooth scroll to it then has
// nothing to do (under Robolectric its frames never move a scroll on).
@Config(qualifiers = "h2000dp")
public class TreeHoleFragmentTest {

    @Test
    public void postsAnonymouslyAndCommentsOnAnotherPost() throws Exception {
        RealStatusFragmentTest.freshBus();
        Chain chain = new Chain();
        try {
            chain.join("乙");
            Status secret = chain.ok(chain.helper.createStatus(
                    chain.withToken("type", Status.TYPE_ANONYMOUS, "content", "没人知道的心事")));
            chain.join("甲");

            final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShadowActivity shadow = Shadows.shadowOf(main);
            ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
            ShadowLooper.idleMainLooper();
            main.getActionBar().getTabAt(3).select();
            ShadowLooper.idleMainLooper();
            final ListView list = (ListView) main.findViewById(R.id.status_list);
            assertTrue(Host.await(() -> position(list.getAdapter(), "没人知道的心事") >= 0, 10000));

            // publish from the pop menu
            main.findViewById(R.id.new_tree_hole).performClick();
            NewTreeHoleActivity post = Robolectric.buildActivity(NewTreeHoleActivity.class,
                    RealStatusFragmentTest.next(shadow, NewTreeHoleActivity.class)).setup().get();
            EditText words = (EditText) post.findViewById(R.id.words_edt);
            // blank words leave the issue item off
            words.setText("   ");
            ShadowLooper.idleMainLooper();
            assertFalse(issueItem(post).isEnabled());
            words.setText("我也有个秘密");
            ShadowLooper.idleMainLooper();
            assertTrue(issueItem(post).isEnabled());
            Shadows.shadowOf(post).clickMenuItem(R.id.issue_item);
            assertTrue(Host.await(() -> post.isFinishing(), 10000));
            assertTrue(Host.await(() -> position(list.getAdapter(), "我也有个秘密") >= 0, 10000));
            Status mine = (Status) list.getAdapter().getItem(position(list.getAdapter(), "我也有个秘密"));
            assertEquals(Status.TYPE_ANONYMOUS, mine.getType());
            // its row menu offers the one thing it does: delete
            list.getAdapter().getView(position(list.getAdapter(), "我也有个秘密"), null, list)
                    .findViewById(R.id.more_img).performClick();
            Menu rowMenu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
            assertEquals(1, rowMenu.size());
            assertEquals(R.id.remove_item, rowMenu.getItem(0).getItemId());

            // open the other post and comment on it
            int position = position(list.getAdapter(), "没人知道的心事");
            list.getAdapter().getView(position, null, list).findViewById(R.id.words_txt).performClick();
            Intent opened = RealStatusFragmentTest.next(shadow, TreeHoleDetailActivity.class);
            assertEquals(secret.getStatusId(), opened.getStringExtra("statusId"));
            TreeHoleDetailActivity detail = Robolectric.buildActivity(TreeHoleDetailActivity.class, opened)
                    .setup().get();
            ((EditText) detail.findViewById(R.id.comment_edt)).setText("抱抱你");
            detail.findViewById(R.id.comment_btn).performClick();
            final ListView comments = (ListView) detail.findViewById(R.id.comment_list);
            assertTrue(Host.await(() -> {
                for (int i = 0; i < comments.getAdapter().getCount(); i++) {
                    Object item = comments.getAdapter().getItem(i);
                    if (item instanceof Comment && "抱抱你".equals(((Comment) item).getContent())) {
                        return true;
                    }
                }
                return false;
            }, 10000));
            List<Comment> onServer = chain.ok(chain.helper.getCommentList(
                    chain.withToken("statusId", secret.getStatusId(), "startTime", 0L, "pageSize", 20)));
            assertEquals(1, onServer.size());
            assertEquals("抱抱你", onServer.get(0).getContent());
        } finally {
            chain.close();
            RealStatusFragmentTest.freshBus();
        }
    }

    /** The issue item as the action bar shows it: the menu made and prepared anew. */
    private static MenuItem issueItem(NewTreeHoleActivity post) {
        Menu menu = new RoboMenu(post);
        post.onCreateOptionsMenu(menu);
        post.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.issue_item);
    }

    private static int position(ListAdapter adapter, String content) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Status && content.equals(((Status) item).getContent())) {
                return i;
            }
        }
        return -1;
    }
}
