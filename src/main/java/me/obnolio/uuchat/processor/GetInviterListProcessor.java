/*
 * Fetches the users who sent friend invitations and records each one in three places within one
 * database transaction: the user row, the state of an existing contact, and a friend notice.
 * process returns a generated id immediately. The reply is parsed and stored in an AsyncTask, and
 * the ProcessorCallback is invoked from onPostExecute with that id. A missing body or results list
 * is not turned into an error: onSuccess receives the list as it came back, null included.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;

import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.api.resource.FriendsResource;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.UserListResponse;
import me.obnolio.uuchat.model.Contact;
import me.obnolio.uuchat.model.FriendNotice;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.util.DBUtil;
import me.obnolio.uuchat.util.MemeryCache;
import me.obnolio.uuchat.util.TaskUtil;
import me.obnolio.uuchat.util.TimeUtil;

public class GetInviterListProcessor extends AbstractProcessor {

    /**
     * Kept so TimeUtil.getServerTime can stamp each notice.
     */
    private Context mContext;
    private FriendsResource mFriendsResource;

    public GetInviterListProcessor(Context context) {
        mContext = context;
        mFriendsResource = new FriendsResource(context);
    }

    @Override
    public long process(final Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();
        mFriendsResource.getInviterList(params, new ResourceCallback() {
            @Override
            public void onSuccess(long requestId, final BaseResponse response) {
                TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<User>>() {

                    @Override
                    protected List<User> doInBackground(Void... p) {
                        List<User> userList = null;
                        UserListResponse rsp = (UserListResponse) response;
                        UserListResponse.Body body = rsp.getBody();
                        if (body == null) {
                            userList = null;
                        } else {
                            userList = body.getResults();
                            if (userList == null) {
                                userList = null;
                            } else {
                                GetInviterListProcessor.this.saveOrUpdate(userList);
                            }
                        }
                        return userList;
                    }

                    @Override
                    protected void onPostExecute(List<User> userList) {
                        super.onPostExecute(userList);

                        if (callback != null) {
                            // Called with the raw result; when the body or its results were
                            // missing, userList is null here.
                            callback.onSuccess(logicId, userList);
                        }
                    }
                }, new Void[0]);
            }

            @Override
            public void onFailure(long requestId, int errCode, String errMsg) {
                if (callback != null) {
                    callback.onFailure(logicId, errCode, errMsg);
                }
            }
        });
        return logicId;
    }

    /**
     * For each inviter, the user row is written first, then the contact state, then the notice,
     * all inside one transaction. An exception anywhere skips setTransactionSuccessful, so
     * endTransaction discards the whole batch.
     */
    private void saveOrUpdate(List<User> userList) {
        ActiveAndroid.beginTransaction();
        try {
            for (User user : userList) {

                // 一、用户
                saveOrUpdateUser(user);

                // 二、关系
                Contact contact = new Contact(user.getUsername());
                // The same state value 4 is given to the contact here and to the notice below, so
                // the two records agree.
                contact.setState(4);
                updateContact(contact);

                // 三、通知
                FriendNotice notice = new FriendNotice(user.getUid(), user.getUsername(), 4);
                // Each notice gets the value of TimeUtil.getServerTime taken at the moment its
                // inviter is processed.
                notice.setCreatedAt(TimeUtil.getServerTime(mContext));
                saveOrUpdateFriendNotice(notice);
            }

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    private void saveOrUpdateUser(User user) {
        DBUtil.saveUser(user);

        // 清掉用户缓存
        MemeryCache<String, User> cache = MemeryCache.getUserIntence();
        if (cache != null) {
            cache.clear();
        }
    }

    private void updateContact(Contact contact) {
        // 存在更新，不存在则忽略
        if (contact.exists()) {
            // Only the state column is written. A contact that is not stored locally is not
            // created, so such an inviter ends up with only a user row and a notice.
            contact.update("state=?", contact.getState());
        }
    }

    private void saveOrUpdateFriendNotice(FriendNotice notice) {
        // 存在更新，不存在则插入
        if (notice.exists()) {
            // An existing notice has its state and createdAt overwritten, so a repeated invitation
            // gets the new timestamp; a new notice is inserted with all its fields.
            notice.update("state=?,createdAt=?", notice.getState(), notice.getCreatedAt());
        } else {
            notice.save();
        }
    }
}
