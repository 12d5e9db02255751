/*
 * Holds the running Application in a static field so plugin code with no Context of its own can
 * reach it.
 */
package com.torbedor.iReader;

import android.app.Application;
import android.content.Context;

/**
 * 主程序的 Application，为插件配置提供应用的 Context
 */
public class IReaderApplication extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
    }

    /**
     * Gives null until onCreate has run.
     */
    public static Context getAppContext() {
        return sContext;
    }
}
