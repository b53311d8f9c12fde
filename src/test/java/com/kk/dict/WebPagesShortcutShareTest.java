/*
 * Robolectric tests of four separate features: the QQ group web page, the event web page, the
 * shortcut activity and the share dialog. The WebView tests take the WebViewClient,
 * WebChromeClient and JavaScript interface that each activity installs from the WebView shadow,
 * and call them directly as the page would. The shortcut tests either set up or leave out a
 * companion package in the shadow package manager. The share test collects the SHARE_MEDIA values
 * that the dialog passes to its listener.
 */
package com.kk.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.kk.dict.activity.EventActivity;
import com.kk.dict.activity.QQGroupActivity;
import com.kk.dict.activity.ShortCutActivity;
import com.kk.dict.common.AppPaths;
import com.kk.dict.dictsw.R;
import com.kk.dict.view.ShareDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** The QQ group page, the event page, the shortcut and the share dialog. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesShortcutShareTest {
    /**
     * Pages under this prefix are treated as the group site's own, unlike the other.example and
     * tracker.example URLs below.
     */
    private static final String QQ_BASE = "http://sz.site.example/s/huodong/app/gfqun/";

    @Before
    public void setUp() throws Exception {
        AppTestSupport.newProcess();
    }

    @Test
    public void qqGroupPageWalksBackThroughHistoryAndClosesFromJs() throws Exception {
        QQGroupActivity activity = Robolectric.buildActivity(QQGroupActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.web_content);
        assertEquals(QQ_BASE + "index.html", shadowOf(web).getLastLoadedUrl());
        // A link inside the page stays in the WebView, and Back returns to the page before it.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, QQ_BASE + "join.html"));
        // The shadow WebView holds only the history pushed here, index then join, so Back has a
        // page to return to and must go back inside the WebView instead of finishing.
        shadowOf(web).pushEntryToHistory(QQ_BASE + "index.html");
        web.loadUrl(QQ_BASE + "join.html");
        shadowOf(web).pushEntryToHistory(QQ_BASE + "join.html");
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(QQ_BASE + "index.html", web.getOriginalUrl());

        // The page calls kkdict.close() from the WebView's own (JavaBridge) thread.
        Object js = shadowOf(web).getJavascriptInterface("kkdict");
        Method close = js.getClass().getMethod("close");
        assertTrue(close.isAnnotationPresent(JavascriptInterface.class));
        // setAccessible lets the reflective call succeed even when the interface's class is not
        // public.
        close.setAccessible(true);
        // close runs on a separate thread, as the bridge would call it, and any failure is
        // rethrown unchecked out of the lambda.
        Thread bridge = new Thread(() -> {
            try {
                close.invoke(js);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        bridge.start();
        // Joining first and then idling the main looper means the finish check passes only after
        // whatever close posted to the main thread has run.
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void qqGroupSendsForeignLinksToTheBrowserAndRefusesForeignHosts() throws Exception {
        QQGroupActivity activity = Robolectric.buildActivity(QQGroupActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.web_content);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A link to another host is taken over and sent to the browser as an ACTION_VIEW intent
        // carrying the same URL.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://other.example/page.html"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://other.example/page.html", browser.getDataString());
        // From here on, startActivity fails for intents that nothing resolves, so a true return
        // for the mqqapi link shows that the client handles that failure itself.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "mqqapi://card/show_pslcard?uin=1")); // no app for it

        // A null return lets the WebView load the request itself. This holds for the site's own
        // path and its img subdomain, while another host gets a response whose data is null.
        assertNull(client.shouldInterceptRequest(web, QQ_BASE + "style.css"));
        assertNull(client.shouldInterceptRequest(web, "http://img.sz.site.example/logo.png"));
        assertNotNull(client.shouldInterceptRequest(web, "http://tracker.example/t.js"));
        assertNull(client.shouldInterceptRequest(web, "http://tracker.example/t.js").getData());
    }

    @Test
    public void eventPageShowsJsAlertAndConfirmInConfirmDialog() throws Exception {
        String url = "http://event.example/e/index.html";
        // The page URL is passed in the url extra and is expected to be loaded unchanged.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventActivity.class).putExtra("url", url);
        EventActivity activity = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.web_content);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();

        // Robolectric's JsResult records cancel() instead of answering the page: read both.
        List<JsResult> results = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            results.add(new JsResult(r -> { }));
        }
        // The alert uses the same confirm dialog, with the event_dialog_ok label on its positive
        // button.
        assertTrue(chrome.onJsAlert(web, url, "活动开始了", results.get(0)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("活动开始了", ((TextView) dialog.findViewById(R.id.text_confirm_message)).getText().toString());
        assertEquals(activity.getString(R.string.event_dialog_ok),
                ((TextView) dialog.findViewById(R.id.button_confirm_positive)).getText().toString());
        dialog.findViewById(R.id.button_confirm_positive).performClick();
        assertFalse(dialog.isShowing());

        assertTrue(chrome.onJsConfirm(web, url, "参加吗？", results.get(1)));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm_positive).performClick();
        // The second confirm is refused with the negative button.
        chrome.onJsConfirm(web, url, "参加吗？", results.get(2));
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_confirm_negative).performClick();
        assertFalse(dialog.isShowing());
        // The third confirm is left with Back; the idle lets the dialog's Back handling run before
        // isShowing is checked.
        chrome.onJsConfirm(web, url, "再见", results.get(3));
        dialog = ShadowDialog.getLatestDialog();
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // OK on the alert and yes on the first confirm give getResult true and no cancel. Index 2
        // (the negative button) and index 3 (Back) give false with wasCancelled true.
        for (int i = 0; i < 4; i++) {
            assertEquals(i < 2, results.get(i).getResult());
            assertEquals(i >= 2, shadowOf(results.get(i)).wasCancelled());
        }
    }

    @Test
    public void shortcutLaunchesTheInstalledCompanionApp() throws Exception {
        // Installs a package com.kk.dict with one activity answering MAIN/LAUNCHER, which the
        // shortcut is expected to start before finishing.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.kk.dict";
        pm.installPackage(info);
        ComponentName main = new ComponentName("com.kk.dict", "com.kk.dict.Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);

        Activity shortcut = Robolectric.buildActivity(ShortCutActivity.class).setup().get();
        assertEquals(main, shadowOf(shortcut).getNextStartedActivity().getComponent());
        assertTrue(shortcut.isFinishing());
    }

    @Test
    public void withoutCompanionAppTheBundledApkCopyFailsThroughItsErrorPath() throws Exception {
        // With no such package installed, the shortcut finishes at once while the copy of its
        // bundled APK goes on.
        Activity shortcut = Robolectric.buildActivity(ShortCutActivity.class).setup().get();
        assertTrue(shortcut.isFinishing());
        boolean failed = false;
        // Allows up to 50 settle rounds, stopping as soon as the MobclickAgent log shows the
        // install_normal event with its Failed value.
        for (int i = 0; i < 50 && !failed; i++) {
            AppTestSupport.settle();
            failed = ShadowLog.getLogsForTag("MobclickAgent").stream()
                    .anyMatch(l -> l.msg.contains("install_normal {install_normal_key=Failed}"));
        }
        assertTrue(failed);
        assertNull(shadowOf(shortcut).getNextStartedActivity());
        // The failed copy leaves no APK at the target path, and no installer is started.
        assertFalse(new File(AppPaths.dictswDir + "apk/kkdict.apk").exists());
    }

    @Test
    public void shareDialogHandsEachTargetToTheListenerAndCloses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Targets are clicked in this order, and the expected list at the end follows the same
        // order, one SHARE_MEDIA per row.
        int[] ids = { R.id.relative_weixin_circle, R.id.relative_weixin, R.id.relative_sina_weibo,
                R.id.relative_qzone, R.id.relative_tencent_weibo, R.id.relative_qq };
        List<SHARE_MEDIA> shared = new ArrayList<>();
        for (int id : ids) {
            // A new dialog is made for each target, since each click must close the dialog it was
            // made in.
            ShareDialog share = new ShareDialog(activity);
            share.setShareListener(shared::add);
            share.show();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Idling lets the dialog be laid out, so that its root view has a measured width.
            shadowOf(Looper.getMainLooper()).idle();
            View root = dialog.findViewById(R.id.relative_qq).getRootView();
            // The width must be at least 280dp in pixels: 280 at density 1.0, 560 at density 2.0.
            assertTrue(root.getWidth() >= 280 * activity.getResources().getDisplayMetrics().density);
            dialog.findViewById(id).performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals(List.of(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SINA,
                SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT, SHARE_MEDIA.QQ), shared);
    }
}
