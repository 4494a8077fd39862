/*
 * Fetches a user's notifications with a GET to a userId-formatted URL. On a VALID reply, onSuccess
 * acknowledges the received notifications to the server and stores them locally. The base listener
 * calls onSuccess before sending VALID to the callback. The acknowledgement is a second queued
 * POST and the save runs on a background AsyncTask, so neither has finished when the callback
 * fires.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.Request.Method;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.UUChatApi;
import me.obnolio.uuchat.dao.NotificationsDao;
import me.obnolio.uuchat.dao.Status;
import me.obnolio.uuchat.model.BaseResponse;
import me.obnolio.uuchat.model.Notification;
import me.obnolio.uuchat.model.Notification.NotificationResponse;
import me.obnolio.uuchat.rest.GsonRequest;
import me.obnolio.uuchat.util.StringUtil;
import me.obnolio.uuchat.util.TaskUtil;

public class GetNotificationListProcessor extends AbstractResourceProcessor {

	/**
	 * Created once in the constructor from the same Context and used only from the background save
	 * task.
	 */
	private NotificationsDao mNotificationsDao;

	public GetNotificationListProcessor(Context context) {
		super(context);
		mNotificationsDao = new NotificationsDao(context);
	}

	@Override
	public void get(
			Map<String, Object> params,
			ResourceProcessorCallback callback) {
		Map<String, Object> params2 = new HashMap<String, Object>(params);
		String userId = (String) params2.get("userId");
		params2.remove("userId");
		Request<NotificationResponse> request = new GsonRequest<NotificationResponse>(Method.GET,
				String.format(UUChatApi.GET_NOTIFICATION_LIST.url(), userId), params2, NotificationResponse.class,
				createResponseListener(params, callback), createErrorListener(params, callback));
		executeRequest(request);
	}

	@Override
	public void post(
			Map<String, Object> params,
			ResourceProcessorCallback callback) {
		
	}

	@Override
	public void put(
			Map<String, Object> params,
			ResourceProcessorCallback callback) {
		
	}

	@Override
	public void delete(
			Map<String, Object> params,
			ResourceProcessorCallback callback) {
		
	}
	
	@Override
	protected void onSuccess(Map<String, Object> params, BaseResponse response) {
		super.onSuccess(params, response);
		// The confirmation POST below is typed to BaseResponse and reuses this listener logic, so
		// its success also arrives here. This check keeps that reply from being handled as a
		// notification list.
		if (response instanceof NotificationResponse) {
			final NotificationResponse notificationResponse = (NotificationResponse) response;
			final ArrayList<Notification> notificationList = notificationResponse.body.results;
			// A null or empty result list skips both the acknowledgement and the local save.
			if (notificationList != null && !notificationList.isEmpty()) {
				//Confirm notification received from client.
				Map<String, Object> params2 = new HashMap<String, Object>(params);
				String userId = (String) params2.get("userId");
				params2.remove("userId");
				// The ids are built from the fetched list. The listeners reuse the original
				// params, and a null callback means the confirmation's outcome reaches no caller.
				params2.put("notificationIds", StringUtil.toNotificationIds(notificationList));
				Request<BaseResponse> request = new GsonRequest<BaseResponse>(Method.POST,
						String.format(UUChatApi.RECIVE_NOTIFICATIONS.url(), userId), params2, BaseResponse.class,
						createResponseListener(params, null), createErrorListener(params, null));
				executeRequest(request);
				
				//Save to local db.
				TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						// Every fetched notification is upserted with the IDLE status ordinal,
						// whether or not the confirmation POST succeeds.
						mNotificationsDao.updateOrInsert(notificationList, me.obnolio.uuchat.dao.Status.IDLE.ordinal());
						return null;
					}
					
				});
			}
		}
	}

}
