/*
 * Gives access to the Kangxi dictionary file kangxi.db in the dict/ folder under
 * AppPaths.dictswDir, through one lazily created shared instance. getVersion, getText and getEntry
 * call open() first, which opens the file read-only once and caches the handle, its schema version
 * and an opened flag. When the file is missing or fails to open, they return 0, an empty string or
 * a blank KangxiEntry. KangxiEntries and KangxiText do the reading on the cached handle, and
 * close() clears it so the next call reopens.
 */
package com.kk.dict.kangxi;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.kk.dict.common.AppPaths;
import com.kk.dict.util.ErrorReporter;
import com.kk.dict.dispatch.CorruptionHandler;
import com.kk.dict.stat.Analytics;

import java.io.File;

public class KangxiDatabase {

    public static final int KANGXI_TYPE = 1;
    public static final int INSTANCE_ID = KANGXI_TYPE;

    private static final String DB_FILE_NAME = "kangxi.db";
    private static KangxiDatabase instance;

    private boolean opened;
    private SQLiteDatabase db;
    private int version;

    /**
     * The first call builds the instance and creates the dict/ directory if it is absent.
     */
    public static KangxiDatabase getInstance(){
        if(instance == null){
            instance = new KangxiDatabase();
            String path = AppPaths.dictswDir +"dict/";
            File f = new File(path);
            if(!f.exists()){
                f.mkdirs();
            }
        }
        return instance;
    }

    public String getDirectory(){
        return AppPaths.dictswDir +"dict/";
    }

    public String getFileName(){
        return DB_FILE_NAME;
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
        opened = false;
    }

    /**
     * This may trigger the first open; it returns 0 when the file cannot be opened.
     */
    public int getVersion(){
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
            return KangxiText.lookupText(db, _id);
        }
    }

    public KangxiEntries.KangxiEntry getEntry(int _id, long property){
        if(!open()){
            return new KangxiEntries.KangxiEntry();
        }else{
            return KangxiEntries.queryEntry(db,_id, property);
        }
    }

    private boolean open(){
        // An open is attempted on each call until one succeeds; a missing file returns false and
        // leaves opened false.
        if(!opened){
            String databasePath = getDirectory() + getFileName();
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
                // The version is cached here and not reread until close().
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
            if (db == null)
                return false;
            opened = true;
        }
        return true;
    }

    /**
     * A missing file is reported and gives false. A present file gives true when its version is
     * below 1, which includes the 0 from a failed open.
     */
    public boolean needsInit(){
        if(!exists()){
            ErrorReporter.report("KangxiDatabase is not Exist");
            return false;
        }

        KangxiDatabase db = KangxiDatabase.getInstance();
        int version = db.getVersion();
        if(version < 1){
            return true;
        }else{
            return false;
        }
    }
}
