/*
 * Shows one tree-hole status with its comments, and lets the user like it, comment on it, chat
 * with its author, delete it or report it. The status is read from the local database using the
 * statusId extra. Cached comments are shown at once, then the first page is requested through
 * ServiceHelper. Replies come back as SuccessEvent or ErrorEvent on the EventBus. Each reply is
 * matched against the stored request ids, so only the latest request of each kind is recognised.
 * Like and comment counts change on screen before the request is sent and are rolled back if an
 * error event arrives.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Comment;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.processor.RequestKey;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.RefreshEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.adapter.CommentAdapter;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.CommonUtil;
import me.obnolio.uuchat.util.DateUtil;
import me.obnolio.uuchat.util.DialogUtil;
import me.obnolio.uuchat.util.SoftInputUtil;
import me.maxwin.view.XListView;

/**
 * Implements the XListView callbacks: pulling down reloads the first page and pulling up fetches
 * the next page.
 */
public class TreeHoleDetailActivity extends BaseActivity implements XListView.IXListViewListener {
    @InjectView(R.id.comment_list)
    XListView mCommentList;
    @InjectView(R.id.comment_edt)
    EditText mCommentEdt;
    @InjectView(R.id.comment_btn)
    Button mCommentBtn;

    private CommentAdapter mCommentAdapter;
    private Status mStatus;
    private User mAccount;
    private String mToken;
    /**
     * Id of the latest comment-list request. The event handlers compare each event's request id
     * with this field and the other request-id fields to pick a branch. A newer request overwrites
     * the id, so a reply to an older request no longer matches.
     */
    private long mCommentListReqId;
    /**
     * The startTime sent with comment-list requests. It is 0 for the first page; otherwise it is
     * the createdAt of the last comment currently listed.
     */
    private long mCommentStartTime;
    private String mStatusId;
    private List<Comment> mCommentLists;
    private long mNewLikeRequestId;
    private long mNewCommentRequestId;
    private long mGetStatusRequestId;
    private long mDeleteStatusRequestId;
    private long mDisLikeRequestId;
    /**
     * Used both as the pageSize sent to the server and as the threshold that decides whether
     * another page may exist.
     */
    private int mCommentPageSize = 20;
    /**
     * Static, so it is shared by every instance of this activity. It is set by loadCommentFirst
     * and cleared by loadNext or by the first non-empty reply; while set, it tells the success
     * handler to replace the comment count rather than add to it.
     */
    private static boolean mIsRefreshing;
    /**
     * How many comments to read back from the database on the next refreshComment call.
     */
    private int mCommentSize;

    ImageView chatImage, moreIv;
    TextView creatTv, mLikeChk, wordsTxt, sourceTxt, mCommentTxt;

    @Override
    protected int getContentView() {
        return R.layout.activity_comment;
    }

    @Override
    protected void initView() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("详情");
        // The header is inflated without a parent and added to the list below, so it scrolls
        // together with the comments.
        View commentHeader = LayoutInflater.from(this).inflate(R.layout.tree_hole_comment_header, null);
        chatImage = (ImageView) commentHeader.findViewById(R.id.chat_img);
        moreIv = (ImageView) commentHeader.findViewById(R.id.more_img);
        creatTv = (TextView) commentHeader.findViewById(R.id.status_creat_time);
        mLikeChk = (TextView) commentHeader.findViewById(R.id.like_chk);
        wordsTxt = (TextView) commentHeader.findViewById(R.id.words_txt);
        sourceTxt = (TextView) commentHeader.findViewById(R.id.source_txt);
        chatImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chat is refused when the status uid is the current account's. Any other status
                // opens ChatActivity, keyed by both uids and the status id.
                if (mAccount.getUid().equals(mStatus.getUid())) {
                    showToast("不能和自己聊天");
                } else {
                    CommonUtil.launchActivity(TreeHoleDetailActivity.this, ChatActivity.class, ChatActivity.buildBundle(mAccount.getUid(), mStatus.getUid(),
                            false, false, mStatus.getStatusId()));
                }
            }
        });
        mLikeChk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newLike();
            }
        });
        mCommentTxt = (TextView) commentHeader.findViewById(R.id.comment_txt);
        moreIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });
        mCommentTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves focus to the comment box and toggles the soft keyboard, so tapping the
                // comment count takes the user straight to typing.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                mCommentEdt.requestFocus();
                imm.toggleSoftInput(1, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        // Must run before setAdapter in initData, because older ListView versions reject a header
        // added after an adapter is set.
        mCommentList.addHeaderView(commentHeader);
        mCommentAdapter = new CommentAdapter(this);
        mCommentList.setXListViewListener(this);
    }

    @Override
    protected void initData() {
        mToken = AccountUtil.getToken(this);
        mAccount = User.getUser(AccountUtil.getUid(this));
        mStatusId = getIntent().getStringExtra("statusId");
        // Precondition: a Status row with this id must already be stored locally, because every
        // line below dereferences mStatus.
        mStatus = new Select().from(Status.class).where("statusId=?", mStatusId).executeSingle();
        // Fills the list from the database right away, before any server reply arrives. This
        // depends on initView having created mCommentAdapter.
        refreshComment(mCommentPageSize);
        wordsTxt.setText(mStatus.getContent());
        creatTv.setText(DateUtil.formatMessageTime(mStatus.getCreatedAt()));
        // The user's own authored status gets a fixed source label. Any other status, or one
        // without an author, shows the description of its tag.
        if (mStatus.getAuthor() != null) {
            if (mAccount.getUid().equals(mStatus.getUid())) {
                sourceTxt.setText("来自朋友圈");
            } else {
                sourceTxt.setText(Status.getTagDes(mStatus.getTag()));
            }
        } else {
            sourceTxt.setText(Status.getTagDes(mStatus.getTag()));
        }
        mCommentAdapter.setStatus(mStatus);
        mCommentList.setAdapter(mCommentAdapter);
        updateUi();
        // Requests the first page from the server. The success handler then resizes the list to
        // match the reply.
        loadCommentFirst();
    }

    private void showPopupMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.inflate(R.menu.status_item_action_menu);
        Menu menu = popup.getMenu();
        // The owner sees only the remove item and everyone else sees only the complaint item, so
        // the switch below never meets both.
        if (!mAccount.getUid().equals(mStatus.getUid())) {
            menu.removeItem(R.id.remove_item);
        } else {
            menu.removeItem(R.id.complaint_item);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.remove_item:
                        // Deletion runs only from the confirm button of the dialog; null is passed
                        // for the cancel action.
                        new DialogUtil(TreeHoleDetailActivity.this).buildDialog("提示", "你确定要删除该树洞吗？",
                                "确定", "取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteStatus();
                                    }
                                }, null);

                        break;
                    case R.id.complaint_item:
                        launchComplaintActivity();
                        break;
                }
                // Returns true for every item, marking the click as handled.
                return true;
            }
        });
        popup.show();
    }

    /**
     * The list is always rebuilt from the local database, limited by size. A server reply supplies
     * only how many rows to read, not the rows themselves.
     */
    private void refreshComment(int size) {
        mCommentLists = mStatus.getCommentsFromDB(size);
        mCommentAdapter.setList(mCommentLists);
    }

    private void deleteStatus() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The progress dialog stays open until the delete success branch finishes the activity.
        showDialog("正在删除动态，请稍等...");
        params.put("token", mToken);
        params.put("statusId", mStatus.getStatusId());
        mDeleteStatusRequestId = ServiceHelper.getInstance(this).deleteStatus(params);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up button just closes this screen; the item is still passed on to the
            // superclass.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @OnTextChanged(R.id.comment_edt)
    public void onTextChanged() {
        // Keeps the send button disabled while the box is empty. newComment still checks for empty
        // text itself.
        if (mCommentEdt.getText().length() > 0) {
            mCommentBtn.setEnabled(true);
        } else {
            mCommentBtn.setEnabled(false);
        }
    }

    private void loadCommentFirst() {
        // Resets paging to the start and marks a refresh, so the next non-empty reply replaces the
        // count instead of adding to it.
        mCommentStartTime = 0;
        mIsRefreshing = true;
        getCommentList(mCommentStartTime);
    }

    private void getCommentList(long startTime) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("statusId", mStatus.getStatusId());
        params.put("startTime", startTime);
        params.put("pageSize", mCommentPageSize);
        mCommentListReqId = ServiceHelper.getInstance(this).getCommentList(params);
    }

    private void newLike() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("statusId", mStatus.getStatusId());
        // Tags the request with an extended id; the success handler recognises the like result by
        // an extended id instead of a request id.
        params.put("EXTRA_EXTENDED_ID", "TREE_HOLE_FRAGMENT_REFRESH_EXTENDED_ID");
        // Optimistic toggle done before the request. For example, a liked status with 5 likes
        // becomes unliked with 4 and a dislike request is sent. The ErrorEvent handler flips it
        // back.
        boolean isLike = mStatus.isLiked();
        if (isLike) {
            mStatus.setLiked(false);
            mStatus.setLikedNum(mStatus.getLikedNum() - 1);
            mDisLikeRequestId = ServiceHelper.getInstance(this).dislikeStatus(params);
        } else {
            mStatus.setLiked(true);
            mStatus.setLikedNum(mStatus.getLikedNum() + 1);
            mNewLikeRequestId = ServiceHelper.getInstance(this).likeStatus(params);
        }
        updateUi();
    }

    private void updateUi() {
        setChecked(mStatus.isLiked());
        // Concatenating with "" passes a String, because TextView.setText(int) would treat the
        // number as a resource id.
        mLikeChk.setText(mStatus.getLikedNum() + "");
        mCommentTxt.setText(mStatus.getCommentNum() + "");
    }

    @OnClick(R.id.comment_btn)
    public void newComment() {
        String words = mCommentEdt.getText().toString();
        if (TextUtils.isEmpty(words)) {
            showToast("评论内容不能为空~");
        } else {
            // The box is cleared and the comment count raised before the server answers. An error
            // event lowers the count again.
            mCommentEdt.setText("");
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("token", mToken);
            params.put("statusId", mStatus.getStatusId());
            params.put("content", words);
            params.put("EXTRA_EXTENDED_ID", "TREE_HOLE_FRAGMENT_REFRESH_EXTENDED_ID");
            mNewCommentRequestId = ServiceHelper.getInstance(this).createComment(params);
            mStatus.setCommentNum(mStatus.getCommentNum() + 1);
            updateUi();
            SoftInputUtil.hideSoftInput(this, mCommentEdt);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void launchComplaintActivity() {
        Intent intent = new Intent(this, ComplaintActivity.class);
        intent.putExtra("model", 1);
        intent.putExtra("statusId", mStatus.getStatusId());
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Events are received only between onResume and onPause. A reply that arrives while the
        // activity is paused is not delivered to it.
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
        if (event.getRequestId() == mCommentListReqId) {
            // Both indicators are stopped because the same reply answers either a pull-down
            // refresh or a pull-up load.
            mCommentList.stopRefresh();
            mCommentList.stopLoadMore();
            ArrayList<Comment> commentList = (ArrayList<Comment>) event.getObj();
            if (commentList == null || commentList.size() == 0) {
                mCommentList.setPullLoadEnable(false);
            } else {
                // A short page means it was the last one: for example, 12 replies out of 20
                // disables load-more. A full page of 20 leaves it on, and a later empty reply
                // turns it off.
                if (commentList.size() < mCommentPageSize) {
                    mCommentList.setPullLoadEnable(false);
                } else {
                    mCommentList.setPullLoadEnable(true);
                }
                // On refresh the count is the reply size. On load-more it grows: for example, 20
                // shown plus 20 returned reads 40 rows from the database. An empty reply skips
                // this block, leaving mIsRefreshing and the list unchanged.
                if (mIsRefreshing) {
                    mIsRefreshing = false;
                    mCommentSize = commentList.size();
                } else {
                    mCommentSize = mCommentAdapter.getCount() + commentList.size();
                }
                refreshComment(mCommentSize);
            }
        } else if (event.getRequestId() == mGetStatusRequestId) {
            dismissDialog();
            mStatus = (Status) event.getObj();
            if (mStatus != null) {
                updateUi();
            }
        } else if (event.getRequestId() == mDeleteStatusRequestId) {
            // Broadcasts the deletion, keyed by the DELETE_STATUS ordinal and the status id, so
            // other subscribers can react, then closes this screen.
            RefreshEvent refreshEvent = new RefreshEvent(RequestKey.DELETE_STATUS.ordinal(), mStatus.getStatusId());
            EventBus.getDefault().post(refreshEvent);
            finish();
        } else if (event.getRequestId() == mNewCommentRequestId) {
            // If less than a page is shown, every comment of the status is reloaded from the
            // database and the list scrolls to the end. The +1 accounts for the header view.
            // Otherwise load-more is switched on so the new comment can be paged in.
            if (mCommentAdapter.getCount() < mCommentPageSize) {
                mCommentLists = new Select().from(Comment.class).where("statusId=?", mStatus.getStatusId()).execute();
                mCommentAdapter.setList(mCommentLists);
                mCommentList.smoothScrollToPosition(mCommentLists.size() + 1);
            } else {
                mCommentList.setPullLoadEnable(true);
            }
        } else if ((mStatus.getStatusId() + "_" + RequestKey.LIKE_STATUS.ordinal()).equals(event.getExtendedId())) {
            mStatus = new Select().from(Status.class).where("statusId=?", mStatusId).executeSingle();
            updateUi();
        }
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);
        if (event.getRequestId() == mGetStatusRequestId) {
        } else if (event.getRequestId() == mNewLikeRequestId || event.getRequestId() == mDisLikeRequestId) {
            // undo the like state that was toggled before the request
            boolean isLike = mStatus.isLiked();
            // Flipping again restores the state from before the tap: for example, liked with 6
            // goes back to unliked with 5.
            if (isLike) {
                mStatus.setLiked(false);
                mStatus.setLikedNum(mStatus.getLikedNum() - 1);
            } else {
                mStatus.setLiked(true);
                mStatus.setLikedNum(mStatus.getLikedNum() + 1);
            }
            updateUi();
        } else if (event.getRequestId() == mNewCommentRequestId) {
            // Undoes the increment that newComment made before sending.
            mStatus.setCommentNum(mStatus.getCommentNum() - 1);
            updateUi();
        } else if (event.getRequestId() == mCommentListReqId) {
            // Stops both indicators so a failed load does not leave the list spinning.
            mCommentList.stopRefresh();
            mCommentList.stopLoadMore();
        }
    }

    @Override
    protected String getSubClassName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onRefresh() {
        loadCommentFirst();
    }

    @Override
    public void onLoadMore() {
        loadNext();
    }

    private void setChecked(boolean checked) {
        Drawable drawable;
        if (checked) {
            drawable = getResources().getDrawable(R.drawable.ic_like_on);
        } else {
            drawable = getResources().getDrawable(R.drawable.ic_like_off);
        }
        // Bounds must be set explicitly, because setCompoundDrawables draws the drawable at its
        // current bounds, which start empty.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mLikeChk.setCompoundDrawables(drawable, null, null, null);
    }

    private void loadNext() {
        // Nothing is requested when no comments are listed. Otherwise the oldest listed createdAt
        // becomes the startTime for the next page.
        if (mCommentLists != null && mCommentLists.size() != 0) {
            mCommentStartTime = mCommentLists.get(mCommentLists.size() - 1).getCreatedAt();
            mIsRefreshing = false;
            getCommentList(mCommentStartTime);
        }
    }
}
