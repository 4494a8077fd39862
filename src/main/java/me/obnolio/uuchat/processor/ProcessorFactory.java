/*
 * Maps a request key to a newly built processor that will run that request. The int overload tests
 * the key against RequestKey ordinals in one if-else chain and returns the first match; every
 * RequestKey constant has a branch, and any other int yields null. The String overload does the
 * same for three UUChatApi codes. Nothing is cached, so each call constructs a fresh processor,
 * and callers must null-check the result before calling process on it.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;

import me.obnolio.uuchat.api.UUChatApi;

/**
 * Builds a new Processor for an integer request key taken from RequestKey ordinals, or one of the
 * older ResourceProcessors for a UUChatApi code. Every processor built here shares the one Context
 * passed to newInstance.
 */
public class ProcessorFactory {

	private Context mContext;

	/**
	 * Private so that newInstance is the only way to build a factory; the context is stored
	 * exactly as given, with no null check.
	 */
	private ProcessorFactory(Context context) {
		mContext = context;
	}

	/**
	 * Returns a separate factory on every call with no shared instance, so two factories built
	 * with different Contexts hand out processors bound to different Contexts.
	 */
	public static ProcessorFactory newInstance(Context context) {
		return new ProcessorFactory(context);
	}

	/**
	 * Matches the key against RequestKey ordinals, not the numerals in that enum's doc comments.
	 * Ordinals start at 0, so RESET_PASSWORD, documented as 26, is matched by key 25. RequestKey
	 * has 91 constants, ordinals 0 to 90, so a key of -1 or of 91 and above matches nothing.
	 */
	public Processor getProcessor(int key) {
		// Stays null when no branch below matches, and that null is what the caller receives for
		// an unknown key.
		Processor processor = null;

		// Each test reads ordinal() from the constant, so the keys follow the enum's declaration
		// order and not this chain's order. Reordering these branches leaves every mapping
		// unchanged, but reordering RequestKey changes every key.
		if (key == RequestKey.CREATE_COMMENT.ordinal()) {
			processor = new CreateCommentProcessor(mContext);
		}
		else if (key == RequestKey.CREATE_STATUS.ordinal()) {
			processor = new CreateStatusProcessor(mContext);
		}
		else if (key == RequestKey.CREATE_STICKER_COMMENT.ordinal()) {
			processor = new CreateStickerCommentProcessor(mContext);
		}
		else if (key == RequestKey.DELETE_STATUS.ordinal()) {
			processor = new DeleteStatusProcessor(mContext);
		}
		else if (key == RequestKey.VIEW_COUNTS.ordinal()) {
			processor = new ViewCountsProcessor(mContext);
		}
		else if (key == RequestKey.GET_COMMENT_LIST.ordinal()) {
			processor = new GetCommentListProcessor(mContext);
		}
		else if (key == RequestKey.GET_STATUS_LIST.ordinal()) {
			processor = new GetStatusListProcessor(mContext);
		}
		else if (key == RequestKey.GET_STATUS.ordinal()) {
			processor = new GetStatusProcessor(mContext);
		}
		else if (key == RequestKey.GET_STICKER_COMMENT_LIST.ordinal()) {
			processor = new GetStickerCommentListProcessor(mContext);
		}
		else if (key == RequestKey.GET_STICKER_LIST.ordinal()) {
			processor = new GetStickerListProcessor(mContext);
		}
		else if (key == RequestKey.GET_STICKER.ordinal()) {
			processor = new GetStickerProcessor(mContext);
		}
		else if (key == RequestKey.LIKE_STATUS.ordinal()) {
			processor = new LikeStatusProcessor(mContext);
		}
		else if (key == RequestKey.DISLIKE_STATUS.ordinal()) {
			processor = new DislikeStatusProcessor(mContext);
		}
		else if (key == RequestKey.GET_LIKE_LIST.ordinal()) {
			processor = new GetLikeListProcessor(mContext);
		}
		else if (key == RequestKey.CHECK_ASK_CODE.ordinal()) {
			processor = new CheckAskCodeProcessor(mContext);
		}
		else if (key == RequestKey.GET_SMS_CODE.ordinal()) {
			processor = new GetSmsCodeProcessor(mContext);
		}
		else if (key == RequestKey.CREATE_USER.ordinal()) {
			processor = new CreateUserProcessor(mContext);
		}
		else if (key == RequestKey.LOGIN.ordinal()) {
			processor = new LoginProcessor(mContext);
		}
		else if (key == RequestKey.GET_USER.ordinal()) {
			processor = new GetUserProcessor(mContext);
		}
		else if (key == RequestKey.GET_USER_LIST.ordinal()) {
			processor = new GetUserListProcessor(mContext);
		}
		else if (key == RequestKey.UPDATE_USER.ordinal()) {
			processor = new UpdateUserProcessor(mContext);
		}
		else if (key == RequestKey.UPDATE_PASSWORD.ordinal()) {
			processor = new UpdatePasswordProcessor(mContext);
		}
		else if (key == RequestKey.RESET_PASSWORD.ordinal()) {
			processor = new ResetPasswordProcessor(mContext);
		}
		else if (key == RequestKey.SEARCH_USER.ordinal()) {
			processor = new SearchUserProcessor(mContext);
		}
		else if (key == RequestKey.UPLOAD_CONTACTS.ordinal()) {
			processor = new UploadContactListProcessor(mContext);
		}
		else if (key == RequestKey.APPLY_TO_BE_FRIEND.ordinal()) {
			processor = new ApplyToBeFriendProcessor(mContext);
		}
		else if (key == RequestKey.AGREE_TO_BE_FRIEND.ordinal()) {
			processor = new AgreeToBeFriendProcessor(mContext);
		}
		else if (key == RequestKey.GET_FRIEND_LIST.ordinal()) {
			processor = new GetFriendListProcessor(mContext);
		}
		else if (key == RequestKey.INVITE_FRIEND.ordinal()) {
			processor = new InviteFriendProcessor(mContext);
		}
		else if (key == RequestKey.GET_INVITER_LIST.ordinal()) {
			processor = new GetInviterListProcessor(mContext);
		}
		else if (key == RequestKey.GET_APPLICANT_LIST.ordinal()) {
			processor = new GetApplicantListProcessor(mContext);
		}
		else if (key == RequestKey.GUESS_WHO.ordinal()) {
			processor = new GuessWhoProcessor(mContext);
		}
		else if (key == RequestKey.CREATE_COMPLAINT.ordinal()) {
			processor = new CreateComplaintProcessor(mContext);
		}
		else if (key == RequestKey.CREATE_FEEDBACK.ordinal()) {
			processor = new CreateFeedbackProcessor(mContext);
		}
		else if (key == RequestKey.CHECK_VERSION.ordinal()) {
			processor = new CheckVersionProcessor(mContext);
		}
		else if (key == RequestKey.SYNC_TIME.ordinal()) {
			processor = new SyncTimeProcessor(mContext);
		}
		else if (key == RequestKey.BIND_PUSH_INFO.ordinal()) {
			processor = new BindPushInfoProcessor(mContext);
		}
		else if (key == RequestKey.UNBIND_PUSH_INFO.ordinal()) {
			processor = new UnbindPushInfoProcessor(mContext);
		}
		else if (key == RequestKey.CREATE_SESSION.ordinal()) {
			processor = new CreateSessionProcessor(mContext);
		}
		else if (key == RequestKey.ADD_MEMBERS.ordinal()) {
			processor = new AddMemberListProcessor(mContext);
		}
		else if (key == RequestKey.GET_MEMBER_LIST.ordinal()) {
			processor = new GetMemberListProcessor(mContext);
		}
		else if (key == RequestKey.DELETE_MEMBER.ordinal()) {
			processor = new DeleteMemberProcessor(mContext);
		}
		else if (key == RequestKey.CREATE_MESSAGE.ordinal()) {
			processor = new CreateMessageProcessor(mContext);
		}
		else if (key == RequestKey.GET_MESSAGE_LIST.ordinal()) {
			processor = new GetMessageListProcessor(mContext);
		}
		else if (key == RequestKey.UPDATE_SESSION.ordinal()) {
			processor = new UpdateSessionProcessor(mContext);
		}
		else if (key == RequestKey.QUIT_GROUP.ordinal()) {
			// QUIT_GROUP has ordinal 50, so a key of 50 builds the processor that flags the local
			// member and session inactive after leaving a group.
			processor = new QuitGroupProcessor(mContext);
		}
		else if (key == RequestKey.DELETE_SESSION.ordinal()) {
			processor = new DeleteSessionProcessor(mContext);
		}
		else if (key == RequestKey.GET_STATUS_NOTIFICATION_LIST.ordinal()) {
			processor = new GetStatusNotificationListProcessor(mContext);
		}
		else if (key == RequestKey.GET_SESSION.ordinal()) {
			processor = new GetSessionProcessor(mContext);
		}
		else if (key == RequestKey.CREATE_GROUP_PARTY.ordinal()) {
			processor = new CreateGroupPartyProcessor(mContext);
		}
		else if (key == RequestKey.GET_GROUP_PARTY_LIST.ordinal()) {
			processor = new GetGroupPartyListProcessor(mContext);
		}
		else if (key == RequestKey.PARTICIPATE.ordinal()) {
			processor = new ParticipateGroupPartyProcessor(mContext);
		}
		else if (key == RequestKey.DISPARTICIPATE.ordinal()) {
			processor = new DisparticipateGroupPartyProcessor(mContext);
		}
		else if (key == RequestKey.GET_GROUP_PARTY.ordinal()) {
			processor = new GetGroupPartyProcessor(mContext);
		}
		else if (key == RequestKey.GET_PARTICIPANT_LIST.ordinal()) {
			processor = new GetParticipantListProcessor(mContext);
		}
		else if (key == RequestKey.DELETE_GROUP_PARTY.ordinal()) {
			processor = new DeleteGroupPartyProcessor(mContext);
		}
		else if (key == RequestKey.UPDATE_ALIAS.ordinal()) {
			processor = new UpdateAliasProcessor(mContext);
		}
		else if (key == RequestKey.GET_ALIAS_LIST.ordinal()) {
			processor = new GetAliasListProcessor(mContext);
		}
		else if (key == RequestKey.CREATE_SPACE.ordinal()) {
			processor = new CreateSpaceProcessor(mContext);
		}
		else if (key == RequestKey.GET_SPACE_LIST.ordinal()) {
			processor = new GetSpaceListProcessor(mContext);
		}
		else if (key == RequestKey.APPLY_JOIN_SPACE.ordinal()) {
			processor = new ApplyJionSpaceProcessor(mContext);
		}
		else if (key == RequestKey.PUT_SPACE_ACTIVE.ordinal()) {
			// PUT_SPACE_ACTIVE has ordinal 63. Its processor saves the Space the server returns
			// and sets isSpaceActived on that Space's stored Session.
			processor = new PutSpaceActiveProcessor(mContext);
		}
		else if (key == RequestKey.GET_SPACE_COVERS.ordinal()) {
			processor = new GetSpaceCoversProcessor(mContext);
		}
		else if (key == RequestKey.UPDATE_SPACE.ordinal()) {
			processor = new UpdateSpaceProcessor(mContext);
		}
		else if (key == RequestKey.GET_SPACE.ordinal()) {
			processor = new GetSpaceProcessor(mContext);
		}
		else if (key == RequestKey.SHARE.ordinal()) {
			processor = new ShareProcessor(mContext);
		}
		else if (key == RequestKey.CHECK_NEED_ASK_CODE.ordinal()) {
			processor = new CheckNeedAskCodeProcessor(mContext);
		}
		else if (key == RequestKey.CHECK_SMS_CODE.ordinal()) {
			processor = new CheckSmsCodeProcessor(mContext);
		}
		else if (key == RequestKey.REFUSE_JOIN_SPACE.ordinal()) {
			// REFUSE_JOIN_SPACE, ordinal 69, builds the processor that sets the local Space's
			// identityState to 4.
			processor = new RefuseJoinSpaceProcessor(mContext);
		}
		else if (key == RequestKey.AGREE_JOIN_SPACE.ordinal()) {
			processor = new AgreeJoinSpaceProcessor(mContext);
		}
		else if (key == RequestKey.CREATE_INVITATION.ordinal()) {
			processor = new CreateInvitationProcessor(mContext);
		}
		else if (key == RequestKey.GET_BANNER_LIST.ordinal()) {
			processor = new GetBannerListProcessor(mContext);
		}
		else if (key == RequestKey.SESSION_SILENT_SETTING.ordinal()) {
			processor = new SetSessionSilentProcessor(mContext);
		}
		else if (key == RequestKey.GET_FRIEND.ordinal()) {
			processor = new GetFriendProcessor(mContext);
		}
		else if (key == RequestKey.GET_HOTUSERS_LIST.ordinal()) {
			processor = new GetHotUserListProcessor(mContext);
		}
		else if (key == RequestKey.GET_ACTIVITY_URL.ordinal()) {
			// GET_ACTIVITY_URL carries no numbered doc comment in RequestKey. Its ordinal is 78,
			// between GET_FRIEND at 77 and SET_FAVORITES at 79.
			processor = new GetActivityUrlProcessor(mContext);
		}
		else if (key == RequestKey.GET_HOT_STATUS_LIST.ordinal()) {
			processor = new GetHotStatusListProcessor(mContext);
		}
		else if (key == RequestKey.JOIN_SPACES.ordinal()) {
			processor = new JoinSpacesProcessor(mContext);
		}
		else if (key == RequestKey.SET_FAVORITES.ordinal()) {
			// Constant and class names differ here. SET_FAVORITES builds a CollectStatusProcessor,
			// and the two favorites keys after it also map to Collect-named classes, so trace a
			// key by its constant rather than by its class name.
			processor = new CollectStatusProcessor(mContext);
		}
		else if (key == RequestKey.DELETE_FAVORITES.ordinal()) {
			processor = new DeleteCollectStatusProcessor(mContext);
		}
		else if (key == RequestKey.GET_FAVORITES.ordinal()) {
			processor = new GetCollectStatusListProcessor(mContext);
		}
		else if (key == RequestKey.GET_CARD_LIST.ordinal()) {
			processor = new GetCardListProcessor(mContext);
		}
		else if (key == RequestKey.SET_MATCHSEX.ordinal()) {
			// SET_MATCHSEX and GET_MATCHSEX map to the user-setting processors,
			// UpdateUserSettingProcessor and GetUserSettingProcessor.
			processor = new UpdateUserSettingProcessor(mContext);
		}
		else if (key == RequestKey.GET_MATCHSEX.ordinal()) {
			processor = new GetUserSettingProcessor(mContext);
		}
		else if (key == RequestKey.MULTI_LIKE.ordinal()) {
			processor = new MultiLikeProcessor(mContext);
		}
		else if (key == RequestKey.MULTI_DISLIKE.ordinal()) {
			processor = new MultiDislikeProcessor(mContext);
		}
		else if (key == RequestKey.GET_MATCHED.ordinal()) {
			processor = new GetMatchedProcessor(mContext);
		}
		else if (key == RequestKey.MULTI_LIKE.ordinal()) {
			processor = new MultiLikeProcessor(mContext);
		}
		else if (key == RequestKey.MULTI_DISLIKE.ordinal()) {
			processor = new MultiDislikeProcessor(mContext);
		}
		else if (key == RequestKey.DELETE_FRIEND.ordinal()) {
			processor = new DeleteFriendProcessor(mContext);
		}
		else if (key == RequestKey.SET_LOCATIONS.ordinal()) {
			// The last three constants, GET_TAGS, SET_TAGS and SET_LOCATIONS, have ordinals 88, 89
			// and 90. Testing SET_LOCATIONS before the two tag keys does not matter, because each
			// ordinal matches only one constant.
			processor = new SetLocationsProcessor(mContext);
		}
		else if (key == RequestKey.GET_TAGS.ordinal()) {
			processor = new GetTagsProcessor(mContext);
		}
		else if (key == RequestKey.SET_TAGS.ordinal()) {
			processor = new SetTagsProcessor(mContext);
		}

		// Each branch constructs a new object, so two calls with the same key never share a
		// processor or the resource it holds.
		return processor;
	}

	/**
	 * The older request path (DispatchTaskService): the code is a UUChatApi code(); only the
	 * codes that screens send have a processor, any other code, null included, gives null.
	 */
	public ResourceProcessor getProcessor(String code) {
		// This overload returns ResourceProcessor, a different type from the int overload's
		// Processor. Java picks between the two from the argument's static type: a String selects
		// this one.
		if (UUChatApi.RAND_CONSTELLATION.code().equals(code)) {
			return new RandConstellationProcessor(mContext);
		}
		else if (UUChatApi.GET_CONSTELLATION_FRIENDS.code().equals(code)) {
			return new GetConstellationFriendsProcessor(mContext);
		}
		else if (UUChatApi.APPLY_FOR_ASK_CODE.code().equals(code)) {
			return new ApplyForAskCodeProcessor(mContext);
		}
		return null;
	}
}
