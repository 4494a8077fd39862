package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.obnolio.uuchat.R;

/** The about screen shows the version of the installed package (the manifest's versionName). */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheInstalledVersion() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        assertEquals("版本号：2.0.0", ((TextView) activity.findViewById(R.id.version_txt)).getText().toString());
    }
}
