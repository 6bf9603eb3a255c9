package com.calvetor.ciaowarm.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvetor.ciaowarm.R;

/**
 * A small modal dialog with a spinner and a message, shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    /** How long a result text stays before the dialog closes. */
    private static final long RESULT_SHOW_MS = 1500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressBar progressBar;
    private TextView messageView;
    private String message;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shared_dialog_loading);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressBar = findViewById(R.id.pbSharedLoading);
        messageView = findViewById(R.id.tvSharedLoadingMessage);
        setCanceledOnTouchOutside(false);
        setMessage(context.getString(R.string.shared_loading));
    }

    /** The text under the spinner. */
    public void setMessage(String message) {
        this.message = message;
        messageView.setText(message);
        messageView.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public String getMessage() {
        return message;
    }

    @Override
    public void show() {
        handler.removeCallbacksAndMessages(null);
        progressBar.setVisibility(View.VISIBLE);
        super.show();
    }

    /**
     * Shows a result text in place of the spinner; with dismissLater the dialog closes by itself
     * after a moment, else it stays until dismiss().
     */
    public void showResult(boolean dismissLater, String text) {
        setMessage(text);
        if (!isShowing()) {
            super.show();
        }
        progressBar.setVisibility(View.GONE);
        handler.removeCallbacksAndMessages(null);
        if (dismissLater) {
            handler.postDelayed(this::dismiss, RESULT_SHOW_MS);
        }
    }

    @Override
    public void dismiss() {
        handler.removeCallbacksAndMessages(null);
        if (isShowing()) {
            try {
                super.dismiss();
            } catch (IllegalArgumentException e) {
                // the activity's window is already gone
            }
        }
    }
}
