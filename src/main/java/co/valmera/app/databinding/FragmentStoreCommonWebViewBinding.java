/*
 * Wraps the store web view fragment's layout: the web view, two frame layouts, a progress bar and
 * a nested retry layout. inflate builds the tree against an optional parent and then calls bind,
 * which looks up each child by id. The retry controls are reached through the nested layoutRetry
 * binding. The root must be a FrameLayout.
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import co.valmera.app.R;
import co.valmera.app.ui.common.webchrome.VideoEnabledWebView;

/**
 * View binding of fragment_store_common_web_view.xml (written by hand in the generated form).
 */
public final class FragmentStoreCommonWebViewBinding {
    private final FrameLayout rootView;
    /**
     * A nested binding, so the retry and offline-downloads buttons are reached as
     * layoutRetry.btnRetry and layoutRetry.btnOfflineDownloads.
     */
    public final RetryLayoutBinding layoutRetry;
    public final FrameLayout nonVideoLayout;
    public final ProgressBar progressBar;
    public final FrameLayout videoLayout;
    public final VideoEnabledWebView webView;

    private FragmentStoreCommonWebViewBinding(FrameLayout rootView, RetryLayoutBinding layoutRetry, FrameLayout nonVideoLayout,
            ProgressBar progressBar, FrameLayout videoLayout, VideoEnabledWebView webView) {
        this.rootView = rootView;
        this.layoutRetry = layoutRetry;
        this.nonVideoLayout = nonVideoLayout;
        this.progressBar = progressBar;
        this.videoLayout = videoLayout;
        this.webView = webView;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static FragmentStoreCommonWebViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing the parent lets the root's layout_ attributes be resolved against it, while
        // attachToRoot false leaves the adding to the next line.
        View root = inflater.inflate(R.layout.fragment_store_common_web_view, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it.
        // With false, a null parent is accepted and the view is only inflated.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static FragmentStoreCommonWebViewBinding bind(View rootView) {
        // layout_retry is handed to RetryLayoutBinding.bind, which casts it to LinearLayout; the
        // web_view id must name a VideoEnabledWebView.
        return new FragmentStoreCommonWebViewBinding((FrameLayout) rootView,
                RetryLayoutBinding.bind(rootView.findViewById(R.id.layout_retry)), rootView.findViewById(R.id.non_video_layout),
                rootView.findViewById(R.id.progress_bar), rootView.findViewById(R.id.video_layout),
                rootView.findViewById(R.id.web_view));
    }
}
