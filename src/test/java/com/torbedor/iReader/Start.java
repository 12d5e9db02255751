package com.torbedor.iReader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.torbedor.iReader.ui.activity.LinkActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start under Robolectric, the app's host here: installs the stand-in bookstore plugin from
 * stubs/, opens the link given as -Dlink and prints the page that was started and its extras.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        installPlugin("stubs/pluginwebdiff_bookstore.json");
        Intent started = open(System.getProperty("link"), null);
        System.out.println(started.getData());
        for (String key : started.getExtras().keySet()) {
            System.out.println(key + " = " + started.getExtras().get(key));
        }
    }

    /** Installs path as the meta of the bookstore diff plugin. */
    public static void installPlugin(String path) throws Exception {
        File meta = new File(IReaderApplication.getAppContext().getFilesDir(), "pluginwebdiff_bookstore");
        Files.copy(Paths.get(path), meta.toPath());
    }

    /** Opens link through the app's start and returns the page that it started. */
    public static Intent open(String link, Bundle extras) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        if (extras != null) {
            intent.putExtras(extras);
        }
        LinkActivity activity = Robolectric.buildActivity(LinkActivity.class, intent).setup().get();
        return shadowOf(activity).getNextStartedActivity();
    }
}
