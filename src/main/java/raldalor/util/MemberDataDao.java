/*
 * Reads and writes the member_data table through a SQLiteDatabase supplied by the caller, and
 * joins it with member_sns on kanji_name to attach SNS account IDs. Query methods build SQL text
 * with the private makeSimpleSql and makeSqlWithOrder helpers and run it with rawQuery or query.
 * Each cursor row is copied into a DTO by column position, and the cursor is closed before
 * returning. Lookups that find nothing return an empty list, an empty string, an unfilled DTO or
 * zero rather than null. findByNameAndTeam is the exception: it returns null when its query fails.
 */
package raldalor.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import raldalor.resourse.Const;
import raldalor.skedaizukan.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MemberDataDao {

	/**
	 * Shared by every method. The class never opens or closes it, so the caller owns its lifetime.
	 */
	private SQLiteDatabase db;
	/**
	 * Used only to resolve R.string.sotsugyosei, the team value that switches getAllDataFromTeam
	 * and getSnsData to prefix matching.
	 */
	private Context context;

	private static final String TABLE_NAME = "member_data";
	private static final String COLUMN_MEMBER_ID = "member_id";
	private static final String COLUMN_KANJI_NAME = "kanji_name";
	private static final String COLUMN_HIRAGANA_NAME = "hiragana_name";
	private static final String COLUMN_EIJI_NAME = "eiji_name";
	private static final String COLUMN_TEAM = "team";
	private static final String COLUMN_BLOG_URL = "blog_url";
	private static final String COLUMN_BLOG_TITLE = "blog_title";

	/**
	 * Projection order for query(). findAll and findByNameAndTeam read cursor columns by these
	 * positions, so reordering the array shifts every getString index.
	 */
	private static final String[] COLUMNS = { COLUMN_MEMBER_ID,
			COLUMN_KANJI_NAME, COLUMN_HIRAGANA_NAME, COLUMN_EIJI_NAME,
			COLUMN_TEAM, COLUMN_BLOG_URL, COLUMN_BLOG_TITLE };

	public MemberDataDao(SQLiteDatabase db, Context context) {
		this.db = db;
		this.context = context;
	}

	/**
	 * Returns every row, unfiltered and unordered. member_id is read as text and parsed, so it
	 * must hold a decimal integer or Integer.valueOf throws.
	 */
	public List<MemberDataDto> findAll() {
		List<MemberDataDto> list = new ArrayList<MemberDataDto>();
		Cursor cursor = db
				.query(TABLE_NAME, COLUMNS, null, null, null, null, null);
		while (cursor.moveToNext()) {
			MemberDataDto dto = new MemberDataDto();
			dto.setMember_id(Integer.valueOf(cursor.getString(0)));
			dto.setKanji_name(cursor.getString(1));
			dto.setHiragana_name(cursor.getString(2));
			dto.setEiji_name(cursor.getString(3));
			dto.setTeam(cursor.getString(4));
			dto.setBlog_url(cursor.getString(5));
			dto.setBlog_title(cursor.getString(6));
			list.add(dto);
		}
		cursor.close();
		return list;
	}

	/**
	 * Builds a WHERE clause from two optional filters joined by AND. whereArgs must follow
	 * placeholder order, so the two name arguments go in before any team argument. With neither
	 * filter the clause is empty, query() adds no WHERE, and all rows come back. Only the names
	 * and team are copied; member_id stays 0 and the blog fields stay null. Any exception yields
	 * null rather than a partial list.
	 */
	public List<MemberDataDto> findByNameAndTeam(String name, String team) {
		List<MemberDataDto> list = new ArrayList<MemberDataDto>();
		StringBuilder queryWhere = new StringBuilder();
		List<String> whereArgs = new ArrayList<String>();

		boolean condFlg = false;
		if (!Utility.isNull(name)) {
			queryWhere
					.append("(kanji_name LIKE ? "
							+ " OR hiragana_name LIKE ?)");
			// The trimmed name is wrapped in % for a substring match and added twice, because each
			// LIKE placeholder needs its own value; for example " abc " becomes "%abc%".
			whereArgs.add("%" + name.trim() + "%");
			whereArgs.add("%" + name.trim() + "%");
			condFlg = true;
		}

		if (!Utility.isNull(team)) {
			if (condFlg) {
				queryWhere.append(" AND ");
			}

			// These two team values select by prefix, with the literals inlined in the SQL, and
			// add no argument. Any other team is matched exactly through a placeholder.
			if (team.equals("卒業生")) {
				queryWhere.append("team LIKE  '卒業生%' ");
			} else if (team.equals("チーム8")) {
				// Matches any team whose value starts with one of the four listed characters.
				queryWhere
						.append(" (team LIKE  '北%' or team LIKE  '関%' or team LIKE  '中%' or team LIKE  '九%' ) ");
			} else {
				queryWhere.append("team = ? ");
				whereArgs.add(team);
			}
		}

		Cursor cursor = null;
		try {
			cursor = db.query(TABLE_NAME, COLUMNS, queryWhere.toString(),
					whereArgs.toArray(new String[whereArgs.size()]),
					null, null, null);

			while (cursor.moveToNext()) {
				MemberDataDto dto = new MemberDataDto();
				dto.setKanji_name(cursor.getString(1));
				dto.setHiragana_name(cursor.getString(2));
				dto.setEiji_name(cursor.getString(3));
				dto.setTeam(cursor.getString(4));
				list.add(dto);
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * The sotsugyosei resource value matches every team starting with it and sorts by team
	 * descending, then by hiragana_name. Any other team needs an exact match and sorts by
	 * hiragana_name only. team must not be null, since equals is called on it.
	 */
	public List<MemberAllDataDto> getAllDataFromTeam(String team) {
		StringBuilder queryWhere = new StringBuilder();
		StringBuilder queryOrderBy = new StringBuilder();
		String teamArg;

		// 卒業生は年度付きのチーム名をまとめて前方一致で取得する
		if (team.equals(context.getString(R.string.sotsugyosei))) {
			queryWhere.append(" d." + COLUMN_TEAM + " LIKE ? ");
			teamArg = team + "%";
			queryOrderBy.append(" d.team DESC, d.hiragana_name ");
		} else {
			queryWhere.append(" d." + COLUMN_TEAM + " = ? ");
			teamArg = team;
			queryOrderBy.append(" d." + COLUMN_HIRAGANA_NAME + " ");
		}

        // Each *_id column is a scalar subquery on member_sns for one kind, so a member without
        // that kind gets null. The LEFT OUTER JOIN repeats a member once per SNS row, but DISTINCT
        // folds those copies together because no s column is selected. This column order fixes the
        // getString indexes 0 to 10 below.
        String sql = makeSqlWithOrder(" DISTINCT d." + COLUMN_KANJI_NAME
                + ", d." + COLUMN_HIRAGANA_NAME + ", d." + COLUMN_EIJI_NAME
                + ", d." + COLUMN_TEAM + ", d." + COLUMN_BLOG_URL + ", d."
                + COLUMN_BLOG_TITLE
                + ", " + " (select distinct sns_id from member_sns s2 where s2.kanji_name = d.kanji_name and s2.kind = 'ブログ') as blog_id "
                + ", " + " (select distinct sns_id from member_sns s2 where s2.kanji_name = d.kanji_name and s2.kind = 'Instagram') as instagram_id "
                + ", " + " (select distinct sns_id from member_sns s2 where s2.kanji_name = d.kanji_name and s2.kind = 'Twitter') as twitter_id "
                + ", " + " (select distinct sns_id from member_sns s2 where s2.kanji_name = d.kanji_name and s2.kind = 'Google+') as google_id "
                + ", " + " (select distinct sns_id from member_sns s2 where s2.kanji_name = d.kanji_name and s2.kind = '755') as nanagogo_id",
                 " member_data d "
                + " LEFT OUTER JOIN member_sns s "
                + " ON d.kanji_name = s.kanji_name ", queryWhere.toString(),
                queryOrderBy.toString());

		// The single placeholder takes either the exact team or the team followed by %.
		Cursor cursor = db.rawQuery(sql, new String[] { teamArg });

		List<MemberAllDataDto> rtnList = new ArrayList<MemberAllDataDto>();
		if (cursor.moveToFirst()) {
			do {
			    MemberAllDataDto rtnDto = new MemberAllDataDto();
			    rtnDto.setKanji_name(cursor.getString(0));
                rtnDto.setHiragana_name(cursor.getString(1));
                rtnDto.setEiji_name(cursor.getString(2));
                rtnDto.setTeam(cursor.getString(3));
                rtnDto.setBlog_url(cursor.getString(4));
                rtnDto.setBlog_title(cursor.getString(5));
                rtnDto.setBlog_id(cursor.getString(6));
                rtnDto.setInstagram_id(cursor.getString(7));
                rtnDto.setTwitter_id(cursor.getString(8));
                rtnDto.setGoogle_id(cursor.getString(9));
                rtnDto.setNanagogo_id(cursor.getString(10));
                rtnList.add(rtnDto);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return rtnList;
	}

	/**
	 * 全メンバーの汎用SNSデータを取得する。
	 * @param snsKind SNS種類
	 * @param team チーム
	 */
	public List<SnsDataDto> getSnsData(String snsKind, String team) {
		// Always filters on the requested kind. Only the sotsugyosei resource value adds a team
		// condition; every other team, null included, returns members of all teams.
		StringBuilder queryWhere = new StringBuilder();
		
		queryWhere.append(" s.kind = ? ");

		// 一旦卒業生の場合だけ
		if (!Utility.isNull(team) && team.equals(context.getString(R.string.sotsugyosei))) {
			queryWhere.append(" AND ");
			queryWhere.append(" d." + COLUMN_TEAM + " LIKE '卒業生%' ");
		}

		// Because the WHERE tests s.kind, the outer join keeps only members that have a row of
		// that kind. A member with several IDs of one kind gives one row per distinct ID.
		String sql = makeSimpleSql(" DISTINCT d." + COLUMN_KANJI_NAME + ", d."
				+ COLUMN_EIJI_NAME + ", s.sns_id", 
				" member_data d "
						+ " LEFT OUTER JOIN member_sns s "
						+ " ON d.kanji_name = s.kanji_name ",
				queryWhere.toString());

		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(snsKind) });

		List<SnsDataDto> rtnList = new ArrayList<SnsDataDto>();
		if (cursor.moveToFirst()) {
			do {				
				SnsDataDto snsDataDto = new SnsDataDto();
				String kanjiName = cursor.getString(0);
				String eijiName = cursor.getString(1);
				String snsId = cursor.getString(2);
				snsDataDto.setKanjiName(kanjiName);
				snsDataDto.setEijiName(eijiName);
				// The ID goes into the setter that matches snsKind. A kind outside these five
				// Const values leaves every ID unset, though the names are still filled.
				if (snsKind.equals(Const.SNS_KIND_BLOG)) {
					snsDataDto.setBlogId(snsId);
				} else if (snsKind.equals(Const.SNS_KIND_GOOGLE)) {
					snsDataDto.setGoogleId(snsId);
				} else if (snsKind.equals(Const.SNS_KIND_TWITTER)) {
					snsDataDto.setTwitterId(snsId);
				} else if (snsKind.equals(Const.SNS_KIND_INSTAGRAM)) {
					snsDataDto.setInstagramId(snsId);
				} else if (snsKind.equals(Const.SNS_KIND_755)) {
					snsDataDto.setNanagogo(snsId);
				}
				rtnList.add(snsDataDto);
			} while (cursor.moveToNext());
			
		}
		cursor.close();
		return rtnList;
	}

	/**
	 * 指定された英字名のメンバーの永続化データを取得する。
	 * @param eijiName 英字名
	 * @return 永続化データ
	 */
	public MemberAllDataDto getAllDataFromEijiName(String eijiName) {
		
		// Created before the query, so an unknown eiji_name yields an object with null fields
		// rather than null. When several rows match, each one overwrites the last and the final
		// row wins.
		MemberAllDataDto dto = new MemberAllDataDto();

		StringBuilder queryWhere = new StringBuilder();
		
		queryWhere.append(" d." + COLUMN_EIJI_NAME + " = ? ");

		// Uses the same column list and subqueries as getAllDataFromTeam, filtered by exact
		// eiji_name with no ORDER BY, so SQLite decides which matching row comes last.
		String sql = makeSimpleSql(" DISTINCT d." + COLUMN_KANJI_NAME + ", d."
				+ COLUMN_HIRAGANA_NAME + ", d." + COLUMN_EIJI_NAME + ", d."
				+ COLUMN_TEAM + ", d." + COLUMN_BLOG_URL + ", d."
				+ COLUMN_BLOG_TITLE 
				+ ", " + " (select distinct sns_id from member_sns s2 where s2.kanji_name = d.kanji_name and s2.kind = 'ブログ') as blog_id "
				+ ", " + " (select distinct sns_id from member_sns s2 where s2.kanji_name = d.kanji_name and s2.kind = 'Instagram') as instagram_id "
				+ ", " + " (select distinct sns_id from member_sns s2 where s2.kanji_name = d.kanji_name and s2.kind = 'Twitter') as twitter_id "
				+ ", " + " (select distinct sns_id from member_sns s2 where s2.kanji_name = d.kanji_name and s2.kind = 'Google+') as google_id "
				+ ", " + " (select distinct sns_id from member_sns s2 where s2.kanji_name = d.kanji_name and s2.kind = '755') as nanagogo_id", 
				" member_data d "
						+ " LEFT OUTER JOIN member_sns s "
						+ " ON d.kanji_name = s.kanji_name ", queryWhere.toString());

		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(eijiName) });
		if (cursor.moveToFirst()) {
			do {
				dto.setKanji_name(cursor.getString(0));
				dto.setHiragana_name(cursor.getString(1));
				dto.setEiji_name(cursor.getString(2));
				dto.setTeam(cursor.getString(3));
				dto.setBlog_url(cursor.getString(4));
				dto.setBlog_title(cursor.getString(5));
				dto.setBlog_id(cursor.getString(6));
				dto.setInstagram_id(cursor.getString(7));
				dto.setTwitter_id(cursor.getString(8));
				dto.setGoogle_id(cursor.getString(9));
				dto.setNanagogo_id(cursor.getString(10));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return dto;
	}

	/**
	 * MemberDataDtoを、データベースに保存する。
	 * @param dto 個人情報モデル
	 * @return 永続化結果
	 */
	public long insert(MemberDataDto dto) {
		// Writes all seven columns, member_id included. SQLiteDatabase.insert returns the new row
		// ID, or -1 if the insert fails.
		ContentValues values = new ContentValues();
		values.put(COLUMN_MEMBER_ID, dto.getMember_id());
		values.put(COLUMN_KANJI_NAME, dto.getKanji_name());
		values.put(COLUMN_HIRAGANA_NAME, dto.getHiragana_name());
		values.put(COLUMN_EIJI_NAME, dto.getEiji_name());
		values.put(COLUMN_TEAM, dto.getTeam());
		values.put(COLUMN_BLOG_URL, dto.getBlog_url());
		values.put(COLUMN_BLOG_TITLE, dto.getBlog_title());
		return db.insert(TABLE_NAME, null, values);
	}

	/**
	 * Returns the largest year among teams starting with '卒業生'. substr(team,4,4) takes characters
	 * 4 to 7, so '卒業生2015' yields '2015'. The aggregate always returns exactly one row.
	 */
	public int getOGLastYear() {
		String sql = makeSimpleSql(" DISTINCT MAX(substr(team,4,4)) AS max_year ", " member_data ", " team like '卒業生%' ");
		Cursor cursor = db.rawQuery(sql, null);
		String strYear = "";
		if (cursor.moveToFirst()) {
			do {
				strYear = cursor.getString(0);
			} while (cursor.moveToNext());
		}
		// With no matching rows MAX gives NULL, getString returns null and Integer.valueOf throws
		// NumberFormatException, so the fallback year is used. Non-numeric text takes the same
		// path.
		int year = 0;
		try {
			year = Integer.valueOf(strYear);
		} catch (NumberFormatException e) {
			// 年度が取得できない場合は半年前の年を使う
			year = getOldHalfYear();
		}
		cursor.close();
		return year;
	}
	
	/**
	 * Returns the calendar year of the moment six months before now. A current month from January
	 * to June gives the previous year; July to December gives the current year.
	 */
	private int getOldHalfYear() {
		Calendar calendar = Calendar.getInstance();
		final Date date = new Date();
		calendar.setTime(date);
		// 6ヶ月前を取得
		calendar.add(Calendar.MONTH, -6);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		String nowDate = sdf.format(calendar.getTime());
		return Integer.valueOf(nowDate);
	}

	/**
	 * COUNT always yields one row, so the result is the number of rows whose team is exactly
	 * '研究生', or 0 when there are none.
	 */
	public int countKenkyusei() {
		String sql = makeSimpleSql(" COUNT(member_id) AS count ", " member_data ", " team = '研究生' ");
		Cursor cursor = db.rawQuery(sql, null);
		int retCount = 0;
		if (cursor.moveToFirst()) {
			do {
				retCount =  Integer.valueOf(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return retCount;
	}

	/**
	 * Returns the sns_id of the given kind for the member with this eiji_name, or an empty string
	 * when nothing matches. With several matches, the last row read wins.
	 */
	public String getSnsIdByEName(String eiji_name, String kind) {
        String sql = makeSimpleSql(" s.sns_id ",
                " member_data d "
                        + " LEFT OUTER JOIN member_sns s "
                        + " ON d.kanji_name = s.kanji_name ",
                " d.eiji_name = ? AND s.kind = ? ");
        Cursor cursor = db.rawQuery(sql,
                new String[] { String.valueOf(eiji_name), String.valueOf(kind) });
        String retStr = "";
        if (cursor.moveToFirst()) {
            do {
                retStr = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return retStr;
	}

	/**
	 * Does the same lookup keyed on kanji_name. The join still runs through member_data, so an ID
	 * whose kanji_name is absent from member_data is not found.
	 */
	public String getSnsIdByKName(String kanji_name, String kind) {
        String sql = makeSimpleSql(" s.sns_id ",
                " member_data d "
                        + " LEFT OUTER JOIN member_sns s "
                        + " ON d.kanji_name = s.kanji_name ",
                " d.kanji_name = ? AND s.kind = ? ");
        Cursor cursor = db.rawQuery(sql,
                new String[] { String.valueOf(kanji_name), String.valueOf(kind) });
        String retStr = "";
        if (cursor.moveToFirst()) {
            do {
                retStr = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return retStr;
    }

    /**
     * Returns kanji_name, eiji_name and blog_title of every member, unfiltered; the other DTO
     * fields stay null.
     */
    public List<MemberAllDataDto> getBlogTitleForAll() {
        String sql = makeSimpleSql(" kanji_name, eiji_name, blog_title ",
                " member_data d ");
        Cursor cursor = db.rawQuery(sql, null);
        
        List<MemberAllDataDto> rtnList = new ArrayList<MemberAllDataDto>();
        if (cursor.moveToFirst()) {
            do {
                MemberAllDataDto blogDataDto = new MemberAllDataDto();
                blogDataDto.setKanji_name(cursor.getString(0));
                blogDataDto.setEiji_name(cursor.getString(1));
                blogDataDto.setBlog_title(cursor.getString(2));
                rtnList.add(blogDataDto);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return rtnList;
    }

    /**
     * Returns the kanji_name for an exact eiji_name: the last match if there are several, or an
     * empty string if there are none.
     */
    public String getKanjiNameByEijiName(String eiji_name) {
        String sql = makeSimpleSql(" kanji_name ",
                " member_data ",
                " eiji_name = ? ");
        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(eiji_name) });
        String retStr = "";
        if (cursor.moveToFirst()) {
            do {
                retStr = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return retStr;
    }

	/**
	 * This overload emits no WHERE and serves unfiltered selects such as getBlogTitleForAll.
	 */
	private String makeSimpleSql(String cols, String tables) {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT ").append(cols).append(" FROM ").append(tables);
		return sql.toString();
	}

	/**
	 * Always appends WHERE, so wheres must be a non-empty condition or the SQL is invalid. Values
	 * reach the query only through the caller's placeholders or inlined literals.
	 */
	private String makeSimpleSql(String cols, String tables, String wheres) {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT ").append(cols).append(" FROM ").append(tables)
				.append(" WHERE ").append(wheres);
		return sql.toString();
	}

	/**
	 * Works like the WHERE form of makeSimpleSql and adds an ORDER BY clause, which must also be
	 * non-empty.
	 */
	private String makeSqlWithOrder(String cols, String tables, String wheres,
			String orders) {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT ").append(cols).append(" FROM ").append(tables)
				.append(" WHERE ").append(wheres).append(" ORDER BY ")
				.append(orders);
		return sql.toString();
	}

	/**
	 * データベース上のテーブル全件削除。
	 */
	public int deleteAll() {
		// Removes every member_data row; member_sns rows are left as they are.
		return db.delete(TABLE_NAME, null, null);
	}

}
