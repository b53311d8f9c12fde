package com.kk.dict;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kk.dict.activity.SplashActivity;
import com.kk.dict.dictsw.provider.DataManager;
import com.kk.dict.dispatch.ActionCallbacks;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Each Robolectric test is a new process to the app: the singletons of the last one are dropped,
 * and the app's storage is mounted.
 */
public final class AppTestSupport {
    /**
     * Every name must load, or Class.forName throws and setUp fails.
     */
    private static final String[] SINGLETONS = {
        "com.kk.dict.chardb.ShuowenDatabase", "com.kk.dict.kangxi.KangxiDatabase",
        "com.kk.dict.movie.MovieDatabase", "com.kk.dict.xiangjie.XiangjieDatabase",
        "com.kk.dict.xinhuazidian.XinhuaDatabase", "com.kk.dict.db.voice.VoiceDatabase",
        "com.kk.dict.db.extra.ExtraDictDatabase", "com.kk.dict.util.MovieCache",
        "com.kk.dict.dictsw.provider.UserDatabase", "com.kk.dict.dictsw.provider.DataManager",
        "com.kk.dict.dispatch.history.SearchHistoryManager", "com.kk.dict.dispatch.MovieRequester",
        "com.kk.dict.dispatch.DictionaryRequester", "com.kk.dict.dispatch.wordbook.WordbookManager",
        "com.kk.dict.dispatch.XiangjieRequester", "com.kk.dict.dispatch.SearchHistoryRequester",
        "com.kk.dict.dispatch.KangxiRequester", "com.kk.dict.dispatch.WordbookRequester",
    };

    private AppTestSupport() {
    }

    /** Call first in @Before: drops every singleton and mounts the storage. */
    public static void newProcess() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            // A class may use either field name, and one with neither is skipped. A singleton kept
            // under another name therefore survives into the next test.
            for (String field : new String[] { "instance", "sInstance" }) {
                try {
                    type.getDeclaredField(field);
                } catch (NoSuchFieldException e) {
                    continue;
                }
                ReflectionHelpers.setStaticField(type, field, null);
            }
        }
        // Reset so each test goes through the splash screen again.
        ReflectionHelpers.setStaticField(SplashActivity.class, "skipSplash", false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Runs the launcher as the user starts the app, until it opens the main screen (database in place). */
    public static Intent start() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return waitForStartedActivity(splash);
    }

    /** Idles the main looper until the activity starts another one (background work may answer later). */
    public static Intent waitForStartedActivity(Activity activity) throws InterruptedException {
        // Tries up to 100 times at 50 ms, about 5 s. Returns null when nothing was started, so
        // callers must check.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Lets background work answer: waits for the queued work of the dictionary and user-data workers,
     * then idles the main looper, a few times (an answer may ask again).
     */
    public static void settle() throws InterruptedException {
        // Five rounds, because an answer handled on the main looper may queue more background
        // work.
        for (int i = 0; i < 5; i++) {
            // Assumes ActionCallbacks.sWorker is already set, since drain submits to it.
            drain(ReflectionHelpers.getStaticField(ActionCallbacks.class, "sWorker"));
            Object dataManager = ReflectionHelpers.getStaticField(DataManager.class, "sInstance");
            // DataManager may not exist yet in this process.
            if (dataManager != null) {
                drain(ReflectionHelpers.getField(dataManager, "mExecutor"));
            }
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void drain(ExecutorService worker) throws InterruptedException {
        try {
            // Waits for an empty task queued behind the current work. With a single worker thread,
            // this means all earlier tasks are done.
            worker.submit(() -> { }).get(20, TimeUnit.SECONDS);
        } catch (ExecutionException | TimeoutException e) {
            // A failure or a 20 s timeout fails the test.
            throw new AssertionError(e);
        }
    }

    /** Whether a visible TextView under view shows exactly this text. */
    public static boolean showsText(View view, String text) {
        // Each level checks its own visibility, so a hidden group hides everything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView) {
            // contentEquals compares characters, so styled text matches a plain string.
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
