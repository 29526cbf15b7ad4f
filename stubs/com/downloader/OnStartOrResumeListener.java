// Stand-in for the PRDownloader library, which is not served here: a download callback.
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
