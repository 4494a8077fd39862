/*
 * Exercises two flows: picking, cropping and uploading an avatar, and browsing folders in
 * ImageSelectorActivity. Both use pictures written as real bitmap files by picture and, for the
 * selector, registered with MediaStoreFake by add. The avatar test plays each started-for-result
 * step by hand. It answers the picker with a chosen Media, builds CropImage from the intent it was
 * given and feeds back its recorded result, then downloads the uploaded avatar to check its size.
 * The selector tests set the external storage state first, because with storage removed the
 * activity only shows a toast.
 */
package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norratro.MediaStoreFake;
import com.norratro.mediapicker.data.MediaType;
import com.norratro.mediapicker.model.Media;
import com.norratro.mediapicker.ui.MediaPickerActivity;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import me.obnolio.uuchat.Host;
import me.obnolio.uuchat.R;
import me.obnolio.uuchat.image.selector.ImageSelectorActivity;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.service.Chain;

/**
 * Picking and cropping pictures: a new avatar in MyProfileActivity is picked in the media picker,
 * cropped square by CropImage and uploaded; ImageSelectorActivity lists the pictures of the
 * folders the media store knows, one folder at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class PickAndCropTest {

    @Test
    public void aPickedAvatarIsCroppedSquareAndUploaded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Chain chain = new Chain();
        try {
            Chain.Login me = chain.join("阿花");
            MyProfileActivity activity = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
            ShadowActivity shadow = Shadows.shadowOf(activity);

            // Tapping the avatar bar starts the media picker for a result. The IntentForResult
            // returned is used to answer it.
            activity.findViewById(R.id.avatar_bar).performClick();
            ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
            assertEquals(MediaPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
            ArrayList<Media> picked = new ArrayList<Media>();
            // The picture is 60 wide and 30 high, so a square crop of it is expected to come back
            // 30 by 30.
            picked.add(new Media(picture(context.getCacheDir(), "wide.png", 60, 30).getPath(),
                    MediaType.MEDIA_TYPE_IMAGE));
            // The picker's answer carries the chosen media list under "selectedMedias", and
            // receiving it makes the profile start CropImage.
            shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("selectedMedias", picked));

            ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
            assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
            // CropImage runs through setup with the exact intent the profile started, and its
            // result code and intent are handed back as the crop's answer.
            ShadowActivity cropper = Shadows.shadowOf(Robolectric.buildActivity(CropImage.class, crop.intent).setup().get());
            shadow.receiveResult(crop.intent, cropper.getResultCode(), cropper.getResultIntent());

            // The 修改成功 toast appears once the upload has finished, and only then is the stored
            // user's avatar URL read.
            assertTrue(Host.await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
            String avatar = User.getUser(me.uid()).getAvatar();
            assertNotNull(avatar);
            Bitmap uploaded;
            // Downloads the uploaded avatar and decodes it. A 30 by 30 result shows that the 60 by
            // 30 picture was cut to its shorter side.
            InputStream in = new URL(avatar).openStream();
            try {
                uploaded = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            assertEquals(30, uploaded.getWidth());
            assertEquals(30, uploaded.getHeight());
        } finally {
            chain.close();
        }
    }

    @Test
    public void theSelectorShowsOneFolderAtATime() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The selector scans only with storage mounted; the last test covers the removed case.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File camera = new File(context.getCacheDir(), "DCIM");
        File saved = new File(context.getCacheDir(), "Saved");
        // The fake is installed before rows are added, so the selector's query sees all three
        // pictures.
        MediaStoreFake.install();
        // Two pictures go into DCIM and one into Saved, each with its own date_modified.
        add(picture(camera, "a.jpg", 8, 8), 30L);
        add(picture(camera, "b.png", 8, 8), 20L);
        add(picture(saved, "c.jpg", 8, 8), 10L);

        Activity activity = Robolectric.buildActivity(ImageSelectorActivity.class).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.grid_view);
        MediaStoreFake.await(() -> grid.getAdapter() != null);
        TextView folder = (TextView) activity.findViewById(R.id.floder_name);
        TextView size = (TextView) activity.findViewById(R.id.total_size);
        // the camera cell first, then the folder's pictures
        assertEquals(3, grid.getAdapter().getCount());
        String first = folder.getText().toString();
        // The folder label is the folder name after a slash, and either folder may be chosen
        // first.
        assertTrue(first.equals("/DCIM") || first.equals("/Saved"));

        // the other folder, chosen in the folder list of the bottom bar
        activity.findViewById(R.id.bottom_bar).performClick();
        PopupWindow folders = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(folders.isShowing());
        ListView list = (ListView) folders.getContentView().findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        // The folder list has two entries, and the one not shown yet is taken to be at index 1
        // when DCIM came first, otherwise at 0.
        int other = first.equals("/DCIM") ? 1 : 0;
        list.performItemClick(list.getAdapter().getView(other, null, list), other, other);
        ShadowLooper.idleMainLooper();

        assertTrue(!folders.isShowing());
        String second = folder.getText().toString();
        assertEquals(first.equals("/DCIM") ? "/Saved" : "/DCIM", second);
        // DCIM holds 2 pictures and Saved holds 1. The grid adds the camera cell, so choosing
        // /Saved gives "1张" and 2 cells.
        int pictures = second.equals("/DCIM") ? 2 : 1;
        assertEquals(pictures + "张", size.getText().toString());
        assertEquals(pictures + 1, grid.getAdapter().getCount());

        // a tap there marks the picture as picked, a second one unmarks it
        View cell = grid.getAdapter().getView(1, null, grid);
        ImageView image = (ImageView) cell.findViewById(R.id.image);
        image.performClick();
        assertNotNull(image.getColorFilter());
        image.performClick();
        assertEquals(null, image.getColorFilter());
    }

    @Test
    public void anEmptyMediaStoreIsSaid() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreFake.install();

        Robolectric.buildActivity(ImageSelectorActivity.class).setup();

        // With nothing installed in the fake, the selector reports the empty scan by a toast,
        // which await polls for.
        MediaStoreFake.await(() -> "没有扫描到图片".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theBottomBarDoesNothingWithoutExternalStorage() throws Exception {
        // With storage removed, the toast appears during setup, and the bottom bar then opens no
        // folder popup.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Activity activity = Robolectric.buildActivity(ImageSelectorActivity.class).setup().get();
        assertEquals("您的手机没有外部存储设备", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.bottom_bar).performClick();
        assertEquals(null, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    /**
     * Adds a store row with the file path, a mime type chosen by extension (.png or else JPEG) and
     * the given date_modified.
     */
    private static void add(File picture, long modified) {
        MediaStoreFake.add("_data", picture.getPath(), "mime_type",
                picture.getName().endsWith(".png") ? "image/png" : "image/jpeg", "date_modified", modified);
    }

    /**
     * Creates the folder if needed and writes a blank ARGB bitmap of the given size there. It
     * compresses as PNG for a .png name and as JPEG otherwise, at quality 100, and returns the
     * file.
     */
    private static File picture(File dir, String name, int width, int height) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(
                name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return file;
    }
}
