/*
 * Finds spaces by keyword and shows recommended spaces until a search succeeds. initData requests
 * the recommended list (listType 1) once the token is loaded. Keyword searches (listType 3) start
 * from the search button, the keyboard search action or typing, and each overwrites the search
 * request id. EventBus replies are matched against the two stored ids. A recommended reply fills
 * the list; a search reply replaces it, or when empty shows the recommendations again under a
 * header. Tapping a space opens its home screen if joined, otherwise its detail screen.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.InjectView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.adapter.SearchSpaceAdapter;
import me.obnolio.uuchat.ui.widget.ClearEditText;
import me.obnolio.uuchat.util.AccountUtil;
import me.maxwin.view.XListView;

public class SearchSpacesActivity extends BaseActivity implements TextView.OnEditorActionListener,
        SearchSpaceAdapter.OnViewClickListener, TextWatcher {

    @InjectView(R.id.search_space_list)
    XListView mSpacelist;
    private SearchSpaceAdapter mSearchSpaceAdapter;
    private ClearEditText mSearchEdt;
    private String mToken;
    /**
     * Overwritten by every keyword search, including those started by typing, so only the newest
     * search's reply is handled.
     */
    private long mGetSpaceListRequestId;
    private User mAccount;
    private List<Space> mSpaces;
    /**
     * Null until the recommended reply arrives; kept so an empty search can fall back to it.
     */
    private List<Space> mRecommendSpaces;
    /**
     * Inflated once and shown only above recommendations that stand in for an empty search.
     */
    private View mHeadview;
    private long mGetRecommendSpaceListRequestId;

    @Override
    protected int getContentView() {
        return R.layout.activity_search_spaces;
    }

    @Override
    protected void initView() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        View searchView = LayoutInflater.from(this).inflate(R.layout.space_search_bar, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(-1, -2, Gravity.CENTER_VERTICAL
                | Gravity.RIGHT);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(searchView, params);
        mHeadview = LayoutInflater.from(this).inflate(R.layout.space_search_head, null);
        mSearchEdt = (ClearEditText) searchView.findViewById(R.id.search_edt);
        searchView.findViewById(R.id.search_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String txt = mSearchEdt.getText().toString();
                // Empty input shows a toast instead of querying.
                if (TextUtils.isEmpty(txt)) {
                    showToast("别闹，不知道你想搜啥哇~");
                } else {
                    getSpaceList(txt);
                }
            }
        });
        searchView.findViewById(R.id.back_bt).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSearchEdt.setOnEditorActionListener(this);
        mSearchSpaceAdapter = new SearchSpaceAdapter(this);
        mSearchSpaceAdapter.setOnViewClickListener(this);
        mSpacelist.setAdapter(mSearchSpaceAdapter);
        mSpacelist.setPullLoadEnable(false);
        mSpacelist.setPullRefreshEnable(false);
        mSearchEdt.addTextChangedListener(this);
    }

    @Override
    protected void initData() {
        mToken = AccountUtil.getToken(this);
        mAccount = User.getUser(AccountUtil.getUid(this));
        // Has to follow the token load above, since the request carries mToken.
        getRecommendSpaceList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getSubClassName() {
        return getClass().getSimpleName();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String txt = mSearchEdt.getText().toString();
            if (TextUtils.isEmpty(txt)) {
                showToast("别闹，不知道你想搜啥哇~");
            } else {
                getSpaceList(txt);
            }
        }
        // Always false, so the editor's default handling of the action still runs.
        return false;
    }

    private void getSpaceList(String txt) {
        showDialog("正在查询...");
        // listType 3 is the keyword search; listType 1 below is the recommended list.
        int istType = 3;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("listType", istType);
        params.put("keyword", txt);
        mGetSpaceListRequestId = ServiceHelper.getInstance(this).getSpaceList(params);
    }

    private void getRecommendSpaceList() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("listType", 1);
        // No dialog is shown for this request, though its reply still calls dismissDialog.
        mGetRecommendSpaceListRequestId = ServiceHelper.getInstance(this).getSpaceList(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onEventMainThread(SuccessEvent event) {
        super.onEventMainThread(event);
        // Removed first on every success event, so the fallback below can add it again without a
        // duplicate and a non-empty result shows no header.
        mSpacelist.removeHeaderView(mHeadview);
        if (event.getRequestId() == mGetSpaceListRequestId) {
            dismissDialog();
            mSpaces = (List<Space>) event.getObj();
            if (mSpaces == null || mSpaces.isEmpty()) {
                showToast("抱歉，没搜到结果");
                // Fall back to the recommended spaces under a header
                if (mRecommendSpaces != null) {
                    mSearchSpaceAdapter.setList(mRecommendSpaces);
                    mSpacelist.addHeaderView(mHeadview);
                }
            } else {
                mSearchSpaceAdapter.setList(mSpaces);
            }
        } else if (event.getRequestId() == mGetRecommendSpaceListRequestId) {
            dismissDialog();
            mRecommendSpaces = (List<Space>) event.getObj();
            if (mRecommendSpaces != null && (mSpaces == null || mSpaces.isEmpty())) {
                mSearchSpaceAdapter.setList(mRecommendSpaces);
            }

        }
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);
        if (event.getRequestId() == mGetSpaceListRequestId) {
            dismissDialog();
        } else if (event.getRequestId() == mGetRecommendSpaceListRequestId) {
            dismissDialog();
        }
    }

    @Override
    public void onViewClick(Space space, View view, int position) {
        Intent intent;
        // Both targets receive only the session id under "sessionId".
        if (space.isJoined()) {
            intent = new Intent(this, SpaceHomeActivity.class);
            intent.putExtra("sessionId", space.getSessionId());
        } else {
            intent = new Intent(this, SpaceDetailActivity.class);
            intent.putExtra("sessionId", space.getSessionId());
        }
        startActivity(intent);
    }

    /**
     * Nothing is needed before a change; the query runs in onTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Query without a progress dialog when text is inserted at the start
        if (start == 0 && count != 0) {
            // Typing the first character into an empty box gives start 0 and count 1, so it
            // queries. Appending a second gives start 1 and deleting gives count 0, so neither
            // does.
            String txt = mSearchEdt.getText().toString();
            int istType = 3;
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("token", mToken);
            params.put("listType", istType);
            params.put("keyword", txt);
            // Overwrites the search id, so a reply to an earlier search is dropped in favour of
            // this one.
            mGetSpaceListRequestId = ServiceHelper.getInstance(this).getSpaceList(params);
        }

    }

    /**
     * Nothing is needed after a change either.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }

}
