/*
 * Gathers helpers shared by the dictionary screens and package downloads. Package type numbers map
 * to resource names through getResName and to installed database versions through getVersionCode.
 * canDownload combines the package size recorded by DictProvider with the BuglyUtils storage
 * checks before a download starts. The remaining methods handle recursive deletion, MD5 digests as
 * lowercase hex, character codes, pinyin display and a few checks on text and settings.
 */
package com.kk.dict.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.kk.dict.chardb.ShuowenDatabase;
import com.kk.dict.common.AppPaths;
import com.kk.dict.db.extra.ExtraDictDatabase;
import com.kk.dict.db.voice.VoiceDatabase;
import com.kk.dict.dictsw.R;
import com.kk.dict.dictsw.provider.DictProvider;
import com.kk.dict.dictsw.provider.SettingsProvider;
import com.kk.dict.kangxi.KangxiDatabase;
import com.kk.dict.movie.MovieDatabase;
import com.kk.dict.xiangjie.XiangjieDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

/**
 * 字典用到的小工具：字的 id、拼音显示、功能包名称和版本、文件和摘要
 */
public class DictUtil {

    // 下载时存储上至少留出的空间
    private static final long RESERVED_SPACE = 64L * 1024 * 1024;

    /**
     * 存储能否下载该功能包：存储卡可用，且可用空间放得下包再留 64 MB；
     * 不能时提示原因
     */
    public static boolean canDownload(Context context, int dictType) {
        // Storage state is checked first, so an unmounted card shows only the not-found toast.
        if (!BuglyUtils.isSdCardAvailable()) {
            Toast.makeText(context, R.string.splash_sdcard_notfound, Toast.LENGTH_SHORT).show();
            return false;
        }
        // The size comes from the package record DictProvider keeps under the name getResName
        // gives. For example, a 100 MB package needs at least 164 MB free.
        DictProvider.PackageInfo pi = DictProvider.getPackageInfo(context, getResName(dictType));
        // Each failure shows a toast from the given context before returning false.
        if (BuglyUtils.getAvailableSpace(context) < pi.size + RESERVED_SPACE) {
            Toast.makeText(context, R.string.splash_sdcard_full, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 功能包的资源名，用于包服务器查询和 DictProvider 的记录
     */
    public static String getResName(int dictType) {
        // Type 4 has no package name here and falls to the default, along with any number not
        // listed.
        switch (dictType) {
            case 1:
                return "xiangjie";
            case 2:
                return "voice";
            case 3:
                return "ciku";
            case 5:
                return "movie";
            case 6:
                return "shuowen";
            case 7:
                return "kangxi";
            case 8:
                return "ciku_full";
            case 9:
                return "ziyuanzixing";
            default:
                // Unknown types are reported and give the empty string, not null.
                ErrorReporter.reportUnknownType(dictType);
                return "";
        }
    }

    /**
     * 本机已装功能包数据库的版本（user_version），没有时为 0
     */
    public static int getVersionCode(int dictType) {
        // Each case asks that package's database singleton for its version; the type numbers must
        // stay in step with getResName.
        switch (dictType) {
            case 1:
                return XiangjieDatabase.getInstance().getVersion();
            case 2:
                return VoiceDatabase.getInstance().getVersion();
            case 5:
                return MovieDatabase.getInstance().getVersion();
            case 6:
                return ShuowenDatabase.getInstance().getVersion();
            case 7:
                return KangxiDatabase.getInstance().getVersion();
            case 9:
                return ExtraDictDatabase.getInstance().getVersion();
            default:
                // 词库（3、8）没有本地数据库类
                return 0;
        }
    }

    /**
     * 删除文件，目录连同其内容一起删；本来就不存在也算成功
     */
    public static boolean deleteFile(File file) {
        // A missing file counts as deleted, so repeated cleanup calls return true.
        if (!file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children go first because a directory can only be removed once it is empty.
                    // A child that stays behind makes the final delete of its parent return false.
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * 设置里的“Wi-Fi 下自动下载”是否打开
     */
    public static boolean isAutoDownloadEnabled() {
        // A null context, as before AppPaths is set, gives false without reading the settings.
        return AppPaths.context != null && SettingsProvider.isAutoDownload(AppPaths.context);
    }

    /**
     * 自动下载只在 Wi-Fi 下进行，且存储可用；两个包依次检查，传入的类型不改变答案
     */
    public static boolean shouldAutoDownload(int ignoreDictType, Context context) {
        // Wi-Fi is checked first, so storage is examined only while on Wi-Fi.
        return NetworkUtil.isWifiConnected(context) && SettingsProvider.isStorageAvailable(context);
    }

    /**
     * md5 摘要的十六进制小写串
     */
    public static String hash(byte[] data) {
        try {
            // Every Java platform must provide MD5, so the empty-string fallback is not expected
            // in practice.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(data));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * 文件的 md5（十六进制小写），读不了时为空串
     */
    public static String getFileMd5(String path) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            // The file is streamed in 32 KB chunks, so large package files are hashed without
            // loading them whole.
            byte[] buffer = new byte[32 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            return "";
        } catch (IOException e) {
            // Any read failure, including a missing file, yields the empty string, which never
            // equals a 32-character digest.
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // 已读完
                }
            }
        }
    }

    /**
     * 单个汉字的 id：它的码点（即 zi._id）；空串为 0
     */
    public static int getCharCode(String word) {
        if (word == null || word.length() == 0) {
            return 0;
        }
        // codePointAt reads a surrogate pair as one code point, so characters outside the BMP get
        // their full value. Only the first character counts: "好字" gives 22909.
        return word.codePointAt(0);
    }

    /**
     * 非空且全是 ASCII 字母
     */
    public static boolean isLatinText(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only A-Z and a-z pass; digits, spaces and letters such as ü all fail.
            if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 库里多音用 '#' 分隔，显示时换成 ','
     */
    public static String formatPinyin(String pinyin) {
        if (pinyin == null) {
            return "";
        }
        // For example, "zhong#chong" becomes "zhong,chong".
        return pinyin.replace('#', ',');
    }

    /**
     * 按系统设置的日期格式显示
     */
    public static String formatDate(long time, Context context) {
        return DateFormat.getDateFormat(context).format(new Date(time));
    }

    /**
     * 读音表里有没有这个音（完全相同）
     */
    public static boolean containsSyllable(String[] readings, String syllable) {
        if (readings == null || syllable == null) {
            return false;
        }
        for (String reading : readings) {
            // Calling equals on syllable tolerates null elements in readings.
            if (syllable.equals(reading)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 用反射读某个类的静态数值字段，读不到时为 0
     */
    public static long getStaticFieldValue(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            // getLong widens int, short, byte and char fields. A boolean, object or missing field
            // throws and gives 0, and so does an instance field, because null is passed as the
            // object.
            return field.getLong(null);
        } catch (Exception e) {
            return 0;
        }
    }

    private static String toHex(byte[] bytes) {
        // Two hex digits are written per byte, high nibble first, and Character.forDigit gives
        // lowercase: byte 0xAB becomes "ab". The & 0xf after the shift drops sign extension, so
        // negative bytes still give digits from 0 to 15.
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
