/*
 * Holds the favorites as three parallel lists, where index i in urls, paths and titles together
 * describes one saved page, serialized by Gson under short keys.
 */
package tender.java_conf.gr.jp.webphotodownloader.Favorites;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Favorite {
    // JSON keys of the stored "fav_data" preference
    @SerializedName("a")
    public List<String> urls   = new ArrayList<String>();
    @SerializedName("b")
    public List<String> paths  = new ArrayList<String>();
    @SerializedName("c")
    public List<String> titles = new ArrayList<String>();
}
