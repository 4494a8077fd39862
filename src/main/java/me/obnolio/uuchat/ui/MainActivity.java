/*
 * Main screen with three tabs, an action bar whose look follows the selected tab, a "+" item that
 * slides a popup of create actions, and tab badges for unread counts. initData starts a chain of
 * service calls whose replies come back through EventBus: a contacts upload leads to paged
 * friend-list fetches, which end by fetching aliases. Each reply is matched in onEventMainThread
 * by a request id kept in a field, or else by its extended id string. Resumes sync time, later
 * resumes also check for a new version, and an accepted update is downloaded and installed through
 * the download callbacks.
 */
package me.obnolio.uuchat.ui;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.activeandroid.query.Select;
import com.igexin.sdk.PushManager;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.UUChat;
import me.obnolio.uuchat.download.DownloadHelper;
import me.obnolio.uuchat.download.DownloadInfo;
import me.obnolio.uuchat.location.LocationHelper;
import me.obnolio.uuchat.location.MyLocationListener;
import me.obnolio.uuchat.model.Contact;
import me.obnolio.uuchat.model.FriendNotice;
import me.obnolio.uuchat.model.SpaceNotification;
import me.obnolio.uuchat.model.StatusNotification;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.model.Version;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.fragment.FoundFragment;
import me.obnolio.uuchat.ui.fragment.HomeFragment;
import me.obnolio.uuchat.ui.fragment.MeFragment;
import me.obnolio.uuchat.ui.widget.BadgeView;
import me.obnolio.uuchat.ui.widget.FragmentTabHost;
import me.obnolio.uuchat.ui.widget.PopupLayout;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.ActivityUtil;
import me.obnolio.uuchat.util.AppUtil;
import me.obnolio.uuchat.util.DialogUtil;
import me.obnolio.uuchat.util.FileUtil;
import me.obnolio.uuchat.util.Setting;
import me.obnolio.uuchat.util.VideoManager;

public class MainActivity extends BaseActivity implements TabHost.OnTabChangeListener {
    /**
     * Page size sent with each friend-list request; a reply of exactly 100 friends counts as a
     * full page, so another page is fetched.
     */
    private static final int mPageSize = 100;
    private static final int MENU_STATUS_ID = 1;
    /**
     * The three arrays are parallel: index i gives the fragment, icon and label of tab i, and the
     * label is also the tab's tag, which onTabChanged and the fragment lookup in onNewIntent rely
     * on.
     */
    private static final Class<?>[] FRAGMENT_ARRAY = new Class<?>[] {HomeFragment.class, FoundFragment.class, MeFragment.class};
    private static final int[] IMAGE_ARRAY = new int[] {R.drawable.btn_tab_yoyo_bg, R.drawable.btn_tab_found_bg, R.drawable.btn_tab_me_bg};
    private static final String[] TEXT_ARRAY = new String[] {"遇见", "发现", "我"};
    private User mAccount;
    private ActionBar mActionBar;
    /**
     * Each request-id field holds the id returned by the last ServiceHelper call of that kind;
     * replies are told apart by comparing against these, so a new request of a kind replaces the
     * id the older one would have matched.
     */
    private long mCheckTimeRequestId;
    private long mCheckVersionRequestId;

    private long mDownloadApkId;
    private long mGetFriendInfoRequestId;
    private long mGetFriendReqId;
    private long mGetInviterRequestId;

    private long mGetStickerRequestId;

    private Menu mMenu;

    private BadgeView mNotiBadge;

    @InjectView(R.id.pop_menu)
    PopupLayout mPopMenu;
    private ProgressDialog mProgressDialog;
    private FragmentTabHost mTabHost;
    private String mToken;

    private long mUploadContactsRequestId;
    /**
     * True while the create popup is shown; drives the "+" toggle and the back key.
     */
    private boolean isShowing = false;

    private boolean mIsForced = false;

    /**
     * Lets onResume skip the version check on the first resume after launch.
     */
    private boolean mIsFirst = true;

    /**
     * One-based page of the friend list to fetch next; reset to 1 when paging ends.
     */
    private int mPageNumber = 1;
    /**
     * Tab indicator views by tab index, filled by getTabItemView; the badge setters read entries 0
     * and 2, so they only work after initView has built the tabs.
     */
    private SparseArray<View> mTabViews = new SparseArray<View>();

    /**
     * Any message sent to this handler, whatever its content, just calls startPushWork.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MainActivity.this.startPushWork();
        }
    };

    /**
     * Fires on any change under the device contacts URI, registered with descendants in initData,
     * and re-uploads the contacts.
     */
    private ContentObserver mObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            MainActivity.this.updateContact();
        }
    };


    /**
     * Time sync with no parameters; the reply is matched in onEventMainThread but nothing is done
     * with it.
     */
    private void checkTime() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        mCheckTimeRequestId = ServiceHelper.getInstance(this).syncTime(param);
    }

    /**
     * Sends a fixed device type and the installed version code; the reply, a Version or null, is
     * handled in onEventMainThread.
     */
    private void checkVersion() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("deviceType", "3");
        param.put("versionCode", AppUtil.getVersionCode(this));
        mCheckVersionRequestId = ServiceHelper.getInstance(this).checkVersion(param);
    }

    /**
     * Last step of the friend sync; its request id is not kept, so its reply can only be told
     * apart by the extended id in the params.
     */
    private void getAlias() {
        Log.i("111","调用备注名");
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("token", mToken);
        param.put("EXTRA_EXTENDED_ID", "CONTACT_FRAGMENT_REFRESH_EXTENDED_ID");
        ServiceHelper.getInstance(MainActivity.this).getAliasList(param);
    }



    /**
     * Requests page mPageNumber of mPageSize friends; onEventMainThread keeps calling this with
     * the next page until a short page arrives.
     */
    private void getFriendList() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("token", mToken);
        param.put("pageNumber", mPageNumber);
        param.put("pageSize", mPageSize);
        param.put("EXTRA_EXTENDED_ID", "GET_FRIENDS");
        mGetFriendReqId = ServiceHelper.getInstance(this).getFriendList(param);
    }

    /**
     * Requests one user's profile; its reply makes onEventMainThread run setUnreadCircle again,
     * and its failure clears the stored newStatusId.
     */
    public void getFriendInfo(String uid) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("token", mToken);
        param.put("uid", uid);
        mGetFriendInfoRequestId = ServiceHelper.getInstance(this).getUser(param);
    }

    /**
     * Like getMatchSex below, no request id is kept, so replies are not matched in this class;
     * both run in initData whether or not the user is logged in.
     */
    private void getTagsList() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("token", mToken);
        ServiceHelper.getInstance(this).getTagsList(param);

    }
    private void getMatchSex() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("token", mToken);
        ServiceHelper.getInstance(this).GetMatchSex(param);
    }
    /**
     * Starts the friend sync, since a successful upload leads to getFriendList; on API 23 and up
     * it runs only once READ_CONTACTS is granted.
     */
    private void UploadContacts() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("token", mToken);
        mUploadContactsRequestId = ServiceHelper.getInstance(this).uploadContacts(param);

    }
    /**
     * Same upload as UploadContacts, triggered by the contacts observer; its id replaces the
     * stored one, so this upload's reply also starts friend paging.
     */
    private void updateContact() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("token", mToken);
        mUploadContactsRequestId = ServiceHelper.getInstance(this).uploadContacts(param);
        // Broadcast a GET_FRIENDS event so friend lists refresh
        SuccessEvent successEvent = new SuccessEvent(-1L, "GET_FRIENDS", null);
        EventBus.getDefault().post(successEvent);

    }
    /**
     * Request code for the READ_CONTACTS prompt; onRequestPermissionsResult checks the literal 1,
     * so the two must stay equal.
     */
    private int REQUEST_CODE_ASK_PERMISSIONS = 1;
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only the first result is read because one permission is requested; an empty
                // result array counts as a refusal and shows a toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UploadContacts();
                } else {
                    showToast("您拒绝了通讯录权限，无法获取添加通讯录好友");
                    return;
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    @Override
    protected int getContentView() {
        return R.layout.activity_main;
    }

    /**
     * Builds the action bar and one tab per FRAGMENT_ARRAY entry, then handles the launching
     * intent the same way as a later one, so a deep link also works on a fresh start.
     */
    @Override
    protected void initView() {
        initActionBar();

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.container);
        mTabHost.getTabWidget().setShowDividers(TabWidget.SHOW_DIVIDER_NONE);
        mTabHost.setOnTabChangedListener(this);

        for (int i = 0; i < FRAGMENT_ARRAY.length; i++) {
            TabHost.TabSpec tabspec = mTabHost.newTabSpec(TEXT_ARRAY[i]).setIndicator(getTabItemView(i));
            mTabHost.addTab(tabspec, FRAGMENT_ARRAY[i], null);
        }

        onNewIntent(getIntent());
    }

    /**
     * A data URI with a url query parameter switches to the second tab and has its fragment load
     * that url; intents without data or without that parameter change nothing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final Uri uri = intent.getData();
        if (uri != null) {
            final String url = uri.getQueryParameter("url");
            if (url != null) {
                mTabHost.setCurrentTab(1);
                // The fragment is looked up 300 ms later rather than right after setCurrentTab; if
                // it is still not found by its tag then, the url is dropped.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FoundFragment foundFragment = (FoundFragment) getSupportFragmentManager()
                                .findFragmentByTag(TEXT_ARRAY[1]);
                        if (foundFragment != null) {
                            foundFragment.refresh(url);
                        }
                    }
                }, 300);
            }
        }
    }

    /**
     * Hides home, logo and title and sets the shared background; setSelect later changes title and
     * navigation mode per tab.
     */
    private void initActionBar() {
        mActionBar = getActionBar();
        enableEmbeddedTabs(mActionBar);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayUseLogoEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bg_real));
    }

    /**
     * Calls the action bar's non-public setHasEmbeddedTabs(true) by reflection; if the method is
     * missing or the call fails, the exception is only logged and the bar keeps its default tab
     * layout.
     */
    private void enableEmbeddedTabs(Object actionBarObj) {
        try {
            Method setHasEmbeddedTabsMethod = actionBarObj.getClass().getDeclaredMethod("setHasEmbeddedTabs",
                    boolean.class);
            setHasEmbeddedTabsMethod.setAccessible(true);
            setHasEmbeddedTabsMethod.invoke(actionBarObj, Boolean.valueOf(true));
        } catch (Exception e) {
            Log.e("EmbeddedTabs", e.getMessage().toString());
        }
    }

    /**
     * Builds an indicator once per index and caches it, so later calls return the same view and
     * the badges set on it are the ones actually shown.
     */
    private View getTabItemView(int index) {
        View view = mTabViews.get(index);
        if (view == null) {
            view = getLayoutInflater().inflate(R.layout.tab_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
            imageView.setImageResource(IMAGE_ARRAY[index]);
            TextView textView = (TextView) view.findViewById(R.id.textview);
            textView.setText(TEXT_ARRAY[index]);
            mTabViews.put(index, view);
        }
        return view;
    }

    /**
     * Initializes the push SDK only when UUChat reports push is not running.
     */
    private void startPushWork() {
        if (!UUChat.isPushRunning()) {
            PushManager.getInstance().initialize(this.getApplicationContext());
        }
    }

    /**
     * Runs at setup: reads the saved token and account, registers for events and contact changes,
     * both undone in onDestroy, and starts the logged-in work.
     */
    @Override
    protected void initData() {

        mToken = AccountUtil.getToken(this);
        mAccount = User.getUser(AccountUtil.getUid(this));
        EventBus.getDefault().register(this);
        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, this.mObserver);
        // An empty local contact table means a first sync, so a progress dialog is shown; it is
        // dismissed when friend paging ends or when the upload or friend request fails.
        if (new Select().from(Contact.class).count() == 0) {
            showDialog("初始化数据");
        }

        getTagsList();

        // Location, push, the inviter list and the contacts upload run only with both a token and
        // a locally stored user.
        if (mToken != null && mAccount != null) {
            LocationHelper.getInstance(this).setLocationListener(new MyLocationListener(this));
            LocationHelper.getInstance(this).startLocation();
            UUChat.setPushRunning(false);
            startPushWork();
            HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("token", mToken);
            mGetInviterRequestId = ServiceHelper.getInstance(this).getInviterList(param);
            // From API 23 READ_CONTACTS must be granted at run time; if not yet granted, the
            // upload waits for onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= 23) {
                if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE_ASK_PERMISSIONS);
                } else {
                    UploadContacts();
                }
            } else {
                UploadContacts();
            }
        }
        getMatchSex();
    }

    /**
     * Location started in initData is stopped each time the activity stops.
     */
    protected void onStop() {
        super.onStop();
        LocationHelper.getInstance(this).stopLocation();
    }

    /**
     * Sets title, navigation mode and background for the tab whose tag is given; the first and
     * third tabs also call VideoManager.clear(false), the second does not.
     */
    private void setSelect(String title) {
        ActionBar actionBar;
        mActionBar.show();
        if (title.equals(TEXT_ARRAY[0])) {
            VideoManager.clear(false);
            actionBar = mActionBar;
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setTitle("哟哟");
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bg_real));

        } else if (title.equals(TEXT_ARRAY[1])) {
            actionBar = mActionBar;
            actionBar.setDisplayShowTitleEnabled(false);
            // Only the second tab switches to tab navigation and hides the title.
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            actionBar.setTitle(TEXT_ARRAY[1]);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bg_real));

        } else if (title.equals(TEXT_ARRAY[2])) {
            VideoManager.clear(false);
            actionBar = mActionBar;
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(TEXT_ARRAY[2]);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bg_real));

        } else if (title.equals(TEXT_ARRAY[3])) {
            VideoManager.clear(false);
            actionBar = mActionBar;
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(TEXT_ARRAY[3]);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bg_real));

        }

    }

    public void launchSpaceHelperPageActivity() {
        Intent intent = new Intent(this, SpaceHelperPageActivity.class);
        startActivity(intent);
    }

    /**
     * These launchers are reached from onMenuItemClick, one per popup entry.
     */
    private void launchAddStickerActivity() {
        Intent intent = new Intent(this, NewStatusActivity.class);
        startActivity(intent);
    }

    private void launchAddTreeHoleActivity() {
        Intent intent = new Intent(this, NewTreeHoleActivity.class);
        startActivity(intent);
    }

    private void launchNewPartActivity() {
        Intent intent = new Intent(this, NewPartyActivity.class);
        startActivity(intent);
    }

    private void launchNewSpaceActivity() {
        Intent intent = new Intent(this, NewSpaceActivity.class);
        startActivity(intent);
    }

    /**
     * Adds a single always-visible "+" item whose id is matched in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        menu.add(Menu.NONE, MENU_STATUS_ID, Menu.NONE, "+").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The "+" item toggles the popup; any other item falls through to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_STATUS_ID) {
            if (isShowing) {
                hidePopMenu();
            } else {
                showPopMenu();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The flag is cleared first, so a second tap or back press during the animation does not hide
     * again; the view stays visible until the animation ends.
     */
    private void hidePopMenu() {
        isShowing = false;
        invalidateOptionsMenu();
        Animation hideAnim = AnimationUtils.loadAnimation(this, R.anim.pop_menu_hide);
        hideAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }

            // Visibility changes only here, so the hide animation plays on a visible view.
            public void onAnimationEnd(Animation animation) {
                MainActivity.this.mPopMenu.setVisibility(View.GONE);
            }
        });
        this.mPopMenu.startAnimation(hideAnim);
        
    }

    /**
     * The popup is made visible before its show animation starts, since a view that is gone does
     * not display the animation.
     */
    private void showPopMenu() {
        isShowing = true;
        invalidateOptionsMenu();
        mPopMenu.setVisibility(View.VISIBLE);
        Animation showAnim = AnimationUtils.loadAnimation(this, R.anim.pop_menu_show);
        mPopMenu.startAnimation(showAnim);
    }

    /**
     * Unregisters what initData registered, so EventBus and the content resolver stop calling into
     * this activity.
     */
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        getContentResolver().unregisterContentObserver(this.mObserver);

    }

    /**
     * Back closes the popup if it is open; otherwise the task moves to the background instead of
     * finishing this activity.
     */
    public void onBackPressed() {
        if (isShowing)
            hidePopMenu();
        else
            moveTaskToBack(true);
    }
    /**
     * Every resume syncs time and refreshes the status dot and both badges; the version check runs
     * from the second resume on.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkTime();
        if (!mIsFirst) {
            checkVersion();
        }
        mIsFirst = false;
        setUnreadCircle();
        setUnreadNotificationsSize();
        setUnreadMessagesSize();
    }

    /**
     * First tab badge: unread messages plus unread space notifications.
     */
    private void setUnreadMessagesSize() {
        int size = me.obnolio.uuchat.model.Message.getUnreadSize();

        size += SpaceNotification.getUnreadSize();
        TextView textView = (TextView) mTabViews.get(0).findViewById(R.id.unread_tv);
        if (size > 0) {
            // Counts of 1 to 99 show as digits and 100 or more as "99+"; for example 40 messages
            // plus 70 notifications give 110, shown as "99+". Zero or less hides the badge.
            if (size < 100) {
                textView.setText(String.valueOf(size));
            } else {
                textView.setText("99+");
            }
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setText(null);
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Third tab badge from the unread circle status-notification count, with the same 99+ cap.
     */
    private void setUnreadNotificationsSize() {
        int size = StatusNotification.getUnreadSizeCircle();

        TextView textView = (TextView) mTabViews.get(2).findViewById(R.id.unread_tv);

        if (size > 0) {
            if (size < 100) {
                textView.setText(String.valueOf(size));
            } else {
                textView.setText("99+");
            }
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setText(null);
            textView.setVisibility(View.GONE);
        }
    }



    /**
     * Same display rule for unread friend notices, written to the same third-tab badge view that
     * setUnreadNotificationsSize uses.
     */
    private void setUnreadFriendNoticesSize() {
        int size = FriendNotice.getUnreadSize();
        TextView textView = (TextView) mTabViews.get(2).findViewById(R.id.unread_tv);
        if (size > 0) {
            if (size < 100) {
                textView.setText(String.valueOf(size));
            } else {
                textView.setText("99+");
            }
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setText(null);
            textView.setVisibility(View.GONE);
        }
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Base handling runs first; the reply is then checked against the stored request ids in order,
     * and only when none match is its extended id checked.
     */
    public void onEventMainThread(SuccessEvent event) {
        super.onEventMainThread(event);
        if (event.getRequestId() == this.mGetFriendInfoRequestId) {
            dismissDialog();
            setUnreadCircle();
        } else if (event.getRequestId() == this.mCheckTimeRequestId) {
        } else if (event.getRequestId() == this.mGetInviterRequestId) {
            // A non-empty inviter list opens InviterActivity; null or empty does nothing.
            ArrayList<User> list = (ArrayList<User>) event.getObj();
            if (list != null && list.size() > 0) {
                launchInviterActivity(list);
            }
        } else if (event.getRequestId() == this.mCheckVersionRequestId) {
            Version version = (Version) event.getObj();
            if (version != null) {
                // A forced update is kept in mIsForced, which buildUpdateDialog and
                // onDownloadFailure read.
                this.mIsForced = (1 == version.getIsForced());
                int ignoreVersionCode = AccountUtil.getIgnoreVersion(this);
                // The dialog shows when no version is ignored (stored 0), when the server code is
                // above the ignored one, or when forced; for example, ignored 7 with server 7
                // shows nothing, while server 8 shows the dialog.
                if ((ignoreVersionCode == 0) || (ignoreVersionCode < version.getVersionCode())
                        || mIsForced)
                    buildUpdateDialog(version).show();
            }
        } else if (event.getRequestId() == mUploadContactsRequestId) {
            // Upload done, so friend paging starts from mPageNumber, which is 1 unless a paging
            // run is still going.
            getFriendList();
        } else if (event.getRequestId() == mGetFriendReqId) {
            ArrayList<User> friends = (ArrayList<User>) event.getObj();
            if (friends != null) {
                // A full page means more may follow: with 250 friends, pages 1 and 2 return 100
                // each and page 3 returns 50, after which the page number resets to 1 and aliases
                // are fetched. A null list ends paging the same way.
                if (friends.size() == 100) {
                    mPageNumber = (1 + mPageNumber);
                    getFriendList();
                } else {
                    mPageNumber = 1;
                    dismissDialog();
                    getAlias();
                }
            } else {
                mPageNumber = 1;
                dismissDialog();
                getAlias();
            }
        } else if (event.getRequestId() == mGetStickerRequestId) {

        } else if ("GET_MESSAGES".equals(event.getExtendedId())) {
            setUnreadMessagesSize();
        } else if ("GET_STATUS_NOTIFICATIONS".equals(event.getExtendedId())) {
            setUnreadNotificationsSize();
        } else if ("GET_APPLICANTS".equals(event.getExtendedId())) {
        } else if ("NEW_YOYO_STATUS".equals(event.getExtendedId())) {
            setUnreadCircle();
        }
    }

    /**
     * An auth error takes priority over matching by request id: it shows one expiry dialog at a
     * time and returns.
     */
    public void onEventMainThread(ErrorEvent errorEvent) {
        int code = me.obnolio.uuchat.api.resource.Error.AUTH_ERROR.code();
        if (errorEvent.getCode() == code) {
            if (!isDialogShowing()) {
                new DialogUtil(this).buildDialog("提示", "登录已过期，请重新登录", "确定",
                        "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                // Confirm logs out: it clears the account, closes all activities,
                                // stops Baidu push and opens login.
                                AccountUtil.clearAll(MainActivity.this);
                                ActivityUtil.finishAll();
                                com.baidu.android.pushservice.PushManager.stopWork(getApplicationContext());
                                launchLoginActivity();
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                // Cancel resets the flag so a later auth error can show the dialog
                                // again.
                                setDialogShowing(false);
                            }
                        });

                setDialogShowing(true);
            }
            return;
        } else if (errorEvent.getRequestId() == mUploadContactsRequestId) {
            dismissDialog();
        } else if (errorEvent.getRequestId() == this.mGetFriendReqId) {
            dismissDialog();
        } else if (errorEvent.getRequestId() == this.mGetFriendInfoRequestId) {
            // Clearing newStatusId stops setUnreadCircle from requesting the same user again after
            // a failed fetch.
            Setting.newInstance(this).setString("newStatusId",
                    null);
        }

    }

    private boolean isDialogShowing() {
        return this.mIsDialogShowing;
    }

    private void setDialogShowing(boolean isDialogShowing) {
        this.mIsDialogShowing = isDialogShowing;
    }

    /**
     * Keeps session-expired dialogs from stacking up.
     */
    private boolean mIsDialogShowing = false;

    /**
     * Shows or hides the status dot on the third tab.
     */
    private void setHasNew(boolean hasNew) {
        TextView unreadTv = (TextView) this.mTabViews.get(2).findViewById(R.id.unread_status_dot_tv);
        if (hasNew)
            unreadTv.setVisibility(View.VISIBLE);
        else
            unreadTv.setVisibility(View.GONE);
    }

    /**
     * The dot shows only when a newStatusId is stored and that user is in the local store. If the
     * id is stored but the user is missing, the user is requested and the dot is hidden for now;
     * the reply calls this method again to re-check.
     */
    private void setUnreadCircle() {
        String userId = Setting.newInstance(this)
                .getString("newStatusId");
        if (!TextUtils.isEmpty(userId)) {
            User user = User.getUser(userId);
            if (user != null) {
                setHasNew(true);
                return;
            }
            getFriendInfo(userId);
        }
        setHasNew(false);
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch; upgrading opens a progress
     * dialog sized from the version and starts the download.
     */
    private AlertDialog buildUpdateDialog(final Version version) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("发现新版本(" + version.getVersionName() + ")");
        builder.setMessage(version.getDescription());
        builder.setCancelable(false);
        builder.setPositiveButton("现在升级", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mProgressDialog = MainActivity.this.buildDownloadDialog();
                // The max is getFileSize cast to int, and onDownloading sets progress from
                // transferredBytes cast the same way.
                int max = (int) version.getFileSize();
                mProgressDialog.setMax(max);
                mProgressDialog.show();
                download(version.getDownloadUrl());
            }
        });
        // A forced update offers no way to postpone, leaving upgrade as the only button.
        if (!mIsForced)
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Storing this code suppresses the dialog for this version and any lower one
                    // on later checks, unless a higher one arrives or the update is forced.
                    AccountUtil.storeIgnoreVersion(MainActivity.this, version.getVersionCode());

                }
            });
        return builder.create();
    }

    private ProgressDialog buildDownloadDialog() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("下载进度");
        // Style 1 is ProgressDialog.STYLE_HORIZONTAL; the dialog is not cancellable, so it stays
        // until download success or failure dismisses it.
        dialog.setProgressStyle(1);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * The id is kept so the download callbacks react only to this APK download.
     */
    private void download(String url) {
        mDownloadApkId = DownloadHelper.getInstance(this).download(url, FileUtil.getDownloadApkPath());
    }

    /**
     * Passes the inviter list to InviterActivity as a serializable extra named friends.
     */
    public void launchInviterActivity(ArrayList<User> friends) {
        Intent intent = new Intent(this, InviterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("friends", friends);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * For the APK download only, closes the progress dialog and installs from the downloaded file
     * path.
     */
    protected void onDownloadSuccess(long downloadId, int resultCode, DownloadInfo downloadInfo) {
        super.onDownloadSuccess(downloadId, resultCode, downloadInfo);
        if (downloadInfo.downloadId == this.mDownloadApkId) {
            this.mProgressDialog.dismiss();
            AppUtil.install(this, downloadInfo.filePath);
        }
    }

    /**
     * Updates progress for the APK download only.
     */
    protected void onDownloading(long downloadId, int resultCode, DownloadInfo downloadInfo) {
        super.onDownloading(downloadId, resultCode, downloadInfo);
        if (downloadInfo.downloadId == this.mDownloadApkId)
            this.mProgressDialog.setProgress((int) downloadInfo.transferredBytes);
    }

    /**
     * If a forced update fails, every activity is finished after a toast; otherwise only a toast
     * is shown.
     */
    protected void onDownloadFailure(long downloadId, int resultCode, int retCode, String retMessage, DownloadInfo downloadInfo) {
        super.onDownloadFailure(downloadId, resultCode, retCode, retMessage, downloadInfo);
        if (downloadInfo.downloadId == this.mDownloadApkId) {
            this.mProgressDialog.dismiss();
            if (this.mIsForced) {
                showToast("下载失败，程序即将退出");
                ActivityUtil.finishAll();
            } else {
                showToast("下载失败，请稍后再试");
            }
        }
    }

    @Override
    protected String getSubClassName() {
        return getClass().getSimpleName();
    }
    /**
     * Handles taps on the four create entries and on the popup view itself; the popup is hidden
     * first in every case, and pop_menu matches no case, so tapping it only closes the popup.
     */
    @OnClick({R.id.new_tree_hole, R.id.new_part, R.id.pop_menu, R.id.new_space_express, R.id.new_status_express})
    public void onMenuItemClick(View view) {
        hidePopMenu();
        switch (view.getId()) {
            case R.id.new_tree_hole:
                launchAddTreeHoleActivity();
                break;
            case R.id.new_part:
                launchNewPartActivity();
                break;
            case R.id.new_status_express:
                launchAddStickerActivity();
                break;
            case R.id.new_space_express:
                launchNewSpaceActivity();
                break;
        }
    }

    /**
     * The tab id is its TEXT_ARRAY label, which setSelect compares against.
     */
    @Override
    public void onTabChanged(String title) {
        setSelect(title);
    }
}
