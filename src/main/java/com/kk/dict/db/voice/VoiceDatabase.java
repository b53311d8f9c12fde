package com.kk.dict.db.voice;

import com.kk.dict.db.PackageDatabase;

/**
 * 语音包（下载类型 2）：数据根目录 dict/ 下的 voice.db。
 * 表结构：voice(name TEXT PRIMARY KEY, data BLOB)，name 为读音名（如 "zhong1"），data 为该读音的音频文件内容。
 */
public class VoiceDatabase extends PackageDatabase {

    private static VoiceDatabase instance;

    private VoiceDatabase() {
        // An installed voice.db with user_version below 2, e.g. 1, reports needsUpgrade.
        super("voice.db", 2);
    }

    public static VoiceDatabase getInstance() {
        if (instance == null) {
            instance = new VoiceDatabase();
        }
        return instance;
    }
}
