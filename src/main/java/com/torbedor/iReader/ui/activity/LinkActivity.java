/*
 * Routes an incoming link. Each configured plugin is asked in order for a native page, and the
 * first non-null answer wins. Otherwise the link opens in the internal web page, with its URL in
 * the "url" extra. The same bundle goes to every getPage call and then into the started intent,
 * and the activity finishes once the page is started.
 */
package com.torbedor.iReader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.torbedor.iReader.plugin.config.PluginConfig;
import com.torbedor.iReader.plugin.config.plugin.BookStorePlugin;
import com.torbedor.iReader.plugin.config.plugin.Plugin;

/**
 * 页面入口：插件能原生打开的页面交给插件，其余在主程序的网页中打开
 */
public class LinkActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        Bundle bundle = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        String page = null;
        for (Plugin plugin : PluginConfig.PLUGINS) {
            page = plugin.getPage(data.toString(), data, bundle);
            if (page != null) {
                break;
            }
        }
        if (page == null) {
            page = BookStorePlugin.INTERNAL_WEBFRAGMENT;
            // An existing "url" extra is kept, so opening the web page itself with a url passes
            // that url on unchanged.
            bundle.putString("url", bundle.getString("url", data.toString()));
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page)).putExtras(bundle));
        finish();
    }
}
