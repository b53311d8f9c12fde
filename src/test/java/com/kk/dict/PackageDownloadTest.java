/*
 * Robolectric tests that drive the package download screen as a user would, against a local HTTPS
 * package server that every HTTPS request reaches through proxy properties. Each test first lays
 * out server files with serve, records versions with PackageUpdater, or installs databases with
 * makeDb, then clicks views and polls with waitUntil while the main looper idles. Background work
 * is observed by finding DownloadTask and update threads among all live threads and reading their
 * stack traces. Holding a user database transaction, or the task's lock, freezes a task at a known
 * step so pause, resume and concurrent starts can be checked deterministically. tearDown waits for
 * every task to end before the server and the global HTTPS settings are put back.
 */
package com.kk.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.kk.dict.activity.DetailActivity;
import com.kk.dict.activity.DownloadActivity;
import com.kk.dict.activity.MainActivity;
import com.kk.dict.activity.SettingActivity;
import com.kk.dict.activity.SplashActivity;
import com.kk.dict.common.AppPaths;
import com.kk.dict.dictsw.R;
import com.kk.dict.dictsw.provider.DictProvider;
import com.kk.dict.dictsw.provider.SettingsProvider;
import com.kk.dict.dictsw.provider.UserDatabase;
import com.kk.dict.download.DictDownloader;
import com.kk.dict.download.DownloadTask;
import com.kk.dict.download.PackageUpdater;
import com.kk.dict.service.WorkService;
import com.kk.dict.view.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import stubserver.PackageServer;

/** Package downloads and background updates against the package server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class PackageDownloadTest {

    /**
     * Holds the server folder, the databases built by serve and the second volume folder; JUnit
     * deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    /**
     * Serves the zip files placed in serverDir.
     */
    private PackageServer server;
    /**
     * Saved because the default SSL socket factory is static for the whole JVM; tearDown restores
     * it.
     */
    private SSLSocketFactory defaultSslFactory;
    private File serverDir;
    /**
     * Where the voice package is installed and downloaded; both paths hang off the app's current
     * storage directory.
     */
    private File dict;
    private File zip;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.newProcess();
        app = RuntimeEnvironment.getApplication();
        serverDir = tmp.newFolder("server");
        server = new PackageServer(serverDir);
        // Routes each HTTPS connection through loopback to the port startHttps returns, so the
        // host named by the app never matters.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.startHttps(0)));
        defaultSslFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // Replaced so connections to the local server's certificate succeed; the saved factory is
        // restored in tearDown.
        HttpsURLConnection.setDefaultSSLSocketFactory(PackageServer.clientSocketFactory());
        dict = new File(AppPaths.dictswDir + "dict/voice.db");
        zip = new File(AppPaths.dictswDir + "download/voice.zip");
        // Each test starts on Wi-Fi; tests switch networks with network().
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() throws Exception {
        // A task still running would otherwise meet a stopped server and spill into the next test.
        waitUntil(PackageDownloadTest::noTaskAlive);
        server.stop();
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        // Restored so later test classes in the same JVM get the normal factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultSslFactory);
    }

    @Test
    public void openedFromSettingsDownloadsWholePackage() throws Exception {
        // Version 2 with 1000 random bytes and no zip comment.
        serve("voice", 2, 1000, "");
        DownloadActivity page = openFromSettings();
        assertTrue(shows(page, R.string.setting_download_no_text));

        click(page, R.id.image_download_voice);
        waitUntil(() -> noTaskAlive() && shows(page, R.string.setting_download_ok_text));
        // The installed database has the served user_version, and the zip is gone once unpacked.
        assertEquals(2, version(dict));
        assertFalse(zip.exists());
        assertTrue(DictProvider.getPackageInfo(app, "voice").downloaded);
    }

    /** An upgrade paused after its first chunk resumes from there with a Range request. */
    @Test
    public void upgradePausedThenResumedWithRange() throws Exception {
        // The first updatePackage records version 2 and the local v2 install makes the row count
        // as installed; the second serve and update then announce version 3.
        serve("voice", 2, 100, "");
        PackageUpdater.updatePackage(app, 2);
        makeDb(dict, 2, 100);
        // 2,000,000 random bytes do not compress, so the zip is large enough to be paused partway
        // through.
        serve("voice", 3, 2000000, "新版");
        PackageUpdater.updatePackage(app, 2);
        DownloadActivity page = openFromSettings();
        assertTrue(shows(page, R.string.setting_download_upgrade_text));

        // The task starts but blocks at its next progress write until the transaction ends.
        SQLiteDatabase held = clickAndHold(page, R.id.image_upgrade_voice);
        waitUntil(() -> zip.length() > 0);
        // Fails here if no DownloadTask thread is alive.
        Thread task = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof DownloadTask).findFirst().get();
        synchronized ("synchronized_name") { // DownloadTask's lock: the task waits at its next pause check
            // Released while holding the lock, so the task writes its progress and then blocks on
            // the lock at the pause check, before the pause click is made.
            held.endTransaction();
            waitUntil(() -> Arrays.toString(task.getStackTrace()).contains("isPaused"));
            // Cleared so index 0 below is the pause broadcast.
            shadowOf(app).clearBroadcastIntents();
            click(page, R.id.progress_download_voice);
        }
        waitUntil(() -> noTaskAlive() && shows(page, R.string.setting_download_pause_text));
        Intent pause = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.kk.dict.dictsw.action.broadcast_download_pause", pause.getAction());
        // With a default of true, a false result proves the extra is present and false.
        assertFalse(pause.getBooleanExtra("param_download_background", true));
        long kept = zip.length();
        // The bytes kept on disk match the recorded progress and are fewer than the whole zip.
        assertEquals(kept, DictProvider.getPackageInfo(app, "voice").progress);
        assertTrue(kept < new File(serverDir, "voice.zip").length());

        // Resumes and blocks the task again at its first progress write.
        held = clickAndHold(page, R.id.image_continue_voice);
        waitUntil(() -> zip.length() != kept);
        assertTrue(zip.length() > kept); // written after the kept bytes: a fresh request starts at 0
        held.endTransaction();
        waitUntil(() -> noTaskAlive() && shows(page, R.string.setting_download_ok_text));
        assertEquals(3, version(dict));
    }

    @Test
    public void longPressDeletesInstalledPackage() throws Exception {
        // Installed locally only; no server file is needed for the row to show as installed.
        makeDb(dict, 2, 100);
        DownloadActivity page = openFromSettings();
        assertTrue(shows(page, R.string.setting_download_ok_text));

        // A long press asks for confirmation, and the positive button removes the database file.
        page.findViewById(R.id.package_voice).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppTestSupport.showsText(dialog.getWindow().getDecorView(), page.getString(R.string.delete_voice_prompt)));
        dialog.findViewById(R.id.button_confirm_positive).performClick();
        waitUntil(() -> shows(page, R.string.setting_download_no_text));
        assertFalse(dict.exists());
    }

    /**
     * The toggle's setting is the one the service reads: a run without network fetches nothing, the next one,
     * on Wi-Fi, fetches voice then movie; stopping the service twice is harmless.
     */
    @Test
    public void workServiceAutoDownloadsWhenTheSettingIsOn() throws Exception {
        // Both packages are served so the auto-download has two to fetch.
        serve("voice", 2, 100, "");
        serve("movie", 2, 100, "");
        DownloadActivity page = openFromSettings();
        // Turning the toggle on starts WorkService; its start intent is reused below to build the
        // service twice.
        click(page, R.id.toggle_download_auto);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WorkService.class.getName(), started.getComponent().getClassName());
        // A negative type means no active network.
        network(-1);
        // The run is let past its wait and joined, then destroyed.
        pastTheWait(Robolectric.buildService(WorkService.class, started).create()).destroy();
        // The version query still reached the server, so movie is known at version 2, yet nothing
        // was downloaded while offline.
        assertEquals(2, DictProvider.getPackageInfo(app, "movie").versionCode);
        assertFalse(dict.exists());

        network(ConnectivityManager.TYPE_WIFI);
        ServiceController<WorkService> service = pastTheWait(Robolectric.buildService(WorkService.class, started).create());
        File movie = new File(AppPaths.dictswDir + "dict/movie.db");
        waitUntil(movie::exists);
        // Voice is already present once movie exists, so voice was fetched first.
        assertTrue(dict.exists());
        service.destroy();
        // A second stop after destroy; the test passes only if it does not throw.
        PackageUpdater.cancelUpdate();
    }

    /** Two starts of one package at the same moment, both past their first check: one task downloads, the other ends. */
    @Test
    public void twoStartsTogetherRunOneDownload() throws Exception {
        AppTestSupport.start();
        // 200000 random bytes keep the download going long enough.
        serve("voice", 2, 200000, "");
        // The database singleton both tasks write to.
        SQLiteDatabase held = UserDatabase.getInstance(app).getWritableDatabase();
        held.beginTransaction(); // each task's package query then waits for the database
        // The same package is started twice without background mode.
        DictDownloader.startDownload(app, 2, false);
        DictDownloader.startDownload(app, 2, false);
        // Both tasks have reached updatePackage and are blocked on the held database.
        waitUntil(() -> Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof DownloadTask
                && Arrays.toString(t.getStackTrace()).contains("updatePackage")).count() == 2);
        held.endTransaction();
        waitUntil(() -> noTaskAlive() && dict.exists());
        // Exactly one start broadcast means only one of the two tasks went on to download.
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.kk.dict.dictsw.action.broadcast_download_start".equals(i.getAction())).count());
        assertEquals(2, version(dict));
    }

    /** One volume: a toast. Two: the picked one gets the packages and the app restarts from there. */
    @Test
    @Config(shadows = TwoVolumes.class)
    public void storageRowMovesPackagesToThePickedVolumeAndRestarts() throws Exception {
        // TwoVolumes.second is still null here, so only one volume exists and the storage row only
        // shows a toast.
        AppTestSupport.start();
        makeDb(dict, 2, 100);
        DownloadActivity page = openFromSettings();
        click(page, R.id.relative_download_path);
        assertEquals(page.getString(R.string.sdcard_only_one_prompt), ShadowToast.getTextOfLatestToast());

        // Naming a folder gives the shadow a second external files directory.
        String target = tmp.newFolder("card").getPath();
        TwoVolumes.second = new File(target);
        click(page, R.id.relative_download_path);
        // Item 1 is the second volume in the list dialog; the confirm dialog that follows starts
        // the move.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm_positive).performClick();
        // A loading dialog shows while the move runs.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        waitUntil(() -> page.getString(R.string.move_package_successful).equals(ShadowToast.getTextOfLatestToast()));
        // Packages move under the package folder on the picked volume, and the old file is
        // removed.
        assertTrue(new File(target + "/kkdict_dictsw/dict/voice.db").exists());
        assertFalse(dict.exists());
        assertEquals(target, SettingsProvider.getStorageDir(app));

        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The restart clears the task, so the app starts again from the splash screen.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        assertEquals(MainActivity.class.getName(),
                AppTestSupport.waitForStartedActivity(splash).getComponent().getClassName());
        DownloadActivity again = openFromSettings();
        assertTrue(shows(again, R.string.setting_download_ok_text));
        // The download page now reports the new volume's package folder as the current path.
        assertEquals(again.getString(R.string.sdcard_current_path, target + "/kkdict_dictsw/"),
                ((TextView) again.findViewById(R.id.text_sdcard_usage)).getText().toString());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, DetailScreenTest.searchIntent("中")).setup().get();
        AppTestSupport.settle();
        // A detail lookup after the move still fills the radical field with the expected text.
        assertEquals("丨", ((TextView) detail.findViewById(R.id.text_bushou)).getText().toString());
    }

    @Test
    public void mobileDataAsksFirstAndOfflineOnlyToasts() throws Exception {
        DownloadActivity page = openFromSettings();
        // Switched after the page opens, so the click sees mobile data.
        network(ConnectivityManager.TYPE_MOBILE);
        click(page, R.id.image_download_voice);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppTestSupport.showsText(dialog.getWindow().getDecorView(),
                page.getString(R.string.mobiledata_download_voice_package)));
        // Declining closes the dialog and no download starts.
        dialog.findViewById(R.id.button_confirm_negative).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(DictDownloader.isDownloading(2));

        network(-1);
        click(page, R.id.image_download_voice);
        // Offline skips the dialog and only shows a toast.
        assertEquals(page.getString(R.string.without_network_to_download), ShadowToast.getTextOfLatestToast());
        assertFalse(DictDownloader.isDownloading(2));
    }

    @Test
    public void wrongMd5DeletesZipAndRowReturnsToNotDownloaded() throws Exception {
        serve("voice", 2, 1000, "");
        // The details recorded by updatePackage come from this first zip.
        PackageUpdater.updatePackage(app, 2);
        // Rebuilt with new random data and another comment, so the zip's bytes no longer match
        // what was recorded, though the version is the same.
        serve("voice", 2, 1000, "other bytes, same version");
        DownloadActivity page = openFromSettings();

        click(page, R.id.image_download_voice);
        waitUntil(() -> noTaskAlive() && shows(page, R.string.setting_download_no_text));
        assertFalse(zip.exists());
        assertFalse(dict.exists());
    }

    /** No package on the server: the query's status, then (with the package known) the file's status. */
    @Test
    public void serverErrorStatusFailsTheDownload() throws Exception {
        DownloadActivity page = openFromSettings();
        click(page, R.id.image_download_voice);
        waitUntil(() -> noTaskAlive() && shows(page, R.string.setting_download_no_text));
        // With nothing served the query fails and the package id stays empty.
        assertEquals("", DictProvider.getPackageInfo(app, "voice").id);

        serve("voice", 2, 1000, "");
        PackageUpdater.updatePackage(app, 2);
        // The package is now known, but its file request fails because the zip is gone.
        new File(serverDir, "voice.zip").delete();
        click(page, R.id.image_download_voice);
        waitUntil(() -> noTaskAlive() && shows(page, R.string.setting_download_no_text));
        assertFalse(dict.exists());
        assertEquals("voice", DictProvider.getPackageInfo(app, "voice").id);
    }

    /** A second storage volume, once a test names it. */
    @Implements(className = "android.app.ContextImpl")
    public static class TwoVolumes extends ShadowContextImpl {
        /**
         * Static, so it is shared by every test using this shadow; null means a single volume.
         */
        static File second;

        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            // The default shadow's first directory stays first, so index 1 in the picker is always
            // the second volume.
            File first = super.getExternalFilesDirs(type)[0];
            return second == null ? new File[] { first } : new File[] { first, second };
        }
    }

    /** Lets the service's update thread past its 30 s wait before the auto-download, and waits until it ends. */
    private static ServiceController<WorkService> pastTheWait(ServiceController<WorkService> service) throws Exception {
        // Waits until the update thread exists and is sleeping, then interrupts it to cut the wait
        // short; join allows up to 10 s for the run to end.
        waitUntil(() -> updateThread() != null && Arrays.toString(updateThread().getStackTrace()).contains("sleep"));
        Thread update = updateThread();
        update.interrupt();
        update.join(10000);
        return service;
    }

    /**
     * Matched by class-name suffix because the nested class is not referenced from here; returns
     * null when no such thread is alive.
     */
    private static Thread updateThread() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().endsWith("PackageUpdater$UpdateThread")).findFirst().orElse(null);
    }

    private DownloadActivity openFromSettings() throws Exception {
        // Opens the page through the settings button, so it gets the same intent a user's tap
        // would produce.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_functionpackagedownload_button_id).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
    }

    /** Clicks, and once the task is running holds the user database: its next progress write waits. */
    private SQLiteDatabase clickAndHold(DownloadActivity page, int id) throws Exception {
        click(page, id);
        // Spins for up to 10 s; the package code is the same 2 used throughout.
        long end = System.currentTimeMillis() + 10000;
        while (!DictDownloader.isDownloading(2) && System.currentTimeMillis() < end) {
            Thread.onSpinWait(); // no sleep: the task must not get far
        }
        SQLiteDatabase db = UserDatabase.getInstance(app).getWritableDatabase();
        // The caller owns the transaction and must call endTransaction, or the task stays blocked.
        db.beginTransaction();
        return db;
    }

    private void click(DownloadActivity page, int id) {
        page.findViewById(id).performClick();
        // Runs the work the click posted to the paused main looper.
        idle();
    }

    private boolean shows(DownloadActivity page, int text) {
        // Reads only the voice row's status text.
        return AppTestSupport.showsText(page.findViewById(R.id.text_download_status_voice), page.getString(text));
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline; otherwise the network is connected with the given
        // type.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Puts <name>.zip, holding <name>.db at that user_version, in the server's folder. */
    private void serve(String name, int version, int dataBytes, String comment) throws IOException {
        // Deleted first because makeDb's CREATE TABLE would fail on an existing table.
        File db = new File(tmp.getRoot(), name + ".db");
        db.delete();
        makeDb(db, version, dataBytes);
        // One entry named after the package; a different comment alone already changes the zip's
        // bytes.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(serverDir, name + ".zip")))) {
            out.setComment(comment);
            out.putNextEntry(new ZipEntry(name + ".db"));
            out.write(Files.readAllBytes(db.toPath()));
        }
    }

    /** A database in the plainest package schema: one table of (key, data BLOB); random data does not shrink. */
    private static void makeDb(File file, int version, int dataBytes) {
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // A file name starting with "movie" gets the movie schema; anything else gets the voice
        // schema.
        boolean movie = file.getName().startsWith("movie");
        db.execSQL(movie ? "CREATE TABLE movie(_id INTEGER PRIMARY KEY, data BLOB)"
                : "CREATE TABLE voice(name TEXT PRIMARY KEY, data BLOB)");
        byte[] data = new byte[dataBytes];
        // Random bytes keep the zip about as large as dataBytes, so 2,000,000 gives a zip of
        // roughly 2 MB.
        new Random().nextBytes(data);
        db.execSQL(movie ? "INSERT INTO movie VALUES (20013, ?)" : "INSERT INTO voice VALUES ('zhong1', ?)",
                new Object[] { data });
        // Stored as the user_version that version() reads back.
        db.setVersion(version);
        db.close();
    }

    private static int version(File file) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return db.getVersion();
        } finally {
            db.close();
        }
    }

    /** A task registers only after its server query, so "not downloading" can come before it ran at all. */
    private static boolean noTaskAlive() {
        // Checks live threads directly rather than asking the downloader, so a task that has not
        // registered yet still counts.
        return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof DownloadTask);
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, including UI updates posted by
        // background threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (at most 10 s). */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of 10 ms gives about 10 s; each round idles the looper so posted updates
        // land.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Checked once more so a timeout fails the test instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }
}
