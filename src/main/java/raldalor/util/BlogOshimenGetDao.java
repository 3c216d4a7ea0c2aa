/*
 * Reads and writes the name column of the blogoshimen table through a SQLiteDatabase that the
 * caller supplies, opens and keeps open while this object is used.
 */
package raldalor.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class BlogOshimenGetDao {

    private SQLiteDatabase db;
    
    private static final String TABLE_NAME = "blogoshimen";
    
    private static final String COLUMN_NAME = "name";

    private static final String[] COLUMNS ={COLUMN_NAME};

    public BlogOshimenGetDao(SQLiteDatabase db) {
        this.db = db;
    }

    public List<BlogOshimenDaoDto> findAll() {
        List<BlogOshimenDaoDto> ls = new ArrayList<BlogOshimenDaoDto>();
        Cursor c = db.query(TABLE_NAME, COLUMNS, null, null, null, null, null);
        // The query has no ordering, so rows come back in the database's own order, and each
        // becomes a DTO that holds only the name.
        while(c.moveToNext()) {
            BlogOshimenDaoDto dto = new BlogOshimenDaoDto();
            dto.setName(c.getString(0));
            ls.add(dto);
        }
        c.close();
        return ls;
    }
    
    public BlogOshimenDaoDto findByName(String name) {
        String where = COLUMN_NAME + "=?";
        try (Cursor c = db.query(TABLE_NAME, COLUMNS, where, new String[]{String.valueOf(name)},null, null, null)) {
            // With no matching row, moveToNext leaves the cursor before the first row, getString
            // throws and the catch returns null. Null therefore means the name is not registered.
            // With several matches only the first is used.
            c.moveToNext();
            BlogOshimenDaoDto dto = new BlogOshimenDaoDto();
            dto.setName(c.getString(0));
            return dto;
        }catch (Exception e){
            return null;
        }
    }
    
    public long insert(BlogOshimenDaoDto dto) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_NAME, dto.getName());
        return db.insert(TABLE_NAME, null, cv);
    }
    
    public int delete(String name) {
        String where = COLUMN_NAME +"=?";
        // Removes every row whose name equals the argument and returns how many rows went;
        // String.valueOf turns a null argument into the text "null".
        return db.delete(TABLE_NAME, where, new String[]{String.valueOf(name)});        
    }
    
    public int deleteAll() {
        return db.delete(TABLE_NAME, null, null);
    }
}
