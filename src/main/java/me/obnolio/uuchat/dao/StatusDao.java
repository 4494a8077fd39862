/*
 * Stores status items in the "status" table through BaseDao's content-URI helpers, with each row
 * keyed by status id plus list type and the whole object kept as JSON. The ContentValues builders
 * write different column sets. The refresh builder writes only id, type and JSON, so an update
 * leaves list type, time and the STATUS index as they were. The full builder, used for inserts,
 * writes all six columns. updateOrInsert first refreshes every row sharing the id, then inserts a
 * row for the given list only when that list has none.
 */
package me.obnolio.uuchat.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.List;

import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.provider.BaseProvider;
import me.obnolio.uuchat.provider.SQLiteTable;
import me.obnolio.uuchat.provider.TableColumn;

public class StatusDao extends BaseDao {

	/**
	 * Each constant carries a string code in mValue. The methods here take the list type as a
	 * plain String and match it against the LIST_TYPE column exactly as given.
	 */
	public enum ListType {
		CIRCLE("1"), HOT("2"), EXPRESS("3"), CERTIFICATE("4"), COQUETRY("5"), GOSSIP("6");

		public String mValue;

		private ListType(String value) {
			mValue = value;
		}
	}

	public static final String TABLE_NAME = "status";

	public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
			.addColumn(StatusColumns.STATUS_ID, TableColumn.DataType.TEXT)
			.addColumn(StatusColumns.LIST_TYPE, TableColumn.DataType.TEXT)
			.addColumn(StatusColumns.TYPE, TableColumn.DataType.INTEGER)
			.addColumn(StatusColumns.TIME, TableColumn.DataType.INTEGER) // 发表动态的时间
			.addColumn(StatusColumns.STATUS, TableColumn.DataType.INTEGER)
			.addColumn(StatusColumns.JSON, TableColumn.DataType.TEXT);

	public static class StatusColumns implements BaseColumns {
		public static final String LIST_TYPE = "listType";
		// 动态id
		public static final String STATUS_ID = "statusId";

		public static final String TYPE = "type";
		public static final String TIME = "time";
		public static final String STATUS = "status";
		public static final String JSON = "json";
	}

	public StatusDao(Context context) {
		super(context);
	}

	@Override
	protected Uri getContentUri() {
		// The authority string is joined straight to the table name, with no separator added here.
		return Uri.parse("content://" + BaseProvider.sAuthority + "status");
	}

	/**
	 * Only id, type and JSON are set. Updates built from these values therefore keep each row's
	 * list type, time and STATUS index.
	 */
	private ContentValues getContentValues(Status status) {
		ContentValues values = new ContentValues();
		values.put(StatusColumns.STATUS_ID, status.getStatusId());
		values.put(StatusColumns.TYPE, status.getType());
		values.put(StatusColumns.JSON, status.toJson());

		return values;
	}

	/**
	 * With a null status only the STATUS column is set, so an update built from these values
	 * changes just the index.
	 */
	private ContentValues getContentValues(Status status, int index) {
		ContentValues values = new ContentValues();

		if (status != null) {
			values.put(StatusColumns.STATUS_ID, status.getStatusId());
			values.put(StatusColumns.TYPE, status.getType());
			values.put(StatusColumns.JSON, status.toJson());
		}
		values.put(StatusColumns.STATUS, index);
		return values;
	}
	
	private ContentValues getContentValues(int index) {
		return getContentValues(null, index);
	}

	/**
	 * This is the full row used on insert, with TIME taken from getCreatedAt.
	 */
	private ContentValues getContentValues(Status status, String listType,
			int index) {
		ContentValues values = new ContentValues();
		values.put(StatusColumns.STATUS_ID, status.getStatusId());
		values.put(StatusColumns.LIST_TYPE, listType);
		values.put(StatusColumns.TYPE, status.getType());
		values.put(StatusColumns.TIME, status.getCreatedAt());
		values.put(StatusColumns.STATUS, index);
		values.put(StatusColumns.JSON, status.toJson());
		return values;
	}

	/**
	 * 通过动态id，查找
	 * 
	 * @param statusId
	 * @return
	 */
	public Status findByStatusId(String statusId) {
		Status status = null;
		Cursor cursor = null;
		try {
			cursor = query(null, StatusColumns.STATUS_ID + "=?",
					new String[] { statusId }, null);
			// Only the first matching row is read. An id can appear once per list type, so with
			// several rows the result follows the provider's default order. When no row matches,
			// null is returned.
			if (cursor.moveToFirst()) {
				status = Status.fromCursor(cursor);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return status;
	}

	/**
	 * 更新或者新建
	 * @param statusList
	 * @param listType
	 * @param index
	 */
	public void updateOrInsert(List<Status> statusList, String listType,
			int index) {
		for (Status status : statusList) {
			updateOrInsert(status, listType, index);
		}
	}

	/**
	 * 更新，没有则进行插入
	 * 
	 * @param status
	 */
	public void updateOrInsert(Status status, String listType, int index) {
		// The first call refreshes the data in every list holding this id. The second call only
		// detects whether this list already has it. Example: an id stored only under HOT, saved
		// for CIRCLE, updates the HOT row, gets 0 back and inserts a CIRCLE row. The index is
		// written only on that insert, so existing rows keep their old index.
		update(status);
		if (update(status, listType) == 0) {
			insert(status, listType, index);
		}
	}

	/**
	 * 更新
	 * 
	 * @param status
	 * @return
	 */
	public int update(Status status, String listType) {
		return update(getContentValues(status), StatusColumns.STATUS_ID
				+ "=? and " + StatusColumns.LIST_TYPE + "=?", new String[] {
				status.getStatusId(), listType });
	}

	/**
	 * 更新所有同id的动态
	 * 
	 * @param status
	 * @return
	 */
	public int update(Status status) {
		return update(getContentValues(status), StatusColumns.STATUS_ID
				+ "=? ", new String[] { status.getStatusId() });
	}

	public int update(String statusId, Status status, int index) {
		return update(getContentValues(status, index), StatusColumns.STATUS_ID
				+ "=? ", new String[] { statusId });
	}

	public int update(String statusId, int index) {
		return update(getContentValues(index), StatusColumns.STATUS_ID
				+ "=? ", new String[] { statusId });
	}

	/**
	 * 新建
	 * 
	 * @param status
	 * @return
	 */
	public Uri insert(Status status, String listType, int index) {
		return insert(getContentValues(status, listType, index));
	}

	public CursorLoader getCursorLoader() {
		// Sorting by descending _ID lists the most recently inserted rows first.
		return new CursorLoader(getContext(), getContentUri(), null, null, null,
				BaseColumns._ID + " DESC");
	}

	public void deleteAll() {
		// Passing no selection deletes every row in the table.
		delete(null, null);
	}

}
