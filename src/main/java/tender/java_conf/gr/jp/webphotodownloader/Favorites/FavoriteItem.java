package tender.java_conf.gr.jp.webphotodownloader.Favorites;

/**
 * deleteRequested lives only in memory. onPause copies just title, url and path.
 */
public class FavoriteItem {
    String title;
    String url;
    String path;
    Boolean deleteRequested = false;
}
