/*
 * Plays a pronunciation by looking up its blob in the voice database, writing it to the fixed
 * cache file voice.tmp and handing that file to one static MediaPlayer. loadVoice opens and closes
 * the database on each lookup. play releases any current player before rewriting the shared file.
 * Both the completion listener and the error path call stop, so a finished or failed player is
 * released and cleared.
 */
package com.kk.dict.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.util.Log;

import com.kk.dict.common.AppPaths;
import com.kk.dict.db.voice.VoiceDatabase;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 播放语音包里一个读音：从 voice.db 的 voice(name, data) 取出音频，写入缓存目录的临时文件，交给 MediaPlayer 播放。
 * 同一时间只播一个读音，新的读音会停掉上一个。
 */
public class VoicePlayer {

    private static final String TAG = "VoicePlayer";

    private static MediaPlayer sPlayer;

    /**
     * 播放发音名（如 "zhong1"）对应的声音；语音包里没有这个读音时什么也不做
     */
    public static void play(String voiceName) {
        // Loading happens before stop, so a missing voice leaves whatever is already playing
        // untouched.
        byte[] data = loadVoice(voiceName);
        if (data == null) {
            Log.w(TAG, "no voice for " + voiceName);
            return;
        }
        // Releasing the current player first means no player is still reading voice.tmp when it is
        // overwritten.
        stop();
        try {
            File file = new File(AppPaths.context.getCacheDir(), "voice.tmp");
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            MediaPlayer player = new MediaPlayer();
            // The player is stored before setDataSource and prepare, so an exception from either
            // can still release it through stop.
            sPlayer = player;
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Only the current player clears the static field, so a callback from a player
                    // that has since been replaced does not stop the new one.
                    if (sPlayer == mp) {
                        stop();
                    }
                }
            });
            player.setDataSource(file.getPath());
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + voiceName, e);
            stop();
        }
    }

    private static void stop() {
        if (sPlayer != null) {
            sPlayer.release();
            sPlayer = null;
        }
    }

    /**
     * 语音包里这个读音的音频，没有时为 null
     */
    private static byte[] loadVoice(String voiceName) {
        VoiceDatabase voice = VoiceDatabase.getInstance();
        String path = voice.getDirectory() + voice.getFileName();
        // A missing database file means the voice package is absent; null is returned without
        // opening anything.
        if (!new File(path).exists()) {
            return null;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            cursor = db.query("voice", new String[] { "data" }, "name=?", new String[] { voiceName },
                    null, null, null);
            // Only the first row with this name is read. With no row, the finally block closes
            // both cursor and database and the method falls through to return null.
            if (cursor.moveToFirst()) {
                return cursor.getBlob(0);
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot read " + path, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return null;
    }
}
