/*
 * Replaces the locally stored banners with the list from BannerResource. In a background task,
 * every Banner row is deleted and each received banner is saved, all in one transaction. The main
 * thread then returns the list to the caller. A missing body or result list gives
 * DATA_FORMAT_ERROR, server failures pass through, and every callback carries the id process
 * returns.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;

import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.api.resource.BannerResource;
import me.obnolio.uuchat.api.resource.Error;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.response.BannerListResponse;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.model.Banner;
import me.obnolio.uuchat.util.TaskUtil;

public class GetBannerListProcessor extends AbstractProcessor {
	private BannerResource mSpaceResource;

	public GetBannerListProcessor(Context context) {
		mSpaceResource = new BannerResource(context);
	}

	@Override
	public long process(final Map<String, Object> params, final ProcessorCallback callback) {
		final long logicId = generateRequestId();
		mSpaceResource.getBannerList(params, new ResourceCallback() {
			@Override
			public void onSuccess(long requestId, final BaseResponse response) {
				TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<Banner>>() {
					@Override
					protected List<Banner> doInBackground(Void... args) {
						List<Banner> bannerList = null;
						// The cast assumes getBannerList replies with a BannerListResponse; any
						// other type throws inside the background task.
						BannerListResponse rsp = (BannerListResponse) response;
						BannerListResponse.Body body = rsp.getBody();
						if (body == null) {
							return null;
						} else {
							bannerList = body.getResults();
							if (bannerList == null) {
								return null;
							} else {
								// An empty list still counts as success and leaves the banner
								// table empty.
								saveOrUpdate(bannerList);
							}
						}
						return bannerList;
					}
					
					@Override
					protected void onPostExecute(List<Banner> list) {
						super.onPostExecute(list);
						if (callback != null) {
							if (list == null) {
								callback.onFailure(logicId, Error.DATA_FORMAT_ERROR.code(), Error.DATA_FORMAT_ERROR.msg());
							} else {
								callback.onSuccess(logicId, list);
							}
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
	
	private void saveOrUpdate(List<Banner> list) {
		// Deleting inside the same transaction as the saves means a failure while saving rolls
		// back the delete too, so the old banners survive.
		ActiveAndroid.beginTransaction();
		try {
			// 清除所有旧的 Banner
			new Delete().from(Banner.class).execute();
			for (Banner banner : list) {
				banner.save();
			}
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}
}
