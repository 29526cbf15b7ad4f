/*
 * Shows the settings screen whose entries come from the preferences XML resource, handed to the
 * library's PreferenceActivity through getPreferencesXmlId.
 */
package tender.java_conf.gr.jp.webphotodownloader.Settings;

import android.os.Bundle;

import com.lb.material_preferences_library.PreferenceActivity;

import tender.java_conf.gr.jp.webphotodownloader.R;

public class MyPreferenceActivity extends PreferenceActivity {
    @Override
    protected int getPreferencesXmlId() {
        return R.xml.preferences;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
