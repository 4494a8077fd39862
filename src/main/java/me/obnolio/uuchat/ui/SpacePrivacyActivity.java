/*
 * Lets the user mark a space as public (2) or private (1), then either forwards that choice to the
 * invite-friends screen or submits an activation request itself. The second path is used when a
 * sessionId extra was passed in. Intent extras are read once in initData, and mPrivacy is the
 * shared state that the row clicks update and the continue action sends. EventBus is registered in
 * initData and unregistered in onDestroy. Success and error events are matched against the request
 * id that ServiceHelper returns.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import butterknife.InjectView;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.processor.RequestKey;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.RefreshEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.util.AccountUtil;

public class SpacePrivacyActivity extends BaseActivity {

    /**
     * Id returned by ServiceHelper.putSpaceActive, used to pick this screen's result out of the
     * shared success and error events.
     */
    private long mSpaceActiveRequestId;
    private String mToken;
    /**
     * Holds 1 for private or 2 for public once initData has run.
     */
    private int mPrivacy;

    private String mCover;
    private String mDefaultCover;
    private String mName;
    /**
     * When non-null, the screen is in activation mode: the menu title, the continue action and the
     * detail launch all depend on it.
     */
    private String mSessionId;

    @InjectView(R.id.private_chk)
    ImageView mPrivateChk;

    @InjectView(R.id.public_chk)
    ImageView mPublicChk;

    @Override
    protected int getContentView() {
        return R.layout.activity_space_privacy;
    }

    @Override
    protected void initView() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("圈子类型");
    }

    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Below API 18, replaces a possibly styled condensed title with its plain String form
        // before the base class handles the item.
        if (android.os.Build.VERSION.SDK_INT < 18 && item.getTitleCondensed() != null) {
            item.setTitleCondensed(item.getTitleCondensed().toString());
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    protected void initData() {
        mToken = AccountUtil.getToken(this);
        // Registering here means refresh, success and error events can reach this screen only
        // after initData.
        EventBus.getDefault().register(this);

        // A missing extra yields -1, which the branch below turns into private.
        mPrivacy = getIntent().getIntExtra("privacy", -1);
        mCover = getIntent().getStringExtra("cover");
        mDefaultCover = getIntent().getStringExtra("defaultCover");
        mName = getIntent().getStringExtra("name");

        mSessionId = getIntent().getStringExtra("sessionId");

        // 2 = public, anything else falls back to private (1)
        if (mPrivacy == 2) {
            mPublicChk.setVisibility(View.VISIBLE);
            mPrivateChk.setVisibility(View.INVISIBLE);
        } else {
            mPublicChk.setVisibility(View.INVISIBLE);
            mPrivateChk.setVisibility(View.VISIBLE);
            // After this branch mPrivacy is 1 or 2, and only onViewClick changes it afterwards.
            mPrivacy = 1;
        }
        // Rebuilds the options menu so its title reflects the mSessionId read above.
        invalidateOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(RefreshEvent event) {
        // Closes this screen when a refresh tagged with the create-space key is posted.
        if (event.getTag() == RequestKey.CREATE_SPACE.ordinal()) {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        getMenuInflater().inflate(R.menu.continue_menu, menu);
        // The colour int is formatted into the string resource, and the result is parsed as HTML
        // to give a coloured title.
        if (mSessionId != null){
            menu.findItem(R.id.continue_item).setTitle(Html.fromHtml(getString(R.string.label_open_with_color,
            getResources().getColor(R.color.color11_black_normal))));
        } else {
            menu.findItem(R.id.continue_item).setTitle(Html.fromHtml(getString(R.string.label_continue_with_color,
                    getResources().getColor(R.color.color11_black_normal))));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.continue_item:
                // With a session the space is activated in place; without one the creation flow
                // continues on the invite screen.
                if (mSessionId != null) {
                    putSpaceActive();
                } else {
                    // Forwards the current selection together with the cover and name extras this
                    // screen received; sessionId is not passed on.
                    Intent spaceIntent = new Intent(this, SpaceInviteFriendsActivity.class);
                    spaceIntent.putExtra("privacy", mPrivacy);
                    spaceIntent.putExtra("cover", mCover);
                    spaceIntent.putExtra("defaultCover", mDefaultCover);
                    spaceIntent.putExtra("name", mName);
                    startActivity(spaceIntent);
                }
                break;
        }
        // The base handler still runs after either case has been handled.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a progress dialog and stores the request id. The dialog is dismissed only by the
     * success or error handler whose event carries that id.
     */
    private void putSpaceActive(){
        showDialog("正在开通圈子");
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("EXTRA_EXTENDED_ID", String.valueOf("GET_MEMBERS"));
        params.put("token", mToken);
        params.put("sessionId", mSessionId);
        params.put("name", mName);

        // A non-empty cover path is sent as a File, otherwise the default cover string is sent, so
        // exactly one of the two keys is present.
        if (!TextUtils.isEmpty(mCover)) {
            params.put("cover", new File(mCover));
        } else {
            params.put("defaultCover", mDefaultCover);
        }
        params.put("privacy", mPrivacy);
        mSpaceActiveRequestId = ServiceHelper.getInstance(this).putSpaceActive(params);
    }

    @Override
    public void onEventMainThread(SuccessEvent event) {
        super.onEventMainThread(event);
        // Success events for other requests only reach the base handler.
        if (event.getRequestId() == mSpaceActiveRequestId){
            dismissDialog();
            Space space = (Space)event.getObj();
            // The refresh event is posted only when the response carries a Space, but the detail
            // screen is opened and this screen closed either way.
            if (space != null){
                RefreshEvent refreshEvent = new RefreshEvent(RequestKey.PUT_SPACE_ACTIVE.ordinal(),
                        space.getSpaceId());
                EventBus.getDefault().post(refreshEvent);
            }
            launchDetailActivity();
            finish();
        }
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);
        // On failure only the dialog goes away, and the screen stays open with its selection so
        // continue can be tapped again.
        if(event.getRequestId() == mSpaceActiveRequestId) {
            dismissDialog();
        }
    }

    public void launchDetailActivity(){
        Intent intent = new Intent(this, SpaceHomeActivity.class);
        intent.putExtra("sessionId", mSessionId);
        startActivity(intent);
    }

    @OnClick({R.id.public_layout, R.id.private_layout})
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.private_layout:
                mPrivateChk.setVisibility(View.VISIBLE);
                mPublicChk.setVisibility(View.INVISIBLE);
                mPrivacy = 1;
                break;
            case R.id.public_layout:
                mPrivateChk.setVisibility(View.INVISIBLE);
                mPublicChk.setVisibility(View.VISIBLE);
                mPrivacy = 2;
                break;
        }
    }

    @Override
    protected String getSubClassName() {
        return this.getClass().getSimpleName();
    }
}
