/*
 * Writes LoginRecord objects into login_record. The constructor builds an insertion adapter whose
 * SQL lists six columns and whose binder writes six nullable strings by position. insert runs that
 * adapter for a whole batch inside one transaction on the RoomDatabase passed in.
 */
package app.data.db.migrations;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

/**
 * Room DAO for login_record; it only inserts, and reading happens elsewhere.
 */
public final class LoginRecordDao_Impl implements LoginRecordDao {
	public final RoomDatabase database;

	public final EntityInsertionAdapter<LoginRecord> insertionAdapter;

	public LoginRecordDao_Impl(RoomDatabase database) {
		this.database = database;
		insertionAdapter = new EntityInsertionAdapter<LoginRecord>(database) {
			@Override
			public String createQuery() {
				// Six columns and six placeholders, matching bind() indices 1 to 6. OR REPLACE
				// overwrites an existing row with the same key.
				return "INSERT OR REPLACE INTO `login_record` (`id`,`platform`,`nick`,`avatar`,"
						+ "`openid`,`token`) VALUES (?,?,?,?,?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, LoginRecord value) {
				// Every field is a nullable String; null binds SQL NULL instead of throwing.
				if (value.getRecordId() == null) {
					stmt.bindNull(1);
				} else {
					// id is the primary key and the only NOT NULL column. A record with an
					// existing id replaces that row, and a null id makes the insert fail and roll
					// back the batch.
					stmt.bindString(1, value.getRecordId());
				}
				if (value.getPlatform() == null) {
					stmt.bindNull(2);
				} else {
					stmt.bindString(2, value.getPlatform());
				}
				if (value.getNickname() == null) {
					stmt.bindNull(3);
				} else {
					stmt.bindString(3, value.getNickname());
				}
				if (value.getAvatar() == null) {
					stmt.bindNull(4);
				} else {
					stmt.bindString(4, value.getAvatar());
				}
				if (value.getOpenId() == null) {
					stmt.bindNull(5);
				} else {
					stmt.bindString(5, value.getOpenId());
				}
				if (value.getAccessToken() == null) {
					stmt.bindNull(6);
				} else {
					stmt.bindString(6, value.getAccessToken());
				}
			}
		};
	}

	@Override
	public void insert(final LoginRecord... loginRecords) {
		database.assertNotSuspendingTransaction();
		// One transaction per call: either every record in the array is written, or none is if one
		// fails.
		database.beginTransaction();
		try {
			insertionAdapter.insert(loginRecords);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Empty because every column is a String.
	 */
	public static List<Class<?>> getRequiredConverters() {
		return Collections.emptyList();
	}
}
