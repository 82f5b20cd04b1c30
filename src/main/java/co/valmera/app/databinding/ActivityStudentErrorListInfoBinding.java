/*
 * Wraps the error-list screen's layout in an object whose fields are its seven child views plus
 * the root. inflate builds the view tree and hands it to bind, which looks up each child by id
 * once and passes all of them to the private constructor. After that, callers read views as fields
 * instead of searching for them again. The layout's top element must be a LinearLayout, because
 * bind casts the root to that type.
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;

/** View binding of activity_student_error_list_info.xml, in the generated form (no generator runs here). */
public final class ActivityStudentErrorListInfoBinding {
    /**
     * Kept private and exposed only through getRoot, which is the view a screen passes to
     * setContentView.
     */
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final Button btnCta;
    @NonNull
    public final LinearLayout footerContainer;
    @NonNull
    public final RecyclerView rvErrorList;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final TextView tvErrorCount;
    @NonNull
    public final TextView tvFooterDescription;
    @NonNull
    public final TextView tvHeader;

    private ActivityStudentErrorListInfoBinding(@NonNull LinearLayout rootView, @NonNull Button btnCta,
            @NonNull LinearLayout footerContainer, @NonNull RecyclerView rvErrorList, @NonNull Toolbar toolbar,
            @NonNull TextView tvErrorCount, @NonNull TextView tvFooterDescription, @NonNull TextView tvHeader) {
        this.rootView = rootView;
        this.btnCta = btnCta;
        this.footerContainer = footerContainer;
        this.rvErrorList = rvErrorList;
        this.toolbar = toolbar;
        this.tvErrorCount = tvErrorCount;
        this.tvFooterDescription = tvFooterDescription;
        this.tvHeader = tvHeader;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityStudentErrorListInfoBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and attachToRoot false, so nothing is attached here and the
        // root's own layout_ attributes are not applied; the caller places getRoot() itself.
        return bind(inflater.inflate(R.layout.activity_student_error_list_info, null, false));
    }

    @NonNull
    public static ActivityStudentErrorListInfoBinding bind(@NonNull View rootView) {
        // Each findViewById searches the whole tree under rootView, and the found view is cast to
        // the field's declared type, so an id must name a view of that type (btn_cta a Button,
        // rv_error_list a RecyclerView, and so on).
        return new ActivityStudentErrorListInfoBinding((LinearLayout) rootView, rootView.findViewById(R.id.btn_cta),
                rootView.findViewById(R.id.footer_container), rootView.findViewById(R.id.rv_error_list),
                rootView.findViewById(R.id.toolbar), rootView.findViewById(R.id.tv_error_count),
                rootView.findViewById(R.id.tv_footer_description), rootView.findViewById(R.id.tv_header));
    }
}
