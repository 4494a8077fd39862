package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.VideoView;

import com.activeandroid.query.Select;
import com.norratro.mediapicker.model.Media;
import com.norratro.mediapicker.ui.MediaPickerActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import me.obnolio.uuchat.Host;
import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Comment;
import me.obnolio.uuchat.model.Favorites;
import me.obnolio.uuchat.model.Label;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.StatusNotification;
import me.obnolio.uuchat.model.StickerComment;
import me.obnolio.uuchat.service.Chain;

/**
 * Statuses. From the status tab of MainActivity (发现, then 动态: RealStatusFragment with
 * the popular statuses): a friend's status is listed; the account likes it, comments on it in
 * StatusCommentActivity (an empty comment is refused first), collects it there, and deletes its
 * own status from the list. Publishing, as the steps after the picker: a picture's settings with
 * a friend to remind, and a video from the friends' circle, watched first.
 */
@RunWith(RobolectricTestRunner.class)
// A tall screen keeps a sent comment in view: the comment list's smooth scroll to it then has
// nothing to do (under Robolectric its frames never move a scroll on).
@Config(qualifiers = "h2000dp")
public class RealStatusFragmentTest {

    @Test
    public void likesCommentsOnAndCollectsAFriendsStatusThenDeletesItsOwn() throws Exception {
        freshBus();
        Chain chain = new Chain();
        try {
            Chain.Login bob = chain.join("乙");
            Chain.Login amy = chain.join("甲");
            chain.ok(chain.helper.getUser(chain.withToken("uid", bob.uid())));
            chain.ok(chain.helper.applyToBeFriend(chain.withToken("targetUid", bob.uid())));
            Status mine = chain.ok(chain.helper.createStatus(
                    chain.withToken("type", Status.TYPE_REALNAME, "content", "甲的旧心情")));
            chain.login(bob);
            chain.ok(chain.helper.getApplicantList(chain.withToken()));
            chain.ok(chain.helper.agreeToBeFriend(chain.withToken("targetUid", amy.uid())));
            Status his = chain.ok(chain.helper.createStatus(
                    chain.withToken("type", Status.TYPE_REALNAME, "content", "乙的新心情")));
            // a comment each makes both statuses popular
            chain.ok(chain.helper.createComment(chain.withToken("statusId", his.getStatusId(), "content", "沙发")));
            chain.ok(chain.helper.getStatus(chain.withToken("statusId", mine.getStatusId())));
            chain.ok(chain.helper.createComment(chain.withToken("statusId", mine.getStatusId(), "content", "不错")));
            chain.login(amy);

            final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
            ShadowLooper.idleMainLooper();
            final ListView list = (ListView) main.findViewById(R.id.status_list);
            assertTrue(Host.await(() -> position(list.getAdapter(), his.getStatusId()) >= 0
                    && position(list.getAdapter(), mine.getStatusId()) >= 0, 10000));

            // like the friend's status in its row
            View row = row(list, his.getStatusId());
            row.findViewById(R.id.like_chk).performClick();
            assertTrue(Host.await(() -> Status.getStatus(his.getStatusId()).isLiked(), 10000));
            assertEquals(1, Status.getStatus(his.getStatusId()).getLikedNum());

            // its comment count opens the status's comments
            row.findViewById(R.id.comment_txt).performClick();
            Intent opened = next(Shadows.shadowOf(main), StatusCommentActivity.class);
            assertEquals(his.getStatusId(), opened.getStringExtra("statusId"));
            final StatusCommentActivity comments = Robolectric.buildActivity(StatusCommentActivity.class, opened)
                    .setup().get();
            final ListView commentList = (ListView) comments.findViewById(R.id.comment_list);
            assertTrue(Host.await(() -> shows(commentList.getAdapter(), "沙发"), 10000));

            // sending an empty comment
            View send = comments.findViewById(R.id.comment_btn);
            send.performClick();
            assertEquals("评论内容不能为空~", ShadowToast.getTextOfLatestToast());
            assertEquals(0, Host.runStartedServices());

            ((EditText) comments.findViewById(R.id.comment_edt)).setText("真好看");
            send.performClick();
            assertTrue(Host.await(() -> shows(commentList.getAdapter(), "真好看"), 10000));
            assertEquals("", ((EditText) comments.findViewById(R.id.comment_edt)).getText().toString());
            List<Comment> onServer = chain.ok(chain.helper.getCommentList(
                    chain.withToken("statusId", his.getStatusId(), "startTime", 0L, "pageSize", 20)));
            assertEquals(2, onServer.size());

            // collect it from the more menu
            comments.findViewById(R.id.more_txt).performClick();
            click(ShadowPopupMenu.getLatestPopupMenu(), R.id.collect_item);
            assertTrue(Host.await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
            List<Favorites> favorites = chain.ok(chain.helper.getFavorites(
                    chain.withToken("startTime", 0L, "pageSize", 20)));
            assertEquals(1, favorites.size());
            assertEquals(his.getStatusId(), favorites.get(0).getResourceId());

            // back on the list: a friend's row offers no delete, the own one does
            row(list, his.getStatusId()).findViewById(R.id.more_img).performClick();
            assertNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.remove_item));
            row(list, mine.getStatusId()).findViewById(R.id.more_img).performClick();
            click(ShadowPopupMenu.getLatestPopupMenu(), R.id.remove_item);
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("你确定要删除该动态吗？", Shadows.shadowOf(confirm).getMessage());
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(Host.await(() -> position(list.getAdapter(), mine.getStatusId()) < 0, 10000));
            assertTrue(position(list.getAdapter(), his.getStatusId()) >= 0);
            assertFalse(Status.getStatus(mine.getStatusId()).isActive());
            chain.error(chain.helper.getStatus(chain.withToken("statusId", mine.getStatusId())));
        } finally {
            chain.close();
            freshBus();
        }
    }

    /**
     * The settings step of publishing (after NewStatusActivity, whose labels and picture it gets):
     * a friend is chosen in RemindSelectActivity, and publishing hands the status and its sticker
     * to StatusSyncService, which uploads both; the circle open behind lists it beside the friend's
     * status, and the reminded friend finds it in the circle.
     */
    @Test
    public void publishesAPictureWithItsStickerRemindingAFriend() throws Exception {
        freshBus();
        Chain chain = new Chain();
        try {
            Chain.Login bob = chain.join("乙");
            Chain.Login amy = chain.join("甲");
            chain.ok(chain.helper.getUser(chain.withToken("uid", bob.uid())));
            chain.ok(chain.helper.applyToBeFriend(chain.withToken("targetUid", bob.uid())));
            chain.login(bob);
            chain.ok(chain.helper.getApplicantList(chain.withToken()));
            chain.ok(chain.helper.agreeToBeFriend(chain.withToken("targetUid", amy.uid())));
            final Status bobs = chain.ok(chain.helper.createStatus(
                    chain.withToken("type", Status.TYPE_YOYO, "content", "乙的动态")));
            chain.login(amy);
            chain.ok(chain.helper.getFriendList(chain.withToken()));
            chain.ok(chain.helper.getStickerList(chain.withToken()));
            // the circle shows the friend's status
            CirclesActivity circles = Robolectric.buildActivity(CirclesActivity.class).setup().get();
            final ListView circleList = (ListView) circles.findViewById(R.id.status_list);
            assertTrue(Host.await(() -> position(circleList.getAdapter(), bobs.getStatusId()) >= 0, 10000));

            File picture = File.createTempFile("picture", ".jpg");
            FileOutputStream out = new FileOutputStream(picture);
            out.write(new byte[] {1, 2, 3});
            out.close();
            Label label = new Label();
            label.setStickerId(1);
            label.setX(0.5f);
            label.setY(0.5f);
            label.setScale(1f);
            ArrayList<Label> labels = new ArrayList<Label>();
            labels.add(label);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusSettingActivity.class);
            intent.putExtra("imagePath", picture.getAbsolutePath());
            intent.putExtra("labels", labels);
            StatusSettingActivity setting = Robolectric.buildActivity(StatusSettingActivity.class, intent)
                    .setup().get();
            ((EditText) setting.findViewById(R.id.content_tv)).setText("贴了贴纸的照片");

            // 提醒谁看: the friend is picked and committed
            setting.findViewById(R.id.remind_layout).performClick();
            ShadowActivity.IntentForResult pick = Shadows.shadowOf(setting).getNextStartedActivityForResult();
            RemindSelectActivity remind = Robolectric.buildActivity(RemindSelectActivity.class, pick.intent)
                    .setup().get();
            final ListView friends = (ListView) remind.findViewById(R.id.friend_list);
            assertTrue(Host.await(() -> friends.getAdapter().getCount() == 1, 10000));
            friends.getAdapter().getView(0, null, friends).findViewById(R.id.friend_item).performClick();
            Shadows.shadowOf(remind).clickMenuItem(R.id.commit_item);
            assertTrue(remind.isFinishing());
            Shadows.shadowOf(setting).receiveResult(pick.intent, Shadows.shadowOf(remind).getResultCode(),
                    Shadows.shadowOf(remind).getResultIntent());

            Shadows.shadowOf(setting).clickMenuItem(R.id.issue_item);
            assertTrue(setting.isFinishing());
            assertTrue(Host.await(() -> {
                List<Status> posted = new Select().from(Status.class)
                        .where("content=? and state=?", "贴了贴纸的照片", Status.POST_SUCCESS).execute();
                List<StickerComment> stickers = posted.size() == 1 ? posted.get(0).getStickerCommentsFromDB() : null;
                return stickers != null && stickers.size() == 1 && stickers.get(0).getState() == 2;
            }, 10000));
            // and lists the new one beside it
            final Status mine = new Select().from(Status.class).where("content=?", "贴了贴纸的照片").executeSingle();
            assertTrue(Host.await(() -> position(circleList.getAdapter(), mine.getStatusId()) >= 0
                    && position(circleList.getAdapter(), bobs.getStatusId()) >= 0, 10000));

            // the friend is told (notification type 4) and finds it, sticker and all, in the circle
            chain.login(bob);
            List<StatusNotification> notices = chain.ok(chain.helper.getStatusNotificationList(chain.withToken()));
            assertEquals(1, notices.size());
            assertEquals(4, notices.get(0).getType());
            List<Status> circle = chain.ok(chain.helper.getStatusList(
                    chain.withToken("listType", Status.LIST_TYPE_YOYO, "startTime", 0L, "pageSize", 20)));
            assertEquals(2, circle.size());
            assertEquals(notices.get(0).getStatusId(), circle.get(0).getStatusId());
            assertEquals("贴了贴纸的照片", circle.get(0).getContent());
            assertEquals(1, circle.get(0).getStickerCommentNum());
        } finally {
            chain.close();
            freshBus();
        }
    }

    /**
     * A video published from the friends' circle (CirclesActivity, list type 9): picked, watched in
     * VideoPlayerActivity from StatusVideoSettingActivity, then uploaded from the list's header
     * once converted; the circle then lists it as a video status.
     */
    @Test
    public void publishesAVideoFromTheCircleAfterWatchingIt() throws Exception {
        freshBus();
        Chain chain = new Chain();
        try {
            chain.join("甲");
            CirclesActivity circles = Robolectric.buildActivity(CirclesActivity.class).setup().get();
            ShadowActivity shadow = Shadows.shadowOf(circles);
            shadow.clickMenuItem(R.id.status_item);
            ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
            assertEquals(MediaPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
            File video = File.createTempFile("video", ".mp4");
            FileOutputStream out = new FileOutputStream(video);
            out.write(new byte[] {4, 5, 6, 7});
            out.close();
            ArrayList<Media> medias = new ArrayList<Media>();
            medias.add(new Media(video.getAbsolutePath(), 2));
            shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("selectedMedias", medias));

            ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
            assertEquals(StatusVideoSettingActivity.class.getName(), settings.intent.getComponent().getClassName());
            StatusVideoSettingActivity setting = Robolectric.buildActivity(StatusVideoSettingActivity.class,
                    settings.intent).setup().get();
            setting.findViewById(R.id.play_img).performClick();
            Intent play = Shadows.shadowOf(setting).getNextStartedActivity();
            assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
            VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
            assertEquals(video.getAbsolutePath(),
                    Shadows.shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoPath());

            ((EditText) setting.findViewById(R.id.content_tv)).setText("我的小视频");
            Shadows.shadowOf(setting).clickMenuItem(R.id.issue_item);
            assertTrue(setting.isFinishing());
            shadow.receiveResult(settings.intent, Shadows.shadowOf(setting).getResultCode(),
                    Shadows.shadowOf(setting).getResultIntent());

            final ListView list = (ListView) circles.findViewById(R.id.status_list);
            assertTrue(Host.await(() -> {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    Object item = list.getAdapter().getItem(i);
                    if (item instanceof Status && "我的小视频".equals(((Status) item).getContent())) {
                        return ((Status) item).getContentType() == Status.STATUS_CONTENT_TYPE_VIDEO
                                && ((Status) item).getVideoContent() != null;
                    }
                }
                return false;
            }, 10000));
            List<Status> circle = chain.ok(chain.helper.getStatusList(
                    chain.withToken("listType", Status.LIST_TYPE_YOYO, "startTime", 0L, "pageSize", 20)));
            assertEquals(1, circle.size());
            assertEquals(Status.STATUS_CONTENT_TYPE_VIDEO, circle.get(0).getContentType());
        } finally {
            chain.close();
            freshBus();
        }
    }

    /**
     * A picture status's detail screen (StatusCommentActivity), opened while the server can't be
     * reached, offers 保存 in its more menu though the picture has not loaded; picking it saves
     * nothing, and the screen stays up.
     */
    @Test
    public void savingAPictureBeforeItHasLoadedDoesNothing() throws Exception {
        freshBus();
        Chain chain = new Chain();
        try {
            chain.join("甲");
            File picture = File.createTempFile("picture", ".jpg");
            FileOutputStream out = new FileOutputStream(picture);
            out.write(new byte[] {1, 2, 3});
            out.close();
            Status mine = chain.ok(chain.helper.createStatus(
                    chain.withToken("type", Status.TYPE_REALNAME, "content", "甲的照片", "image", picture)));
            // offline from here, so the picture does not load
            server.RestServer.stop();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusCommentActivity.class)
                    .putExtra("statusId", mine.getStatusId());
            StatusCommentActivity detail = Robolectric.buildActivity(StatusCommentActivity.class, intent)
                    .setup().get();

            detail.findViewById(R.id.more_txt).performClick();
            click(ShadowPopupMenu.getLatestPopupMenu(), R.id.save_item);
            String toast = ShadowToast.getTextOfLatestToast();
            assertFalse(toast, toast != null && toast.startsWith("文件保存到"));
            assertFalse(detail.isFinishing());
        } finally {
            chain.close();
            Host.startServer();
            freshBus();
        }
    }

    /**
     * The screens of earlier tests stay subscribed to the process-wide bus and would act on this
     * test's answers (a TAB_* answer chooses a tab in each FoundFragment still listening); a test
     * starts, and leaves, with a bus of its own.
     */
    static void freshBus() throws Exception {
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Position of the status in the list's adapter (headers included), or -1. */
    static int position(ListAdapter adapter, String statusId) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Status && statusId.equals(((Status) item).getStatusId())) {
                return i;
            }
        }
        return -1;
    }

    /** The row view the list's adapter gives the status. */
    static View row(ListView list, String statusId) {
        int position = position(list.getAdapter(), statusId);
        assertTrue(position >= 0);
        return list.getAdapter().getView(position, null, list);
    }

    /** Whether a comment with this text is listed. */
    private static boolean shows(ListAdapter adapter, String content) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Comment && content.equals(((Comment) item).getContent())) {
                return true;
            }
        }
        return false;
    }

    /** Clicks the menu item of a shown popup menu, as a tap on it does. */
    static void click(PopupMenu popup, int itemId) {
        assertTrue(Shadows.shadowOf(popup).isShowing());
        assertNotNull(popup.getMenu().findItem(itemId));
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /** The next activity of this class the activity started (it starts others too). */
    static Intent next(ShadowActivity shadow, Class<?> activity) {
        Intent intent;
        while ((intent = shadow.getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && activity.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(activity.getSimpleName() + " not started");
    }
}
