/*
 * Serves the Shuowen character dictionary from a read-only SQLite file in the dict/ folder under
 * AppPaths.dictswDir, through one lazily created shared instance. The query methods first call
 * open(), which opens the file once and caches the handle, its schema version and an opened flag.
 * When the file is missing or cannot be opened, they return an empty list, a blank record, zero
 * counts, version 0 or an empty string instead of failing. The SQL itself lives in CharQuery,
 * PyCounts, BushouCounts, ZbhCounts and ShuowenText, which all receive the cached handle. close()
 * drops the handle so the next call reopens it.
 */
package com.kk.dict.chardb;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.kk.dict.common.AppPaths;
import com.kk.dict.common.DictModels;
import com.kk.dict.util.ErrorReporter;
import com.kk.dict.common.RadicalTable;
import com.kk.dict.common.review.ReviewItem;
import com.kk.dict.dispatch.CorruptionHandler;
import com.kk.dict.stat.Analytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class ShuowenDatabase {

    public static final int SHUOWEN_TYPE = 1;
    public static final int SHUOWEN_ID = SHUOWEN_TYPE;

    private static final String DB_FILE_NAME = "zidian_shuowen.db";
    private static ShuowenDatabase instance;

    public static ShuowenDatabase getInstance(){
        // The first call creates the instance and the dict/ directory if it is absent; later calls
        // return the same object.
        if(instance == null){
            instance = new ShuowenDatabase();
            String path = AppPaths.dictswDir +"dict/";
            File f = new File(path);
            if(!f.exists()){
                f.mkdirs();
            }
        }
        return instance;
    }

    private boolean opened;
    private SQLiteDatabase db;
    private int version;

    /**
     * Upper bound on how many ids fillWordDetails passes to one CharQuery.queryByIds call.
     */
    private static final int MAX_IN_CLAUSE = 999;

    //get py counts
    public PyCounts.Counts getCounts(String py) {
        if (!open()) {
            return new PyCounts.Counts();
        }

        return PyCounts.queryCounts(db, py);
    }

    //records for a list of characters
    public List<CharQuery.CharRecord> getWordsByList(List<String> Ids, long property) {
        if (!open()) {
            return new ArrayList<CharQuery.CharRecord>(0);
        }
        return CharQuery.queryByChars(db, Ids, property);
    }

    //loading one char details
    public CharQuery.CharRecord getWord(String name, long property) {
        if (!open()) {
            return new CharQuery.CharRecord();
        }
        return CharQuery.getByChar(db, name, property);
    }

    //get records by name
    public List<CharQuery.CharRecord> getWords(String name, long property) {
        if (!open()) {
            return new ArrayList<CharQuery.CharRecord>(0);
        }
        return CharQuery.queryByText(db, name, property);
    }

    public String getDirectory(){
        return AppPaths.dictswDir +"dict/";
    }

    public String getFileName(){
        return DB_FILE_NAME;
    }

    //bushou list
    public List<CharQuery.CharRecord> getWordsByBushou(String bushou, int minFrequency, long property) {
        if (!open()) {
            return new ArrayList<CharQuery.CharRecord>(0);
        }
        return CharQuery.queryByRadical(db, bushou, minFrequency, property);
    }

    //fills pinyin and frequency into the hits, looked up in batches of MAX_IN_CLAUSE ids
    public List<DictModels.HitRef> fillWordDetails(List<DictModels.HitRef> Ids, long property) {
        List<DictModels.HitRef> hits = new ArrayList<DictModels.HitRef>(0);
        if (!open()) {
            return hits;
        }

        int resultHitsCnt = Ids.size();

        // The batch count is size / 999 + 1. For example, 2500 hits give 3 batches covering 0-999,
        // 999-1998 and 1998-2500 after clamping, while exactly 999 hits give a second batch with
        // the empty range 999-999.
        int loop = resultHitsCnt / MAX_IN_CLAUSE + 1;
        for (int idx = 0; idx < loop; idx++) {
            int start = idx * MAX_IN_CLAUSE;
            int end = (idx + 1) * MAX_IN_CLAUSE;
            if (end >= resultHitsCnt) {
                end = resultHitsCnt;
            }

            List<CharQuery.CharRecord> words = CharQuery.queryByIds(db, Ids.subList(start, end), property);
            // Every hit in the whole list is compared with each batch's records by id, not only
            // the hits in that batch. The first record with a matching id supplies pinyin and
            // frequency (taken from zipin), and hits with no match keep their old values.
            for(int cnt = 0; cnt<resultHitsCnt;cnt++){
                for (CharQuery.CharRecord w : words) {
                    if (Ids.get(cnt).id == w.id) {
                        Ids.get(cnt).pinyin = w.pinyin;
                        Ids.get(cnt).frequency = w.zipin;
                        break;
                    }
                }
            }
        }
        // Returns the caller's list, filled in place; the empty list created above is only
        // returned when the database cannot be opened.
        return Ids;
    }

    //records for a stroke count, sorted by radical order
    public List<ReviewItem> getResults(int strokeCount, int minFrequency, long property) {
        if (!open()) {
            return new ArrayList<ReviewItem>(0);
        }
        List<CharQuery.CharRecord> words = new ArrayList<CharQuery.CharRecord>();
        // A stroke count of 32 goes to queryByMinStrokes; every other count goes to
        // queryByStrokes.
        if (strokeCount == 32){
            words = CharQuery.queryByMinStrokes(db, strokeCount,
                    minFrequency, property);
        } else {
            words = CharQuery.queryByStrokes(db, strokeCount,
                    minFrequency, property);
        }
        List<ReviewItem> results = new ArrayList<ReviewItem>(words.size());
        for(CharQuery.CharRecord word:words){
            ReviewItem result = new ReviewItem();
            result.record = word;
            result.radicalIndex = RadicalTable.indexOf(word.bushou);
            // Records whose radical index comes back as 0 are given index 20, so they sort at that
            // position.
            if(result.radicalIndex == 0){
                result.radicalIndex = 20;
            }
            results.add(result);
        }

        // Collections.sort is stable, so records with the same radical index keep the order the
        // query returned.
        Collections.sort(results, new ShuowenComparator(this));
        return results;
    }

    //get bushou counts
    public BushouCounts.Counts getBushouCounts(String bushou) {
        if (!open()) {
            return new BushouCounts.Counts();
        }

        return BushouCounts.queryCounts(db, bushou);
    }

    public boolean exists(){
        String databasePath = getDirectory() + getFileName();
        File f = new File(databasePath);
        return f.exists();
    }

    public void close(){
        if(db != null){
            db.close();
            db = null;
        }
        // The flag is reset even when there is no handle, so the next open() starts over.
        opened = false;
    }

    public int getVersion(){
        // This may perform the first open; 0 means the file could not be opened.
        if(!open()){
            return 0;
        }else{
            return version;
        }
    }

    public String getText(int _id){
        if(!open()){
            return "";
        }else{
            return ShuowenText.lookupText(db, _id);
        }
    }

    public CharQuery.CharRecord getWordById(int _id, long property) {
        if (!open()) {
            return new CharQuery.CharRecord();
        }

        return CharQuery.getById(db, _id, property);
    }

    public CharQuery.CharRecord getWordByIdMinFrequency(int id, long property, int minFrequency) {
        if (!open()) {
            return new CharQuery.CharRecord();
        }
        return CharQuery.getByIdMinFrequency(db, id, property, minFrequency);
    }

    public List<CharQuery.CharRecord> getWordsByCode(String pinyin, int minFrequency, long property) {
        if (!open()) {
            return new ArrayList<CharQuery.CharRecord>(0);
        }
        return CharQuery.queryByPinyin(db, pinyin, minFrequency, property);
    }

    private boolean open(){
        // Work happens only until one open succeeds; a missing file returns false with opened
        // still false, so later calls check again.
        if(!opened){
            String databasePath = AppPaths.dictswDir +"dict/" + DB_FILE_NAME;
            File f = new File(databasePath);
            if(!f.exists()){
                return false;
            }
            try {
                // the error handler overload only exists from API 11 on
                if (Build.VERSION.SDK_INT <= 10){
                    db = SQLiteDatabase.openDatabase(databasePath,
                            null, SQLiteDatabase.OPEN_READONLY);
                }else{
                    db = SQLiteDatabase.openDatabase(databasePath,
                            null, SQLiteDatabase.OPEN_READONLY, new CorruptionHandler());
                }
                // The version is read once here and served by getVersion until close().
                version = db.getVersion();
            }
            catch (Exception e){
                StackTraceElement stackElement = new Throwable().getStackTrace()[0];
                Analytics.reportError(stackElement.getFileName()+":"+stackElement.getLineNumber(),
                        e.toString());
                // a handle opened before the failure is not kept
                close();
                return false;
            }
            // A null handle without an exception also counts as failure and leaves opened false.
            if (db == null)
                return false;
            opened = true;
        }
        return true;
    }

    public boolean needsInit(){
        // A missing file is reported and answered with false. Otherwise any version below 1,
        // including the 0 that getVersion returns after a failed open, means initialization is
        // needed.
        if(!exists()){
            ErrorReporter.report("ShuowenDatabase is not Exist");
            return false;
        }

        ShuowenDatabase db = ShuowenDatabase.getInstance();
        int version = db.getVersion();
        if(version < 1){
            return true;
        }else{
            return false;
        }
    }

    public void checkWords(List<DictModels.HitRef> words) {
        if (!open()){
            return;
        }
        for (DictModels.HitRef hit : words) {
            // Each hit is looked up by id with property 1L. A returned id of 0 or less means the
            // word is absent, and the first such hit ends the check with a RuntimeException.
            CharQuery.CharRecord zi = CharQuery.getById(db, hit.id, 1L);
            if (zi.id <= 0) {
                String msg = "database is not exist of the word :" + hit.word;
                throw new RuntimeException("Cannot run to here! Fail message: " + msg);
            }
        }
    }

    //get zbh counts
    public ZbhCounts.Counts getZbhCounts(int zbh) {
        if (!open()) {
            return new ZbhCounts.Counts();
        }
        return ZbhCounts.queryCounts(db, zbh);
    }

    public LinkedHashMap<String, List<CharQuery.CharRecord>>
    getWordsBySplit(CharQuery.CharRecord word, int maxLimit, long property){
        LinkedHashMap<String, List<CharQuery.CharRecord>> wordsMap = new LinkedHashMap<String, List<CharQuery.CharRecord>>();
        if (!open()){
            return wordsMap;
        }
        // A record with id 0 gives an empty map without querying.
        if(word.id == 0)
            return wordsMap;

        // Pinyin may hold several readings separated by '#'. Each reading gets its own
        // queryRelatedByPinyin call, the LinkedHashMap keeps the readings in their original order,
        // and readings with no results are left out.
        String[] pysMoreSame = word.pinyin.split("#");

        for(String py: pysMoreSame){
            List<CharQuery.CharRecord> relatedWords =
                    CharQuery.queryRelatedByPinyin(db, word.id, py, maxLimit, property);
            if(relatedWords != null && relatedWords.size() != 0){
                wordsMap.put(py, relatedWords);
            }
        }
        return wordsMap;
    }
}
