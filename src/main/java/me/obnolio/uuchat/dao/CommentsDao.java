/*
 * Maps Comment objects to rows of the comments table, which is reached through a content URI. Each
 * row stores the comment's id and JSON form, plus a statusId and status supplied by the caller.
 * Writes go through updateOrInsert, which first tries an update keyed on commentId and inserts
 * only when that update reports zero rows. Reads come as a CursorLoader over the whole table. The
 * getContentValues overload a method uses decides whether a write overwrites statusId and status.
 */
package me.obnolio.uuchat.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.List;

import me.obnolio.uuchat.model.Comment;
import me.obnolio.uuchat.provider.BaseProvider;
import me.obnolio.uuchat.provider.SQLiteTable;
import me.obnolio.uuchat.provider.TableColumn.DataType;

public class CommentsDao extends BaseDao {

    public static final String TABLE_NAME = "comments";
    /**
     * Declares the four data columns with their SQLite types; the names are the CommentsColumns
     * constants that every selection below also uses.
     */
    public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
            .addColumn(CommentsColumns.COMMENT_ID, DataType.TEXT)
            .addColumn(CommentsColumns.STATUS_ID, DataType.TEXT)
            .addColumn(CommentsColumns.STATUS, DataType.INTEGER)
            .addColumn(CommentsColumns.JSON, DataType.TEXT);

    public CommentsDao(Context context) {
        super(context);
    }

    public static class CommentsColumns implements BaseColumns {
        public static final String COMMENT_ID = "commentId";
        public static final String STATUS_ID = "statusId";
        public static final String STATUS = "status";
        public static final String JSON = "json";
    }

    public void deleteAll() {
        delete(null, null);
    }

    @Override
    protected Uri getContentUri() {
        return Uri.parse("content://" + BaseProvider.sAuthority + TABLE_NAME);
    }

    private ContentValues getContentValues(Comment comment, String statusId, int status) {
        ContentValues values = new ContentValues();
        values.put(CommentsColumns.COMMENT_ID, comment.getCommentId());
        values.put(CommentsColumns.STATUS_ID, statusId);
        values.put(CommentsColumns.STATUS, status);
        values.put(CommentsColumns.JSON, comment.toJson());
        return values;
    }

    /**
     * Writes only commentId and JSON, so an update built from it leaves the row's statusId and
     * status as they were.
     */
    private ContentValues getContentValues(Comment comment) {
        ContentValues values = new ContentValues();
        values.put(CommentsColumns.COMMENT_ID, comment.getCommentId());
        values.put(CommentsColumns.JSON, comment.toJson());
        return values;
    }

    /**
     * Accepts a null comment, in which case only the status column is set; getContentValues(int)
     * relies on this to change status alone.
     */
    private ContentValues getContentValues(Comment comment, int status) {
        ContentValues values = new ContentValues();
        if (comment != null) {
            values.put(CommentsColumns.COMMENT_ID, comment.getCommentId());
            values.put(CommentsColumns.JSON, comment.toJson());
        }

        values.put(CommentsColumns.STATUS, status);
        return values;
    }

    private ContentValues getContentValues(int status) {
        return getContentValues(null, status);
    }

    public void updateOrInsert(List<Comment> comments, String statusId, int status) {
        for (Comment comment : comments) {
            updateOrInsert(comment, statusId, status);
        }
    }

    /**
     * An existing row keeps its old statusId and status because update(Comment) writes only id and
     * JSON; the given statusId and status are stored only when a new row is inserted.
     */
    public void updateOrInsert(Comment comment, String statusId, int status) {
        if (update(comment) == 0) {
            insert(comment, statusId, status);
        }
    }

    public Uri insert(Comment comment, String statusId, int status) {
        return insert(getContentValues(comment, statusId, status));
    }
    /**
     * The row is found by the commentId argument, while the values carry the comment's own id, so
     * a differing id rewrites the row's commentId.
     */
    public int update(String commentId, Comment comment, int status) {
        return update(getContentValues(comment, status), CommentsColumns.COMMENT_ID + "=?", new String[] {commentId});
    }

    public int update(Comment comment) {
        return update(getContentValues(comment), CommentsColumns.COMMENT_ID + "=?",
                new String[] {comment.getCommentId()});
    }

    public int update(String commentId, int status) {
        return update(getContentValues(status), CommentsColumns.COMMENT_ID + "=?", new String[] {commentId});
    }

    /**
     * Loads every column of every row, newest _id first.
     */
    public CursorLoader getCursorLoader() {
        return new CursorLoader(getContext(), getContentUri(), null, null, null, BaseColumns._ID + " DESC");
    }

}
