/*
 * Sends a friend request and records the pending state locally. On success, a background task
 * loads the target user by "targetUid" and sets the matching stored contact's state to 3 if that
 * contact exists. It then inserts or updates a friend notice with state 3 and server time, and
 * returns the user to the caller. Unlike the agree flow, the user's friend flag is left unchanged.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

import me.obnolio.uuchat.api.resource.FriendsResource;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.model.Contact;
import me.obnolio.uuchat.model.FriendNotice;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.util.TaskUtil;
import me.obnolio.uuchat.util.TimeUtil;

/**
 * 申请添加好友
 *
 */
public class ApplyToBeFriendProcessor extends AbstractProcessor {
    private Context mContext;
    private FriendsResource mFriendsResource;

    public ApplyToBeFriendProcessor(Context context) {
        mContext = context;
        mFriendsResource = new FriendsResource(context);
    }

    @Override
    public long process(final Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();
        mFriendsResource.apply(params, new ResourceCallback() {
            @Override
            public void onSuccess(long requestId, final BaseResponse response) {
                TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, User>() {
                    @Override
                    protected User doInBackground(Void... ignored) {
                        // The user must already be stored locally, because its username and uid
                        // are read directly on the next lines.
                        String uid = (String) params.get("targetUid");
                        User user = User.getUser(uid);

                        Contact contact = new Contact(user.getUsername());
                        // State 3 is the value this flow writes to both the contact and the
                        // notice, where the agree flow writes 5.
                        contact.setState(3);
                        updateContact(contact);

                        FriendNotice friendNotice = new FriendNotice(user.getUid(), user.getUsername(), 3);
                        friendNotice.setCreatedAt(TimeUtil.getServerTime(mContext));
                        saveOrUpdateFriendNotice(friendNotice);
                        return user;
                    }

                    @Override
                    protected void onPostExecute(User user) {
                        super.onPostExecute(user);
                        if (callback != null) {
                            callback.onSuccess(logicId, user);
                        }
                    }
                });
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
     * Contacts that are not yet stored are skipped, not inserted.
     */
    private void updateContact(Contact contact) {
        if (contact.exists()) {
            contact.update("state=?", contact.getState());
        }
    }

    /**
     * An existing notice gets uid, state and createdAt rewritten. Otherwise the notice is saved as
     * a new row.
     */
    private void saveOrUpdateFriendNotice(FriendNotice friendNotice) {
        if (friendNotice.exists()) {
            friendNotice.update("uid=?,state=?,createdAt=?", friendNotice.getUid(), friendNotice.getState(), friendNotice.getCreatedAt());
        } else {
            friendNotice.save();
        }
    }
}
