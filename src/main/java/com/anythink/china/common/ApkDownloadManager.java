/*
 * Runs each download as one background task. The task calls onStart, streams the URL's body into a
 * file under the context's cache directory, then starts an ACTION_VIEW intent with the apk MIME
 * type so the package installer opens the file. A failure while connecting, reading, writing or
 * starting the installer deletes the file and logs the error; the caller gets no result back.
 */
package com.anythink.china.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.anythink.core.common.base.Const;
import com.anythink.core.common.model.AdRequestInfo;
import com.anythink.core.common.model.BaseOffer;
import com.anythink.core.common.util.HashUtil;
import com.anythink.core.common.util.task.TaskManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an offer's apk into the cache dir and hands it to the package installer.
 */
public final class ApkDownloadManager {

    /**
     * Created lazily by the synchronized getInstance; the context passed there is not kept.
     */
    private static ApkDownloadManager instance;

    private ApkDownloadManager() {
    }

    /**
     * One manager per process. Each download uses the context passed to startDownload.
     */
    public static synchronized ApkDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new ApkDownloadManager();
        }

        return instance;
    }

    /**
     * On a background thread: runs onStart, saves the apk as cache/apk/hash(url).apk and starts
     * the installer on it.
     */
    public void startDownload(final Context context, AdRequestInfo requestInfo, BaseOffer offer, final String url,
                              String lastRequestId, final Runnable onStart) {
        TaskManager.getInstance().run(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread, not the main thread, before any network access.
                if (onStart != null) {
                    onStart.run();
                }

                File apk = new File(new File(context.getCacheDir(), "apk"), HashUtil.hash(url) + ".apk");
                // The apk folder is created first because FileOutputStream fails when its parent
                // directory is missing.
                apk.getParentFile().mkdirs();
                HttpURLConnection connection = null;
                try {
                    // No status check is needed here, because getInputStream throws for an error
                    // status such as 404 and the catch handles it.
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // try-with-resources closes both streams before the installer starts, so the
                    // file is complete when the installer reads it.
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }

                    Intent install = new Intent(Intent.ACTION_VIEW);
                    // The apk MIME type is what routes this intent to the package installer.
                    install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(install);
                } catch (Exception e) {
                    // Removes a partial file left by a failed read or write; the file is also
                    // deleted when only the installer start fails.
                    apk.delete();
                    Log.e(Const.LOG_TAG, "Apk download failed: " + url, e);
                } finally {
                    // Runs on every path, whether the download succeeded or failed.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
