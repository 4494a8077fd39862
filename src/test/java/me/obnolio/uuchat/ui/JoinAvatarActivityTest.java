/*
 * Drives JoinAvatarActivity without a server, opening it with the extras of the earlier sign-up
 * steps. The avatar click's media-picker request is answered with a real PNG written to the cache.
 * The crop request is fulfilled by building CropImage from its intent and feeding its result back.
 * Only after that result does submit enable, and submitting must start JoinPwdActivity with the
 * cropped path and the sign-up extras.
 */
package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.norratro.mediapicker.data.MediaType;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import me.obnolio.uuchat.R;

/**
 * The avatar step as JoinSexActivity opens it: next waits for a picture, which is picked in the
 * media picker and cropped, and then goes on to the password step with the sign-up bundle and the
 * cropped picture's path.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinAvatarActivityTest {

    @Test
    public void aPickedAndCroppedPictureGoesOnToThePasswordStep() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, JoinAvatarActivity.class);
        intent.putExtra("phone", "13600000001");
        intent.putExtra("code", "1234");
        intent.putExtra("nickname", "小新");
        intent.putExtra("sex", 2);
        JoinAvatarActivity activity = Robolectric.buildActivity(JoinAvatarActivity.class, intent).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        // With no picture chosen yet, the submit button starts disabled.
        assertFalse(activity.findViewById(R.id.submit_btn).isEnabled());

        activity.findViewById(R.id.avatar_img).performClick();
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(MediaPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        // A real PNG file is written because the crop step reads the picked path; 40x20 keeps it
        // small.
        File picture = new File(context.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ArrayList<Media> picked = new ArrayList<Media>();
        picked.add(new Media(picture.getPath(), MediaType.MEDIA_TYPE_IMAGE));
        // The picked media go back under selectedMedias, the key the activity reads from the
        // picker's result.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("selectedMedias", picked));

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        // CropImage runs its own setup on the crop intent; whatever result code and intent it sets
        // are passed back unchanged.
        ShadowActivity cropper = Shadows.shadowOf(Robolectric.buildActivity(CropImage.class, crop.intent).setup().get());
        // image-path holds where the cropped picture was written, and it must be non-null so it
        // can be passed on.
        String croppedPath = cropper.getResultIntent().getStringExtra("image-path");
        assertNotNull(croppedPath);
        shadow.receiveResult(crop.intent, cropper.getResultCode(), cropper.getResultIntent());
        assertTrue(activity.findViewById(R.id.submit_btn).isEnabled());

        activity.findViewById(R.id.submit_btn).performClick();
        // The password step is also started for a result, so it is taken from the for-result
        // queue.
        Intent next = shadow.getNextStartedActivityForResult().intent;
        assertEquals(JoinPwdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(croppedPath, next.getStringExtra("imagePath"));
        assertEquals("13600000001", next.getStringExtra("phone"));
        assertEquals("小新", next.getStringExtra("nickname"));
        // getIntExtra falls back to 0, so a missing sex extra would fail against 2.
        assertEquals(2, next.getIntExtra("sex", 0));
    }
}
