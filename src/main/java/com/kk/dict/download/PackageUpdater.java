/*
 * Checks a server for newer dictionary packages and records what it finds through DictProvider.
 * startUpdate runs UpdateThread, which checks types 2 and 5 in turn, pauses, and then hands over
 * to UnzipManager for automatic downloads. updatePackage checks one type on the caller's thread.
 * Each check builds a signed query URL, fetches the body by GET, and parses the JSON into a
 * PackageInfo. It then inserts a first record or overwrites the stored one when the server's
 * version is newer. The static updating flag is raised around the checks and read through
 * isUpdating.
 */
package com.kk.dict.download;

import android.content.Context;
import android.text.TextUtils;

import com.kk.dict.dictsw.provider.DictProvider;
import com.kk.dict.stat.Analytics;
import com.kk.dict.util.BuglyUtils;
import com.kk.dict.util.DictUtil;
import com.kk.dict.util.ErrorReporter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 升级检测
 *
 */
public class PackageUpdater {

    /**
     * A single boolean, not a count: whichever run finishes first sets it back to false.
     */
    private static boolean updating;

    /**
     * Returns at once; all network work happens on the new thread, so this may be called from the
     * UI thread.
     */
    public static void startUpdate(Context context) {
        new UpdateThread(context).start();
    }

    /**
     * Runs the request on the caller's thread; on Android's main thread the network call throws,
     * fetchResponse's catch returns an empty body, and nothing is stored.
     */
    public static void updatePackage(Context context, int dictType) {
        updating = true;
        applyUpdate(context, dictType);
        updating = false;
    }

    public static boolean isUpdating() {
        return updating;
    }

    /**
     * Only releases UnzipManager's receiver; a check already running in UpdateThread is not
     * interrupted.
     */
    public static void cancelUpdate() {
        UnzipManager.stop();
    }

    private static class UpdateThread extends Thread {

        private Context context;

        public UpdateThread(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            super.run();
            updating = true;
            // Fetch and parse failures give null info rather than throwing, so type 5 is still
            // checked after a failed type 2.
            applyUpdate(context, 2);
            applyUpdate(context, 5);
            // Cleared before the pause, so isUpdating is already false while the thread waits to
            // start UnzipManager.
            updating = false;
            BuglyUtils.sleep(30000);
            // UnzipManager.start runs on this background thread, after both checks have written
            // their records.
            UnzipManager.start(context);
        }
    }

    /**
     * Sent as the app parameter and also hashed into the token.
     */
    private static final String APP_NAME = "YOUR_APP_ID";
    /**
     * Only hashed into the token; buildUrl clears the builder before composing the URL, so this
     * value is never sent.
     */
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";

    /**
     * status and data are read from the top-level object, and the remaining keys from inside data.
     */
    private static final String KEY_STATUS = "status";
    private static final String KEY_DATA = "data";
    private static final String KEY_APP_NAME = "appName";
    private static final String KEY_RES_NAME = "resName";
    private static final String KEY_VERSION_CODE = "versionCode";
    private static final String KEY_SUPPORT_VERSION = "supportVersion";
    private static final String KEY_USER_VERSION = "userVersion";
    private static final String KEY_UPDATE_CONTENT = "updateContent";
    private static final String KEY_DOWNLOAD_URL = "downloadUrl";
    private static final String KEY_SIZE = "size";
    private static final String KEY_MD5 = "md5";

    /**
     * Ends with ? so the first parameter is appended directly and the rest follow with &
     * separators.
     */
    private static final String QUERY_URL = "https://api.example/client/query.do?";
    private static final String PARAM_APP = "app";
    private static final String PARAM_RESOURCE = "resource";
    private static final String PARAM_VERSION_CODE = "versionCode";
    private static final String PARAM_SUPPORT_VERSION = "supportVersion";
    private static final String PARAM_CHANNEL = "channel";
    private static final String PARAM_MID = "mid";
    private static final String PARAM_TOKEN = "token";

    private static void applyUpdate(Context context, int dictType) {
        // The locally known version code for the type goes into both the query and the token.
        int versionCode = DictUtil.getVersionCode(dictType);
        String url = buildUrl(dictType, versionCode);
        String content = fetchResponse(context, url);
        // Null when the body is empty, status is not 200, appName is empty or parsing throws; in
        // those cases nothing is written.
        DictProvider.PackageInfo packageInfo = parseResponse(content);
        if (packageInfo != null) {
            String resName = DictUtil.getResName(dictType);
            // The result is dereferenced without a null check, so getPackageInfo must return an
            // object, with an empty id, when nothing is stored.
            DictProvider.PackageInfo oldInfo = DictProvider.getPackageInfo(context, resName);
            // 本机无升级包信息
            if (TextUtils.isEmpty(oldInfo.id)) {
                // A first record takes the server's version as its current version too, starting
                // with progress 0 and downloaded false.
                packageInfo.currentVersionCode = packageInfo.versionCode;
                packageInfo.progress = 0;
                packageInfo.downloaded = false;
                DictProvider.insert(context, packageInfo);
            } else {
                // 服务器有新包，且不在下载中
                if (packageInfo.versionCode > oldInfo.currentVersionCode && !DictDownloader.isDownloading(dictType)) {
                    // Example: stored currentVersionCode 3, server versionCode 4, no download
                    // running: the record is overwritten with versionCode 4, currentVersionCode
                    // copied from the old record's versionCode, progress 0 and downloaded false; a
                    // server versionCode of 3 or lower leaves it untouched.
                    packageInfo.currentVersionCode = oldInfo.versionCode;
                    packageInfo.progress = 0;
                    packageInfo.downloaded = false;
                    DictProvider.update(context, resName, packageInfo);
                }
            }
        }
    }

    /**
     * 生成URL
     * <p/>
     * app<br/>
     * resource<br/>
     * versionCode<br/>
     * supportVersion<br/>
     * channel<br/>
     * mid<br/>
     * token=hash(app + resource + versionCode + supportVersion + key)
     *
     * @return URL
     */
    private static String buildUrl(int dictType, int versionCode) {
        // The token input is app name, resource name, version code, support version and secret key
        // concatenated with no separators, passed through DictUtil.hash as the default-charset
        // bytes.
        String resName = DictUtil.getResName(dictType);
        int supportVersion = getSupportVersion(dictType);
        StringBuilder sb = new StringBuilder()
                .append(APP_NAME).append(resName).append(versionCode).append(supportVersion)
                .append(SECRET_KEY);
        String token = DictUtil.hash(sb.toString().getBytes());
        // Clearing the reused builder drops the token input, including the secret key, before the
        // URL is built.
        sb.setLength(0);
        // Example with version code 3 and support version 2:
        // app=…&resource=<resName>&versionCode=3&supportVersion=2&channel=&mid=&token=<hash>;
        // channel and mid are empty, and no value is URL-encoded.
        sb.append(QUERY_URL)
                .append(PARAM_APP).append("=").append(APP_NAME)
                .append("&").append(PARAM_RESOURCE).append("=").append(resName)
                .append("&").append(PARAM_VERSION_CODE).append("=").append(versionCode)
                .append("&").append(PARAM_SUPPORT_VERSION).append("=").append(supportVersion)
                .append("&").append(PARAM_CHANNEL).append("=")
                .append("&").append(PARAM_MID).append("=")
                .append("&").append(PARAM_TOKEN).append("=").append(token);
        return sb.toString();
    }

    private static int getSupportVersion(int dictType) {
        // Types 1, 6, 7 and 9 map to 1 and types 2 and 5 to 2; any other type is reported to
        // ErrorReporter and falls through to 1.
        switch (dictType) {
            case 1:
            case 6:
            case 7:
                return 1;
            case 2:
                return 2;
            case 5:
                return 2;
            case 9:
                return 1;
            default:
                ErrorReporter.reportUnknownType(dictType);
        }
        // Reached only from the default branch, since every case returns.
        return 1;
    }

    private static DictProvider.PackageInfo parseResponse(String content) {
        DictProvider.PackageInfo packageInfo = null;

        // fetchResponse returns an empty string for a non-200 code or any exception, so those
        // cases skip parsing and yield null.
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject object = new JSONObject(content);
                // A missing key or a value of the wrong type makes getInt or getString throw; the
                // catch then returns null instead of a partly filled object.
                if (object.getInt(KEY_STATUS) == 200) {
                    JSONObject data = object.getJSONObject(KEY_DATA);
                    // appName is only checked for being non-empty; it is not copied into the
                    // result.
                    if (!TextUtils.isEmpty(data.getString(KEY_APP_NAME))) {
                        packageInfo = new DictProvider.PackageInfo();

                        // The resource name becomes the record's id, which applyUpdate tests on
                        // the stored copy to tell a first record from an existing one.
                        packageInfo.id = data.getString(KEY_RES_NAME);
                        packageInfo.versionCode = data.getInt(KEY_VERSION_CODE);
                        packageInfo.supportVersion = data.getInt(KEY_SUPPORT_VERSION);
                        packageInfo.userVersion = data.getString(KEY_USER_VERSION);
                        packageInfo.updateContent = data.getString(KEY_UPDATE_CONTENT);
                        packageInfo.url = data.getString(KEY_DOWNLOAD_URL);
                        packageInfo.size = data.getInt(KEY_SIZE);
                        packageInfo.md5 = data.getString(KEY_MD5);
                    }
                }
            } catch (Exception e) {
                // Frame 0 of a fresh Throwable is this method, so the report names this file and
                // the line of the Throwable's creation.
                StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
                Analytics.reportError(stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber(),
                        "" + e);
                // Discards any fields already assigned before the failure.
                packageInfo = null;
            }
        }

        return packageInfo;
    }

    private static String fetchResponse(Context context, String urlString) {
        // Starts empty so every failure path returns an empty string, never null.
        String response = "";
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            // trace http get
            int responseCode = connection.getResponseCode();
            Analytics.onEvent(context, "request_package",
                    "request_package_key", String.valueOf(responseCode));
            if (HttpURLConnection.HTTP_OK == responseCode) {
                // readLine strips line breaks, so a multi-line body is joined into one string,
                // which JSON parsing accepts.
                StringBuffer sb = new StringBuffer();
                // try-with-resources closes the reader even when reading fails; the failure then
                // goes to the outer catch and response stays empty, since it is assigned only
                // after the loop.
                try (BufferedReader br = new BufferedReader(new InputStreamReader(
                        connection.getInputStream(), "utf-8"))) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                }
                response = sb.toString();
            }
        } catch (Exception e) {
            StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
            Analytics.reportError(stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber(),
                    "" + e);
            // trace http get
            Analytics.onEvent(context, "request_package",
                    "request_package_key", "-1",
                    "request_package_message", "" + e);
        } finally {
            // Runs on every path, including after an exception, so the connection is always
            // released.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return response;
    }
}
