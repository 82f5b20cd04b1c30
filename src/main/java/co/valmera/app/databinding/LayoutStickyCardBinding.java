/*
 * Wraps the sticky course card: its close control, image, title, emblem, buy text and inner
 * container. There is no inflate, only bind, so the card is bound from a view already in a larger
 * tree, as the home binding does with its sticky_card view. bind casts the given view to
 * FrameLayout.
 */
package co.valmera.app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import co.valmera.app.R;

/** View binding of layout_sticky_card.xml, in the generated form (no generator runs here). */
public final class LayoutStickyCardBinding {
    @NonNull
    private final FrameLayout rootView;
    /**
     * Declared as a TextView, so the close control is a text view and must be used as one; bind
     * casts the iv_close view to TextView.
     */
    @NonNull
    public final TextView ivClose;
    @NonNull
    public final ImageView ivCourse;
    @NonNull
    public final LinearLayout layoutStickyCard;
    @NonNull
    public final TextView tvBuyNow;
    @NonNull
    public final TextView tvEmblem;
    @NonNull
    public final TextView tvTitle;

    private LayoutStickyCardBinding(@NonNull FrameLayout rootView, @NonNull TextView ivClose,
            @NonNull ImageView ivCourse, @NonNull LinearLayout layoutStickyCard, @NonNull TextView tvBuyNow,
            @NonNull TextView tvEmblem, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.ivClose = ivClose;
        this.ivCourse = ivCourse;
        this.layoutStickyCard = layoutStickyCard;
        this.tvBuyNow = tvBuyNow;
        this.tvEmblem = tvEmblem;
        this.tvTitle = tvTitle;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutStickyCardBinding bind(@NonNull View rootView) {
        // Each id is looked up once under rootView, and the result is cast to the field's type.
        return new LayoutStickyCardBinding((FrameLayout) rootView, rootView.findViewById(R.id.iv_close),
                rootView.findViewById(R.id.iv_course), rootView.findViewById(R.id.layout_sticky_card),
                rootView.findViewById(R.id.tv_buy_now), rootView.findViewById(R.id.tv_emblem),
                rootView.findViewById(R.id.tv_title));
    }
}
