/*
 * Declares only public static final String constants, each holding a lowercase,
 * underscore-separated string. There are no methods, no mutable state and no order of use. Banner
 * comments group most constants by screen or dialog, and some constants stand on their own between
 * groups. Each initializer is a string literal, so every constant is a compile-time constant. Java
 * copies the literal into each class that reads it when that class is compiled. A changed value
 * therefore reaches a caller only after that caller is rebuilt too.
 */
package com.kk.dict.stat;

/**
 * Every member is static, so callers read the constants through the class name and never need an
 * instance. Any new constant should get a value that no other constant here already uses. Once two
 * constants hold equal strings, whatever receives those strings cannot tell which constant was
 * used.
 */
public class EventKeys {
    /**
     * The values pair up: a name string plus a companion whose constant name ends in Key. The Key
     * value is written out in full rather than built from the name. This pattern repeats for
     * database corruption, MD5 failure, network type, CPU, error report, install and the local
     * package entries below.
     */
    public static final String localPackageRename = "local_package_rename";
    public static final String localPackageRenameKey = "local_package_rename_key";

    /**
     * The value ends in "3" but the Key value "database_corruption_key" does not. So the key
     * cannot be found by appending "_key" to the name string. Callers must refer to both constants
     * directly.
     */
    public static final String databaseCorruption = "database_corruption3";
    public static final String databaseCorruptionKey = "database_corruption_key";
    /**
     * The same split applies here: "download_md5_calc_failed3" carries the "3" suffix, while its
     * Key value does not.
     */
    public static final String downloadMd5CalcFailed = "download_md5_calc_failed3";
    public static final String downloadMd5CalcFailedKey = "download_md5_calc_failed_key";


    /*****************splash activity*************************/
    public static final String splashResume = "splash_resume";
    /**
     * The value is "splash_update_database", the constant name in snake_case. Most constants
     * follow that mapping, but the suffixed values here and below break it.
     */
    public static final String splashUpdateDatabase = "splash_update_database";

    /**
     * A single key string followed by four values that share the "splash_value_" prefix. By
     * naming, they read as one key with four alternative outcomes: succ, without_sdcard,
     * sdcard_full and update_failed. Nothing in this class links them, so adding an outcome only
     * means adding another splashValue constant.
     */
    public static final String splashKeyResult = "splash_key_result";
    public static final String splashValueSucc = "splash_value_succ";
    public static final String splashValueWithoutSdcard = "splash_value_without_sdcard";
    public static final String splashValueSdcardFull = "splash_value_sdcard_full";
    public static final String splashValueUpdateFailed = "splash_value_update_failed";


    /*****************main activity*************************/
    public static final String mainResume = "main_resume";
    /**
     * The main-screen clicks have close counterparts in the sliding menu group further down, such
     * as mainPinyinClick and slidingPinyinClick. Those hold separate values, so the two entry
     * points stay distinct strings.
     */
    public static final String mainSearchClick = "main_search_click";
    public static final String mainPinyinClick = "main_pinyin_click";
    public static final String mainBushouClick = "main_bushou_click";
    public static final String mainLeyuanClick = "main_leyuan_click";
    public static final String mainSettingClick = "main_setting_click";
    public static final String mainEventClick = "main_event_click";
    public static final String mainSlidingClick = "main_sliding_click";
    public static final String mainVocabularyClick = "main_vocabulary_click";


    /*****************pinyin syllable activity*************************/
    public static final String pinyinSyllableResume = "pinyin_syllable_resume";
    public static final String pinyinSyllableClick = "pinyin_syllable_click";
    public static final String pinyinSyllableMenuClick = "pinyin_syllable_menu_click";
    public static final String pinyinResultResume = "pinyin_result_resume";
    /**
     * This constant sits under the pinyin syllable banner even though its name is not
     * pinyin-related, so the banners group loosely. It is separate from packageSignatureMd5
     * further down, whose value is "package_signature_md5".
     */
    public static final String packageSignature = "package_signature";


    /*****************pinyin result activity*************************/
    public static final String searchresultPinyinSyllableResume = "searchresult_pinyin_syllable_resume";
    /**
     * These values carry a "searchresult_" prefix, which keeps them distinct from the plain
     * "pinyin_result_" values in the pinyin character group. For example,
     * searchresultPinyinResultResume and pinyinResultResume share the rest of their wording but
     * hold different strings.
     */
    public static final String searchresultPinyinResultResume = "searchresult_pinyin_result_resume";
    public static final String searchresultPinyinResultShendiaoClick = "searchresult_pinyin_result_shendiao_click";
    public static final String searchresultPinyinResultLookupMore = "searchresult_pinyin_result_lookup_more";
    public static final String searchresultPinyinResultDownloadDb = "searchresult_pinyin_result_download_db";
    public static final String searchresultPinyinResultUpgradeDb = "searchresult_pinyin_result_upgrade_db";
    /**
     * The word click closes a set of five result actions: tone click, lookup more, download db,
     * upgrade db and word click. The hanzi result group below uses a similar set.
     */
    public static final String searchresultPinyinResultWordClick = "searchresult_pinyin_result_word_click";


    /*****************hanzi result activity*************************/
    public static final String searchresultHanziResultResume = "searchresult_hanzi_result_resume";
    /**
     * The hanzi result set swaps the tone click for a count click. The bushou result set repeats
     * it with the "bushou_result_" prefix, so a new result action would normally be added to each
     * prefix family.
     */
    public static final String searchresultHanziResultCountClick = "searchresult_hanzi_result_count_click";
    public static final String searchresultHanziResultLookupMore = "searchresult_hanzi_result_lookup_more";
    public static final String searchresultHanziResultDownloadDb = "searchresult_hanzi_result_download_db";
    public static final String searchresultHanziResultUpgradeDb = "searchresult_hanzi_result_upgrade_db";
    public static final String searchresultHanziResultWordClick = "searchresult_hanzi_result_word_click";


    /*****************leyuan activity*************************/
    public static final String leyuanResume = "leyuan_resume";
    public static final String leyuanPrimaryClick = "leyuan_primary_click";
    public static final String leyuanAdultClick = "leyuan_adult_click";
    public static final String leyuanMagic18Click = "leyuan_magic18_click";
    public static final String leyuanWakuanClick = "leyuan_wakuan_click";


    /*****************event list activity********************/
    public static final String eventResume = "event_resume";


    /**
     * These two stand outside any banner, between the event list and detail sections. They follow
     * the same "_resume" suffix as the per-screen entries.
     */
    public static final String shortcutResume = "shortcut_resume";
    public static final String qqGroupResume = "qq_group_resume";


    /*
     * ***************detail new activity****************
     */
    public static final String detailResume = "detail_resume";
    /**
     * The movie download constants form a two-by-two grid: wifi or mobile data, crossed with
     * prompt or confirm. The voice download grid under the second detail banner uses the same
     * shape, so the four values differ only in those two words.
     */
    public static final String detailWifiDownloadMoviePrompt = "detail_wifi_download_movie_prompt";
    public static final String detailMobiledataDownloadMoviePrompt = "detail_mobiledata_download_movie_prompt";
    public static final String detailWifiDownloadMovieConfirm = "detail_wifi_download_movie_confirm";
    public static final String detailMobiledataDownloadMovieConfirm = "detail_mobiledata_download_movie_confirm";


    /*****************pinyin character activity********************/
    public static final String pinyinResultShengdiaoClick = "pinyin_result_shengdiao_click";
    public static final String pinyinResultLookupMore = "pinyin_result_lookup_more";
    public static final String pinyinResultDownloadDb = "pinyin_result_download_db";
    public static final String pinyinResultUpgradeDb = "pinyin_result_upgrade_db";
    public static final String pinyinResultWordClick = "pinyin_result_word_click";
    public static final String pinyinResultSimilarClick = "pinyin_result_similar_click";
    /**
     * This is the one Key-suffixed value inside the pinyin character group. It sits next to the
     * similar-click entry, while every other constant in the group ends in click, more or db.
     */
    public static final String pinyinResultSimilarKey = "pinyin_result_similar_key";


    /*****************bushou activity********************/
    public static final String bushouBushouResume = "bushou_bushou_resume";
    /**
     * Bushou values repeat "bushou" twice: the first names the section and the second names the
     * radical screen, giving "bushou_bushou_click". The result entries that follow use
     * "bushou_result_".
     */
    public static final String bushouBushouClick = "bushou_bushou_click";
    public static final String bushouBushouMenuClick = "bushou_bushou_menu_click";
    public static final String bushouResultResume = "bushou_result_resume";
    public static final String bushouResultCountClick = "bushou_result_count_click";
    public static final String bushouResultLookupMore = "bushou_result_lookup_more";
    public static final String bushouResultDownloadDb = "bushou_result_download_db";
    public static final String bushouResultUpgradeDb = "bushou_result_upgrade_db";
    public static final String bushouResultWordClick = "bushou_result_word_click";


    /*****************search activity*************************/
    public static final String searchResume = "search_resume";
    /**
     * The lookup values separate pinyin, hanzi and cizu searches, plus two error variants for
     * pinyin and char input. Each is its own string, so a search that fails and one that succeeds
     * yield different values.
     */
    public static final String searchPinyinLookup = "search_pinyin_lookup";
    public static final String searchHanziLookup = "search_hanzi_lookup";
    public static final String searchCizuLookup = "search_cizu_lookup";
    public static final String searchErrorPinyinLookup = "search_error_pinyin_lookup";
    public static final String searchErrorCharLookup = "search_error_char_lookup";
    public static final String searchContentClick = "search_content_click";
    public static final String searchHistoryClick = "search_history_click";
    public static final String searchClearHistoryClick = "search_clear_history_click";
    public static final String searchOnlineClick = "search_online_click";


    /**
     * The value is "package_name". It stands alone here, apart from packageChannel and
     * packageSignature, which are declared elsewhere in the class.
     */
    public static final String packageName = "package_name";


    /*****************detail activity*************************/
    public static final String detailMenuClick = "detail_menu_click";
    public static final String detailSearchClick = "detail_search_click";
    public static final String detailHistoryClick = "detail_history_click";
    public static final String detailWordSizeClick = "detail_word_size_click";


    /*****************vocabulary activity*************************/
    public static final String vocabularyResume = "vocabulary_resume";
    /**
     * The vocabulary clicks cover three entries: my new word, history and recommend. They are
     * followed by resume values for the screens those entries lead to, and by cizu and chengyu
     * detail resumes.
     */
    public static final String vocabularyMyNewWordClick = "vocabulary_my_new_word_click";
    public static final String vocabularyHistoryClick = "vocabulary_history_click";
    public static final String vocabularyRecommendClick = "vocabulary_recommend_click";
    public static final String newWordResume = "new_word_resume";
    public static final String myNewWordResume = "my_new_word_resume";
    public static final String cizuDetailResume = "cizu_detail_resume";
    public static final String chengyuDetailResume = "chengyu_detail_resume";
    public static final String cizuMenuClick = "cizu_menu_click";
    public static final String cizuSearchClick = "cizu_search_click";
    public static final String cizuHistoryClick = "cizu_history_click";
    public static final String cizuWordsizeClick = "cizu_wordsize_click";


    /*****************sliding menu activity************************/
    public static final String slidingSearchClick = "sliding_search_click";
    /**
     * Each sliding menu click has the "sliding_" prefix. Some of its items, such as zongbihuashu
     * and trade, have no matching click value under the main banner.
     */
    public static final String slidingPinyinClick = "sliding_pinyin_click";
    public static final String slidingBushouClick = "sliding_bushou_click";
    public static final String slidingZongbihuashuClick = "sliding_zongbihuashu_click";
    public static final String slidingLeyuanClick = "sliding_leyuan_click";
    public static final String slidingVocabularyClick = "sliding_vocabulary_click";
    public static final String slidingTradeClick = "sliding_trade_click";
    public static final String slidingMainClick = "sliding_main_click";
    public static final String slidingSettingClick = "sliding_setting_click";


    /*****************setting activity*************************/
    public static final String settingResume = "setting_resume";

    /*****************detail activity*************************/
    public static final String detailWifiDownloadVoicePrompt = "detail_wifi_download_voice_prompt";
    /**
     * The voice download values repeat the wifi or mobile-data by prompt or confirm grid used for
     * movies.
     */
    public static final String detailMobiledataDownloadVoicePrompt = "detail_mobiledata_download_voice_prompt";
    public static final String detailWifiDownloadVoiceConfirm = "detail_wifi_download_voice_confirm";
    public static final String detailMobiledataDownloadVoiceConfirm = "detail_mobiledata_download_voice_confirm";
    /**
     * Only a single wifi download value appears here. Mobile data has both prompt and confirm
     * values, so the two networks are not symmetric in this group.
     */
    public static final String detailWifiDownload = "detail_wifi_download";
    public static final String detailMobiledataDownloadPrompt = "detail_mobiledata_download_prompt";
    public static final String detailMobiledataDownloadConfirm = "detail_mobiledata_download_confirm";
    public static final String detailVoiceClick = "detail_voice_click";
    public static final String detailMovieClick = "detail_movie_click";
    public static final String detailMovieWithoutPrompt = "detail_movie_without_prompt";
    public static final String detailMoviePlay = "detail_movie_play";
    public static final String detailXiangjieDownloadClick = "detail_xiangjie_download_click";
    public static final String detailXiangjieUpgradeClick = "detail_xiangjie_upgrade_click";
    /**
     * The zuci and chengyu entries each have a "has" and a "without" value. Together they split a
     * detail view into two cases depending on whether related words exist, and separate click,
     * download and upgrade values follow.
     */
    public static final String detailZuciHasZuci = "detail_zuci_has_zuci";
    public static final String detailZuciWithoutZuci = "detail_zuci_without_zuci";
    public static final String detailZuciDownloadClick = "detail_zuci_download_click";
    public static final String detailZuciUpgradeClick = "detail_zuci_upgrade_click";
    public static final String detailZuciClick = "detail_zuci_click";
    public static final String detailChengyuHasChengyu = "detail_chengyu_has_chengyu";
    public static final String detailChengyuWithoutChengyu = "detail_chengyu_without_chengyu";
    public static final String detailChengyuClick = "detail_chengyu_click";
    public static final String detailShuowenDownloadClick = "detail_shuowen_download_click";
    public static final String detailShuowenUpgradeClick = "detail_shuowen_upgrade_click";
    public static final String detailKangxiDownloadClick = "detail_kangxi_download_click";
    public static final String detailKangxiUpgradeClick = "detail_kangxi_upgrade_click";
    public static final String detailFavoritesClick = "detail_favorites_click";


    /**
     * Declared apart from packageSignature, with a value that extends it by "_md5". The two
     * strings are distinct, so neither constant can stand in for the other.
     */
    public static final String packageSignatureMd5 = "package_signature_md5";


    /*****************download page activity************************/
    public static final String downloadPageVoicePause = "download_page_voice_pause";
    /**
     * The pause family covers eight content kinds: voice, movie, xiangjie, ciyu, uncommon, kangxi,
     * ciku_full and shuowen. The upgrade, continue and plain download page families repeat the
     * same eight. A new content kind therefore needs one constant in each of the four families.
     */
    public static final String downloadPageMoviePause = "download_page_movie_pause";
    public static final String downloadPageXiangjiePause = "download_page_xiangjie_pause";
    public static final String downloadPageCiyuPause = "download_page_ciyu_pause";
    public static final String downloadPageUncommonPause = "download_page_uncommon_pause";
    public static final String downloadPageKangxiPause = "download_page_kangxi_pause";
    public static final String downloadPageCikuFullPause = "download_page_ciku_full_pause";
    public static final String downloadPageShuowenPause = "download_page_shuowen_pause";
    /**
     * The upgrade values follow the same eight content kinds and order as the pause values above
     * them.
     */
    public static final String downloadPageVoiceUpgrade = "download_page_voice_upgrade";
    public static final String downloadPageMovieUpgrade = "download_page_movie_upgrade";
    public static final String downloadPageXiangjieUpgrade = "download_page_xiangjie_upgrade";
    public static final String downloadPageCiyuUpgrade = "download_page_ciyu_upgrade";
    public static final String downloadPageUncommonUpgrade = "download_page_uncommon_upgrade";
    public static final String downloadPageKangxiUpgrade = "download_page_kangxi_upgrade";
    public static final String downloadPageCikuFullUpgrade = "download_page_ciku_full_upgrade";
    public static final String downloadPageShuowenUpgrade = "download_page_shuowen_upgrade";

    
    /*****************trade page activity************************/
    public static final String tradePageResume = "trade_page_resume";
    public static final String tradePageItemClick = "trade_page_item_click";
    /**
     * The position value sits next to the item click. It reads as a companion string to the click
     * rather than a separate action.
     */
    public static final String tradePageItemPosition = "trade_page_item_position";


    /*****************recommend activity************************/
    public static final String recommendResume = "recommend_resume";
    /**
     * Grade word and grade result values share the recommend banner. The header and lesson clicks
     * are distinct strings under the "grade_result_" prefix.
     */
    public static final String gradeWordResume = "grade_word_resume";
    public static final String gradeResultHeaderClick = "grade_result_header_click";
    public static final String gradeResultLessonClick = "grade_result_lesson_click";


    /*****************my favorites page activity************************/
    public static final String favoriteResume = "favorite_resume";


    /*****************my exam graded activity************************/
    public static final String examGradedResume = "exam_graded_resume";


    /*****************exam graded list activity************************/
    public static final String examGradedListResume = "exam_graded_list_resume";


    /*****************setting page activity************************/
    public static final String settingFontsizeSmall = "setting_fontsize_small";
    /**
     * Three font size choices appear here under the "setting_" prefix. A parallel set with the
     * "fontsize_page_" prefix comes later and adds an exit value.
     */
    public static final String settingFontsizeMiddle = "setting_fontsize_middle";
    public static final String settingFontsizeLarge = "setting_fontsize_large";
    public static final String settingWordCommonAll = "setting_word_common_all";
    public static final String settingSaveHistory = "setting_save_history";
    public static final String settingShowNotificationClick = "setting_show_notification_click";
    /**
     * The notification setting has a click value and a separate result value, so the click and its
     * outcome can be told apart.
     */
    public static final String settingShowNotificationResult = "setting_show_notification_result";


    /*****************about activity************************/
    public static final String aboutResume = "about_resume";


    /*********************downloads page activity**************************/
    public static final String downloadPageResume = "download_page_resume";
    /**
     * The wifi auto value comes before the eight content kinds. Each content kind then repeats
     * with a "_continue" suffix in the lines that follow.
     */
    public static final String downloadPageWifiAuto = "download_page_wifi_auto";
    public static final String downloadPageVoice = "download_page_voice";
    public static final String downloadPageMovie = "download_page_movie";
    public static final String downloadPageXiangjie = "download_page_xiangjie";
    public static final String downloadPageCiyu = "download_page_ciyu";
    public static final String downloadPageUncommon = "download_page_uncommon";
    public static final String downloadPageKangxi = "download_page_kangxi";
    public static final String downloadPageCikuFull = "download_page_ciku_full";
    public static final String downloadPageShuowen = "download_page_shuowen";
    /**
     * The continue values use the same eight content kinds as the pause and upgrade families.
     * Voice is first and shuowen is last in each family.
     */
    public static final String downloadPageVoiceContinue = "download_page_voice_continue";
    public static final String downloadPageMovieContinue = "download_page_movie_continue";
    public static final String downloadPageXiangjieContinue = "download_page_xiangjie_continue";
    public static final String downloadPageCiyuContinue = "download_page_ciyu_continue";
    public static final String downloadPageUncommonContinue = "download_page_uncommon_continue";
    public static final String downloadPageKangxiContinue = "download_page_kangxi_continue";
    public static final String downloadPageCikuFullContinue = "download_page_ciku_full_continue";
    public static final String downloadPageShuowenContinue = "download_page_shuowen_continue";


    /**
     * packageChannel holds "package_channel", and its Key companion, packageChannelKey, is
     * declared much further down. Anyone searching for the pair has to look in both places.
     */
    public static final String packageChannel = "package_channel";


    /**
     * The download package request uses a name, Key and Message triple. The values use the full
     * "download_package_request" prefix for the name and key but "download_package" for the
     * message.
     */
    public static final String downloadPackageRequest = "download_package_request";
    public static final String downloadPackageRequestKey = "download_package_request_key";
    public static final String downloadPackageMessage = "download_package_message";


    /**
     * ***************cizu online detail activity****************
     */
    public static final String ciyuOnlineDetailResume = "ciyu_online_detail_resume";

    /**
     * ***************ciyu online activity****************
     */
    public static final String ciyuOnlineResultResume = "ciyu_online_result_resume";
    /**
     * The online ciyu result values mirror the download db and upgrade db pair used by the other
     * result screens. They are prefixed with "ciyu_online_result_".
     */
    public static final String ciyuOnlineResultDownloadDb = "ciyu_online_result_download_db";
    public static final String ciyuOnlineResultUpgradeDb = "ciyu_online_result_upgrade_db";


    public static final String cizuResultResume = "cizu_result_resume";
    /**
     * The cizu result entries repeat the resume, download db and upgrade db trio with the
     * "cizu_result_" prefix.
     */
    public static final String cizuResultDownloadDb = "cizu_result_download_db";
    public static final String cizuResultUpgradeDb = "cizu_result_upgrade_db";


    /**
     * Package requests use a name, Key and Message, with no Url member. The two cizu request
     * groups below each add a Url string, giving four parts.
     */
    public static final String requestPackage = "request_package";
    public static final String requestPackageKey = "request_package_key";
    public static final String requestPackageMessage = "request_package_message";

    /**
     * The cizu list request group has four strings: name, Key, Url and Message. The cizu detail
     * group that follows uses the same four suffixes.
     */
    public static final String requestCizuList = "request_cizu_list";
    public static final String requestCizuListKey = "request_cizu_list_key";
    public static final String requestCizuListUrl = "request_cizu_list_url";
    public static final String requestCizuListMessage = "request_cizu_list_message";

    public static final String requestCizuDetail = "request_cizu_detail";
    public static final String requestCizuDetailKey = "request_cizu_detail_key";
    public static final String requestCizuDetailUrl = "request_cizu_detail_url";
    public static final String requestCizuDetailMessage = "request_cizu_detail_message";


    /*****************update dialog************************/
    public static final String updateDialogResume = "update_dialog_resume";
    /**
     * The update dialog has a resume value and a confirm value. There is no cancel value here.
     */
    public static final String updateDialogConfirm = "update_dialog_confirm";


    /*****************bihua bihua activity********************/
    public static final String bihuaBihuaResume = "bihua_bihua_resume";


    /*****************bihua result activity********************/
    public static final String bihuaResultResume = "bihua_result_resume";
    /**
     * The bihua result clicks distinguish a header click from a bushou click under one shared
     * "bihua_result_" prefix.
     */
    public static final String bihuaResultHeaderClick = "bihua_result_header_click";
    public static final String bihuaResultBushouClick = "bihua_result_bushou_click";


    /*****************game activity********************/
    public static final String gameResume = "game_resume";


    /*****************bishun activity********************/
    public static final String bishunResume = "bishun_resume";


    /*****************fontsize activity********************/
    public static final String fontsizePageSmall = "fontsize_page_small";
    /**
     * The fontsize page values parallel the setting page ones: small, middle and large. They add
     * an exit value that the setting group lacks.
     */
    public static final String fontsizePageMiddle = "fontsize_page_middle";
    public static final String fontsizePageLarge = "fontsize_page_large";
    public static final String fontsizePageExit = "fontsize_page_exit";


    /**
     * Start and finish pairs cover eight download kinds. Voice, movie, xiangjie, ciyu, uncommon,
     * shuowen, kangxi and ciyu_full each get one "_start" and one "_finish" string, sixteen
     * constants in all. The last kind is spelled "ciyu_full" here but "ciku_full" in the download
     * page families.
     */
    public static final String downloadVoiceStart = "download_voice_start";
    public static final String downloadVoiceFinish = "download_voice_finish";
    public static final String downloadMovieStart = "download_movie_start";
    public static final String downloadMovieFinish = "download_movie_finish";
    public static final String downloadXiangjieStart = "download_xiangjie_start";
    public static final String downloadXiangjieFinish = "download_xiangjie_finish";
    public static final String downloadCiyuStart = "download_ciyu_start";
    public static final String downloadCiyuFinish = "download_ciyu_finish";
    public static final String downloadUncommonStart = "download_uncommon_start";
    public static final String downloadUncommonFinish = "download_uncommon_finish";
    public static final String downloadShuowenStart = "download_shuowen_start";
    public static final String downloadShuowenFinish = "download_shuowen_finish";
    public static final String downloadKangxiStart = "download_kangxi_start";
    public static final String downloadKangxiFinish = "download_kangxi_finish";
    public static final String downloadCiyuFullStart = "download_ciyu_full_start";
    public static final String downloadCiyuFullFinish = "download_ciyu_full_finish";

    /**
     * This is the Key companion of packageChannel, declared far from it. Its value is
     * "package_channel_key".
     */
    public static final String packageChannelKey = "package_channel_key";

    /**
     * These two values carry no screen name, unlike the per-screen "_resume" values above. They
     * are distinct strings from every one of those.
     */
    public static final String activityResume = "activity_resume";
    public static final String activityPause = "activity_pause";

    /**
     * The network type, machine CPU and error report entries each follow the name plus Key
     * pattern. Their Key values are spelled out in full.
     */
    public static final String networkType = "network_type";
    public static final String networkTypeKey = "network_type_key";

    public static final String machineCpu = "machine_cpu";
    public static final String machineCpuKey = "machine_cpu_key";

    /**
     * The name string carries a "3" suffix that its Key value "error_report_key" lacks. This
     * matches the database corruption and MD5 entries.
     */
    public static final String errorReport = "error_report3";
    public static final String errorReportKey = "error_report_key";


    /**
     * Two name strings, "has_root_permission" and "has_root_permission2", share the single key
     * hasRootKey. So the key alone does not show which of the two names it was paired with.
     */
    public static final String hasRootPermission = "has_root_permission";
    public static final String hasRootPermission2 = "has_root_permission2";
    public static final String hasRootKey = "has_root_key";

    /**
     * The root install and normal install entries each have a name and a Key, and their values end
     * without any numeric suffix.
     */
    public static final String rootInstallResult = "root_install_result";
    public static final String rootInstallKey = "root_install_key";

    public static final String installNormal = "install_normal";
    public static final String installNormalKey = "install_normal_key";


    /**
     * Here the "3" suffix appears on both the name and the Key value, unlike the error report and
     * database corruption pairs. The names still differ from the "2" variants below, so the two
     * missing-package pairs stay separate strings.
     */
    public static final String localPackageMissing = "local_package_missing3";
    public static final String localPackageMissingKey= "local_package_missing_key3";

    /**
     * The second missing-package pair uses "2" on both its name and its key. Neither value
     * overlaps the "3" pair above it.
     */
    public static final String localPackageMissing2 = "local_package_missing2";
    public static final String localPackageMissingKey2= "local_package_missing_key2";

    /**
     * The delete pair closes the class with a name and a Key value that have no numeric suffix.
     */
    public static final String localPackageDelete = "local_package_delete";
    public static final String localPackageDeleteKey = "local_package_delete_key";
}
