package com.kk.dict.util;

import com.kk.dict.common.AppPaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 放在 movie.db 之外的笔顺动画：数据根目录下 movie/ 文件夹，每个字一个文件 "<码位>.gif"，
 * 内容与 movie.db 的 data 列相同（见 MovieEntries）。详情页用 contains 判断能否播放，
 * 下载页把“有这些动画”也算作笔顺动画包已在（isAvailable）。
 */
public class MovieCache {

    private static MovieCache instance;

    public static MovieCache getInstance() {
        if (instance == null) {
            instance = new MovieCache();
        }
        return instance;
    }

    private MovieCache() {
    }

    public String getDirectory() {
        return AppPaths.dictswDir + "movie/";
    }

    private File fileOf(int id) {
        // The id is the code point. For example, 中 (U+4E2D) is stored as "20013.gif".
        return new File(getDirectory() + id + ".gif");
    }

    /**
     * True when the folder holds an animation for this character.
     */
    public boolean contains(int id) {
        return fileOf(id).isFile();
    }

    /**
     * True when the folder holds at least one animation.
     */
    public boolean isAvailable() {
        String[] names = new File(getDirectory()).list();
        // list returns null when the folder is missing. Any file in it counts, not only .gif
        // files.
        return names != null && names.length > 0;
    }

    /**
     * The animation of this character, or null when there is none or it cannot be read.
     */
    public byte[] getData(int id) {
        File f = fileOf(id);
        if (!f.isFile()) {
            return null;
        }
        byte[] buffer = new byte[(int) f.length()];
        FileInputStream in = null;
        try {
            in = new FileInputStream(f);
            int read = 0;
            // A read may return fewer bytes than asked for, so loop until the buffer is full. If
            // the file ends early, return null rather than partial data.
            while (read < buffer.length) {
                int n = in.read(buffer, read, buffer.length - read);
                if (n < 0) {
                    return null;
                }
                read += n;
            }
            return buffer;
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }
}
