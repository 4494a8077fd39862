/*
 * Walks the whole sign-up flow against the test server that Host starts. It goes from the splash
 * screen's join button through the phone, sms code, nickname, sex, avatar and password screens,
 * building each from the intent its predecessor started. awaitNext and next poll for that intent,
 * clear the queue and build the next activity; pickAvatar answers the media-picker and crop
 * requests. At the end the stored user must carry the token, nickname, sex and avatar entered.
 */
package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.norratro.mediapicker.data.MediaType;
import com.norratro.mediapicker.model.Media;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import me.obnolio.uuchat.Host;
import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.ConfigUtil;
import server.RestServer;

/**
 * Joining from the splash screen's join button: phone, sms code, nickname, sex, avatar and
 * password, each screen opened with the intent the one before started; the new account is stored
 * and the recommended spaces open. A malformed phone number is refused on the first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinTest {

    /**
     * Upper bound in milliseconds for every Host.await poll in this class.
     */
    private static final long WAIT_MILLIS = 10000;

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void theJoinStepsRegisterTheUserAndOpenTheRecommendedSpaces() throws Exception {
        Host.startServer();
        ConfigUtil.setRunningTimes(mContext, 1); // the guide was seen: the splash offers join and login
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric only records started services, so those the splash started are run here
        // before joining.
        Host.runStartedServices();
        splash.findViewById(R.id.join_btn).performClick();

        JoinPhoneActivity phoneStep = (JoinPhoneActivity) next(splash);
        EditText phoneEdt = (EditText) phoneStep.findViewById(R.id.phone_edt);
        // Seven digits is malformed, so this click may only toast.
        phoneEdt.setText("1380000");
        phoneStep.findViewById(R.id.next_btn).performClick();
        assertEquals("手机号输入不正确哟~", ShadowToast.getTextOfLatestToast());
        // Neither a service nor a screen is started for the bad number.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        assertNull(Shadows.shadowOf(phoneStep).peekNextStartedActivity());

        // Eleven digits: 138 plus currentTimeMillis modulo 10^8, zero-padded; for example, a time
        // ending in 00004321 gives 13800004321.
        final String phone = "138" + String.format("%08d", System.currentTimeMillis() % 100000000);
        phoneEdt.setText(phone);
        ShadowLooper.idleMainLooper(); // ButterKnife takes a next click once the last one's turn is over
        phoneStep.findViewById(R.id.next_btn).performClick();

        // The code screen asks for an sms at once; the code typed is the one the server sent.
        final JoinSmsCodeActivity codeStep = (JoinSmsCodeActivity) next(phoneStep);
        // The sms goes out asynchronously, so this polls until the server has recorded a code for
        // this phone.
        assertTrue(Host.await(() -> RestServer.smsCode(phone) != null, WAIT_MILLIS));
        ((EditText) codeStep.findViewById(R.id.code_edt)).setText(RestServer.smsCode(phone));
        codeStep.findViewById(R.id.next_btn).performClick();

        JoinNicknameActivity nicknameStep = (JoinNicknameActivity) next(codeStep);
        ((EditText) nicknameStep.findViewById(R.id.nickname_edt)).setText("小新");
        nicknameStep.findViewById(R.id.submit_btn).performClick();

        JoinSexActivity sexStep = (JoinSexActivity) next(nicknameStep);
        // No sex is chosen yet, so submit starts disabled.
        assertFalse(sexStep.findViewById(R.id.submit_btn).isEnabled());
        sexStep.findViewById(R.id.sex_girl_cb).performClick();
        sexStep.findViewById(R.id.submit_btn).performClick();

        JoinAvatarActivity avatarStep = (JoinAvatarActivity) next(sexStep);
        pickAvatar(avatarStep);
        avatarStep.findViewById(R.id.submit_btn).performClick();

        JoinPwdActivity pwdStep = (JoinPwdActivity) next(avatarStep);
        ((EditText) pwdStep.findViewById(R.id.pass_edt)).setText("abc123");
        pwdStep.findViewById(R.id.submit_btn).performClick();

        // The password step starts its next screen only after the account is created, so that
        // intent is awaited and checked rather than opened.
        Intent spaces = awaitNext(pwdStep);
        assertEquals(RecommendedSpacesActivity.class.getName(), spaces.getComponent().getClassName());
        // The user is read back from what the app stored, so these checks cover the storing and
        // not only the server's reply.
        User me = User.getUser(AccountUtil.getUid(mContext));
        assertNotNull(AccountUtil.getToken(mContext));
        assertEquals("小新", me.getNickname());
        // 2 is what the sex step stored after the girl box was clicked.
        assertEquals(2, me.getSex());
        assertNotNull(me.getAvatar());
    }

    /** Picks a picture in the media picker and lets CropImage crop it, as the avatar step asks. */
    private void pickAvatar(JoinAvatarActivity avatarStep) throws Exception {
        ShadowActivity shadow = Shadows.shadowOf(avatarStep);
        avatarStep.findViewById(R.id.avatar_img).performClick();
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        // A real 30x30 PNG is written so that the crop step has an image to read.
        File picture = new File(mContext.getCacheDir(), "me.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ArrayList<Media> picked = new ArrayList<Media>();
        picked.add(new Media(picture.getPath(), MediaType.MEDIA_TYPE_IMAGE));
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("selectedMedias", picked));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        ShadowActivity cropper = Shadows.shadowOf(Robolectric.buildActivity(CropImage.class, crop.intent).setup().get());
        shadow.receiveResult(crop.intent, cropper.getResultCode(), cropper.getResultIntent());
        // Picker and crop intents were queued as started activities too; clearing them lets
        // next(avatarStep) see only the password step.
        shadow.clearNextStartedActivities();
    }

    /** Waits for the screen to start the next one, then opens it with that intent. */
    private static Activity next(Activity from) throws Exception {
        Intent intent = awaitNext(from);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // An unknown class name fails the test as an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    private static Intent awaitNext(Activity from) throws Exception {
        final ShadowActivity shadow = Shadows.shadowOf(from);
        // On timeout, the message names the screen that started nothing.
        assertTrue(from.getClass().getSimpleName() + " went nowhere",
                Host.await(() -> shadow.peekNextStartedActivity() != null, WAIT_MILLIS));
        Intent intent = shadow.getNextStartedActivity();
        // Clearing after taking the intent leaves no older intents to be mistaken for the next
        // step's.
        shadow.clearNextStartedActivities();
        return intent;
    }
}
