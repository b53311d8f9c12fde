/*
 * Works on toneless syllables held in one fixed list split from SYLLABLES. Exact and prefix
 * matching answer the input checks, getPrefixes and getSuffixes find shorter and longer
 * neighbours, and splitSyllables builds four toned spellings plus the neutral one. The static
 * block runs once at class load. It fills syllableMap by trying an initial swap and a final swap
 * on each syllable, keeping only results that are themselves in the list. matchSyllables scans the
 * list in order, so its results stay alphabetical.
 */
package com.kk.dict.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 拼音工具：音节判断、前缀后缀、匹配、声调拆分和相似音节。
 * 不带声调的拼写与数据库 zi.py、py_count.py 一致（ü 写作 v，如 nv、lve）；
 * 带声调的拼写与 zi.pinyin 一致（如 zhōng、nǚ，轻声不标调）。
 */
public class PinyinUtil {

    /**
     * 普通话全部音节（不带声调），按字母顺序，空格分隔
     */
    private static final String SYLLABLES = "a ai an ang ao "
            + "ba bai ban bang bao bei ben beng bi bian biao bie bin bing bo bu "
            + "ca cai can cang cao ce cen ceng cha chai chan chang chao che chen cheng chi chong chou "
            + "chu chua chuai chuan chuang chui chun chuo ci cong cou cu cuan cui cun cuo "
            + "da dai dan dang dao de dei den deng di dia dian diao die ding diu dong dou du duan dui dun duo "
            + "e ei en eng er "
            + "fa fan fang fei fen feng fo fou fu "
            + "ga gai gan gang gao ge gei gen geng gong gou gu gua guai guan guang gui gun guo "
            + "ha hai han hang hao he hei hen heng hong hou hu hua huai huan huang hui hun huo "
            + "ji jia jian jiang jiao jie jin jing jiong jiu ju juan jue jun "
            + "ka kai kan kang kao ke kei ken keng kong kou ku kua kuai kuan kuang kui kun kuo "
            + "la lai lan lang lao le lei leng li lia lian liang liao lie lin ling liu lo long lou "
            + "lu luan lun luo lv lve "
            + "ma mai man mang mao me mei men meng mi mian miao mie min ming miu mo mou mu "
            + "na nai nan nang nao ne nei nen neng ni nian niang niao nie nin ning niu nong nou "
            + "nu nuan nun nuo nv nve "
            + "o ou "
            + "pa pai pan pang pao pei pen peng pi pian piao pie pin ping po pou pu "
            + "qi qia qian qiang qiao qie qin qing qiong qiu qu quan que qun "
            + "ran rang rao re ren reng ri rong rou ru rua ruan rui run ruo "
            + "sa sai san sang sao se sen seng sha shai shan shang shao she shei shen sheng shi shou "
            + "shu shua shuai shuan shuang shui shun shuo si song sou su suan sui sun suo "
            + "ta tai tan tang tao te tei teng ti tian tiao tie ting tong tou tu tuan tui tun tuo "
            + "wa wai wan wang wei wen weng wo wu "
            + "xi xia xian xiang xiao xie xin xing xiong xiu xu xuan xue xun "
            + "ya yan yang yao ye yi yin ying yo yong you yu yuan yue yun "
            + "za zai zan zang zao ze zei zen zeng zha zhai zhan zhang zhao zhe zhei zhen zheng zhi "
            + "zhong zhou zhu zhua zhuai zhuan zhuang zhui zhun zhuo zi zong zou zu zuan zui zun zuo";

    /**
     * Arrays.asList gives a fixed-size list, so it must never be added to or removed from; every
     * lookup is a linear scan of it.
     */
    private static final List<String> SYLLABLE_LIST = Arrays.asList(SYLLABLES.split(" "));

    /**
     * 元音及其一至四声的写法
     */
    private static final String VOWELS = "aeiouü";
    /**
     * Each string lines up with VOWELS by position and holds tones one to four in order, so row
     * VOWELS.indexOf(v), character tone-1, is vowel v with that tone.
     */
    private static final String[] TONED_VOWELS = { "āáǎà", "ēéěè", "īíǐì", "ōóǒò", "ūúǔù", "ǖǘǚǜ" };

    /**
     * 相似音节：z/zh、c/ch、s/sh、n/l、an/ang、en/eng、in/ing；没有相似音节的不在表中
     */
    public static final Map<String, String[]> syllableMap = new HashMap<String, String[]>();

    static {
        // Runs after SYLLABLE_LIST and syllableMap are set, since static initialisers run in
        // textual order. For example, "zan" gets swapInitial "zhan" and swapFinal "zang", both in
        // the list, so syllableMap["zan"] is {zhan, zang}.
        for (String syllable : SYLLABLE_LIST) {
            List<String> similar = new ArrayList<String>();
            addSimilar(similar, swapInitial(syllable));
            addSimilar(similar, swapFinal(syllable));
            // Syllables with no similar spelling get no entry, so get returns null for them rather
            // than an empty array.
            if (similar.size() > 0) {
                syllableMap.put(syllable, similar.toArray(new String[similar.size()]));
            }
        }
    }

    /**
     * 是否为一个完整的音节（不带声调），如 "hao"；"zh"、"xyz" 不是
     */
    public static boolean isPinyin(String text) {
        // Exact matches only; null is rejected before the list is searched.
        return text != null && SYLLABLE_LIST.contains(text);
    }

    /**
     * 是否为合法的拼音输入：一个音节或某个音节的开头，如 "hao"、"zh"
     */
    public static boolean isValidPinyin(String text) {
        // Any non-empty text that at least one syllable starts with passes, so both a full
        // syllable and any of its openings count.
        return !TextUtils.isEmpty(text) && matchSyllables(text).size() > 0;
    }

    /**
     * 以 text 开头的全部音节（含 text 本身），如 "zh" → zha, zhai ...
     */
    public static List<String> matchSyllables(String text) {
        List<String> result = new ArrayList<String>();
        // Without this check, empty text would match every syllable, because every string starts
        // with "".
        if (TextUtils.isEmpty(text)) {
            return result;
        }
        for (String syllable : SYLLABLE_LIST) {
            if (syllable.startsWith(text)) {
                result.add(syllable);
            }
        }
        return result;
    }

    /**
     * 是 text 真前缀的音节，长的在前，如 "shuang" → shuan, shua, shu
     */
    public static List<String> getPrefixes(String text) {
        List<String> result = new ArrayList<String>();
        if (text == null) {
            return result;
        }
        // end starts one short of the length and stops above zero, so neither text itself nor the
        // empty string is tested; counting down puts longer prefixes first.
        for (int end = text.length() - 1; end > 0; end--) {
            String prefix = text.substring(0, end);
            if (isPinyin(prefix)) {
                result.add(prefix);
            }
        }
        return result;
    }

    /**
     * 以 text 开头、比 text 长的音节，如 "sh" → sha, shai ...
     */
    public static List<String> getSuffixes(String text) {
        // matchSyllables includes text itself when it is a syllable, so it is removed to keep only
        // longer ones; for a non-syllable such as "sh", remove changes nothing.
        List<String> result = matchSyllables(text);
        result.remove(text);
        return result;
    }

    /**
     * 一个音节的五种声调写法：一至四声和轻声，拼写同 zi.pinyin（如 "zhong" → zhōng, zhóng,
     * zhǒng, zhòng, zhong；"nv" → nǖ, nǘ, nǚ, nǜ, nü）。py 为空或没有元音时五项都是 ""。
     */
    public static String[] splitSyllables(String py) {
        String[] result = { "", "", "", "", "" };
        if (TextUtils.isEmpty(py)) {
            return result;
        }
        // Replacing v with ü lets VOWELS find the vowel in spellings like "lve" and makes the
        // neutral-tone entry read "lüe".
        String plain = py.replace('v', 'ü');
        int index = toneIndex(plain);
        if (index < 0) {
            return result;
        }
        // Trace for "zhong": there is no a, no e and no "ou", so the last vowel, o at index 2, is
        // chosen. Its marks are "ōóǒò", giving "zh"+"ō"+"ng" for tone one.
        String marks = TONED_VOWELS[VOWELS.indexOf(plain.charAt(index))];
        for (int tone = 0; tone < 4; tone++) {
            result[tone] = plain.substring(0, index) + marks.charAt(tone) + plain.substring(index + 1);
        }
        result[4] = plain;
        return result;
    }

    /**
     * 标调的位置：有 a 标 a，有 e 标 e，ou 标 o，否则标最后一个元音
     */
    private static int toneIndex(String plain) {
        int index = plain.indexOf('a');
        if (index < 0) {
            index = plain.indexOf('e');
        }
        if (index < 0) {
            // The index of the pair "ou" is the index of its o; for example, "zhou" gives 2.
            index = plain.indexOf("ou");
        }
        if (index < 0) {
            // Only when no a, e or ou is found does the last vowel take the mark: "liu" marks u
            // and "gui" marks i. No vowel at all leaves -1.
            for (int i = plain.length() - 1; i >= 0; i--) {
                if (VOWELS.indexOf(plain.charAt(i)) >= 0) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Maps zh/ch/sh to z/c/s and back, and n to l and back; any other initial gives null. The
     * two-letter check must come first, because "zha" also starts with "z". For example, "sha"
     * becomes "sa".
     */
    private static String swapInitial(String syllable) {
        if (syllable.startsWith("zh") || syllable.startsWith("ch") || syllable.startsWith("sh")) {
            return syllable.charAt(0) + syllable.substring(2);
        } else if (syllable.startsWith("z") || syllable.startsWith("c") || syllable.startsWith("s")) {
            return syllable.charAt(0) + "h" + syllable.substring(1);
        } else if (syllable.startsWith("n")) {
            return "l" + syllable.substring(1);
        } else if (syllable.startsWith("l")) {
            return "n" + syllable.substring(1);
        }
        return null;
    }

    /**
     * Adds or drops a trailing g between an/ang, en/eng and in/ing: "bing" becomes "bin" and "ben"
     * becomes "beng". Results that are not syllables, such as "yuang" from "yuan", are dropped
     * later by addSimilar.
     */
    private static String swapFinal(String syllable) {
        if (syllable.endsWith("ang") || syllable.endsWith("eng") || syllable.endsWith("ing")) {
            return syllable.substring(0, syllable.length() - 1);
        } else if (syllable.endsWith("an") || syllable.endsWith("en") || syllable.endsWith("in")) {
            return syllable + "g";
        }
        return null;
    }

    /**
     * Keeps only real syllables and skips duplicates; a null candidate from a swap fails isPinyin
     * and is dropped.
     */
    private static void addSimilar(List<String> similar, String candidate) {
        if (isPinyin(candidate) && !similar.contains(candidate)) {
            similar.add(candidate);
        }
    }
}
