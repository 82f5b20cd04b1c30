/*
 * Base of the screens. It lazily holds one injector per activity, passes the application's
 * view-model factory through, and shows a single blocking progress dialog at a time. It also shows
 * messages as snackbars or toasts and checks connectivity. onDestroy closes the dialog and
 * releases view bindings registered through setUnBinder.
 */
package co.valmera.app.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;

import butterknife.Unbinder;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.di.ActivityComponent;

/**
 * Base of every screen: gives the injector, the view-model factory and the helpers the screens
 * call.
 */
public abstract class BaseActivity extends AppCompatActivity implements MvpView {

    /**
     * Null until getActivityComponent first runs; after that, every inject in this activity uses
     * the same instance.
     */
    private ActivityComponent activityComponent;
    private ProgressDialog progressDialog;
    private Unbinder unBinder;

    public ActivityComponent getActivityComponent() {
        if (activityComponent == null) {
            activityComponent = new ActivityComponent(this);
        }
        return activityComponent;
    }

    /** From the application, so a screen may read it before or without injecting. */
    public ViewModelProvider.Factory getViewModelFactory() {
        // Cast to ValmeraApplication, so the factory is shared across all screens rather than made
        // per activity.
        return ((ValmeraApplication) getApplication()).getViewModelFactory();
    }

    public void showLoading() {
        // Closes any dialog still showing first, so repeated calls leave only the newest one on
        // screen.
        hideLoading();
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the back key cannot dismiss it; only hideLoading or onDestroy closes
        // it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void hideLoading() {
        // No-op when nothing was shown or the dialog is already closed; the field keeps the old
        // dialog until the next showLoading.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    public void showError(String message) {
        // A null message becomes an empty text. The snackbar is anchored on the window's content
        // view.
        Snackbar.make(findViewById(android.R.id.content), message == null ? "" : message, Snackbar.LENGTH_LONG).show();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(@StringRes int resId) {
        showToast(getString(resId));
    }

    /**
     * Same toast as showToast; only showError uses a snackbar.
     */
    public void showMessage(String message) {
        showToast(message);
    }

    public void showMessage(@StringRes int resId) {
        showToast(getString(resId));
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        // Without a focused view there is no window token to hide from, so the keyboard is left as
        // it is.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as no active network, so the method
        // answers false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void setUnBinder(Unbinder unBinder) {
        this.unBinder = unBinder;
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog before the activity goes, so no dialog window is left attached to a
        // destroyed activity.
        hideLoading();
        // Only views registered through setUnBinder are unbound; a screen that never calls it
        // skips this step.
        if (unBinder != null) {
            unBinder.unbind();
        }
        super.onDestroy();
    }
}
