/*
 * Gives lazy, read-only access to movie.db in the dict/ folder under AppPaths.dictswDir, through
 * one shared instance. getVersion, getEntry and hasEntry each call open() first, which opens the
 * file once and caches the handle, its schema version and an opened flag. If the file is missing
 * or the open fails, they return 0, a blank MovieEntry or false. MovieEntries does the reading on
 * the cached handle, and close() drops it so the next call reopens.
 */
package com.kk.dict.movie;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.kk.dict.common.AppPaths;
import com.kk.dict.util.ErrorReporter;
import com.kk.dict.dispatch.CorruptionHandler;
import com.kk.dict.stat.Analytics;

import java.io.File;

public class MovieDatabase {
    public static final int MOVIE_TYPE = 2;
    public static final int MOVIE_ID = MOVIE_TYPE;

    private static final String DB_FILE_NAME = "movie.db";

    private static MovieDatabase instance;

    /**
     * The first call creates the instance and the dict/ directory when it is absent; later calls
     * reuse the same object.
     */
    public static MovieDatabase getInstance(){
        if(instance == null){
            instance = new MovieDatabase();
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

    public int getVersion(){
        if(!open()){
            return 0;
        }else{
            return version;
        }
    }

    public MovieEntries.MovieEntry getEntry(int _id, long property){
        if(!open()){
            return new MovieEntries.MovieEntry();
        }else{
            return MovieEntries.queryEntry(db, _id, property);
        }
    }

    /**
     * Returns false both when the database cannot be opened and when MovieEntries finds no entry
     * for the id.
     */
    public boolean hasEntry(int _id){
        if(!open()){
            return false;
        }else{
            return MovieEntries.containsEntry(db, _id);
        }
    }

    /**
     * A missing file is reported and gives false. Otherwise this returns true when the version is
     * below 2, including the 0 returned after a failed open.
     */
    public boolean needsInit(){
        if(!exists()){
            ErrorReporter.report("MovieDatabase is not Exist");
            return false;
        }

        MovieDatabase db = MovieDatabase.getInstance();
        int version = db.getVersion();
        if(version < 2){
            return true;
        }else{
            return false;
        }
    }

    private boolean open(){
        // An open is attempted on each call until one succeeds; a missing file returns false and
        // leaves opened false, so later calls check again.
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
                // The version is cached here and served by getVersion until close().
                version = db.getVersion();
            }
            catch (Exception e){
                StackTraceElement stackElement = new Throwable().getStackTrace()[0];
                // The report carries only e.getMessage(), which can be null, rather than
                // e.toString() as in the other open methods.
                Analytics.reportError(stackElement.getFileName()+":"+stackElement.getLineNumber(),
                        e.getMessage());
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
}
