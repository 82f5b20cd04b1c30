/*
 * Swaps the page's full-screen video into videoLayout and back. It holds the page's pending
 * file-chooser answer until the screen gives it, and sorts the page's camera and microphone
 * requests by what they ask for. onShowCustomView and onHideCustomView are tied together through
 * videoView and videoViewCallback. onBackPressed undoes whichever is pending, full-screen video
 * first. The setters must have supplied the matching listener before its event arrives, since each
 * handler calls its listener directly.
 */
package co.valmera.app.ui.common.webchrome;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.List;

/**
 * The store web view's chrome client: the page's full-screen video (shown in videoLayout while
 * nonVideoLayout hides), its file chooser and its camera and microphone requests, each handed to
 * a listener.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    /**
     * The screen opens a picker from params and later answers through filePathCallback.
     */
    public interface FileChooserListener {
        void onShowFileChooser(FileChooserParams params);
    }

    /**
     * Each method gets the whole request, to grant or deny.
     */
    public interface PermissionListener {
        void onCameraRequested(PermissionRequest request);

        void onCameraAndMicRequested(PermissionRequest request);

        void onRecordAudioRequested(PermissionRequest request);
    }

    /**
     * Called with true on entering full-screen video and with false on leaving it.
     */
    public interface FullscreenListener {
        void setFullscreen(boolean shouldFullscreen);
    }

    /** The page's pending file chooser, answered with the files picked. */
    public ValueCallback<Uri[]> filePathCallback;
    /** The same for the web views before Android 5, which minSdk 21 leaves out: it stays null. */
    public ValueCallback<Uri> uploadMessage;

    private final View nonVideoLayout;
    private final ViewGroup videoLayout;
    private final View loadingView;
    /**
     * Non-null exactly while full-screen video shows; onHideCustomView and onBackPressed test it.
     */
    private View videoView;
    private CustomViewCallback videoViewCallback;
    private FileChooserListener fileChooserListener;
    private PermissionListener permissionListener;
    private FullscreenListener fullscreenListener;

    public VideoEnabledWebChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView, WebView webView) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
        this.loadingView = loadingView;
    }

    public void setFileChooserListener(FileChooserListener listener) {
        fileChooserListener = listener;
    }

    public void setPermissionListener(PermissionListener listener) {
        permissionListener = listener;
    }

    public void setFullscreenListener(FullscreenListener listener) {
        fullscreenListener = listener;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        videoView = view;
        videoViewCallback = callback;
        // INVISIBLE rather than GONE keeps the page laid out at its size while it is hidden.
        nonVideoLayout.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.GONE);
        // The video fills videoLayout in both directions.
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        fullscreenListener.setFullscreen(true);
    }

    @Override
    public void onHideCustomView() {
        // Does nothing when no video shows, so a second hide, from the page or from onBackPressed,
        // is harmless.
        if (videoView == null) return;
        videoLayout.removeView(videoView);
        videoLayout.setVisibility(View.INVISIBLE);
        nonVideoLayout.setVisibility(View.VISIBLE);
        // Tells WebView its custom view was taken down, so the page leaves full screen too.
        videoViewCallback.onCustomViewHidden();
        videoView = null;
        fullscreenListener.setFullscreen(false);
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // A chooser still pending is answered with null, as cancelled, before the new one replaces
        // it. Otherwise the earlier one would never get an answer.
        if (filePathCallback != null) filePathCallback.onReceiveValue(null);
        filePathCallback = callback;
        fileChooserListener.onShowFileChooser(params);
        // Returning true tells WebView that the app will answer the callback itself.
        return true;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        List<String> resources = Arrays.asList(request.getResources());
        boolean video = resources.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        boolean audio = resources.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        // Both captures go to onCameraAndMicRequested, video alone to onCameraRequested, and audio
        // alone to onRecordAudioRequested. A request with neither is denied here. A request for
        // video plus some other resource still goes to onCameraRequested, with all of its
        // resources.
        if (video && audio) permissionListener.onCameraAndMicRequested(request);
        else if (video) permissionListener.onCameraRequested(request);
        else if (audio) permissionListener.onRecordAudioRequested(request);
        else request.deny();
    }

    /** A back-press leaves full-screen video, or answers a pending file chooser with no file: true when it did. */
    public boolean onBackPressed() {
        // Full-screen video is left first. A second press then cancels a pending chooser.
        if (videoView != null) {
            onHideCustomView();
            return true;
        }
        if (filePathCallback != null) {
            // Null reports no file. Clearing the field lets later presses reach false.
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
            return true;
        }
        // False leaves the back press to the caller.
        return false;
    }
}
