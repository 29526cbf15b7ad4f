package tender.java_conf.gr.jp.webphotodownloader.Utility;

import android.support.v4.app.Fragment;

/**
 * Base of the three pages of MainActivity's ViewPager.
 */
public class BaseFragment extends Fragment {
}
