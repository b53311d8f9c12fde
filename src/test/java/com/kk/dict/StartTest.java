/*
 * Robolectric tests of app start: the manifest's application class and the service it launches,
 * then the splash screen. The splash screen either copies the character database and moves on to
 * the main screen, or stays with a prompt when external storage is missing. Each test starts from
 * AppTestSupport.newProcess.
 */
package com.kk.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.kk.dict.activity.MainActivity;
import com.kk.dict.activity.SplashActivity;
import com.kk.dict.chardb.ShuowenDatabase;
import com.kk.dict.dictsw.R;
import com.kk.dict.service.WorkService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The start: the manifest's Application, then the launcher on to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.newProcess();
    }

    @Test
    public void launcherCopiesDatabaseAndOpensMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DictTinkerApplication);
        // Starting the application is expected to have launched WorkService before any activity is
        // built.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(WorkService.class.getName(), service.getComponent().getClassName());

        ShuowenDatabase db = ShuowenDatabase.getInstance();
        File dbFile = new File(db.getDirectory() + db.getFileName());
        // The file must be absent at first, so that its later non-empty length proves the splash
        // screen made the copy.
        assertFalse(dbFile.exists());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits through AppTestSupport until the splash screen starts its next activity; the
        // database checks that follow read what was written by then.
        Intent next = AppTestSupport.waitForStartedActivity(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(dbFile.length() > 0);
        assertEquals(1, db.getVersion());
    }

    @Test
    public void withoutStorageThePromptShowsAndBackLeaves() throws Exception {
        // Marks external storage as removed before the splash screen is created, so that it takes
        // the no-storage path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Runs work posted to the main thread, so that anything the splash screen would start has
        // had its chance before the null check.
        shadowOf(Looper.getMainLooper()).idle();
        SplashActivity splash = controller.get();
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        assertTrue(AppTestSupport.showsText(splash.getWindow().getDecorView(), splash.getString(R.string.splash_sdcard_notfound)));
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
    }
}
