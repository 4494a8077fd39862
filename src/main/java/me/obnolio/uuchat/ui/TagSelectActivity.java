/*
 * Lets the user choose personal tags. initData shows the tags stored locally on a background task
 * and also asks the server for the tag list. Commit turns the adapter's selection into a
 * comma-separated id string and sends a set request whose id is kept. The EventBus handlers,
 * active only between onResume and onPause, match that id, close the dialog, save the tags locally
 * on success and finish on either outcome.
 */
package me.obnolio.uuchat.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import butterknife.InjectView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Tag;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.adapter.TagsAdapter;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.DBUtil;
import me.obnolio.uuchat.util.TaskUtil;

/**
 * 个人标签选择界面
 * 
 */
public class TagSelectActivity extends BaseActivity implements TagsAdapter.OnViewClickListener {

	@InjectView(R.id.list) ListView mTagsList;

	/**
	 * Seeded from the "tags" extra and never null after initData; it is rebuilt from the adapter
	 * on commit.
	 */
	private  ArrayList<Tag> mSelectedTags;
	private TagsAdapter mTagsAdapter;
	private String mToken;
	/** 设置标签请求ID*/
	private long mSetTagsRequestId;
	private User mAccount;
	/**
	 * Written on the background thread in doInBackground and read in onPostExecute.
	 */
	private List<Tag> mTags;

	@Override
	protected int getContentView() {
		return R.layout.activity_choose_tag;
	}

	@SuppressLint("InflateParams")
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
		mToken = AccountUtil.getToken(this);
		mAccount = User.getUser(AccountUtil.getUid(this));
		getActionBar().setTitle("修改标签");
		mSelectedTags = (ArrayList<Tag>) getIntent().getSerializableExtra("tags");
		// 初始化adapter
		mTagsAdapter = new TagsAdapter(this);
		mTagsAdapter.setOnViewClickListener(this);
		// A null extra becomes an empty list, so commit can always clear it and refill it.
		if (mSelectedTags != null) {
			mTagsAdapter.setSelectedFriends(mSelectedTags);
		} else {
			mSelectedTags = new ArrayList<Tag>();
		}
		mTagsList.setAdapter(mTagsAdapter);
		// 初始化数据
		loadTags();
		getTagsList();
	}

	/**
	 * 注册eventBus，接受eventBus回调
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Registration pairs with unregister in onPause, so events posted while the screen is
		// paused do not reach this activity.
		EventBus.getDefault().register(this);
	}

	/**
	 * 解除注册
	 */
	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	// 接收任务成功事件
	@Override
	public void onEventMainThread(SuccessEvent ev) {
		super.onEventMainThread(ev);
		// 设置标签成功
		if (ev.getRequestId() == mSetTagsRequestId) {
			dismissDialog();
			// Saved locally only after the server reports success, using the list built at commit.
			DBUtil.saveTags(mAccount, mSelectedTags);
			finish();
		}
	}

	// 接收任务失败事件
	@Override
	public void onEventMainThread(ErrorEvent ev) {
		super.onEventMainThread(ev);
		// 设置标签失败
		if (ev.getRequestId() == mSetTagsRequestId) {
			dismissDialog();
			finish();
		}
	}

	/**
	 * 获取标签列表
	 */
	private void getTagsList() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("token", mToken);
		ServiceHelper.getInstance(this).getTagsList(paramMap);
	}

	/**
	 * 初始化标签视图
	 */
	private void loadTags() {
		TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<Tag>>() {

			@Override
			protected List<Tag> doInBackground(Void... params) {
				mTags = Tag.getTags();
				return mTags;
			}

			@Override
			protected void onPostExecute(List<Tag> result) {
				super.onPostExecute(result);
				// A null result clears the adapter; otherwise it shows the list loaded into mTags.
				if (result != null) {
					mTagsAdapter.setList(mTags);
				} else {
					mTagsAdapter.clear();
				}
			}

		}, new Void[0]);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.commit_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The commit title is an HTML string resource filled with the color value; it is rebuilt
		// whenever the menu is invalidated.
		menu.findItem(R.id.commit_item).setTitle(
				Html.fromHtml(getString(
						R.string.label_submit_with_color,
						getResources().getColor(
								R.color.color11_black_normal))));
		return true;
	}

	@Override
	public final boolean onMenuItemSelected(int featureId, MenuItem item) {

		// Below API 18 the condensed title is replaced with its plain String form before the
		// normal handling runs.
		if (Build.VERSION.SDK_INT < 18 && item.getTitleCondensed() != null) {
			item.setTitleCondensed(item.getTitleCondensed().toString());
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;
		case R.id.commit_item:
			// The adapter's map is keyed by tag id, so each tag is added at most once; HashMap
			// order makes the id order unspecified.
			HashMap<String, Tag> mFriendsHasMap = mTagsAdapter.getSelectedFriends();
			Iterator<Map.Entry<String, Tag>> iter = mFriendsHasMap.entrySet().iterator();
			mSelectedTags.clear();
			while (iter.hasNext()) {
				Map.Entry<String, Tag> entry = iter.next();
				Tag val = entry.getValue();
				mSelectedTags.add(val);
			}
			// Example: tags with ids 3 and 7 build "3,7," and the trailing comma is cut to "3,7";
			// an empty selection sends "".
			String tagIds = "";
			for (Tag tag : mSelectedTags) {
				tagIds += tag.getTagId() + ",";
			}
			if (TextUtils.isEmpty(tagIds)) {
				tagIds = "";
			}else {
				tagIds = tagIds.substring(0, tagIds.length()-1);
			}
			setTags(tagIds);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 设置标签
	 * 
	 * @param tags
	 */
	private void setTags(String tags) {
		// The dialog stays up until an event carrying this request id arrives.
		showDialog("设置标签。");
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("token", mToken);
		paramMap.put("tagIds", tags);
		mSetTagsRequestId = ServiceHelper.getInstance(this).setTags(paramMap);
	}

	/**
	 * Tag标签点击事件监听(选择或取消选择)
	 */
	@Override
	public void onViewClick(Tag tag, View view) {
		HashMap<String, Tag> friendHashMap = mTagsAdapter.getSelectedFriends();

		// Clicking a tag toggles it: present in the map removes it, absent adds it.
		if (friendHashMap.containsKey(tag.getTagId())) {
			mTagsAdapter.removeSelectedFriend(tag);
		}else {
			mTagsAdapter.addSelectedFriend(tag);
		}
		// Causes onPrepareOptionsMenu to run again and rebuild the commit title.
		invalidateOptionsMenu();
	}

	private void remove(Tag tag) {
		for (Tag t : mSelectedTags) {
			if (t.getTagId().equals(tag.getTagId())) {
				mSelectedTags.remove(t);
			}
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
