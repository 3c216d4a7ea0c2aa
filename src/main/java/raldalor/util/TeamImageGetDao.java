/*
 * Reads and writes the team_image table. Rows are mapped to ImageDaoDto, which holds a name and an
 * image, for whole-table and per-name lookups, and to TeamImageDaoDto, which also holds the team,
 * for per-team lookups and inserts. The database handle is supplied and kept open by the caller.
 * The positions in COLUMNS are team 0, name 1 and image 2, and every getString and getBlob index
 * below relies on that order.
 */
package raldalor.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class TeamImageGetDao {
    private static final String TABLE_NAME ="team_image";
    private static final String COLUMN_TEAM_MEI ="team_mei";
    private static final String COLUMN_NAME ="name";
    private static final String COLUMN_IMAGE ="image";

    private static final String[] COLUMNS = {COLUMN_TEAM_MEI,COLUMN_NAME,COLUMN_IMAGE};

    private SQLiteDatabase db;

    public TeamImageGetDao(SQLiteDatabase db){
        this.db = db;
    }

    public List<ImageDaoDto> findAll(){

        List<ImageDaoDto> cs = new ArrayList<ImageDaoDto>();

        // 全件取得
        Cursor cursor= db.query(TABLE_NAME, COLUMNS, null, null, null, null, null);

        // Only indexes 1 and 2, name and image, are copied into each result. Rows come back in the
        // order SQLite returns them, because no ordering is requested. An empty table yields an
        // empty list.
        while(cursor.moveToNext()){
            ImageDaoDto ids = new ImageDaoDto();
            ids.setName(cursor.getString(1));
            ids.setImage(cursor.getBlob(2));

            cs.add(ids);
        }

        cursor.close();
        return cs;
    }

    public ImageDaoDto findByName(String name){
        ImageDaoDto ids = null;

        String selection = COLUMN_NAME + "=?";

        // When no row matches, reading from the exhausted cursor throws and the catch returns
        // null. A null name is matched as the text "null". With several matches only the first is
        // read.
        try (Cursor cursor = db.query(TABLE_NAME,COLUMNS,selection,new String[]{String.valueOf(name)},null,null,null)) {
            cursor.moveToNext();

            ids = new ImageDaoDto();
            ids.setName(cursor.getString(1));
            ids.setImage(cursor.getBlob(2));



        }catch(Exception e){
            //取得できない場合はnullを返す
            return null;
        }
        return ids;
    }

    public List<TeamImageDaoDto> findByTeamMei(String teamMei){

        String selection = COLUMN_TEAM_MEI + "=?";

        // Here a team with no rows gives an empty list, not null. Null comes back only when the
        // query or a column read throws.
        try (Cursor cursor = db.query(TABLE_NAME,COLUMNS,selection,new String[]{String.valueOf(teamMei)},null,null,null)) {
            List<TeamImageDaoDto> tidds = new ArrayList<TeamImageDaoDto>();

            while(cursor.moveToNext()){
                TeamImageDaoDto tidd = new TeamImageDaoDto();
                tidd.setTeamMei(cursor.getString(0));
                tidd.setName(cursor.getString(1));
                tidd.setImage(cursor.getBlob(2));

                tidds.add(tidd);
            }




            return tidds;


        }catch(Exception e){
            //取得できない場合はnullを返す
            return null;
        }
    }

    public long insert(TeamImageDaoDto ids){
        ContentValues values = new ContentValues();
        values.put(COLUMN_TEAM_MEI,ids.getTeamMei());
        values.put(COLUMN_NAME,ids.getName());
        values.put(COLUMN_IMAGE,ids.getImage());



        // Returns the new row id, or -1 when SQLite rejects the row, such as when any value is
        // null under the not-null constraints.
        return db.insert(TABLE_NAME, null, values);
    }

    public int delete (String name){
        String where = COLUMN_NAME + " = ?";

        // Removes every image row with this member name, across all teams, and returns the count
        // removed.
        return db.delete(TABLE_NAME, where, new String[]{String.valueOf(name)});
    }

    public int deleteAll(){
        // Deletes every row in the table and returns how many were removed.
        return db.delete(TABLE_NAME, null, null);
    }

}
