// Stand-in for the PRDownloader library, which is not served here: it has no settings.
package com.downloader;

public class PRDownloaderConfig {
    public static class Builder {
    }
}
