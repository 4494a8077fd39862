/*
 * Keeps users in the "users" table. Writes and existence checks match rows by username, while the
 * userId queries read or count rows by id. The contact type is stored as the TEXT code of a Type
 * constant. The values builder skips empty contact name, phone and type, so an update keeps
 * whatever those columns held. updateOrInsert falls back to an insert when its update touched no
 * rows. insertIfNotFound inserts only when the username is absent. updateIfEqualsContactType
 * changes only rows whose current type is CONTACT.
 */
package me.obnolio.uuchat.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.List;

import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.provider.BaseProvider;
import me.obnolio.uuchat.provider.SQLiteTable;
import me.obnolio.uuchat.provider.TableColumn;

public class UsersDao extends BaseDao {

	public static final String TABLE_NAME = "users";
	public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
			.addColumn(UsersColumns.USER_ID, TableColumn.DataType.INTEGER)
			.addColumn(UsersColumns.USERNAME, TableColumn.DataType.TEXT)
			.addColumn(UsersColumns.CONTACT_NAME, TableColumn.DataType.TEXT)
			.addColumn(UsersColumns.PHONE, TableColumn.DataType.TEXT)
			.addColumn(UsersColumns.TYPE, TableColumn.DataType.TEXT)
			.addColumn(UsersColumns.STATUS, TableColumn.DataType.INTEGER)
			.addColumn(UsersColumns.JSON, TableColumn.DataType.TEXT);

	/**
	 * mValue is the code stored in the TYPE column. For example, queryFriendSize matches rows
	 * whose type equals FRIEND's "4".
	 */
	public enum Type {
		// 通讯录
		CONTACT("1"),
		// 非好友
		NOT_FRIEND("2"),
		// 已添加
		ADDED("3"),
		// 我的好友
		FRIEND("4");

		public String mValue;

		private Type(String value) {
			mValue = value;
		}
	}

	public static class UsersColumns implements BaseColumns {
		// 用户唯一id
		public static final String USER_ID = "userId";
		// 用户名称（uu号）
		public static final String USERNAME = "username";
		// 昵称，通过通讯录获得
		public static final String CONTACT_NAME = "contactName";
		// 手机号，通过通讯录获得
		public static final String PHONE = "phone";
		// 联系人类型
		public static final String TYPE = "type";
		// 更新状态
		public static final String STATUS = "status";
		// 用户的json串
		public static final String JSON = "json";
	}

	public UsersDao(Context context) {
		super(context);
	}

	@Override
	protected Uri getContentUri() {
		return Uri.parse("content://" + BaseProvider.sAuthority + "users");
	}

	/**
	 * USER_ID, USERNAME, STATUS and JSON are always written. Contact name, phone and type are
	 * written only when non-empty. Example: updating a user whose phone is empty leaves the stored
	 * phone unchanged instead of clearing it.
	 */
	private ContentValues getContentValues(User user, String type, int status) {
		ContentValues values = new ContentValues();
		values.put(UsersColumns.USER_ID, user.userId);
		values.put(UsersColumns.USERNAME, user.username);

		if (!TextUtils.isEmpty(user.contactName)) {
			values.put(UsersColumns.CONTACT_NAME, user.contactName);
		}

		if (!TextUtils.isEmpty(user.phone)) {
			values.put(UsersColumns.PHONE, user.phone);
		}

		if (!TextUtils.isEmpty(type)) {
			values.put(UsersColumns.TYPE, type);
		}
		values.put(UsersColumns.STATUS, status);

		values.put(UsersColumns.JSON, user.toJson());

		return values;
	}

	/**
	 * 通过联系人id进行查询
	 * 
	 * @param userId
	 * @return
	 */
	public int queryById(int userId) {
		return queryById(userId, null);
	}

	/**
	 * 通过联系人id查询
	 * 
	 * @param userId
	 * @param type
	 *            类型：通讯录中的好友或是已经为好友的好友
	 * @return 有用户，返回记录条数；没有用户，返回0
	 */
	public int queryById(int userId, String type) {
		Cursor cursor = null;
		try {
			// A null type matches rows of any type. Otherwise both id and type must match.
			if (type == null) {
				cursor = query(null, UsersColumns.USER_ID + "=?",
						new String[] { String.valueOf(userId) }, null);
			} else {
				cursor = query(null, UsersColumns.USER_ID + "=? and "
						+ UsersColumns.TYPE + "=?", new String[] {
						String.valueOf(userId), type }, null);
			}

			// This is the number of matching rows, 0 when none match. The finally block still
			// closes the cursor after the return value is computed.
			return cursor.getCount();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Counts the rows whose TYPE equals FRIEND's code.
	 */
	public int queryFriendSize() {
		Cursor cursor = null;
		try {
			cursor = query(null, UsersColumns.TYPE + "=?",
					new String[] { Type.FRIEND.mValue }, null);
			return cursor.getCount();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 通过用户名称进行查询
	 * 
	 * @param username
	 * @return 有用户，则返回>=1; 没有用户，则返回0
	 */
	public int queryByName(String username) {
		Cursor cursor = null;
		try {
			cursor = query(null, UsersColumns.USERNAME + "=?",
					new String[] { username }, null);
			return cursor.getCount();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 通过用户id获取用户
	 * 
	 * @param userId
	 * @return
	 */
	public User queryByUserId(int userId) {
		User user = null;
		Cursor cursor = null;
		try {
			cursor = query(null, UsersColumns.USER_ID + "=?",
					new String[] { String.valueOf(userId) }, null);
			if (cursor.moveToFirst()) {
				user = User.fromCursor(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return user;
	}

	/**
	 * 插入用户，如果用户不存在的话
	 * 
	 * @param users
	 * @param type
	 * @param status
	 */
	public void insertIfNotFound(List<User> users, String type, int status) {
		for (User user : users) {
			insertIfNotFound(user, type, status);
		}
	}

	/**
	 * 插入用户，如果用户不存在的话
	 * 
	 * @param user
	 * @param type
	 * @param status
	 */
	public void insertIfNotFound(User user, String type, int status) {
		// The check is by username, not userId. A row with this username of any type prevents the
		// insert.
		if (queryByName(user.username) == 0) {
			insert(user, type, status);
		}
	}

	/**
	 * 更新通讯录列表
	 * 
	 * @param users
	 * @param type
	 * @param status
	 */
	public void updateIfEqualsContactType(List<User> users, String type,
			int status) {
		for (User user : users) {
			updateIfEqualsContactType(user, type, status);
		}
	}

	/**
	 * 更新通讯录
	 * 
	 * @param user
	 * @param type
	 * @param status
	 */
	public void updateIfEqualsContactType(User user, String type, int status) {
		// Only rows whose current type is CONTACT's code match. Users already stored with another
		// type are left alone, and the row count is discarded.
		update(user, type, Type.CONTACT.mValue, status);
	}

	/**
	 * 更新或是插入用户
	 * 
	 * @param users
	 * @param type
	 * @param status
	 */
	public void updateOrInsert(List<User> users, String type, int status) {
		for (User user : users) {
			updateOrInsert(user, type, status);
		}
	}

	/**
	 * 更新或是插入用户
	 * 
	 * @param user
	 * @param type
	 * @param status
	 */
	public void updateOrInsert(User user, String type, int status) {

		// The update matches on username only, so every row with that username gets the new type
		// and status. The insert happens only when none exist.
		if (update(user, type, status) == 0) {
			insert(user, type, status);
		}
	}

	/**
	 * 新建
	 * 
	 * @param user
	 * @param type
	 * @param status
	 * @return
	 */
	public Uri insert(User user, String type, int status) {
		return insert(getContentValues(user, type, status));
	}

	/**
	 * 更新
	 * 
	 * @param user
	 * @param type
	 * @param status
	 * @return
	 */
	public int update(User user, String type, int status) {
		return update(getContentValues(user, type, status),
				UsersColumns.USERNAME + "=?", new String[] { user.username });
	}

	/**
	 * 更新
	 * 
	 * @param user
	 * @param type
	 * @param oldType
	 * @param status
	 * @return
	 */
	public int update(User user, String type, String oldType, int status) {
		// oldType filters which rows change, while type is the value written. An empty type is not
		// written, leaving the type as oldType.
		return update(getContentValues(user, type, status),
				UsersColumns.USERNAME + "=? and " + UsersColumns.TYPE + "=?",
				new String[] { user.username, oldType });
	}

	public void deleteAll() {
		delete(null, null);
	}

	public CursorLoader getCursorLoader() {
		// Ascending _ID lists rows in insertion order.
		return new CursorLoader(getContext(), getContentUri(), null, null, null,
				BaseColumns._ID + " ASC");
	}
}
