/*
 * Keeps a plain list of names in the twitteroshimen table, with no other data. The caller supplies
 * an open database handle. Because the name column has no unique constraint, inserting the same
 * name twice stores two rows, and delete then removes both of them.
 */
package raldalor.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class TwitterOshimenGetDao {
    private static final String TABLE_NAME ="twitteroshimen";
    private static final String COLUMN_NAME ="name";

    private static final String[] COLUMNS = {COLUMN_NAME};


    private SQLiteDatabase db;

    public TwitterOshimenGetDao(SQLiteDatabase db){
        this.db = db;
    }

    public List<TwitterOshimenDaoDto> findAll(){

        List<TwitterOshimenDaoDto> tds = new ArrayList<TwitterOshimenDaoDto>();

        // 全件取得
        Cursor cursor= db.query(TABLE_NAME, COLUMNS, null, null, null, null, null);

        // Each row yields a holder carrying only its name. Rows arrive in whatever order SQLite
        // returns them, and an empty table gives an empty list.
        while(cursor.moveToNext()){
            TwitterOshimenDaoDto td = new TwitterOshimenDaoDto();
            td.setName(cursor.getString(0));


            tds.add(td);
        }

        cursor.close();
        return tds;
    }

    public TwitterOshimenDaoDto findByName(String name){
        TwitterOshimenDaoDto td = null;

        String selection = COLUMN_NAME + "=?";

        // When found, the holder just repeats the name that was searched for, so this method works
        // as a presence test: a non-null result means the name is stored. When nothing matches,
        // the exhausted cursor makes getString throw and the catch returns null.
        try (Cursor cursor = db.query(TABLE_NAME,COLUMNS,selection,new String[]{String.valueOf(name)},null,null,null)) {
            cursor.moveToNext();

            td = new TwitterOshimenDaoDto();
            td.setName(cursor.getString(0));


        }catch(Exception e){
            //取得できない場合はnullを返す
            return null;
        }
        return td;
    }



    public long insert(TwitterOshimenDaoDto td){
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME,td.getName());


        // Returns the new row id, or -1 when the insert fails, for example on a null name.
        return db.insert(TABLE_NAME, null, values);
    }

    public int delete (String name){
        String where = COLUMN_NAME + " = ?";

        // Returns the number of rows removed, which counts any duplicate rows of the same name.
        return db.delete(TABLE_NAME, where, new String[]{String.valueOf(name)});
    }

    public int deleteAll(){
        // Clears the whole table and returns the count of rows removed.
        return db.delete(TABLE_NAME, null, null);
    }

}
