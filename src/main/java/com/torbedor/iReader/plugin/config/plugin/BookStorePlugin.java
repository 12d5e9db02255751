/*
 * Decides whether a navigation request, given as a target class name, a URI and a bundle, should
 * be routed into the book-store diff plugin, and if so to which page. match() returns a position
 * code (0 for no match, otherwise 1–6 or 11) after unwrapping web-fragment requests and lazily
 * reading the plugin version. getEntryName() turns that position into a fragment name, and
 * getExtra() builds a JSON payload through makeExtra(). The cached plugin version and the
 * SUPPORT_KEY whitelist are static state shared by every call, and match() rewrites part of the
 * whitelist on each call.
 */
package com.torbedor.iReader.plugin.config.plugin;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.config.PluginConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 书城相关插件
 */
public class BookStorePlugin extends Plugin {
    /**
     * Class name used to open the generic web fragment; match() treats it as a wrapper and tests
     * the bundle's "url" extra instead of the class name.
     */
    public static final String INTERNAL_WEBFRAGMENT = "page://main/com.torbedor.iReader.ui.fragment.WebFragment";
    /**
     * Name under which this plugin is reported by getName() and looked up in PluginManager's
     * loaded diff plugin map.
     */
    public static final String PLUGIN_BOOKSTORE = "pluginwebdiff_bookstore";

    /**
     * Cached plugin version, where 0 means not yet known; match() and makeExtra() retry the lookup
     * while it is 0, and until it changes every version gate (36, 37, 40, 41, 52, 131, 178) fails.
     */
    private static Double sBookStorePluginVersion = 0.0;

    /**
     * Minimum host version code: below it match() returns 0 at once and ch_readClub is marked
     * unsupported.
     */
    private static Double sLowerSupportMainVersion = 640.0;
    /**
     * Channel keys checked against the "key" query parameter in match(); only entries mapped to
     * true give position 1, and a key missing from the map yields null and does not match.
     */
    private static final HashMap<String, Boolean> SUPPORT_KEY = new HashMap<String, Boolean>();
    static {

        SUPPORT_KEY.put("7899", true);
        SUPPORT_KEY.put("ch_feature_feed", true);
        SUPPORT_KEY.put("ch_feature", true);
        SUPPORT_KEY.put("ch_male", true);
        SUPPORT_KEY.put("ch_female", true);
        SUPPORT_KEY.put("ch_publish", true);
        SUPPORT_KEY.put("ch_cartoon", true);
        SUPPORT_KEY.put("ch_femaleAncRoman", true);
        SUPPORT_KEY.put("ch_femaleModRoman", true);
        SUPPORT_KEY.put("ch_maleFant", true);
        SUPPORT_KEY.put("ch_maleCity", true);
        SUPPORT_KEY.put("ch_pubForLiter", true);
        // Evaluated once when the class initializes, so this entry reflects the host version code
        // at that moment, e.g. 650 gives true and 630 gives false.
        SUPPORT_KEY.put("ch_readClub", PluginConfig.getVersionCode() >= sLowerSupportMainVersion);
        SUPPORT_KEY.put("PR1300", true);
        SUPPORT_KEY.put("PR1567", true);
        SUPPORT_KEY.put("PR1568", true);
        SUPPORT_KEY.put("PR1569", true);
        SUPPORT_KEY.put("PR1570", true);
        SUPPORT_KEY.put("TC9", true);
        SUPPORT_KEY.put("TC8", true);
        SUPPORT_KEY.put("TC5", true);
        SUPPORT_KEY.put("TC6", true);
        SUPPORT_KEY.put("TC11", true);
        SUPPORT_KEY.put("ch_net", true);
        SUPPORT_KEY.put("ceshi-hk", true);
        SUPPORT_KEY.put("csbd-xys", true);
        SUPPORT_KEY.put("cs_recser", true);
        SUPPORT_KEY.put("ch_male_v2",true);
        SUPPORT_KEY.put("ch_female_v2",true);
        SUPPORT_KEY.put("ch_publish_v2",true);
        SUPPORT_KEY.put("ch_cartoon_v2",true);
        SUPPORT_KEY.put("ch_magezine",true);
        SUPPORT_KEY.put("ch_free",true);

        SUPPORT_KEY.put("PR109", true);
        SUPPORT_KEY.put("ch_pub_xiaoshuo", true);
        SUPPORT_KEY.put("PR504", true);
        SUPPORT_KEY.put("ch_pub_duxinshu", true);
        SUPPORT_KEY.put("ch_pub_yingxiao", true);
        SUPPORT_KEY.put("ch_pub_zhuanqian", true);
        SUPPORT_KEY.put("ch_pub_yuer", true);
        SUPPORT_KEY.put("ch_pub_liangxing", true);
        SUPPORT_KEY.put("ch_pub_junshi", true);
        SUPPORT_KEY.put("ch_pubJingguan", true);
        SUPPORT_KEY.put("ch_pubLizhi", true);
        SUPPORT_KEY.put("PR105", true);
        SUPPORT_KEY.put("ch_pub_lishi", true);
        SUPPORT_KEY.put("PR504", true);
        SUPPORT_KEY.put("ch_pub_zhichang", true);
        SUPPORT_KEY.put("ch_pubKeji", true);
        SUPPORT_KEY.put("ch_pubShenghuo", true);
        SUPPORT_KEY.put("ch_pubWenxue", true);
        SUPPORT_KEY.put("4B140", true);
        SUPPORT_KEY.put("PR1500", true);
        SUPPORT_KEY.put("PR983", true);
        SUPPORT_KEY.put("0B211", true);
        SUPPORT_KEY.put("0B111", true);
        SUPPORT_KEY.put("ch_pubSale", true);
        SUPPORT_KEY.put("4B143", true);
        SUPPORT_KEY.put("ch_7.0qiwen", true);
        SUPPORT_KEY.put("PR087", true);
        SUPPORT_KEY.put("PR088", true);
        SUPPORT_KEY.put("4B142", true);
        SUPPORT_KEY.put("PR109", true);
        SUPPORT_KEY.put("PR148", true);
        SUPPORT_KEY.put("PR147", true);
        SUPPORT_KEY.put("PR961", true);
        SUPPORT_KEY.put("PR909", true);
        SUPPORT_KEY.put("0B213", true);
        SUPPORT_KEY.put("PR323", true);
        SUPPORT_KEY.put("4B160", true);
        SUPPORT_KEY.put("PR1443", true);
        SUPPORT_KEY.put("PR265", true);
        SUPPORT_KEY.put("PR183", true);
        SUPPORT_KEY.put("PR148", true);
        SUPPORT_KEY.put("PR1432", true);
        SUPPORT_KEY.put("PR795", true);
        SUPPORT_KEY.put("ch_femaleFree", true);
        SUPPORT_KEY.put("PR121", true);
        SUPPORT_KEY.put("PR1378", true);
        SUPPORT_KEY.put("4B800", true);
        SUPPORT_KEY.put("4B141", true);
        SUPPORT_KEY.put("PR237", true);
        SUPPORT_KEY.put("4B364", true);
        SUPPORT_KEY.put("PR1275", true);
        SUPPORT_KEY.put("PR1539", true);
        SUPPORT_KEY.put("PR477", true);
        SUPPORT_KEY.put("PR1527", true);
        SUPPORT_KEY.put("PR1528", true);
        SUPPORT_KEY.put("PR1529", true);
        SUPPORT_KEY.put("PR1530", true);
        SUPPORT_KEY.put("PR1535", true);
        SUPPORT_KEY.put("PR1533", true);
        SUPPORT_KEY.put("PR1537", true);
        SUPPORT_KEY.put("ch_freecomic7.2",true);

        SUPPORT_KEY.put("PR1644", true);
        SUPPORT_KEY.put("PR1643", true);
        SUPPORT_KEY.put("PR1642", true);
        SUPPORT_KEY.put("PR1641", true);
        SUPPORT_KEY.put("PR1640", true);
        SUPPORT_KEY.put("PR1639", true);
        SUPPORT_KEY.put("PR1603", true);
        SUPPORT_KEY.put("PR1602", true);
        SUPPORT_KEY.put("PR1601", true);
        SUPPORT_KEY.put("PR1600", true);
        SUPPORT_KEY.put("PR1599", true);
        SUPPORT_KEY.put("PR1598", true);
        SUPPORT_KEY.put("PR1597", true);
        SUPPORT_KEY.put("PR1596", true);
        SUPPORT_KEY.put("PR1645", true);
        SUPPORT_KEY.put("ch_earclub", true);
        SUPPORT_KEY.put("ch_earclub_test", true);
        SUPPORT_KEY.put("ch_selfPub_indexxinshu", true);
        SUPPORT_KEY.put("ch_selfPub_indexxianmian", true);
        SUPPORT_KEY.put("ch_selfPub_indexqianyue", true);
        SUPPORT_KEY.put("ch_selfPub_indexyue", true);
        SUPPORT_KEY.put("PR1577", true);
        SUPPORT_KEY.put("PR1549", true);
        SUPPORT_KEY.put("PR1742", true);
        SUPPORT_KEY.put("PR1743", true);
        SUPPORT_KEY.put("PR1531", true);
        SUPPORT_KEY.put("PR1532", true);
        SUPPORT_KEY.put("PR1753", true);
        SUPPORT_KEY.put("PR1787", true);
        SUPPORT_KEY.put("PR1753", true);
        SUPPORT_KEY.put("PR1787", true);
        SUPPORT_KEY.put("ch_earclub", true);
        SUPPORT_KEY.put("ch_earclub_test", true);
        SUPPORT_KEY.put("ch_comiccolumn", true);
        SUPPORT_KEY.put("ch_selfPub_indextejia", true);

        SUPPORT_KEY.put("PR1754", true);
        SUPPORT_KEY.put("PR1786", true);
        SUPPORT_KEY.put("0B212", true);
        SUPPORT_KEY.put("PR1784", true);
        SUPPORT_KEY.put("PR1740", true);
        SUPPORT_KEY.put("PR1750", true);
        SUPPORT_KEY.put("PR1652", true);
        SUPPORT_KEY.put("PR1653", true);
        SUPPORT_KEY.put("PR3897", true);
        SUPPORT_KEY.put("PR1505", true);
        SUPPORT_KEY.put("PR1781", true);
        SUPPORT_KEY.put("PR1782", true);
        SUPPORT_KEY.put("ch_zhangzhishi", true);
        SUPPORT_KEY.put("PR1936", true);
        SUPPORT_KEY.put("ch_jarvis", true);
        SUPPORT_KEY.put("PR2048", true);
        SUPPORT_KEY.put("PR2150", true);
        SUPPORT_KEY.put("PR5001",true);
        SUPPORT_KEY.put("PR5002",true);
        SUPPORT_KEY.put("PR5003",true);
        SUPPORT_KEY.put("PR5004",true);
        SUPPORT_KEY.put("PR271",true);
        SUPPORT_KEY.put("ch_kanyikan",true);
        SUPPORT_KEY.put("ch_comic2.0",true);
        SUPPORT_KEY.put("ch_wgm2.0",true);
        SUPPORT_KEY.put("PR5005",true);
        SUPPORT_KEY.put("ch_publish_mj",true);
        SUPPORT_KEY.put("ch_selfPub__mj",true);
        SUPPORT_KEY.put("oppo_free",true);
        SUPPORT_KEY.put("ch_new",true);
        SUPPORT_KEY.put("cs_oppo_mfbd", true);
        SUPPORT_KEY.put("ch_yousheng_JX", true);
        SUPPORT_KEY.put("ch_oppovip", true);
    }

    @Override
    public String getName() {
        return BookStorePlugin.PLUGIN_BOOKSTORE;
    }

    @Override
    public int match(String className, Uri data, Bundle bundle) {

        // Checked before anything else, so on an old host (e.g. 630 < 640) the plugin is never
        // loaded and no query parameter is read.
        if(PluginConfig.getVersionCode() < sLowerSupportMainVersion) {
            return 0;
        }
        if (INTERNAL_WEBFRAGMENT.equals(className)) {
            // The bundle must be non-null on this path; the URL replaces both className and data
            // so the path checks below apply to it. If parsing throws, data keeps the caller's
            // URI.
            String url = bundle.getString("url");
            className = url;
            try {
                data = Uri.parse(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Lazy version lookup: the loaded entry is either a Double or JSON text with a "version"
        // field, e.g. {"version":"45"} gives 45.0. A missing entry, bad JSON or a non-numeric
        // version leaves 0, so the load is attempted again on the next call.
        if (sBookStorePluginVersion == 0) {
            PluginManager.loadDiffPlugin(PLUGIN_BOOKSTORE);
            Object obj = PluginManager.getLoadedDiffPlugin().get(PLUGIN_BOOKSTORE);
            if (obj != null) {
                if (obj instanceof Double) {
                    sBookStorePluginVersion = (Double) obj;
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(obj.toString());
                        String version = jsonObject.optString("version");
                        if (version != null) {
                            sBookStorePluginVersion = Double.valueOf(version);
                        }
                    } catch (Throwable e) {
                    }
                }
            }
        }
        // Rewritten on every call so these two keys follow the current cached version: 37 makes
        // both true, 36.5 makes both false.
        SUPPORT_KEY.put("ch_vip", sBookStorePluginVersion >= 37);
        SUPPORT_KEY.put("ch_selfPub_index", sBookStorePluginVersion >= 37);

        // data must be non-null here; each parameter absent from the URI comes back as null, which
        // the checks below treat as no match.
        String id = data.getQueryParameter("key");
        String ca = data.getQueryParameter("ca");
        String sectionId = data.getQueryParameter("sectionId");
        String isNative = data.getQueryParameter("isNative");
        String act = data.getQueryParameter("act");
        String redirect_activity = data.getQueryParameter("redirect");//分类页跳转过来的activity名称

        // An explicit isNative=false vetoes every route, including whitelisted keys, before any
        // other test.
        if ("false".equals(isNative)) {
            return 0;
        }
        // Since && binds tighter than ||, position 1 is reached by any of: isNative=true; a key
        // mapped to true; a list request (ca=Book.GetList, a tinglist path at version 40+, or a
        // booklist path at 131+) whose sectionId is non-empty and lacks "bl-"; or a comic or
        // yousheng index page at version 36+ with act catebook, category, rank or zhuifan.
        // Example: ca=Book.GetList with sectionId=12 gives 1, but sectionId=bl-3 falls through.
        if ("true".equals(isNative)||SUPPORT_KEY.get(id) != null && SUPPORT_KEY.get(id)
                || ("Book.GetList".equals(ca) ||
                (sBookStorePluginVersion >= 40 && !TextUtils.isEmpty(className) && (className.contains("/zybk/channel/tinglist") || (sBookStorePluginVersion >= 131 && className.contains("/zybk/channel/booklist")))))
                && (!TextUtils.isEmpty(sectionId) && !sectionId.contains("bl-"))||
                (sBookStorePluginVersion >= 36 && !TextUtils.isEmpty(className) &&
                        (className.contains("/zybk/comic/index") || className.contains("/zybk/yousheng/index"))
                        && !TextUtils.isEmpty(act) && (act.equals("catebook") || act.equals("category") || act.equals("rank")|| act.equals("zhuifan")))) {
            return 1;
        }else if (!TextUtils.isEmpty(className) && sBookStorePluginVersion >= 41) {
            // Matches the category index, or book.php only when the key is 1K1. A redirect of
            // "rank" at version 178+ sends it to the rank page (4) instead of the category page
            // (2).
            if (className.contains("/zybk/category/index") || className.contains("/zybook/u/p/book.php") && "1K1".equals(id)) {
                if (sBookStorePluginVersion >= 178 && !TextUtils.isEmpty(redirect_activity) && TextUtils.equals(redirect_activity, "rank")){
                    return 4;
                }else {
                    return 2;
                }
            } else if (className.contains("/zybk/category/filter") || className.contains("ireader://com.oppo.reader/detail_free")) {
                // Position 3 has no fragment name in getEntryName(), which returns an empty string
                // for it.
                return 3;
            }

            else if (sBookStorePluginVersion >= 52 && (className.contains("/zybk/rank/index") || className.contains("/zybk/api/rank/books") || className.contains("/zybk/rank/books"))) {
                // Rank pages need version 52 or higher; below that these paths fall through to the
                // later checks.
                return 4;
            } else if (className.contains("BookTagFragment")) {
                return 5;
            } else if (className.contains("SecondSelPreferenceFragment")) {
                return 6;
            } else if (className.contains("/zybk/detail/index")) {//跳转俱乐部
                String pid = data.getQueryParameter("key");
                if (pid != null && pid.contains("18B")) {
                    String uid = pid.substring(pid.indexOf("18B") + 3);//取得18B前缀之后的id
                    // Example: key "18B1024" yields uid "1024" and position 11, while "18B" or
                    // "18BNULL" leave an empty or "NULL" uid and end at 0.
                    if (!TextUtils.isEmpty(uid) && !"NULL".equalsIgnoreCase(uid)) {
                        return 11;
                    }
                }
            }
        }

        // Reached by every request that matched no route above.
        return 0;
    }

    /**
     * Maps the position from match() to a fragment name, returning an empty string for positions
     * with no mapping, such as 3, or for position 1 when no act value selects a page.
     */
    @Override
    protected String getEntryName(String className, Uri data, int position) {
        String entryName = "";
        if (position == 1) {
            // For comic or yousheng index pages only act=rank picks a page, so a yousheng page
            // with act=zhuifan gets an empty name. Any other class name with act=zhuifan gets the
            // cartoon page.
            if (!TextUtils.isEmpty(className) &&className.contains("/zybk/yousheng/index") &&  data!=null){
                String act= data.getQueryParameter("act");
                if("rank".equals(act)){
                    entryName = "VoiceRankFragment";
                }
            } else 	if(data != null){
                String act= data.getQueryParameter("act");
                if("zhuifan".equals(act)){
                    entryName = "CartoonWatchingFragment";
                }
            }
        }
        // These branches never fire for position 1, so the name chosen above is kept.
        if (position == 2) {
            entryName = "CategoryFragment";
        }else if (position == 4){
            entryName = "BookRankFragment";
        }else if (position == 5){
            entryName = "BookTagFragment";
        }else if(position == 6){
            entryName = "SecondSelPreferenceFragment";
        } else if(position == 11){
            // Returns at once rather than through entryName, with the same effect as the other
            // branches.
            return "ClubDetailFragment";//俱乐部详情页
        }
        return entryName;
    }

    /**
     * className and position are ignored; data must be non-null, and only its "key" parameter goes
     * into the payload.
     */
    @Override
    protected String getExtra(String className, Uri data, int position) {
        String key = data.getQueryParameter("key");
        JSONObject jo = makeExtra(key);
        return jo.toString();
    }

    @Override
    public String getVersion() {
        // Hosts below version code 700 always report plugin version "25"; newer hosts use the
        // parent's value.
        if (PluginConfig.getVersionCode() < 700)
            return String.valueOf(25);
        else
            return super.getVersion();
    }

    /**
     * Builds {"style": n, "key": key} for a channel key. The version retry here runs only on hosts
     * below 700 and reads the already loaded entry without asking PluginManager to load the
     * plugin.
     */
    public static JSONObject makeExtra(String key) {
        JSONObject jo = new JSONObject();
        try {
            if (sBookStorePluginVersion == 0 && PluginConfig.getVersionCode() < 700) {
                Object obj = PluginManager.getLoadedDiffPlugin().get(PLUGIN_BOOKSTORE);
                if (obj != null) {
                    if (obj instanceof Double) {
                        sBookStorePluginVersion = (Double) obj;
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(obj.toString());
                            String version = jsonObject.optString("version");
                            if (version != null) {
                                sBookStorePluginVersion = Double.valueOf(version);
                            }
                        } catch (Throwable e) {
                        }
                    }
                }
            }
            int TYPE_STYLE_FEATURE = 1;
            // Every key not named below, e.g. "ch_male", keeps style 1.
            int style = TYPE_STYLE_FEATURE;
            if ("ch_feature".equals(key)) {
                style = TYPE_STYLE_FEATURE;
                // With an older plugin, e.g. version 24, these feature channels fall back to style
                // 0; an unknown version of 0 also gives 0.
                if (sBookStorePluginVersion < 25) {
                    style = 0;
                }
            } else if ("ch_feature_feed".equals(key)) {
                style = TYPE_STYLE_FEATURE;
                if (sBookStorePluginVersion < 25) {
                    style = 0;
                }
            } else if ("PR1300".equals(key)) {
                style = TYPE_STYLE_FEATURE;
                if (sBookStorePluginVersion < 25) {
                    style = 0;
                }
            } else if ("ch_readClub".equals(key)) {
                // The read-club keys get fixed styles 3 and 4 regardless of plugin version.
                style = 3;
            } else if ("ch_readClub_detail".equals(key)) {
                style = 4;
            }
            jo.put("style", style);
            // A null key leaves "key" out of the JSON, since org.json's put with a null value
            // removes the entry.
            jo.put("key", key);
        } catch (Exception e) {
            // On a JSONException the partly filled object is still returned, so callers always
            // receive a non-null JSONObject.
            e.printStackTrace();
        }
        return jo;
    }
}
