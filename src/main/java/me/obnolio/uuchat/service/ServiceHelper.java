/*
 * Turns named API calls into Intents that start one of two background services, and hands the
 * caller a random request id at once, before any work is done. Most public methods pass one
 * RequestKey constant to submit. submit builds a CoreService Intent that carries the key, the id
 * and the parameter map. Three methods go through dispatch instead. dispatch targets
 * DispatchTaskService with a UUChatApi code string and an HTTP method, and attaches a
 * ResultReceiver that turns the outcome into EventBus events tagged with the same id, so
 * subscribers can pair results with requests. The only shared state is the singleton and the
 * application Context it holds.
 */
package me.obnolio.uuchat.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.HashMap;
import java.util.UUID;

import de.greenrobot.event.EventBus;
import me.obnolio.uuchat.api.UUChatApi;
import me.obnolio.uuchat.api.resource.Error;
import me.obnolio.uuchat.model.BaseResponse;
import me.obnolio.uuchat.processor.RequestKey;
import me.obnolio.uuchat.processor.ResourceProcessorCallback;

/**
 * Singleton that turns each API call into an Intent for CoreService (the constellation and
 * invitation-code application calls: for DispatchTaskService, the older path) and returns a
 * request id for it.
 */
public class ServiceHelper {

	/**
	 * Created lazily by the first getInstance call and assigned only while LOCK is held.
	 */
	private static ServiceHelper sInstance;
	private static final Object LOCK = new Object();
	
	/**
	 * Used both to address the target services and to start them.
	 */
	private Context mContext;
	
	private ServiceHelper(Context context) {
		// Keeping the application Context means the singleton holds no reference to the Activity
		// or Service that first asked for it, so it can outlive that component.
		mContext = context.getApplicationContext();
	}
	
	/**
	 * Only the first call's Context is used. Later calls return the same instance whatever Context
	 * they pass. The lock keeps two threads from each creating an instance.
	 */
	public static ServiceHelper getInstance(Context context) {
		synchronized (LOCK) {
			if (sInstance == null) {
				sInstance = new ServiceHelper(context);
			}
		}
		return sInstance;
	}
	
	private long generateRequestId() {
		// Takes the low 64 bits of a random UUID, so ids are unordered and carry no sequence. Two
		// requests share an id only by chance.
		return UUID.randomUUID().getLeastSignificantBits();
	}
	
	/**
	 * Builds the CoreService Intent. params may hold any mix of values, since the receiving side
	 * decides which entries a given request key needs.
	 */
	private Intent buildIntent(int requestKey, long requestId, HashMap<String, Object> params) {
		Intent intent = new Intent(mContext, CoreService.class);
		// The request key goes in as an int here, while dispatch puts a String under the same
		// extra name, so each receiving service reads its own type.
		intent.putExtra("EXTRA_REQUEST_CODE", requestKey);
		intent.putExtra("EXTRA_REQUEST_ID", requestId);

		Bundle bundle = new Bundle();
		// The whole map travels as one Serializable, so every value placed in it must itself be
		// Serializable, or writing the Intent into a Parcel fails.
		bundle.putSerializable("EXTRA_REQUEST_PARAMS", params);
		intent.putExtras(bundle);

		return intent;
	}

	/**
	 * The key is the constant's ordinal, so the number sent depends on RequestKey's declaration
	 * order. Inserting or reordering constants changes which integer each method sends, for
	 * example whichever position GET_STATUS_LIST holds, counting from zero.
	 */
	private long submit(int requestKey, HashMap<String, Object> params) {
		long requestId = generateRequestId();
		Intent intent = buildIntent(requestKey, requestId, params);
	
		// startService only queues the Intent, so this returns before CoreService has handled the
		// request. Any failure arrives later, not as an exception here.
		mContext.startService(intent);
	
		return requestId;
	}

	/**
	 * The older request path: DispatchTaskService runs the UUChatApi code's processor with the
	 * given method and hands the result to a ResultReceiver, which posts it on the EventBus as
	 * CoreService's results are: the response as a SuccessEvent, or an ErrorEvent with the
	 * server's code and message (unknown error when there is no response).
	 */
	private long dispatch(String requestCode, String method, HashMap<String, Object> params) {
		// Declared final so the anonymous receiver below can put the same id on the events it
		// posts.
		final long requestId = generateRequestId();
		Intent intent = new Intent(mContext, DispatchTaskService.class);
		intent.putExtra("EXTRA_REQUEST_CODE", requestCode);
		intent.putExtra("EXTRA_REQUEST_ID", requestId);
		intent.putExtra("METHOD", method);
		// Parameters go under a different extra name here than in buildIntent, and without a
		// wrapping Bundle.
		intent.putExtra("EXTRA_REQUEST_PARAMETERS", params);
		// With a null Handler, onReceiveResult runs on whichever thread sends the result, not on
		// the main thread. EventBus then delivers to each subscriber according to its own thread
		// mode.
		intent.putExtra("EXTRA_SERVICE_CALLBACK", new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				// resultData must hold an Intent under EXTRA_INTENT, because result is
				// dereferenced without a check. The response inside it may be absent.
				Intent result = resultData.getParcelable("EXTRA_INTENT");
				BaseResponse response = (BaseResponse) result.getSerializableExtra(ResourceProcessorCallback.EXTRA_DATA);
				// A VALID code posts a success even when response is null. All three events pass
				// null as their second argument, so nothing here tags them with an extended id.
				if (resultCode == ResourceProcessorCallback.ResultCode.VALID.mValue) {
					EventBus.getDefault().post(new SuccessEvent(requestId, null, response));
				} else if (response != null && response.head != null) {
					// Any non-VALID code with a response head reports the server's own code and
					// message. For example, a head with retCode 5 becomes an ErrorEvent carrying
					// 5.
					EventBus.getDefault().post(new ErrorEvent(requestId, null, response.head.retCode, response.head.retMessage));
				} else {
					EventBus.getDefault().post(new ErrorEvent(requestId, null, Error.UNKNOWN_ERROR.code(), Error.UNKNOWN_ERROR.msg()));
				}
			}
		});
		mContext.startService(intent);
		return requestId;
	}

	public long randConstellation(HashMap<String, Object> params) {
		// A GET request keyed by the UUChatApi code string rather than a RequestKey ordinal.
		return dispatch(UUChatApi.RAND_CONSTELLATION.code(), "GET", params);
	}

	/**
	 * POST, the only method GetConstellationFriendsProcessor serves.
	 */
	public long getConstellationFriends(HashMap<String, Object> params) {
		return dispatch(UUChatApi.GET_CONSTELLATION_FRIENDS.code(), "POST", params);
	}

	public long applyForAskCode(HashMap<String, Object> params) {
		// POST through the DispatchTaskService path, so the outcome comes back through the
		// receiver in dispatch.
		return dispatch(UUChatApi.APPLY_FOR_ASK_CODE.code(), "POST", params);
	}

	public long createStatus(HashMap<String, Object> params) {
		// Each method from here down passes one RequestKey constant to submit and returns its
		// request id unchanged. params is sent as given.
		return submit(RequestKey.CREATE_STATUS.ordinal(), params);
	}
	
	public long getStatusList(HashMap<String, Object> params) {
		return submit(RequestKey.GET_STATUS_LIST.ordinal(), params);
	}
	
	public long getDeleteFriend(HashMap<String, Object> params) {
		// Sends the DELETE_FRIEND key.
		return submit(RequestKey.DELETE_FRIEND.ordinal(), params);
	}
	
	public long getHotStatusList(HashMap<String, Object> params) {
		return submit(RequestKey.GET_HOT_STATUS_LIST.ordinal(), params);
	}
	
	public long likeStatus(HashMap<String, Object> params) {
		return submit(RequestKey.LIKE_STATUS.ordinal(), params);
	}
	
	public long dislikeStatus(HashMap<String, Object> params) {
		return submit(RequestKey.DISLIKE_STATUS.ordinal(), params);
	}
	
	public long getLikeList(HashMap<String, Object> params) {
		return submit(RequestKey.GET_LIKE_LIST.ordinal(), params);
	}
	
	public long createComment(HashMap<String, Object> params) {
		return submit(RequestKey.CREATE_COMMENT.ordinal(), params);
	}
	
	public long getCommentList(HashMap<String, Object> params) {
		return submit(RequestKey.GET_COMMENT_LIST.ordinal(), params);
	}
	
	public long getStatus(HashMap<String, Object> params) {
		return submit(RequestKey.GET_STATUS.ordinal(), params);
	}
	
	public long createStickerComment(HashMap<String, Object> params) {
		return submit(RequestKey.CREATE_STICKER_COMMENT.ordinal(), params);
	}
	
	public long getStickerCommentList(HashMap<String, Object> params) {
		return submit(RequestKey.GET_STICKER_COMMENT_LIST.ordinal(), params);
	}
	
	public long getStickerList(HashMap<String, Object> params) {
		return submit(RequestKey.GET_STICKER_LIST.ordinal(), params);
	}
	
	public long getSticker(HashMap<String, Object> params) {
		return submit(RequestKey.GET_STICKER.ordinal(), params);
	}

	public long deleteStatus(HashMap<String, Object> params) {
		return submit(RequestKey.DELETE_STATUS.ordinal(), params);
	}
	public long viewCounts(HashMap<String, Object> params) {	
		return submit(RequestKey.VIEW_COUNTS.ordinal(), params);
	}
	
	public long checkAskCode(HashMap<String, Object> params) {
		return submit(RequestKey.CHECK_ASK_CODE.ordinal(), params);
	}
	
	public long getSmsCode(HashMap<String, Object> params) {
		return submit(RequestKey.GET_SMS_CODE.ordinal(), params);
	}
	
	public long checkSmsCode(HashMap<String, Object> params) {
		return submit(RequestKey.CHECK_SMS_CODE.ordinal(), params);
	}
	
	public long checkNeedAskCode(HashMap<String, Object> params) {
		return submit(RequestKey.CHECK_NEED_ASK_CODE.ordinal(), params);
	}
	
	public long join(HashMap<String, Object> params) {
		// Registration is sent with the CREATE_USER key.
		return submit(RequestKey.CREATE_USER.ordinal(), params);
	}
	
	public long login(HashMap<String, Object> params) {
		// Sends LOGIN. Like every submit call, the request id is returned before any response
		// exists.
		return submit(RequestKey.LOGIN.ordinal(), params);
	}

	public long getUser(HashMap<String, Object> params) {
		return submit(RequestKey.GET_USER.ordinal(), params);
	}
	
	public long getActivityUrl(HashMap<String, Object> params) {
		return submit(RequestKey.GET_ACTIVITY_URL.ordinal(), params);
	}

	public long getUserList(HashMap<String, Object> params) {
		return submit(RequestKey.GET_USER_LIST.ordinal(), params);
	}
	public long updateUser(HashMap<String, Object> params) {
		return submit(RequestKey.UPDATE_USER.ordinal(), params);
	}
	public long updatePassword(HashMap<String, Object> params) {
		return submit(RequestKey.UPDATE_PASSWORD.ordinal(), params);
	}
	public long resetPassword(HashMap<String, Object> params) {
		return submit(RequestKey.RESET_PASSWORD.ordinal(), params);
	}
	public long searchUser(HashMap<String, Object> params) {
		return submit(RequestKey.SEARCH_USER.ordinal(), params);
	}
	
	public long uploadContacts(HashMap<String, Object> params) {
		return submit(RequestKey.UPLOAD_CONTACTS.ordinal(), params);
	}
	
	public long applyToBeFriend(HashMap<String, Object> params) {
		return submit(RequestKey.APPLY_TO_BE_FRIEND.ordinal(), params);
	}
	
	public long agreeToBeFriend(HashMap<String, Object> params) {
		return submit(RequestKey.AGREE_TO_BE_FRIEND.ordinal(), params);
	}
	
	public long getFriendList(HashMap<String, Object> params) {
		return submit(RequestKey.GET_FRIEND_LIST.ordinal(), params);
	}

	public long inviteFriend(HashMap<String, Object> params) {
		return submit(RequestKey.INVITE_FRIEND.ordinal(), params);
	}
	
	public long getInviterList(HashMap<String, Object> params) {
		return submit(RequestKey.GET_INVITER_LIST.ordinal(), params);
	}

	public long getApplicantList(HashMap<String, Object> params) {
		return submit(RequestKey.GET_APPLICANT_LIST.ordinal(), params);
	}
	
	public long guessWho(HashMap<String, Object> params) {
		return submit(RequestKey.GUESS_WHO.ordinal(), params);
	}
	
	public long createComplaint(HashMap<String, Object> params) {
		return submit(RequestKey.CREATE_COMPLAINT.ordinal(), params);
	}
	
	public long createFeedback(HashMap<String, Object> params) {
		return submit(RequestKey.CREATE_FEEDBACK.ordinal(), params);
	}
	
	public long SetMatchSex(HashMap<String, Object> params) {
		return submit(RequestKey.SET_MATCHSEX.ordinal(), params);
	}
	
	public long GetMatchSex(HashMap<String, Object> params) {
		return submit(RequestKey.GET_MATCHSEX.ordinal(), params);
	}
	
	public long checkVersion(HashMap<String, Object> params) {
		return submit(RequestKey.CHECK_VERSION.ordinal(), params);
	}
	
	public long syncTime(HashMap<String, Object> params) {
		return submit(RequestKey.SYNC_TIME.ordinal(), params);
	}
	
	public long bindPushInfo(HashMap<String, Object> params) {
		return submit(RequestKey.BIND_PUSH_INFO.ordinal(), params);
	}
	
	public long unbindPushInfo(HashMap<String, Object> params) {
		return submit(RequestKey.UNBIND_PUSH_INFO.ordinal(), params);
	}
	
	public long createSession(HashMap<String, Object> params) {
		return submit(RequestKey.CREATE_SESSION.ordinal(), params);
	}
	
	public long addMembers(HashMap<String, Object> params) {
		return submit(RequestKey.ADD_MEMBERS.ordinal(), params);
	}
	
	public long getMemberList(HashMap<String, Object> params) {
		return submit(RequestKey.GET_MEMBER_LIST.ordinal(), params);
	}
	
	public long removeGroupMember(HashMap<String, Object> params) {
		// Sends the DELETE_MEMBER key.
		return submit(RequestKey.DELETE_MEMBER.ordinal(), params);
	}
	
	public long createMessage(HashMap<String, Object> params) {
		return submit(RequestKey.CREATE_MESSAGE.ordinal(), params);
	}
	
	public long getMessageList(HashMap<String, Object> params) {
		return submit(RequestKey.GET_MESSAGE_LIST.ordinal(), params);
	}
	
	public long updateSession(HashMap<String, Object> params) {
		return submit(RequestKey.UPDATE_SESSION.ordinal(), params);
	}
	
	public long quitGroup(HashMap<String, Object> params) {
		return submit(RequestKey.QUIT_GROUP.ordinal(), params);
	}
	
	public long refuseSpaceInviter(HashMap<String, Object> params) {
		// Sends the REFUSE_JOIN_SPACE key.
		return submit(RequestKey.REFUSE_JOIN_SPACE.ordinal(), params);
	}
	
	public long agreeToJionSpace(HashMap<String, Object> params) {
		return submit(RequestKey.AGREE_JOIN_SPACE.ordinal(), params);
	}
	
	public long deleteSession(HashMap<String, Object> params) {
		return submit(RequestKey.DELETE_SESSION.ordinal(), params);
	}
	
	public long getStatusNotificationList(HashMap<String, Object> params) {
		return submit(RequestKey.GET_STATUS_NOTIFICATION_LIST.ordinal(), params);
	}
	
	public long getSession(HashMap<String, Object> params) {
		return submit(RequestKey.GET_SESSION.ordinal(), params);
	}
	
	public long createGroupParty(HashMap<String, Object> params) {
		return submit(RequestKey.CREATE_GROUP_PARTY.ordinal(), params);
	}
	
	public long getGroupPartyList(HashMap<String, Object> params) {
		return submit(RequestKey.GET_GROUP_PARTY_LIST.ordinal(), params);
	}
	
	public long participate(HashMap<String, Object> params) {
		return submit(RequestKey.PARTICIPATE.ordinal(), params);
	}
	
	public long disparticipate(HashMap<String, Object> params) {
		return submit(RequestKey.DISPARTICIPATE.ordinal(), params);
	}
	
	public long getGroupParty(HashMap<String, Object> params) {
		return submit(RequestKey.GET_GROUP_PARTY.ordinal(), params);
	}
	
	public long getParticipantList(HashMap<String, Object> params) {
		return submit(RequestKey.GET_PARTICIPANT_LIST.ordinal(), params);
	}
	
	public long deleteGroupParty(HashMap<String, Object> params) {
		return submit(RequestKey.DELETE_GROUP_PARTY.ordinal(), params);
	}
	
	public long updateAlias(HashMap<String, Object> params) {
		return submit(RequestKey.UPDATE_ALIAS.ordinal(), params);
	}
	
	public long getAliasList(HashMap<String, Object> params) {
		return submit(RequestKey.GET_ALIAS_LIST.ordinal(), params);
	}
	
	public long getCreateSpace(HashMap<String, Object> params) {
		// Sends the CREATE_SPACE key, which creates rather than reads.
		return submit(RequestKey.CREATE_SPACE.ordinal(), params);
	}
	
	public long putSpaceActive(HashMap<String, Object> params) {
		return submit(RequestKey.PUT_SPACE_ACTIVE.ordinal(), params);
	}
	
	public long getSpaceList(HashMap<String, Object> params) {
		return submit(RequestKey.GET_SPACE_LIST.ordinal(), params);
	}
	
	public long joinSpaces(HashMap<String, Object> params) {
		return submit(RequestKey.JOIN_SPACES.ordinal(), params);
	}
	
	public long getHotUsersList(HashMap<String, Object> params) {
		// Sends GET_HOTUSERS_LIST.
		return submit(RequestKey.GET_HOTUSERS_LIST.ordinal(), params);
	}
	
	public long applyJionSpace(HashMap<String, Object> params) {
		return submit(RequestKey.APPLY_JOIN_SPACE.ordinal(), params);
	}
	
	public long getSpaceCovers(HashMap<String, Object> params) {
		return submit(RequestKey.GET_SPACE_COVERS.ordinal(), params);
	}
	
	public long updateSpace(HashMap<String, Object> params) {
		return submit(RequestKey.UPDATE_SPACE.ordinal(), params);
	}
	
	public long getSpace(HashMap<String, Object> params) {
		return submit(RequestKey.GET_SPACE.ordinal(), params);
	}
	
	public long share(HashMap<String, Object> params) {
		return submit(RequestKey.SHARE.ordinal(), params);
	}
	
	public long createInvitation(HashMap<String, Object> params) {
		return submit(RequestKey.CREATE_INVITATION.ordinal(), params);
	}
	
	public long getBannerList(HashMap<String, Object> params) {
		return submit(RequestKey.GET_BANNER_LIST.ordinal(), params);
	}
	public long setSessionSilent(HashMap<String, Object> params) {
		// Sends the SESSION_SILENT_SETTING key.
		return submit(RequestKey.SESSION_SILENT_SETTING.ordinal(), params);
	}
	
	public long getFriend(HashMap<String, Object> params) {
		return submit(RequestKey.GET_FRIEND.ordinal(), params);
	}
	
	
	public long setFavorites(HashMap<String, Object> params) {
		return submit(RequestKey.SET_FAVORITES.ordinal(), params);
	}
	
	public long deleteFavorites(HashMap<String, Object> params) {
		return submit(RequestKey.DELETE_FAVORITES.ordinal(), params);
	}
	
	public long getFavorites(HashMap<String, Object> params) {
		return submit(RequestKey.GET_FAVORITES.ordinal(), params);
	}
	
	public long getCardList(HashMap<String, Object> params) {
		return submit(RequestKey.GET_CARD_LIST.ordinal(), params);
	}
	
	public long multiLike(HashMap<String, Object> params) {
		return submit(RequestKey.MULTI_LIKE.ordinal(), params);
	}

	public long multiDislike(HashMap<String, Object> params) {
		return submit(RequestKey.MULTI_DISLIKE.ordinal(), params);
	}
	
	public long getMatched(HashMap<String, Object> params) {
		return submit(RequestKey.GET_MATCHED.ordinal(), params);
	}
	
	public long getTagsList(HashMap<String, Object> params) {
		// Sends the GET_TAGS key.
		return submit(RequestKey.GET_TAGS.ordinal(), params);
	}
	
	public long setLocations(HashMap<String, Object> params) {
		return submit(RequestKey.SET_LOCATIONS.ordinal(), params);
	}
	
	public long setTags(HashMap<String, Object> params) {
		// Sends SET_TAGS. Like all submit calls, results come only from CoreService, not through
		// the dispatch receiver.
		return submit(RequestKey.SET_TAGS.ordinal(), params);
	}
	
}
