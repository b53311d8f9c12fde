/*
 * Builds a voice name by copying letters one by one, replacing each marked vowel with its base
 * letter and remembering the tone it carries. Without any mark, the tone stays 5.
 */
package com.kk.dict.util;

/**
 * 拼音与语音包里发音名的对应：带声调的拼音（如 "zhōng"）对应发音名 "zhong1"。
 * 声调 1-4 记为数字，轻声记为 5，ü 写作 v（"nǚ" → "nv3"）。
 */
public class PinyinVoice {

    private static final String TONE_MARKS = "āáǎàēéěèīíǐìōóǒòūúǔùǖǘǚǜńňǹ";

    private static final String TONE_BASES = "aaaaeeeeiiiioooouuuuvvvvnnn";

    /**
     * 由带声调的拼音得到发音名；空串得到空串
     */
    public static String getVoiceName(String syllable) {
        if (syllable == null) {
            return "";
        }
        StringBuilder name = new StringBuilder();
        int tone = 5;
        for (char c : syllable.trim().toLowerCase().toCharArray()) {
            int index = TONE_MARKS.indexOf(c);
            if (index >= 0) {
                // TONE_MARKS and TONE_BASES line up by position, and the first 24 marks come in
                // groups of four for tones 1-4. For example, "ǚ" at 22 gives v with tone 22%4+1=3,
                // and "ň" at 25 gives n with tone 25-24+2=3.
                name.append(TONE_BASES.charAt(index));
                // ń ň ǹ 只有 2、3、4 声
                tone = index < 24 ? index % 4 + 1 : index - 24 + 2;
            } else if (c == 'ü') {
                name.append('v');
            } else {
                name.append(c);
            }
        }
        // Input of only spaces trims to nothing and returns "" rather than a bare tone digit.
        if (name.length() == 0) {
            return "";
        }
        return name.append(tone).toString();
    }
}
