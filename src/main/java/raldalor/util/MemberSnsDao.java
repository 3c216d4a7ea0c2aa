/*
 * Reads and writes member_sns rows, each pairing a kanji_name with an SNS kind and an account ID,
 * through a caller-supplied SQLiteDatabase. findAll and insert use the three COLUMNS positions
 * directly. getMDBySnsKind joins member_data to add eiji_name.
 */
package raldalor.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import raldalor.resourse.Const;

import java.util.ArrayList;
import java.util.List;

public class MemberSnsDao {

	private SQLiteDatabase db;
	private Context context;

	private static final String TABLE_NAME = "member_sns";
	private static final String COLUMN_KANJI_NAME = "kanji_name";
	private static final String COLUMN_KIND = "kind";
	private static final String COLUMN_SNS_ID = "sns_id";

	private static final String[] COLUMNS = { COLUMN_KANJI_NAME,
			COLUMN_KIND, COLUMN_SNS_ID };

	public MemberSnsDao(SQLiteDatabase db, Context context) {
		this.db = db;
		this.context = context;
	}

	/**
	 * すべてのmember_sns
	 */
	public List<MemberSnsDto> findAll() {
		List<MemberSnsDto> list = new ArrayList<MemberSnsDto>();
		Cursor cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null, null);
		while (cursor.moveToNext()) {
			MemberSnsDto snsInfo = new MemberSnsDto();
			snsInfo.setKanji_name(cursor.getString(0));
			snsInfo.setKind(cursor.getString(1));
			snsInfo.setSns_id(cursor.getString(2));
			list.add(snsInfo);
		}
		cursor.close();
		return list;
	}

	/**
	 * SNS種類からmember_sns取得
	 * @param kind SNS種類
	 */
	public List<MemberAllDataDto> getMDBySnsKind(String kind) {
        // member_sns drives the outer join, so an SNS row whose kanji_name has no member_data row
        // still appears. Its kanji_name and eiji_name are null because both come from d.
        String sql = makeSimpleSql(" DISTINCT d." + COLUMN_KANJI_NAME
                + ", d.eiji_name, s.sns_id", 
                " member_sns s "
                        + " LEFT OUTER JOIN member_data d "
                        + " ON s.kanji_name = d.kanji_name ",
                " s.kind = ? ");
        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(kind) });
        List<MemberAllDataDto> rtnList = new ArrayList<MemberAllDataDto>();
        if (cursor.moveToFirst()) {
            do {
                MemberAllDataDto allDataDto = new MemberAllDataDto();
                allDataDto.setKanji_name(cursor.getString(0));
                allDataDto.setEiji_name(cursor.getString(1));
                // Only the Twitter kind copies sns_id into the DTO; for any other kind, each entry
                // carries only the two names.
                if (kind.equals(Const.SNS_KIND_TWITTER)) {
                    allDataDto.setTwitter_id(cursor.getString(2));
                }
                rtnList.add(allDataDto);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return rtnList;

	}

    /**
     * member_sns 情報を登録する。
     * 
     * @param snsInfo
     *            登録する member_sns 情報
     * @return 登録した行のID、失敗時は-1
     */
    public long insert(MemberSnsDto snsInfo) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_KANJI_NAME, snsInfo.getKanji_name());
        cv.put(COLUMN_KIND, snsInfo.getKind());
        cv.put(COLUMN_SNS_ID, snsInfo.getSns_id());
        // Returns the new row ID, or -1 when SQLiteDatabase.insert fails.
        return db.insert(TABLE_NAME, null, cv);
    }
    
	private String makeSimpleSql(String cols, String tables, String wheres) {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT ").append(cols).append(" FROM ").append(tables)
				.append(" WHERE ").append(wheres);
		return sql.toString();
	}

    /**
     * member_snsテーブル全件削除。
     */
    public int deleteAll() {
        // Clears member_sns only; member_data rows are untouched.
        return db.delete(TABLE_NAME, null, null);
    }

}
