/*
 * Creates and versions server_db.db, which holds two tables: member_data, with each member's id,
 * names in three scripts, team and blog URL and title, and member_sns, with one service kind and
 * id per row. onCreate builds both tables in a single call. onUpgrade drops both, losing all
 * stored rows, and then calls onCreate, so the two tables are always rebuilt together.
 */
package raldalor.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ServerDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "server_db.db";
    private static final String CREATE_MEMBER_DATA_SQL = "create table member_data (rowid integer primary key autoincrement, member_id integer not null, kanji_name text not null, hiragana_name text not null, eiji_name text not null, team text not null,blog_url text not null,blog_title text not null )";
    private static final String DROP_MEMBER_DATA_SQL  = "drop table if exists member_data";
    /**
     * sns_id is the only column without not null, so a row can name a service kind with no id.
     * Rows here relate to member_data only through the kanji_name text.
     */
    private static final String CREATE_MEMBER_SNS_SQL = "create table member_sns (rowid integer primary key autoincrement, kanji_name text not null, kind text not null, sns_id text )";
    private static final String DROP_MEMBER_SNS_SQL  = "drop table if exists member_sns";

    public ServerDBHelper(Context context, SQLiteDatabase.CursorFactory factory, int version) {
        super(context,DB_NAME,factory,version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_MEMBER_DATA_SQL);
        db.execSQL(CREATE_MEMBER_SNS_SQL);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DROP_MEMBER_DATA_SQL);
        db.execSQL(DROP_MEMBER_SNS_SQL);
        onCreate(db);

    }

}
