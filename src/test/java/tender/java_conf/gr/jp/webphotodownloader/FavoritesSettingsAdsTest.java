package tender.java_conf.gr.jp.webphotodownloader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.EditTextPreference;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import tender.java_conf.gr.jp.webphotodownloader.AppMain.MainActivity;
import tender.java_conf.gr.jp.webphotodownloader.AppMain.MyApplication;
import tender.java_conf.gr.jp.webphotodownloader.Favorites.Favorite;
import tender.java_conf.gr.jp.webphotodownloader.Favorites.FavoritesActivity;
import tender.java_conf.gr.jp.webphotodownloader.Settings.MyPreferenceActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11-14: favorites, settings, ads and consent. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesSettingsAdsTest {

    private static final String PAGE1 = "http://127.0.0.1:8080/one.html";
    private static final String PAGE2 = "http://127.0.0.1:8080/two.html";

    /** Shows the page in the browser as the engine reports it: its url, title and icon. */
    private static void show(MainActivity activity, String url) {
        WebView webView = activity.findViewById(R.id.webview);
        shadowOf(webView).setFavicon(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        AppDriver.typeUrl(activity, url);
    }

    private static Favorite saved() {
        return new Gson().fromJson(MyApplication.getPreferences().getString("fav_data", ""), Favorite.class);
    }

    private static ActivityController<FavoritesActivity> openFavorites(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_favorites);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<FavoritesActivity> controller = Robolectric.buildActivity(FavoritesActivity.class, started.intent).setup();
        AppDriver.idle();
        return controller;
    }

    @Test
    public void favoriteButtonSavesThePageOnce() {
        MainActivity activity = AppDriver.start();
        AppDriver.typeUrl(activity, PAGE1);
        activity.findViewById(R.id.favo_btn).performClick();
        AppDriver.idle();
        assertFalse("a page without an icon is not saved", AppDriver.latestDialogText().contains("Added to favorites"));
        assertNull(MyApplication.getPreferences().getString("fav_data", null));

        show(activity, PAGE1);

        activity.findViewById(R.id.favo_btn).performClick();
        AppDriver.idle();
        assertTrue(AppDriver.latestDialogText().contains("Added to favorites"));
        Favorite fav = saved();
        assertEquals(PAGE1, fav.urls.get(0));
        assertEquals(new File(activity.getFilesDir(), "1.jpg").getPath(), fav.paths.get(0));
        assertTrue(new File(fav.paths.get(0)).length() > 0);

        activity.findViewById(R.id.favo_btn).performClick();
        AppDriver.idle();
        assertEquals("This page is already in favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(1, saved().urls.size());
    }

    @Test
    public void favoritesListOpensDeletesAndLoadsAPage() {
        MainActivity activity = AppDriver.start();
        ListView empty = openFavorites(activity).get().findViewById(R.id.favlist_listview);
        assertNull(empty.getAdapter());

        show(activity, PAGE1);
        activity.findViewById(R.id.favo_btn).performClick();
        show(activity, PAGE2);
        activity.findViewById(R.id.favo_btn).performClick();
        AppDriver.idle();

        ActivityController<FavoritesActivity> list = openFavorites(activity);
        ListView rows = list.get().findViewById(R.id.favlist_listview);
        assertEquals(2, rows.getAdapter().getCount());
        String firstIcon = saved().paths.get(0);
        AppDriver.row(rows, R.id.title, PAGE1).findViewById(R.id.thumbnail).performClick();
        assertEquals(1, rows.getAdapter().getCount());
        assertFalse(new File(firstIcon).exists());

        rows.performItemClick(AppDriver.row(rows, R.id.title, PAGE2), 0, 0);
        assertTrue(list.get().isFinishing());
        list.pause();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        shadowOf(activity).receiveResult(new Intent(activity, FavoritesActivity.class), Activity.RESULT_OK, shadowOf(list.get()).getResultIntent());
        AppDriver.idle();
        assertEquals(PAGE2, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        list.stop().destroy();

        rows = openFavorites(activity).get().findViewById(R.id.favlist_listview);
        assertEquals(1, rows.getAdapter().getCount());

        FavoritesActivity again = openFavorites(activity).get();
        again.findViewById(R.id.textView4).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void userAgentFromSettingsIsUsedOnTheNextLoad() {
        MainActivity activity = AppDriver.start();
        WebView webView = activity.findViewById(R.id.webview);
        String own = webView.getSettings().getUserAgentString();
        activity.findViewById(R.id.home_btn).performClick();
        assertEquals(own, webView.getSettings().getUserAgentString());

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent started = shadowOf(activity).getNextStartedActivity();
        MyPreferenceActivity settings = Robolectric.buildActivity(MyPreferenceActivity.class, started).setup().get();
        EditTextPreference userAgent = (EditTextPreference) settings.findPreference("pref_key_useragent");
        settings.getPreferenceScreen().onItemClick(settings.getListView(), null, 0, 0);
        AppDriver.idle();
        userAgent.getEditText().setText("PhotoAgent/2.0");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();

        activity.findViewById(R.id.home_btn).performClick();
        assertEquals("PhotoAgent/2.0", webView.getSettings().getUserAgentString());
    }

    @Test
    public void bannerRequestIsNonPersonalizedUnlessAllowed() {
        for (boolean personalized : new boolean[] {false, true}) {
            MyApplication.getPreferences().edit().putBoolean("Personalized", personalized).commit();
            FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
            AdRequest request = ((AdView) favorites.findViewById(R.id.adView)).getLastRequest();
            if (personalized) {
                assertNull(request.getNetworkExtrasBundle(AdMobAdapter.class));
            } else {
                assertEquals("1", request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
            }
        }
    }

    @Test
    public void consentFormAsksAtStartAndFromTheMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.idle();
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        ((android.app.AlertDialog) form).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertTrue(MyApplication.getPreferences().getBoolean("Personalized", false));

        shadowOf(activity).clickMenuItem(R.id.action_consent);
        AppDriver.idle();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != form && again.isShowing());
        ((android.app.AlertDialog) again).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertFalse(MyApplication.getPreferences().getBoolean("Personalized", true));
    }
}
