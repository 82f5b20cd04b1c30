// The view binding of layout/activity_student_error_list_info.xml, written by hand in the form the
// view-binding generator gives (no generator runs in this build).
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import co.valmera.app.R;

public final class ActivityStudentErrorListInfoBinding {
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
      @NonNull LinearLayout footerContainer, @NonNull RecyclerView rvErrorList,
      @NonNull Toolbar toolbar, @NonNull TextView tvErrorCount,
      @NonNull TextView tvFooterDescription, @NonNull TextView tvHeader) {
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
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStudentErrorListInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_student_error_list_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStudentErrorListInfoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_cta;
      Button btnCta = rootView.findViewById(id);
      if (btnCta == null) {
        break missingId;
      }

      id = R.id.footer_container;
      LinearLayout footerContainer = rootView.findViewById(id);
      if (footerContainer == null) {
        break missingId;
      }

      id = R.id.rv_error_list;
      RecyclerView rvErrorList = rootView.findViewById(id);
      if (rvErrorList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_error_count;
      TextView tvErrorCount = rootView.findViewById(id);
      if (tvErrorCount == null) {
        break missingId;
      }

      id = R.id.tv_footer_description;
      TextView tvFooterDescription = rootView.findViewById(id);
      if (tvFooterDescription == null) {
        break missingId;
      }

      id = R.id.tv_header;
      TextView tvHeader = rootView.findViewById(id);
      if (tvHeader == null) {
        break missingId;
      }

      return new ActivityStudentErrorListInfoBinding((LinearLayout) rootView, btnCta,
          footerContainer, rvErrorList, toolbar, tvErrorCount, tvFooterDescription, tvHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
