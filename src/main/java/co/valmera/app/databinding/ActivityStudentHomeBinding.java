/*
 * Wraps the student home layout: bottom navigation, floating button, tab strip, view pager and the
 * sticky card. inflate builds the tree and calls bind, which finds each child by id once. The
 * sticky card is held as its own nested binding, so home code reaches the card's views through
 * stickyCard. The root must be a FrameLayout, because bind casts it.
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import co.valmera.app.R;

/** View binding of activity_student_home.xml, in the generated form (no generator runs here). */
public final class ActivityStudentHomeBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final BottomNavigationView bottomView;
    @NonNull
    public final FloatingActionButton fab;
    /**
     * A nested binding rather than a view, so the card's close, image, title and buy controls are
     * reached as stickyCard.ivClose and so on.
     */
    @NonNull
    public final LayoutStickyCardBinding stickyCard;
    @NonNull
    public final TabLayout tabLayout;
    @NonNull
    public final ViewPager viewPagerHome;

    private ActivityStudentHomeBinding(@NonNull FrameLayout rootView, @NonNull BottomNavigationView bottomView,
            @NonNull FloatingActionButton fab, @NonNull LayoutStickyCardBinding stickyCard,
            @NonNull TabLayout tabLayout, @NonNull ViewPager viewPagerHome) {
        this.rootView = rootView;
        this.bottomView = bottomView;
        this.fab = fab;
        this.stickyCard = stickyCard;
        this.tabLayout = tabLayout;
        this.viewPagerHome = viewPagerHome;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityStudentHomeBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attaching here, so the root's layout_ attributes are not applied; the
        // caller sets getRoot() as the content view.
        return bind(inflater.inflate(R.layout.activity_student_home, null, false));
    }

    @NonNull
    public static ActivityStudentHomeBinding bind(@NonNull View rootView) {
        // The sticky_card view is bound by LayoutStickyCardBinding.bind, which casts it to
        // FrameLayout. That included layout's root must therefore be a FrameLayout for the home to
        // bind.
        return new ActivityStudentHomeBinding((FrameLayout) rootView, rootView.findViewById(R.id.bottom_view),
                rootView.findViewById(R.id.fab), LayoutStickyCardBinding.bind(rootView.findViewById(R.id.sticky_card)),
                rootView.findViewById(R.id.tab_layout), rootView.findViewById(R.id.view_pager_home));
    }
}
