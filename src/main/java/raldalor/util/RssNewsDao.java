/*
 * Reads and writes rows of the rssnewsfavorite table and maps them to and from RssData through its
 * title and site-title fields. The caller owns the database handle and keeps it open. Both read
 * methods read cursor columns by position, so the order in COLUMNS must stay in step with the
 * getString indexes.
 */
package raldalor.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import raldalor.skedaizukan.RssData;

import java.util.ArrayList;
import java.util.List;

public class RssNewsDao {

    private static final String TABLE_NAME ="rssnewsfavorite";

    private static final String COLUMN_TITLE ="title";
    /**
     * This mixed-case name still matches the schema's lower-case sitetitle column, because SQLite
     * compares column names without regard to case.
     */
    private static final String COLUMN_SITE_TITLE ="siteTitle";
    private static final String COLUMN_LINK ="link";
    private static final String COLUMN_DESCRIPTION ="description";
    private static final String COLUMN_DATE ="date";

    private static final String[] COLUMNS = {COLUMN_TITLE,COLUMN_SITE_TITLE,COLUMN_LINK,COLUMN_DESCRIPTION,COLUMN_DATE};

    private SQLiteDatabase db;

    public RssNewsDao(SQLiteDatabase db){
        this.db = db;
    }

    public List<RssData> findAll(){

        List<RssData> rsd = new ArrayList<RssData>();

        // 全件取得(COLOUM_DATE列>で昇順)
        Cursor cursor= db.query(TABLE_NAME, COLUMNS, null, null, null, null, COLUMN_DATE);


        // The cursor yields rows in ascending text order of the date column. With no rows the loop
        // never runs and the returned list is empty.
        while(cursor.moveToNext()){
            RssData rd = new RssData();
            rd.setTitle(cursor.getString(0));
            rd.setSiteTitle(cursor.getString(1));
            rd.setLink(cursor.getString(2));
            rd.setDescription(cursor.getString(3));
            rd.setDate(cursor.getString(4));
            rsd.add(rd);
        }

        cursor.close();
        return rsd;
    }

    public RssData findByTitle(String title){
        RssData rd = null;

        String selection = COLUMN_TITLE + "=?";

        // A null title becomes the text "null" through String.valueOf. When no row matches,
        // getString on the exhausted cursor throws, and the catch turns that into null. Only the
        // first of several matches is returned.
        try (Cursor cursor = db.query(TABLE_NAME,COLUMNS,selection,new String[]{String.valueOf(title)},null,null,null)) {
            cursor.moveToNext();

            rd = new RssData();
            rd.setTitle(cursor.getString(0));
            rd.setSiteTitle(cursor.getString(1));
            rd.setLink(cursor.getString(2));
            rd.setDescription(cursor.getString(3));
            rd.setDate(cursor.getString(4));


        }catch(Exception e){
            //取得できない場合はnullを返す
            return null;
        }
        return rd;
    }

    public long insert(RssData rd){
        ContentValues values = new ContentValues();
        values.put(COLUMN_TITLE,rd.getTitle());
        values.put(COLUMN_SITE_TITLE,rd.getSiteTitle());
        values.put(COLUMN_LINK,rd.getLink());
        values.put(COLUMN_DESCRIPTION,rd.getDescription());
        values.put(COLUMN_DATE,rd.getDate());


        // Returns the row id, or -1 when the insert fails, as it does when any value is null under
        // the not-null columns.
        return db.insert(TABLE_NAME, null, values);
    }

    public int delete (String title){
        String where = COLUMN_TITLE + " = ?";

        // Removes every row with this title and returns the number removed.
        return db.delete(TABLE_NAME, where, new String[]{String.valueOf(title)});
    }

    public int deleteAll(){
        // With no where clause, every row is deleted and the count removed is returned.
        return db.delete(TABLE_NAME, null, null);
    }

}
