/*
 * Shows the space notifications of one session and lets the user clear them, open a sender's
 * profile or approve a request. initData starts two independent background tasks, one loading the
 * list and one marking the session read, and both skip their work when the "sessionId" extra is
 * absent. Approving stores the notification and sends an addMembers request. When that request
 * succeeds, matched by id, the notification's state is set to 2, the list reloads and messages of
 * the target session are fetched. EventBus events are only received while resumed.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import butterknife.InjectView;

import com.norratro.widget.adapter.ViewHolder;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Message;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.SpaceNotification;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.adapter.SpaceNotificationAdapter;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.TaskUtil;

public class SpaceNotificationActivity extends BaseActivity implements
        SpaceNotificationAdapter.OnItemClickListener,
        SpaceNotificationAdapter.OnAgreeClickListener {
    @InjectView(R.id.notification_list)
    ListView mNotificatioList;
    private SpaceNotificationAdapter mNotificationAdapter;
    private String mSessionId;
    private String mToken;
    /**
     * Id of the latest addMembers request; 0 until the first approval, and only the latest
     * approval is matched.
     */
    private long mAddGroupMemberRequestId;
    /**
     * Notification of the latest approval, read again by the success handler and by getMessages.
     */
    private SpaceNotification mNotification;
    private String mUid;

    @Override
    protected int getContentView() {
        return R.layout.activity_space_notification;
    }

    @Override
    protected void initView() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("圈子通知");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notification_menu, menu);
        menu.findItem(R.id.notification_item).setTitle(Html.fromHtml(getString(R.string.label_clear,getResources().getColor(R.color.color11_black_normal))));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {
        if(Build.VERSION.SDK_INT < 18) {
            if (item.getTitleCondensed() != null) {
                item.setTitleCondensed(item.getTitleCondensed().toString());
            }
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.notification_item:
                // The confirm dialog only appears when the list has entries.
                if (mNotificationAdapter.getCount() > 0) {
                    buildDialog().show();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private AlertDialog buildDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("你确定要清除记录吗？");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Deletes this session's SpaceNotification rows on the main thread, then
                        // empties the adapter to match.
                        SpaceNotification.deleteNotofications(mSessionId);
                        mNotificationAdapter.clear();
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    @Override
    protected void initData() {
        mToken = AccountUtil.getToken(this);
        mUid = AccountUtil.getUid(this);
        mSessionId = getIntent().getStringExtra("sessionId");
        mNotificationAdapter = new SpaceNotificationAdapter(this);
        mNotificationAdapter.setOnItemClickListener(this);
        mNotificationAdapter.setOnAgreeClickListener(this);
        mNotificatioList.setAdapter(mNotificationAdapter);
        loadSpaceNotifications();
        updateUnreadState();
    }

    private void updateUnreadState() {
        TaskUtil.executeAsyncTask(
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        if (mSessionId != null) {
                            SpaceNotification.updateUnreadState(mSessionId);
                        }
                        return null;
                    }
                });
    }

    private void loadSpaceNotifications() {
        TaskUtil.executeAsyncTask(
                new AsyncTask<Void, Void, List<SpaceNotification>>() {
                    @Override
                    protected List<SpaceNotification> doInBackground(
                            Void... params) {
                        // Without a session id the task yields null, and onPostExecute then leaves
                        // the current list untouched.
                        return mSessionId == null ? null : SpaceNotification.getSpaceNotifications(mSessionId);
                    }

                    @Override
                    protected void onPostExecute(List<SpaceNotification> notifications) {
                        super.onPostExecute(notifications);
                        if (notifications != null) {
                            // The whole content is swapped, so a reload after approval shows the
                            // updated states.
                            mNotificationAdapter.replaceAll(notifications);
                        }
                    }
                });
    }

    @Override
    protected String getSubClassName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onItemClick(View v, ViewHolder holder, SpaceNotification notification) {
        // A null notification or a missing user gives a toast instead of opening a profile.
        if (notification != null) {
            User target = notification.getUser();
            if (target == null) {
                showToast("TA被外星人劫持了");
            } else {
                launchProfileActivity(target);
            }
        } else {
            showToast("已失效");
        }
    }

    private void launchProfileActivity(User target) {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("friend", target);
        startActivity(intent);
    }

    @Override
    public void onAgreeClick(View v, ViewHolder holder, SpaceNotification notification) {
        if (notification != null) {
            mNotification = notification;
            addGroupMembers();
        } else {
            showToast("已失效");
        }
    }

    private void addGroupMembers() {
        showDialog("正在添加成员...");

        HashMap<String, Object> params = new HashMap<>();
        params.put("token", mToken);
        // The requester's uid is added as a member of the notification's target session.
        params.put("uids", mNotification.getUid());
        params.put("sessionId", mNotification.getTargetSessionId());
        mAddGroupMemberRequestId = ServiceHelper.getInstance(this).addMembers(
                params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onEventMainThread(SuccessEvent event) {
        super.onEventMainThread(event);
        if (event.getRequestId() == mAddGroupMemberRequestId) {
            dismissDialog();
            // The state is written before the reload starts, so the reloaded list already shows it
            // as approved.
            mNotification.updateState(2);
            loadSpaceNotifications();
            getMessages();
        }
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);
        // On error only the dialog closes; the notification keeps its state and can be approved
        // again.
        if (event.getRequestId() == mAddGroupMemberRequestId) {
            dismissDialog();
        }
    }

    private void getMessages() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("EXTRA_EXTENDED_ID", "GET_MESSAGES");
        params.put("token", mToken);
        params.put("sessionId", mNotification.getTargetSessionId());
        Session session = mNotification.getTargetSession();
        Message message = null;
        if (session != null) {
            message = session.getLatestMessageNotMine(mUid);
        }
        // Sends the time of the newest message in the target session not sent by mUid, or 0L when
        // there is no session or no such message. The returned request id is not kept.
        params.put("lastMsgTime", message == null ? 0L : message.getCreatedAt());

        ServiceHelper.getInstance(this).getMessageList(params);
    }
}
