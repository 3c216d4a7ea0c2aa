/*
 * Looks up, stores and removes cached member images in member_image on a database the caller
 * supplies. FavMemberSettei reads entries by English name and decodes the returned bytes into a
 * bitmap.
 */
package raldalor.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ImageGetDao {

	private SQLiteDatabase db;

	private static final String TABLE_NAME = "member_image";

	private static final String COLUMN_NAME = "name";

	private static final String COLUMN_IMAGE = "image";

	private static final String[] COLUMNS = { COLUMN_NAME, COLUMN_IMAGE };

	public ImageGetDao(SQLiteDatabase db) {
		this.db = db;
	}

	public List<ImageDaoDto> findAll() {
		List<ImageDaoDto> rtnDtos = new ArrayList<ImageDaoDto>();
		Cursor cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null,
				null);
		while (cursor.moveToNext()) {
			ImageDaoDto dto = new ImageDaoDto();
			dto.setName(cursor.getString(0));
			dto.setImage(cursor.getBlob(1));
			rtnDtos.add(dto);
		}
		cursor.close();
		return rtnDtos;
	}

	public ImageDaoDto findByName(String name) {
		String where = COLUMN_NAME + "=?";
		// A null name is searched as the text "null". With no match, reading the unpositioned
		// cursor throws and null is returned; with several matches the first row wins.
		try (Cursor cursor = db.query(TABLE_NAME, COLUMNS, where, new String[] { String.valueOf(name) }, null, null, null)) {
			cursor.moveToNext();
			ImageDaoDto dto = new ImageDaoDto();
			dto.setName(cursor.getString(0));
			// The image is read as a blob, so the caller gets raw bytes to decode.
			dto.setImage(cursor.getBlob(1));
			return dto;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Both columns are not null, so a dto missing either field makes the insert fail and return
	 * -1.
	 */
	public long insert(ImageDaoDto daoDto) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, daoDto.getName());
		values.put(COLUMN_IMAGE, daoDto.getImage());
		return db.insert(TABLE_NAME, null, values);
	}

	public int delete(String name) {
		String where = COLUMN_NAME + "=?";
		// This removes every cached image stored under this name and returns the count.
		return db.delete(TABLE_NAME, where, new String[] { String.valueOf(name) });
	}

	public int deleteAll() {
		return db.delete(TABLE_NAME, null, null);
	}
}
