/*
 * Builds a white vertical layout in code holding a 240-pixel QR image of the code string and a
 * countdown line. tick runs once a second on mainHandler, showing the seconds left and dismissing
 * at zero. Any dismissal, timed or by the user, clears pending posts and, when the host Activity
 * is a PayActivity, asks it to query the pay result.
 */
package com.veldanix.yx.model.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.veldanix.yx.model.ui.Activity.PayActivity;
import com.veldanix.yx.model.ui.BaseDialog;

/**
 * Shows the pay URL as a QR code for the given number of seconds; when it closes, the pay screen
 * queries the order.
 */
public class PayCodeDialog extends BaseDialog {
    /**
     * Pixels, used for both the QR matrix and the image view, so the bitmap fills the view one to
     * one.
     */
    private static final int SIZE = 240;
    private final Activity activity;
    private final String code;
    private int seconds;
    private TextView timeText;

    public PayCodeDialog(Activity activity, String code, String second) {
        super(activity);
        this.activity = activity;
        this.code = code;
        try {
            // Non-numeric text and null fall back to 60 seconds; zero or a negative value
            // dismisses on the first tick.
            this.seconds = Integer.parseInt(second);
        } catch (NumberFormatException e) {
            this.seconds = 60;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        ImageView qrImage = new ImageView(getContext());
        qrImage.setImageBitmap(encode(code));
        timeText = new TextView(getContext());
        timeText.setTextColor(Color.BLACK);
        layout.addView(qrImage, new LinearLayout.LayoutParams(SIZE, SIZE));
        layout.addView(timeText);
        setContentView(layout);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Stops the pending tick so it cannot call dismiss again; this also drops any
                // toast still queued on the handler.
                mainHandler.removeCallbacksAndMessages(null);
                if (activity instanceof PayActivity) {
                    ((PayActivity) activity).queryPayResult();
                }
            }
        });
        // Starts the countdown; each tick shows the current value, then decrements. Example: "3"
        // shows 3, 2 and 1 and dismisses on the fourth tick, about three seconds later.
        tick();
    }

    private void tick() {
        if (seconds <= 0) {
            dismiss();
            return;
        }
        timeText.setText("请扫码支付，" + seconds + "秒后失效");
        seconds--;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tick();
            }
        }, 1000);
    }

    static Bitmap encode(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
            int[] pixels = new int[SIZE * SIZE];
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    // BitMatrix is read by (x, y) and the pixel array row by row, hence the index
                    // y * SIZE + x.
                    pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            // An encoding failure surfaces as an unchecked exception, which ends onCreate.
            throw new IllegalArgumentException(e);
        }
    }
}
