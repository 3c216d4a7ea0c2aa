/*
 * Creates and versions twitteroshimen.db, whose single table stores only non-null names next to an
 * autoincrement row id. An upgrade drops the table and its saved names and then recreates it
 * empty.
 */
package raldalor.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TwitterOshimenDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "twitteroshimen.db";
    private static final String CREATE_TABLE_SQL = "create table twitteroshimen (rowid integer primary key autoincrement, name text not null )";
    private static final String DROP_TABLE_SQL = "drop table if exists twitteroshimen";

    public TwitterOshimenDBHelper(Context context, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DB_NAME,factory,version);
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
