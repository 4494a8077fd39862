/*
 * Shows the device contacts returned by Contact.getContacts() in a list and lets the user send an
 * invitation or a friend application from a row. initData fills the adapter at once and then asks
 * ServiceHelper for the applicant list. Each ServiceHelper call returns a request id that is kept
 * in a field, and the SuccessEvent handler matches incoming ids against those fields to choose
 * between a toast and a list reload. Events reach this activity only between onResume and onPause,
 * so results posted while it is paused are not handled here.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import butterknife.InjectView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Contact;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.adapter.PhoneAddressAdapter;
import me.obnolio.uuchat.util.AccountUtil;

public class PhoneAddressActivity extends BaseActivity implements PhoneAddressAdapter.OnViewClickListener {

    @InjectView(R.id.friend_list)
    ListView mContactList;

    private PhoneAddressAdapter mPhoneAddressAdapter;

    private String mToken;

    /**
     * Request id of the applicant-list call made in initData; a matching SuccessEvent reloads the
     * contacts into the adapter.
     */
    private long mReqApplicantList;

    private List<Contact> mContacts;
    /**
     * Ids of the last invite and application calls; a newer click of the same kind overwrites the
     * stored id, so only the latest request's success shows its toast.
     */
    private long mInviteFriendRequestId;
    private long mReqNewFriendRequestId;

    @Override
    protected int getContentView() {
        return R.layout.activity_new_friend;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration here and removal in onPause keep EventBus from delivering to a paused or
        // destroyed activity.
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
        dismissDialog();
        if (event.getRequestId() == mInviteFriendRequestId) {
            showToast("你的好友邀请已经成功发送了哟~");
        } else if (event.getRequestId() == mReqNewFriendRequestId) {
            showToast("你的好友申请已经成功发送了哟~");
        } else if (event.getRequestId() == mReqApplicantList) {
            // Contacts are read again rather than reusing the earlier list, so the adapter shows
            // whatever the applicant-list request left behind.
            mContacts = Contact.getContacts();
            mPhoneAddressAdapter.setList(mContacts);
        }
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);
        // A failure only closes the dialog; which request failed is not checked and no message is
        // shown here.
        dismissDialog();
    }

    @Override
    protected void initView() {

        ActionBar actionBar = getActionBar();
        // 是否将主页显示为返回键
        actionBar.setDisplayHomeAsUpEnabled(true);
        // 取消程序图标
        actionBar.setDisplayShowHomeEnabled(false);
        // 是否显示标题
        actionBar.setDisplayShowTitleEnabled(true);
        // 是否显示logo
        actionBar.setDisplayUseLogoEnabled(false);
        // 设置标准导航（如:3个Tab标签）
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // 设置标题
        actionBar.setTitle("手机通讯录");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button only finishes the activity; super still receives the item.
                this.finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initData() {

        mToken = AccountUtil.getToken(this);

        mPhoneAddressAdapter = new PhoneAddressAdapter(this);
        mPhoneAddressAdapter.setOnViewClickListener(this);
        mContactList.setAdapter(mPhoneAddressAdapter);

        // The list is filled from stored contacts before the network call, so rows show
        // immediately and are refreshed when the request succeeds.
        mContacts = Contact.getContacts();
        mPhoneAddressAdapter.setList(mContacts);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        mReqApplicantList = ServiceHelper.getInstance(this).getApplicantList(params);

    }

    @Override
    public void onViewClick(Contact friend, View view, int position) {
        switch (view.getId()) {

            case R.id.req_friend_txt:
                // 邀请好友
                if (friend.getState() == 0) {
                    showDialog("好友邀请发送中...");
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("token", mToken);
                    params.put("phone", friend.getPhone());
                    params.put("name", friend.getName());
                    mInviteFriendRequestId = ServiceHelper.getInstance(this).inviteFriend(params);
                } else if (2 == friend.getState()) {
                    showDialog("好友申请发送中...");
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("token", mToken);
                    params.put("targetUid", friend.getUid());
                    mReqNewFriendRequestId = ServiceHelper.getInstance(this).applyToBeFriend(params);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected String getSubClassName() {
        return getClass().getSimpleName();
    }
}
