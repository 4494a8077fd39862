/*
 * Shows the user's status notifications, newest first, from the local StatusNotification table,
 * then marks the unread ones as read in a second background task. On start it also asks the server
 * for the list, and a successful reply triggers another read of the table. The adapter asks for
 * missing user details through onNeedUserInfo. mPendingRequests keeps one entry per user request
 * in flight, so each request is sent once and the list redraws when it returns. A clear menu item
 * deletes every stored notification after the user confirms.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import butterknife.InjectView;

import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.StatusNotification;
import me.obnolio.uuchat.processor.RequestKey;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.adapter.NotificationAdapter;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.TaskUtil;

public class NotificationActivity extends BaseActivity implements NotificationAdapter.OnViewClickListener, NotificationAdapter.OnNeedReqListener
{
	@InjectView(R.id.notification_list) ListView mNotificatioList;
	private NotificationAdapter mNotificationAdapter;
	private NotificationObserver mNotificationObserver;
	private long mStatusNotificationReqId;
	private int mStatusType;
	private String mToken;
	/**
	 * Maps request keys of the form userId_ordinal to the request kind; an entry is removed when
	 * its success or error event arrives, or when the screen resumes.
	 */
	private Map<String, Integer> mPendingRequests = new HashMap<String, Integer>();

	@Override
	protected int getContentView()
	{
		return R.layout.activity_notification;
	}

	@Override
	protected void initView()
	{
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setTitle("动态提醒");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.notification_menu, menu);
		// The clear title is styled once here because this item has no enabled or disabled state.
		menu.findItem(R.id.notification_item).setTitle(Html.fromHtml(getString(R.string.label_clear_with_color, getResources().getColor(R.color.color11_black_normal))));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
			case R.id.notification_item:
				// The confirmation dialog appears only when there is something to clear.
				if(mNotificationAdapter.getCount() > 0)
				buildDialog().show();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		if (Build.VERSION.SDK_INT < 18 && item.getTitleCondensed() != null)
		{
			item.setTitleCondensed(item.getTitleCondensed().toString());
		}
		return super.onMenuItemSelected(featureId, item);
	}

	private AlertDialog buildDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("你确定要清除记录吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				// Deletes every row of the table, not only the rows shown, then empties the
				// adapter so the list matches.
				new Delete().from(StatusNotification.class).execute();
				mNotificationAdapter.clear();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	@Override
	protected void initData()
	{
		mToken = AccountUtil.getToken(this);
		mNotificationAdapter = new NotificationAdapter(this);
		mNotificationAdapter.setOnViewClickListener(this);
		mNotificationAdapter.setOnNeedReqListener(this);
		mNotificatioList.setAdapter(mNotificationAdapter);
		// Falls back to 0 when the launching intent has no statusType extra.
		mStatusType = getIntent().getIntExtra("statusType", 0);

		// Local rows appear first; the server request below may lead to a second load when it
		// succeeds.
		loadNotificationList();

		mNotificationObserver = new NotificationObserver();
		getContentResolver().registerContentObserver(ContentProvider.createUri(StatusNotification.class, null), true, mNotificationObserver);
		getNotificationList();
	}

	private void getNotificationList()
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mToken);
		mStatusNotificationReqId = ServiceHelper.getInstance(this).getStatusNotificationList(params);
	}

	private void loadNotificationList()
	{
		TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<StatusNotification>>()
		{
			@Override
			protected List<StatusNotification> doInBackground(Void... params)
			{
				// Sorted by createdAt descending so the newest notification is at the top.
				return new Select().from(StatusNotification.class).orderBy("createdAt desc").execute();
			}

			@Override
			protected void onPostExecute(List<StatusNotification> notificationList)
			{
				super.onPostExecute(notificationList);
				if (notificationList != null)
				{
					mNotificationAdapter.setList(notificationList);
					// Notifications are marked read only after the list has been handed to the
					// adapter.
					updateNotification(notificationList);
				} else
				{
					mNotificationAdapter.clear();
				}
			}
		});
	}

	private void updateNotification(final List<StatusNotification> notificationList)
	{
		TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<StatusNotification>>()
		{
			@Override
			protected List<StatusNotification> doInBackground(Void... params)
			{
				for (StatusNotification notification : notificationList)
				{
					// Writes only unread rows, one update per notification.
					if (!notification.isRead())
					{
						notification.update("isRead=?", true);
					}
				}
				return notificationList;
			}

			@Override
			protected void onPostExecute(List<StatusNotification> notificationList)
			{
				super.onPostExecute(notificationList);
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		getContentResolver().unregisterContentObserver(mNotificationObserver);
	}

	@Override
	public void onViewClick(me.obnolio.uuchat.model.Status status, View view, int position)
	{
		if (status != null)
		{
			// Types 8 and 7 open the comment screen and type 5 opens the tree-hole detail screen;
			// other types do nothing.
			if (status.getType() == Status.TYPE_YOYO || status.getType() == Status.TYPE_SPACE)
				launchRealStatusCommentActivity(status);
			else if (status.getType() == Status.TYPE_ANONYMOUS)
				launchTreeHoleDetailActivity(status);

		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		EventBus.getDefault().register(this);
		mPendingRequests.clear();
		mNotificationAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onEventMainThread(SuccessEvent event)
	{
		super.onEventMainThread(event);
		// The fetched list is not displayed directly; a non-null result triggers a fresh read of
		// the table instead.
		if (event.getRequestId() == mStatusNotificationReqId)
		{
			ArrayList<StatusNotification> notification = (ArrayList<StatusNotification>) event.getObj();
			if (notification != null)
			{
				loadNotificationList();
			}
		} else if (mPendingRequests.containsKey(event.getExtendedId()) && mPendingRequests.get(event.getExtendedId()) == RequestKey.GET_USER.ordinal())
		{
			// A user-info request sent by this screen has returned, so rows redraw with the new
			// details.
			mNotificationAdapter.notifyDataSetChanged();
		}
		// Clears the pending entry on any success, so a later need for the same user can send a
		// new request.
		if (mPendingRequests.containsKey(event.getExtendedId()))
		{
			mPendingRequests.remove(event.getExtendedId());
		}

	}

	@Override
	public void onEventMainThread(ErrorEvent event)
	{
		super.onEventMainThread(event);
		// Failed requests are removed too, so the adapter's next onNeedUserInfo call for that user
		// sends the request again.
		if (mPendingRequests.containsKey(event.getExtendedId()))
		{
			mPendingRequests.remove(event.getExtendedId());
		}
	}


	public void launchTreeHoleDetailActivity(me.obnolio.uuchat.model.Status s)
	{
		Intent intent = new Intent(this, TreeHoleDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("statusId", s.getStatusId());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void launchRealStatusCommentActivity(me.obnolio.uuchat.model.Status s)
	{
		Intent intent = new Intent(this, StatusCommentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("statusId", s.getStatusId());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected String getSubClassName()
	{
		return this.getClass().getSimpleName();
	}

	@Override
	public void onNeedUserInfo(String userId)
	{
		// Example: for user id 42 the key is "42_" followed by GET_USER's ordinal. The key also
		// serves as EXTRA_EXTENDED_ID, so the returning event's extended id finds the entry.
		String key = userId + "_" + RequestKey.GET_USER.ordinal();
		if (!mPendingRequests.containsKey(key))
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("token", mToken);
			params.put("uid", userId);
			params.put("EXTRA_EXTENDED_ID", key);
			ServiceHelper.getInstance(this).getUser(params);
			mPendingRequests.put(key, RequestKey.GET_USER.ordinal());
		}
	}

	private class NotificationObserver extends ContentObserver
	{
		public NotificationObserver()
		{
			// A Handler built without arguments uses the Looper of the thread that constructs it,
			// so onChange runs on that thread.
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange)
		{
			super.onChange(selfChange);
			// Any change reloads the whole list from the table.
			loadNotificationList();
		}
	}
}
