/*
 * Creates and versions the SQLite file named by Const.KENSAKU_DB_NAME, which holds a search_member
 * table of kanji name, hiragana name, team and eiji name, each non-null text. When the
 * constructor's version rises above the stored one, onUpgrade drops the table with its rows and
 * calls onCreate to rebuild it empty.
 */
package raldalor.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import raldalor.resourse.Const;

public class SearchMemberDBHelper extends SQLiteOpenHelper {

    private static final String CREATE_TABLE_SQL = "create table search_member (rowid integer primary key autoincrement, kanji_name text not null, hiragana_name text not null, team text not null, eiji_name text not null)";
    private static final String DROP_TABLE_SQL = "drop table if exists search_member";

    public SearchMemberDBHelper(Context context, SQLiteDatabase.CursorFactory factory, int version) {
        super(context,Const.KENSAKU_DB_NAME,factory,version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DROP_TABLE_SQL);
        onCreate(db);

    }

}
