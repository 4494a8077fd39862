/*
 * Accepts a friend request and mirrors the new state locally. After the server confirms, a
 * background task marks the stored user as a friend and sets the matching contact's state to 5 if
 * that contact exists. It then inserts or updates a friend notice with state 5, stamped with
 * server time, and the user is returned to the caller's callback. Failures are forwarded under the
 * id that process returned.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.query.Select;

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
 * 同意添加好友
 *
 */
public class AgreeToBeFriendProcessor extends AbstractProcessor {
    private Context mContext;
    private FriendsResource mFriendsResource;

    public AgreeToBeFriendProcessor(Context context) {
        mContext = context;
        mFriendsResource = new FriendsResource(context);
    }

    @Override
    public long process(final Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();
        mFriendsResource.agree(params, new ResourceCallback() {
            @Override
            public void onSuccess(long requestId, final BaseResponse response) {
                TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, User>() {
                    @Override
                    protected User doInBackground(Void... ignored) {
                        // The friend's uid comes from the request params under "targetUid", so
                        // that key must be present. The user must already be stored locally,
                        // because its fields are read directly.
                        String uid = (String) params.get("targetUid");
                        User user = getUser(uid);
                        user.setFriend(true);
                        update(user);

                        // The contact is built from the username alone, and only its exists()
                        // result decides whether a stored row is touched.
                        Contact contact = new Contact(user.getUsername());
                        contact.setState(5);
                        updateContact(contact);

                        FriendNotice friendNotice = new FriendNotice(user.getUid(), user.getUsername(), 5);
                        // The notice time comes from TimeUtil.getServerTime, using the Context
                        // kept by this processor.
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

    private User getUser(String uid) {
        return new Select().from(User.class).where("uid=?", uid).executeSingle();
    }

    /**
     * Only the isFriend column is written, so the user's other stored fields stay as they were.
     */
    private void update(User user) {
        user.update("isFriend=?", user.isFriend());
    }

    /**
     * Nothing is inserted here: a contact that is not already stored is skipped.
     */
    private void updateContact(Contact contact) {
        if (contact.exists()) {
            contact.update("state=?", contact.getState());
        }
    }

    /**
     * An existing notice gets uid, state and createdAt overwritten. Otherwise a new notice row is
     * saved.
     */
    private void saveOrUpdateFriendNotice(FriendNotice friendNotice) {
        if (friendNotice.exists()) {
            friendNotice.update("uid=?,state=?,createdAt=?", friendNotice.getUid(), friendNotice.getState(), friendNotice.getCreatedAt());
        } else {
            friendNotice.save();
        }
    }
}
