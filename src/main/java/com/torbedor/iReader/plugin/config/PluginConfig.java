package com.torbedor.iReader.plugin.config;

import android.content.Context;
import android.content.pm.PackageManager;

import com.torbedor.iReader.IReaderApplication;
import com.torbedor.iReader.plugin.config.plugin.BookStorePlugin;
import com.torbedor.iReader.plugin.config.plugin.Plugin;

/**
 * 主程序的插件配置
 */
public class PluginConfig {
    /**
     * The plugin configs that the app asks, in order, which plugin page opens a page.
     */
    public static final Plugin[] PLUGINS = {new BookStorePlugin()};

    /**
     * The running app's own versionCode.
     */
    public static int getVersionCode() {
        Context context = IReaderApplication.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
