/*
 * Runs the app as a launcher would and follows its screen changes. launch() resolves the launcher
 * activity from the manifest. follow() lets timers run and starts whatever the current screen
 * requested. start() builds each activity and prints its visible text through print() and
 * describe(). The first test goes from a fresh start through the splash and the guide's last page,
 * back to the splash with its join button, and on to JoinPhoneActivity. The second stores an
 * account first and expects the splash to lead to MainActivity.
 */
package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import me.obnolio.uuchat.Host;
import me.obnolio.uuchat.R;
import me.obnolio.uuchat.service.Chain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start (README: the start command runs this class): launches the app from its
 * launcher entry as the host does, follows where it goes and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunGoesFromSplashToGuideThenShowsJoinAndLogin() throws Exception {
        Host.startServer();
        Activity splash = launch();
        assertEquals(SplashActivity.class, splash.getClass());
        Activity guide = follow(splash);
        assertEquals(GuideActivityOld.class, guide.getClass());

        // The guide's last page enters the app: back to the splash, now with join and login.
        ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
        // Jumps to the last page, whose enter button is the one expected to be visible.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper();
        View enter = null;
        // The pager's children can include neighbouring pages it keeps, so only the page whose
        // enter button is visible is kept; if none is, enter stays null and the click throws,
        // failing the test.
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Every page layout must contain enter_btn, or this lookup returns null and the
            // visibility check throws.
            View button = pager.getChildAt(i).findViewById(R.id.enter_btn);
            if (button.getVisibility() == View.VISIBLE) {
                enter = button;
            }
        }
        enter.performClick();
        Activity again = follow(guide);
        assertEquals(SplashActivity.class, again.getClass());
        Button join = (Button) again.findViewById(R.id.join_btn);
        assertEquals(View.VISIBLE, again.findViewById(R.id.button_bar).getVisibility());
        join.performClick();
        assertEquals(JoinPhoneActivity.class, follow(again).getClass());
    }

    @Test
    public void storedAccountGoesFromSplashToMainScreen() throws Exception {
        // A user who joined before: the account is stored as the join screens store it.
        Chain chain = new Chain();
        chain.join("小明");
        // The chain is closed before the launch, so the splash is expected to find the account
        // that join stored.
        chain.close();

        Activity main = follow(launch());
        assertEquals(MainActivity.class, main.getClass());
    }

    /** Starts the activity that the launcher entry of the manifest names. */
    private static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0);
        // Fails with a readable message if the manifest has no launcher activity.
        assertTrue("no launcher activity", !found.isEmpty());
        // Takes the first match and passes the launcher intent along, so the activity sees it as
        // its starting intent.
        return start(found.get(0).activityInfo.name, intent);
    }

    /** Lets the screen's timers run, then opens the screen it started. */
    private static Activity follow(Activity from) {
        // Idling two seconds of clock runs delayed posts such as the splash's timer; a screen that
        // waits longer than that fails the assertNotNull below.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Reading the next started activity also removes it from the shadow's record, so each call
        // to follow sees only new starts.
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " went nowhere", next);
        return start(next.getComponent().getClassName(), next);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(String className, Intent intent) {
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(className);
            Activity activity = Robolectric.buildActivity(c, intent).setup().get();
            ShadowLooper.idleMainLooper();
            print(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            // Wraps the checked exception, since an unknown class name means the started intent
            // cannot be followed.
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName());
        // The title is printed only when the window has an action bar and that bar has a title.
        if (activity.getActionBar() != null && activity.getActionBar().getTitle() != null) {
            out.append(" [").append(activity.getActionBar().getTitle()).append(']');
        }
        // Walking from the decor view covers the whole window, not just the content layout.
        describe(activity.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    private static void describe(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Button extends TextView, so this check picks the label; a Button reading "Join"
            // prints as a new line "   button: Join", and views with empty text print nothing.
            out.append(view instanceof Button ? "\n   button: " : "\n   text:   ")
                    .append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, so the printout follows the layout's order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
