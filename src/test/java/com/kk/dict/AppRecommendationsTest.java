/*
 * Runs TradeActivity, the app recommendation page, under Robolectric against a local PackageServer
 * that serves an apps.json file from a temporary folder. setUp routes HTTPS to that server by
 * swapping the default SSL socket factory and setting the https proxy properties, and tearDown
 * restores both. Each test writes a list of apps and opens the page from MainActivity's title
 * button. It then drives the PullRefreshListView with touch events and footer clicks, while
 * waitFor runs the main looper until the expected state appears. The tests cover paging by ten,
 * refresh, the error and retry views, the 200-app limit and the no-network toasts.
 */
package com.kk.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.kk.dict.activity.MainActivity;
import com.kk.dict.activity.TradeActivity;
import com.kk.dict.dictsw.R;
import com.kk.dict.view.PullRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import stubserver.PackageServer;

/** App recommendations (TradeActivity) against the replacement server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class AppRecommendationsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PackageServer server;
    private SSLSocketFactory defaultSslFactory;
    private TradeActivity trade;
    private PullRefreshListView list;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.newProcess();
        defaultSslFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // The server's client factory replaces the default for HTTPS connections made during the
        // test; the old factory is kept for tearDown.
        HttpsURLConnection.setDefaultSSLSocketFactory(PackageServer.clientSocketFactory());
        startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the proxy properties and restoring the factory keeps later tests in the same
        // JVM from reaching a stopped server.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultSslFactory);
    }

    private void startServer() {
        server = new PackageServer(tmp.getRoot());
        System.setProperty("https.proxyHost", "127.0.0.1");
        // Port 0 is passed, and the port that comes back becomes the proxy port. Calling
        // startServer again replaces both the server and the port.
        System.setProperty("https.proxyPort", String.valueOf(server.startHttps(0)));
    }

    private void writeApps(int count) throws Exception {
        StringBuilder json = new StringBuilder("[");
        // Builds a JSON array of count apps numbered from 1, each with a name, slogan and page
        // link carrying its number; a count of 0 writes an empty array.
        for (int i = 1; i <= count; i++) {
            json.append(i > 1 ? "," : "").append("{\"appName\":\"应用").append(i)
                    .append("\",\"iconUrl\":\"https://apps.example/files/icon.png\",\"slogan\":\"口号").append(i)
                    .append("\",\"url\":\"http://apps.example/app").append(i).append("\"}");
        }
        // The file sits in the server's root folder, so rewriting it changes what the next request
        // returns.
        Files.write(new File(tmp.getRoot(), "apps.json").toPath(), json.append("]").toString()
                .getBytes(StandardCharsets.UTF_8));
    }

    /** The main screen's title image opens the page. */
    private void openFromMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_title_btn_id).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TradeActivity.class.getName(), intent.getComponent().getClassName());
        trade = Robolectric.buildActivity(TradeActivity.class, intent).setup().get();
        list = trade.findViewById(R.id.list_app);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times with 20 ms sleeps, about four seconds, idling the main looper each
        // time so posted results get delivered. It fails if the condition still does not hold.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private int apps() {
        return list.getAdapter().getCount() - 2; // less the header and footer rows
    }

    private View footer() {
        ListAdapter adapter = list.getAdapter();
        // The adapter returns the footer's own view for the last position, so clicks on it reach
        // the list's footer listener.
        return adapter.getView(adapter.getCount() - 1, null, list);
    }

    private void pullDown() {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // The 590 px drag gives a 295 px pull, which is above the 60 dp threshold at any density
        // below about 4.9.
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    private boolean visible(int id) {
        return trade.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void appPagesLoadRefreshAndOpenFromTheMainScreen() throws Exception {
        // Twelve apps make a full first page of ten and a second page of two.
        writeApps(12);
        openFromMainScreen();
        waitFor(() -> apps() == 10);
        assertTrue(visible(R.id.linear_container) && !visible(R.id.linear_waiting) && !visible(R.id.linear_error));
        View row = list.getChildAt(1); // below the header row
        assertEquals("应用1", ((TextView) row.findViewById(R.id.text_app_name)).getText().toString());
        assertEquals("口号1", ((TextView) row.findViewById(R.id.text_app_explanation)).getText().toString());
        AppTestSupport.settle();
        ImageView icon = row.findViewById(R.id.image_app_icon);
        assertEquals(R.drawable.app_default, shadowOf(icon.getDrawable()).getCreatedFromResId()); // the server has no icon yet

        // The icon file is written only now, so the refresh is what should load it; the check
        // below waits for the icon's 8 px width.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(tmp.getRoot(), "icon.png"));
        pullDown();
        waitFor(() -> trade.getString(R.string.refresh_succ).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, apps());
        waitFor(() -> ((ImageView) list.getChildAt(1).findViewById(R.id.image_app_icon)).getDrawable()
                .getIntrinsicWidth() == 8);

        // The footer click fetches the remaining two apps, and that short page switches the footer
        // to no more.
        footer().performClick();
        waitFor(() -> apps() == 12);
        assertEquals(trade.getString(R.string.pull_refresh_no_more),
                ((TextView) ((ViewGroup) footer()).getChildAt(0)).getText().toString());

        // Position 12 is the twelfth app because the header takes position 0.
        list.performItemClick(null, 12, 12);
        Intent open = shadowOf(trade).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://apps.example/app12", open.getDataString());

        trade.findViewById(R.id.button_title).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(trade).getNextStartedActivity().getComponent().getClassName());
        // Back also returns to MainActivity, this time with FLAG_ACTIVITY_CLEAR_TOP set.
        trade.onBackPressed();
        Intent back = shadowOf(trade).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void emptyOrFailedFirstPageShowsErrorViewAndRetryLoads() throws Exception {
        // An empty first page is expected to show the error view, just like a failed request.
        writeApps(0);
        openFromMainScreen();
        waitFor(() -> visible(R.id.linear_error));
        assertTrue(!visible(R.id.linear_container) && !visible(R.id.linear_waiting));

        server.stop(); // the server is gone: the request fails
        trade.findViewById(R.id.button_retry).performClick();
        // Retry shows the waiting view at once, before the request finishes.
        assertTrue(visible(R.id.linear_waiting) && !visible(R.id.linear_error));
        waitFor(() -> visible(R.id.linear_error));

        writeApps(3);
        // A new server gets a new port, and the proxy port property is updated to match it.
        startServer();
        trade.findViewById(R.id.button_retry).performClick();
        waitFor(() -> apps() == 3);
        assertTrue(visible(R.id.linear_container) && !visible(R.id.linear_error));
    }

    @Test
    public void lastPageEndsWithTheEmptyPageOrTheLimitAndTheFooterIsNoApp() throws Exception {
        writeApps(20);
        openFromMainScreen();
        waitFor(() -> apps() == 10);
        footer().performClick();
        waitFor(() -> apps() == 20);
        TextView footerText = (TextView) ((ViewGroup) footer()).getChildAt(0);
        // After a full second page the footer still offers more, because only a short or empty
        // page ends the list.
        assertEquals(trade.getString(R.string.pull_refresh_load_more), footerText.getText().toString());
        // The footer row is not an app: the list never reports it as an item.
        assertFalse(list.getAdapter().isEnabled(list.getAdapter().getCount() - 1));

        // The third request returns nothing, which switches the footer to no more without adding
        // rows.
        footer().performClick();
        waitFor(() -> trade.getString(R.string.pull_refresh_no_more).equals(footerText.getText().toString()));
        assertEquals(20, apps());
        footer().performClick(); // nothing more to load
        AppTestSupport.settle();
        assertEquals(trade.getString(R.string.pull_refresh_no_more), footerText.getText().toString());

        // With more apps than the code's limit, a refresh starts over and the footer stops at 200.
        writeApps(215);
        pullDown();
        // A refresh starts again from the first page and re-enables the footer.
        waitFor(() -> apps() == 10 && footerText.getText().toString().equals(trade.getString(R.string.pull_refresh_load_more)));
        // Pages 2 to 20 each add ten apps. After the twentieth page, at 200 apps, the footer shows
        // no more even though 15 apps remain on the server.
        for (int page = 2; page <= 20; page++) {
            final int expected = page * 10;
            footer().performClick();
            waitFor(() -> apps() == expected);
        }
        assertEquals(trade.getString(R.string.pull_refresh_no_more), footerText.getText().toString());
    }

    @Test
    public void withoutNetworkRefreshMoreAndTapOnlyToast() throws Exception {
        writeApps(15);
        openFromMainScreen();
        waitFor(() -> apps() == 10);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the page treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        pullDown();
        // Checked without waiting, so the toast must be shown during the pull itself.
        assertEquals(trade.getString(R.string.network_disabled), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        footer().performClick();
        assertEquals(trade.getString(R.string.network_disabled), ShadowToast.getTextOfLatestToast());
        // Tapping the first app while offline shows its own toast and starts nothing.
        list.performItemClick(null, 1, 1);
        assertEquals(trade.getString(R.string.trade_download_without_network), ShadowToast.getTextOfLatestToast());
        AppTestSupport.settle();
        // The offline actions leave the first page of ten unchanged and open no activity.
        assertEquals(10, apps());
        assertEquals(null, shadowOf(trade).getNextStartedActivity());
    }
}
