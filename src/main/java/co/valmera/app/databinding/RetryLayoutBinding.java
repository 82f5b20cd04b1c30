package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

    public static RetryLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.retry_layout, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static RetryLayoutBinding bind(View rootView) {
        return new RetryLayoutBinding((LinearLayout) rootView, rootView.findViewById(R.id.btn_offline_downloads),
                rootView.findViewById(R.id.btn_retry));
    }
}
