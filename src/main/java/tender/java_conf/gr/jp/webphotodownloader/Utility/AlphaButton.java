/*
 * Button that gives touch feedback by dimming itself while pressed.
 */
package tender.java_conf.gr.jp.webphotodownloader.Utility;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class AlphaButton extends AppCompatButton {
    public AlphaButton(Context context) {
        super(context);
    }
    public AlphaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void setPressed(boolean pressed) {
        // Alpha drops to 0.75 on press and returns to 1.0 on release, before the normal
        // pressed-state handling runs.
        if(pressed) {
            this.setAlpha(0.75F);
        } else {
            this.setAlpha(1.0F);
        }
        super.setPressed(pressed);
    }
}
