/*
 * Leaves a group party on the server, then lowers the stored participant count by one and clears
 * the participated flag on the local GroupParty row. The row is looked up in a background task by
 * the groupPartyId entry of the params map. The main thread then reports the updated party, or
 * null when it is not stored locally, as success under the id process returns. Server failures are
 * forwarded with that same id.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

import me.obnolio.uuchat.api.resource.GroupPartiesResource;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.model.GroupParty;
import me.obnolio.uuchat.util.TaskUtil;

public class DisparticipateGroupPartyProcessor extends AbstractProcessor {
	private GroupPartiesResource mGroupPartiesResource;

	public DisparticipateGroupPartyProcessor(Context context) {
		mGroupPartiesResource = new GroupPartiesResource(context);
	}

	@Override
	public long process(final Map<String, Object> params, final ProcessorCallback callback) {
		final long logicId = generateRequestId();
		mGroupPartiesResource.disparticipate(params, new ResourceCallback() {
			@Override
			public void onSuccess(long requestId, final BaseResponse response) {
				TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, GroupParty>() {
					@Override
					protected GroupParty doInBackground(Void... args) {
						GroupParty groupParty = null;
						String groupPartyId = (String) params.get("groupPartyId");
						groupParty = GroupParty.getGroupParty(groupPartyId);
						if (groupParty != null) {
							int participantCount = groupParty.getParticipantCount();
							// Example: a party stored with participantCount 12 is written back
							// with 11 and isParticipated false.
							groupParty.setParticipantCount(participantCount - 1);
							groupParty.setParticipated(false);
							groupParty.update("participantCount=?,isParticipated=?", groupParty.getParticipantCount(), groupParty.isParticipated());
						}
						return groupParty;
					}
					
					@Override
					protected void onPostExecute(GroupParty groupParty) {
						super.onPostExecute(groupParty);
						if (callback != null) {
							// A null party still reaches onSuccess here, so callers must handle a
							// party that was not stored locally.
							callback.onSuccess(logicId, groupParty);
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
	
}
