/*
 * Reads, adds and removes names in the googleoshimen table on a database the caller opens and
 * passes in; nothing here closes it.
 */
package raldalor.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class GoogleOshimenGetDao {

	private SQLiteDatabase db;

	private static final String TABLE_NAME = "googleoshimen";

	private static final String COLUMN_NAME = "name";

	private static final String[] COLUMNS = { COLUMN_NAME };

	public GoogleOshimenGetDao(SQLiteDatabase db) {
		this.db = db;
	}

	public List<GoogleOshimenDaoDto> findAll() {
		List<GoogleOshimenDaoDto> rtnDtos = new ArrayList<GoogleOshimenDaoDto>();
		Cursor cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null,
				null);
		while (cursor.moveToNext()) {
			GoogleOshimenDaoDto dto = new GoogleOshimenDaoDto();
			dto.setName(cursor.getString(0));
			rtnDtos.add(dto);
		}
		cursor.close();
		return rtnDtos;
	}

	public GoogleOshimenDaoDto findByName(String name) {
		String where = COLUMN_NAME + "=?";
		// String.valueOf turns a null name into the text "null", so that literal is what gets
		// searched.
		try (Cursor cursor = db.query(TABLE_NAME, COLUMNS, where, new String[] { String.valueOf(name) }, null, null, null)) {
			// With no match moveToNext returns false and getString throws, so the catch returns
			// null; callers treat null as "not stored". With several matches only the first row is
			// returned.
			cursor.moveToNext();
			GoogleOshimenDaoDto dto = new GoogleOshimenDaoDto();
			dto.setName(cursor.getString(0));
			return dto;
		} catch (Exception e) {
			return null;
		}
	}

	public long insert(GoogleOshimenDaoDto daoDto) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, daoDto.getName());
		// This returns the new rowid, or -1 when SQLiteDatabase.insert fails.
		return db.insert(TABLE_NAME, null, values);
	}

	public int delete(String name) {
		String where = COLUMN_NAME + "=?";
		// This removes every row with this name and returns how many were deleted.
		return db.delete(TABLE_NAME, where, new String[] { String.valueOf(name) });
	}

	public int deleteAll() {
		return db.delete(TABLE_NAME, null, null);
	}
}
