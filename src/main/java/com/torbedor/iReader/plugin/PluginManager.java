package com.torbedor.iReader.plugin;

import com.torbedor.iReader.IReaderApplication;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * 差分插件管理：已安装插件的 meta（至少含 "version" 的 JSON 文本）以插件名为文件名保存在应用私有目录
 */
public class PluginManager {
    private static final HashMap<String, String> LOADED_DIFF_PLUGIN = new HashMap<String, String>();

    /**
     * Loads the meta of the installed diff plugin name; nothing is loaded when none is installed.
     */
    public static void loadDiffPlugin(String name) {
        File meta = new File(IReaderApplication.getAppContext().getFilesDir(), name);
        if (!meta.isFile()) {
            return;
        }
        try {
            LOADED_DIFF_PLUGIN.put(name, new String(Files.readAllBytes(meta.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plugin name -> meta text of each loaded diff plugin.
     */
    public static HashMap<String, String> getLoadedDiffPlugin() {
        return LOADED_DIFF_PLUGIN;
    }
}
