/*
 * Reads the device's contacts, stores the new ones locally, uploads them as JSON with the caller's
 * token and then saves the users the server returns, linking each to its contact row. The work
 * runs in two AsyncTasks: the first reads and saves contacts off the main thread and its
 * onPostExecute starts the upload, and the second handles the server's reply. Every callback
 * reports the logicId made at the start. An empty contact list ends in success with a null result
 * and no request, and a reply without a body or user list ends in DATA_FORMAT_ERROR.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.api.resource.ContactsResource;
import me.obnolio.uuchat.api.resource.Error;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.UserListResponse;
import me.obnolio.uuchat.model.Contact;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.util.ContactsUtil;
import me.obnolio.uuchat.util.DBUtil;
import me.obnolio.uuchat.util.MemeryCache;
import me.obnolio.uuchat.util.TaskUtil;

public class UploadContactListProcessor extends AbstractProcessor {
    private ContactsResource mContactsResource;
    private Context mContext;

    public UploadContactListProcessor(Context context) {
        mContext = context;
        mContactsResource = new ContactsResource(context);
    }

    @Override
    public long process(final Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();
        TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                List<Contact> contacts = ContactsUtil.getContacts(mContext);
                // A null list and an empty list both return null, which onPostExecute treats as
                // nothing to upload.
                if (contacts == null || contacts.isEmpty()) {
                    return null;
                }

                // Contacts are saved before the upload so saveOrUpdate can later find rows whose
                // username matches a returned user and mark them.
                saveContacts(contacts);
                // convert contacts to json array.
                return ContactsUtil.toContactsJson(contacts);
            }

            @Override
            protected void onPostExecute(String json) {
                super.onPostExecute(json);
                // Like the other branches, this checks callback for null before calling it.
                if (json == null) {
                    // callback success
                    // because there are no contacts to upload
                    if (callback != null) {
                        callback.onSuccess(logicId, null);
                    }
                } else {
                    Map<String, Object> requestParams = new HashMap<String, Object>();
                    // Only the token is copied from the caller's params; any other entries are not
                    // sent with the upload.
                    requestParams.put("token", params.get("token"));
                    requestParams.put("contacts", json);
                    // The upload starts from onPostExecute, so it begins only after the local save
                    // in doInBackground has finished.
                    upload(requestParams, callback, logicId);
                }
            }
        });
        return logicId;
    }

    private void upload(final Map<String, Object> params, final ProcessorCallback callback, final long logicId) {
        mContactsResource.upload(params, new ResourceCallback() {
            @Override
            public void onSuccess(long requestId, final BaseResponse response) {
                TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<User>>() {
                    @Override
                    protected List<User> doInBackground(Void... args) {
                        UserListResponse rsp = (UserListResponse) response;
                        UserListResponse.Body body = rsp.getBody();
                        if (body == null) {
                            return null;
                        }

                        List<User> userList = body.getResults();
                        if (userList == null) {
                            return null;
                        }

                        // Returned users are saved inside the background task, keeping this
                        // database work off the main thread as well.
                        saveOrUpdate(userList);
                        return userList;
                    }

                    @Override
                    protected void onPostExecute(List<User> userList) {
                        super.onPostExecute(userList);
                        if (callback != null) {
                            // Null means the body or its results list was missing; an empty list
                            // is still reported as success.
                            if (userList == null) {
                                callback.onFailure(logicId, Error.DATA_FORMAT_ERROR.code(), Error.DATA_FORMAT_ERROR.msg());
                                return;
                            }

                            callback.onSuccess(logicId, userList);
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
    }

    private void saveContacts(List<Contact> contacts) {
        ActiveAndroid.beginTransaction();
        try {
            for (Contact contact : contacts) {
                // Contacts that already exist are skipped, so a contact marked with state 2 by an
                // earlier upload keeps that state instead of going back to 0.
                if (!contact.exists()) {
                    contact.setState(0);
                    contact.save();
                }
            }
            // Every save in the loop commits together; endTransaction in finally closes the
            // transaction even if a save throws, and when setTransactionSuccessful has not run the
            // writes are rolled back.
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    private void saveOrUpdate(List<User> userList) {
        ActiveAndroid.beginTransaction();
        try {
            for (User user : userList) {
                // save or update user
                DBUtil.saveUser(user);

                // update the matching contact
                Contact contact = new Contact(user.getUsername());
                if (contact.exists()) {
                    // A matched contact gets the server's uid and state 2, replacing the 0 it was
                    // given when first saved.
                    contact.update("uid=?,state=?", user.getUid(), 2);
                }
            }
            ActiveAndroid.setTransactionSuccessful();
            // The cache is cleared only after the transaction is marked successful, so a failed
            // loop leaves the cache untouched.
            MemeryCache<String, User> cache = MemeryCache.getUserIntence();
            if (cache != null) {
                cache.clear();
            }
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

}
