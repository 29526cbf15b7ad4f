package tender.java_conf.gr.jp.webphotodownloader;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tender.java_conf.gr.jp.webphotodownloader.AppMain.MainActivity;
import tender.java_conf.gr.jp.webphotodownloader.AppMain.MyApplication;
import tender.java_conf.gr.jp.webphotodownloader.download.DownloadItem;
import tender.java_conf.gr.jp.webphotodownloader.download.UrlScanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2-6: browse, scan, capture, download one and download all. */
@RunWith(RobolectricTestRunner.class)
public class BrowserDownloadTest {

    private final Map<String, byte[]> files = new HashMap<>();
    private HttpServer server;
    private String base;
    private MainActivity activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        files.put("/gallery/index.html", ("<html><body><img src=\"a.png\"><a href=\"b.jpg\">b</a>"
                + "<img src=\"missing.png\"><a href=\"next.html\">next</a></body></html>").getBytes(StandardCharsets.UTF_8));
        files.put("/gallery/a.png", AppDriver.png(0xff0000));
        files.put("/gallery/b.jpg", AppDriver.png(0x00ff00));
        server = AppDriver.serve(files);
        base = AppDriver.base(server);
    }

    private void open() {
        activity = AppDriver.start();
        webView = activity.findViewById(R.id.webview);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Loads the gallery page as the engine would report it, and waits for its four rows. */
    private ListView loadGallery() throws Exception {
        if (activity == null) open();
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        AppDriver.typeUrl(activity, base + "/gallery/index.html");
        final ListView list = activity.findViewById(R.id.downloadListView);
        AppDriver.waitFor(() -> list.getAdapter().getCount() == 4);
        return list;
    }

    private List<String> rowNames(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) names.add(((DownloadItem) adapter.getItem(i)).getFileName());
        return names;
    }

    private String capturedName(ListView list) {
        for (String name : rowNames(list)) if (name.endsWith(".jpeg")) return name;
        return null;
    }

    private File storageFile(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    @Test
    public void browse() {
        open();
        String first = base + "/gallery/index.html";
        AppDriver.typeUrl(activity, first);
        assertEquals(first, shadowOf(webView).getLastLoadedUrl());
        assertEquals(first, MyApplication.getPreferences().getString("current_url", null));
        AppDriver.typeUrl(activity, base + "/gallery/a.png");
        shadowOf(webView).pushEntryToHistory(first);
        shadowOf(webView).pushEntryToHistory(base + "/gallery/a.png");

        activity.findViewById(R.id.BackButton).performClick();
        assertEquals(first, webView.getUrl());

        activity.findViewById(R.id.home_btn).performClick();
        assertEquals("http://google.com", shadowOf(webView).getLastLoadedUrl());
        AppDriver.typeUrl(activity, first);
        AppDriver.typeUrl(activity, "");
        assertEquals("http://google.com", shadowOf(webView).getLastLoadedUrl());

        MyApplication.getPreferences().edit().putString("pref_key_useragent", "PhotoAgent/1.0").commit();
        AppDriver.typeUrl(activity, first);
        assertEquals("PhotoAgent/1.0", webView.getSettings().getUserAgentString());
    }

    @Test
    public void scanListsEveryImageWithItsPicture() throws Exception {
        ListView list = loadGallery();

        List<String> names = rowNames(list);
        assertEquals(List.of("a.png", "missing.png", "b.jpg"), names.subList(1, 4));
        assertTrue(AppDriver.row(list, R.id.item_urltext, "a.png") != null);
        AppDriver.waitFor(() -> Fresco.getImagePipeline().isInBitmapMemoryCache(Uri.parse(base + "/gallery/a.png")));
    }

    @Test
    public void rebuiltPagesTakeEachBroadcastOnce() throws Exception {
        open();
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment images = activity.pagerAdapter.downloadFragment;
        Fragment storage = activity.pagerAdapter.storageFragment;
        // A pager detaches a page that leaves its window and attaches it again when it comes back.
        fragments.beginTransaction().detach(images).detach(storage).commitNow();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(activity.getString(R.string.ACTION_Download)));
        AppDriver.idle();
        fragments.beginTransaction().attach(images).attach(storage).commitNow();

        ListView list = loadGallery();
        Thread.sleep(300);
        AppDriver.idle();
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void captureAddsAPictureOfThePage() throws Exception {
        ListView list = loadGallery();

        String name = capturedName(list);
        assertTrue(name, name.matches("\\d{14}\\.jpeg"));
        assertTrue(MyApplication.getInstance().captureBitmap.getWidth() > 0);
    }

    @Test
    public void downloadOneSavesTheImageAndTheCapture() throws Exception {
        final ListView list = loadGallery();

        AppDriver.row(list, R.id.item_urltext, "a.png").findViewById(R.id.download_btn).performClick();
        AppDriver.waitFor(() -> "Download completed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(files.get("/gallery/a.png").length, storageFile("a.png").length());
        AppDriver.waitFor(() -> AppDriver.storageNames(activity).contains("a.png"));

        String captured = capturedName(list);
        AppDriver.row(list, R.id.item_urltext, captured).findViewById(R.id.download_btn).performClick();
        AppDriver.idle();
        assertTrue(storageFile(captured).length() > 0);
        assertTrue(AppDriver.storageNames(activity).contains(captured));
    }

    @Test
    public void downloadOfAMissingImageShowsTheError() throws Exception {
        ListView list = loadGallery();

        AppDriver.row(list, R.id.item_urltext, "missing.png").findViewById(R.id.download_btn).performClick();
        AppDriver.waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(storageFile("missing.png").exists());
    }

    @Test
    public void downloadAllAsksThenSavesEveryRow() throws Exception {
        final ListView list = loadGallery();
        String captured = capturedName(list);
        // Reloading the page in a narrower view, a second later, adds a second, different capture.
        Thread.sleep(1000);
        webView.layout(0, 0, 100, webView.getHeight());
        AppDriver.typeUrl(activity, base + "/gallery/index.html");
        AppDriver.waitFor(() -> list.getAdapter().getCount() == 5);
        String second = rowNames(list).get(4);

        activity.findViewById(R.id.floatingActionButton).performClick();
        AppDriver.idle();
        assertTrue(AppDriver.latestDialogText().contains("Save every image in the list?"));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertTrue(AppDriver.latestDialogText().contains("Done"));

        AppDriver.waitFor(() -> storageFile("a.png").exists() && storageFile("b.jpg").exists());
        assertTrue(storageFile(captured).length() > 0);
        assertFalse(Arrays.equals(Files.readAllBytes(storageFile(captured).toPath()), Files.readAllBytes(storageFile(second).toPath())));
    }

    @Test
    public void scannerResolvesSourcesAsABrowserDoes() throws Exception {
        files.put("/gallery/index.html", ("<html><body><img src=\"/img/root.png\"><img src=\"../up.png\">"
                + "<img src=\"./a.png\"><img data-src=\"https://encrypted-tbn0.example/images?q=tbn:x\" name=\"thumbs/cat1\">"
                + "</body></html>").getBytes(StandardCharsets.UTF_8));
        final Map<String, String> found = new HashMap<>();
        MyApplication app = MyApplication.getInstance();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                found.put(intent.getStringExtra("filename"), intent.getStringExtra("url"));
            }
        }, new IntentFilter(app.getString(R.string.ACTION_URL_LIST)));
        MyApplication.getPreferences().edit().putString("current_url", base + "/gallery/index.html").commit();

        UrlScanner.startScan();
        AppDriver.waitFor(() -> found.size() == 4);

        assertEquals(base + "/img/root.png", found.get("root.png"));
        assertEquals(base + "/up.png", found.get("up.png"));
        assertEquals(base + "/gallery/a.png", found.get("a.png"));
        assertEquals("https://encrypted-tbn0.example/images?q=tbn:x", found.get("cat.jpg"));
    }
}
