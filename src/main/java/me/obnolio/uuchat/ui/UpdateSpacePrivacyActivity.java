/*
 * Lets the user set a session's space privacy: 1 is private and 2 is public. The current choice is
 * shown by which of two check images is visible. The starting value comes from the intent, and row
 * clicks change it. The menu's confirm item sends an updateSpace request through ServiceHelper
 * with the token, the privacy and the sessionId. The EventBus success event returns RESULT_OK and
 * closes the screen, while an error only closes the progress dialog.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.os.Build;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import butterknife.InjectView;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.util.AccountUtil;

public class UpdateSpacePrivacyActivity extends BaseActivity {
    @InjectView(R.id.private_chk)
    ImageView mPrivateChk;
    @InjectView(R.id.public_chk)
    ImageView mPublicChk;

    /**
     * Always 1 or 2 once initData has run; this is the value sent by updateSpace.
     */
    private int mPrivacy;

    private String mToken;

    private long mUpdateSpaceRequestId;

    private String mSessionId;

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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.continue_menu, menu);
        // The confirm title comes from a string resource formatted with a color value and rendered
        // as styled text through Html.fromHtml.
        menu.findItem(R.id.continue_item).setTitle(Html.fromHtml(getString(R.string.label_ok_with_color, getResources().getColor(R.color.color11_black_normal))));
        return true;
    }

    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Below API 18, the condensed title is replaced by its plain String form before the
        // superclass handles the selection.
        if (Build.VERSION.SDK_INT < 18 && item.getTitleCondensed() != null) {
            item.setTitleCondensed(item.getTitleCondensed().toString());
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    protected void initData() {
        mToken = AccountUtil.getToken(this);
        mPrivacy = getIntent().getIntExtra("privacy", -1);
        mSessionId = getIntent().getStringExtra("sessionId");
        // Any value other than 2, including the -1 used when the extra is missing, is treated as
        // private and stored as 1.
        if (mPrivacy == 2) {
            mPrivateChk.setVisibility(View.INVISIBLE);
            mPublicChk.setVisibility(View.VISIBLE);
        } else {
            mPrivateChk.setVisibility(View.VISIBLE);
            mPublicChk.setVisibility(View.INVISIBLE);
            mPrivacy = 1;
        }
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
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.continue_item:
                updateSpace();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateSpace() {
        showDialog("正在修改权限...");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("privacy", mPrivacy);
        params.put("sessionId", mSessionId);
        // Tags the request with an extended id for refresh handling elsewhere.
        params.put("EXTRA_EXTENDED_ID", "REAL_STATUS_FRAGMENT_REFRESH");
        mUpdateSpaceRequestId = ServiceHelper.getInstance(this).updateSpace(params);
    }

    @Override
    public void onEventMainThread(SuccessEvent event) {
        super.onEventMainThread(event);
        if (event.getRequestId() == mUpdateSpaceRequestId) {
            dismissDialog();
            // RESULT_OK tells the calling screen that the change was accepted.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);
        // On error only the dialog closes; the screen stays open so the user can confirm again.
        if (event.getRequestId() == mUpdateSpaceRequestId) {
            dismissDialog();
        }
    }

    /**
     * Each row shows its own check image, hides the other one and records 1 or 2 to match the rule
     * used in initData.
     */
    @OnClick({R.id.public_layout, R.id.private_layout})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.public_layout:
                mPrivateChk.setVisibility(View.INVISIBLE);
                mPublicChk.setVisibility(View.VISIBLE);
                mPrivacy = 2;
                break;
            case R.id.private_layout:
                mPrivateChk.setVisibility(View.VISIBLE);
                mPublicChk.setVisibility(View.INVISIBLE);
                mPrivacy = 1;
                break;
        }
    }

    @Override
    protected String getSubClassName() {
        return getClass().getSimpleName();
    }
}
