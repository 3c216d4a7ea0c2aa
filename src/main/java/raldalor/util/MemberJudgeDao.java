/*
 * Reads, inserts and deletes rows of the memberjudge table created by MemberJudgeDBHelper, using a
 * SQLiteDatabase supplied by the caller. Rows map to MemberJudgeDto by the positions in COLUMNS.
 * The three flag columns are stored as integers and read back as booleans. Lookups and deletions
 * are keyed on name.
 */
package raldalor.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * メンバー情報DAO
 */
public class MemberJudgeDao {

    private SQLiteDatabase db;

	private static final String TABLE_NAME = "memberjudge";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_TEAM = "team";
    private static final String COLUMN_GOOGLE = "google";
    private static final String COLUMN_BLOG = "blog";
    private static final String COLUMN_TWITTER = "twitter";

    /**
     * rowid is left out, so DTOs carry no row identity and name is the only handle for findByName
     * and delete.
     */
    private static final String[] COLUMNS = {
        COLUMN_NAME, COLUMN_TEAM, COLUMN_GOOGLE, COLUMN_BLOG, COLUMN_TWITTER
    };

    public MemberJudgeDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * 全件取得
     */
    public List<MemberJudgeDto> findAll() {
        List<MemberJudgeDto> list = new ArrayList<MemberJudgeDto>();
        Cursor cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null, null);
        while (cursor.moveToNext()) {
            MemberJudgeDto memberInfo = new MemberJudgeDto();
            memberInfo.setName(cursor.getString(0));
            memberInfo.setTeam(cursor.getString(1));
            // A stored 1 becomes true and 0 becomes false, matching how insert stores the flags.
            memberInfo.setGoogle(cursor.getInt(2) != 0);
            memberInfo.setBlog(cursor.getInt(3) != 0);
            memberInfo.setTwitter(cursor.getInt(4) != 0);
            list.add(memberInfo);
        }
        cursor.close();
        return list;
    }

    /**
     * 引数のname値に一致するメンバーを1件取得する。
     * 
     * @param name 名前
     * @return 情報モデル
     */
    public MemberJudgeDto findByName(String name) {
        String whereClause = COLUMN_NAME + "=?";
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, COLUMNS, whereClause,
                    new String[] { String.valueOf(name) }, null, null, null);
            // The result of moveToNext is ignored. With no row for the name, getString throws and
            // the catch returns null; with several rows, only the first is returned.
            cursor.moveToNext();
            MemberJudgeDto memberInfo = new MemberJudgeDto();
            memberInfo.setName(cursor.getString(0));
            memberInfo.setTeam(cursor.getString(1));
            memberInfo.setGoogle(cursor.getInt(2) != 0);
            memberInfo.setBlog(cursor.getInt(3) != 0);
            memberInfo.setTwitter(cursor.getInt(4) != 0);
            return memberInfo;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * memberjudge 情報を登録する。
     * 
     * @param memberInfo
     *            登録する memberjudge 情報
     * @return 登録した行のID、失敗時は-1
     */
    public long insert(MemberJudgeDto memberInfo) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_NAME, memberInfo.getName());
        cv.put(COLUMN_TEAM, memberInfo.getTeam());
        // ContentValues binds a Boolean as 1 or 0, which the != 0 test reverses when reading.
        cv.put(COLUMN_GOOGLE, memberInfo.isGoogle());
        cv.put(COLUMN_BLOG, memberInfo.isBlog());
        cv.put(COLUMN_TWITTER, memberInfo.isTwitter());
        return db.insert(TABLE_NAME, null, cv);
    }

    /**
     * 指定された name のメンバー情報を削除する。
     * 
     * @param name
     *            削除対象の name
     * @return 削除した数
     */
    public int delete(String name) {
        // Removes every row with this exact name and returns how many were removed.
        String where = COLUMN_NAME + "=?";
        return db.delete(TABLE_NAME, where, new String[] { String.valueOf(name) });
    }
    
    /**
     * データベース上のテーブル全件削除。
     */
    public int deleteAll() {
        return db.delete(TABLE_NAME, null, null);
    }
}
