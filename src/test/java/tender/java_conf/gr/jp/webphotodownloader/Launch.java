package tender.java_conf.gr.jp.webphotodownloader;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tender.java_conf.gr.jp.webphotodownloader.AppMain.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher does (mvn -q test -Dtest=Launch) and prints the first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("Screen: " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog over it:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                : view instanceof WebView ? " " + ((WebView) view).getUrl() : "";
        if (!(view instanceof ViewGroup) || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + (view.getId() == android.R.id.content ? "  " : ""));
            }
        }
    }
}
