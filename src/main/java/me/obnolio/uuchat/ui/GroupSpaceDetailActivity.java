/*
 * Shows the detail screen of one group session. It looks up the session and space by the
 * "sessionId" intent extra, then fills three sections: up to six members, up to five photos and
 * the first party. It also lets the user toggle silent mode, share the space, or open related
 * screens. Network calls go through ServiceHelper, which returns request ids; these are kept in
 * fields and compared when SuccessEvent or ErrorEvent arrives on the main thread through EventBus.
 * A successful list fetch does not fill the views itself; it starts a background reload from the
 * local model lookups, and onResume reloads all three sections each time the screen returns.
 * initData uses the member adapter created in initView, so initView has to run first.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.GroupParty;
import me.obnolio.uuchat.model.Member;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.Sharing;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.processor.RequestKey;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.RefreshEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.adapter.GroupSpaceMemberAdapter;
import me.obnolio.uuchat.ui.adapter.GroupSpacePhotoAdapter;
import me.obnolio.uuchat.ui.widget.HorizontalListView;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.ActionBarUtil;
import me.obnolio.uuchat.util.CommonUtil;
import me.obnolio.uuchat.util.DateUtil;
import me.obnolio.uuchat.util.ShareBuilder;
import me.obnolio.uuchat.util.TaskUtil;

/**
 * The activity serves as the listener for taps on member rows and section boxes, and for the
 * member adapter's requests for user data it lacks.
 */
public class GroupSpaceDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, GroupSpaceMemberAdapter.OnNeedUserListener {
    private ActionBar mActionBar;

    /**
     * May be null when no session exists for the id. The background loaders then return null,
     * which the update methods draw as an empty section.
     */
    private Session mSession;
    /**
     * Read once in initData; only its privacy value is used here, to decide whether the silent row
     * is shown.
     */
    private Space mSpace;
    @InjectView(R.id.member_tv)
    TextView mMemberTv;
    @InjectView(R.id.member_lv)
    HorizontalListView mMemberLv;

    @InjectView(R.id.photo_tv)
    TextView mPhotoTv;
    @InjectView(R.id.photo_lv)
    HorizontalListView mPhotoLv;

    @InjectView(R.id.party_tv)
    TextView mPartyTv;
    @InjectView(R.id.party_item)
    LinearLayout mPartyItem;
    @InjectView(R.id.topic_tv)
    TextView mTopicTv;
    @InjectView(R.id.image_iv)
    ImageView mImageIv;
    @InjectView(R.id.location_tv)
    TextView mLocationTv;
    @InjectView(R.id.time_tv)
    TextView mTimeTv;
    @InjectView(R.id.state_tv)
    TextView mStateTv;
    @InjectView(R.id.joined_tv)
    TextView mJoinedTv;
    @InjectView(R.id.silent_cb)
    CheckBox mSilentCb;
    @InjectView(R.id.silent_box)
    LinearLayout mSilentLayout;

    /**
     * Read once in initData. The token goes into every request; the uid tells the current user
     * apart from others in onItemClick.
     */
    private String mToken;
    private String mUid;

    private GroupSpaceMemberAdapter mMemberAdapter;
    private GroupSpacePhotoAdapter mPhotoAdapter;

    /**
     * Sent as pageSize in both the status list request and the party list request.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Each field holds the id ServiceHelper returned for the latest request of its kind, and
     * onEventMainThread compares incoming event ids against these to route results. A new request
     * overwrites its field, so only the most recent request of each kind is matched.
     */
    private long mGetStatusRequestId;
    private long mGetPartyListRequestId;
    private long mShareRequestId;
    private long mGetFriendInfoRequestId;
    private long mSetSessionSilentRequestId;

    @Override
    protected int getContentView() {
        return R.layout.activity_group_space_detail;
    }

    @Override
    protected void initView() {
        initActionBar();
        initListView();
    }

    private void initActionBar() {
        mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayUseLogoEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setTitle("\u5708\u5b50\u8be6\u60c5");
        ActionBarUtil.setActionBarHomeUpDrawable(this, R.drawable.ic_home_up_black);
        ActionBarUtil.setActionBarTitleColor(this, getColorResources(R.color.color6_black_normal));
    }

    private void initListView() {
        mMemberAdapter = new GroupSpaceMemberAdapter(this);
        // The adapter reports uids it has no user data for through onNeedUser, which fetches them
        // and later rebinds the visible rows.
        mMemberAdapter.setOnNeedUserListener(this);
        mMemberLv.setAdapter(mMemberAdapter);
        mPhotoAdapter = new GroupSpacePhotoAdapter(this);
        mPhotoLv.setAdapter(mPhotoAdapter);
        mMemberLv.setOnItemClickListener(this);
    }

    private int getColorResources(int colorId) {
        return getResources().getColor(colorId);
    }

    @Override
    protected void initData() {
        mToken = AccountUtil.getToken(this);
        mUid = AccountUtil.getUid(this);
        // Registration happens before the two list requests below are sent, so their result events
        // reach this activity.
        EventBus.getDefault().register(this);

        String sessionId = getIntent().getStringExtra("sessionId");
        mSession = Session.getSession(sessionId);
        mSpace = Space.getSpace(sessionId);
        // The leader uid is given to the adapter only when the session exists.
        if (mSession != null)
            mMemberAdapter.setLeaderUid(mSession.getLeaderUid());
        // The silent toggle row is shown only when privacy equals 1; any other value hides it.
        if (mSpace.getPrivacy() == Space.APACE_PRIVACY_PRIVATE) {
            mSilentLayout.setVisibility(View.VISIBLE);
        } else {
            mSilentLayout.setVisibility(View.GONE);
        }
        // The checkbox mirrors the stored silent flag, and a missing session reads as not silent.
        if (mSession != null && mSession.isSilent()) {
            mSilentCb.setChecked(true);
        } else {
            mSilentCb.setChecked(false);
        }

        // Both lists are requested from startTime 0. Their SuccessEvents trigger loadGroupPhotos
        // and loadGroupParties.
        if (mSession != null) {
            getStatusList(0);
            getPartyList(0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        // The home press is handled by onBackPressed and then still passed to super, whose result
        // is returned.
        return super.onOptionsItemSelected(item);
    }

    private void loadGroupMembers() {
        // Members are read on a background thread. onPostExecute then applies them on the main
        // thread, because views may only be touched there.
        TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<Member>>() {
            @Override
            protected List<Member> doInBackground(Void... params) {
                return (mSession == null ? null : mSession.getMembersFromDB());
            }

            @Override
            protected void onPostExecute(List<Member> members) {
                super.onPostExecute(members);
                updateMemberUI(members);
            }
        });
    }

    private void loadGroupPhotos() {
        TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<me.obnolio.uuchat.model.Status>>() {
            @Override
            protected List<me.obnolio.uuchat.model.Status> doInBackground(Void... params) {
                // Photo statuses are queried with list type 7, the same list type that
                // getStatusList requests from the server.
                return (mSession == null ? null : me.obnolio.uuchat.model.Status.
                        getPhotoStatuses(7, mSession.getSessionId()));
            }

            @Override
            protected void onPostExecute(List<me.obnolio.uuchat.model.Status> statuses) {
                super.onPostExecute(statuses);
                updatePhotoUI(statuses);
            }
        });
    }

    private void loadGroupParties() {
        TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<GroupParty>>() {
            @Override
            protected List<GroupParty> doInBackground(Void... params) {
                return (mSession == null ? null : mSession.getGroupParty());
            }

            @Override
            protected void onPostExecute(List<GroupParty> parties) {
                super.onPostExecute(parties);
                updatePartyUI(parties);
            }
        });
    }

    /**
     * The header shows the full member count, but the strip holds at most the first six. For
     * example, 10 members give a header count of 10 with six avatars shown. A null or empty list
     * shows 0 and hides the strip.
     */
    private void updateMemberUI(List<Member> members) {
        if (members == null || members.isEmpty()) {
            mMemberTv.setText("\u5708\u5b50\u6210\u5458(0)");
            mMemberLv.setVisibility(View.GONE);
            return;
        }

        int memberCount = members.size();
        mMemberTv.setText(String.format("\u5708\u5b50\u6210\u5458(%1$d)", memberCount));
        List<Member> showMembers = new ArrayList<Member>();
        for (int i = 0; i < memberCount && i < 6; i++) {
            showMembers.add(members.get(i));
        }
        mMemberAdapter.replaceAll(showMembers);
        mMemberLv.setVisibility(View.VISIBLE);
    }

    private void updatePhotoUI(List<me.obnolio.uuchat.model.Status> statuses) {
        if (statuses == null || statuses.isEmpty()) {
            mPhotoTv.setText("\u5708\u5b50\u76f8\u518c(0)");
            mPhotoLv.setVisibility(View.GONE);
            return;
        }

        int photoCount = statuses.size();
        mPhotoTv.setText(String.format("\u5708\u5b50\u76f8\u518c(%1$d)", photoCount));
        List<me.obnolio.uuchat.model.Status> photos = new ArrayList<me.obnolio.uuchat.model.Status>();
        // The loop stops once five photos are collected. For example, 3 statuses are all shown,
        // while 12 show the first 5 and the header still counts 12.
        for (int i = 0; i < photoCount && photos.size() < 5; i++) {
            photos.add(statuses.get(i));
        }
        mPhotoAdapter.replaceAll(photos);
        mPhotoLv.setVisibility(View.VISIBLE);
    }

    /**
     * Only the first party in the list is drawn, while the header counts all of them. A null or
     * empty list shows 0 and hides the party item.
     */
    private void updatePartyUI(List<GroupParty> parties) {
        if (parties == null || parties.isEmpty()) {
            mPartyTv.setText("\u6d3b\u52a8(0)");
            mPartyItem.setVisibility(View.GONE);
            return;
        }

        int partyCount = parties.size();
        mPartyTv.setText(String.format("\u6d3b\u52a8(%1$d)", partyCount));
        GroupParty party = parties.get(0);
        mTopicTv.setText(party.getTitle());
        Glide.with(this).load(party.getImage()).diskCacheStrategy(DiskCacheStrategy.ALL).into(mImageIv);
        String location = party.getLocation();
        mLocationTv.setText(location);
        // The location row is hidden when the location is null or empty.
        mLocationTv.setVisibility(TextUtils.isEmpty(location) ? View.GONE : View.VISIBLE);
        mTimeTv.setText(DateUtil.formatTime(party.getStartTime()));

        // With state 1, the current time picks one of three labels: before start, within start to
        // end inclusive, or after end. Any other state gets a fourth label. For example, with
        // start 1000, end 2000 and now 1500, the second label is shown and enabled. Only the
        // after-end case and the non-1 state disable the label.
        int state = party.getState();
        long now = System.currentTimeMillis();
        if (state == 1) {
            if (now < party.getStartTime()) {
                mStateTv.setText("\u672a\u5f00\u59cb");
                mStateTv.setEnabled(true);
            } else if (now >= party.getStartTime() && now <= party.getEndTime()) {
                mStateTv.setText("\u8fdb\u884c\u4e2d");
                mStateTv.setEnabled(true);
            } else {
                mStateTv.setText("\u5df2\u7ed3\u675f");
                mStateTv.setEnabled(false);
            }
        } else {
            mStateTv.setText("\u5df2\u5220\u9664");
            mStateTv.setEnabled(false);
        }

        // The joined marker appears only when the user participated and the party state is 1.
        if (party.isParticipated()) {
            if (state == 1) {
                mJoinedTv.setVisibility(View.VISIBLE);
            } else {
                mJoinedTv.setVisibility(View.GONE);
            }
        } else {
            mJoinedTv.setVisibility(View.GONE);
        }

        mPartyItem.setVisibility(View.VISIBLE);
    }

    @Override
    protected String getSubClassName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Member member = mMemberAdapter.getItem(position);
        User target = User.getUser(member.getUid());
        if (target == null) {
            if (mUid.equals(member.getUid())) {
                showToast("\u4f60\u88ab\u5916\u661f\u4eba\u52ab\u6301\u4e86");
            } else {
                showToast("TA\u88ab\u5916\u661f\u4eba\u52ab\u6301\u4e86");
            }
        } else {
            launchProfileActivity(target);
        }
    }

    private void launchProfileActivity(User target) {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("friend", target);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        // Reloading on every resume lets changes made in screens opened from here appear when the
        // user returns.
        super.onResume();
        loadData();
    }

    private void loadData() {
        loadGroupMembers();
        loadGroupPhotos();
        loadGroupParties();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the register call in initData.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onEventMainThread(SuccessEvent event) {
        super.onEventMainThread(event);
        // These three results are matched by extended id rather than by a stored request id. Each
        // one re-reads the session by its id and reloads the members.
        if ("GET_MEMBERS".equals(event.getExtendedId())) {
            mSession = Session.getSession(getIntent().getStringExtra("sessionId"));
            loadGroupMembers();
        } else if ("GET_SESSION".equals(event.getExtendedId())) {
            mSession = Session.getSession(getIntent().getStringExtra("sessionId"));
            loadGroupMembers();
        } else if ("GET_SPACE".equals(event.getExtendedId())) {
            mSession = Session.getSession(getIntent().getStringExtra("sessionId"));
            loadGroupMembers();
        } else if (event.getRequestId() == mGetStatusRequestId) {
            loadGroupPhotos();
        } else if (event.getRequestId() == mGetPartyListRequestId) {
            loadGroupParties();
        } else if (event.getRequestId() == mShareRequestId) {
            dismissDialog();
            Sharing sharing = (Sharing) event.getObj();
            OnekeyShare oks = ShareBuilder.buildShare(sharing.getTitle(), sharing.getDesc(),
                    sharing.getImgUrl(), sharing.getShareUrl(), null);
            Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_uuchat);
            String label = getResources().getString(R.string.label_uuchat);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchFriendPickerActivity();
                }
            };
            oks.setCustomerLogo(logo, logo, label, listener);
            oks.show(this);
        } else if (event.getRequestId() == mGetFriendInfoRequestId) {
            // User data requested through onNeedUser has arrived, so the visible member rows are
            // rebound.
            updateItemView();
        } else if (event.getRequestId() == mSetSessionSilentRequestId) {
            dismissDialog();
        }
    }

    /**
     * Only the visible rows are rebound, by passing each existing child to getView. i - first maps
     * an adapter position to a child index; for example, first 2 and last 5 reuse children 0 to 3.
     */
    private void updateItemView() {
        int first = mMemberLv.getFirstVisiblePosition();
        int end = mMemberLv.getLastVisiblePosition();
        for (int i = first; i <= end; i++) {
            View view = mMemberLv.getChildAt(i - first);
            mMemberAdapter.getView(i, view, mMemberLv);
        }
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);
        // On a share failure the dialog closes and a toast appears. On a silent-setting failure
        // the checkbox is also flipped back, because the click had already toggled it before the
        // request was sent.
        if (event.getRequestId() == mShareRequestId) {
            dismissDialog();
            showToast("\u5206\u4eab\u5931\u8d25");
        } else if (event.getRequestId() == mSetSessionSilentRequestId) {
            dismissDialog();
            showToast("\u514d\u6253\u6270\u8bbe\u7f6e\u5931\u8d25");
            mSilentCb.setChecked(!mSilentCb.isChecked());
        }
    }

    public void onEventMainThread(RefreshEvent event) {
        // The activity finishes when a refresh event tagged with the QUIT_GROUP ordinal arrives.
        if (event.getTag() == RequestKey.QUIT_GROUP.ordinal()) {
            finish();
        }
    }


    @OnClick(R.id.silent_cb)
    public void silentSetting() {
        showDialog("\u6b63\u5728\u8bbe\u7f6e...");
        setSessionSilent(mSilentCb.isChecked());
    }

    private void setSessionSilent(boolean isSilent) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("sessionId", mSession.getSessionId());
        params.put("isSilent", isSilent);
        mSetSessionSilentRequestId = ServiceHelper.getInstance(this).setSessionSilent(params);
    }

    @Override
    @OnClick({R.id.setting_box, R.id.member_box, R.id.share_box, R.id.photo_box, R.id.party_box})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_box:
                launchGroupSpaceSettingActivity();
                break;
            case R.id.member_box:
                launchGroupMemberActivity();
                break;
            case R.id.share_box:
                share();
                break;
            case R.id.photo_box:
                launchGroupSpacePhotosActivity();
                break;
            case R.id.party_box:
                launchGroupPartyListActivity();
                break;
            default:
                break;
        }
    }

    private void launchGroupSpaceSettingActivity() {
        Intent intent = new Intent(this, GroupSpaceSettingActivity.class);
        intent.putExtra("sessionId", mSession.getSessionId());
        startActivity(intent);
    }

    private void launchFriendPickerActivity() {
        CommonUtil.launchActivity(this, FriendPickerActivity.class, "sessionId", mSession.getSessionId());
    }

    private void launchGroupMemberActivity() {
        Intent intent = new Intent(this, GroupMemberActivity.class);
        intent.putExtra("sessionId", mSession.getSessionId());
        startActivity(intent);
    }

    private void share() {
        // Sharing uses type 3 with the space id as the resource id. The space is looked up again
        // by session id here rather than taken from mSpace.
        int shareType = 3;
        Space space = Space.getSpace(mSession.getSessionId());
        String resId = space.getSpaceId();

        sharing(shareType, resId);
    }

    private void sharing(int shareType, String resId) {
        // The dialog stays open until a success or error event matching mShareRequestId arrives.
        showDialog("\u83b7\u53d6\u5206\u4eab\u4fe1\u606f...");

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("shareType", shareType);
        params.put("resourceId", resId);
        mShareRequestId = ServiceHelper.getInstance(this).share(params);
    }

    private void launchGroupSpacePhotosActivity() {
        Intent intent = new Intent(this, GroupSpacePhotosActivity.class);
        intent.putExtra("sessionId", mSession.getSessionId());
        startActivity(intent);
    }

    private void launchGroupPartyListActivity() {
        Intent intent = new Intent(this, GroupPartyListActivity.class);
        intent.putExtra("sessionId", mSession.getSessionId());
        startActivity(intent);
    }

    private void getStatusList(long startTime) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("sessionId", mSession.getSessionId());
        // List type 7 matches the type loadGroupPhotos reads locally. startTime 0 is passed from
        // initData for the first page.
        params.put("listType", 7);
        params.put("startTime", startTime);
        params.put("pageSize", PAGE_SIZE);
        mGetStatusRequestId = ServiceHelper.getInstance(this).getStatusList(params);
    }

    private void getPartyList(long startTime) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        // platform 1 and list type 3 are sent only with the party list request.
        params.put("platform", 1);
        params.put("sessionId", mSession.getSessionId());
        params.put("listType", 3);
        params.put("startTime", startTime);
        params.put("pageSize", PAGE_SIZE);
        mGetPartyListRequestId = ServiceHelper.getInstance(this).getGroupPartyList(params);
    }

    @Override
    public void onNeedUser(String uid) {
        getFriendInfo(uid);
    }

    public void getFriendInfo(String uid) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("uid", uid);
        mGetFriendInfoRequestId = ServiceHelper.getInstance(this).getUser(params);
    }
}
