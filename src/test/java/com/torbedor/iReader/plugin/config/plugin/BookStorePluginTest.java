package com.torbedor.iReader.plugin.config.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.torbedor.iReader.IReaderApplication;
import com.torbedor.iReader.Start;
import com.torbedor.iReader.plugin.config.PluginConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app with the stand-in bookstore plugin, version 178, installed.
 */
@RunWith(RobolectricTestRunner.class)
public class BookStorePluginTest {
    /**
     * Assertions compare the whole started data, so a bare STORE means getEntryName returned an
     * empty string.
     */
    static final String STORE = "page://pluginwebdiff_bookstore/";
    static final String WEB = BookStorePlugin.INTERNAL_WEBFRAGMENT;
    static final String CATEGORY = "https://example.test/zybk/category/index?key=abc";

    /**
     * Files.copy throws if the target already exists, so this relies on each test starting with an
     * empty files dir.
     */
    @Before
    public void installPlugin() throws Exception {
        Start.installPlugin("stubs/pluginwebdiff_bookstore.json");
    }

    static String page(String link) {
        return Start.open(link, null).getDataString();
    }

    @Test
    public void routesPluginLinksToPluginPageAndOthersToWebPage() {
        Intent started = Start.open(CATEGORY, null);
        assertEquals(STORE + "CategoryFragment", started.getDataString());
        // The category link's extra is built from its key query parameter, abc.
        assertEquals("{\"style\":1,\"key\":\"abc\"}", started.getStringExtra(Plugin.EXTRA));

        // Appending isNative=false keeps the same link out of the plugin, and LinkActivity copies
        // it into "url".
        started = Start.open(CATEGORY + "&isNative=false", null);
        assertEquals(WEB, started.getDataString());
        assertEquals(CATEGORY + "&isNative=false", started.getStringExtra("url"));
    }

    @Test
    public void makesExtraByKeyAndPluginVersion() {
        Intent started = Start.open("https://example.test/p?key=ch_feature", null);
        assertEquals("{\"style\":1,\"key\":\"ch_feature\"}", started.getStringExtra(Plugin.EXTRA));
        // makeExtra is called without a link, so style depends on the key alone here;
        // NoPluginInstalledTest shows it is 0 without a plugin.
        assertEquals(3, BookStorePlugin.makeExtra("ch_readClub").optInt("style"));
        assertEquals(4, BookStorePlugin.makeExtra("ch_readClub_detail").optInt("style"));
    }

    @Test
    public void versionGatedRulesFollowInstalledPlugin() {
        // These links reach the plugin only with the meta installed; without it, ch_vip stays in
        // the web page.
        assertEquals(STORE, page("https://example.test/p?key=ch_vip"));
        assertEquals(STORE, page("https://example.test/zybk/channel/booklist?sectionId=7"));
        assertEquals(STORE + "BookRankFragment", page("https://example.test/zybk/rank/index"));
        assertEquals(STORE + "BookRankFragment", page(CATEGORY + "&redirect=rank"));
    }

    @Test
    public void reportsPluginVersionByHost() throws Exception {
        Plugin plugin = PluginConfig.PLUGINS[0];
        assertEquals("178", plugin.getVersion());
        // Re-registering the package with another versionCode changes what getVersion reports, so
        // it depends on the host as well as the meta.
        setHostVersion(699);
        assertEquals("25", plugin.getVersion());
    }

    @Test
    public void webFragmentIsMatchedByItsUrl() {
        Bundle extras = new Bundle();
        extras.putString("url", CATEGORY);
        // Plugin.getPage replaces className and data with the url extra, so the result matches
        // opening CATEGORY directly.
        Intent started = Start.open(WEB, extras);
        assertEquals(STORE + "CategoryFragment", started.getDataString());
        assertEquals("{\"style\":1,\"key\":\"abc\"}", started.getStringExtra(Plugin.EXTRA));

        // An unmatched url falls back to the web page and keeps the given url.
        extras.putString("url", "https://example.test/p?key=unknown");
        started = Start.open(WEB, extras);
        assertEquals(WEB, started.getDataString());
        assertEquals("https://example.test/p?key=unknown", started.getStringExtra("url"));
    }

    @Test
    public void supportedKeysAndIsNative() {
        assertEquals(STORE, page("https://example.test/p?key=ch_male"));
        assertEquals(WEB, page("https://example.test/p?key=unknown"));
        // isNative=true pulls an unknown key into the plugin; isNative=false pushes a supported
        // key out.
        assertEquals(STORE, page("https://example.test/p?key=unknown&isNative=true"));
        assertEquals(WEB, page("https://example.test/p?key=ch_male&isNative=false"));
    }

    @Test
    public void bookListNeedsSectionWithoutBl() {
        // Book.GetList needs a sectionId; bl-12 and a missing sectionId both stay in the web page.
        assertEquals(STORE, page("https://example.test/p?ca=Book.GetList&sectionId=12"));
        assertEquals(WEB, page("https://example.test/p?ca=Book.GetList&sectionId=bl-12"));
        assertEquals(WEB, page("https://example.test/p?ca=Book.GetList"));
    }

    @Test
    public void comicAndYoushengActs() {
        // rank and zhuifan map to named fragments, category to the bare entry, and read is not
        // handled.
        assertEquals(STORE + "VoiceRankFragment", page("https://example.test/zybk/yousheng/index?act=rank"));
        assertEquals(STORE + "CartoonWatchingFragment", page("https://example.test/zybk/comic/index?act=zhuifan"));
        assertEquals(STORE, page("https://example.test/zybk/comic/index?act=category"));
        assertEquals(WEB, page("https://example.test/zybk/comic/index?act=read"));
    }

    @Test
    public void filterTagPreferenceAndClubPages() {
        assertEquals(STORE, page("https://example.test/zybk/category/filter"));
        assertEquals(STORE + "BookTagFragment", page("page://main/BookTagFragment"));
        assertEquals(STORE + "SecondSelPreferenceFragment", page("page://main/SecondSelPreferenceFragment"));
        Intent started = Start.open("https://example.test/zybk/detail/index?key=18B5021", null);
        // The detail key is copied into the extra; 18BNULL below is not matched.
        assertEquals(STORE + "ClubDetailFragment", started.getDataString());
        assertEquals("{\"style\":1,\"key\":\"18B5021\"}", started.getStringExtra(Plugin.EXTRA));
        assertEquals(WEB, page("https://example.test/zybk/detail/index?key=18BNULL"));
    }

    @Test
    public void hostBelow640StaysInWebPage() throws Exception {
        // At versionCode 639 even the category link, matched at the default versionCode, stays in
        // the web page.
        setHostVersion(639);
        assertEquals(WEB, page(CATEGORY));
    }

    /**
     * Overwrites the package info Robolectric reports for the app, which
     * PluginConfig.getVersionCode reads.
     */
    private static void setHostVersion(int versionCode) throws Exception {
        Context context = IReaderApplication.getAppContext();
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        info.versionCode = versionCode;
        shadowOf(context.getPackageManager()).installPackage(info);
    }
}
