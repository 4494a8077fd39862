/*
 * Lets the user pick a friend as a guess for who is behind an anonymous chat message, sends that
 * guess to the server and acts on the answer. initData reads the token and uid, wires two adapters
 * so that picking in the friend list and removing from the horizontal picked strip keep each other
 * in step, reads sessionId and messageId from the launching Intent, and loads friends on a
 * background task. Once at least one friend is picked a confirm menu item appears, and choosing it
 * calls guessWho. The request id is kept so the EventBus callbacks, registered only between
 * onResume and onPause, can pick out the matching reply, which then shows either a closing dialog
 * or an offer to switch to a named chat.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Message;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.SystemContent;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.adapter.FriendPickedAdapter;
import me.obnolio.uuchat.ui.adapter.GuessWhoAdapter;
import me.obnolio.uuchat.ui.widget.HorizontalListView;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.ActionBarUtil;
import me.obnolio.uuchat.util.CommonUtil;
import me.obnolio.uuchat.util.IDGenerator;
import me.obnolio.uuchat.util.TaskUtil;
import me.obnolio.uuchat.util.TimeUtil;

public class GuessWhoActivity extends BaseActivity
    implements GuessWhoAdapter.OnPickerChangeListener, FriendPickedAdapter.OnPickedRemoveListener {

  @InjectView(R.id.friend_list) ListView mFriendListView;
  @InjectView(R.id.picked_list) HorizontalListView mPickedListView;
  @InjectView(R.id.empty_view) TextView mEmptyView;

  private GuessWhoAdapter mGuessWhoAdapter;
  private FriendPickedAdapter mFriendPickedAdapter;

  private String mToken;
  private String mUid;
  /**
   * Taken from the launching Intent and null if the extra is absent; the message id goes out with
   * the guess, while the session id tags the saved system message and picks the session deleted
   * after a right guess.
   */
  private String mSessionId;
  private String mMessageId;

  /**
   * Read by onCreateOptionsMenu and changed only through resetMenu, so the menu is rebuilt just
   * when this value flips.
   */
  private boolean mIsMenuYesVisible = false;
  /**
   * Id returned by ServiceHelper for the last guess, 0 until one is sent; success and error events
   * carrying any other id are ignored here.
   */
  private long mGuessWhoRequestId;

  private ActionBar mActionBar;

  @Override protected int getContentView() {
    return R.layout.activity_guess_who;
  }

  @Override protected void initView() {
    initActionBar();
  }

  private void initActionBar() {
    mActionBar = getActionBar();
    mActionBar.setDisplayHomeAsUpEnabled(true);
    mActionBar.setDisplayShowHomeEnabled(false);
    mActionBar.setDisplayUseLogoEnabled(false);
    mActionBar.setDisplayShowTitleEnabled(true);
    ActionBarUtil.setActionBarHomeUpDrawable(this, R.drawable.ic_home_up_black);
    ActionBarUtil.setActionBarTitleColor(this, getColorResources(R.color.color6_black_normal));
    mActionBar.setTitle("猜TA是谁");
  }

  private int getColorResources(int resId){
    return getResources().getColor(resId);
  }

  @Override protected void initData() {
    mToken = AccountUtil.getToken(this);
    mUid = AccountUtil.getUid(this);

    mGuessWhoAdapter = new GuessWhoAdapter(this);
    mGuessWhoAdapter.setOnPickerChangeListener(this);
    mFriendListView.setAdapter(mGuessWhoAdapter);

    mFriendPickedAdapter = new FriendPickedAdapter(this);
    mFriendPickedAdapter.setOnPickedRemoveListener(this);
    mPickedListView.setAdapter(mFriendPickedAdapter);

    Intent intent = getIntent();
    mSessionId = intent.getStringExtra("sessionId");
    mMessageId = intent.getStringExtra("messageId");

    loadFriends();
  }

  /**
   * Reads friends off the main thread and hands them to the list adapter in onPostExecute; a null
   * result leaves the adapter showing whatever it had before.
   */
  private void loadFriends() {
    TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<User>>() {
      @Override protected List<User> doInBackground(Void... params) {
        return User.getFriends();
      }

      @Override protected void onPostExecute(List<User> friends) {
        super.onPostExecute(friends);
        if (friends != null) {
          mGuessWhoAdapter.replaceAll(friends);
        }
      }
    });
  }

  @Override protected String getSubClassName() {
    return getClass().getSimpleName();
  }

  /**
   * The confirm menu is inflated only while mIsMenuYesVisible is true, otherwise the superclass
   * menu is used, so the invalidateOptionsMenu call in resetMenu is what makes the item appear or
   * vanish.
   */
  @Override public boolean onCreateOptionsMenu(Menu menu) {
    if (!mIsMenuYesVisible) {
      return super.onCreateOptionsMenu(menu);
    }
    getMenuInflater().inflate(R.menu.friend_picker_menu, menu);
    return true;
  }

  /**
   * Home closes the screen and the confirm item sends the guess; both cases still fall through to
   * the superclass.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
      case R.id.yes_menu:
        guessWho();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Builds a non-cancelable dialog with a text field; an empty entry only shows a toast, and any
   * other entry goes on to guessWho.
   */
  private AlertDialog buildGroupSessionDialog() {
    View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog_groupname_entry, null);
    final EditText editView = (EditText)view.findViewById(R.id.edit_view);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setCancelable(false);
    builder.setTitle("输入群名称").setView(view).setPositiveButton("创建", new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        String name = editView.getText().toString();
        if (TextUtils.isEmpty(name)) {
          showToast("群名称不能为空");
        } else {
          guessWho();
        }
      }
    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
      }
    });
    return builder.create();
  }

  // 猜猜我是谁
  private void guessWho() {
    showDialog("答案即将揭晓...");
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("token", mToken);
    params.put("messageId", mMessageId);
    String targetUid = mGuessWhoAdapter.getPickedList().get(0).getUid();
    params.put("targetUid", targetUid);
    // The id lets onEventMainThread tell this reply apart from other requests finishing through
    // the same bus.
    mGuessWhoRequestId = ServiceHelper.getInstance(this).guessWho(params);
  }

  /**
   * Called by GuessWhoAdapter with all current picks. Swaps the empty hint for the picked strip,
   * toggles the confirm item, pushes the list into the strip adapter and scrolls to the newest
   * pick, e.g. three picks select index 2.
   */
  @Override public void onPickerChanged(List<User> pickedList) {
    if (pickedList.size() == 0) {
      resetMenu(false);
      mEmptyView.setVisibility(View.VISIBLE);
      mPickedListView.setVisibility(View.GONE);
    } else {
      resetMenu(true);
      mEmptyView.setVisibility(View.GONE);
      mPickedListView.setVisibility(View.VISIBLE);
    }
    mFriendPickedAdapter.setData(pickedList);
    mPickedListView.setSelection(pickedList.size() - 1);
  }

  /**
   * Invalidates the options menu only when the visibility really changes, so each further pick
   * does not rebuild the menu.
   */
  private void resetMenu(boolean isMenuYesVisible) {
    if (mIsMenuYesVisible != isMenuYesVisible) {
      mIsMenuYesVisible = isMenuYesVisible;
      invalidateOptionsMenu();
    }
  }

  /**
   * Called by FriendPickedAdapter after a pick is removed from the strip; the reduced list goes
   * back to GuessWhoAdapter so both views show the same picks. Only the empty case changes the
   * menu and views here.
   */
  @Override public void onPickedRemoved(List<User> pickedList) {
    if (pickedList.size() == 0) {
      resetMenu(false);
      mEmptyView.setVisibility(View.VISIBLE);
      mPickedListView.setVisibility(View.GONE);
    }
    mGuessWhoAdapter.setPickedList(pickedList);
  }

  @Override protected void onResume() {
    super.onResume();
    // Paired with the unregister in onPause, so the activity is subscribed only while in the
    // foreground.
    EventBus.getDefault().register(this);
  }

  @Override protected void onPause() {
    super.onPause();
    EventBus.getDefault().unregister(this);
  }

  /**
   * The service result is cast to User. A null user saves a system message into the session and
   * shows the dialog that ends the screen; otherwise the alias, or the nickname when the alias is
   * empty, is shown in the other dialog along with the uid.
   */
  @Override public void onEventMainThread(SuccessEvent event) {
    super.onEventMainThread(event);
    if (event.getRequestId() == mGuessWhoRequestId) {
      dismissDialog();
      User user = (User) event.getObj();
      if (user == null) {
        buildSystemMessage().save();
        buildGuessWrongDialog().show();
      } else {
        String alias = user.getAlias();
        String uid = user.getUid();
        if (TextUtils.isEmpty(alias)) {
          alias = user.getNickname();
        }
        buildGuessRightDialog(uid, alias).show();
      }
    }
  }

  /**
   * Non-cancelable, so the only way out is the button, which also finishes the activity.
   */
  private AlertDialog buildGuessWrongDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setCancelable(false);
    builder.setTitle("猜错了");
    builder.setMessage("主人，好遗憾，你没有猜出TA是谁，明天再猜哟~");
    builder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
      }
    });
    return builder.create();
  }

  /**
   * On confirm, the session named by mSessionId is deleted if it is still stored locally, and then
   * a chat with targetUid is opened.
   */
  private AlertDialog buildGuessRightDialog(final String targetUid, String nickname) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setCancelable(false);
    builder.setTitle("猜对啦");
    builder.setMessage("主人，你真聪明！对方就是" + nickname + "~我会马上把你们之前的匿名聊天记录焚毁的，放心哟~");
    builder.setPositiveButton("转入实名聊", new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Session session = Session.getSession(mSessionId);
        if (session != null) {
          session.deleteSession();
        }
        launchChatActivity(targetUid);
      }
    });
    return builder.create();
  }

  /**
   * Builds ChatActivity arguments from the own uid and the target uid, starts it and finishes this
   * screen so Back does not return to the guess.
   */
  private void launchChatActivity(String targetUid) {
    Class chatClass = ChatActivity.class;
    Bundle bundle = ChatActivity.buildBundle(mUid, targetUid, true, true);
    CommonUtil.launchActivity(this, chatClass, bundle);
    finish();
  }

  // 匿名猜测系统消息
  private Message buildSystemMessage() {
    Message message = new Message();
    message.setSessionId(mSessionId);
    message.setMessageId(IDGenerator.getId());
    message.setUid("system");
    message.setType(1);
    message.setContent(buildContent());
    message.setCreatedAt(TimeUtil.getServerTime(this));
    message.setReal(true);
    message.setRead(true);
    message.setWatched(true);
    message.setPosting(2);
    return message;
  }

  /**
   * Puts the user's uid in brackets into the description, e.g. uid 42 gives "[42]猜了对方一次", wraps it
   * in a SystemContent built with 8 and stores the JSON form as the message body.
   */
  private String buildContent() {
    String desc = String.format("[%1$s]猜了对方一次", mUid);
    SystemContent content = new SystemContent(8, desc);
    return content.toJson();
  }

  /**
   * A failed guess only closes the progress dialog; the picks and the menu stay, so the user can
   * send the guess again.
   */
  @Override public void onEventMainThread(ErrorEvent event) {
    super.onEventMainThread(event);
    if (event.getRequestId() == mGuessWhoRequestId) {
      dismissDialog();
    }
  }
}
