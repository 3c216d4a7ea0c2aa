/*
 * Creates and upgrades the memberjudge table in the file memberjudge.db through SQLiteOpenHelper.
 * SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the version passed to the
 * constructor is higher than the stored one.
 */
package raldalor.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MemberJudgeDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "memberjudge.db";

	/**
	 * The boolean columns get SQLite's numeric affinity, so values come back as integers, which
	 * MemberJudgeDao turns into booleans with != 0.
	 */
	private static final String CREATE_TABLE_SQL = "create table memberjudge ("
			+ "rowid integer primary key autoincrement, " + "name text not null, "
			+ "team text not null," + "google boolean not null,"
			+ "blog boolean not null," + "twitter boolean not null)";

	private static final String DROP_TABLE_SQL = "drop table if exists memberjudge";

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param factory
	 *            カーソルファクトリ
	 * @param version
	 *            データベースバージョン
	 */
	public MemberJudgeDBHelper(Context context, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DB_NAME, factory, version);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite
	 * .SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_SQL);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite
	 * .SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades keep no data: the table is dropped and rebuilt empty.
		db.execSQL(DROP_TABLE_SQL);
		onCreate(db);
	}
}
