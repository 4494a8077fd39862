/*
 * Sends a delete request for a group party through GroupPartiesResource and stores the party the
 * server returns, rather than removing it locally. In doInBackground the reply's GroupParty is
 * written by saveOrUpdate; onPostExecute passes it to the callback, or DATA_FORMAT_ERROR when the
 * body or result is missing.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

import me.obnolio.uuchat.api.resource.Error;
import me.obnolio.uuchat.api.resource.GroupPartiesResource;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.GroupPartyResponse;
import me.obnolio.uuchat.model.GroupParty;
import me.obnolio.uuchat.util.TaskUtil;

public class DeleteGroupPartyProcessor extends AbstractProcessor {

	private GroupPartiesResource mGroupPartiesResource;
	
	public DeleteGroupPartyProcessor(Context context) {
		mGroupPartiesResource = new GroupPartiesResource(context);
	}
	
	@Override
	public long process(Map<String, Object> params,
			final ProcessorCallback callback) {
		final long logicId = generateRequestId();
		mGroupPartiesResource.deleteGroupParty(params, new ResourceCallback() {

			@Override
			public void onSuccess(long requestId, final BaseResponse response) {
				TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, GroupParty>() {

					@Override
					protected GroupParty doInBackground(Void... params) {
						GroupPartyResponse groupPartyResponse = (GroupPartyResponse) response;
						GroupPartyResponse.Body body = groupPartyResponse.getBody();
						if (body == null) {
							return null;
						}
						GroupParty party = body.getResult();
						if (party == null) {
							return null;
						}
						saveOrUpdate(party);
						return party;
					}

					@Override
					protected void onPostExecute(GroupParty party) {
						super.onPostExecute(party);
						if (callback != null) {
							if (party == null) {
								callback.onFailure(logicId,
										Error.DATA_FORMAT_ERROR.code(),
										Error.DATA_FORMAT_ERROR.msg());
							} else {
								callback.onSuccess(logicId, party);
							}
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
	 * An existing row gets only state, participantCount and isParticipated refreshed, and its
	 * other columns keep their stored values; a party with no row is saved whole. For example, if
	 * the reply shows one fewer participant and a new state, the stored row takes that count and
	 * state while its other fields stay the same.
	 */
	private void saveOrUpdate(GroupParty party) {
		if (party.exists()) {
			party.update("state=?,"
					+ "participantCount=?,"
					+ "isParticipated=?",
					party.getState(),
					party.getParticipantCount(),
					party.isParticipated());
		} else {
			party.save();
		}
	}

}
