package tender.java_conf.gr.jp.webphotodownloader.AppMain;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Holds the app-wide state: the default shared preferences and the last captured page.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    /**
     * The page drawn by WebFragment at 100% progress. The image list shows and saves it.
     */
    public Bitmap captureBitmap;

    public static MyApplication getInstance() {
        return instance;
    }

    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(instance);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fresco.initialize(this);
    }
}
