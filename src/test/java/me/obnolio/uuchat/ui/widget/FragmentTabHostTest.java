/*
 * Builds a FragmentTabHost by hand with a tab widget, a zero-size tab content frame and a separate
 * container for fragments, then adds two tabs. A tab's fragment should be created under the tab's
 * tag only when that tab is first chosen, and should receive the arguments given to addTab. It
 * should also be detached rather than removed when another tab is chosen, and come back as the
 * same instance. Fragment transactions run on the main looper, so the looper is idled after each
 * change.
 */
package me.obnolio.uuchat.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentTabHostTest {

    /**
     * Returns a plain TextView so the fragment has a view whose parent can be checked.
     */
    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new TextView(getActivity());
        }
    }

    /**
     * A separate class so the test can tell which tab's fragment was created.
     */
    public static class OtherPageFragment extends PageFragment {
    }

    @Test
    public void eachTabShowsItsOwnFragmentMadeOnceAndDetachedWhileAnotherIsChosen() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentTabHost host = new FragmentTabHost(activity);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        TabWidget tabs = new TabWidget(activity);
        // TabHost looks up these two framework ids, so both views must carry them. The content
        // frame is 0 x 0 because the fragments go into the separate container.
        tabs.setId(android.R.id.tabs);
        column.addView(tabs);
        FrameLayout tabContent = new FrameLayout(activity);
        tabContent.setId(android.R.id.tabcontent);
        column.addView(tabContent, new LinearLayout.LayoutParams(0, 0));
        FrameLayout container = new FrameLayout(activity);
        // A generated id is unique in the hierarchy, and setup below uses it to find where
        // fragment views go.
        int containerId = View.generateViewId();
        container.setId(containerId);
        column.addView(container);
        host.addView(column);
        activity.setContentView(host);

        // As MainActivity sets it up.
        FragmentManager manager = activity.getSupportFragmentManager();
        host.setup(activity, manager, containerId);
        final List<String> changes = new ArrayList<>();
        // Set before the tabs are added, so adding the first tab, which makes it current, is
        // recorded too; that is the first "one" in the final list.
        host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                changes.add(tabId);
            }
        });
        Bundle args = new Bundle();
        args.putString("url", "x");
        host.addTab(host.newTabSpec("one").setIndicator("One"), PageFragment.class, null);
        host.addTab(host.newTabSpec("two").setIndicator("Two"), OtherPageFragment.class, args);
        shadowOf(Looper.getMainLooper()).idle();

        Fragment one = manager.findFragmentByTag("one");
        assertTrue(one.isAdded());
        assertSame(container, one.getView().getParent());
        // The second tab has no fragment until it is chosen.
        assertNull(manager.findFragmentByTag("two"));

        host.setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment two = manager.findFragmentByTag("two");
        assertTrue(two instanceof OtherPageFragment);
        assertEquals("x", two.getArguments().getString("url"));
        // The first fragment is detached, so its view leaves the container and only the second
        // tab's view remains.
        assertTrue(one.isDetached());
        assertEquals(1, container.getChildCount());

        host.setCurrentTab(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment found by tag is the original instance, reattached rather than created
        // again.
        assertSame(one, manager.findFragmentByTag("one"));
        assertFalse(one.isDetached());
        assertTrue(two.isDetached());
        assertEquals("[one, two, one]", changes.toString());
    }
}
