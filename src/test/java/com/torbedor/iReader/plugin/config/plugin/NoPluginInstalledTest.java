/*
 * Runs with no meta installed, so plugin links stay in the web page, getVersion gives "0" and
 * makeExtra gives style 0. It then writes a meta whose version is not a number and expects routing
 * and style to stay the same.
 */
package com.torbedor.iReader.plugin.config.plugin;

import static com.torbedor.iReader.plugin.config.plugin.BookStorePluginTest.CATEGORY;
import static com.torbedor.iReader.plugin.config.plugin.BookStorePluginTest.WEB;
import static com.torbedor.iReader.plugin.config.plugin.BookStorePluginTest.page;
import static org.junit.Assert.assertEquals;

import com.torbedor.iReader.IReaderApplication;
import com.torbedor.iReader.plugin.config.PluginConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app with no bookstore plugin installed, then with an unreadable meta: the version stays 0.
 */
@RunWith(RobolectricTestRunner.class)
public class NoPluginInstalledTest {
    @Test
    public void versionStaysZeroWithoutReadablePlugin() throws Exception {
        assertEquals(WEB, page(CATEGORY));
        assertEquals(WEB, page("https://example.test/p?key=ch_vip"));
        assertEquals("0", PluginConfig.PLUGINS[0].getVersion());
        assertEquals(0, BookStorePlugin.makeExtra("ch_feature").optInt("style"));

        File meta = new File(IReaderApplication.getAppContext().getFilesDir(), "pluginwebdiff_bookstore");
        // loadDiffPlugin rereads the file on each getVersion call, so this meta is picked up
        // despite the earlier lookups.
        Files.write(meta.toPath(), "{\"version\":\"new\"}".getBytes());
        assertEquals(WEB, page(CATEGORY));
        assertEquals(0, BookStorePlugin.makeExtra("ch_feature").optInt("style"));
    }
}
