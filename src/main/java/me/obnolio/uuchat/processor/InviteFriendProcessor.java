/*
 * Sends a friend invitation and, when the server returns a value, marks the matching local contact
 * and records a friend notice. process forwards params to FriendsResource.invite. On success, an
 * AsyncTask does the database writes in the background and then passes the server's string to the
 * callback on the main thread. The contact is found by hashing the phone param, so it is only
 * found if its username equals that hash.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.query.Select;

import java.util.Map;

import me.obnolio.uuchat.api.resource.FriendsResource;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.StringResponse;
import me.obnolio.uuchat.model.Contact;
import me.obnolio.uuchat.model.FriendNotice;
import me.obnolio.uuchat.util.MD5Util;
import me.obnolio.uuchat.util.TaskUtil;
import me.obnolio.uuchat.util.TimeUtil;

public class InviteFriendProcessor extends AbstractProcessor {

	private Context mContext;
	private FriendsResource mFriendsResource;

	public InviteFriendProcessor(Context context) {
		mContext = context;
		mFriendsResource = new FriendsResource(context);
	}

	@Override
	public long process(final Map<String, Object> params, final ProcessorCallback callback) {
		final long logicId = generateRequestId();

		mFriendsResource.invite(params, new ResourceCallback() {

			@Override
			public void onSuccess(final long requestId, final BaseResponse response) {
				TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, String>() {

					@Override
					protected String doInBackground(Void... param) {
						String value = null;
						StringResponse rsp = (StringResponse) response;
						StringResponse.Body body = rsp.getBody();
						// With no body or no result, nothing is written locally and the callback
						// gets success with a null value.
						if (body == null) {
							return value;
						}
						String d = body.getResult();
						if (d == null) {
							return value;
						}
						
						value = d;
						
						// update invite state
						String phone = (String) params.get("phone");
						// Contacts are matched on username against the MD5Util.toMd5_16 form of
						// the phone from params; a phone with no matching contact skips both the
						// contact update and the notice.
						String username = MD5Util.toMd5_16(phone);
						Contact contact = getContact(username);
						if (contact != null) {
							contact.setState(1);
							updateContact(contact);
							
							FriendNotice friendNotice = new FriendNotice(contact.getUid(), contact.getUsername(), 1);
							// The notice time is taken from TimeUtil.getServerTime.
							friendNotice.setCreatedAt(TimeUtil.getServerTime(mContext));
							saveOrUpdateFriendNotice(friendNotice);
						}
						return value;
					}

					@Override
					protected void onPostExecute(String value) {
						super.onPostExecute(value);

						if (callback != null) {
							callback.onSuccess(logicId, value);
						}
					}

				}, new Void[] {});
			}

			@Override
			public void onFailure(long requestId, int errCode, String msg) {
				if (callback != null) {
					callback.onFailure(logicId, errCode, msg);
				}
			}
		});

		return logicId;
	}
	
	private Contact getContact(String username) {
		return new Select()
			.from(Contact.class)
			.where("username=?", username)
			.executeSingle();
	}
	
	private void updateContact(Contact contact) {
		// Only a contact already in the table is updated, and only its state column is written.
		if (contact.exists()) {
			contact.update("state=?", contact.getState());
		}
	}
	
	private void saveOrUpdateFriendNotice(FriendNotice notice) {
		// An existing notice has its state and createdAt overwritten; otherwise a new row is
		// saved.
		if (notice.exists()) {
			notice.update("state=?,createdAt=?", notice.getState(), notice.getCreatedAt());
		}else {
			notice.save();
		}
	}

}
