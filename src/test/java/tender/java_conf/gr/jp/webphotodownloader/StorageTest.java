/*
 * Builds a small tree of files under Robolectric's external storage before each test, then starts
 * the activity and drives the storage page. Rows are found by the text of their file name and
 * clicked. After every click, AppDriver.idle() runs the queued main-thread work. Results are read
 * back through AppDriver.storageNames, the dialogs Robolectric records, started intents, saved
 * preferences and the files on disk.
 */
package tender.java_conf.gr.jp.webphotodownloader;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import tender.java_conf.gr.jp.webphotodownloader.AppMain.MainActivity;
import tender.java_conf.gr.jp.webphotodownloader.AppMain.MyApplication;
import tender.java_conf.gr.jp.webphotodownloader.StorageTab.FullScreenUtility.FullscreenActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7-10: the storage page lists, opens, views, deletes and creates folders. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * The external storage directory of the test's device, and the pics folder made under it.
     */
    private File root;
    private File pics;

    /**
     * The tree holds a nested folder and image names with lower- and upper-case extensions. It
     * also holds a text file, which the expected listings leave out.
     */
    @Before
    public void setUp() throws Exception {
        root = Environment.getExternalStorageDirectory();
        pics = new File(root, "pics");
        new File(pics, "sub").mkdirs();
        Files.write(new File(pics, "a.jpg").toPath(), AppDriver.png(0x336699));
        Files.write(new File(pics, "b.PNG").toPath(), AppDriver.png(0x996633));
        Files.write(new File(pics, "sub/inner.gif").toPath(), AppDriver.png(0x000000));
        Files.write(new File(root, "c.gif").toPath(), AppDriver.png(0xffffff));
        Files.write(new File(root, "notes.txt").toPath(), "not an image".getBytes());
    }

    /**
     * Returns the row of the storage list whose filename view shows exactly this name.
     */
    private static View row(MainActivity activity, String name) {
        return AppDriver.row(activity.findViewById(R.id.mainlistview), R.id.filename, name);
    }

    /**
     * Clicks the name itself rather than the type icon. Idling lets the list reload before the
     * caller reads it.
     */
    private static void tap(MainActivity activity, String name) {
        row(activity, name).findViewById(R.id.filename).performClick();
        AppDriver.idle();
    }

    @Test
    public void listsImagesAndFoldersOpensThemAndRemembersTheFolder() {
        MainActivity activity = AppDriver.start();
        // The root listing shows "..", the folder and the image, but not notes.txt.
        assertEquals(Set.of("..", "pics", "c.gif"), AppDriver.storageNames(activity));

        tap(activity, "pics");
        assertEquals(Set.of("..", "a.jpg", "b.PNG", "sub"), AppDriver.storageNames(activity));
        // The folder's full path is shown in the directory label.
        assertEquals(pics.getPath(), ((TextView) activity.findViewById(R.id.textView_dirname)).getText().toString());
        tap(activity, "..");
        assertEquals(Set.of("..", "pics", "c.gif"), AppDriver.storageNames(activity));

        // A click on the folder's type icon opens it too. This is the step whose saved path the
        // restarted activity must restore.
        row(activity, "pics").findViewById(R.id.fileTypeView).performClick();
        AppDriver.idle();
        // The layer is read before the restart, so the restored fragment is compared with what was
        // saved rather than with a fixed number.
        int layer = MyApplication.getPreferences().getInt("current_path_layer", -1);
        MainActivity restarted = AppDriver.start();
        assertEquals(Set.of("..", "a.jpg", "b.PNG", "sub"), AppDriver.storageNames(restarted));
        assertEquals(pics.getPath(), MyApplication.getPreferences().getString("current_path", null));
        assertEquals(layer, restarted.pagerAdapter.storageFragment.currentLayer);
    }

    @Test
    public void tappingAnImageShowsItFullScreen() {
        MainActivity activity = AppDriver.start();
        tap(activity, "pics");
        tap(activity, "a.jpg");

        // The tap must start FullscreenActivity, with the image's full path in the "filepath"
        // extra.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(new File(pics, "a.jpg").getPath(), intent.getStringExtra("filepath"));
        FullscreenActivity viewer = Robolectric.buildActivity(FullscreenActivity.class, intent).setup().get();
        ImageView shown = (ImageView) ((android.view.ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        // The viewer is built from that very intent. 8 is the width expected of the picture
        // AppDriver.png wrote, so the shown drawable must hold the decoded file.
        assertEquals(8, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void deleteAsksThenDeletesTheFolderWithAllItHolds() {
        MainActivity activity = AppDriver.start();
        // The ".." row keeps its delete button invisible, so the parent folder cannot be deleted
        // from the list.
        assertEquals(View.INVISIBLE, row(activity, "..").findViewById(R.id.deleteImageButton).getVisibility());

        row(activity, "pics").findViewById(R.id.deleteImageButton).performClick();
        AppDriver.idle();
        // Nothing is deleted until the confirmation dialog's positive button is pressed.
        assertTrue(AppDriver.latestDialogText().contains("Delete this item?"));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();

        // pics still held a subfolder with a file inside, so the delete has to remove the folder
        // with everything under it.
        assertFalse(pics.exists());
        assertEquals(Set.of("..", "c.gif"), AppDriver.storageNames(activity));
    }

    @Test
    public void newFolderIsCreatedInTheShownFolder() {
        MainActivity activity = AppDriver.start();
        tap(activity, "pics");

        // The dialog is run twice. Only "fresh" may be created; an empty name must add nothing,
        // which the count of 4 checks.
        for (String name : new String[] {"fresh", ""}) {
            activity.findViewById(R.id.newfolderbtn).performClick();
            AppDriver.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.foldername_edit)).setText(name);
            ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
            AppDriver.idle();
        }

        assertTrue(new File(pics, "fresh").isDirectory());
        // The new folder shows up in the list at once, without reopening the folder.
        assertEquals(Set.of("..", "a.jpg", "b.PNG", "sub", "fresh"), AppDriver.storageNames(activity));
        // a.jpg, b.PNG, sub and fresh make 4, so the empty-name attempt left no entry behind.
        assertEquals(4, pics.list().length);
    }

    @Test
    public void finishedDownloadRefreshesTheShownFolder() throws Exception {
        MainActivity activity = AppDriver.start();
        // This file is written after the list was built, so it appears only if the broadcast below
        // makes the page reload.
        Files.write(new File(root, "new.png").toPath(), AppDriver.png(0x123456));

        // The local broadcast with the ACTION_Download action is what a finished download sends.
        // The storage page must reload its shown folder when it arrives.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(activity.getString(R.string.ACTION_Download)));
        AppDriver.idle();

        assertEquals(Set.of("..", "pics", "c.gif", "new.png"), AppDriver.storageNames(activity));
    }
}
