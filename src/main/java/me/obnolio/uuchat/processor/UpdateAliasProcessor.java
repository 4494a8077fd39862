/*
 * Sends a friend's alias or hide-moments setting through FriendsResource and, after the server
 * accepts it, applies the same change to the local User row in a background task. The new values
 * come from the request params, not the response. The updated User is handed to the
 * ProcessorCallback, or DATA_FORMAT_ERROR is reported when no local user matches targetUid.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

import me.obnolio.uuchat.api.resource.FriendsResource;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.util.ContactsUtil;
import me.obnolio.uuchat.util.MemeryCache;
import me.obnolio.uuchat.util.TaskUtil;

public class UpdateAliasProcessor extends AbstractProcessor {

    private FriendsResource mFriendResource;

    public UpdateAliasProcessor(Context context) {
        mFriendResource = new FriendsResource(context);
    }

    @Override
    public long process(final Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();

        mFriendResource.updateAlias(params, new ResourceCallback() {
            @Override
            public void onSuccess(long httpId, BaseResponse response) {
                TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, User>() {
                    @Override
                    protected User doInBackground(Void... args) {
                        String uid = (String)params.get("targetUid");
                        String alias = (String)params.get("alias");
                        Object obj = params.get("hideTargetMoments");
                        User user = User.getUser(uid);
                        if (user != null) {
                            // Alias takes precedence: when params carry both alias and
                            // hideTargetMoments, only the alias is applied locally and the other
                            // value is ignored.
                            if (alias != null) {
                                // The sort key is rebuilt from the new alias through
                                // ContactsUtil.getPingYin so sortKey stays in step with the alias.
                                user.setSortKey(ContactsUtil.getPingYin(alias));
                                user.setAlias(alias);
                            } else if (obj != null) {
                                // The cast requires an Integer under hideTargetMoments; any other
                                // numeric type throws ClassCastException.
                                user.setHideTargetMoments((Integer) obj);
                            }
                            update(user);
                        }
                        return user;
                    }

                    @Override
                    protected void onPostExecute(User user) {
                        super.onPostExecute(user);
                        if (callback != null) {
                            if (user == null) {
                                callback.onFailure(logicId, me.obnolio.uuchat.api.resource.Error.DATA_FORMAT_ERROR.code(),
                                        me.obnolio.uuchat.api.resource.Error.DATA_FORMAT_ERROR.msg());
                            } else {
                                callback.onSuccess(logicId, user);
                            }
                        }
                    }
                }, new Void[0]);
            }

            @Override
            public void onFailure(long httpId, int errCode, String errMsg) {
                if (callback != null) {
                    callback.onFailure(logicId, errCode, errMsg);
                }
            }
        });

        return logicId;
    }

    /**
     * An existing row has only alias, hideTargetMoments and sortKey rewritten, leaving its other
     * columns as stored; otherwise the whole user is inserted. The user cache is cleared
     * afterwards so it no longer holds the old values.
     */
    private void update(User user) {
        if (user.exists()) {
            user.update("alias=?,hideTargetMoments=?,sortKey=?", user.getAlias(), user.getHideTargetMoments(), user.getSortKey());
        } else {
            user.save();
        }
        MemeryCache<String, User> cache = MemeryCache.getUserIntence();
        if (cache != null) {
            cache.clear();
        }
    }

}
