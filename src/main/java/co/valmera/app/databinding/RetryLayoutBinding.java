/*
 * Wraps the retry layout's two buttons, retry and offline downloads, and its LinearLayout root. It
 * is built only through bind, from a view inside a larger layout.
 */
package co.valmera.app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.valmera.app.R;

/**
 * View binding of retry_layout.xml (written by hand in the generated form).
 */
public final class RetryLayoutBinding {
    private final LinearLayout rootView;
    public final TextView btnOfflineDownloads;
    public final TextView btnRetry;

    private RetryLayoutBinding(LinearLayout rootView, TextView btnOfflineDownloads, TextView btnRetry) {
        this.rootView = rootView;
        this.btnOfflineDownloads = btnOfflineDownloads;
        this.btnRetry = btnRetry;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The given view is cast to LinearLayout, and both buttons are found beneath it by id.
     */
    public static RetryLayoutBinding bind(View rootView) {
        return new RetryLayoutBinding((LinearLayout) rootView, rootView.findViewById(R.id.btn_offline_downloads),
                rootView.findViewById(R.id.btn_retry));
    }
}
