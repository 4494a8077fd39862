/*
 * Shows a pull-to-refresh list of group parties for one list type taken from the fragment
 * arguments. Server pages are requested through ServiceHelper, and each matching page reply only
 * decides how many rows to show; the rows themselves are re-read from the local GroupParty table
 * by refreshParty. Request ids kept in fields tie EventBus replies back to the request that caused
 * them. Joining a party runs a chain of calls: participate, then a session fetch when that session
 * is not stored locally, then a type 6 message, under a progress dialog that the message reply or
 * an error in the chain dismisses.
 */
package me.obnolio.uuchat.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import butterknife.InjectView;

import com.activeandroid.query.Select;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.GroupParty;
import me.obnolio.uuchat.model.PartyContent;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.processor.RequestKey;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.RefreshEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.GroupPartyDetailActivity;
import me.obnolio.uuchat.ui.ProfileActivity;
import me.obnolio.uuchat.ui.adapter.PartyAdapter;
import me.obnolio.uuchat.ui.widget.PartyItem;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.TaskUtil;
import me.maxwin.view.XListView;

public class PartyFragment extends BaseFragment implements
        ActionBar.OnNavigationListener,
        XListView.IXListViewListener, PartyAdapter.OnPartyViewClickListener {

    /**
     * Extended id that, on a SuccessEvent, makes this fragment re-read as many cached rows as it
     * already shows. It is checked after the list-request id, so a page reply is never handled by
     * it.
     */
    public static final String PARTY_FRAGMENT_REFRESH_EXTENDED_ID = "PARTY_FRAGMENT_REFRESH";

    private static final String TAG = PartyFragment.class.getSimpleName();

    /**
     * Each instance of this fragment has its own flag. A first-page load in this list decides how
     * the next list response in this instance is sized.
     */
    private boolean mIsRefreshing;
    /**
     * Static, so every instance shares this one page size. It is both the pageSize sent to the
     * server and the threshold below which a reply counts as the last page.
     */
    private static int mPageSize = 20;

    @InjectView(R.id.party_list)
    XListView mPartyList;
    private PartyAdapter mPartyAdapter;
    private String mToken;

    /**
     * Picks the query. 0 sends no listType to the server and reads nothing locally, 1 to 4 select
     * parties as in refreshParty, and 3 also needs mSessionId.
     */
    private int mListType;

    /**
     * Ids of the latest request of each kind; EventBus replies are matched against them, so after
     * a newer request of the same kind, replies to the older one no longer match.
     */
    private long mGetPartyListRequestId;
    private long mParticipateRequestId;
    private long mGetSessionRequestId;
    private long mCreateMessageRequestId;
    /**
     * Cursor sent as startTime: 0 for the first page, otherwise the createdAt of the last listed
     * party.
     */
    private long startTime;
    private User mAccount;
    /**
     * Rows currently shown. Each non-null cache read replaces the list, and create and delete
     * refresh events edit it in place.
     */
    private List<GroupParty> mParties = new ArrayList<>();
    private String mSessionId;
    private String mDeletePartyId;
    private Map<String, Integer> mPendingRequests = new HashMap<>();
    /**
     * Party of the join chain in progress, set before the participate request and replaced by the
     * party in its reply; later steps read its session id.
     */
    private GroupParty mParty;
    /**
     * Number of rows to read from the cache on the next refreshParty call.
     */
    private int mPartySize;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in initData, so events keep arriving while the fragment is paused
        // and stop only when it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_party;
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initView() {
        mPartyAdapter = new PartyAdapter(getActivity());
        mPartyAdapter.setOnViewClickListener(this);
        mPartyList.setAdapter(mPartyAdapter);
        mPartyList.setXListViewListener(this);
    }

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);

        mToken = AccountUtil.getToken(getActivity());
        mAccount = User.getUser(AccountUtil.getUid(getActivity()));
        // Needs arguments holding listType; sessionId is used only when listType is 3.
        Bundle bundle = getArguments();
        mListType = bundle.getInt("listType");
        mSessionId = bundle.getString("sessionId");
        // The server request and the cache read of mPageSize rows start together, so the cache may
        // fill the list before the server answers. Load more stays off until a cache read finds
        // rows or a full server page arrives.
        loadFirst();
        refreshParty(mPageSize);
        mPartyList.setPullLoadEnable(false);
    }

    /**
     * 本地缓存
     */
    private void refreshParty(final int size) {
        // Reads the local cache off the main thread; onPostExecute stores the rows in mParties on
        // the main thread.
        TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<GroupParty>>() {
            @Override
            protected List<GroupParty> doInBackground(Void... params) {
                // Types 1 to 4 select by creator, by participation, by session and by source 2.
                // Any other type returns null, which leaves mParties as it was, and only the size
                // is recomputed.
                if (mListType == 4) {
                    return new Select()
                            .from(GroupParty.class)
                            .where("state=? and source=?", 1, 2)
                            .limit(size).orderBy("createdAt desc").execute();

                } else if (mListType == 3) {
                    return new Select()
                            .from(GroupParty.class)
                            .where("state=? and sessionId=?", 1, mSessionId)
                            .limit(size).orderBy("createdAt desc").execute();
                } else if (mListType == 2) {
                    // Types 1 and 2 accept state 1 or 2, while types 3 and 4 accept only state 1;
                    // every branch sorts newest first and caps the result at size.
                    return new Select()
                            .from(GroupParty.class)
                            .where("state=? and isParticipated=?", 1, true)
                            .or("state=? and isParticipated=?", 2, true)
                            .limit(size).orderBy("createdAt desc").execute();
                } else if (mListType == 1) {
                    return new Select()
                            .from(GroupParty.class)
                            .where("state=? and uid=?", 1, mAccount.getUid())
                            .or("state=? and uid=?", 2, mAccount.getUid())
                            .limit(size).orderBy("createdAt desc").execute();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<GroupParty> result) {
                super.onPostExecute(result);
                if (result != null) {
                    mParties = result;
                }
                mPartySize = mParties.size();
                if (mParties == null || mParties.isEmpty()) {
                    mPartyAdapter.clear();
                } else {
                    // Load more is turned on whenever the cache yields rows, even if the last
                    // server page was short.
                    mPartyAdapter.setList(mParties);
                    mPartyList.setPullLoadEnable(true);
                }
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Jumps to the top and restarts paging from startTime 0; returning false reports the
        // navigation event as not consumed.
        mPartyList.setSelection(0);
        mPartyList.setPullLoadEnable(false);
        loadFirst();
        return false;
    }

    /**
     * 加载状态 startTime 获取此时间后的状态 0 -> 及时加载 大于0 -> 加载更多
     */
    private void getpartyList(long startTime) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", mToken);
        params.put("platform", 1);
        // Type 0 sends no listType at all, and only type 3 sends sessionId.
        if (mListType != 0) {
            if (mListType == 3) {
                params.put("sessionId", mSessionId);
            }
            params.put("listType", mListType);
        }
        params.put("startTime", startTime);
        params.put("pageSize", mPageSize);
        mGetPartyListRequestId = ServiceHelper.getInstance(getActivity()).getGroupPartyList(params);
    }

    public void launchDetailActivity(GroupParty party) {
        Intent intent = new Intent(getActivity(), GroupPartyDetailActivity.class);
        intent.putExtra("groupPartyId", party.getGroupPartyId());
        startActivity(intent);
    }

    @Override
    public void onEventMainThread(SuccessEvent event) {
        // Page reply: only its size is used here, and the rows shown come from the cache read that
        // refreshParty makes with the computed limit.
        if (event.getRequestId() == mGetPartyListRequestId) {
            mPartyList.stopRefresh();
            mPartyList.stopLoadMore();
            ArrayList<GroupParty> partyList = (ArrayList<GroupParty>) event
                    .getObj();
            if (partyList != null && partyList.size() != 0) {
                // A page shorter than mPageSize is treated as the last one. For example, 12 rows
                // against a page size of 20 turns load more off.
                if (partyList.size() < mPageSize) {
                    mPartyList.setPullLoadEnable(false);
                } else {
                    mPartyList.setPullLoadEnable(true);
                }
                // After loadFirst the list shrinks to just this page, e.g. 20 rows. After loadNext
                // it grows by it, e.g. 20 shown plus 20 new reads 40 rows.
                if (mIsRefreshing) {
                    mIsRefreshing = false;
                    mPartySize = partyList.size();
                } else {
                    mPartySize = mPartyAdapter.getCount() + partyList.size();
                }

                refreshParty(mPartySize);
            } else {
                // An empty page ends paging and clears the first-load flag without touching the
                // rows already shown.
                mIsRefreshing = false;
                mPartyList.setPullLoadEnable(false);
            }
        } else if (PARTY_FRAGMENT_REFRESH_EXTENDED_ID.equals(event.getExtendedId())) {
            refreshUI();
        } else if (event.getRequestId() == mParticipateRequestId) {
            // Join reply: the party it carries replaces mParty, and a null party ends handling
            // here with no further calls.
            mParty = (GroupParty) event.getObj();
            if (mParty != null) {
                // A session already stored locally skips the fetch. Otherwise the fetch is tagged
                // GET_SESSION, which also makes SessionFragment reload its grid when the reply
                // arrives.
                boolean exist = new Select().from(Session.class).where("sessionId=?", mParty.getSessionId()).exists();
                if (!exist) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("EXTRA_EXTENDED_ID", "GET_SESSION");
                    params.put("token", mToken);
                    params.put("sessionId", mParty.getSessionId());
                    mGetSessionRequestId = ServiceHelper.getInstance(getActivity()).getSession(params);
                } else {
                    createMessageParams();
                }
            }
        } else if (event.getRequestId() == mGetSessionRequestId) {
            // Session fetched: the message is sent and the member list requested, both using
            // mParty's session id.
            createMessageParams();
            getMembers();
        } else if (event.getRequestId() == mCreateMessageRequestId) {
            // Message sent: this ends the join chain, so the list is re-read and the dialog
            // closed.
            refreshUI();
            dismissDialog();
        }
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        // A failed page stops both indicators and clears the first-load flag, so the next page
        // reply is added on. Any failure in the join chain just closes the dialog.
        if (event.getRequestId() == mGetPartyListRequestId) {
            mPartyList.stopRefresh();
            mPartyList.stopLoadMore();
            mIsRefreshing = false;
        } else if (event.getRequestId() == mParticipateRequestId) {
            dismissDialog();
        } else if (event.getRequestId() == mCreateMessageRequestId) {
            dismissDialog();
        } else if (event.getRequestId() == mGetSessionRequestId){
            dismissDialog();
        }
    }

    public void onEventMainThread(RefreshEvent event) {
        if (event.getTag() == RequestKey.LIKE_STATUS.ordinal()) {
            // Re-reads as many rows as are shown, keeping the list length.
            refreshParty(mPartyAdapter.getCount());
        } else if (event.getTag() == RequestKey.DELETE_GROUP_PARTY.ordinal()) {
            mDeletePartyId = event.getId();
            remove();
        } else if (event.getTag() == RequestKey.CREATE_GROUP_PARTY.ordinal()) {
            // A new party is looked up locally and put at the top only for type 3 (source 1, this
            // session) and type 4 (source 2); other types just redraw the current rows.
            GroupParty party = null;
            if (mListType == 3) {
                party = new Select()
                        .from(GroupParty.class)
                        .where("state=? and source=? and groupPartyId=? and sessionId=?", 1, 1, event.getId(), mSessionId)
                        .orderBy("createdAt desc").executeSingle();
            } else if (mListType == 4) {
                party = new Select()
                        .from(GroupParty.class)
                        .where("state=? and source=? and groupPartyId=?", 1, 2, event.getId())
                        .orderBy("createdAt desc").executeSingle();
            }
            if (party != null) {
                mParties.add(0, party);
            }
            mPartyAdapter.setList(mParties);
        } else if (event.getTag() == RequestKey.CREATE_COMMENT.ordinal()) {
            refreshUI();
        }
    }

    private void refreshUI() {
        // Re-reads as many rows as the adapter now shows, so the current paging depth is kept.
        mPartySize = mPartyAdapter.getCount();
        refreshParty(mPartySize);
    }

    private void getMembers() {
        // Its request id is not stored, so only the GET_MEMBERS tag marks its reply.
        HashMap<String, Object> params = new HashMap<>();
        params.put("EXTRA_EXTENDED_ID", "GET_MEMBERS");
        params.put("token", mToken);
        params.put("sessionId", mParty.getSessionId());
        ServiceHelper.getInstance(getActivity()).getMemberList(params);
    }

    private void createMessageParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", mToken);
        params.put("isReal", true);

        // The topic is a fixed prefix followed by the party title. The content is PartyContent's
        // JSON, sent as message type 6 with isReal true.
        String topic = "我参加了活动" + mParty.getTitle();
        PartyContent partyContent = new PartyContent(topic, mParty.getLocation(), mParty.getStartTime(), mParty.getImage(), mParty.getGroupPartyId());
        String content = partyContent.toJson();
        params.put("type", 6);
        params.put("content", content);
        params.put("sessionId", mParty.getSessionId());
        mCreateMessageRequestId = ServiceHelper.getInstance(getActivity()).createMessage(params);
    }

    private void remove() {
        //去掉已删除的聚会
        boolean inList = false;
        // The index is stepped back after a removal, so the element that slides into slot i is
        // checked too.
        for (int i = 0; i < mParties.size(); i++) {
            GroupParty status = mParties.get(i);
            if (status.getGroupPartyId().equals(mDeletePartyId)) {
                inList = true;
                mParties.remove(i);
                i--;
            }
        }
        if (inList) {
            // mPartySize drops by one however many matching rows were removed.
            mPartySize--;
            mPartyAdapter.setList(mParties);
        }
        //结束等待窗口
        dismissDialog();
    }

    @Override
    public void onRefresh() {
        loadFirst();
    }

    @Override
    public void onLoadMore() {
        loadNext();
    }

    private void loadFirst() {
        startTime = 0;
        // Marks the coming reply as a first page, so it sets the row count rather than adding to
        // it.
        mIsRefreshing = true;
        getpartyList(startTime);

    }

    private void loadNext() {
        // With nothing shown there is no cursor, so load more does nothing.
        if (mParties == null || mParties.size() == 0) {
            return;
        }
        // The last shown party is the oldest because rows are sorted newest first, so its
        // createdAt is the cursor. mIsRefreshing is left false, so the reply is added to the
        // count.
        startTime = mParties.get(mParties.size() - 1).getCreatedAt();
        getpartyList(startTime);
    }

    @Override
    public void onViewClick(PartyItem partyItem, GroupParty party, View view, int mPosition) {
        // Dispatches by the id of the clicked view; any other id does nothing.
        switch (view.getId()) {
            case R.id.party_item_layout:
                launchDetailActivity(party);
                break;
            case R.id.party_user_img:
                launchProfileActivity(party.getAuthor());
                break;
            case R.id.party_isParticipated:
                participate(party);
                break;
        }
    }

    private void launchProfileActivity(User author) {
        // A party without an author opens nothing.
        if (author != null) {
            Intent intent = new Intent(getActivity(), ProfileActivity.class);
            intent.putExtra("friend", author);
            startActivity(intent);
        }
    }

    private void participate(GroupParty party) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", mToken);
        params.put("platform", 1);
        params.put("groupPartyId", party.getGroupPartyId());
        // mParty is set before the request so the chain has a party before the reply replaces it;
        // starting another join overwrites both mParty and the request id.
        mParty = party;
        showDialog("参加中...");
        mParticipateRequestId = ServiceHelper.getInstance(getActivity()).participate(params);
    }
}
