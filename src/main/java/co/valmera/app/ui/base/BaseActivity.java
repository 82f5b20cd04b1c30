package co.valmera.app.ui.base;

import androidx.appcompat.app.AppCompatActivity;

import co.valmera.app.di.ActivityComponent;

/**
 * Base of every screen: gives the injector and the helpers the screens call.
 */
public abstract class BaseActivity extends AppCompatActivity implements MvpView {

    private ActivityComponent activityComponent;

    public ActivityComponent getActivityComponent() {
        if (activityComponent == null) {
            activityComponent = new ActivityComponent();
        }
        return activityComponent;
    }
}
