/*
 * Reads rows of the SQLite "zi" table into CharRecord objects, looking them up by character, code
 * point, id, radical, stroke count or pinyin. Each query method first ORs the flags it needs into
 * the caller's column bitmask. buildColumns then turns that bitmask into a projection, the method
 * runs db.query with its own selection and ordering, and readFullRow copies only the projected
 * columns into a new record, turning null strings into "". Any exception is sent to Analytics and
 * swallowed, so callers get an empty list or a blank record. Every cursor is closed in a finally
 * block.
 */
package com.kk.dict.chardb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.kk.dict.dispatch.BlobDecoder;
import com.kk.dict.common.DictModels.HitRef;
import com.kk.dict.stat.Analytics;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Stateless holder of package-private static queries; every method takes the open database as a
 * parameter and keeps nothing between calls.
 */
public class CharQuery {
    /**
     * Each flag is a distinct bit that selects one column of the table, and callers combine flags
     * with | to form the cols bitmask passed to every query.
     */
    public static final long FLAG_ID = 0x1;
    public static final long FLAG_ZI = 0x2;
    public static final long FLAG_FZI = 0x4;
    public static final long FLAG_PY = 0x8;
    public static final long FLAG_ZIPIN = 0x10;
    public static final long FLAG_PINYIN = 0x20;
    public static final long FLAG_WUBI = 0x40;
    public static final long FLAG_CANGJIE = 0x80;
    public static final long FLAG_ZHENGMA = 0x100;
    public static final long FLAG_SIJIAO = 0x200;
    public static final long FLAG_BUSHOU = 0x400;
    public static final long FLAG_JIEGOU = 0x800;
    public static final long FLAG_ZONGBIHUA = 0x1000;
    public static final long FLAG_BUWAIBIHUA = 0x2000;
    public static final long FLAG_BISHUN = 0x4000;
    public static final long FLAG_CHAIZI_BISHUN = 0x8000;
    public static final long FLAG_SHUOWEN = 0x10000;
    /**
     * 0xFFFFFFFF is an int literal equal to -1, so widening it to long sets all 64 bits and every
     * flag test in buildColumns succeeds.
     */
    public static final long FLAG_ALL = 0xFFFFFFFF;

    private static final String TABLE_NAME = "zi";
    private static final String COL_ID = "_id";
    private static final String COL_ZI = "zi";
    private static final String COL_FZI = "fzi";
    private static final String COL_PY = "py";
    /**
     * Used both as the main sort key and as the column compared against minFrequency in the
     * filtered queries.
     */
    private static final String COL_ZIPIN_SORT = "zipin";
    private static final String COL_PINYIN = "pinyin";
    private static final String COL_WUBI = "wubi";
    private static final String COL_CANGJIE = "cangjie";
    private static final String COL_ZHENGMA = "zhengma";
    private static final String COL_SIJIAO = "sijiao";
    private static final String COL_BUSHOU = "bushou";
    private static final String COL_JIEGOU = "jiegou";
    private static final String COL_ZONGBIHUA = "zongbihua";
    private static final String COL_BUWAIBIHUA = "buwaibihua";
    private static final String COL_BISHUN_NO = "bishunbianhao";
    private static final String COL_CHAIZI_BISHUN = "chaizibishun";
    private static final String COL_SHUOWEN = "shuowen";
    
    /**
     * Matches rows whose zi equals any of the given strings. For ["a","b"] the selection is zi='a'
     * OR zi='b'. A null or empty list returns an empty list without touching the database, and
     * repeated inputs do not repeat rows, because each row satisfies the OR at most once.
     */
    static List<CharRecord> queryByChars(SQLiteDatabase db, List<String> chars, long cols) {
    	List<CharRecord> result = new ArrayList<CharRecord>(0);
    	// zi is always projected here, so each result carries the character it matched, whatever
    	// the caller asked for.
    	cols |= FLAG_ZI;
    	
    	if (chars == null || chars.size() <= 0) {
    		return result;
    	}
    	
    	List<String> columns = buildColumns(cols);
    	
    	StringBuffer sb = new StringBuffer();

        int len = chars.size();
        for (int i = 0; i < len; i++) {
            String ch = chars.get(i);
            // quotes are doubled so the value stays inside the SQL literal
            sb.append(COL_ZI).append("='").append(String.valueOf(ch).replace("'", "''")).append("'");
            if (i < len - 1) {
                sb.append(" OR ");
            }
        }
        
        Cursor cursor = null;
        try {
        	// Higher zipin comes first, and ties are broken by fewer total strokes.
        	cursor = db.query(TABLE_NAME, 
        			columns.toArray(new String[]{}), 
        			sb.toString(),
        			null, null, null, 
        			COL_ZIPIN_SORT + " DESC, " + COL_ZONGBIHUA + " ASC");
        	
        	// With no matching rows the zero-capacity list from the start is returned unchanged.
        	if (cursor != null && cursor.getCount() > 0) {
        		cursor.moveToFirst();
        		result = new ArrayList<CharRecord>(cursor.getCount());
            	do {
                    result.add(readFullRow(columns, cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        	// Frame 0 of a freshly created Throwable is this method, so the report names this file
        	// and the line of this statement, not where the query failed.
        	StackTraceElement ste = new Throwable().getStackTrace()[0];
        	Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return result;
    }
    
    /**
     * Looks up one row per UTF-16 unit of text, using the unit's numeric value as _id. For "ab"
     * the selection is _id='97' OR _id='98'. A character outside the Basic Multilingual Plane is
     * two units, so it produces two separate _id clauses.
     */
    static List<CharRecord> queryByText(SQLiteDatabase db, String text, long cols) {
    	List<CharRecord> result = new ArrayList<CharRecord>(0);
    	if (TextUtils.isEmpty(text)) {
    		return result;
    	}
    	
    	char[] textArray = text.toCharArray();
    	// Texts of 1000 or more units return an empty list, which keeps the OR chain at no more
    	// than 999 clauses.
    	if (textArray.length <= 0 || textArray.length >= 1000) {
    		return result;
    	}
    	
    	cols |= FLAG_ZI;
    	
    	List<String> columns = buildColumns(cols);
 
    	StringBuffer sb = new StringBuffer();

    	int len = textArray.length;
    	char textChar = 0;
    	for (int i = 0; i < len; i++) {
    		textChar = textArray[i];
    		// the _id of a character is its code point
    		sb.append(COL_ID).append("='").append((int) textChar).append("'");
    		if (i < len - 1) {
    			sb.append(" OR ");
    		}
        }
        
        Cursor cursor = null;
        try {
        	// This ordering is the reverse of queryByChars: fewest strokes first, then higher
        	// zipin.
        	cursor = db.query(TABLE_NAME, 
        			columns.toArray(new String[]{}), 
            		sb.toString(),
            		null, null, null,
                    COL_ZONGBIHUA + " ASC, " + COL_ZIPIN_SORT + " DESC");
        	
        	if (cursor != null && cursor.getCount() > 0) {
        		cursor.moveToFirst();
        		result = new ArrayList<CharRecord>(cursor.getCount());
            	do {
                    result.add(readFullRow(columns, cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        	StackTraceElement ste = new Throwable().getStackTrace()[0];
        	Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
    	return result;
    }
    
    /**
     * Returns the first row whose zi equals ch, passed as a bound argument. If there is no row, or
     * the query fails, the result is a new CharRecord with default fields: 0 for ints and null for
     * strings.
     */
    static CharRecord getByChar(SQLiteDatabase db, String ch, long cols) {
    	cols |= FLAG_ZI;
    	
    	List<String> columns = buildColumns(cols);
    	String selection = COL_ZI + "=?";
    	
    	CharRecord result = new CharRecord();
    	
    	Cursor cursor = null;
        try {
        	// With no ORDER BY, the row read is whichever one SQLite returns first when several
        	// match.
        	cursor = db.query(TABLE_NAME, 
        			columns.toArray(new String[]{}), 
                    selection,
                    new String[]{String.valueOf(ch)}, null, null, null);
        	
        	if (cursor != null && cursor.getCount() > 0) {
        		cursor.moveToFirst();
                result = readFullRow(columns, cursor);
            }
        } catch (Exception e) {
        	StackTraceElement ste = new Throwable().getStackTrace()[0];
        	Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    	
    	return result;
    }
    
    /**
     * Forces _id rather than zi into the projection. A missing id and a failed query both return a
     * record whose fields are still at their defaults.
     */
    static CharRecord getById(SQLiteDatabase db, int id, long cols) {
    	cols |= FLAG_ID;
    	
    	List<String> columns = buildColumns(cols);
 
        // id is an int, so concatenating it yields a plain numeric comparison such as _id=20013.
        String selection = COL_ID + "=" + id;
        
        CharRecord rd = new CharRecord();
        Cursor cursor = null;
        
        try {
        	cursor = db.query(TABLE_NAME, 
        			columns.toArray(new String[]{}), 
                    selection,
                    null, null, null, null);
        	
        	if (cursor != null && cursor.getCount() > 0) {
        		cursor.moveToFirst();
                rd = readFullRow(columns, cursor);
            }
        } catch (Exception e) {
        	StackTraceElement ste = new Throwable().getStackTrace()[0];
        	Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
			
		return rd;
    }
    
    /**
     * Same as getById, but the row also needs zipin of at least minFrequency. With minFrequency 3,
     * a row with zipin 2 is skipped and a blank record comes back.
     */
    static CharRecord getByIdMinFrequency(SQLiteDatabase db, int id, long cols, int minFrequency) {
    	cols |= FLAG_ID;
    	
    	List<String> columns = buildColumns(cols);
 
        String selection = COL_ID + "=" + id + " AND " + COL_ZIPIN_SORT + " >= " + minFrequency;
        
        CharRecord rd = new CharRecord();
        Cursor cursor = null;
        
        try {
        	cursor = db.query(TABLE_NAME, 
        			columns.toArray(new String[]{}), 
                    selection,
                    null, null, null, null);
        	
        	if (cursor != null && cursor.getCount() > 0) {
        		cursor.moveToFirst();
                rd = readFullRow(columns, cursor);
            }
        } catch (Exception e) {
        	StackTraceElement ste = new Throwable().getStackTrace()[0];
        	Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
			
		return rd;
    }
    
    /**
     * Only the id field of each HitRef is used. There is no ORDER BY, so results come back in
     * database order rather than the order of ids, and a repeated id still yields one row.
     */
    static List<CharRecord> queryByIds(SQLiteDatabase db, List<HitRef> ids, long cols) {
    	List<CharRecord> result = new ArrayList<CharRecord>(0);
    	if (ids == null || ids.size() == 0) {
    		return result;
    	}
    	
    	cols |= FLAG_ZI;
    	
    	List<String> columns = buildColumns(cols);
 
        StringBuffer sb = new StringBuffer();
        int len = ids.size();
        for (int i = 0; i < len; i++) {
            int id = ids.get(i).id;
            sb.append(COL_ID).append("='").append(id).append("'");
            if (i < len - 1) {
                sb.append(" OR ");
            }
        }
        
        Cursor cursor = null;
        try {
        	cursor = db.query(TABLE_NAME, 
        			columns.toArray(new String[]{}), 
                    sb.toString(),
                    null, null, null, null);
        	
        	if (cursor != null && cursor.getCount() > 0) {
        		cursor.moveToFirst();
        		result = new ArrayList<CharRecord>(cursor.getCount());
            	do {
                    result.add(readFullRow(columns, cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        	StackTraceElement ste = new Throwable().getStackTrace()[0];
        	Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return result;
    }
    
    /**
     * @param db SQLite database
     * @param radical radical string
     * @param minFrequency minimum frequency (no less than)
     * @param cols columns combination
     * @return matching character records
     */
    static List<CharRecord> queryByRadical(SQLiteDatabase db, String radical, int minFrequency, long cols) {
        // bushou is always projected, so every record carries the radical it was matched on.
        cols |= FLAG_BUSHOU;
        
        List<String> columns = buildColumns(cols);
        
        List<CharRecord> result = new ArrayList<CharRecord>(0);
        
        // The radical is a bound argument, while minFrequency is an int appended directly into the
        // text.
        String selection = COL_BUSHOU + "=? AND " + 
        		COL_ZIPIN_SORT + " >= " + minFrequency;
        
        Cursor cursor = null;
        try {
        	// Sorted by strokes outside the radical, then by higher zipin, then by fewer total
        	// strokes.
        	cursor = db.query(TABLE_NAME, 
        			columns.toArray(new String[]{}), 
	                selection,
	                new String[]{String.valueOf(radical)}, null, null,
	                COL_BUWAIBIHUA + " ASC, " + 
                    COL_ZIPIN_SORT + " DESC, " + 
	                COL_ZONGBIHUA + " ASC");
        	
        	if (cursor != null && cursor.getCount() > 0) {
        		cursor.moveToFirst();
        		result = new ArrayList<CharRecord>(cursor.getCount());
            	do {
                    result.add(readFullRow(columns, cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        	StackTraceElement ste = new Throwable().getStackTrace()[0];
        	Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return result;
    }
    
    /**
     * Returns characters with exactly this total stroke count and zipin at least minFrequency. A
     * negative stroke count returns an empty list without querying.
     */
    static List<CharRecord> queryByStrokes(SQLiteDatabase db, int strokes, 
    		int minFrequency, long cols) {
    	List<CharRecord> result = new ArrayList<CharRecord>(0);
    	if (strokes < 0) {
    		return result;
    	}
    	
    	cols |= FLAG_ZI;
    	
    	List<String> columns = buildColumns(cols);
    	
    	StringBuffer sb = new StringBuffer();
    	sb.append(COL_ZONGBIHUA).append("=").append(strokes);
    	sb.append(" AND ").append(COL_ZIPIN_SORT).append(" >= ").append(minFrequency);

        Cursor cursor = null;
        try {
        	// Grouped by radical text in ascending order, with higher zipin first inside each
        	// radical.
        	cursor = db.query(TABLE_NAME, 
        			columns.toArray(new String[]{}), 
        			sb.toString(),
                    null, null, null,
                    COL_BUSHOU + " ASC, " + 
                    COL_ZIPIN_SORT + " DESC");
        	
        	if (cursor != null && cursor.getCount() > 0) {
        		cursor.moveToFirst();
        		result = new ArrayList<CharRecord>(cursor.getCount());
            	do {
                    result.add(readFullRow(columns, cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        	StackTraceElement ste = new Throwable().getStackTrace()[0];
        	Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return result;
    }
    
    /**
     * Like queryByStrokes, but zongbihua only has to be at least minStrokes. For example,
     * minStrokes 0 with minFrequency 0 returns every row whose zongbihua and zipin are
     * non-negative.
     */
    static List<CharRecord> queryByMinStrokes(SQLiteDatabase db, int minStrokes, 
    		int minFrequency, long cols) {
    	List<CharRecord> result = new ArrayList<CharRecord>(0);
    	if (minStrokes < 0) {
    		return result;
    	}
    	
    	cols |= FLAG_ZI;
    	
    	List<String> columns = buildColumns(cols);
    	
    	StringBuffer sb = new StringBuffer();
    	sb.append(COL_ZONGBIHUA).append(" >= ").append(minStrokes);
    	sb.append(" AND ").append(COL_ZIPIN_SORT).append(" >= ").append(minFrequency);

        Cursor cursor = null;
        try {
        	cursor = db.query(TABLE_NAME, 
        			columns.toArray(new String[]{}), 
        			sb.toString(),
                    null, null, null,
                    COL_BUSHOU + " ASC, " + 
                    COL_ZIPIN_SORT + " DESC");
        	
        	if (cursor != null && cursor.getCount() > 0) {
        		cursor.moveToFirst();
        		result = new ArrayList<CharRecord>(cursor.getCount());
            	do {
                    result.add(readFullRow(columns, cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        	StackTraceElement ste = new Throwable().getStackTrace()[0];
        	Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return result;
    }
    
    /**
     * Matches rows whose py column contains the given pinyin between two '#' marks. For "ma", the
     * pattern %#ma#% matches a py value containing #ma# but not one containing only #mao#. The
     * pinyin must be bounded by '#' on both sides in the stored value.
     */
    static List<CharRecord> queryByPinyin(SQLiteDatabase db, String pinyin, 
    		int minFrequency, long cols) {
    	// py is always projected, so each result shows the readings that matched.
    	cols |= FLAG_PY;
    	
    	List<String> columns = buildColumns(cols);
    	
		String selection = COL_PY + " LIKE ? AND " + 
				COL_ZIPIN_SORT + " >= " + minFrequency;
		
		List<CharRecord> result = new ArrayList<CharRecord>(0);
		Cursor cursor = null;
		
		try {
			// SQLite LIKE ignores ASCII case by default, so "MA" and "ma" select the same rows.
			cursor = db.query(TABLE_NAME, 
					columns.toArray(new String[]{}), 
					selection,
                    new String[]{"%#" + pinyin + "#%"}, null, null, 
                    COL_ZIPIN_SORT + " DESC, " + COL_ZONGBIHUA + " ASC");
			
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				result = new ArrayList<CharRecord>(cursor.getCount());
				do {
					result.add(readFullRow(columns, cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			StackTraceElement ste = new Throwable().getStackTrace()[0];
    		Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
    	return result;
    }
    
    /**
     * Finds up to count other characters that share a reading. It searches the pinyin column with
     * the same '#'-bounded pattern and excludes the row whose _id equals id. Unlike queryByPinyin,
     * it applies no frequency threshold.
     */
    static List<CharRecord> queryRelatedByPinyin(SQLiteDatabase db, int id, String pinyin, int count, long cols) {
    	cols |= FLAG_ID;
    	
    	List<String> columns = buildColumns(cols);
 
        List<CharRecord> rds = new ArrayList<CharRecord>(0);
        String selection = COL_PINYIN + " like ? " + 
        		"and " + COL_ID + " <> " + id;
        // The SQLite LIMIT text "0, count" means offset 0 and at most count rows. With count 5 the
        // result has 0 to 5 records, and count 0 yields none.
        String limitString = "0, " + count;
        Cursor cursor = null;

        try {
        	cursor = db.query(TABLE_NAME, 
        			columns.toArray(new String[]{}), 
                    selection,
                    new String[]{"%#" + pinyin + "#%"}, null, null, COL_ZIPIN_SORT + " DESC, " + COL_ZONGBIHUA + " ASC", 
                    limitString);
        	
        	if (cursor != null && cursor.getCount() > 0) {
        		cursor.moveToFirst();
        		rds = new ArrayList<CharRecord>(cursor.getCount());
            	do {
                    rds.add(readFullRow(columns, cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        	StackTraceElement ste = new Throwable().getStackTrace()[0];
        	Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return rds;
    }
    
    /**
     * Build proper columns based on the bit flags.
     *
     * @param cols columns combination
     * @return column names
     */
    private static List<String> buildColumns(long cols) {
    	// The column order follows the order of the tests below, not the bit order: shuowen is
    	// added before chaizibishun. Bits with no flag are ignored. For example, cols 0xA (FLAG_ZI
    	// | FLAG_PY) gives [zi, py].
    	List<String> columns = new LinkedList<String>();
    	
        if ((cols & FLAG_ID) != 0) {
            columns.add(COL_ID);
        }
        if ((cols & FLAG_ZI) != 0) {
            columns.add(COL_ZI);
        }
        if ((cols & FLAG_FZI) != 0) {
            columns.add(COL_FZI);
        }
        if ((cols & FLAG_PY) != 0) {
            columns.add(COL_PY);
        }
        if ((cols & FLAG_ZIPIN) != 0) {
            columns.add(COL_ZIPIN_SORT);
        }
        if ((cols & FLAG_PINYIN) != 0) {
            columns.add(COL_PINYIN);
        }
        if ((cols & FLAG_WUBI) != 0) {
            columns.add(COL_WUBI);
        }
        if ((cols & FLAG_CANGJIE) != 0) {
            columns.add(COL_CANGJIE);
        }
        if ((cols & FLAG_ZHENGMA) != 0) {
            columns.add(COL_ZHENGMA);
        }
        if ((cols & FLAG_SIJIAO) != 0) {
            columns.add(COL_SIJIAO);
        }
        if ((cols & FLAG_BUSHOU) != 0) {
            columns.add(COL_BUSHOU);
        }
        if ((cols & FLAG_JIEGOU) != 0) {
        	columns.add(COL_JIEGOU);
        }
        if ((cols & FLAG_ZONGBIHUA) != 0) {
        	columns.add(COL_ZONGBIHUA);
        }
        if ((cols & FLAG_BUWAIBIHUA) != 0) {
        	columns.add(COL_BUWAIBIHUA);
        }
        if ((cols & FLAG_BISHUN) != 0) {
        	columns.add(COL_BISHUN_NO);
        }
        if ((cols & FLAG_SHUOWEN) != 0) {
        	columns.add(COL_SHUOWEN);
        }
        if ((cols & FLAG_CHAIZI_BISHUN) != 0) {
        	columns.add(COL_CHAIZI_BISHUN);
        }
        
        return columns;
    }
    
    /**
     * Read the current database row of the cursor into a record.
     *
     * @param columns columns combination
     * @param cursor cursor for a row
     * @return the record
     */
    private static CharRecord readFullRow(List<String> columns, Cursor cursor) {
        // Each value is fetched with getColumnIndex by name, so it does not matter where a column
        // sits in the projection. Fields for columns that were not projected keep their defaults.
        CharRecord rd = new CharRecord();
        
        // _id
        if (columns.contains(COL_ID)) {
        	rd.id = cursor.getInt(cursor.getColumnIndex(COL_ID));
        }
        // zi
        if (columns.contains(COL_ZI)) {
        	rd.zi = cursor.getString(cursor.getColumnIndex(COL_ZI));
        	rd.zi = rd.zi == null ? "" : rd.zi;
        }
        // fzi
        if (columns.contains(COL_FZI)) {
        	rd.fzi = cursor.getString(cursor.getColumnIndex(COL_FZI));
        	
        	// Stored fzi values are read as wrapped in one delimiter character at each end, which
        	// is stripped. "#x#" becomes "x", and null, empty or values of one or two characters
        	// become "".
        	if (!TextUtils.isEmpty(rd.fzi) && rd.fzi.length() > 2) {
        		rd.fzi = rd.fzi.substring(1, rd.fzi.length() - 1);
        	} else {
        		rd.fzi = "";
        	}
        }
        // py
        if (columns.contains(COL_PY)) {
        	rd.py = cursor.getString(cursor.getColumnIndex(COL_PY));
        	
        	// The same stripping as fzi applies, so a py value like "#ma#mo#" comes back as
        	// "ma#mo", keeping the inner delimiters.
        	if (!TextUtils.isEmpty(rd.py) && rd.py.length() > 2) {
        		rd.py = rd.py.substring(1, rd.py.length() - 1);
        	} else {
        		rd.py = "";
        	}
        }
        // zipin
        if (columns.contains(COL_ZIPIN_SORT)) {
        	rd.zipin = cursor.getInt(cursor.getColumnIndex(COL_ZIPIN_SORT));
        }
        // pinyin
        if (columns.contains(COL_PINYIN)) {
        	rd.pinyin = cursor.getString(cursor.getColumnIndex(COL_PINYIN));
        	
        	// The same first-and-last-character stripping applies to pinyin, and short or null
        	// values become "".
        	if (!TextUtils.isEmpty(rd.pinyin) && rd.pinyin.length() > 2) {
        		rd.pinyin = rd.pinyin.substring(1, rd.pinyin.length() - 1);
        	} else {
        		rd.pinyin = "";
        	}
        }
        // shuowen
        if (columns.contains(COL_SHUOWEN)) {
        	byte[] buffer = cursor.getBlob(cursor.getColumnIndex(COL_SHUOWEN));
			// A null blob leaves shuowen at null until the check just below.
			if (buffer != null) {
				// only whole 16-byte blocks are decoded
				int blocks = buffer.length / 16;
				int usable = blocks * 16;
				if (usable >= 16) {
					rd.shuowen = BlobDecoder.decode(buffer, usable);
				}
			}
			// When shuowen was projected, the record always ends with a non-null value, even if
			// the blob was missing, too short or decoded to null.
			if (rd.shuowen == null) {
				rd.shuowen = "";
			}
		}
        // wubi
        if (columns.contains(COL_WUBI)) {
        	rd.wubi = cursor.getString(cursor.getColumnIndex(COL_WUBI));
        	rd.wubi = rd.wubi == null ? "" : rd.wubi;
        }
         // cangjie
        if (columns.contains(COL_CANGJIE)) {
        	rd.cangjie = cursor.getString(cursor.getColumnIndex(COL_CANGJIE));
        	rd.cangjie = rd.cangjie == null ? "" : rd.cangjie;
        }
        // zhengma
        if (columns.contains(COL_ZHENGMA)) {
        	rd.zhengma = cursor.getString(cursor.getColumnIndex(COL_ZHENGMA));
        	rd.zhengma = rd.zhengma == null ? "" : rd.zhengma;
        }
        // sijiao
        if (columns.contains(COL_SIJIAO)) {
        	rd.sijiao = cursor.getString(cursor.getColumnIndex(COL_SIJIAO));
        	rd.sijiao = rd.sijiao == null ? "" : rd.sijiao;
        }
        // bushou
        if (columns.contains(COL_BUSHOU)) {
        	rd.bushou = cursor.getString(cursor.getColumnIndex(COL_BUSHOU));
        	rd.bushou = rd.bushou == null ? "" : rd.bushou;
        }
        // jiegou
        if (columns.contains(COL_JIEGOU)) {
        	// The int columns are read directly, with no null handling like the string fields get.
        	rd.jiegou = cursor.getInt(cursor.getColumnIndex(COL_JIEGOU));
        }
        // zongbihua
        if (columns.contains(COL_ZONGBIHUA)) {
        	rd.zongbihua = cursor.getInt(cursor.getColumnIndex(COL_ZONGBIHUA));
        }
        // buwaibihua
        if (columns.contains(COL_BUWAIBIHUA)) {
        	rd.buwaibihua = cursor.getInt(cursor.getColumnIndex(COL_BUWAIBIHUA));
        }
        // bishunbianhao
        if (columns.contains(COL_BISHUN_NO)) {
        	rd.bishunbianhao = cursor.getInt(cursor.getColumnIndex(COL_BISHUN_NO));
        }
        // chaizibishun
        if (columns.contains(COL_CHAIZI_BISHUN)) {
        	rd.chaizibishun = cursor.getString(cursor.getColumnIndex(COL_CHAIZI_BISHUN));
        	rd.chaizibishun = rd.chaizibishun == null ? "" : rd.chaizibishun;
        }
        
        return rd;
    }
 
    /**
     * Read id, zi and the decoded blob columns of the current row.
     */
    private static CharRecord readBasicRow(List<String> columns, Cursor cursor) {
        // Unlike readFullRow, only _id, zi, shuowen and pinyin are considered here. Every other
        // field stays at its default even if its column is in the projection.
        CharRecord rd = new CharRecord();
        
        // _id
        if (columns.contains(COL_ID)) {
        	rd.id = cursor.getInt(cursor.getColumnIndex(COL_ID));
        }
        // zi
        if (columns.contains(COL_ZI)) {
        	rd.zi = cursor.getString(cursor.getColumnIndex(COL_ZI));
        	rd.zi = rd.zi == null ? "" : rd.zi;
        }
        
        // shuowen
        if (columns.contains(COL_SHUOWEN)) {
        	// The same whole-16-byte-block rule as in readFullRow applies to this blob.
        	byte[] buffer = cursor.getBlob(cursor.getColumnIndex(COL_SHUOWEN));
			if (buffer != null) {
				int blocks = buffer.length / 16;
				int usable = blocks * 16;
				if (usable >= 16) {
					rd.shuowen = BlobDecoder.decode(buffer, usable);
				}
			}
			if (rd.shuowen == null) {
				rd.shuowen = "";
			}
		}
        
        // pinyin
        if (columns.contains(COL_PINYIN)) {
        	byte[] buffer = cursor.getBlob(cursor.getColumnIndex(COL_PINYIN));
			if (buffer != null) {
				int blocks = buffer.length / 16;
				int usable = blocks * 16;
				if (usable >= 16) {
					rd.shuowen = BlobDecoder.decode(buffer, usable);
				}
			}
			if (rd.shuowen == null) {
				rd.shuowen = "";
			}
        }
        
        return rd;
    }
    
    /**
     * A plain mutable holder with one public field per table column. The trailing index on each
     * field is the bit position of its flag: FLAG_BISHUN is 0x4000, or 1 << 14, and matches
     * bishunbianhao at index 14.
     */
    public static class CharRecord {
		public int id;  // 0:_id
		public String zi;  // 1:zi
		public String fzi;  // 2:fzi
		public String py;  // 3:py
		public int zipin;  // 4:zipin
		public String pinyin;  // 5:pinyin
		public String wubi;  // 6:wubi
		public String cangjie;  // 7:cangjie
		public String zhengma;  // 8:zhengma
		public String sijiao;  // 9:sijiao
		public String bushou;  // 10:bushou
		public int jiegou;  // 11:jiegou
		public int zongbihua;  // 12:zongbihua
		public int buwaibihua;  // 13:buwaibihua
		public int bishunbianhao;  // 14:bishunbianhao
		public String chaizibishun;  // 15:chaizibishun
		public String shuowen;  // 16:shuowen
	}
}
