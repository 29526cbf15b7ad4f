// Stand-in for the PRDownloader library, which is not served here. A request does the real work:
// an HTTP GET on a background thread, written to dirPath + fileName, with start, progress and then
// completion or error reported on the main thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PRDownloader {

    public static RequestBuilder download(String url, String dirPath, String fileName) {
        // The two parts are joined with no separator here, so dirPath must end with one. The
        // library itself puts File.separator between dirPath and fileName.
        return new RequestBuilder(url, dirPath + fileName);
    }

    public static class RequestBuilder {
        private final String url;
        private final String filePath;

        RequestBuilder(String url, String filePath) {
            this.url = url;
            this.filePath = filePath;
        }

        public DownloadRequest build() {
            return new DownloadRequest(url, filePath);
        }
    }

    public static class DownloadRequest {
        private final String url;
        private final String filePath;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private OnStartOrResumeListener onStartOrResumeListener;
        private OnProgressListener onProgressListener;

        DownloadRequest(String url, String filePath) {
            this.url = url;
            this.filePath = filePath;
        }

        public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
            onStartOrResumeListener = listener;
            return this;
        }

        /** A download here is never paused. */
        public DownloadRequest setOnPauseListener(OnPauseListener listener) {
            return this;
        }

        /** A download here is never cancelled. */
        public DownloadRequest setOnCancelListener(OnCancelListener listener) {
            return this;
        }

        public DownloadRequest setOnProgressListener(OnProgressListener listener) {
            onProgressListener = listener;
            return this;
        }

        public int start(final OnDownloadListener listener) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (onStartOrResumeListener != null) onStartOrResumeListener.onStartOrResume();
                        }
                    });
                    try {
                        get();
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloadComplete();
                            }
                        });
                    } catch (final Exception e) {
                        new File(filePath).delete();
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(new Error(e.toString()));
                            }
                        });
                    }
                }
            }).start();
            return filePath.hashCode();
        }

        private void get() throws Exception {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (connection.getResponseCode() >= 400) {
                    throw new java.io.IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                final long total = connection.getContentLengthLong();
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(filePath);
                try {
                    byte[] buffer = new byte[8192];
                    long current = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        current += n;
                        if (onProgressListener != null && total > 0) {
                            final Progress progress = new Progress(current, total);
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    onProgressListener.onProgress(progress);
                                }
                            });
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
        }

        private void post(Runnable runnable) {
            mainHandler.post(runnable);
        }
    }
}
