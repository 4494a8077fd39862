package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.activeandroid.query.Select;
import com.norratro.mediapicker.model.Media;
import com.norratro.mediapicker.ui.MediaPickerActivity;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import me.obnolio.uuchat.Host;
import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Label;
import me.obnolio.uuchat.model.Sticker;
import me.obnolio.uuchat.service.Chain;

/**
 * Publishing from the main screen's menu: a picture is picked and cropped, the server's stickers
 * are offered, the chosen one goes on the picture, and continue hands picture and sticker to
 * StatusSettingActivity; once that has published, this screen closes too.
 */
@RunWith(RobolectricTestRunner.class)
public class NewStatusActivityTest {

    @Test
    public void putsAStickerOnAPickedPictureAndGoesOnToTheSettings() throws Exception {
        Chain chain = new Chain();
        chain.join("阿花");
        chain.close();

        final NewStatusActivity activity = Robolectric.buildActivity(NewStatusActivity.class).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        String copy = pickAndCrop(shadow);

        final RecyclerView stickers = (RecyclerView) activity.findViewById(R.id.sticker_list);
        assertTrue(Host.await(() -> stickers.getAdapter().getItemCount() == 4, 10000));
        stickers.measure(0, 0);
        stickers.layout(0, 0, 1000, 200);
        // once the window shows, the stickers play their frames through the image loader
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // and stop when it is gone
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.GONE);
        stickers.getChildAt(0).performClick();

        shadow.clickMenuItem(R.id.continue_item);
        ShadowActivity.IntentForResult setting = shadow.getNextStartedActivityForResult();
        assertEquals(StatusSettingActivity.class.getName(), setting.intent.getComponent().getClassName());
        assertEquals(copy, setting.intent.getStringExtra("imagePath"));
        @SuppressWarnings("unchecked")
        ArrayList<Label> labels = (ArrayList<Label>) setting.intent.getSerializableExtra("labels");
        assertEquals(1, labels.size());
        assertEquals(1, labels.get(0).getStickerId());
        assertEquals(0.5f, labels.get(0).getX(), 0.01f);

        // StatusSettingActivity closes without a result once it has published.
        shadow.receiveResult(setting.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stickersAnsweredWhileThePickerIsOpenShowOnceThePictureIsBack() throws Exception {
        Chain chain = new Chain();
        chain.join("阿草");
        chain.close();

        ActivityController<NewStatusActivity> controller = Robolectric.buildActivity(NewStatusActivity.class).setup();
        // the picker covers the screen while the server's stickers arrive and are stored
        controller.pause();
        assertTrue(Host.await(() -> new Select().from(Sticker.class).count() == 4, 10000));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        pickAndCrop(Shadows.shadowOf(controller.get()));
        controller.resume();

        final RecyclerView stickers = (RecyclerView) controller.get().findViewById(R.id.sticker_list);
        assertTrue(Host.await(() -> stickers.getAdapter().getItemCount() == 4, 10000));
    }

    /** Picks a picture in the picker this screen opened and crops it; returns the cropped copy. */
    private static String pickAndCrop(ShadowActivity shadow) throws Exception {
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(MediaPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        File picked = File.createTempFile("picked", ".jpg");
        FileOutputStream out = new FileOutputStream(picked);
        out.write(new byte[] {1, 2, 3});
        out.close();
        ArrayList<Media> medias = new ArrayList<Media>();
        medias.add(new Media(picked.getAbsolutePath(), 1));
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("selectedMedias", medias));

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        String copy = crop.intent.getStringExtra("image-path");
        assertEquals(3, new File(copy).length());
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("image-path", copy));
        return copy;
    }
}
