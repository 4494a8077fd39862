/*
 * Covers the find-friend flow in two steps. First the find button fills and shows a constellation.
 * Then a birthday falling under that sign is given to a second account, and tapping the
 * constellation image opens the tag screen for that sign. The tag grid must then show exactly that
 * account's two tags, in the order they were set. A fresh Chain is made before each test and
 * closed after it.
 */
package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import me.obnolio.uuchat.Host;
import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Tag;
import me.obnolio.uuchat.service.Chain;

/**
 * The lucky star (older request path through DispatchTaskService): the find button shows a
 * constellation, and its image opens the tag screen, which lists the tags of a user born under it.
 */
@RunWith(RobolectricTestRunner.class)
public class FindFriendActivityTest {

    /** The sign each month's 5th day falls under, January first. */
    private static final List<String> SIGNS = Arrays.asList("摩羯座", "水瓶座", "双鱼座", "白羊座",
            "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座");

    /**
     * Shared by setUp, the test and tearDown; each test gets its own instance.
     */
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
    public void luckyStarThenTagsOfThatConstellation() throws Exception {
        // bob picks two tags; his birthday follows once the lucky star is known
        Chain.Login bob = mChain.join("乙");
        // The first two tags the server lists are the ones bob sets, joined by a comma as the
        // tagIds value.
        List<Tag> tags = mChain.ok(mChain.helper.getTagsList(mChain.withToken()));
        mChain.ok(mChain.helper.setTags(mChain.withToken("tagIds",
                tags.get(0).getTagId() + "," + tags.get(1).getTagId())));
        // Joined last, this account is the one the screens below run as, while bob stays reachable
        // through his token.
        mChain.join("甲");

        FindFriendActivity find = Robolectric.buildActivity(FindFriendActivity.class).setup().get();
        View star = find.findViewById(R.id.constellation_layout);
        final TextView sign = (TextView) find.findViewById(R.id.constellation_txt);
        // The constellation area is hidden until the find button is tapped.
        assertEquals(View.GONE, star.getVisibility());
        find.findViewById(R.id.get_constellation_btn).performClick();
        assertTrue(Host.await(() -> sign.getText().length() > 0, 10000));
        String constellation = sign.getText().toString();
        // Passing the text as the message shows which sign was returned if it is not one of the
        // twelve.
        assertTrue(constellation, SIGNS.contains(constellation));
        assertEquals(View.VISIBLE, star.getVisibility());

        // clear() zeroes every field, so only the date and time set next count; for example 水瓶座,
        // at index 1, gives 1995-02-05 12:00:00.000 UTC, since Calendar months start at 0.
        Calendar birthday = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        birthday.clear();
        // Noon UTC keeps the date on the 5th for any offset from -12 to +11 hours, and the 5th of
        // each month falls under the sign listed for it in SIGNS.
        birthday.set(1995, SIGNS.indexOf(constellation), 5, 12, 0);
        // The birthday is sent with bob's own token and uid, not the active account's, so it
        // changes bob.
        mChain.ok(mChain.helper.updateUser(Chain.params("token", bob.token, "uid", bob.uid(),
                "birthday", birthday.getTimeInMillis())));

        find.findViewById(R.id.constellation_image).performClick();
        // The image tap must start FriendTagActivity and finish the finder at the same time.
        Intent next = Shadows.shadowOf(find).getNextStartedActivity();
        assertEquals(FriendTagActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(find.isFinishing());

        // Built from the started intent, the tag screen receives whatever the finder put in it and
        // must show the same sign.
        FriendTagActivity tagScreen = Robolectric.buildActivity(FriendTagActivity.class, next).setup().get();
        assertEquals(constellation, ((TextView) tagScreen.findViewById(R.id.constellation_txt)).getText().toString());
        final GridView grid = (GridView) tagScreen.findViewById(R.id.tag_grid);
        // Tag.userId is an int while uid() is a string, so the id is parsed once for namesOf.
        final int bobId = Integer.parseInt(bob.uid());
        // The count is awaited first so that the order check below runs on a complete grid.
        assertTrue(Host.await(() -> namesOf(grid, bobId).size() == 2, 10000));
        assertEquals(Arrays.asList(tags.get(0).getName(), tags.get(1).getName()), namesOf(grid, bobId));
    }

    /** The shown names of the tiles behind the user. */
    private static List<String> namesOf(GridView grid, int userId) {
        // Collects, in grid order, the shown names of the tiles whose Tag belongs to userId; the
        // list is empty when there is no adapter yet.
        List<String> names = new ArrayList<String>();
        ListAdapter tiles = grid.getAdapter();
        // The null check covers polls made before the screen sets its adapter.
        for (int i = 0; tiles != null && i < tiles.getCount(); i++) {
            if (((Tag) tiles.getItem(i)).userId == userId) {
                // Each row is built fresh with no view to reuse, so the text read is what the
                // adapter binds for that tile.
                names.add(((TextView) tiles.getView(i, null, grid).findViewById(R.id.tag_txt)).getText().toString());
            }
        }
        return names;
    }
}
