package com.veldanix.yx.model.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.Toast;

import java.util.Map;

/**
 * A dialog over the game's Activity without a title. mainHandler runs on the main thread;
 * showToast may be called from any thread. DialogController hands a dialog its params before it
 * shows.
 */
public class BaseDialog extends Dialog {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Map<String, Object> outerParams;

    public BaseDialog(Activity activity) {
        super(activity);
        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void showToast(final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public Map<String, Object> getOuterParams() {
        return outerParams;
    }

    public void setOuterParams(Map<String, Object> outerParams) {
        this.outerParams = outerParams;
    }
}
