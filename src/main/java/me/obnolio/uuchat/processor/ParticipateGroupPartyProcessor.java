/*
 * Joins a group party on the server and then updates the local record. Once the server reports
 * success, an AsyncTask loads the party by groupPartyId in the background, adds one to
 * participantCount, marks it participated and writes both columns. It then returns the party on
 * the main thread. The response body is never read; the result comes only from the local database.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

import me.obnolio.uuchat.api.resource.Error;
import me.obnolio.uuchat.api.resource.GroupPartiesResource;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.model.GroupParty;
import me.obnolio.uuchat.util.TaskUtil;

public class ParticipateGroupPartyProcessor extends AbstractProcessor {
	
	private GroupPartiesResource mGroupPartiesResource;

	public ParticipateGroupPartyProcessor(Context context) {
		mGroupPartiesResource = new GroupPartiesResource(context);
	}

	@Override
	public long process(final Map<String, Object> params, final ProcessorCallback callback) {
		final long logicId = generateRequestId();
		mGroupPartiesResource.participate(params, new ResourceCallback() {
			
			@Override
			public void onSuccess(final long requestId, final BaseResponse response) {
				TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, GroupParty>() {
					
					@Override
					protected GroupParty doInBackground(Void... param) {
						String groupPartyId = (String) params.get("groupPartyId");
						GroupParty party = GroupParty.getGroupParty(groupPartyId);
						// The count is raised locally by one rather than reloaded; for example, a
						// stored count of 4 becomes 5, and a second successful call for the same
						// party makes it 6.
						if (party != null) {
							int participantCount = party.getParticipantCount();
							party.setParticipantCount(participantCount + 1);
							party.setParticipated(true);
							party.update("participantCount=?,isParticipated=?", party.getParticipantCount(), party.isParticipated());
						}
						
						return party;
					}
					
					@Override
					protected void onPostExecute(GroupParty party) {
						super.onPostExecute(party);
						
						if (callback != null) {
							// A party missing locally is reported as DATA_FORMAT_ERROR even though
							// the server call succeeded.
							if (party == null) {
								callback.onFailure(logicId, Error.DATA_FORMAT_ERROR.code(), Error.DATA_FORMAT_ERROR.msg());
							}else {
								callback.onSuccess(logicId, party);
							}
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
}
