// Stand-in for the PRDownloader library, which is not served here: a download's outcome.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
