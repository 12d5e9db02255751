package com.torbedor.iReader.plugin.config.plugin;

import android.net.Uri;
import android.os.Bundle;

import com.torbedor.iReader.plugin.PluginManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件配置基类：决定哪些页面由插件原生打开
 */
public abstract class Plugin {
    public static final String EXTRA = "extra";

    public abstract String getName();

    /**
     * The position of the plugin page that opens className, or 0 when it is not this plugin's.
     */
    public abstract int match(String className, Uri data, Bundle bundle);

    protected abstract String getEntryName(String className, Uri data, int position);

    protected abstract String getExtra(String className, Uri data, int position);

    /**
     * The version in this plugin's loaded meta; "0" when none is installed.
     */
    public String getVersion() {
        PluginManager.loadDiffPlugin(getName());
        String meta = PluginManager.getLoadedDiffPlugin().get(getName());
        try {
            return meta == null ? "0" : new JSONObject(meta).optString("version", "0");
        } catch (JSONException e) {
            return "0";
        }
    }

    /**
     * Returns page://name/entry for the page, with getExtra put into bundle under EXTRA, or null
     * when match gives 0.
     */
    public String getPage(String className, Uri data, Bundle bundle) {
        int position = match(className, data, bundle);
        if (position == 0) {
            return null;
        }
        // As in match, a web page in the internal WebFragment stands for its target URL.
        if (BookStorePlugin.INTERNAL_WEBFRAGMENT.equals(className)) {
            className = bundle.getString("url");
            data = Uri.parse(className);
        }
        bundle.putString(EXTRA, getExtra(className, data, position));
        return "page://" + getName() + "/" + getEntryName(className, data, position);
    }
}
