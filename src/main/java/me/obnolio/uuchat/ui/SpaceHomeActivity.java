package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Member;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.processor.RequestKey;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.RefreshEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.fragment.RealStatusFragment;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.CommonUtil;
import me.obnolio.uuchat.util.DialogUtil;
import me.obnolio.uuchat.util.TaskUtil;

public class SpaceHomeActivity extends BaseActivity {

    private int mClickBt;

    private String mToken;

    private String mSessionId;

    private Space mSpace;

    private final int PAGE_SIZE = 100;

    private String mFrom;

    private long mQuitGroupRequestId, mGetMembersRequestId, mGetSessionRequestId;

    private int mPageNum;

    private long mGetSpaceRequestId;

    @Override
    protected int getContentView() {
        return R.layout.activity_space_home;
    }

    @Override
    protected void initView() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
        mToken = AccountUtil.getToken(this);
        mFrom = getIntent().getStringExtra("from");
        mSessionId = getIntent().getStringExtra("sessionId");
        mSpace = Space.getSpace(mSessionId);
        if (mSpace == null) {
            getSpace();
        } else {
            refreshSpace();
            mSpace.update("hasNewStatus=?", false);
            SuccessEvent event = new SuccessEvent("SPACE_FRAGMENT_REFRESH",null);
            EventBus.getDefault().post(event);
        }
    }

    private void getSpace() {
        showDialog("获取圈子数据");
        HashMap<String,Object> params = new HashMap<>();
        params.put("token",mToken);
        params.put("sessionId",mSessionId);
        mGetSpaceRequestId = ServiceHelper.getInstance(this).getSpace(params);
    }

    private void refreshSpace() {
        getActionBar().setTitle(mSpace.getName());
        // 每次重新加载一次菜单项
        invalidateOptionsMenu();
        RealStatusFragment fragment = new RealStatusFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("listType", 7);
        bundle.putString("sessionId", mSessionId);
        fragment.setArguments(bundle);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.frame, fragment);
        ft.commitAllowingStateLoss();
    }


    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2
                && item.getTitleCondensed() != null) {
            item.setTitleCondensed(item.getTitleCondensed().toString());
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // IMOpen为2时不显示聊天入口
        if (mSpace != null) {
            if (mSpace.getIMOpen() == Space.SPACE_IM_CLOSE)
                menu.findItem(R.id.chat_item).setVisible(false);
            else
                menu.findItem(R.id.chat_item).setVisible(true);
        }
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.space_menu, menu);
        // IMOpen为2时不显示聊天入口
        if (mSpace != null) {
            if (mSpace.getIMOpen() == Space.SPACE_IM_CLOSE)
                menu.findItem(R.id.chat_item).setVisible(false);
            else
                menu.findItem(R.id.chat_item).setVisible(true);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (!TextUtils.isEmpty(mFrom) && "action_filter_activity".equals(mFrom)) {
            launchMainActivity();
        } else {
            super.onBackPressed();
        }
    }

    private void quitGroup() {
        showDialog("正在退群...");
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", mToken);
        params.put("sessionId", mSessionId);
        mQuitGroupRequestId = ServiceHelper.getInstance(this).quitGroup(params);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Session session = Session.getSession(mSessionId);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.quit_space_item:
                new DialogUtil(this).buildDialog("提示", "你确定要退出该圈子吗？",
                        "确定", "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                quitGroup();
                            }
                        }, null);
                break;
            case R.id.chat_item:
                mClickBt = R.id.chat_item;// 保存用户所点击的菜单项
                if (session != null) {
                    CommonUtil.launchActivity(this, ChatActivity.class, ChatActivity.buildBundle(mSessionId));
                } else {
                    showDialog("请稍候...");
                    getSession(); // 获取Session
                }
                break;
            case R.id.set_item:
                mClickBt = R.id.set_item;// 保存用户所点击的菜单项
                if (mSpace.getPrivacy() == Space.SPACE_PRIVACY_ACTIVITY || mSpace.getPrivacy() == Space.APACE_PRIVACY_PUBLIC) {
                    launchGroupSpaceSettingActivity();
                } else {
                    if (session != null) {
                        launchGroupSpaceDetailActivity();
                    } else {
                        showDialog("请稍候...");
                        getSession(); // 获取Session
                    }
                }

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void launchGroupSpaceSettingActivity() {
        Intent intent = new Intent(this, GroupSpaceSettingActivity.class);
        intent.putExtra("sessionId", mSessionId);
        startActivity(intent);
    }

    private void setOverflowShowingAlways() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void launchGroupSpaceDetailActivity() {
        CommonUtil.launchActivity(this, GroupSpaceDetailActivity.class,
                "sessionId", mSessionId);
    }

    private void getMembers(int pageNum) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("EXTRA_EXTENDED_ID", "GET_MEMBERS");
        params.put("token", mToken);
        params.put("sessionId", mSessionId);
        params.put("pageNum", pageNum);
        params.put("pageSize", PAGE_SIZE);
        mGetMembersRequestId = ServiceHelper.getInstance(this).getMemberList(params);
    }


    private void getSession() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("EXTRA_EXTENDED_ID", "GET_SESSION");
        params.put("token", mToken);
        params.put("sessionId", mSessionId);
        mGetSessionRequestId = ServiceHelper.getInstance(this).getSession(params);
    }


    @Override
    protected void onResume() {
        super.onResume();
        mSpace = Space.getSpace(mSessionId);
        if (mSpace != null) {
            getActionBar().setTitle(mSpace.getName());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onEventMainThread(final SuccessEvent event) {
        super.onEventMainThread(event);

        if (event.getRequestId() == mGetSessionRequestId) {
            // 获取讨论组成员信息
            mPageNum = 1;
            getMembers(mPageNum);
        } else if (event.getRequestId() == mGetMembersRequestId) {
            // 开始获取所有用户信息
            if(event.getObj() != null && !(event.getObj() instanceof List))
                return;
            List<Member> members = (ArrayList<Member>)event.getObj();

            if (members == null) {
                goActivity();
                return;
            }
            int size = members.size();
            if (size == 0) {
                goActivity();
                return;
            }
            checkUser(members);// 需要查找在不在本地
            String sessionId = members.get(0).getSessionId();
            if (size < PAGE_SIZE) {
                goActivity();
                return;
            } else {
                mPageNum++;
                getMembers(mPageNum);
            }

        }

        if (event.getRequestId() == mQuitGroupRequestId) {
            dismissDialog();
            finish();
        } else if (event.getRequestId() == mGetSpaceRequestId) {
            dismissDialog();
            mSpace = (Space)event.getObj();
            refreshSpace();
        }
    }


    private void checkUser(final List<Member> members) {
        TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return convertToUids(members);
            }

            @Override
            protected void onPostExecute(String uids) {
                super.onPostExecute(uids);
                if (!TextUtils.isEmpty(uids)) {
                    getUsers(uids);
                }
            }
        }, new Void[]{});// 需要查找在不在本地
    }

    private void getUsers(String uids) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", AccountUtil.getToken(this));
        params.put("uids", uids);
        ServiceHelper.getInstance(this).getUserList(params);
    }


    private void goActivity() {
        dismissDialog();
        // 判断用户选择的哪个菜单项
        if (mClickBt == R.id.set_item) {
            launchGroupSpaceDetailActivity();
        } else if (mClickBt == R.id.chat_item) {
            CommonUtil.launchActivity(this, ChatActivity.class, ChatActivity.buildBundle(mSessionId));
        }
        mPageNum = 1;
        mClickBt = 0;
    }


    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);
        if (event.getRequestId() == mGetSessionRequestId) {
            dismissDialog();
        } else if (event.getRequestId() == mGetMembersRequestId) {
        dismissDialog();
        } else if (event.getRequestId() == mQuitGroupRequestId) {
            dismissDialog();
        } else if (event.getRequestId() == mGetSpaceRequestId) {
            dismissDialog();
            finish();
        }
    }


    public void onEventMainThread(RefreshEvent event) {
        if (event.getTag() == RequestKey.QUIT_GROUP.ordinal()) {
            finish();
        }
    }

    /**
     * 默认以逗号隔开
     */
    private String convertToUids(List<Member> memberList) {
        if (memberList == null || memberList.isEmpty()) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        int size = memberList.size();
        for (int i = 0; i < size; i++) {
            Member member = memberList.get(i);
            User user = member.getUser();
            if (user == null) {
                if (buffer.length() > 0) buffer.append(",");
                buffer.append(member.getUid());
            }
        }
        return buffer.toString();
    }

    @Override
    protected String getSubClassName() {
        return this.getClass().getSimpleName();
    }

}
