/*
 * Starts the main activity under Robolectric with AppDriver.start() and checks its view pager. The
 * pager must hold three pages, in the order web browser, download list and storage. Each page's
 * fragment must already have built its view. The web view, the download list and the storage list
 * must all be found from the activity.
 */
package tender.java_conf.gr.jp.webphotodownloader;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tender.java_conf.gr.jp.webphotodownloader.AppMain.MainActivity;
import tender.java_conf.gr.jp.webphotodownloader.StorageTab.StorageFragment;
import tender.java_conf.gr.jp.webphotodownloader.browser.WebFragment;
import tender.java_conf.gr.jp.webphotodownloader.download.DownloadFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensWithItsThreePages() {
        MainActivity activity = AppDriver.start();

        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(activity.pagerAdapter.getItem(0) instanceof WebFragment);
        assertTrue(activity.pagerAdapter.getItem(1) instanceof DownloadFragment);
        assertTrue(activity.pagerAdapter.getItem(2) instanceof StorageFragment);
        for (int i = 0; i < 3; i++) {
            // getView() is non-null only after a fragment has created its view. So getItem must
            // hand back the fragments the pager already holds, and every page, not just the
            // visible one, must have been laid out.
            assertNotNull(activity.pagerAdapter.getItem(i).getView());
        }
        assertNotNull(activity.findViewById(R.id.webview));
        assertNotNull(activity.findViewById(R.id.downloadListView));
        assertNotNull(activity.findViewById(R.id.mainlistview));
    }
}
