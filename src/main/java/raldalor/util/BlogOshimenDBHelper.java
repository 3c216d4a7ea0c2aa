/*
 * Creates and versions the SQLite file that holds the blog favourites table, one row per saved
 * name keyed by an autoincrement rowid.
 */
package raldalor.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BlogOshimenDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "blogoshimen_ske.db";

    private static final String CREATE_TABLE_SQL = 
        "create table blogoshimen (" +
        "rowid integer primary key autoincrement, " +
        "name text not null " +
        ")";

    private static final String DROP_TABLE_SQL = 
        "drop table if exists blogoshimen";

    public BlogOshimenDBHelper(Context c, 
                      SQLiteDatabase.CursorFactory f, int v) {
        super(c, DB_NAME, f, v);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it empty, so every saved name is lost.
        db.execSQL(DROP_TABLE_SQL);        
        onCreate(db);
    }
}
