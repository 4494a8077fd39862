/*
 * 遇见, the first tab of MainActivity: cards of people to meet (getCardList, for the account's
 * matching sex), each passed over or liked with the two buttons of its CardAdapter row, which
 * sends multiDislike or multiLike for it and takes it off the list. multiLike answers with the
 * cards of those liked who like the account too; the matched users are then fetched (getMatched)
 * and those of this like are shown on MatchResultActivity. When the last card is judged, the next
 * cards are asked for.
 */
package me.obnolio.uuchat.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Card;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.MatchResultActivity;
import me.obnolio.uuchat.ui.adapter.CardAdapter;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.UserSettingUtil;

public class HomeFragment extends BaseFragment implements CardAdapter.OnLeftClickListener,
        CardAdapter.OnRightClickListener {

    @InjectView(R.id.card_list)
    ListView mCardList;

    @InjectView(R.id.empty_tv)
    TextView mEmptyTv;

    private CardAdapter mCardAdapter;

    private String mToken;

    private long mGetCardListRequestId;
    private long mGetMatchedRequestId;

    /**
     * Ids of the likes and dislikes not answered yet; a like's answer tells whether it matched.
     */
    private Set<Long> mLikeRequestIds = new HashSet<Long>();
    private Set<Long> mDislikeRequestIds = new HashSet<Long>();

    /**
     * Uids that came back matched from the likes, shown once the matched users have been fetched.
     */
    private Set<String> mMatchedUids = new HashSet<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's life rather than in initData, which runs again each time
        // the tab's view is made anew.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView() {
        mCardAdapter = new CardAdapter(getActivity());
        mCardAdapter.setOnLeftClickListener(this);
        mCardAdapter.setOnRightClickListener(this);
        mCardList.setAdapter(mCardAdapter);
        mCardList.setEmptyView(mEmptyTv);
    }

    @Override
    protected void initData() {
        mToken = AccountUtil.getToken(getActivity());
        getCardList();
    }

    private void getCardList() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("sex", UserSettingUtil.getMatchingSex(getActivity()));
        params.put("startTime", 0L);
        mGetCardListRequestId = ServiceHelper.getInstance(getActivity()).getCardList(params);
    }

    /**
     * 不喜欢
     */
    @Override
    public void OnLeftClick(Card card) {
        remove(card);
        mDislikeRequestIds.add(ServiceHelper.getInstance(getActivity()).multiDislike(judgeParams(card)));
    }

    /**
     * 喜欢
     */
    @Override
    public void OnRightClick(Card card) {
        remove(card);
        mLikeRequestIds.add(ServiceHelper.getInstance(getActivity()).multiLike(judgeParams(card)));
    }

    private HashMap<String, Object> judgeParams(Card card) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("uids", card.getUid());
        return params;
    }

    private void remove(Card card) {
        mCardAdapter.getData().remove(card);
        mCardAdapter.notifyDataSetChanged();
    }

    /**
     * Once every card is judged and every judgement answered, the server leaves those users out,
     * so the next cards can be asked for.
     */
    private void loadMoreIfDone() {
        if (mCardAdapter.getCount() == 0 && mLikeRequestIds.isEmpty() && mDislikeRequestIds.isEmpty()) {
            getCardList();
        }
    }

    private void getMatched() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        mGetMatchedRequestId = ServiceHelper.getInstance(getActivity()).getMatched(params);
    }

    private void launchMatchResultActivity(ArrayList<User> users) {
        Intent intent = new Intent(getActivity(), MatchResultActivity.class);
        intent.putExtra("users", users);
        startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onEventMainThread(SuccessEvent event) {
        super.onEventMainThread(event);
        long requestId = event.getRequestId();
        if (requestId == mGetCardListRequestId) {
            mCardAdapter.replaceAll((List<Card>) event.getObj());
        } else if (mLikeRequestIds.remove(requestId)) {
            List<Card> matched = (List<Card>) event.getObj();
            if (matched != null && !matched.isEmpty()) {
                for (Card card : matched) {
                    mMatchedUids.add(card.getUid());
                }
                getMatched();
            }
            loadMoreIfDone();
        } else if (mDislikeRequestIds.remove(requestId)) {
            loadMoreIfDone();
        } else if (requestId == mGetMatchedRequestId) {
            ArrayList<User> users = new ArrayList<User>();
            for (User user : (List<User>) event.getObj()) {
                if (mMatchedUids.remove(user.getUid())) {
                    users.add(user);
                }
            }
            if (!users.isEmpty()) {
                launchMatchResultActivity(users);
            }
        }
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);
        long requestId = event.getRequestId();
        if (requestId == mGetCardListRequestId) {
            showToast(event.getMsg());
        } else if (mLikeRequestIds.remove(requestId) || mDislikeRequestIds.remove(requestId)) {
            loadMoreIfDone();
        }
    }
}
