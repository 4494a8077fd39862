/*
 * Asks the server through StatusesResource to remove a favorite, then deletes the local Favorites
 * row whose favoriteId matches the params. The server's reply body is not read; the id comes from
 * the params map, which is declared final so the background task can reach it. After a server
 * success the callback always gets onSuccess, carrying the deleted Favorites, or null when no
 * local row matched.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.query.Select;

import java.util.Map;

import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.StatusesResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.model.Favorites;
import me.obnolio.uuchat.util.TaskUtil;

public class DeleteCollectStatusProcessor extends AbstractProcessor {
	private StatusesResource mStatusesResource;

	public DeleteCollectStatusProcessor(Context context) {
		mStatusesResource = new StatusesResource(context);
	}

	@Override
	public long process(final Map<String, Object> params,
			final ProcessorCallback callback) {
		final long logicId = generateRequestId();
		mStatusesResource.deleteCollectStatus(params, new ResourceCallback() {

			@Override
			public void onSuccess(long requestId, BaseResponse response) {
				TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, Favorites>() {

					@Override
					protected Favorites doInBackground(Void... args) {
						String favoriteId = (String) params.get("favoriteId");
						Favorites favorites = getFavorites(favoriteId);
						if (favorites != null) {
							favorites.delete();
							return favorites;
						}
						return null;
					}

					@Override
					protected void onPostExecute(Favorites favorites) {
						super.onPostExecute(favorites);
						if (callback != null) {
							callback.onSuccess(logicId, favorites);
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
	 * executeSingle yields one matching row or null; with no match, nothing is deleted.
	 */
	private Favorites getFavorites(String favoriteId) {
		return new Select().from(Favorites.class)
					.where("favoriteId=?", favoriteId)
					.executeSingle();
	}

}
