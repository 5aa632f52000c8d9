package com.anythink.core.common.res;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files under the app's cache dir, one folder per category, named by key.
 */
public final class ResourceDiskCache {

    private static ResourceDiskCache instance;

    /**
     * Taken from the first context passed in; contexts given to later getInstance calls are
     * ignored.
     */
    private final File root;

    private ResourceDiskCache(Context context) {
        root = context.getCacheDir();
    }

    public static synchronized ResourceDiskCache getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceDiskCache(context);
        }

        return instance;
    }

    /**
     * Writes the whole stream to the key's file. A failed write leaves no file and returns false.
     */
    public boolean save(int category, String key, InputStream source) {
        File file = file(category, key);
        // The mkdirs result is ignored. A missing folder makes the open below throw, and the catch
        // handles it.
        file.getParentFile().mkdirs();
        // Opening truncates the file, so saving a key again replaces it.
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = source.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            // The stream is already closed here, so a partly written file can be deleted and open
            // never returns a truncated resource.
            file.delete();
            return false;
        }
    }

    /**
     * The key's file, or null when it was never saved.
     */
    public FileInputStream open(int category, String key) {
        // The caller must close the stream it gets.
        try {
            return new FileInputStream(file(category, key));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    private File file(int category, String key) {
        // For example, category 3 and key "a.png" give cacheDir/3/a.png.
        return new File(new File(root, String.valueOf(category)), key);
    }
}
