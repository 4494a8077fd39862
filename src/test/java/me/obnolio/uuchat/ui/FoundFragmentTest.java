/*
 * Exercises the second tab of MainActivity, whose action bar holds five navigation tabs. Creating
 * a party with EXTRA_EXTENDED_ID set to TAB_PARTY must make the screen select tab 2 and list the
 * party. Opening the spaces tab must store two banners. A second visit must end with two stored
 * banners whose row ids differ from those stored before, with the pager showing two pages.
 * foundTab builds the screen on tab 1, and bannerIds reads the Banner table.
 */
package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import me.obnolio.uuchat.Host;
import me.obnolio.uuchat.model.Banner;
import me.obnolio.uuchat.model.GroupParty;
import me.obnolio.uuchat.R;
import me.obnolio.uuchat.service.Chain;

/**
 * MainActivity's second tab, 发现: the action bar's tabs, of which the answer to a new party (sent
 * with TAB_PARTY, as NewPartyActivity does) chooses the parties, where the new one is listed; and
 * the spaces tab, whose banners the server's answer replaces.
 */
@RunWith(RobolectricTestRunner.class)
public class FoundFragmentTest {

    @Test
    public void aNewPartyChoosesThePartiesTab() throws Exception {
        Chain chain = new Chain();
        try {
            chain.join("甲");
            final MainActivity activity = foundTab();
            // Five navigation tabs are expected, with the first one selected on arrival.
            assertEquals(5, activity.getActionBar().getTabCount());
            assertEquals(0, activity.getActionBar().getSelectedNavigationIndex());

            // EXTRA_EXTENDED_ID goes to the server as an ordinary request field; the answer
            // carrying TAB_PARTY is what moves the screen to the parties tab.
            chain.ok(chain.helper.createGroupParty(chain.withToken("title", "周末爬山",
                    "startTime", System.currentTimeMillis() + 86400000L, "location", "西湖",
                    "isPhoneNumNeeded", false, "EXTRA_EXTENDED_ID", "TAB_PARTY")));
            // The list view is awaited together with the index, because the tab's content may be
            // built after the selection changes.
            assertTrue(Host.await(() -> activity.getActionBar().getSelectedNavigationIndex() == 2
                    && activity.findViewById(R.id.party_list) != null, 10000));
            final ListView list = (ListView) activity.findViewById(R.id.party_list);
            assertTrue(Host.await(() -> {
                // The list wraps its adapter with headers, so parties are read from the wrapped
                // adapter, whose positions skip the header rows.
                HeaderViewListAdapter parties = (HeaderViewListAdapter) list.getAdapter();
                for (int i = 0; i < parties.getWrappedAdapter().getCount(); i++) {
                    if ("周末爬山".equals(((GroupParty) parties.getWrappedAdapter().getItem(i)).getTitle())) {
                        return true;
                    }
                }
                return false;
            }, 10000));
        } finally {
            chain.close();
        }
    }

    @Test
    public void theSpacesTabShowsTheServersBannersInPlaceOfTheStoredOnes() throws Exception {
        Chain chain = new Chain();
        try {
            chain.join("甲");
            final MainActivity activity = foundTab();
            // Index 1 is the spaces tab; its first load stores two banners.
            activity.getActionBar().setSelectedNavigationItem(1);
            assertTrue(Host.await(() -> bannerIds().size() == 2, 10000));
            // Leaving the tab and idling the main looper lets the leave settle before the second
            // visit.
            activity.getActionBar().setSelectedNavigationItem(0);
            ShadowLooper.idleMainLooper();

            // the second visit shows the stored banners, then the server's in their place
            final List<Long> stored = bannerIds();
            activity.getActionBar().setSelectedNavigationItem(1);
            assertTrue(Host.await(() -> {
                ViewPager pager = (ViewPager) activity.findViewById(R.id.banner_view_pager);
                // All three checks are needed: the pager has drawn, two banners are stored, and
                // they are not the earlier rows.
                return pager != null && pager.getChildCount() > 0 && bannerIds().size() == 2
                        && !bannerIds().equals(stored);
            }, 10000));
            // The looper is idled so that the pager's adapter reflects the replaced banners before
            // its count is read.
            ShadowLooper.idleMainLooper();
            assertEquals(2, ((ViewPager) activity.findViewById(R.id.banner_view_pager)).getAdapter().getCount());
        } finally {
            chain.close();
        }
    }

    /** MainActivity of the joined account, on its second tab, 发现. */
    static MainActivity foundTab() {
        // setup() carries the screen through create, start and resume; the tab switch and the
        // looper idle then let tab 1's content build.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Row ids of every stored Banner in query order, or an empty list when none are stored.
     */
    private static List<Long> bannerIds() {
        List<Long> ids = new ArrayList<Long>();
        for (Banner banner : new Select().from(Banner.class).<Banner>execute()) {
            ids.add(banner.getId());
        }
        return ids;
    }
}
