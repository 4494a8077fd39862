/*
 * Tests MainActivity's meet tab end to end. Bob likes amy through the helper, then amy's
 * MainActivity waits for bob's card and likes it. The card must leave the list, and
 * MatchResultActivity must be started with bob as its only user. The started intents are drained
 * inside a poll because MainActivity starts other screens too, and the position helper finds a
 * card's index by uid.
 */
package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import me.obnolio.uuchat.Host;
import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Card;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.service.Chain;
import me.obnolio.uuchat.util.UserSettingUtil;

/**
 * MainActivity's first tab, 遇见: the cards of people to meet, where liking someone who has liked
 * the user already opens the match result with that person.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void likingSomeoneWhoLikedMeShowsTheMatch() throws Exception {
        Chain chain = new Chain();
        try {
            Chain.Login bob = chain.join("乙");
            Chain.Login amy = chain.join("甲");
            chain.login(bob);
            // Bob's like has to exist before amy's screen loads, so that amy's like on bob's card
            // becomes a mutual match.
            chain.ok(chain.helper.multiLike(chain.withToken("uids", amy.uid())));
            chain.login(amy);
            // both joined as boys; amy meets boys
            UserSettingUtil.storeMatchingSex(chain.context, 1);

            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            final ListView cards = (ListView) activity.findViewById(R.id.card_list);
            // Cards load asynchronously, so the test polls until bob's card is in the adapter
            // before it touches it.
            assertTrue(Host.await(() -> position(cards, bob.uid()) >= 0, 10000));
            int position = position(cards, bob.uid());
            // The adapter builds the row directly, so the like layout can be clicked without
            // laying out the ListView.
            View card = cards.getAdapter().getView(position, null, cards);
            card.findViewById(R.id.like_layout).performClick();
            // Liking removes the card at once, so the scan already returns -1 right after the
            // click.
            assertEquals(-1, position(cards, bob.uid()));

            // MainActivity starts other screens of its own too (the permission request)
            final ShadowActivity shadow = Shadows.shadowOf(activity);
            // A one-element array lets the lambda keep what it found across polls, since a lambda
            // can only capture effectively final locals.
            final Intent[] matchResult = new Intent[1];
            assertTrue(Host.await(() -> {
                Intent next;
                // Each poll drains the started-intent queue until a MatchResultActivity intent
                // turns up, and intents without a component are skipped. For example, with a queue
                // of [permission request, match result], the first is dropped, the second is kept
                // and the loop stops.
                while (matchResult[0] == null && (next = shadow.getNextStartedActivity()) != null) {
                    if (next.getComponent() != null
                            && MatchResultActivity.class.getName().equals(next.getComponent().getClassName())) {
                        matchResult[0] = next;
                    }
                }
                return matchResult[0] != null;
            }, 10000));
            @SuppressWarnings("unchecked")
            ArrayList<User> users = (ArrayList<User>) matchResult[0].getSerializableExtra("users");
            assertEquals(1, users.size());
            assertEquals(bob.uid(), users.get(0).getUid());
        } finally {
            chain.close();
        }
    }

    /**
     * A linear scan that compares each Card's uid with equals and returns the first matching
     * index, or -1 when none matches; uid must not be null.
     */
    private static int position(ListView cards, String uid) {
        for (int i = 0; i < cards.getAdapter().getCount(); i++) {
            if (uid.equals(((Card) cards.getAdapter().getItem(i)).getUid())) {
                return i;
            }
        }
        return -1;
    }
}
