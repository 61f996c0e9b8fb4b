/*
 * Maps GameInfo objects to and from game_info rows. The constructor builds an insertion adapter
 * that holds the INSERT OR REPLACE text and a binder that writes the 22 fields by position. insert
 * runs that adapter for a whole batch inside one transaction. getAll selects the whole table,
 * resolves each column's index by name and rebuilds every row through the GameInfo constructor.
 * Both methods go through the single RoomDatabase passed in. The column order in createQuery,
 * bind, the index lookups and the constructor call has to change together.
 */
package app.data.db.migrations;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for the game_info table: writes rows through one replacing insert and reads the whole
 * table back as GameInfo objects.
 */
public final class GameInfoDao_Impl implements GameInfoDao {
	/**
	 * Provides the connection and transactions for both methods; it must be the database that
	 * holds game_info.
	 */
	public final RoomDatabase database;

	/**
	 * Holds one compiled INSERT statement; each insert call binds and executes it once per entity,
	 * in array order.
	 */
	public final EntityInsertionAdapter<GameInfo> insertionAdapter;

	/**
	 * The adapter is built once here, so the insert SQL is fixed for the lifetime of this object.
	 */
	public GameInfoDao_Impl(RoomDatabase database) {
		this.database = database;
		// createQuery and bind are called by the adapter itself; nothing in this class calls them
		// directly.
		insertionAdapter = new EntityInsertionAdapter<GameInfo>(database) {
			@Override
			public String createQuery() {
				// Column list and placeholder count must stay in step with the bind() indices
				// below: 22 columns, 22 placeholders, 1-based. OR REPLACE means a row whose key
				// already exists is overwritten rather than rejected.
				return "INSERT OR REPLACE INTO `game_info` (`game_id`,`type`,`login_type`,"
						+ "`service_id`,`game_version`,`name`,`image`,`icon`,`timestamp`,`image_portrait`"
						+ ",`image_landscape`,`image_home`,`image_banner`,`image_launch`,`publish_time`"
						+ ",`develop_company`,`operator_company`,`category`,`description`,`max_controller_count`"
						+ ",`extension_type`,`user_login_type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, GameInfo value) {
				// Nullable String fields bind SQL NULL explicitly; primitive fields (type,
				// login_type, timestamp, publish_time, max_controller_count, user_login_type)
				// always bind a number, so they can never be stored as NULL from here.
				if (value.getGameId() == null) {
					// A null game_id reaches the NOT NULL primary key as NULL, so the insert fails
					// and insert rolls back the whole batch.
					stmt.bindNull(1);
				} else {
					// game_id is the primary key that OR REPLACE matches on, so inserting an id
					// that already exists deletes the old row and writes this one in full.
					stmt.bindString(1, value.getGameId());
				}
				// int values widen to long for binding without loss; getAll reads them back with
				// getInt.
				stmt.bindLong(2, value.getType());
				stmt.bindLong(3, value.getLoginType());
				if (value.getServiceId() == null) {
					stmt.bindNull(4);
				} else {
					stmt.bindString(4, value.getServiceId());
				}
				if (value.getGameVersion() == null) {
					stmt.bindNull(5);
				} else {
					stmt.bindString(5, value.getGameVersion());
				}
				if (value.getName() == null) {
					stmt.bindNull(6);
				} else {
					stmt.bindString(6, value.getName());
				}
				if (value.getImage() == null) {
					stmt.bindNull(7);
				} else {
					stmt.bindString(7, value.getImage());
				}
				if (value.getIcon() == null) {
					stmt.bindNull(8);
				} else {
					stmt.bindString(8, value.getIcon());
				}
				stmt.bindLong(9, value.getTimestamp());
				if (value.getImagePortrait() == null) {
					stmt.bindNull(10);
				} else {
					stmt.bindString(10, value.getImagePortrait());
				}
				if (value.getImageLandscape() == null) {
					stmt.bindNull(11);
				} else {
					stmt.bindString(11, value.getImageLandscape());
				}
				if (value.getImageHome() == null) {
					stmt.bindNull(12);
				} else {
					stmt.bindString(12, value.getImageHome());
				}
				if (value.getImageBanner() == null) {
					stmt.bindNull(13);
				} else {
					stmt.bindString(13, value.getImageBanner());
				}
				if (value.getImageLaunch() == null) {
					stmt.bindNull(14);
				} else {
					stmt.bindString(14, value.getImageLaunch());
				}
				stmt.bindLong(15, value.getPublishTime());
				if (value.getDevelopCompany() == null) {
					stmt.bindNull(16);
				} else {
					stmt.bindString(16, value.getDevelopCompany());
				}
				if (value.getOperatorCompany() == null) {
					stmt.bindNull(17);
				} else {
					stmt.bindString(17, value.getOperatorCompany());
				}
				if (value.getCategory() == null) {
					stmt.bindNull(18);
				} else {
					stmt.bindString(18, value.getCategory());
				}
				if (value.getDescription() == null) {
					stmt.bindNull(19);
				} else {
					stmt.bindString(19, value.getDescription());
				}
				stmt.bindLong(20, value.getMaxControllerCount());
				if (value.getExtensionType() == null) {
					stmt.bindNull(21);
				} else {
					stmt.bindString(21, value.getExtensionType());
				}
				// Index 22 is the last placeholder. A new column means extending createQuery, this
				// method, the index lookups in getAll and the GameInfo constructor call together.
				stmt.bindLong(22, value.getUserLoginType());
			}
		};
	}

	/**
	 * No type converters are needed because every column maps to a String, int or long.
	 */
	public static List<Class<?>> getRequiredConverters() {
		return Collections.emptyList();
	}

	/**
	 * All rows in one call share one transaction, so either all of them are written or, if one
	 * bind or insert throws, none are. An empty array commits an empty transaction.
	 */
	@Override
	public void insert(final GameInfo... gameInfos) {
		// Fails fast when called from inside a suspending transaction, where this blocking call
		// could deadlock.
		database.assertNotSuspendingTransaction();
		// If the caller already holds a transaction, this one nests inside it, and the outer
		// transaction decides whether anything is committed.
		database.beginTransaction();
		try {
			// Duplicate game_ids in one batch collapse to the last one: inserting x named a and
			// then x named b leaves a single row x named b.
			insertionAdapter.insert(gameInfos);
			// Reached only if every row was written, so a throw from the adapter skips it.
			database.setTransactionSuccessful();
		} finally {
			// Runs even on failure; without setTransactionSuccessful having run, ending the
			// transaction rolls it back.
			database.endTransaction();
		}
	}

	/**
	 * This read blocks. Room's query checks the calling thread, and the check passes on the main
	 * thread only because GameDatabase.open allows it.
	 */
	@Override
	public List<GameInfo> getAll() {
		// No WHERE or ORDER BY, so the list holds every row in whatever order SQLite returns; an
		// empty table gives an empty list, never null.
		final String _sql = "SELECT * FROM game_info";
		// Takes a pooled statement sized for zero bind arguments; it goes back to the pool in the
		// finally block.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
		// Checked before the cursor opens, so a caller inside a suspending transaction fails
		// before any read.
		database.assertNotSuspendingTransaction();
		// The final null means no cancellation signal, and false means the cursor is not copied
		// into memory first, so it must be closed below.
		final Cursor _cursor = DBUtil.query(database, _statement, false, null);
		try {
			// Columns are looked up by name once before the loop; a missing column throws here
			// rather than yielding wrong data.
			final int _cursorIndexOfGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "game_id");
			final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
			final int _cursorIndexOfLoginType = CursorUtil.getColumnIndexOrThrow(_cursor, "login_type");
			final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_id");
			final int _cursorIndexOfGameVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "game_version");
			final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
			final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
			final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
			final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
			final int _cursorIndexOfImagePortrait = CursorUtil.getColumnIndexOrThrow(_cursor, "image_portrait");
			final int _cursorIndexOfImageLandscape = CursorUtil.getColumnIndexOrThrow(_cursor, "image_landscape");
			final int _cursorIndexOfImageHome = CursorUtil.getColumnIndexOrThrow(_cursor, "image_home");
			final int _cursorIndexOfImageBanner = CursorUtil.getColumnIndexOrThrow(_cursor, "image_banner");
			final int _cursorIndexOfImageLaunch = CursorUtil.getColumnIndexOrThrow(_cursor, "image_launch");
			final int _cursorIndexOfPublishTime = CursorUtil.getColumnIndexOrThrow(_cursor, "publish_time");
			final int _cursorIndexOfDevelopCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "develop_company");
			final int _cursorIndexOfOperatorCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_company");
			final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
			final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
			final int _cursorIndexOfMaxControllerCount = CursorUtil.getColumnIndexOrThrow(_cursor, "max_controller_count");
			final int _cursorIndexOfExtensionType = CursorUtil.getColumnIndexOrThrow(_cursor, "extension_type");
			final int _cursorIndexOfUserLoginType = CursorUtil.getColumnIndexOrThrow(_cursor, "user_login_type");
			// Presizing to the row count avoids regrowth while filling the list.
			final List<GameInfo> _result = new ArrayList<GameInfo>(_cursor.getCount());
			// The cursor starts before the first row, so the loop visits each row once and skips
			// entirely on an empty table.
			while(_cursor.moveToNext()) {
				final GameInfo _item;
				final String _tmpGameId;
				// getString returns null for a NULL column, matching how bind() stores null
				// strings.
				_tmpGameId = _cursor.getString(_cursorIndexOfGameId);
				final int _tmpType;
				// getInt and getLong return 0 for a NULL column, so NULL cannot be told apart from
				// a stored zero in these fields.
				_tmpType = _cursor.getInt(_cursorIndexOfType);
				final int _tmpLoginType;
				_tmpLoginType = _cursor.getInt(_cursorIndexOfLoginType);
				final String _tmpServiceId;
				_tmpServiceId = _cursor.getString(_cursorIndexOfServiceId);
				final String _tmpGameVersion;
				_tmpGameVersion = _cursor.getString(_cursorIndexOfGameVersion);
				final String _tmpName;
				_tmpName = _cursor.getString(_cursorIndexOfName);
				final String _tmpImage;
				_tmpImage = _cursor.getString(_cursorIndexOfImage);
				final String _tmpIcon;
				_tmpIcon = _cursor.getString(_cursorIndexOfIcon);
				final long _tmpTimestamp;
				// getLong returns the full 64-bit value that bind stored with bindLong;
				// publish_time is read the same way.
				_tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
				final String _tmpImagePortrait;
				_tmpImagePortrait = _cursor.getString(_cursorIndexOfImagePortrait);
				final String _tmpImageLandscape;
				_tmpImageLandscape = _cursor.getString(_cursorIndexOfImageLandscape);
				final String _tmpImageHome;
				_tmpImageHome = _cursor.getString(_cursorIndexOfImageHome);
				final String _tmpImageBanner;
				_tmpImageBanner = _cursor.getString(_cursorIndexOfImageBanner);
				final String _tmpImageLaunch;
				_tmpImageLaunch = _cursor.getString(_cursorIndexOfImageLaunch);
				final long _tmpPublishTime;
				_tmpPublishTime = _cursor.getLong(_cursorIndexOfPublishTime);
				final String _tmpDevelopCompany;
				_tmpDevelopCompany = _cursor.getString(_cursorIndexOfDevelopCompany);
				final String _tmpOperatorCompany;
				_tmpOperatorCompany = _cursor.getString(_cursorIndexOfOperatorCompany);
				final String _tmpCategory;
				_tmpCategory = _cursor.getString(_cursorIndexOfCategory);
				final String _tmpDescription;
				_tmpDescription = _cursor.getString(_cursorIndexOfDescription);
				final int _tmpMaxControllerCount;
				// max_controller_count and user_login_type were bound from ints, so getInt returns
				// them unchanged.
				_tmpMaxControllerCount = _cursor.getInt(_cursorIndexOfMaxControllerCount);
				final String _tmpExtensionType;
				_tmpExtensionType = _cursor.getString(_cursorIndexOfExtensionType);
				final int _tmpUserLoginType;
				_tmpUserLoginType = _cursor.getInt(_cursorIndexOfUserLoginType);
				// Argument order must match the GameInfo constructor exactly; several neighbours
				// share a type, so a swap would still compile.
				_item = new GameInfo(_tmpGameId,_tmpType,_tmpLoginType,_tmpServiceId,_tmpGameVersion,_tmpName,_tmpImage,_tmpIcon,_tmpTimestamp,_tmpImagePortrait,_tmpImageLandscape,_tmpImageHome,_tmpImageBanner,_tmpImageLaunch,_tmpPublishTime,_tmpDevelopCompany,_tmpOperatorCompany,_tmpCategory,_tmpDescription,_tmpMaxControllerCount,_tmpExtensionType,_tmpUserLoginType);
				_result.add(_item);
			}
			// The list is complete before finally closes the cursor, so the returned list does not
			// depend on the cursor.
			return _result;
		} finally {
			// Cursor and pooled query are released on every path, including when a column lookup
			// throws.
			_cursor.close();
			// The statement must not be used after release, because the pool may hand it to
			// another query.
			_statement.release();
		}
	}
}
