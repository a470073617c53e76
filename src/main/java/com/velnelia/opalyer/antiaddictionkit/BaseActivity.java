package com.velnelia.opalyer.antiaddictionkit;

import android.app.Activity;
import android.widget.TextView;

import com.hhcoco.wangliang.mylibrary.R;

/**
 * The kit's screens: a click guard time and the field tips' colours.
 */
public class BaseActivity extends Activity {
    protected long lastClick = 0L;

    /**
     * Red when the field is wrong, grey again otherwise.
     */
    protected void changeTipsColor(TextView tips, boolean error) {
        tips.setTextColor(getResources().getColor(error ? R.color.tips_error : R.color.tips_normal));
    }
}
